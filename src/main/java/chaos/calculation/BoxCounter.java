package chaos.calculation;

import chaos.plot.Plot;

import java.util.Arrays;

/**
 * Counts, on a thread of its own, how many squares of a grid of side boxSize (starting at the
 * window's lower left corner) hold at least one point of a 2-d map orbit that lies inside the
 * window. The thread polls the window's box count mode and stops quietly once it is off; it always
 * ends by calling endBoxCountThread.
 */
public class BoxCounter extends Thread
{

private static final int CHUNK = 10000; // iterations between polls of the box count mode

private Plot mPlot;
private Maps mMaps; // a copy of the window's map, so that the window's object is not shared
private double mX0, mY0;
private int mDiscard, mShow;
private double mXMin, mXMax, mYMin, mYMax, mBoxSize;
private int mMemory; // largest number of boxes held as one bit each
private int mNumberFound; // points inside the window when the orbit was drawn

public BoxCounter (Plot plot, Maps maps, double x0, double y0, int discard, int show,
		double xMin, double xMax, double yMin, double yMax, double boxSize,
		int memory, int numberFound, double[] plotScale)
{
	mPlot = plot;
	mMaps = new Maps();
	mMaps.selectMap(maps.currentMap());
	for (int i = 0; i < 2; i++) mMaps.resetParamValue(i, maps.paramValue(i));
	mX0 = x0;
	mY0 = y0;
	mDiscard = discard;
	mShow = show;
	mXMin = xMin;
	mXMax = xMax;
	mYMin = yMin;
	mYMax = yMax;
	mBoxSize = boxSize;
	mMemory = memory;
	mNumberFound = numberFound;
}//BoxCounter

/**
 * Recomputes the orbit: discards the first iterations, then marks the box of every shown iterate
 * inside the window. With no more boxes than mMemory each box has one bit; otherwise the box
 * numbers are kept in a list, which is sorted to count the different ones.
 */
public void run ()
{
	try {
		double[] v = {mX0, mY0};
		boolean outOfRange = false;
		for (int done = 0; done < mDiscard && !outOfRange; done += CHUNK) {
			if (!mPlot.boxCountMode()) return;
			outOfRange = mMaps.calculateFunction(v, Math.min(CHUNK, mDiscard - done));
		}
		// There is one more column and row than whole boxes, so a point on the right or top edge
		// still has a box. For example, a width of 1 with boxes of 0.25 gives 5 columns.
		long columns = (long)Math.floor((mXMax - mXMin)/mBoxSize) + 1;
		long rows = (long)Math.floor((mYMax - mYMin)/mBoxSize) + 1;
		boolean useBits = columns*rows <= mMemory;
		// One bit per box, rounded up to whole 64-bit words.
		long[] bits = useBits ? new long[(int)((columns*rows + 63)/64)] : null;
		// The list starts at the number of points found, at least 1024, and doubles when full.
		// Repeated boxes stay in it until the sort.
		long[] boxes = useBits ? null : new long[Math.max(mNumberFound, 1024)];
		int listed = 0;
		int count = 0;
		for (int i = 0; i < mShow && !outOfRange; i++) {
			if (i % CHUNK == 0 && !mPlot.boxCountMode()) return;
			outOfRange = mMaps.calculateFunction(v, 1);
			if (v[0] < mXMin || v[0] > mXMax || v[1] < mYMin || v[1] > mYMax) continue;
			// The box number is the row times the columns, plus the column. For example, with 5
			// columns, the point (0.6, 0.3) above a corner at (0, 0) is in row 1, column 2, so it
			// is box 7 (word 0, bit 7).
			long box = (long)((v[1] - mYMin)/mBoxSize)*columns + (long)((v[0] - mXMin)/mBoxSize);
			if (useBits) {
				int word = (int)(box >> 6);
				long bit = 1L << (box & 63);
				if ((bits[word] & bit) == 0) {
					bits[word] |= bit;
					count++;
				}
			}
			else {
				if (listed == boxes.length) boxes = Arrays.copyOf(boxes, 2*listed);
				boxes[listed++] = box;
			}
		}
		// An orbit that goes out of range gives no count.
		if (outOfRange) {
			if (mPlot.boxCountMode()) {
				mPlot.cancelBoxCount();
				mPlot.writeOutOfRange();
			}
			return;
		}
		if (!useBits) {
			// After sorting, equal box numbers are next to each other, so each new value is one
			// more box.
			Arrays.sort(boxes, 0, listed);
			for (int i = 0; i < listed; i++)
				if (i == 0 || boxes[i] != boxes[i - 1]) count++;
		}
		if (mPlot.boxCountMode()) mPlot.showBoxCount(count);
	}
	catch (OutOfMemoryError e) {
		if (mPlot.boxCountMode()) {
			mPlot.cancelBoxCount();
			mPlot.writeNoMemory();
		}
	}
	finally {
		mPlot.endBoxCountThread();
	}
}//run

}//BoxCounter
