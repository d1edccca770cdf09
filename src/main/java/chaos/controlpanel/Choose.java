package chaos.controlpanel;

import chaos.calculation.Maps;
import chaos.calculation.ODEs;
import chaos.interfaces.IListener;
import chaos.utilities.UChoose;

//-------------------------------------------------------------------------

/**
 * The menu of maps or ODEs at the top of a control panel. A selection sends message 51
 * with the number of the chosen map (below 100) or ODE (100 or above).
 */
public class Choose extends UChoose
{
	//member variables
	private IListener mListener;
	/**
	 * Parallel to the menu items: mIds[i] is the number of item i, kept in step by addItems.
	 */
	private int[] mIds;	// map or ODE number of each item
	private int mCurrentId;

	//-------------------------------------------------------------------------

	//constructor
	public Choose(GroupBox parent, IListener listener)
	{
		super(parent);
		mListener = listener;
		mIds = new int[0];
		// -1 until selectItem is called, so an early reset selects nothing.
		mCurrentId = -1;
		setTabStop(true);
	}

	//appends the maps (lists 0, 1, 2) or ODEs (lists 100, 101, 102) of a list
	public final void addItems(int list)
	{
		int[] ids;
		if (list < 100) ids = Maps.mapsInList(list);
		else ids = ODEs.odesInList(list);

		int[] allIds = new int[mIds.length + ids.length];
		System.arraycopy(mIds, 0, allIds, 0, mIds.length);
		for (int count = 0; count < ids.length; count++)
		{
			allIds[mIds.length + count] = ids[count];
			// The same 100 boundary decides where each item's name comes from.
			if (ids[count] < 100) add(Maps.nameOfMap(ids[count]));
			else add(ODEs.nameOfODE(ids[count]));
		}
		mIds = allIds;
	}

	//shows the item of a map or ODE number without sending a message
	public final void selectItem(int id)
	{
		mCurrentId = id;
		for (int count = 0; count < mIds.length; count++)
		{
			// An id not in the menu selects nothing, but it is still stored as current.
			if (mIds[count] == id) select(count);
		}
	}

	//shows the current item again, undoing a selection that was ignored while drawing
	public final void reset()
	{
		selectItem(mCurrentId);
	}

	//sends the number of the chosen map or ODE
	protected final void sendMessage()
	{
		int index = getSelectedIndex();
		// getSelectedIndex gives -1 when nothing is selected; then no message is sent.
		if (index >= 0) mListener.listenToMessage(51, mIds[index]);
	}
}

//-----------------------------------------------------------------------
