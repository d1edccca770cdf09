package chaos.controls;

import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;

import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.Graphics;

//-------------------------------------------------------------------------

/**
 * One row of the colour dialog: the colour's name above three spinners for its red, green and
 * blue parts (0 to 255) and a swatch showing the colour they make.
 */
public class ColorControl extends UPanel
implements IListener, ISizeable
{
	private static final int WIDTH = 300; //preferred width of a row
	private static final int SWATCH = 36; //width of the colour swatch
	private static final String[] PART = {"R", "G", "B"};

	//member variables
	private IListener mListener;
	private String mName;
	private SpinInput[] mInput = new SpinInput[3];
	/**
	 * Black matches the spinners' starting value of 0.
	 */
	private Color mColor = Color.black; //the colour last set, to tell whether it was changed

	//-------------------------------------------------------------------------

	//constructor: the listener (the dialog) is told only of a cancel (87) from a field
	public ColorControl(String name, IListener listener)
	{
		mName = name;
		mListener = listener;
		for (int i = 0; i < 3; i++)
		{
			// The spinners report to this row, not to the dialog.
			mInput[i] = new SpinInput(61, 1, this);
			// 0 to 255 is the range the Color constructor accepts for each part.
			mInput[i].initIntegerField(0, 0, 255);
			add(mInput[i]);
		}
	}

	//shows the colour in the spinners and keeps it as the reference for colorChanged()
	public final void setColor(Color color)
	{
		mColor = color;
		// The one-argument form keeps the limits; colour parts always lie within 0 to 255.
		mInput[0].initIntegerField(color.getRed());
		mInput[1].initIntegerField(color.getGreen());
		mInput[2].initIntegerField(color.getBlue());
		repaint();
	}

	//the colour shown, including digits typed but not yet entered
	public final Color getColor()
	{
		// The results are not used; the calls make typed text count, or put the last value back.
		for (int i = 0; i < 3; i++) mInput[i].inputInteger();
		return new Color(mInput[0].integerValue(), mInput[1].integerValue(),
			mInput[2].integerValue());
	}

	//true if the colour differs from the one last set by setColor
	public final boolean colorChanged()
	{
		return !getColor().equals(mColor);
	}

	public final int[] prefSize()
	{
		// The name line (font height plus 4) sits above the spinner row.
		return new int[]{WIDTH, getFontHeight() + 4 + mInput[0].prefSize()[1]};
	}

	//messages from the spinners: any change is shown in the swatch, a cancel goes to the dialog
	public final boolean listenToMessage(int message, int param)
	{
		// A cancel goes to the dialog with param 0, and the dialog's result is returned.
		if (message == 87) return mListener.listenToMessage(87, 0);
		// Any other message re-reads all three spinners so the swatch shows typed values.
		for (int i = 0; i < 3; i++) mInput[i].inputInteger();
		repaint();
		return true;
	}

	//-------------------------------------------------------------------------

	//the spinners sit in one row below the name, each after its letter
	protected final void arrange()
	{
		int top = getFontHeight() + 4;
		// Example: (300 - 36) / 3 = 88, so the spinners start at 16, 104 and 192 and the letters
		// at 2, 90 and 178.
		int step = (WIDTH - SWATCH) / 3;
		for (int i = 0; i < 3; i++)
		{
			int[] size = mInput[i].prefSize();
			// The 16-pixel offset leaves room for the letter drawn at i * step + 2.
			mInput[i].setBounds(i * step + 16, top, size[0], size[1]);
		}
	}

	protected final synchronized void paintPanel(Graphics g)
	{
		int width = getWidth(), height = getHeight();
		int top = getFontHeight() + 4;
		int rowHeight = height - top;
		setColor(g, getBackground());
		fillRect(g, 0, 0, width, height);
		setColor(g, getForeground());
		drawString(g, mName, 0, 1, TOP);
		int step = (WIDTH - SWATCH) / 3;
		for (int i = 0; i < 3; i++)
		{
			drawString(g, PART[i], i * step + 2, top + rowHeight / 2, MIDDLE);
		}
		// the swatch shows the values as they stand, without reading typed text
		setColor(g, new Color(mInput[0].integerValue(), mInput[1].integerValue(),
			mInput[2].integerValue()));
		// Fill and outline use the same rectangle, one pixel smaller, so the outline stays inside
		// the panel.
		fillRect(g, width - SWATCH, top, SWATCH - 1, rowHeight - 1);
		setColor(g, getForeground());
		drawRect(g, width - SWATCH, top, SWATCH - 1, rowHeight - 1);
	}
}

//-------------------------------------------------------------------------
