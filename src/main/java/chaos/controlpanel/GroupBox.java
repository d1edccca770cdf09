package chaos.controlpanel;

import chaos.app.AppController;
import chaos.app.Controller;
import chaos.interfaces.ISizeable;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Hashtable;

//-------------------------------------------------------------------------

/**
 * A titled group of control panel items, stacked in the order they were created.
 * Each item belongs to a tab: -1 shows it on every tab, 0 or 1 only while that tab
 * is selected. An item can also be hidden with setCanShow.
 */
public class GroupBox extends UPanel
implements ISizeable
{
	//member variables
	private String mTitle;
	/**
	 * Tab 0 is selected at first.
	 */
	private int mTab;
	// (Component -> int[]{tab, canShow}) items added with plain add() are on every tab
	private Hashtable mItems;

	//-------------------------------------------------------------------------

	//constructor
	public GroupBox(String title)
	{
		mTitle = title;
		mTab = 0;
		mItems = new Hashtable();
	}

	//adds an item shown on the given tab (-1 for every tab)
	public final void addItem(Component item, int tab)
	{
		// Every item starts able to show; its record also holds the tab it belongs to.
		mItems.put(item, new int[]{tab, 1});
		add(item);
	}

	//shows or hides an item whatever the tab
	public final void setCanShow(Component item, boolean canShow)
	{
		// Separate from the tab: a hidden item stays hidden on every tab until shown again.
		itemState(item)[1] = canShow ? 1 : 0;
	}

	//returns the selected tab (0 or 1)
	public final int getTab()
	{
		return mTab;
	}

	//selects a tab; the layout follows with the next arrange of the control panel
	public final void setTab(int tab)
	{
		// Only the tab switches are redrawn here, because they paint the selected tab from getTab.
		mTab = tab;
		int componentCount = getComponentCount();
		for (int count = 0; count < componentCount; count++)
		{
			Component item = getComponent(count);
			if (item instanceof GroupBoxTab) ((GroupBoxTab) item).selfRepaint();
		}
	}

	//returns the {tab, canShow} record of an item
	private int[] itemState(Component item)
	{
		int[] state = (int[]) mItems.get(item);
		// The record is made on first use and kept from then on.
		if (state == null)
		{
			// added with plain add(), as UChoose does: on every tab
			state = new int[]{-1, 1};
			mItems.put(item, state);
		}
		return state;
	}

	//whether an item is shown with the current tab
	private boolean isShown(Component item)
	{
		int[] state = itemState(item);
		// Example: with tab 1 selected, {-1, 1} and {1, 1} are shown, while {0, 1} and {1, 0} are
		// not.
		return (state[1] == 1) && ((state[0] == -1) || (state[0] == mTab));
	}

	//height of the title line at the top of the group
	private int titleHeight()
	{
		// The title line is the font height plus 2 pixels.
		return getFontHeight() + 2;
	}

	//returns the preferred width and height of the group with its shown items
	public final int[] prefSize()
	{
		Controller app = AppController.getInstance();
		int height = titleHeight();
		int componentCount = getComponentCount();
		for (int count = 0; count < componentCount; count++)
		{
			Component item = getComponent(count);
			// A hidden item adds neither its height nor a separation.
			if (isShown(item))
				height += ((ISizeable) item).prefSize()[1] + app.getGroupBoxSeparation();
		}
		// The width is the control width plus an inset on each side; the inset is added at the
		// bottom only.
		return new int[]{app.getControlWidth() + 2 * app.getGroupBoxInset(),
							height + app.getGroupBoxInset()};
	}

	//positions the shown items in a single column and hides the others
	protected final void arrange()
	{
		Controller app = AppController.getInstance();
		int column = app.getGroupBoxInset(), row = titleHeight();

		int componentCount = getComponentCount();
		for (int count = 0; count < componentCount; count++)
		{
			Component item = getComponent(count);
			boolean shown = isShown(item);
			// setVisible is called only when the visibility actually changes.
			if (item.isVisible() != shown) item.setVisible(shown);
			if (shown)
			{
				int[] dimensions = ((ISizeable) item).prefSize();
				item.setBounds(column, row, dimensions[0], dimensions[1]);
				row += dimensions[1] + app.getGroupBoxSeparation();
			}
		}
	}

	//paint the background, an etched frame and the title
	protected final synchronized void paintPanel(Graphics g)
	{
		int width = getWidth(), height = getHeight();
		// The frame starts half a line down, so the title sits across its top edge.
		int top = getFontHeight() / 2;

		setColor(g, getBackground());
		fillRect(g, 0, 0, width, height);
		// etched frame: dark line with a light line below and right of it
		setColor(g, UFrame.sGrey15);
		// The light rectangle is drawn one pixel right and below the dark one, giving the etched
		// look.
		drawRect(g, 1, top + 1, width - 2, height - top - 2);
		setColor(g, UFrame.sGrey8);
		drawRect(g, 0, top, width - 2, height - top - 2);
		if (mTitle != null && mTitle.length() > 0)
		{
			int titleWidth = stringWidth(g, mTitle);
			setColor(g, getBackground());
			// Background is painted behind the title to break the frame line: 2 pixels of gap on
			// each side of the text at x 6.
			fillRect(g, 4, 0, titleWidth + 4, getFontHeight());
			setColor(g, getForeground());
			drawString(g, mTitle, 6, 0, TOP);
		}
	}
}

//-----------------------------------------------------------------------
