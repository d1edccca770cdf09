package chaos.image;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as a JPEG file of the given quality (0 to 100). The encoding is done by
 * javax.imageio.
 */
public class JpegEncoder
{

private Image mImage;
private int mQuality;
private OutputStream mOut;

public JpegEncoder (Image image, int quality, OutputStream out, Component owner)
{
	mImage = image;
	mQuality = quality;
	mOut = out;
}//JpegEncoder

/**
 * Compresses the image and writes it to the stream, leaving the stream open. A failure to write
 * leaves the file incomplete.
 */
public void Compress ()
{
	// -1 grabs the whole image. true asks for default RGB pixels, so getPixels gives an int[].
	PixelGrabber grabber = new PixelGrabber(mImage, 0, 0, -1, -1, true);
	try {
		// A failed or interrupted grab returns without writing anything.
		if (!grabber.grabPixels()) return;
	}
	catch (InterruptedException e) {
		return;
	}
	int width = grabber.getWidth(), height = grabber.getHeight();
	BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	rgb.setRGB(0, 0, width, height, (int[])grabber.getPixels(), 0, width);
	ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
	ImageWriteParam param = writer.getDefaultWriteParam();
	param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
	// The quality is clamped to 0..100 and scaled to the 0..1 that ImageIO expects; 75 becomes
	// 0.75.
	param.setCompressionQuality(Math.max(0, Math.min(mQuality, 100))/100f);
	try (ImageOutputStream stream = ImageIO.createImageOutputStream(mOut)) {
		writer.setOutput(stream);
		writer.write(null, new IIOImage(rgb, null, null), param);
	}
	catch (IOException e) {
	}
	finally {
		// The writer is released even when writing fails.
		writer.dispose();
	}
}//Compress

}//JpegEncoder
