package chaos.image;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Arrays;

/**
 * Reduces an image to a limited number of colours, so that it can be saved as a GIF. When the
 * image has no more colours than allowed its own colours make the palette; otherwise the palette
 * comes from a median cut of the colour histogram. Alpha is ignored.
 */
public class MedianCut
{

private int[] mPixels; // RGB of each pixel, row by row
private int mWidth, mHeight;
private int[] mColors; // distinct RGB values, sorted
private int[] mCounts; // number of pixels of each distinct colour

/**
 * Builds the histogram of the pixels (ARGB ints as a PixelGrabber gives them).
 */
public MedianCut (int[] pixels, int width, int height, Component owner)
{
	mWidth = width;
	mHeight = height;
	// pixels must hold at least width*height values.
	mPixels = new int[width*height];
	// Dropping alpha makes pixels that differ only in alpha one colour.
	for (int i = 0; i < mPixels.length; i++) mPixels[i] = pixels[i] & 0xFFFFFF;
	int[] sorted = mPixels.clone();
	// The sorted colours let convert find each pixel's colour by binary search.
	Arrays.sort(sorted);
	int distinct = 0;
	for (int i = 0; i < sorted.length; i++)
		if (i == 0 || sorted[i] != sorted[i - 1]) distinct++;
	mColors = new int[distinct];
	mCounts = new int[distinct];
	// Example: sorted {5, 5, 7} gives colours {5, 7} and counts {2, 1}.
	int k = -1;
	for (int i = 0; i < sorted.length; i++) {
		if (i == 0 || sorted[i] != sorted[i - 1]) mColors[++k] = sorted[i];
		mCounts[k]++;
	}
}//MedianCut

/**
 * Returns the image with at most maxColors colours (and at most 256), held as one byte per pixel
 * with an IndexColorModel.
 */
public Image convert (int maxColors)
{
	int max = Math.max(1, Math.min(maxColors, 256));
	int[] palette; // RGB of each palette entry
	int[] entry = new int[mColors.length]; // palette entry of each distinct colour
	// Few enough colours: the palette is exact and each colour is its own entry.
	if (mColors.length <= max) {
		palette = mColors.clone();
		for (int i = 0; i < entry.length; i++) entry[i] = i;
	}
	else {
		palette = cut(max, entry);
	}
	// IndexColorModel needs at least one entry; an image with no pixels has an empty palette.
	int n = Math.max(palette.length, 1);
	byte[] reds = new byte[n], greens = new byte[n], blues = new byte[n];
	for (int i = 0; i < palette.length; i++) {
		reds[i] = (byte)(palette[i] >> 16);
		greens[i] = (byte)(palette[i] >> 8);
		blues[i] = (byte)palette[i];
	}
	byte[] indices = new byte[mPixels.length];
	for (int i = 0; i < indices.length; i++)
		indices[i] = (byte)entry[Arrays.binarySearch(mColors, mPixels[i])];
	IndexColorModel model = new IndexColorModel(8, n, reds, greens, blues);
	BufferedImage image = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_BYTE_INDEXED, model);
	image.getRaster().setDataElements(0, 0, mWidth, mHeight, indices);
	return image;
}//convert

/**
 * Median cut: splits the colour cube into at most max boxes, each time cutting the box with the
 * longest side (that still holds two colours) at the pixel median along that side. Fills entry
 * with the box of each distinct colour and returns the pixel-weighted mean colour of each box.
 */
private int[] cut (int max, int[] entry)
{
	Integer[] order = new Integer[mColors.length];
	for (int i = 0; i < order.length; i++) order[i] = i;
	int[] start = new int[max], end = new int[max]; // boxes are ranges of order
	int boxes = 1;
	start[0] = 0;
	end[0] = order.length;
	while (boxes < max) {
		int best = -1, bestAxis = 0, bestSide = -1;
		for (int b = 0; b < boxes; b++) {
			// A box with one colour cannot be split.
			if (end[b] - start[b] < 2) continue;
			for (int axis = 0; axis < 3; axis++) {
				int lo = 255, hi = 0;
				for (int i = start[b]; i < end[b]; i++) {
					int c = component(mColors[order[i]], axis);
					lo = Math.min(lo, c);
					hi = Math.max(hi, c);
				}
				// With bestSide starting at -1, even a side of width 0 qualifies. On a tie, the
				// first box and axis found are kept.
				if (hi - lo > bestSide) {
					bestSide = hi - lo;
					best = b;
					bestAxis = axis;
				}
			}
		}
		// No box holds two colours, so the palette ends with fewer than max entries.
		if (best < 0) break;
		final int axis = bestAxis;
		Arrays.sort(order, start[best], end[best],
			(p, q) -> component(mColors[p], axis) - component(mColors[q], axis));
		long total = 0;
		for (int i = start[best]; i < end[best]; i++) total += mCounts[order[i]];
		long sum = 0;
		// Splits where the running pixel count first reaches half. The loop stops one short of the
		// end, so each half keeps at least one colour. Example: counts 1, 1, 6 split after the
		// second colour.
		int split = start[best] + 1;
		for (int i = start[best]; i < end[best] - 1; i++) {
			sum += mCounts[order[i]];
			split = i + 1;
			if (2*sum >= total) break;
		}
		start[boxes] = split;
		end[boxes] = end[best];
		end[best] = split;
		boxes++;
	}
	int[] palette = new int[boxes];
	for (int b = 0; b < boxes; b++) {
		long r = 0, g = 0, bl = 0, total = 0;
		for (int i = start[b]; i < end[b]; i++) {
			int c = mColors[order[i]], w = mCounts[order[i]];
			r += (long)w*component(c, 0);
			g += (long)w*component(c, 1);
			bl += (long)w*component(c, 2);
			total += w;
			entry[order[i]] = b;
		}
		// Rounded weighted mean. Example: red 10 with 3 pixels and 20 with 1 pixel gives (50 + 2)
		// / 4 = 13.
		palette[b] = (int)((r + total/2)/total) << 16 | (int)((g + total/2)/total) << 8
			| (int)((bl + total/2)/total);
	}
	return palette;
}//cut

private static int component (int rgb, int axis)
{
	return (rgb >> (16 - 8*axis)) & 0xFF;
}//component

}//MedianCut
