package chaos.controls;

import chaos.app.AppController;
import chaos.controlpanel.GroupBox;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Graphics;

//-------------------------------------------------------------------------

/**
 * A scroll bar drawn in a UPanel: the plot's horizontal and vertical axis bars and the delay and
 * phase sliders of the control panels.<br>
 * The value runs from min to max, where max is the largest value (not value + visible as in
 * java.awt.Scrollbar); visible only sizes a proportional thumb. The arrows move by one, a click
 * in the track by the visible amount, and the thumb follows a drag and takes its value on release.
 * A change sends (message, value) to the listener. While suspended all mouse input is ignored.
 */
public class Scroller extends UPanel
implements ISizeable
{
	/**
	 * Both the arrow boxes and a square thumb take this length along the bar.
	 */
	public static final int THICKNESS = 16; //width of a vertical bar, height of a horizontal one
	private static final int MIN_THUMB = 8; //shortest proportional thumb

	//member variables
	private IListener mListener;
	private int mMessage;
	private boolean mHorizontal;
	private boolean mProportional;
	private boolean mCyclic = false;
	private boolean mSuspended = false;
	private int mValue = 0, mVisible = 1, mMin = 0, mMax = 0;
	private boolean mDragging = false;
	private int mDragOffset; //pointer position within the thumb when the drag started
	private int mDragValue;

	//-------------------------------------------------------------------------

	//constructor: orientation 0 is horizontal, 1 vertical. With a group box the scroller adds
	//itself to it (shown for the given tab); otherwise the caller adds it.
	public Scroller(GroupBox parent, int tab, int orientation, boolean proportional, int message,
		IListener listener)
	{
		mHorizontal = (orientation == 0);
		mProportional = proportional;
		mMessage = message;
		mListener = listener;
		if (parent != null) parent.addItem(this, tab);
	}

	public final int getValue()
	{
		return mValue;
	}

	//sets value, visible amount and the limits; sends no message
	public final void reset(int value, int visible, int min, int max)
	{
		mMin = min;
		mMax = Math.max(min, max);
		mVisible = Math.max(1, visible);
		mValue = Math.max(mMin, Math.min(mMax, value));
		mDragging = false;
		repaint();
	}

	//ignores user input until resume() (used while drawing)
	public final void suspend()
	{
		mSuspended = true;
		mDragging = false;
		repaint();
	}

	public final void resume()
	{
		mSuspended = false;
		repaint();
	}

	//a cyclic scroller wraps around: max is the same position as min
	public final void setCyclic(boolean cyclic)
	{
		mCyclic = cyclic;
	}

	//a proportional thumb shows the visible part of the whole; otherwise the thumb is square
	public final void setProportional(boolean proportional)
	{
		mProportional = proportional;
		repaint();
	}

	public final int[] prefSize()
	{
		int length = AppController.getInstance().getControlWidth();
		return mHorizontal ? new int[]{length, THICKNESS} : new int[]{THICKNESS, length};
	}

	//-------------------------------------------------------------------------

	//length of the bar along its direction of motion, and its thickness
	private int length()
	{
		return mHorizontal ? getWidth() : getHeight();
	}

	private int thickness()
	{
		return mHorizontal ? getHeight() : getWidth();
	}

	//length of the thumb in pixels
	private int thumbLength()
	{
		int track = length() - 2 * thickness();
		int thumb = thickness();
		if (mProportional)
		{
			// The long product cannot overflow. Example: track 168, visible 10, range 0..90 gives
			// 168*10/100 = 16 pixels.
			thumb = (int)((long)track * mVisible / (mMax - mMin + mVisible));
			thumb = Math.max(thumb, MIN_THUMB);
		}
		// A bar shorter than its two arrow boxes has a negative track, so the thumb length is 0.
		return Math.max(0, Math.min(thumb, track));
	}

	//pixel position of the thumb's start for a value
	private int thumbStart(int value)
	{
		int track = length() - 2 * thickness();
		// With no range there is nothing to divide by, so the thumb sits at the start of the
		// track.
		if (mMax == mMin) return thickness();
		// Example: length 200, thickness 16, thumb 16 gives 152 free pixels; value 45 of 0..90
		// starts at 16 + 152*45/90 = 92.
		return thickness() + (int)((long)(track - thumbLength()) * (value - mMin) / (mMax - mMin));
	}

	//value for a thumb starting at the given pixel position, rounded to the nearest
	private int valueAt(int thumbStart)
	{
		int free = length() - 2 * thickness() - thumbLength();
		// The thumb fills the whole track, so no position can change the value.
		if (free <= 0) return mValue;
		double fraction = (double)(thumbStart - thickness()) / free;
		fraction = Math.max(0.0, Math.min(1.0, fraction));
		// Inverse of thumbStart: a start of 92 in the example above gives back 45.
		return mMin + (int)Math.round(fraction * (mMax - mMin));
	}

	//takes a new value (wrapped when cyclic, clamped otherwise) and tells the listener if it
	//changed
	private void changeValue(int value)
	{
		// Wraps by max - min, not max - min + 1, because max and min are the same position. For
		// 0..360, 361 becomes 1 and -1 becomes 359. Only one wrap is done, so a larger step is
		// clamped below.
		if (mCyclic && (mMax > mMin))
		{
			if (value > mMax) value -= mMax - mMin;
			if (value < mMin) value += mMax - mMin;
		}
		value = Math.max(mMin, Math.min(mMax, value));
		// The listener is called only when the value really changes, and it must not be null then.
		if (value != mValue)
		{
			mValue = value;
			repaint();
			mListener.listenToMessage(mMessage, mValue);
		}
		else repaint();
	}

	protected final void mousePressed(int x, int y)
	{
		if (mSuspended) return;
		int position = mHorizontal ? x : y;
		int start = thumbStart(mValue);
		// The arrow boxes are tested first, then the track on each side of the thumb; anything
		// left is the thumb itself.
		if (position < thickness()) changeValue(mValue - 1);
		else if (position >= length() - thickness()) changeValue(mValue + 1);
		else if (position < start) changeValue(mValue - mVisible);
		else if (position >= start + thumbLength()) changeValue(mValue + mVisible);
		else
		{
			mDragging = true;
			// Keeps the grabbed point under the pointer, so the thumb does not jump to the
			// pointer's position.
			mDragOffset = position - start;
			mDragValue = mValue;
		}
	}

	protected final void mouseDragged(int x, int y)
	{
		if (!mDragging) return;
		// A drag only moves the drawn thumb; the listener hears of it on release.
		mDragValue = valueAt((mHorizontal ? x : y) - mDragOffset);
		repaint();
	}

	protected final void mouseReleased(int x, int y)
	{
		if (!mDragging) return;
		mDragging = false;
		changeValue(valueAt((mHorizontal ? x : y) - mDragOffset));
	}

	//paints arrows, track and thumb; the thumb is hollow while the scroller is suspended
	protected final synchronized void paintPanel(Graphics g)
	{
		int w = getWidth(), h = getHeight();
		int t = thickness(), l = length();
		setColor(g, UFrame.sGrey11);
		fillRect(g, 0, 0, w, h);
		setColor(g, getForeground());
		drawRect(g, 0, 0, w - 1, h - 1);
		// Too short for both arrow boxes: only the frame is drawn.
		if (l < 2 * t) return;
		// arrow boxes at both ends
		drawArrow(g, 0, false);
		drawArrow(g, l - t, true);
		int start = thumbStart(mDragging ? mDragValue : mValue);
		int thumb = thumbLength();
		// Without a range, a square thumb would have nowhere to move, so none is drawn.
		if ((thumb <= 0) || (mMax == mMin && !mProportional)) return;
		int x = mHorizontal ? start : 0, y = mHorizontal ? 0 : start;
		int tw = mHorizontal ? thumb : t, th = mHorizontal ? t : thumb;
		setColor(g, mSuspended ? UFrame.sGrey11 : getBackground());
		fillRect(g, x, y, tw, th);
		setColor(g, mSuspended ? UFrame.sGrey8 : getForeground());
		drawRect(g, x, y, tw - 1, th - 1);
		if (!mSuspended)
		{
			setColor(g, UFrame.sGrey15);
			drawLine(g, x + 1, y + 1, x + tw - 2, y + 1);
			drawLine(g, x + 1, y + 1, x + 1, y + th - 2);
		}
	}

	//draws an arrow box starting at the position along the bar, pointing forward or back
	private void drawArrow(Graphics g, int position, boolean forward)
	{
		int t = thickness();
		int x = mHorizontal ? position : 0, y = mHorizontal ? 0 : position;
		setColor(g, getBackground());
		fillRect(g, x + 1, y + 1, t - 2, t - 2);
		setColor(g, getForeground());
		drawRect(g, x, y, t - 1, t - 1);
		// Example: thickness 16 puts the centre at 8 and the tip 4 pixels from it, at 12 for a
		// forward arrow.
		int c = t / 2, a = t / 4;
		int[] px = new int[3], py = new int[3];
		int tip = forward ? a : -a;
		if (mHorizontal)
		{
			px[0] = x + c + tip; py[0] = y + c;
			px[1] = x + c - tip; py[1] = y + c - a;
			px[2] = x + c - tip; py[2] = y + c + a;
		}
		else
		{
			px[0] = x + c; py[0] = y + c + tip;
			px[1] = x + c - a; py[1] = y + c - tip;
			px[2] = x + c + a; py[2] = y + c - tip;
		}
		setColor(g, mSuspended ? UFrame.sGrey8 : getForeground());
		fillPolygon(g, px, py, 3);
	}
}

//-------------------------------------------------------------------------
