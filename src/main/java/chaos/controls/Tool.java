package chaos.controls;

import chaos.app.Controller;
import chaos.interfaces.IListener;
import chaos.plot.Plot;
import chaos.utilities.UFrame;
import chaos.utilities.UTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

//-------------------------------------------------------------------------

public class Tool extends UTool {

	//the different tool functions as used in the following switch table,
	//and stored as member variable mToolFunction
	public static final int TWIDTH = 19, THEIGHT = 19, //constants for width and height
		START = 1, STOP = 2,
		DEFAULT_VIEW = 3, UNDO_ZOOM = 4, FRAMED_ZOOM = 5,
		ZOOM_IN = 6, ZOOM_OUT = 7, ZOOM_OUT_HORIZ = 8, ZOOM_OUT_VERT = 9,
		SHOW_LINE = 11, SHOW_ITERATIONS = 12, LARGE_POINTS = 13, JOIN_POINTS = 14,
		SHOW_FINAL_STATES = 15, SHOW_ORBITS = 16, BOX_COUNT = 17, SHOW_BASIN = 18,
		EXPONENT = 19, EXPONENTS = 20, SHOW_FIXED_POINTS = 22,
		DEFAULT_ADJUST = 23, SMOOTH_ORBIT = 24, RESIZE_ON_ROTATION = 25,
		ZOOM_IN_ORBIT = 26, ZOOM_OUT_ORBIT = 27, ANIMATE_ORBIT = 28, NO_BOUNDING_BOX = 29,
		SET_INITIAL = 30, END_POINTS = 31, FIXED_POINTS_INFO = 32, SHOW_ITERATIONS2D = 33,
		SHOW_ZERO_CURVES = 34;

	//tool data used by the paintPanel() method
	private static int[] toolData = null;

	//member variables
	private int mToolFunction;
	private IListener mListener;
	private int mMessage; //message to send to mListener
	private String mPrompt; //text shown when mouse moves over tool in the panel

	//------------------------------------------------------------------------

	//constructor takes the tool function, its tool panel and the listener.
	//It adds the tool at the bottom of its panel.
	public Tool(int toolFunction, ToolPanel panel, IListener listener)
	{
		mToolFunction = toolFunction;
		mListener = listener;
		// The tool is added to the panel before its type is set. ToolPanel.arrange() places tools
		// in the order they are added.
		panel.add(this);

		//set tool type, message and prompt for the different tools
		switch (mToolFunction)
		{
		case START:
			mMessage = 1;
			mPrompt = "Click to start or restart calculation";
			mToolType = BUTTON; //Button tool
			break;

		case STOP:
			mMessage = 2;
			mPrompt = "Hold down to stop current calculation";
			mToolType = BUTTON; //Button tool
			break;

		case DEFAULT_VIEW:
			mMessage = 3;
			mPrompt = "Click to revert to default view";
			mToolType = BUTTON; //Button tool
			break;

		case UNDO_ZOOM:
			mMessage = 4;
			mPrompt = "Click to undo last zoom";
			mToolType = BUTTON; //Button tool
			break;

		case FRAMED_ZOOM:
			mMessage = 5;
			mPrompt = "Down for framed zoom mode - use mouse to select the zoom rectangle";
			mToolType = CHECKBOX; //Switch tool
			break;

		case ZOOM_IN:
			mMessage = 6;
			mPrompt = "Down for zoom in mode - click in the graph to zoom in at that centre";
			mToolType = CHECKBOX; //Switch tool
			break;

		case ZOOM_OUT:
			mMessage = 7;
			mPrompt = "Down for zoom out mode - click in the graph to zoom out at that centre";
			mToolType = CHECKBOX; //Switch tool
			break;

		case ZOOM_OUT_HORIZ:
			mMessage = 8;
			mPrompt = "Down for horizontal zoom out mode - click to zoom out at that centre";
			mToolType = CHECKBOX; //Switch tool
			break;

		case ZOOM_OUT_VERT:
			mMessage = 9;
			mPrompt = "Down for vertical zoom out mode - click to zoom out at that centre";
			mToolType = CHECKBOX; //Switch tool
			break;

		case SHOW_LINE:
			mMessage = 10;
			mPrompt = "Down to show the line y = x";
			mToolType = CHECKBOX; //Switch tool
			break;

		case SHOW_ITERATIONS:
			mMessage = 11;
			mPrompt = "Down to show iteration as cobweb";
			mToolType = CHECKBOX; //Switch tool
			break;

		case LARGE_POINTS:
			mMessage = 12;
			mPrompt = "Down to use large points in display";
			mToolType = CHECKBOX; //Switch tool
			break;

		case JOIN_POINTS:
			mMessage = 13;
			mPrompt = "Down to join points as visual guide";
			mToolType = CHECKBOX; //Switch tool
			break;

		case SHOW_FINAL_STATES:
			mMessage = 14;
			mPrompt = "Down to show final state diagram";
			mToolType = CHECKBOX; //Switch tool
			break;

		case SHOW_ORBITS:
			mMessage = 15;
			mPrompt = "Down to show exactly computed stable and unstable periodic orbits";
			mToolType = CHECKBOX; //Switch tool
			break;

		case BOX_COUNT:
			mMessage = 16;
			mPrompt = "Click to count how many boxes contain points on this orbit";
			mToolType = BUTTON; //Button tool
			break;

		case SHOW_BASIN:
			// Message numbers do not follow the tool constants, and 17 belongs to
			// SHOW_ITERATIONS2D, so the listener's switch must use these values, not the
			// constants.
			mMessage = 18;
			mPrompt = "Down to show basins of attraction";
			mToolType = CHECKBOX; //Switch tool
			break;

		case EXPONENT:
			mMessage = 19;
			mPrompt = "Click to calculate Lyapunov exponent for this orbit";
			mToolType = BUTTON; //Button tool
			break;

		case EXPONENTS:
			// EXPONENT and EXPONENTS send the same message (19). The listener tells them apart
			// only by what the tool does, not by the message number.
			mMessage = 19;
			mPrompt = "Click to calculate Lyapunov exponents for this orbit";
			mToolType = BUTTON; //Button tool
			break;

		case SHOW_FIXED_POINTS:
			mMessage = 21;
			mPrompt = "Down to show fixed points of selected composition";
			mToolType = CHECKBOX; //Switch tool
			break;

		case DEFAULT_ADJUST:
			mMessage = 24;
			mPrompt = "Down to automatically adjust limits after parameter change";
			mToolType = CHECKBOX; //Switch tool
			break;

		case SMOOTH_ORBIT:
			mMessage = 25;
			mPrompt = "Down for smooth orbit (slower graphics)";
			mToolType = CHECKBOX; //Switch tool
			break;

		case RESIZE_ON_ROTATION:
			mMessage = 26;
			mPrompt = "Down to automatically resize box when rotated";
			mToolType = CHECKBOX; //Switch tool
			break;

		case ZOOM_IN_ORBIT:
			mMessage = 27;
			mPrompt = "Click to increase scale by approx 20% (zoom in)";
			mToolType = BUTTON; //Button tool
			break;

		case ZOOM_OUT_ORBIT:
			mMessage = 28;
			mPrompt = "Click to decrease scale by approx 20% (zoom out)";
			mToolType = BUTTON; //Button tool
			break;

		case ANIMATE_ORBIT:
			mMessage = 29;
			mPrompt = "Click to watch the orbit(s) being traced out in time";
			mToolType = BUTTON; //Button tool
			break;

		case NO_BOUNDING_BOX:
			mMessage = 30;
			mPrompt = "Down to show orbit(s) without three dimensional box";
			mToolType = CHECKBOX; //Switch tool
			break;

		case SET_INITIAL:
			mMessage = 31;
			mPrompt = "Click to compute new solutions starting from present final position";
			mToolType = BUTTON; //Button tool
			break;

		case END_POINTS:
			mMessage = 23;
			mPrompt = "Down to show initial and final positions";
			mToolType = CHECKBOX; //Switch tool
			break;

		case FIXED_POINTS_INFO:
			mMessage = 20;
			mPrompt = "Down for fixed point information - then click near fixed point";
			mToolType = CHECKBOX; //Switch tool
			break;

		case SHOW_ITERATIONS2D:
			// The icon data is static and built only once, by the first SHOW_ITERATIONS2D tool
			// created. Later tools reuse it.
			if (toolData == null) createHenonData();
			mMessage = 17;
			mPrompt = "Down to show the numerical iterations as points";
			mToolType = CHECKBOX; //Switch tool
			break;

		case SHOW_ZERO_CURVES:
			mMessage = 22;
			mPrompt = "Down to show zero curves x - f(x,y) and y - g(x,y)";
			mToolType = CHECKBOX; //Switch tool
			break;
		}
	}

	//-----------------------------------------------------------------

	//create the icon data for SHOW_ITERATIONS2D: the distinct pixels
	//hit by iterates of the Henon map, stored as x,y pairs in toolData
	private void createHenonData()
	{
		int count, innerCount; //local variables for the loop
		double x = 0.5, y = -0.25, oldX = 0; //computation parameters
		int xx, yy; //the x,y coordinates as integers
		boolean add2List; //test flag in nested loop

		toolData = new int[0];
		for (count = 0; count < 50000; count++)
		{
			//iterate Henon map
			oldX = x;
			// One step of the Henon map with a = 1.4, b = 0.3, using the x from before this step
			// for both new coordinates.
			x = 1 - 1.4 * oldX * oldX + y;
			y = 0.3 * oldX;

			//transform x,y to the screen coordinates
			xx = (int) (4 * x) + 9;
			// The scales 4 and 14 with offset 9 map the attractor into the 19 by 19 tool. For
			// example x = 1.0, y = 0.3 gives pixel (13, 13). The cast truncates toward zero, so
			// small negative values also land on 9.
			yy = (int) (14 * y) + 9;

			//add the pixel to toolData if it is not already there
			add2List = true;
			if (toolData.length > 0)
			{
				// Linear scan over x,y pairs, so each new point costs time proportional to the
				// pixels already stored. The list stays small because the 50000 iterates fall on a
				// limited set of pixels.
				for (innerCount = 0; innerCount < toolData.length; innerCount +=2)
				{
					if (toolData[innerCount] == xx && toolData[innerCount+1] == yy)
					{
						add2List = false;
						break;
					}
				}
			}
			if (add2List)
			{
				// The array grows by one pair at a time. The x,y order within a pair must match
				// the reads in paintPanel().
				toolData = Controller.resizeInteger(toolData, toolData.length+2);
				toolData[toolData.length-2] = xx;
				toolData[toolData.length-1] = yy;
			}
		}
	}

	//--------------------------------------------------------------------------

	//EXTERNAL METHODS CALLED BY ToolPanel
	public final boolean getState()
	{
		return mIsDown;
	}
	public final void setState(boolean isDown)
	{
		// Only switch tools keep a down state. For a button tool this call only clears the click
		// flag.
		mIsClicked = false;
		if (mToolType == CHECKBOX) //Switch tool
		{
			// Repainting only on a real change avoids flicker when the panel sets the same state
			// again.
			boolean redraw = (mIsDown != isDown); //redraw only if state changes
			mIsDown = isDown;
			// Clears any pressed-but-not-released drawing so the icon shows the set state.
			mDrawDown = false;
			if (redraw) selfRepaint();
		}
	}

	//find the preferred size of this tool, see UTool
	public final int[] prefSize()
	{
		return new int[]{TWIDTH, THEIGHT};
	}

	//-----------------------------------------------------------------------

	//INTERNAL HOOK METHODS CALLED BY UTool

	//send the tool's message to the listener, see UTool
	protected final void sendMessage()
	{
		mListener.listenToMessage(mMessage, 0);
	}

	//software simulate a mouse click, see UTool
	protected final void doClick()
	{
		// Both coordinates lie inside the 19 by 19 tool, so the press and release count as a click
		// on it.
		mousePressed(10, 10);
		mouseReleased(10, 10);
	}

	//send a Cancel message to the listener
	protected final void doCancel()
	{
		// 87 is the message the listener receives for Cancel. It is fixed here, not taken from
		// mMessage.
		mListener.listenToMessage(87,	0);
	}

	//write the tool prompt in the plot prompt.
	//mListener is cast to Plot because IListener does not
	//have a writePrompt() method.
	protected final void sendPrompt()
	{
		((Plot) mListener).writePrompt(mPrompt);
	}

	//clear prompt, see UTool
	protected final void clearPrompt()
	{
		((Plot) mListener).writePrompt("");
	}

	//show the prompt while the mouse is over the tool
	public void mouseEntered(MouseEvent e)
	{
		((Plot) mListener).writePrompt(mPrompt);
	}
	public void mouseExited(MouseEvent e)
	{
		((Plot) mListener).writePrompt("");
	}

	//paint this tool.
	//The colours mentioned in UFrame are defined in chaos.utilities.UFrame,
	//the colours mentioned in Plot are defined in chaos.plot.Plot.
	protected final synchronized void paintPanel(Graphics g)
	{
		super.paintPanel(g);
		int count; //loop variable for the point data
		Color drawingColor; //colour in which the tool is filled

		//draw a border around the tool and fill it
		setColor(g, Color.black);
		drawLine(g, 1, 0, 17, 0);
		drawLine(g, 1, 18, 17, 18);
		drawLine(g, 0, 1, 0, 17);
		drawLine(g, 18, 1, 18, 17);
		// A pressed tool is darkest, a switch held down is mid grey, and an idle tool is lightest.
		// The icon code below uses drawingColor as the gap colour of dotted rectangles, so those
		// blend with the fill.
		if (mDrawDown) drawingColor = UFrame.sGrey8;
		else if (mIsDown) drawingColor = UFrame.sGrey10;
		else drawingColor = UFrame.sGrey14;
		setColor(g, drawingColor);
		fillRect(g, 2, 2, 15, 15);

		//draw a small picture representing the shape currently set by mToolFunction
		switch (mToolFunction)
		{
		case START:
			setColor(g, Plot.sGreen);
			fillOval(g, 3, 3, 12, 12);
			setColor(g, Plot.sGrey4);
			drawOval(g, 3, 3, 12, 12);
			break;
		case STOP:
			setColor(g, Plot.sRed);
			fillOval(g, 3, 3, 12, 12);
			setColor(g, Plot.sGrey4);
			drawOval(g, 3, 3, 12, 12);
			break;
		case DEFAULT_VIEW:
			setColor(g, Plot.sGrey4);
			drawDottedRect(g, Plot.sGrey4, drawingColor, 3, 7, 8, 8);
			drawDottedRect(g, Plot.sGrey4, drawingColor, 7, 3, 8, 8);
			break;
		case UNDO_ZOOM:
			drawArrow(6, 6, 11, 6, g);
			drawArrow(11, 12, 6, 12, g);
			break;
		case FRAMED_ZOOM:
			setColor(g, Plot.sGrey4);
			drawDottedRect(g, Plot.sGrey4, drawingColor, 3, 3, 12, 12);
			break;
		case ZOOM_IN:
		// Zooming in on an orbit shrinks the picture like zooming out on the graph, so the inward
		// and outward arrow icons are swapped between the two groups.
		case ZOOM_OUT_ORBIT:
			drawArrow(16, 9, 11, 9, g);
			drawArrow(2, 9, 7, 9, g);
			drawArrow(9, 16, 9, 11, g);
			drawArrow(9, 2, 9, 7, g);
			break;
		case ZOOM_OUT:
		case ZOOM_IN_ORBIT:
			drawArrow(11, 9, 16, 9, g);
			drawArrow(7, 9, 2, 9, g);
			drawArrow(9, 11, 9, 16, g);
			drawArrow(9, 7, 9, 2, g);
			break;
		case ZOOM_OUT_HORIZ:
			drawArrow(11, 9, 16, 9, g);
			drawArrow(7, 9, 2, 9, g);
			break;
		case ZOOM_OUT_VERT:
			drawArrow(9, 11, 9, 16, g);
			drawArrow(9, 7, 9, 2, g);
			break;

		case SHOW_LINE:
		case SHOW_ITERATIONS:
			setColor(g, Plot.sGreen);
			drawLine(g, 3, 15, 15, 3);

			//draw the rectangle
			setColor(g, Plot.sGrey4);
			drawRect(g, 3, 3, 12, 12);

			//draw the blue cobweb at SHOW_ITERATIONS
			if (mToolFunction == SHOW_ITERATIONS)
			{
				setColor(g, Plot.sBlue);
				drawLine(g, 5, 14, 5, 6);
				drawLine(g, 5, 6, 13, 6);
				drawLine(g, 13, 6, 13, 12);
				drawLine(g, 13, 12, 7, 12);
			}
			//draw the graph of the map for all but SHOW_LINE
			if (mToolFunction != SHOW_LINE)
			{
				setColor(g, Plot.sGrey4);
				drawLine(g, 4, 6, 8, 8);
				drawLine(g, 8, 8, 13, 12);
				drawLine(g, 13, 12, 14, 15);
			}
			break;
		case LARGE_POINTS:
		case JOIN_POINTS:
			setColor(g, Plot.sGrey4);
			drawLine(g, 5, 6, 5, 8);
			drawLine(g, 6, 6, 6, 8);
			drawLine(g, 7, 6, 7, 8);

			drawLine(g, 11, 10, 11, 12);
			drawLine(g, 12, 10, 12, 12);
			drawLine(g, 13, 10, 13, 12);

			if (mToolFunction == JOIN_POINTS)
			{
				drawLine(g, 3, 12, 6, 7);
				drawLine(g, 6, 7, 12, 11);
				drawLine(g, 12, 11, 16, 6);
			}
			break;
		case SHOW_FINAL_STATES:
			setColor(g, Plot.sGrey4);
			drawRect(g, 3, 3, 11, 11);
			drawLine(g, 13, 4, 13, 13);
			drawLine(g, 12, 5, 12, 12);
			drawLine(g, 11, 6, 11, 6);
			drawLine(g, 11, 11, 11, 11);
			drawLine(g, 10, 6, 10, 11);
			drawLine(g, 9, 7, 9, 10);
			drawLine(g, 8, 7, 8, 9);
			drawLine(g, 3, 9, 8, 8);
			break;
		case SHOW_ORBITS:
		case FIXED_POINTS_INFO:
			setColor(g, Plot.sGrey4);
			drawOval(g, 6, 3, 9, 9);
			drawLine(g, 3, 13, 6, 10);
			drawLine(g, 4, 13, 7, 10);
			setColor(g, UFrame.sGrey8);
			drawLine(g, 9, 8, 9, 8);
			drawLine(g, 11, 6, 11, 6);
			break;

		case BOX_COUNT:
			drawDottedRect(g, Plot.sGrey4, drawingColor, 3, 7, 11, 4);
			drawDottedRect(g, Plot.sGrey4, drawingColor, 7, 3, 4, 11);
			setColor(g, Plot.sGrey4);
			drawRect(g, 3, 3, 11, 11);
			break;

		case  SHOW_BASIN:
			setColor(g, Plot.sGrey4);
			drawRect(g, 3, 3, 11, 11);
			drawLine(g, 4, 14, 4, 5);
			drawLine(g, 5, 14, 5, 9);
			drawLine(g, 6, 14, 6, 12);
			drawLine(g, 8, 3, 8, 4);
			drawLine(g, 9, 3, 9, 6);
			drawLine(g, 10, 3, 10, 4);
			drawLine(g, 11, 14, 11, 13);
			drawLine(g, 12, 14, 12, 11);
			drawLine(g, 13, 14, 13, 8);
			break;

		case EXPONENT:
		case EXPONENTS:
			setColor(g, Plot.sGrey4);
			drawLine(g, 4, 4, 4, 12);
			drawLine(g, 4, 12, 8, 12);
			drawLine(g, 8, 4, 11, 8);
			drawLine(g, 14, 4, 11, 8);
			drawLine(g, 11, 8, 11, 12);
			break;

		case SHOW_FIXED_POINTS:
			setColor(g, Plot.sGrey4);
			drawLine(g, 9, 6, 9, 12);
			drawLine(g, 6, 9, 12, 9);
			break;

		case DEFAULT_ADJUST:
			setColor(g, Plot.sGrey4);
			drawLine(g, 6, 12, 7, 11);
			drawLine(g, 7, 10, 7, 10);
			drawLine(g, 8, 9, 8, 9);
			drawLine(g, 10, 6, 10, 6);
			drawLine(g, 11, 8, 11, 8);
			drawLine(g, 12, 10, 12, 10);
			drawLine(g, 13, 11, 13, 13);
			drawDottedRect(g, Plot.sGrey4, drawingColor, 3, 3, 12, 12);
			break;

		case SMOOTH_ORBIT:
			setColor(g, Plot.sGrey4);
			drawLine(g, 3, 4, 8, 6);
			drawLine(g, 8, 6, 13, 10);
			drawLine(g, 13, 10, 14, 13);
			break;

		case RESIZE_ON_ROTATION:
			setColor(g, Plot.sGrey4);
			drawLine(g, 4, 6, 4, 12);
			drawLine(g, 8, 8, 8, 14);
			drawLine(g, 14, 5, 14, 11);
			drawLine(g, 4, 12, 8, 14);
			drawLine(g, 8, 14, 14, 11);
			drawLine(g, 4, 6, 8, 8);
			drawLine(g, 8, 8, 14, 5);
			drawLine(g, 4, 6, 10, 3);
			drawLine(g, 10, 3, 14, 5);
			break;

		case ANIMATE_ORBIT:
			setColor(g, Plot.sGrey4);
			drawLine(g, 3, 3, 7, 5);
			drawLine(g, 7, 5, 10, 8);
			drawLine(g, 10, 8, 12, 13);
			setColor(g, Plot.sBlue);
			drawLine(g, 12, 9, 10, 13);
			drawLine(g, 12, 9, 14, 13);
			drawLine(g, 10, 13, 14, 13);
			break;

		case NO_BOUNDING_BOX:
			setColor(g, Plot.sGrey4);
			drawOval(g, 3, 6, 5, 7);
			drawOval(g, 4, 7, 3, 4);
			drawOval(g, 10, 5, 6, 9);
			drawOval(g, 11, 6, 4, 6);
			drawLine(g, 8, 7, 10, 12);
			drawLine(g, 8, 11, 10, 5);
			break;

		case SET_INITIAL:
			setColor(g, Plot.sGrey4);
			drawRect(g, 3, 3, 12, 3);
			drawRect(g, 3, 7, 12, 3);
			drawRect(g, 3, 11, 12, 3);
			break;

		case END_POINTS:
			setColor(g, Plot.sGrey4);
			drawLine(g, 12, 8, 15, 14);
			drawLine(g, 15, 14, 9, 14);
			drawLine(g, 9, 14, 12, 8);
			drawOval(g, 3, 4, 6, 6);
			break;

		case SHOW_ITERATIONS2D:
			setColor(g, Plot.sGrey4);
			// The array holds x,y pairs, so it steps by 2. It is filled in the constructor before
			// any paint can happen.
			for (count = 0; count < toolData.length; count += 2)
			{
				fillRect(g, toolData[count], toolData[count+1], 1, 1);
			}
			break;

		case SHOW_ZERO_CURVES:
			setColor(g, Plot.sGrey4);
			drawLine(g, 4, 6, 8, 8);
			drawLine(g, 8, 8, 13, 12);
			drawLine(g, 13, 12, 14, 15);
			drawLine(g, 11, 6, 8, 8);
			drawLine(g, 8, 8, 6, 12);
			drawLine(g, 6, 12, 5, 15);
			break;
		}

		//draw the raised or lowered bevel
		if (mIsDown || mDrawDown)
			setColor(g, UFrame.sGrey8);
		else setColor(g, UFrame.sGrey15);
		// Top and left edges are drawn light when raised and dark when pressed. The bottom and
		// right edges below take the opposite colour to give the bevel.
		drawLine(g, 17, 1, 1, 1);
		drawLine(g, 1, 1, 1, 17);
		if (mIsDown || mDrawDown)
			setColor(g, UFrame.sGrey15);
		else setColor(g, UFrame.sGrey8);
		drawLine(g, 1, 17, 17, 17);
		drawLine(g, 17, 17, 17, 1);
		if (mHasFocus)
		{
			drawDottedRect(g, Color.black, UFrame.sGrey14, 2, 2, 13, 13);
		}
	}

	//paints a horizontal or vertical arrow from (xFrom, yFrom) to (xTo, yTo)
	private void drawArrow(int xFrom, int yFrom, int xTo, int yTo, Graphics g)
	{
		setColor(g, UFrame.sGrey10);
		drawLine(g, xFrom, yFrom, xTo, yTo);
		setColor(g, Plot.sGrey4);
		// Only exactly horizontal or vertical arrows are drawn with a shaft and head. Diagonal
		// arrows get just the thin centre line.
		if (yFrom == yTo && xFrom < xTo)
		{
			// The shaft stops one pixel short of the tip, where the two head lines meet.
			drawLine(g, xFrom, yFrom + 1, xTo-1, yFrom + 1);
			drawLine(g, xFrom, yFrom - 1, xTo-1, yFrom - 1);
			drawLine(g, xFrom, yFrom - 1, xFrom, yFrom + 1);
			drawLine(g, xTo-2, yFrom + 2, xTo, yFrom);
			drawLine(g, xTo-2, yFrom - 2, xTo, yFrom);
		}
		if (yFrom == yTo && xFrom > xTo)
		{
			drawLine(g, xFrom, yFrom + 1, xTo+1, yFrom + 1);
			drawLine(g, xFrom, yFrom - 1, xTo+1, yFrom - 1);
			drawLine(g, xFrom, yFrom - 1, xFrom, yFrom + 1);
			drawLine(g, xTo+2, yFrom + 2, xTo, yFrom);
			drawLine(g, xTo+2, yFrom - 2, xTo, yFrom);
		}
		if (xFrom == xTo && yFrom > yTo)
		{
			// For upward arrows the shaft ends two pixels before the tip so the head lines start
			// there.
			drawLine(g, xFrom - 1, yFrom, xFrom - 1, yTo+2);
			drawLine(g, xFrom +1, yFrom, xFrom + 1, yTo+2);
			drawLine(g, xFrom - 1, yFrom, xFrom + 1, yFrom);
			drawLine(g, xFrom - 2, yTo+2, xFrom, yTo);
			drawLine(g, xFrom + 2, yTo+2, xFrom, yTo);
		}
		if (xFrom == xTo && yFrom < yTo)
		{
			drawLine(g, xFrom - 1, yFrom, xFrom - 1, yTo-2);
			drawLine(g, xFrom +1, yFrom, xFrom + 1, yTo-2);
			drawLine(g, xFrom - 1, yFrom, xFrom + 1, yFrom);
			drawLine(g, xFrom - 2, yTo-2, xFrom, yTo);
			drawLine(g, xFrom + 2, yTo-2, xFrom, yTo);
		}
	}
}

//-------------------------------------------------------------------------
