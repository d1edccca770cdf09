package chaos.image;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Writes an image of palette indices as a GIF file. The encoding is done by javax.imageio.
 */
public class GifEncoder
{

private BufferedImage mImage;

/**
 * Builds the indexed image: one palette index per pixel, the palette given as its red, green and
 * blue parts (at most 256 entries).
 */
public GifEncoder (int width, int height, byte[] pixels, byte[] reds, byte[] greens, byte[] blues,
		Component owner)
{
	// The palette size comes from reds, so greens and blues need at least that many entries. Eight
	// bits allow at most 256 entries.
	IndexColorModel model = new IndexColorModel(8, reds.length, reds, greens, blues);
	mImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
	// pixels holds one index per pixel, at least width*height of them, row by row.
	mImage.getRaster().setDataElements(0, 0, width, height, pixels);
}//GifEncoder

/**
 * Writes the GIF file to out, leaving out open.
 */
public void write (OutputStream out) throws IOException
{
	// ImageIO reports a missing writer by returning false, not by throwing.
	if (!ImageIO.write(mImage, "gif", out))
		throw new IOException("no GIF writer");
	out.flush();
}//write

}//GifEncoder
