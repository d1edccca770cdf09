package chaos.utilities;

import chaos.app.AppController;
import chaos.app.Controller;
import chaos.plot.AppPlot;
import chaos.plot.AppPlotPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
* Superclass of UFrame plotting panels
*
* @see UFrame
*/
public class UPanel extends Panel implements MouseListener, MouseMotionListener, LayoutManager, Printable
{
/**
 * Shared cursors; UTextInput switches between the text and default cursors on mouse enter and
 * exit.
 */
public static final Cursor sDefaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
public static final Cursor sCrossHairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
public static final Cursor sTextCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
/**
 * Vertical alignment codes for drawString; any other value draws nothing.
 */
public static final int TOP = 0;
public static final int MIDDLE = 1;
public static final int BOTTOM = 2;
public static final int BASELINE = 3;

/**
 * Application-wide font set by setCurrentWindowFont; new panels and UTextInput fields copy it when
 * constructed, so a later change does not reach existing panels.
 */
public static Font sCurrentWindowFont = null;
public static int sCurrentWindowFontHeight = 0;
public static int sCurrentWindowFontAscent = 0;
public static int sCurrentWindowFontDescent = 0;

/**
 * While false, paint and update never call super.paint, so child components are painted only after
 * setPaintSuper.
 */
private boolean mPaintSuper = false;
private int mFontHeight;
private int mFontAscent;
private int mFontDescent;
/**
 * Off-screen image for double buffering; mBufferAssigned is false when creating it ran out of
 * memory.
 */
protected Image mBufferImage;
protected boolean mBufferAssigned;
protected Graphics mBufferGraphics = null;
private boolean mTabStop;

/**
* Constructor for UPanel
*/
public UPanel()
	{
	// The panel is its own LayoutManager, so the framework calls layoutContainer on this panel,
	// which forwards to arrange().
	setForeground(Color.black);
	setBackground(UFrame.sGrey13);
	setLayout(this);

	setTabStop(false);

	// With no window font set, the metric fields start as the zero static defaults until setFont
	// is called.
	if (sCurrentWindowFont != null)
		{
		setFont(sCurrentWindowFont);
		}
	mFontHeight = sCurrentWindowFontHeight;
	mFontAscent = sCurrentWindowFontAscent;
	mFontDescent = sCurrentWindowFontDescent;

	addMouseListener(this);
	addMouseMotionListener(this);
	}

/**
* Mark the panel traversable (or not) using the Java 1.1 tabbing scheme.
*/
public void setTabStop(boolean tabStop)
	{
	mTabStop = tabStop;
	}


/**
* Return if this panel has been marked traversable
*/
public boolean getTabStop()
	{
	return mTabStop;
	}

/**
* Mark the panel as requiring painting by its super class.
*/
public void setPaintSuper()
	{
	mPaintSuper = true;
	}

/**
* Get the current window font for this application
*
* @return The current window Font
*/
public static Font getCurrentWindowFont()
	{
	return sCurrentWindowFont;
	}

/**
* Get the font height in pixels<br>
* This is the distance between adjacent baselines
*/
public final int getFontHeight()
	{
	return mFontHeight;
	}

/**
* Get the font ascent in pixels<br>
* This is the distance from the topline to the baseline
*/
public final int getFontAscent()
	{
	return mFontAscent;
	}

/**
* Get the font descent in pixels<br>
* This is the length of the decender below the baseline
*/
public final int getFontDescent()
	{
	return mFontDescent;
	}

/**
*  Required for LayoutManager interface
* @see java.awt.LayoutManager
*/
public final void addLayoutComponent(String name, Component comp)
	{
	}

/**
*  Required for LayoutManager interface
* @see java.awt.LayoutManager
*/
public final void removeLayoutComponent(Component comp)
	{
	}

/**
*  Required for LayoutManager interface
* @see java.awt.LayoutManager
*/
public final Dimension preferredLayoutSize(Container parent)
	{
	return new Dimension(0,0);
	}

/**
*  Required for LayoutManager interface
* @see java.awt.LayoutManager
*/
public final Dimension minimumLayoutSize(Container parent)
	{
	return new Dimension(0,0);
	}

/**
* Placeholder for a panel to overide and arrange all of its components
*/
protected void arrange()
	{
	}

/**
* Answer a set of fonts that are installed for this toolkit
*
* @return A string array of font names
*/
public String[] getInstalledFonts()
	{
	return getToolkit().getFontList();
	}

/**
* Required for LayoutManager interface<br>
* Arranges all components during an arrange form operation
* @see java.awt.LayoutManager
*/
public final void layoutContainer(Container parent)
	{
	// arrange() is skipped for a panel with no children, so subclasses may assume at least one
	// component exists.
	if (getComponentCount() > 0)
		{
		arrange();
		}
	}

/**
* Set the font for this panel<br>
* UPanel also calculates and saves the font's height, ascent, and descent
*
* @param font	Font to set for this panel
*/
public void setFont(Font font)
	{
	// The buffer graphics must follow the panel font, or text drawn off-screen would use the old
	// font.
	super.setFont(font);
	if (mBufferGraphics != null)
		{
		mBufferGraphics.setFont(font);
		}
	// Metrics are cached here because drawString and the getters read these fields and do not
	// query the font again.
	FontMetrics fm = getFontMetrics(font);
	mFontHeight = fm.getHeight();
	mFontAscent = fm.getAscent();
	mFontDescent = fm.getDescent();
	}

/**
* Set a Font to be the font for all plot windows created<br>
* This is only informative in UPanel, others may use it to create a
* similar plot look in their respective utilities
*
* @param font	Font to set as current window font
*/
public final void setCurrentWindowFont(Font font)
	{
	// setFont runs first so the cached metrics are current before they are copied into the shared
	// statics.
	setFont(font);
	sCurrentWindowFont = font;
	sCurrentWindowFontHeight = mFontHeight;
	sCurrentWindowFontAscent = mFontAscent;
	sCurrentWindowFontDescent = mFontDescent;
	}

/**
* Set a normal plot font for the given Graphics frame for this panel<br>
* and for the given Font
*
* @param grafx	Graphics to which the Font will be set
* @param font	Font to set
*/
public void setPlotFont(Graphics grafx, Font font)
	{
	// Also changes the panel font and its cached metrics, so later drawString alignment matches
	// the font just set.
	setFont(font);
	grafx.setFont(font);
	}

/**
* Placeholder for an overriding class to handle a mouse entered action
*/
protected void mouseEntered()
	{
	}

/**
* Required for MouseListener interface
* @see java.awt.event.MouseListener
*/
public void mouseEntered(MouseEvent e)
	{
	mouseEntered();
	}

/**
* Placeholder for an overriding class to handle a mouse exited action
*/
protected void mouseExited()
	{
	}

/**
* Required for MouseListener interface
* @see java.awt.event.MouseListener
*/
public void mouseExited(MouseEvent e)
	{
	mouseExited();
	}

/**
* Placeholder for an overriding class to handle a mouse pressed action
*
* @param mouseX	The X position of the mouse pressed action
* @param mouseY	The Y position of the mouse pressed action
*/
protected void mousePressed(int mouseX, int mouseY)
	{
	}

/**
* Required for MouseListener interface
* @see java.awt.event.MouseListener
*/
public void mousePressed(MouseEvent e)
	{
	mousePressed(e.getPoint().x, e.getPoint().y);
	}

/**
* Placeholder for an overriding class to handle a mouse dragged action
*
* @param mouseX	The X position of the mouse dragged action
* @param mouseY	The Y position of the mouse dragged action
*/
protected void mouseDragged(int mouseX, int mouseY)
	{
	}

/**
* Required for MouseMotionListener interface
* @see java.awt.event.MouseMotionListener
*/
public void mouseDragged(MouseEvent e)
	{
	mouseDragged(e.getPoint().x, e.getPoint().y);
	}

/**
* Placeholder for an overriding class to handle a mouse released action
*
* @param mouseX	The X position of the mouse released action
* @param mouseY	The Y position of the mouse released action
*/
protected void mouseReleased(int mouseX, int mouseY)
	{
	}

/**
* Required for MouseListener interface
* @see java.awt.event.MouseListener
*/
public void mouseReleased(MouseEvent e)
	{
	mouseReleased(e.getPoint().x, e.getPoint().y);
	}

/**
* Placeholder for an overriding class to handle a mouse moved action
*
* @param mouseX	The X position of the mouse moved action
* @param mouseY	The Y position of the mouse moved action
*/
protected void mouseMoved(int mouseX, int mouseY)
	{
	}

/**
* Required for MouseMotionListener interface
* @see java.awt.event.MouseMotionListener
*/
public void mouseMoved(MouseEvent e)
	{
	mouseMoved(e.getPoint().x, e.getPoint().y);
	}

/**
* Required for MouseListener interface
* @see java.awt.event.MouseListener
*/
public void mouseClicked(MouseEvent e)
	{
	}

/**
* Get the width of the panel in pixels
*
* @return Panel width in pixels
*/
public final int getWidth()
	{
	return getSize().width;
	}

/**
* Get the height of the panel in pixels
*
* @return Panel height in pixels
*/
public final int getHeight()
	{
	return getSize().height;
	}

/**
* Get the width (in pixels) for the given String<br>
* This method uses the panel's current font and calculates the
* String's width using this panel's context
*
* @param string The String to be measured in pixels
* @return The width of the String in pixels
*/
public final int stringWidth(String string)
	{
	// Opens a fresh Graphics from the panel and disposes it; getGraphics returns null before the
	// panel is displayable, which would throw here.
	int width = 0;
	Graphics grafx = getGraphics();
	FontMetrics fm = grafx.getFontMetrics();
	width = fm.stringWidth(string);
	grafx.dispose();
	return width;
	}

/**
* Get the width (in pixels) for the given String<br>
* This method uses the Graphics frame with Font set and calculates
* the String's width using that context
*
* @param grafx	The Graphics frame for which the String will be measured
* @param string	String to be measured in pixels
* @return The width of the String in pixels
*/
public final int stringWidth(Graphics grafx, String string)
	{
	int width = 0;
	FontMetrics fm = grafx.getFontMetrics();
	width = fm.stringWidth(string);
	return width;
	}

/**
* Draw a string to the given Graphics frame using the alignment specified<br>
* This method uses the panel's current Font and calculates
* the String's width using that context
*
* @param	grafx	Graphics frame in which to draw the String
* @param	string	String to be drawn
* @param	leftX	The left X position in pixels
* @param	topY	The top Y position in pixels
* @param	align	Specifies alignment for the given width using the passed constants TOP, MIDDLE, BOTTOM, and BASELINE
*/
public final void drawString(Graphics grafx, String string, int leftX, int topY, int align)
	{
	switch (align)
		{
		case TOP:
			// TOP puts the baseline one pixel above ascent below topY; with ascent 12 and topY 10
			// the baseline is at 21.
			grafx.drawString(string, leftX, topY + (mFontAscent - 1));
			break;
		case MIDDLE:
			// MIDDLE centres the glyph body on topY; with ascent 12 and descent 4 the baseline
			// sits 4 pixels below topY.
			grafx.drawString(string, leftX, topY + ((mFontAscent - mFontDescent) / 2));
			break;
		case BOTTOM:
			// BOTTOM lifts the baseline so descenders end at topY; with descent 4 and topY 50 the
			// baseline is at 46.
			grafx.drawString(string, leftX, topY - mFontDescent);
			break;
		case BASELINE:
			grafx.drawString(string, leftX, topY);
			break;
		}
	}

/**
* Set the color for the Graphics frame<br>
*
* @param	grafx		Graphics frame for which the pen color will be set
* @param	penColor	Color to be set as the pen color
*/
public final void setColor(Graphics grafx, Color penColor)
	{
	grafx.setColor(penColor);
	}

/**
* Draw a line in the Graphics frame from the starting (X,Y) to the ending (X,Y)<br>
*
* @param	grafx	Graphics frame in which to draw the line
* @param	beginX	The beginning X position in pixels - inclusive
* @param	beginY	The beginning Y position in pixels - inclusive
* @param	endX		The ending X position in pixels - inclusive
* @param	endY		The ending Y position in pixels - inclusive
*/
public final void drawLine(Graphics grafx, int beginX, int beginY, int endX, int  endY)
	{
	grafx.drawLine(beginX, beginY, endX, endY);
	}

/**
* Draw an outline of a rectangle in the Graphics frame using
* the given left X, top Y, width and height<br>
* The limits of the rectangle are upper and left exclusive and
* bottom and right inclusive
*
* @param	grafx		Graphics frame in which to draw the rectangle
* @param	leftX		The left X position - exclusive
* @param	topY		The top Y position - exclusive
* @param	width		Width of the rectangle in pixels
* @param	height	Height of the rectangle in pixels
*/
public final void drawRect(Graphics grafx, int leftX, int topY, int width, int height)
	{
	grafx.drawRect(leftX, topY, width, height);
	}

/**
* Clear an area in the Graphics frame with the background color using
* the given left X, top Y, width and height<br>
* The limits of the rectangle are upper and left exclusive and
* bottom and right inclusive
*
* @param	grafx		Graphics frame in which to clear the rectangle area
* @param	leftX		The left X position - exclusive
* @param	topY		The top Y position - exclusive
* @param	width		Width of the rectangle in pixels
* @param	height	Height of the rectangle in pixels
*/
public final void clearRect(Graphics grafx, int leftX, int topY, int width, int height)
	{
	grafx.clearRect(leftX, topY, width, height);
	}

/**
* Fill a rectangle in the Graphics frame with the pen color using
* the given left X, top Y, width and height<br>
* The limits of the rectangle are upper and left inclusive and
* bottom and right inclusive
*
* @param	grafx		Graphics frame in which to fill the rectangle area
* @param	leftX		The left X position - inclusive
* @param	topY		The top Y position - inclusive
* @param	width		Width of the rectangle in pixels
* @param	height	Height of the rectangle in pixels
*/
public final void fillRect(Graphics grafx, int leftX, int topY, int width, int height)
	{
	grafx.fillRect(leftX, topY, width, height);
	}

/**
* Draw an outline of an oval in the Graphics frame using
* the given left X, top Y, width and height<br>
* The limits of the rectangle are upper and left exclusive and
* bottom and right inclusive
*
* @param	grafx		Graphics frame in which to draw the oval
* @param	leftX		The left X position - exclusive
* @param	topY		The top Y position - exclusive
* @param	width		Width of the rectangle in pixels
* @param	height	Height of the rectangle in pixels
*/
public final void drawOval(Graphics grafx, int leftX, int topY, int width, int height)
	{
	grafx.drawOval(leftX, topY, width, height);
	}

/**
* Fill an oval in the Graphics frame with the pen color using
* the given left X, top Y, width and height<br>
* The limits of the rectangle are upper and left inclusive and
* bottom and right inclusive
*
* @param	grafx		Graphics frame in which to fill the oval
* @param	leftX		The left X position - inclusive
* @param	topY		The top Y position - inclusive
* @param	width		Width of the rectangle in pixels
* @param	height	Height of the rectangle in pixels
*/
public final void fillOval(Graphics grafx, int leftX, int topY, int width, int height)
	{
	grafx.fillOval(leftX, topY, width, height);
	}

/**
* Fill a polygon in the Graphics frame with the pen color using
* the given x points, and y points arrays<br>
* The total number of points is also passed as a parameter
* The polygons are closed automatically, do not repeat endpoints
*
* @param	grafx		Graphics frame in which to fill the polygon
* @param	xPoints	Array of x values
* @param	yPoints	Array of y values
* @param	points	Number of points to use, must be 3 minimum
*/
public final void fillPolygon(Graphics grafx, int[] xPoints, int[] yPoints, int points)
	{
	grafx.fillPolygon(xPoints, yPoints, points);
	}

/**
* Draw an outline of a dotted rectangle in the Graphics frame using
* the given two colors, left X, top Y, width and height<br>
* The limits of the rectangle are upper and left exclusive and
* bottom and right inclusive
*
* @param	grafx			Graphics frame in which to draw the dotted rectangle
* @param	color1		The first color sequence to fill the spaces in the dotted line 
* @param	color2		The second color sequence to fill the spaces in the dotted line 
* @param	leftX			The left X position - exclusive
* @param	topY			The top Y position - exclusive
* @param	width			Width of the rectangle in pixels
* @param	height		Height of the rectangle in pixels
*/
public final void drawDottedRect(Graphics grafx, Color color1, Color color2, int leftX, int topY, int width, int height)
	{
	// The right and bottom edges are drawn at leftX+width and topY+height, so the outline covers
	// width+1 by height+1 pixels, as Graphics.drawRect does.
	int rightX = leftX + width;
	int bottomY = topY + height;

	grafx.setColor(color1);
	// color1 fills even offsets and color2 the odd ones, giving alternating pixels; the far corner
	// (rightX, bottomY) is never drawn because both loops stop before it.
	for (int xx = leftX; xx < rightX; xx += 2)
		{
		grafx.drawLine(xx, topY, xx, topY);
		grafx.drawLine(xx, bottomY, xx, bottomY);
		}
	for (int yy = topY; yy < bottomY; yy += 2)
		{
		grafx.drawLine(leftX, yy, leftX, yy);
		grafx.drawLine(rightX, yy, rightX, yy);
		}
	grafx.setColor(color2);
	for (int xx = leftX + 1; xx < rightX; xx += 2)
		{
		grafx.drawLine(xx, topY, xx, topY);
		grafx.drawLine(xx, bottomY, xx, bottomY);
		}
	for (int yy = topY + 1; yy < bottomY; yy += 2)
		{
		grafx.drawLine(leftX, yy, leftX, yy);
		grafx.drawLine(rightX, yy, rightX, yy);
		}
	}

/**
* Draw a two width boarder directly in the panel identified as either up or down
*
* @param grafx The Graphics frame in which to draw the etched panel
* @param up	True to draw the border raised, false to draw it sunken
*/
public final void etchPanel(Graphics grafx, boolean up)
	{
	// Draws two nested rings inside a one-pixel outer frame; top/left use one grey and
	// bottom/right the other, swapped by up to look raised or sunken.
	int width = getSize().width;
	int height = getSize().height;
	// draw thick border
	if (up)
		grafx.setColor(UFrame.sGrey8);
	else
		grafx.setColor(UFrame.sGrey15);
	// Ring xx runs from xx to size-xx-1 on each axis; for width 100 ring 1 spans x 1..98 and ring
	// 2 spans x 2..97.
	for (int xx = 1; xx < 3; xx++)
		{
		grafx.drawLine(xx, xx, (width - xx - 1), xx);
		grafx.drawLine(xx, xx, xx, (height - xx - 1));
		}
	if (up)
		grafx.setColor(UFrame.sGrey15);
	else
		grafx.setColor(UFrame.sGrey8);
	for (int xx = 1; xx < 3; xx++)
		{
		grafx.drawLine(xx,(height - xx - 1),(width - xx - 1),(height - xx - 1));
		grafx.drawLine((width - xx - 1),xx,(width - xx - 1),(height - xx - 1));
		}
	grafx.setColor(this.getForeground());
	grafx.drawRect(0, 0, width - 1, height - 1);
	}

/**
* Create the buffer to be used for double buffering
*
* @param	width		Width for the new buffer image
* @param	height	Height for the new buffer image
*/
protected void createNewBuffer(int width, int height)
	{
	// Set before the attempt and cleared only on OutOfMemoryError, so callers can test it to
	// choose between buffered and direct drawing.
	mBufferAssigned = true;
	try
		{
		// The old graphics is disposed before the image is replaced so its native resources are
		// released.
		if (mBufferGraphics != null)
			{
			mBufferGraphics.dispose();
			}
		mBufferImage = createImage(width, height);
		mBufferGraphics = mBufferImage.getGraphics();
		// A new buffer graphics starts with a default font, so the panel font is applied here to
		// keep text sizes consistent.
		mBufferGraphics.setFont(getFont());
		}
	catch (OutOfMemoryError memExcept)
		{
		Controller.logException("UPanel " + memExcept);
		mBufferAssigned = false;
		}
	}

/**
* Draw the double buffer into the given Graphics frame
*
* @param Graphics frame into which the double buffer will be drawn
*/
protected final void drawBuffer(Graphics grafx)
	{
	// Assumes createNewBuffer has succeeded; mBufferImage is null until then.
	grafx.drawImage(mBufferImage, 0, 0, this);
	}

/**
* Cause this panel to be repainted directly through paintPanel()
*/
public final synchronized void selfRepaint()
	{
	// getGraphics is null until the panel is displayable, so nothing is painted then.
	Graphics grafx = getGraphics();
	if (grafx != null)
		{
		paintPanel(grafx);
		grafx.dispose();
		}
	}

/**
* Identifies that the Panel should paint itself within specified area<br>
* This method is used instead of the standard paint so that the Applet
* parent (or superclass) cannot paint the entire panel
*/
protected synchronized void paintPanel(Graphics grafx)
	{
	Dimension size = this.getSize();
	int width = size.width;
	int height = size.height;

   grafx.setColor(this.getBackground());
   grafx.fillRect(0, 0, width, height);
	grafx.setColor(this.getForeground());
	grafx.drawRect(0, 0, width - 1, height - 1);
	// The inset comes from the application controller; halfInset rounds down, so an inset of 5
	// gives 2.
	int defaultInset = AppController.getInstance().getControlPanelInset();
	int halfInset = defaultInset / 2;
	// draw thin highlight
	grafx.setColor(UFrame.sGrey15);
	// Light highlight one pixel inside the darker rect drawn next; with width 100 and inset 4, the
	// highlight spans x 3..99 and the dark rect x 2..97.
	grafx.drawRect(halfInset + 1, halfInset + 1, width - defaultInset, height - defaultInset);
	grafx.setColor(UFrame.sGrey10);
	grafx.drawRect(halfInset, halfInset, width - defaultInset - 1, height - defaultInset - 1);
	grafx.setColor(Color.black);
	// The black outline is drawn last so the inset rectangles cannot overwrite the border.
	grafx.drawRect(0, 0, width - 1, height - 1);
	}

/**
* Identifies that the Panel should paint itself within specified area<br>
*/
public void paint(Graphics grafx)
	{
	paintPanel(grafx);

	// the superclass paints only when setPaintSuper() was called
	if (mPaintSuper)
		{
		super.paint(grafx);
		}
	}

/**
* Identifies that the Panel should update itself with a smaller paint within specified area<br>
*/
public void update(Graphics grafx)
	{
	// update calls paintPanel without clearing first, so paintPanel must fill the whole background
	// itself, as it does.
	paintPanel(grafx);

	// the superclass paints only when setPaintSuper() was called
	if (mPaintSuper)
		{
		super.paint(grafx);
		}
	}

/**
* Do the actual print into the given Graphics
*/
protected void printPanel(Graphics printGrafx)
	{
	// hook for subclass
	}

/**
* Hook for subclass to show a message in the status line
*/
protected void showMessage(String msg)
	{
	}

/**
* Print the given panel through a toolkit print job
*/
public void handlePrinting(AppPlot abstractFrame, AppPlotPanel abstractPanel)
	{
	Graphics printGrafx = null;
	abstractPanel.showMessage("Printing");
	PrintJob printJob = null;
	Toolkit toolKit = Toolkit.getDefaultToolkit();
	// Requires SecurityException and NoSuchMethodError check
	if (toolKit != null)
		{
		try
			{
			// A null job means the user cancelled the print dialog, which is reported and not
			// treated as an error.
			printJob = toolKit.getPrintJob(abstractFrame, abstractFrame.getTitle(), null,
				AppController.getInstance().getPageAttributes());
			if (printJob != null)
				{
				printGrafx = printJob.getGraphics();
				}
			else
				{
				// Must check job for success, could be user cancel
				abstractFrame.writeAlert("Printing cancelled");
				}
			}
		catch (Throwable e)
			{
			// Throwable is caught so environments that block or lack printing report it in an
			// alert and do not end the application.
			if (e instanceof SecurityException)
				{
				abstractFrame.writeAlert("SecurityException stopped printing");
				}
			else if (e instanceof NoSuchMethodError)
				{
				abstractFrame.writeAlert("NoSuchMethod stopped printing");
				}
			else
				{
				abstractFrame.writeAlert("Error " + e);
				}
			}
		}
	// The steps run in this order: print into the page graphics, end the job, dispose the
	// graphics, then repaint the screen copy after the dialog.
	if (printGrafx != null)
		{
		abstractPanel.printPanel(printGrafx);
		}
	if (printJob != null)
		{
		printJob.end();
		} 
	if (printGrafx != null)
		{
		printGrafx.dispose();
		}
	// now update the panel
	abstractPanel.selfRepaint();
	}

/**
* Set a user defined page setup
*/
public void handlePageSetup()
	{
	// not used unless overridden
	}

/**
* Required for Printable interface; draws nothing here
*/
public int print(Graphics grafx, PageFormat format, int pageIndex)
	{
	// Returns 0, Printable.PAGE_EXISTS, for every page index.
	return 0;
	}

/**
* Draw an overriding GIF image
*
* @see UFrame
*/
public void saveAsGif(UStream stream)
	{
	// hook for UPanel subclasses
	}

/**
* Draw an overriding JPEG image
*
* @see UFrame
*/
public void saveAsJpeg(UStream stream)
	{
	// hook for UPanel subclasses
	}

/**
* Draw an overriding PNG image
*
* @see UFrame
*/
public void saveAsPng(UStream stream)
	{
	// hook for UPanel subclasses
	}
}
