/*
 * Turns an AWT Image into the bytes of a PNG file. The constructor stores the image, whether to
 * keep alpha, and a deflate level clamped to 0 to 9. pngEncode grabs the pixels into an ARGB or
 * RGB BufferedImage and writes it through the javax.imageio PNG writer into an in-memory buffer.
 */
package chaos.image;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes an image as the bytes of a PNG file. The encoding is done by javax.imageio, which
 * chooses the row filters itself.
 */
public class PngEncoder
{

private Image mImage;
private boolean mEncodeAlpha;
private int mCompressionLevel; // deflate level 0 to 9

public PngEncoder (Component owner, Image image, boolean encodeAlpha, int filter,
		int compressionLevel)
{
	mImage = image;
	mEncodeAlpha = encodeAlpha;
	// Clamping keeps the quality derived in pngEncode within 0 to 1; for example, 12 becomes 9.
	mCompressionLevel = Math.max(0, Math.min(compressionLevel, 9));
}//PngEncoder

/**
 * Returns the whole PNG file.
 */
public byte[] pngEncode () throws IOException
{
	PixelGrabber grabber = new PixelGrabber(mImage, 0, 0, -1, -1, true);
	try {
		// A failed or aborted grab and an interrupt both surface as IOException, so callers handle
		// one kind of failure.
		if (!grabber.grabPixels()) throw new IOException("image not grabbed");
	}
	catch (InterruptedException e) {
		throw new IOException(e);
	}
	int width = grabber.getWidth(), height = grabber.getHeight();
	BufferedImage image = new BufferedImage(width, height,
		mEncodeAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
	image.setRGB(0, 0, width, height, (int[])grabber.getPixels(), 0, width);
	ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
	ImageWriteParam param = writer.getDefaultWriteParam();
	param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
	// Level 3 gives quality 1 - 3/9, about 0.67, and level 0 gives 1.
	param.setCompressionQuality(1f - mCompressionLevel/9f); // quality 0 is deflate level 9
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	try (ImageOutputStream stream = ImageIO.createImageOutputStream(bytes)) {
		writer.setOutput(stream);
		writer.write(null, new IIOImage(image, null, null), param);
	}
	finally {
		// Runs even when write throws, after try-with-resources has closed the stream.
		writer.dispose();
	}
	return bytes.toByteArray();
}//pngEncode

}//PngEncoder
