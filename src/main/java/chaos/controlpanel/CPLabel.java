package chaos.controlpanel;

import chaos.interfaces.ISizeable;
import chaos.utilities.ULabel;

//-------------------------------------------------------------------------

/**
 * A label in a group box of the control panel, shown on every tab (-1) or on one tab.
 */
public class CPLabel extends ULabel
implements ISizeable
{
	//member variables
	private GroupBox mParent;

	//-------------------------------------------------------------------------

	//constructor
	public CPLabel(GroupBox parent, int tab, String text)
	{
		// Kept so setCanShow can reach the group's record of this label.
		mParent = parent;
		setText(text);
		// addItem records the tab and also adds the label as a child.
		parent.addItem(this, tab);
	}

	//shows or hides the label; the layout follows when the control panel is arranged
	public final void setCanShow(boolean canShow)
	{
		mParent.setCanShow(this, canShow);
	}
}

//-----------------------------------------------------------------------
