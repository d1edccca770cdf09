package chaos.controlpanel;

import chaos.app.AppController;
import chaos.app.Controller;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.plot.Plot;
import chaos.utilities.UTextInput;

import java.awt.event.FocusEvent;

//-------------------------------------------------------------------------

/**
 * A number field in a group box of the control panel: a double or an integer kept within
 * limits, optionally blank. Enter sends the field's message to the plot; the plot then reads
 * the field with inputDouble or inputInteger, which accept the typed value or put the last
 * accepted one back.
 */
public class CPInput extends UTextInput
implements ISizeable
{
	//member variables
	private GroupBox mParent;
	private int mMessage;
	private String mPrompt;
	private IListener mListener;

	private boolean mIntegerMode;
	private double mDoubleValue, mDoubleMin, mDoubleMax;
	private int mIntegerValue, mIntegerMin, mIntegerMax;
	private boolean mBlankAllowed;
	private boolean mBlank;		// the accepted state is a blank field
	private String mText;		// the text of the accepted value

	//-------------------------------------------------------------------------

	//constructor
	public CPInput(GroupBox parent, int tab, int message, String prompt, IListener listener)
	{
		mParent = parent;
		mMessage = message;
		mPrompt = prompt;
		mListener = listener;
		// Starts blank with empty accepted text, so the text comparisons below hold before any
		// init call.
		mText = "";
		mBlank = true;
		setTabStop(true);
		parent.addItem(this, tab);
	}

	//-------------------------------------------------------------------------
	// setting values

	//double field with a value and limits
	public final synchronized void initDoubleField(double value, double min, double max)
	{
		mIntegerMode = false;
		mDoubleMin = min;
		mDoubleMax = max;
		acceptDouble(value, doubleString(value));
	}

	//double field with limits only; the field is left blank
	public final synchronized void initDoubleField(double min, double max)
	{
		mIntegerMode = false;
		mDoubleMin = min;
		mDoubleMax = max;
		acceptBlank();
	}

	//new value within the current limits; false (and no change) if it is outside them
	public final synchronized boolean initDoubleField(double value)
	{
		// Checked against the limits from the last three-argument call; a double field never given
		// limits has 0 to 0.
		if (value < mDoubleMin || value > mDoubleMax) return false;
		acceptDouble(value, doubleString(value));
		return true;
	}

	//integer field with a value and limits
	public final synchronized void initIntegerField(int value, int min, int max)
	{
		mIntegerMode = true;
		mIntegerMin = min;
		mIntegerMax = max;
		acceptInteger(value, String.valueOf(value));
	}

	//integer field with limits only; the field is left blank
	public final synchronized void initIntegerField(int min, int max)
	{
		mIntegerMode = true;
		mIntegerMin = min;
		mIntegerMax = max;
		acceptBlank();
	}

	//new value within the current limits; false (and no change) if it is outside them
	public final synchronized boolean initIntegerField(int value)
	{
		if (value < mIntegerMin || value > mIntegerMax) return false;
		acceptInteger(value, String.valueOf(value));
		return true;
	}

	//allow the field to be left empty
	public final void blankAllowed()
	{
		mBlankAllowed = true;
	}

	public final void setPrompt(String prompt)
	{
		mPrompt = prompt;
	}

	//shows or hides the field; the layout follows when the control panel is arranged
	public final void setCanShow(boolean canShow)
	{
		mParent.setCanShow(this, canShow);
	}

	//-------------------------------------------------------------------------
	// reading values

	//accepts the typed double if it is valid and within the limits; true if the value changed
	public final synchronized boolean inputDouble()
	{
		String text = getText().trim();
		// Text identical to the accepted text is not parsed again, so it gives neither a change
		// nor an alert.
		if (text.equals(mText)) return false;
		// Empty text is handled as a blank before parsing, which would throw on it.
		if (text.length() == 0) return inputBlank();
		double value;
		try
		{
			// Double.valueOf also takes forms such as "1e3", "NaN" and "Infinity"; the checks
			// below decide on them.
			value = Double.valueOf(text).doubleValue();
		}
		catch (NumberFormatException e)
		{
			return refuse("Not a number: " + text);
		}
		// NaN fails every comparison, so only this explicit test keeps it out; infinities are
		// caught by finite limits.
		if (Double.isNaN(value) || value < mDoubleMin || value > mDoubleMax)
			return refuse("Value must be from " + doubleString(mDoubleMin)
							+ " to " + doubleString(mDoubleMax));
		// Worked out before acceptDouble overwrites mBlank and mDoubleValue. Example: "1.50" over
		// an accepted 1.5 gives false.
		boolean changed = mBlank || (value != mDoubleValue);
		acceptDouble(value, text);
		return changed;
	}

	//accepts the typed integer if it is valid and within the limits; true if the value changed
	public final synchronized boolean inputInteger()
	{
		String text = getText().trim();
		if (text.equals(mText)) return false;
		if (text.length() == 0) return inputBlank();
		int value;
		try
		{
			// A number beyond the int range also throws here and is reported as not a whole
			// number.
			value = Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return refuse("Not a whole number: " + text);
		}
		if (value < mIntegerMin || value > mIntegerMax)
			return refuse("Value must be from " + mIntegerMin + " to " + mIntegerMax);
		boolean changed = mBlank || (value != mIntegerValue);
		acceptInteger(value, text);
		return changed;
	}

	//last accepted value
	public final synchronized double doubleValue()
	{
		return mDoubleValue;
	}

	//last accepted value
	public final synchronized int integerValue()
	{
		return mIntegerValue;
	}

	//text of the last accepted value (empty when blank)
	public final synchronized String textString()
	{
		return mText;
	}

	//true if the field is empty now; a blank-allowed field then keeps the blank as accepted
	public final synchronized boolean checkForBlankField()
	{
		boolean blank = getText().trim().length() == 0;
		// When blanks are not allowed the field may stay empty on screen while the accepted value
		// is unchanged.
		if (blank && mBlankAllowed) acceptBlank();
		return blank;
	}

	//true if the field still shows the accepted value (or blank state)
	public final synchronized boolean checkFieldNotChanged()
	{
		String text = getText().trim();
		if (text.equals(mText)) return true;
		// An empty field or a blank accepted state cannot be compared as numbers.
		if (text.length() == 0 || mBlank) return false;
		try
		{
			// Equal numbers in other text, such as "007" for 7, count as unchanged.
			if (mIntegerMode) return Integer.parseInt(text) == mIntegerValue;
			return Double.valueOf(text).doubleValue() == mDoubleValue;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	//drops edits that were not entered, showing the accepted value again
	public final synchronized void resetField()
	{
		// Compares the untrimmed text, so surrounding spaces are also removed.
		if (!getText().equals(mText)) setText(mText);
	}

	//-------------------------------------------------------------------------
	// internals

	private void acceptDouble(double value, String text)
	{
		mDoubleValue = value;
		acceptText(text);
	}

	private void acceptInteger(int value, String text)
	{
		mIntegerValue = value;
		acceptText(text);
	}

	private void acceptText(String text)
	{
		mBlank = false;
		mText = text;
		// setText is skipped when the field already shows the text.
		if (!getText().equals(text)) setText(text);
	}

	private void acceptBlank()
	{
		mBlank = true;
		mText = "";
		if (getText().length() > 0) setText("");
	}

	//an empty field is accepted only if blanks are allowed
	private boolean inputBlank()
	{
		if (!mBlankAllowed) return refuse("A value is needed");
		// Read before acceptBlank sets mBlank.
		boolean changed = !mBlank;
		acceptBlank();
		return changed;
	}

	//puts the accepted text back and tells the user why
	private boolean refuse(String why)
	{
		// The accepted text is put back first. The listener must be a Plot for the alert.
		setText(mText);
		((Plot) mListener).writeAlert(why);
		return false;
	}

	//compact text for a double: up to 10 decimals without trailing zeros
	private static String doubleString(double value)
	{
		String text = Controller.double2String(value, 10);
		// Only text with a point is trimmed: "2.5000000000" gives "2.5" and "3.0000000000" gives
		// "3".
		if (text.indexOf('.') >= 0)
		{
			int end = text.length();
			while (text.charAt(end - 1) == '0') end--;
			if (text.charAt(end - 1) == '.') end--;
			text = text.substring(0, end);
		}
		// A small negative value can trim to "-0", for example "-0.0000000000".
		if (text.equals("-0")) text = "0";
		return text;
	}

	//-------------------------------------------------------------------------
	// sizing and events

	//returns the preferred width and height
	public final int[] prefSize()
	{
		return new int[]{AppController.getInstance().getControlWidth(), getPreferredSize().height};
	}

	//Enter sends the field's message
	protected final void sendMessage()
	{
		// The plot reads the value itself through inputDouble or inputInteger; param is always 0.
		mListener.listenToMessage(mMessage, 0);
	}

	protected final void mouseEntered()
	{
		((Plot) mListener).writePrompt(mPrompt);
	}

	protected final void mouseExited()
	{
		((Plot) mListener).writePrompt("");
	}

	//keyboard users see the prompt too
	public final void focusGained(FocusEvent anEvent)
	{
		((Plot) mListener).writePrompt(mPrompt);
	}

	protected final void focusLost()
	{
		((Plot) mListener).writePrompt("");
	}
}

//-----------------------------------------------------------------------
