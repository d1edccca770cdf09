/*
 * Background thread that repeats a SpinInput step while the pointer stays inside the pressed
 * arrow's rectangle. It stops when a step fails or the control's track mode turns OFF, then clears
 * the control's reference to it.
 */
package chaos.controls;

import java.awt.Rectangle;

public class SpinTracker extends Thread
{
	private SpinInput mSpinControl;
	private int mIncrement;
	private Rectangle mTrackRect;
	private int mDelay;

	public SpinTracker(
		SpinInput pControl,
		int pIncrement,
		Rectangle pTrackRect)
	{
		mSpinControl = pControl;
		mIncrement = pIncrement;
		mTrackRect = pTrackRect;
		mDelay = 100;
	}

	public final void run()
	{
		boolean active = true;
		while (active)
		{
			if (mTrackRect.contains(
				mSpinControl.currX(),
				mSpinControl.currY()))
			{
				active = mSpinControl.incrementValue(mIncrement);
				mSpinControl.setHilite(active);
				mSpinControl.selfRepaint();
				mSpinControl.sendMessage();
			}
			else if (mSpinControl.hilite())
			{
				mSpinControl.setHilite(false);
				mSpinControl.selfRepaint();
			}
			try
			{
				sleep(mDelay);
			}
			catch (InterruptedException e)
			{
			}
			if (mSpinControl.trackMode() == SpinInput.OFF)
				active = false;
			if (!active)
				mSpinControl.trackModeOff();
			// speed up repeats the longer the button is held
			mDelay = 3 * mDelay / 4 + 10;
		}
		mSpinControl.disposeTracker();
	}
}
