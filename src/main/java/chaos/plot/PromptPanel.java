package chaos.plot;

import chaos.interfaces.ISizeable;
import chaos.utilities.UPanel;

import java.awt.Graphics;

/**
* The prompt line at the top of a plot window.<br>
* It shows prompts (tool and field help, the mouse position) in black and alerts (requests that
* could not be carried out) in red on a lighter ground. Plot decides which prompts may replace an
* alert; this panel shows the last message it was given. Messages come from the event thread and
* from the drawing and calculation threads.
*/
public class PromptPanel extends UPanel implements ISizeable
{
String mMessage = ""; // the message shown
private boolean mAlert = false;

/**
* Constructor for PromptPanel
*
* @param plot	The plot window the line belongs to
*/
public PromptPanel(Plot plot)
	{
	// the line needs nothing from its window
	}

/**
* The preferred size; only the height is used, the layout gives the width
*/
public final int[] prefSize()
	{
	// At least 16 pixels high, and otherwise 6 pixels more than the font, so the borders never
	// touch the text.
	return new int[]{0, Math.max(16, getFontHeight() + 6)};
	}

/**
* Show a message; an empty message clears the line
*
* @param message	Text to show
* @param alert		True for an alert, false for a prompt
*/
public synchronized void writeMessage(String message, boolean alert)
	{
	mMessage = (message == null) ? "" : message;
	// An empty message is never an alert, so clearing the line also drops the red ground.
	mAlert = alert && (mMessage.length() > 0);
	selfRepaint();
	}

/**
* Paint the line and its message, cut to the width of the panel
*/
protected synchronized void paintPanel(Graphics grafx)
	{
	int width = getWidth();
	int height = getHeight();
	setColor(grafx, mAlert ? Plot.sVeryLightRed : getBackground());
	fillRect(grafx, 0, 0, width, height);
	setColor(grafx, getForeground());
	drawRect(grafx, 0, 0, width - 1, height - 1);
	// The message and the alert flag are read under the same lock writeMessage takes, so the
	// colors always match the text.
	String text = mMessage;
	// the text is shortened from the end until it fits between the borders
	while ((text.length() > 0) && (stringWidth(grafx, text) > width - 8))
		{
		text = text.substring(0, text.length() - 1);
		}
	setColor(grafx, mAlert ? Plot.sRed : getForeground());
	drawString(grafx, text, 4, height / 2, MIDDLE);
	}
}
