package chaos.controlpanel;

import chaos.app.AppController;
import chaos.app.Controller;
import chaos.interfaces.ISizeable;
import chaos.utilities.UPanel;

import java.awt.Component;

//-------------------------------------------------------------------------

/**
 * The column of group boxes at the right of a plot window.
 */
public class ControlPanel extends UPanel
implements ISizeable
{
	//-------------------------------------------------------------------------

	//constructor
	public ControlPanel()
	{
	}

	//returns the preferred width and the height needed by the shown items of all groups
	public final int[] prefSize()
	{
		Controller app = AppController.getInstance();
		int height = app.getControlPanelInset();
		int componentCount = getComponentCount();
		for (int count = 0; count < componentCount; count++)
		{
			// Every child must be ISizeable here and a GroupBox in arrange, or the casts fail.
			height += ((ISizeable) getComponent(count)).prefSize()[1]
						+ app.getGroupBoxSeparation();
		}
		// Inset at top and bottom, separation after every group. Example: inset 4, two groups of
		// 100, separation 6: 4 + 106 + 106 + 4 = 220.
		return new int[]{app.getControlPanelWidth(), height + app.getControlPanelInset()};
	}

	//lays the groups out again after items were shown, hidden or a tab changed
	public final void doArrange()
	{
		// Arranging only moves and hides items; the repaint clears what they left behind.
		arrange();
		repaint();
	}

	//stacks the groups one below the other, each laying out its own items
	protected final void arrange()
	{
		Controller app = AppController.getInstance();
		int column = app.getControlPanelInset(), row = app.getControlPanelInset();

		int componentCount = getComponentCount();
		for (int count = 0; count < componentCount; count++)
		{
			Component group = getComponent(count);
			int[] dimensions = ((ISizeable) group).prefSize();
			group.setBounds(column, row, dimensions[0], dimensions[1]);
			// the group is laid out at once, not at the next validation, so the new layout shows
			// even when the group keeps its size
			((GroupBox) group).arrange();
			group.repaint();
			row += dimensions[1] + app.getGroupBoxSeparation();
		}
	}
}

//-----------------------------------------------------------------------
