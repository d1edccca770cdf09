package chaos.controlpanel;

import chaos.app.AppController;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.plot.Plot;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.Graphics;

//-------------------------------------------------------------------------

/**
 * The two-tab switch of a group box. A click sends its message with the tab clicked
 * (0 left, 1 right); the window then selects the tab through GroupBox.setTab.
 */
public class GroupBoxTab extends UPanel
implements ISizeable
{
	//member variables
	private String[] mLabel;
	private Color[] mColor;
	private int mMessage;
	private String mPrompt;
	private IListener mListener;

	//-------------------------------------------------------------------------

	//constructor
	public GroupBoxTab(GroupBox parent, String tab0, String tab1, Color c0, Color c1,
						int message, String prompt, IListener listener)
	{
		mLabel = new String[]{tab0, tab1};
		mColor = new Color[]{c0, c1};
		mMessage = message;
		mPrompt = prompt;
		mListener = listener;
		// Always on every tab of its group.
		parent.addItem(this, -1);
	}

	//sets the colours of the two tab labels
	public final void changeColors(Color c0, Color c1)
	{
		mColor[0] = c0;
		mColor[1] = c1;
		selfRepaint();
	}

	//returns the preferred width and height
	public final int[] prefSize()
	{
		return new int[]{AppController.getInstance().getControlWidth(), getFontHeight() + 6};
	}

	//sends the message with the tab under the mouse
	protected final void mousePressed(int mouseX, int mouseY)
	{
		// The middle pixel of an odd width goes to the right tab. Example: width 101 gives half
		// 50, so x 0 to 49 is tab 0.
		int tab = (mouseX < getWidth() / 2) ? 0 : 1;
		// The tab is not selected here; the listener selects it through GroupBox.setTab.
		mListener.listenToMessage(mMessage, tab);
	}

	protected final void mouseEntered()
	{
		((Plot) mListener).writePrompt(mPrompt);
	}

	protected final void mouseExited()
	{
		((Plot) mListener).writePrompt("");
	}

	//paint the two tabs, the selected one raised and light
	protected final synchronized void paintPanel(Graphics g)
	{
		int width = getWidth(), height = getHeight();
		int half = width / 2;
		// The parent must be a GroupBox; the selected tab is read each time the switch is painted.
		int selected = ((GroupBox) getParent()).getTab();

		setColor(g, getBackground());
		fillRect(g, 0, 0, width, height);
		for (int tab = 0; tab < 2; tab++)
		{
			int left = (tab == 0) ? 0 : half;
			// The right tab takes the remainder so odd widths are filled. Example: width 101 gives
			// 50 and 51.
			int tabWidth = (tab == 0) ? half : width - half;
			boolean up = (tab == selected);
			setColor(g, up ? UFrame.sGrey15 : UFrame.sGrey11);
			fillRect(g, left, 0, tabWidth, height);
			// raised tab: light top and left edges, dark bottom and right; sunken the other way
			setColor(g, up ? Color.white : UFrame.sGrey8);
			drawLine(g, left, 0, left + tabWidth - 1, 0);
			drawLine(g, left, 0, left, height - 1);
			setColor(g, up ? UFrame.sGrey8 : Color.white);
			drawLine(g, left, height - 1, left + tabWidth - 1, height - 1);
			drawLine(g, left + tabWidth - 1, 0, left + tabWidth - 1, height - 1);
			String label = mLabel[tab];
			int x = left + (tabWidth - stringWidth(g, label)) / 2;
			// a label wider than its tab is cut at the tab's edge
			Graphics clipped = g.create();
			clipped.clipRect(left + 1, 0, tabWidth - 2, height);
			setColor(clipped, mColor[tab]);
			// A label wider than its tab would start left of it, so it starts 2 pixels inside
			// instead.
			drawString(clipped, label, Math.max(x, left + 2), height / 2, MIDDLE);
			clipped.dispose();
		}
	}
}

//-----------------------------------------------------------------------
