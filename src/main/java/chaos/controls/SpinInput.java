/*
 * A numeric field with up and down arrow buttons to its right that steps its value by a fixed
 * increment. A press on an arrow sets the track mode, highlights the arrow, notifies the listener
 * with parameter 1 and starts a SpinTracker thread. That thread reads the stored pointer position
 * and calls incrementValue until the release handler sets the mode to OFF, then clears the
 * reference through disposeTracker. The arrow rectangles are empty until paintPanel first creates
 * its buffer, so presses before the first paint hit neither arrow.
 */
package chaos.controls;

import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Graphics;
import java.awt.Rectangle;

public class SpinInput
	extends UPanel
	implements IListener, ISizeable
{
	static public final int OFF = 0;
	static public final int UP = 1;
	static public final int DOWN = 2;

	private static int DIALOG_INPUT_WIDTH = 70;
	private static int THUMBWIDTH = 13;

	private Rectangle mSpinUp = new Rectangle();
	private int[] mXUp = new int[3];
	private int[] mYUp = new int[3];
	private Rectangle mSpinDown = new Rectangle();
	private int[] mXDown = new int[3];
	private int[] mYDown = new int[3];
	/**
	 * UP or DOWN while an arrow is held, OFF otherwise; the tracker thread polls this each tick to
	 * know when to stop.
	 */
	private int mTrackMode = OFF;
	private boolean mHilite = false;
	/**
	 * Last pointer position, written by the mouse handlers and read by the tracker thread on each
	 * tick.
	 */
	private int mCurrX;
	private int mCurrY;
	private SpinTracker mSpinTracker = null;
	private IntegerInput mIntegerInput = new IntegerInput(61, this);
	private int mIncrement;

	private int mMessageCode;
	private IListener mListener;
	/**
	 * Value last accepted; inputInteger measures typed changes from this baseline.
	 */
	private int mLastValue;

	public SpinInput(
		int pMessageCode,
		int pIncrement,
		IListener pListener)
	{
		mIncrement = pIncrement;
		add(mIntegerInput);
		mListener = pListener;
		mMessageCode = pMessageCode;
	}

	public final int currX()
	{
		return mCurrX;
	}

	public final int currY()
	{
		return mCurrY;
	}

	public final int trackMode()
	{
		return mTrackMode;
	}

	public final void trackModeOff()
	{
		mTrackMode = OFF;
	}

	public final boolean hilite()
	{
		return mHilite;
	}

	public final void setHilite(boolean pHilite)
	{
		mHilite = pHilite;
	}

	public final void disposeTracker()
	{
		mSpinTracker = null;
	}

	public final int integerValue()
	{
		return mIntegerInput.integerValue();
	}

	public final void initIntegerField(
		int pCurrValue,
		int pMinValue,
		int pMaxValue)
	{
		mIntegerInput.initIntegerField(pCurrValue, pMinValue, pMaxValue);
		mLastValue = mIntegerInput.integerValue();
	}

	public final void initIntegerField(int pCurrValue)
	{
		mIntegerInput.initIntegerField(pCurrValue);
		mLastValue = mIntegerInput.integerValue();
	}

	public final boolean inputInteger()
	{
		mIntegerInput.inputInteger();
		// Integer division truncates toward zero, so typed changes snap to whole increments toward
		// the old value. With last 10 and increment 5, typing 23 gives (23-10)/5 = 2, so the field
		// becomes 20. Typing 8 gives 0, so the field reverts to 10.
		int spinDiff = (mIntegerInput.integerValue() - mLastValue) / mIncrement;
		spinDiff *= mIncrement;
		int newValue = mLastValue + spinDiff;
		if (newValue != mIntegerInput.integerValue())
			mIntegerInput.initIntegerField(newValue);
		// Reports a change only when at least one whole increment was applied.
		boolean changed = spinDiff == 0 ? false : true;
		mLastValue = mIntegerInput.integerValue();
		return changed;
	}

	protected final void arrange()
	{
		int[] size = mIntegerInput.prefSize();
		// Leaves THUMBWIDTH pixels free on the right for the arrows: 70 - 13 = 57 pixels for the
		// field.
		mIntegerInput.setBounds(0, 0, DIALOG_INPUT_WIDTH - THUMBWIDTH, size[1]);
	}

	public final int[] prefSize()
	{
		int[] size = mIntegerInput.prefSize();
		int[] realSize = { DIALOG_INPUT_WIDTH, size[1] };
		return realSize;
	}

	protected final boolean incrementValue(int pValue)
	{
		// The boolean from initIntegerField decides whether message 66 is sent; the tracker also
		// stops spinning once it is false.
		boolean result =
			mIntegerInput.initIntegerField(mIntegerInput.integerValue() + pValue);
		if (result)
			mListener.listenToMessage(66, 0);
		return result;
	}

	protected final void mousePressed(int pX, int pY)
	{
		mCurrX = pX;
		mCurrY = pY;
		// A new tracker is made only when none exists. With height 20, the up rectangle spans rows
		// 1 to 9 and the down rectangle spans rows 9 to 17. A press on row 9 lies in both, and the
		// later DOWN test wins.
		if (mSpinTracker == null)
		{
			if (mSpinUp.contains(pX, pY))
			{
				mTrackMode = UP;
				mSpinTracker = new SpinTracker(this, mIncrement, mSpinUp);
			}
			if (mSpinDown.contains(pX, pY))
			{
				mTrackMode = DOWN;
				mSpinTracker = new SpinTracker(this, -mIncrement, mSpinDown);
			}
		}
		mHilite = mTrackMode == UP || mTrackMode == DOWN ? true : false;
		if (mHilite)
		{
			// Parameter 1 marks the press; sendMessage uses 0 for each repeat step.
			mListener.listenToMessage(mMessageCode, 1);
			mSpinTracker.start();
		}
	}

	protected final void mouseDragged(int pX, int pY)
	{
		if (mTrackMode == UP || mTrackMode == DOWN)
		{
			mCurrX = pX;
			mCurrY = pY;
		}
	}

	protected final void mouseReleased(int pX, int pY)
	{
		// Clearing the mode makes the tracker stop after its current sleep; the repaint removes
		// the highlight.
		mTrackMode = OFF;
		if (mHilite)
			selfRepaint();
	}

	public final boolean listenToMessage(int pMessage, int pParam)
	{
		// Passes messages from the inner IntegerInput on to the outer listener, keeping the code
		// but setting the parameter to 0.
		mListener.listenToMessage(pMessage, 0);
		return false;
	}

	protected final void sendMessage()
	{
		mListener.listenToMessage(mMessageCode, 0);
	}

	protected final synchronized void paintPanel(Graphics pG)
	{
		int w = getSize().width;
		int h = getSize().height;
		// Half-height of each arrow button; a height of 20 gives 9.
		int wh2 = h / 2 - 1;

		// Button and arrow geometry is set only when the buffer is created.
		if (!mBufferAssigned)
		{
			createNewBuffer(w, h);
			mSpinUp.x = DIALOG_INPUT_WIDTH - THUMBWIDTH;
			mSpinUp.y = 1;
			mSpinUp.width = THUMBWIDTH;
			mSpinUp.height = wh2;
			mSpinDown.x = DIALOG_INPUT_WIDTH - THUMBWIDTH;
			mSpinDown.y = wh2;
			mSpinDown.width = THUMBWIDTH;
			mSpinDown.height = wh2;
			mXUp[0] = mSpinUp.x + 2;
			mXUp[1] = mSpinUp.x + mSpinUp.width / 2;
			// 2 * (width / 2) rounds an odd width down to even. Width 13 gives 12, so the points
			// sit at x+2, x+6 and x+10, symmetric about the centre.
			mXUp[2] = mSpinUp.x + 2 * (mSpinUp.width / 2) - 2;
			mYUp[0] = mSpinUp.y + mSpinUp.height - 3;
			mYUp[1] = mSpinUp.y + 2;
			mYUp[2] = mSpinUp.y + mSpinUp.height - 3;
			mXDown[0] = mSpinDown.x + 2;
			mXDown[1] = mSpinDown.x + mSpinDown.width / 2;
			mXDown[2] = mSpinDown.x + 2 * (mSpinDown.width / 2) - 2;
			mYDown[0] = mSpinDown.y + 2;
			mYDown[1] = mSpinDown.y + mSpinDown.height - 3;
			mYDown[2] = mSpinDown.y + 2;
		}

		// background
		mBufferGraphics.setColor(getBackground());
		mBufferGraphics.fillRect(0, 0, w, h);

		// thumbs
		mBufferGraphics.setColor(getForeground());
		// An arrow is filled only while its button is held and highlighted.
		if (mTrackMode == UP && mHilite)
			mBufferGraphics.fillPolygon(mXUp, mYUp, 3);
		mBufferGraphics.drawRect(
			mSpinUp.x,
			mSpinUp.y,
			mSpinUp.width - 1,
			mSpinUp.height - 1);
		mBufferGraphics.drawLine(mXUp[0], mYUp[0], mXUp[1], mYUp[1]);
		mBufferGraphics.drawLine(mXUp[1], mYUp[1], mXUp[2], mYUp[2]);
		mBufferGraphics.drawLine(mXUp[2], mYUp[2], mXUp[0], mYUp[0]);
		if (mTrackMode == DOWN && mHilite)
			mBufferGraphics.fillPolygon(mXDown, mYDown, 3);
		mBufferGraphics.drawRect(
			mSpinDown.x,
			mSpinDown.y,
			mSpinDown.width - 1,
			mSpinDown.height - 1);
		mBufferGraphics.drawLine(mXDown[0], mYDown[0], mXDown[1], mYDown[1]);
		mBufferGraphics.drawLine(mXDown[1], mYDown[1], mXDown[2], mYDown[2]);
		mBufferGraphics.drawLine(mXDown[2], mYDown[2], mXDown[0], mYDown[0]);

		// bevel
		mBufferGraphics.setColor(UFrame.sGrey15);
		// Draws the first colour along the top and left edges, one pixel inside each outline; the
		// second colour below covers the bottom and right edges.
		mBufferGraphics.drawLine(
			mSpinUp.x + 1,
			mSpinUp.y + 1,
			mSpinUp.x + mSpinUp.width - 2,
			mSpinUp.y + 1);
		mBufferGraphics.drawLine(
			mSpinUp.x + 1,
			mSpinUp.y + 1,
			mSpinUp.x + 1,
			mSpinUp.y + mSpinUp.height - 2);
		mBufferGraphics.drawLine(
			mSpinDown.x + 1,
			mSpinDown.y + 1,
			mSpinDown.x + mSpinDown.width - 2,
			mSpinDown.y + 1);
		mBufferGraphics.drawLine(
			mSpinDown.x + 1,
			mSpinDown.y + 1,
			mSpinDown.x + 1,
			mSpinDown.y + mSpinDown.height - 2);
		mBufferGraphics.setColor(UFrame.sGrey8);
		mBufferGraphics.drawLine(
			mSpinUp.x + 1,
			mSpinUp.y + mSpinUp.height - 2,
			mSpinUp.x + mSpinUp.width - 2,
			mSpinUp.y + mSpinUp.height - 2);
		mBufferGraphics.drawLine(
			mSpinUp.x + mSpinUp.width - 2,
			mSpinUp.y + 1,
			mSpinUp.x + mSpinUp.width - 2,
			mSpinUp.y + mSpinUp.height - 2);
		mBufferGraphics.drawLine(
			mSpinDown.x + 1,
			mSpinDown.y + mSpinDown.height - 2,
			mSpinDown.x + mSpinDown.width - 2,
			mSpinDown.y + mSpinDown.height - 2);
		mBufferGraphics.drawLine(
			mSpinDown.x + mSpinDown.width - 2,
			mSpinDown.y + 1,
			mSpinDown.x + mSpinDown.width - 2,
			mSpinDown.y + mSpinDown.height - 2);

		// Copies the finished buffer to the screen in one call.
		pG.drawImage(mBufferImage, 0, 0, this);
	}
}
