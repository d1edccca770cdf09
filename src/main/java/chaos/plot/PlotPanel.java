package chaos.plot;

import chaos.app.Controller;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Graphics;

/**
* The plot area of a plot window.<br>
* A drawing is made in steps into the panel's double buffer: Plot.initPlot, then Plot.drawGraph
* until it returns true, then Plot.endPlot, always as a pair, even when initPlot fails or the
* drawing is cancelled. initPlot runs in paintPanel (so a paintNew starts the drawing at once, on
* the caller's thread); the steps run on the panel's own thread, which paints the buffer onto the
* screen between steps. All of this is under the panel's lock, as every paintPanel is.<br>
* The mouse shows the position under it in the prompt line, makes framed zooms by dragging, and
* passes clicks to Plot.mousePressed for the other zoom modes and fixed point information.
*
* @see Plot
*/
public class PlotPanel extends UPanel implements Runnable
{
/**
 * A drawing that lasts longer than this (ms) shows its progress.
 */
private static final int PROGRESS_DELAY = 500;

protected Plot mPlot;
/**
 * Set by Plot to stop the current drawing; cleared when a new drawing starts.
 */
protected volatile boolean mCancelled = false;
/**
 * Set by Plot to have the next paint start a new drawing. True at first, so the first paint
 * draws.
 */
protected volatile boolean mPaintNew = true;
/**
 * False while the buffer does not hold a finished (or stopped) drawing.
 */
protected volatile boolean mCanRefresh = false;
/**
 * Size of the panel and of its buffer.
 */
protected int mWidth = 0, mHeight = 0;

private volatile Thread mThread = null;
private volatile boolean mDrawing = false;
private volatile boolean mDestroyed = false;
private volatile int mSleepTime = 0;
private volatile boolean mShowProgress = false;
private long mStartTime, mLastBlit;
// rubber band of a framed zoom, from the press point to the current point
private boolean mBanding = false;
private int mBandX, mBandY, mBandEndX, mBandEndY;
private boolean mShowingPosition = false;

/**
* Constructor for PlotPanel
*
* @param plot	The window whose plots are drawn here
*/
public PlotPanel(Plot plot)
	{
	mPlot = plot;
	}

/**
* True when no drawing is running or waiting to start
*/
public final boolean drawingComplete()
	{
	return !mDrawing && !mPaintNew;
	}

/**
* End the drawing thread and release the buffer; the window is closing
*/
public final void destroy()
	{
	// Clearing mThread first ends the run loop, which only continues while it is the current
	// thread.
	Thread thread = mThread;
	mThread = null;
	mDestroyed = true;
	synchronized (this)
		{
		// Wakes the thread if it waits for a drawing, so it can see it is no longer wanted.
		notifyAll();
		}
	// A thread joining itself would only wait out the time limit.
	if ((thread != null) && (thread != Thread.currentThread()))
		{
		// a time limit, so that a step waiting for this thread cannot hold it forever
		try
			{
			thread.join(2000);
			}
		catch (InterruptedException e)
			{
			Controller.logException("PlotPanel " + e);
			}
		}
	synchronized (this)
		{
		// After the thread has stopped, a drawing still open is ended, so initPlot and endPlot
		// stay paired.
		if (mDrawing)
			{
			mPlot.endPlot(null);
			mDrawing = false;
			}
		if (mBufferGraphics != null)
			{
			mBufferGraphics.dispose();
			mBufferGraphics = null;
			}
		}
	}

/**
* Set the pause between drawing steps, used for animation
*
* @param sleepTime	Pause in milliseconds
*/
public final void setSleepTime(int sleepTime)
	{
	mSleepTime = sleepTime;
	}

/**
* Show the progress of the current drawing from its start
*/
public final void setShowProgress()
	{
	mShowProgress = true;
	}

/**
* Print the plot: a finished plot is drawn again into the printer's Graphics, a plot still being
* drawn is printed as it stands
*/
public synchronized void printPanel(Graphics printGrafx)
	{
	// During a drawing, the buffer is printed instead of starting a second initPlot over the
	// running one.
	if (mDrawing)
		{
		printGrafx.drawImage(mBufferImage, 0, 0, this);
		return;
		}
	mPlot.mPrintMode = true;
	if (mPlot.initPlot(mWidth, mHeight))
		{
		// Draws all steps at once on the caller's thread; the cancel flag is not checked here.
		while (!mPlot.drawGraph(printGrafx))
			{
			}
		mPlot.endPlot(printGrafx);
		}
	else
		{
		// Even a failed initPlot gets its endPlot.
		mPlot.endPlot(null);
		}
	mPlot.mPrintMode = false;
	}

/**
* The drawing thread: one step of the current drawing, then a pause, until destroyed
*/
public void run()
	{
	Thread me = Thread.currentThread();
	// A destroy clears mThread, which ends the loop.
	while (mThread == me)
		{
		synchronized (this)
			{
			while ((mThread == me) && !mDrawing)
				{
				try
					{
					wait();
					}
				catch (InterruptedException e)
					{
					Controller.logException("PlotPanel " + e);
					}
				}
			}
		// Re-checked after the wait, because destroy also wakes the thread.
		if (mThread != me)
			{
			break;
			}
		// The screen Graphics is fetched outside the lock and may be null.
		Graphics grafx = getGraphics();
		synchronized (this)
			{
			// The state may have changed between the two locked sections.
			if (mDrawing && !mDestroyed)
				{
				// A paintNew set while drawing restarts the drawing on this thread.
				if (mPaintNew)
					{
					startDrawing(grafx);
					}
				else
					{
					drawStep(grafx);
					}
				}
			}
		if (grafx != null)
			{
			grafx.dispose();
			}
		try
			{
			// at least a short pause, so that the event thread gets the lock between steps
			Thread.sleep(Math.max(1, mSleepTime));
			}
		catch (InterruptedException e)
			{
			Controller.logException("PlotPanel " + e);
			}
		}
	}

/**
* Paint the panel: a new size or mPaintNew starts a new drawing, otherwise the buffer is shown
*/
protected synchronized void paintPanel(Graphics grafx)
	{
	int width = getWidth();
	int height = getHeight();
	// A panel with no area, or one that is destroyed, draws nothing.
	if ((width <= 0) || (height <= 0) || mDestroyed)
		{
		return;
		}
	if ((width != mWidth) || (height != mHeight) || (mBufferGraphics == null))
		{
		// a new size always redraws
		mWidth = width;
		mHeight = height;
		// A resize needs a new buffer, and the new buffer always triggers a redraw.
		createNewBuffer(width, height);
		mPaintNew = true;
		}
	if (mPaintNew)
		{
		startDrawing(grafx);
		}
	else
		{
		blit(grafx);
		}
	}

/**
* Where the drawing goes: the buffer, or the screen if there was no memory for a buffer
*/
private Graphics target(Graphics screen)
	{
	return mBufferAssigned ? mBufferGraphics : screen;
	}

/**
* End any running drawing and start a new one
*/
private void startDrawing(Graphics grafx)
	{
	// A running drawing is ended first, so every initPlot still gets one endPlot.
	if (mDrawing)
		{
		mPlot.endPlot(null);
		mDrawing = false;
		}
	mPaintNew = false;
	mCancelled = false;
	mCanRefresh = false;
	mShowProgress = false;
	mPlot.mWasCancelled = false;
	mStartTime = System.currentTimeMillis();
	Graphics target = target(grafx);
	boolean started = mPlot.initPlot(mWidth, mHeight);
	// a plot that cannot start leaves the area empty; a window that computes before it draws does
	// not show the old picture meanwhile
	if ((target != null) && (!started || mPlot.mImmediateErase))
		{
		target.setColor(mPlot.getBackground());
		target.fillRect(0, 0, mWidth, mHeight);
		}
	if (started)
		{
		mDrawing = true;
		blit(grafx);
		// The thread is made once and reused. As a daemon, it does not keep the program running.
		if (mThread == null)
			{
			mThread = new Thread(this, "PlotPanel");
			mThread.setDaemon(true);
			mThread.start();
			}
		// Wakes the drawing thread waiting in run.
		notifyAll();
		}
	else
		{
		mPlot.endPlot(null);
		// A plot that cannot start counts as finished, so blit shows the cleared area.
		mCanRefresh = true;
		blit(grafx);
		}
	}

/**
* One step of the current drawing, ending it when it is complete or cancelled
*/
private void drawStep(Graphics grafx)
	{
	Graphics target = target(grafx);
	// With neither a buffer nor a screen to draw on, the drawing ends at once.
	boolean done = mCancelled || (target == null);
	if (!done)
		{
		try
			{
			done = mPlot.drawGraph(target);
			}
		catch (Throwable e)
			{
			Controller.logException("PlotPanel " + e);
			done = true;
			}
		}
	if (done)
		{
		mPlot.endPlot(target);
		mDrawing = false;
		mCanRefresh = true;
		blit(grafx);
		}
	else if (mPlot.mBlitEachTime
		|| (System.currentTimeMillis() - mLastBlit >= Plot.PAINT_DELAY))
		{
		blit(grafx);
		}
	}

/**
* Show the buffer on the screen, with the overlays of a drawing in progress (the window's
* drawDirect and the progress bar) and the rubber band of a framed zoom; none of these go into
* the buffer
*/
private void blit(Graphics grafx)
	{
	if (grafx == null)
		{
		return;
		}
	if (mBufferAssigned)
		{
		// A buffer holding neither a drawing in progress nor a finished one shows only the
		// background.
		if (mDrawing || mCanRefresh)
			{
			drawBuffer(grafx);
			}
		else
			{
			grafx.setColor(mPlot.getBackground());
			grafx.fillRect(0, 0, mWidth, mHeight);
			}
		}
	if (mDrawing)
		{
		mPlot.drawDirect(grafx);
		if (mShowProgress || (System.currentTimeMillis() - mStartTime > PROGRESS_DELAY))
			{
			// Example: width 404 and fraction 0.5 fill 200 pixels of the bar.
			double fraction = Math.max(0.0, Math.min(1.0, mPlot.fraction()));
			grafx.setColor(getForeground());
			grafx.drawRect(1, mHeight - 7, mWidth - 3, 5);
			grafx.setColor(UFrame.sProgressBar);
			grafx.fillRect(2, mHeight - 6, (int)(fraction * (mWidth - 4)), 4);
			}
		}
	if (mBanding)
		{
		drawDottedRect(grafx, Plot.sColor[1], getForeground(), Math.min(mBandX, mBandEndX),
			Math.min(mBandY, mBandEndY), Math.abs(mBandEndX - mBandX), Math.abs(mBandEndY - mBandY));
		}
	mLastBlit = System.currentTimeMillis();
	}

/**
* True if the point lies in the plot rectangle
*/
private boolean inPlot(int x, int y)
	{
	return (x >= mPlot.mPlotRectX) && (x <= mPlot.mPlotRectX + mPlot.mPlotRectW)
		&& (y >= mPlot.mPlotRectY) && (y <= mPlot.mPlotRectY + mPlot.mPlotRectH);
	}

/**
* True if the position may be shown: a two dimensional plot not busy with exponents or box counts
*/
private boolean canShowPosition()
	{
	return mPlot.plot2d() && mPlot.mCanZoom;
	}

/**
* A press in the plot shows its position and zooms (or starts the frame of a framed zoom)
*/
protected void mousePressed(int x, int y)
	{
	// Clicks are ignored while a drawing runs or waits to start.
	if (!canShowPosition() || !drawingComplete() || !inPlot(x, y))
		{
		return;
		}
	mPlot.showPosition(x, y, true);
	mShowingPosition = true;
	if (mPlot.getZoomType() == 5)
		{
		mBanding = true;
		mBandX = x;
		mBandY = y;
		mBandEndX = x;
		mBandEndY = y;
		}
	mPlot.mousePressed(x, y);
	}

/**
* A drag draws the frame of a framed zoom, kept inside the plot rectangle
*/
protected void mouseDragged(int x, int y)
	{
	if (!mBanding)
		{
		return;
		}
	mBandEndX = Math.max(mPlot.mPlotRectX, Math.min(mPlot.mPlotRectX + mPlot.mPlotRectW, x));
	mBandEndY = Math.max(mPlot.mPlotRectY, Math.min(mPlot.mPlotRectY + mPlot.mPlotRectH, y));
	selfRepaint();
	mPlot.showPosition(mBandEndX, mBandEndY, true);
	}

/**
* Releasing the mouse after a drag zooms to the framed area, if it is more than a few pixels
*/
protected void mouseReleased(int x, int y)
	{
	if (!mBanding)
		{
		return;
		}
	// The release point becomes the last corner, clamped like a drag.
	mouseDragged(x, y);
	mBanding = false;
	selfRepaint();
	// A frame of 2 pixels or less on either side is taken as a plain click. The zoom waits for a
	// complete drawing.
	if ((Math.abs(mBandEndX - mBandX) > 2) && (Math.abs(mBandEndY - mBandY) > 2)
		&& drawingComplete())
		{
		mPlot.doFramedZoom(mBandEndX, mBandEndY);
		}
	}

/**
* The position under the mouse is shown while it is in the plot rectangle
*/
protected void mouseMoved(int x, int y)
	{
	if (canShowPosition() && inPlot(x, y))
		{
		setCursor(sCrossHairCursor);
		mPlot.showPosition(x, y, true);
		mShowingPosition = true;
		}
	else
		{
		setCursor(sDefaultCursor);
		// Outside the plot, the position is cleared as if the mouse had left.
		mouseExited();
		}
	}

/**
* Leaving the plot clears the position
*/
protected void mouseExited()
	{
	if (mShowingPosition)
		{
		mShowingPosition = false;
		mPlot.showPosition(0, 0, false);
		}
	}
}
