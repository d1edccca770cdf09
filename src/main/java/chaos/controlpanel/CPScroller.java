package chaos.controlpanel;

import chaos.interfaces.IListener;
import chaos.plot.Plot;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.Graphics;

//-------------------------------------------------------------------------

/**
 * The corner button that scrolls a control panel taller than the window.
 * Direction 0: the panel fits; 1: its top part is shown (arrow down);
 * 2: it is moved up so its bottom part is shown (arrow up).
 */
public class CPScroller extends UPanel
{
	//member variables
	private IListener mListener;
	private int mDirection;

	//-------------------------------------------------------------------------

	//constructor
	public CPScroller(IListener listener)
	{
		mListener = listener;
		mDirection = 0;
	}

	public final int getDirection()
	{
		return mDirection;
	}

	/**
	 * Set by the frame layout; direction 0 makes clicks and prompts do nothing.
	 */
	public final void setDirection(int direction)
	{
		mDirection = direction;
	}

	//shows the other part of the control panel; the plot lays the frame out again (message 33)
	protected final void mousePressed(int mouseX, int mouseY)
	{
		if (mDirection == 0) return;
		// Toggles between 1 and 2: a click shows the other part of the panel.
		mDirection = (mDirection == 1) ? 2 : 1;
		// The arrow is redrawn for the new direction before the frame is laid out again.
		selfRepaint();
		mListener.listenToMessage(33, 0);
	}

	protected final void mouseEntered()
	{
		if (mDirection == 1)
			((Plot) mListener).writePrompt("Click to show the bottom of the control panel");
		else if (mDirection != 0)
			((Plot) mListener).writePrompt("Click to show the top of the control panel");
	}

	protected final void mouseExited()
	{
		((Plot) mListener).writePrompt("");
	}

	//paint a button with an arrow, or an empty square while the panel fits
	protected final synchronized void paintPanel(Graphics g)
	{
		int width = getWidth(), height = getHeight();

		setColor(g, getBackground());
		fillRect(g, 0, 0, width, height);
		// While the panel fits only the background is drawn, with no edges or arrow.
		if (mDirection == 0) return;
		setColor(g, Color.white);
		drawLine(g, 0, 0, width - 1, 0);
		drawLine(g, 0, 0, 0, height - 1);
		setColor(g, UFrame.sGrey8);
		drawLine(g, 0, height - 1, width - 1, height - 1);
		drawLine(g, width - 1, 0, width - 1, height - 1);
		// a triangle pointing down (1) or up (2), a quarter of the size in from each side
		int left = width / 4, right = width - width / 4, mid = width / 2;
		int top = height / 3, bottom = height - height / 3;
		setColor(g, Color.black);
		if (mDirection == 1)
			fillPolygon(g, new int[]{left, right, mid}, new int[]{top, top, bottom}, 3);
		else fillPolygon(g, new int[]{left, right, mid}, new int[]{bottom, bottom, top}, 3);
	}
}

//-----------------------------------------------------------------------
