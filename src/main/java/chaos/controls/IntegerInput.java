package chaos.controls;

import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.utilities.UPanel;
import chaos.utilities.UTextInput;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

//-------------------------------------------------------------------------

/**
 * The whole-number text field of a SpinInput.<br>
 * It holds the last accepted value and its limits; typed text counts only once inputInteger()
 * accepts it. Enter sends the field's message to its listener, Escape sends 87 (cancel).
 */
public class IntegerInput extends UTextInput
implements ISizeable
{
	//member variables
	private IListener mListener;
	private int mMessage;
	/**
	 * The default limits are the whole int range, so before initIntegerField any int is accepted.
	 */
	private int mValue = 0, mMin = Integer.MIN_VALUE, mMax = Integer.MAX_VALUE;

	//-------------------------------------------------------------------------

	//constructor
	public IntegerInput(int message, IListener listener)
	{
		mMessage = message;
		mListener = listener;
		setTabStop(true);
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// Escape is caught by this key listener, while Enter reaches sendMessage.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) mListener.listenToMessage(87, 0);
			}
		});
	}

	//sets the limits and the value, and shows it
	public final void initIntegerField(int value, int min, int max)
	{
		mMin = min;
		mMax = max;
		// The three-argument form does not check the value against the limits.
		mValue = value;
		setText(Integer.toString(value));
	}

	//takes and shows the value if it lies within the limits; returns false otherwise
	public final boolean initIntegerField(int value)
	{
		if ( (value < mMin) || (value > mMax) ) return false;
		mValue = value;
		setText(Integer.toString(value));
		return true;
	}

	//reads the typed text: a whole number within the limits is accepted, anything else is
	//replaced by the last accepted value. Returns true if the value changed.
	public final boolean inputInteger()
	{
		// Kept because initIntegerField overwrites mValue.
		int old = mValue;
		try
		{
			// Surrounding spaces are ignored. Text such as " 007 " is accepted as 7 and shown as
			// "7".
			if (initIntegerField(Integer.parseInt(getText().trim()))) return mValue != old;
		}
		catch (NumberFormatException e)
		{
			// not a whole number: the last value is put back below
		}
		// Reached for text that is not a number, a number outside the int range, or a value
		// outside the limits.
		setText(Integer.toString(mValue));
		return false;
	}

	public final int integerValue()
	{
		return mValue;
	}

	//width and height wanted by a SpinInput
	public final int[] prefSize()
	{
		// The height is at least the window font height plus 8.
		return new int[]{getPreferredSize().width,
			Math.max(getPreferredSize().height, UPanel.sCurrentWindowFontHeight + 8)};
	}

	//-------------------------------------------------------------------------

	protected final void sendMessage()
	{
		mListener.listenToMessage(mMessage, 0);
	}

	//no prompt line in dialogs
	protected final void mouseEntered()
	{
	}

	protected final void mouseExited()
	{
	}

	protected final void focusLost()
	{
	}
}

//-------------------------------------------------------------------------
