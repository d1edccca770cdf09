package chaos.plot;

import chaos.app.AppController;
import chaos.app.Controller;
import chaos.calculation.BoxCounter;
import chaos.calculation.Exponent;
import chaos.calculation.FixedPoint;
import chaos.controlpanel.CPScroller;
import chaos.controlpanel.Choose;
import chaos.controlpanel.ControlPanel;
import chaos.controls.Range;
import chaos.controls.Scroller;
import chaos.controls.Tool;
import chaos.controls.ToolPanel;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.plot.windows.Bifurcation;
import chaos.plot.windows.Fourier;
import chaos.plot.windows.Graphical;
import chaos.plot.windows.Iterate;
import chaos.plot.windows.Iterate2d;
import chaos.plot.windows.Lyapunov;
import chaos.plot.windows.Orbits;
import chaos.plot.windows.Poincare;
import chaos.plot.windows.ReturnMaps;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;
import chaos.utilities.UStream;

import java.awt.Color;
import java.awt.Graphics;

public abstract class Plot extends UFrame implements IListener
{

public static final int PAINT_DELAY = 20; // minimum time between successive paints
//initialized default colors
public static final Color sGrey4 = new Color (64, 64, 64);
public static final Color sGrey10 = new Color (160, 160,160);
public static final Color sGreen = new Color ( 0,192, 0);
public static final Color sVeryLightGreen = new Color (192,255,192);
public static final Color sLightGreen = new Color (128,255,128);
public static final Color sDarkGreen = new Color ( 0,128, 0);
public static final Color sBlue = new Color ( 0, 0,192);
public static final Color sVeryLightBlue = new Color (192,192,255);
public static final Color sLightBlue = new Color (128,128,255);
public static final Color sDarkBlue = new Color ( 0, 0,128);
public static final Color sRed = new Color (192, 0, 0);
public static final Color sVeryLightRed = new Color (255,192,192);
public static final Color sLightRed = new Color (255,128,128);
public static final Color sDarkRed = new Color (128, 0, 0);

protected static int sCurrentType = -1; // Type of window currently active

public static int sNumberOfColors;
public static Color [] sColor;
public static int [] sColorVersion;
public static String [] sColorName;

protected int mWindowLeft, mWindowTop;
protected int mWindowWidth, mWindowHeight; // default with and height of plot window;
protected static final int POINT_FOUND = 0;
protected static final int NOT_FOUND = 1;
protected static final int NO_GRAPH = 2;
protected static final int DATA_STALE = 3;

protected ToolPanel mToolPanel;
protected Tool mStartTool;
private Tool mStopTool, mDefaultViewTool, mUndoZoomTool;
protected Tool mFramedZoomTool, mZoomInTool,
	mZoomOutTool, mZoomOutHorizTool, mZoomOutVertTool;

//the following variables are used to manage the status line at the window bottom
protected PromptPanel mPromptPanel;
protected int mAlertStage = 0;
protected int [] mPosDecPlaces;

protected ControlPanel mControlPanel;
protected Choose mChoose;
protected boolean mRefreshControlPanel;
private CPScroller mCPScroller;

protected Scroller [] mScroller;
protected Range [] mRange;
protected int mExtraVisible = 0;

protected Tool mFixedPointsInfoTool = null;


protected static double sZoomFactor = 2.15;

// the following information is used to control zooming etc.

protected double [] mZoomPoint1;
protected double [] mZoomPoint2;

private int mZoomType;
  // mZoomType selects what a mouse press in the plot does: framed zoom (5), zoom in (6),
  // zoom out (7), horizontal zoom out (8), vertical zoom out (9) or fixed point info (32)

protected boolean mCanZoom = true;
  // Normally, zooming is not possible while an calculation is running
private boolean mCanUndoZoom = false;
protected boolean mHasCaptions = true; // captions are drawn
protected boolean mHasGrid = true; // background grid is drawn
protected PlotPanel mPlotPanel;

protected boolean mWasCancelled = false; // indicates current calculation has been stopped
protected boolean mWasChanged = false; // indicates current calculation has been changed by scroll bar

protected boolean mFullSize = false; // true when the plot fills the whole panel
protected boolean mPrintMode = false; // true when window is drawn for printer

protected int mPlotRectX, mPlotRectY, mPlotRectW, mPlotRectH;
protected double [] mDefaultMinValue, mDefaultMaxValue;
protected double [] mPlotScale;
protected String [] mAxisName;

//following items set by the mapping
protected boolean mShowLine = false; // no identity line shown
protected double mFraction;
protected boolean mPlot2d; // true if there are two dimensions
protected boolean mImmediateErase = false; // for direct graphical access only
protected boolean mCoordinateGridDrawn = false; // true when coordinate grid has been drawn
protected boolean mBlitEachTime = true; // true when each new fractional periodic point results in blit
protected boolean mDrawCaptions; // true when this plot's  caption will be drawn
protected int mHorizNumber = 0, mVertNumber = 0; // number of horizontal and vertical parts
protected boolean mCanDraw; //true if InitDrawGraph is successful
private boolean mMakeNewCaptions;
private String mTopCaption; private int mTopWidth; // top caption and its width
private String mBottomCaption; private int mBottomWidth; // bottom caption and its width
protected int mBottomReference; // bottom y value, relative to orginal rect, in case of caption
protected int mCurrentWidth, mCurrentHeight;

private int mExtraLayoutSize = 0;
protected boolean mFinishedCreate = false;
private boolean mCanLayout = false;

//********************************************************************************
// data stream shown in this plot

protected UStream mUStream;

//*********************************************************************************

protected boolean mCanClose = true;
protected boolean mCanFinishCreate = true;

// pictures of basins and zero curves

protected int [][] mOrbitPixels;
  // Provides pixel position of orbits in each column; these are bit maps encoding
  // the appropriate row of the image array by setting appropraite bit to 1
protected int [][] mBasinPixels;
  // Provides basin information bit mapped in appropriate rows
protected int [][] mZeroCurvePixels;
  // ditto, for zero curves
protected FixedPoint [] mFixedPointList;
private int mFixedPointIndex;

//********************************************************************************
// Items for exponent calculation

protected Tool mExponentTool; // either exponent or stop calculation
protected Exponent mExponentThread = null;
private volatile boolean mExponentMode = false;

//********************************************************************************
// Items for box counting

protected Tool mBoxCountTool;
protected BoxCounter mBoxCountThread = null;
private volatile boolean mBoxCountMode = false;

//abstract procedures

// initializes actors defined below
protected abstract void finishCreate();

// initializes focus on control needing it, usually first entry field
protected abstract void initFocus();

// selects a new map based on choose, saves window info
protected abstract void selectNewMap (int keyCode);

// selects new map; resets (deletes) saved information based on doReset if choose has changed
protected abstract void selectNewMap (boolean doReset);

// processes messages not performed in code below; message comes from spring and tool panel
protected abstract void processMessage (int id, int doUpdate);

// initalizes data and variables for drawing.  true if OK to proceed
protected abstract boolean initDrawGraph();

// returns true if drawing has been completed
protected abstract boolean drawGraph (Graphics screenScratch);

// resets data and variables after drawing
protected abstract void resetDrawGraph();
protected abstract String makeTopCaption (Graphics g);
protected abstract String makeBottomCaption (Graphics g);

//********************************************************************************
		// Following routines are usually overriden in children
//********************************************************************************

protected boolean resetFrameSize() { return false; }

protected void horizontalScroll (int unitsScrolled) {}

protected void verticalChange () {}

//reserves Data, usually adjusts Pointers in effect erasing entire set of orbits
protected void killSavedData() {}

//default versions of the exponent and box count display
public void showExponent (double value) {}
public void showExponent (double [] value) {}
public void showBoxCount (int boxCount) {}

protected void drawDirect (Graphics g) {}

//********************************************************************************

public void startExponent()
// causes exponent tool to be highlighted
{
	mExponentMode = true;
	mCanZoom = false;
	mScroller[0].suspend(); mScroller[1].suspend();
	mExponentTool.setState(true);
}//startExponent

public void cancelExponent()
// returns to appl conditions before exponent initiated
{
	mExponentMode = false;
	mCanZoom = true;
	mScroller[0].resume(); mScroller[1].resume();
	mExponentTool.setState(false);
	alertStage(0);
}//cancelExponent

public void endExponentThread()
// deletes thread from app
{
	mExponentThread = null;
	System.gc();
}//endExponentThread

public void startBoxCount()
// causes box count tool to be highlighted
{
	mBoxCountMode = true;
	mCanZoom = false;
	mScroller[0].suspend(); mScroller[1].suspend();
	mBoxCountTool.setState(true);
}//startBoxCount

public void cancelBoxCount()
// returns to appl conditions before box count initiated
{
	mBoxCountMode = false;
	mCanZoom = true;
	mScroller[0].resume(); mScroller[1].resume();
	mBoxCountTool.setState(false);
	alertStage(0);
}//cancelBoxCount

public void endBoxCountThread()
// deletes thread from app
{
	mBoxCountThread = null;
	System.gc();
}//endBoxCountThread

public Plot (UStream uStream, boolean plot2d, int windowNumber)
// builds the frame with its tools, scrollers, control panel and plot panel
{
	super(uStream.getFileName() + " " + windowNumber, null);
	mWindowLeft = AppController.getInstance().getWindowLeft();
	mWindowTop = AppController.getInstance().getWindowTop();
	mWindowWidth = AppController.getInstance().getWindowWidth();
	mWindowHeight = AppController.getInstance().getWindowHeight();
	mPosDecPlaces = new int[2];
	mScroller = new Scroller[2];
	mRange = new Range[2];
	mZoomPoint1 = new double[2];
	mZoomPoint2 = new double[2];
	mZoomType = 5; // framed zoom
	mDefaultMinValue = new double[2];
	mDefaultMaxValue = new double[2];
	mPlotScale = new double[2];
	mAxisName = new String[2];
	setForeground(Color.black);
	setBackground(Color.white);
	mPlot2d = plot2d;
	mUStream = uStream;
	finishCreateFrame();
	setIsResizable(true);
	setCenterInScreen(false);
	setHasMinimizeBox(true);
	setHasMaximizeBox(true);
	setCanShowInTaskbar(true);
	setRunAsApplication(false);
	setOkToTrash(false);
	mToolPanel = new ToolPanel(this);
	mStartTool = new Tool(Tool.START, mToolPanel, this);
	mStopTool = new Tool(Tool.STOP, mToolPanel, this);
	mDefaultViewTool = new Tool(Tool.DEFAULT_VIEW, mToolPanel, this);
	if (mPlot2d) {
		mUndoZoomTool = new Tool(Tool.UNDO_ZOOM, mToolPanel, this);
		mFramedZoomTool = new Tool(Tool.FRAMED_ZOOM, mToolPanel, this);
		mZoomInTool = new Tool(Tool.ZOOM_IN, mToolPanel, this);
		mZoomOutTool = new Tool(Tool.ZOOM_OUT, mToolPanel, this);
		mZoomOutHorizTool = new Tool(Tool.ZOOM_OUT_HORIZ, mToolPanel, this);
		mZoomOutVertTool = new Tool(Tool.ZOOM_OUT_VERT, mToolPanel, this);
	}
	add(mToolPanel);
	mPromptPanel = new PromptPanel(this);
	add(mPromptPanel);
	Controller app = AppController.getInstance();
	mRange[0] = new Range();
	mScroller[0] = new Scroller(null, -1, 0, app.getProportional(), 90, this); // horizontal
	add(mScroller[0]);
	mRange[1] = new Range();
	mScroller[1] = new Scroller(null, -1, 1, app.getProportional(), 91, this); // vertical
	add(mScroller[1]);
	mControlPanel = new ControlPanel();
	finishCreate();
	add(mControlPanel);
	mCPScroller = new CPScroller(this);
	add(mCPScroller);
	mPlotPanel = new AppPlotPanel(this);
	add(mPlotPanel);
	initFirstPlot();
	if (mPlot2d) resetZoomTools();
	mCanLayout = true;
	layoutFrame();
	refreshControlPanel();  //tables and strings have been defined
	initFocus();
}//Plot

public final boolean canFinishCreate() { return mCanFinishCreate; }

public final boolean plot2d() { return mPlot2d; }

public final boolean exponentMode() { return mExponentMode; }

public final boolean boxCountMode() { return mBoxCountMode; }

public final int getZoomType() { return mZoomType;}

public final void setZoomType (int zoomType) { mZoomType = zoomType; }

public final PlotPanel plotCanvas() { return mPlotPanel; }

public final double fraction() { return mFraction; }

protected final void layoutFrame() {
  int [] frameSize = frameSize();
  int [] wantedInsets = frameInsets();
  int width = frameSize[0] - wantedInsets[1] - wantedInsets[3];  //right + left
  int height = frameSize[1] - wantedInsets[0] - wantedInsets[2]; //top + bottom
  // The sizes are computed before this test so that frameSize and frameInsets are always queried.
  // Children are laid out only after the constructor has added all seven components.
  if (!mCanLayout) return;

  // Component indices follow the add order in the constructor: 0 tool panel, 1 prompt, 2 and 3
  // scrollers, 4 control panel, 5 control panel scroller, 6 plot panel. Changing that order breaks
  // this layout.
  int leftWidth = ((ISizeable)getComponent(0)).prefSize()[0];
  int bottomHeight = ((ISizeable)getComponent(1)).prefSize()[1];
  int rightHeight = ((ISizeable)getComponent(3)).prefSize()[0];
  int cPanelWidth = AppController.getInstance().getControlPanelWidth();
  int bottomY = height + 2 + mExtraLayoutSize;
  int rightY = ((ISizeable)getComponent(4)).prefSize()[1];
  // rightDiff is negative when the control panel is taller than the frame area, and zero
  // otherwise. It is the upward offset used when the panel is scrolled.
  int rightDiff = Math.min(bottomY - rightY, 0);
  int rightOffset = 0;
  int rightBase = Math.max(bottomY,rightY);

  // mExtraLayoutSize stays 1 until endPlot clears it and lays out again, giving one extra pixel of
  // height for a single pass.
  if (UFrame.isMacOSX() && frameSizeChanged()) mExtraLayoutSize = 1;

  if (mFinishedCreate && mFullSize) { //adjust size of graph to suit grid
  	int horizSize = width - leftWidth - cPanelWidth - rightHeight + 3;
		// Rounds horizSize down to a multiple of mHorizNumber, then adds 1. Example: horizSize 403
		// with 10 parts gives 10*40 - 403 + 1 = -2. The frame is resized until this comes out 0,
		// which is when horizSize % mHorizNumber == 1.
		int horizRemainder = mHorizNumber * (horizSize / mHorizNumber) - horizSize + 1;
		int vertSize = height - bottomHeight - rightHeight + 2;
		// Same rule for the vertical size. A zero mHorizNumber or mVertNumber here throws
		// ArithmeticException, so full size needs both part counts to be set first.
		int vertRemainder = mVertNumber * (vertSize / mVertNumber) - vertSize + 1;
		if ( (horizRemainder != 0) || (vertRemainder != 0) )  {
			mWasChanged = false; // recalculate graph since size has changed
			// Resizing the frame triggers layoutFrame again. The recursive call below lays out at
			// the corrected size, and the return skips laying out at the wrong size.
			sizeFrame (width + horizRemainder, height + vertRemainder);
			layoutFrame(); //recursion, but should be rare
			return;
		}
  } //end modification of fullsize

  getComponent(0).setBounds(wantedInsets[1]-1,
                            wantedInsets[0]-1,
                            leftWidth,
                            height + 2 + mExtraLayoutSize);  //tool panel
  getComponent(1).setBounds(wantedInsets[1]+leftWidth-2,
                            wantedInsets[0]-1,
                            width-leftWidth-cPanelWidth + 4,
                            bottomHeight);  // prompt at top
  getComponent(2).setBounds(wantedInsets[1]+leftWidth-2,
                            wantedInsets[0]+height-rightHeight + 1,
                            width-leftWidth-cPanelWidth-rightHeight + 5,
                            rightHeight); //XAxis at bottom
  getComponent(3).setBounds(wantedInsets[1]+width-cPanelWidth-rightHeight + 2,
                            wantedInsets[0]+bottomHeight-2,
  	rightHeight, height-bottomHeight-rightHeight + 4); //YAxis at right
	// The control panel scroller direction is only switched to 1 on its first need (direction 0).
	// At direction 1 the panel sits unshifted, otherwise it is moved up by rightDiff.
	if ( (rightDiff < 0) && (mCPScroller.getDirection() == 0) ) mCPScroller.setDirection(1);
	if (rightDiff == 0) mCPScroller.setDirection(0); // if scrolling, finish up
	if (mCPScroller.getDirection() == 1) rightOffset = 0;
	else rightOffset = rightDiff;

  getComponent(4).setBounds(wantedInsets[1] + width-cPanelWidth + 1,
                            wantedInsets[0]-1 + rightOffset, cPanelWidth,rightBase);
			// control panel
  getComponent(5).setBounds(wantedInsets[1]+width-cPanelWidth-rightHeight + 3,
  	wantedInsets[0]+height-rightHeight + 2, rightHeight-1,rightHeight-1); // control panel scroller
  ((UPanel)getComponent(5)).selfRepaint();
  getComponent(6).setBounds(wantedInsets[1]+leftWidth-1,
  	wantedInsets[0]+bottomHeight-1,
  	width-leftWidth-cPanelWidth-rightHeight + 3,
  	height-bottomHeight-rightHeight + 2);  // main panel
}//layoutFrame


protected void refreshControlPanel() {
	mControlPanel.doArrange();
	layoutFrame();
	mRefreshControlPanel = false;
}//end refreshControlPanel

//********************************************************************************

public static void initDefaultColors()
// sets up default colors for each class of
// Bifurcation, Fourier, Graphics, Iterate, Iterate2D, Lyapunov, Orbits and ReturnMaps
{
// set up global variables used to manage colors
	Bifurcation.sFirstColor = 2;
	// Each plot class gets a consecutive block of color slots, starting after the previous class's
	// block. Slots 0 and 1 are shared: identity line and zoom box or grid.
	Fourier.sFirstColor = Bifurcation.sFirstColor + Bifurcation.sNumberOfColors;
	Graphical.sFirstColor = Fourier.sFirstColor + Fourier.sNumberOfColors;
	Iterate.sFirstColor = Graphical.sFirstColor + Graphical.sNumberOfColors;
	Iterate2d.sFirstColor = Iterate.sFirstColor + Iterate.sNumberOfColors;
	Lyapunov.sFirstColor = Iterate2d.sFirstColor + Iterate2d.sNumberOfColors;
	Orbits.sFirstColor = Lyapunov.sFirstColor + Lyapunov.sNumberOfColors;
	ReturnMaps.sFirstColor = Orbits.sFirstColor + Orbits.sNumberOfColors;
	// Poincare shares Iterate2d's color block rather than getting its own slots.
	Poincare.sFirstColor = Iterate2d.sFirstColor;
	Poincare.sNumberOfColors = Iterate2d.sNumberOfColors;
// finally create color arrays, etc.
	sNumberOfColors = ReturnMaps.sFirstColor + ReturnMaps.sNumberOfColors;
	sColor = new Color [sNumberOfColors];
	for (int i = 0; i < sNumberOfColors; i++) {
		// Every slot gets a color before the class-specific setup runs, so no unset entry of
		// sColor is ever null.
		sColor[i] = new Color (0,0,0);  // mute colors for now
	}
	sColor[0] = sGreen; sColor[1] = sGrey10;// for identity line, zoom box, etc
//initialize colors - note that color numbers start at first color defined for object
	Bifurcation.initDefaultColors();
	// Color numbers are absolute indices into sColor, offset by each class's sFirstColor.
	AppPlot.changeColor (Fourier.sFirstColor, sGrey4);
	Graphical.initDefaultColors();
	Iterate.initDefaultColors();
	Iterate2d.initDefaultColors();
	AppPlot.changeColor(Lyapunov.sFirstColor, sGrey4);
	AppPlot.changeColor(Lyapunov.sFirstColor + 1, sGrey4);
	AppPlot.changeColor(Orbits.sFirstColor, sBlue);
	AppPlot.changeColor(Orbits.sFirstColor + 1, sRed);
	AppPlot.changeColor(ReturnMaps.sFirstColor, sGrey4);
}//initDefaultColors()

protected void initFirstPlot() {
  // Map selection by key code -1 runs first, then a full reset that deletes saved points info.
  selectNewMap (-1);
  selectNewMap (true); // full reset and delete saved points info
}//initFirstPlot

protected final void resetZoomTools() {
// following sets zooming tools in correct state, assuming type is correct
  mFramedZoomTool.setState (mZoomType == 5);
  mZoomInTool.setState (mZoomType == 6);
  mZoomOutTool.setState (mZoomType == 7);
  mZoomOutHorizTool.setState (mZoomType == 8);
  mZoomOutVertTool.setState (mZoomType == 9);
  if (mFixedPointsInfoTool == null) return;
  mFixedPointsInfoTool.setState (mZoomType == 32);
}//resetZoomTools

public boolean listenToMessage (int category, int doUpdate)
// listens to messages
// while plotting is in progress, all messages (except cancel) are not processed
// return is true if window action was taken
{
	// Scroller and view messages are ignored while drawing or while an exponent or box count
	// thread runs. The stop tool and zoom type selection below still act.
	if ((mPlotPanel.drawingComplete()) && (!mExponentMode) && (!mBoxCountMode)) {
	// following places current value of scroller in mVert- or Horiz- Stream
			if (category == 90) { // horizontal scroller
				int nextValue = mScroller[0].getValue();
				// Comparison is with the range's current lower number. diff is the number of steps
				// to shift, for example scroller at 7 with lowerNum 5 shifts the range by +2.
				if (nextValue != mRange[0].lowerNum()) { //displayed stream has changed
					mWasChanged = true;
					mCanUndoZoom = false;
					int diff = nextValue - mRange[0].lowerNum();
					mRange[0].incrementRange (diff);
					horizontalScroll (diff);
				}
			}
			if (category == 91) { // vertical scroller
				int nextValue = mScroller[1].getValue();
				// The vertical scroller runs top-down, so its value is measured from the top as
				// maxNum - upperNum. The range shift is the negated diff.
				if (nextValue != mRange[1].maxNum() - mRange[1].upperNum()) {
				//displayed stream has changed
					mWasChanged = true;
					mCanUndoZoom = false;
					int diff = nextValue - (mRange[1].maxNum() - mRange[1].upperNum());
					mRange[1].incrementRange (-diff);
					verticalChange();
				}
			}
			if (category == 3) { // default view tool
				if (!canRevert() && !(mWasCancelled)) writeAlert ("Already in default view");
				else {
					resetRanges (true, 0.0, 0.0, 0.0, 0.0);
					mWasChanged = true;
				}
			}
			if (category == 4) { // undo zoom tool
				mWasChanged = undoLastZoom();
			}
	}//drawingComplete
	if ( (category == 2) && (!mBoxCountMode) && (!mExponentMode) ) { // stop tool
		// mPlotPanel.mCancelled is set even when nothing is drawing. The alert is shown only in
		// that case.
		mWasChanged = false; // currently plotting, so reset
		mPlotPanel.mCancelled = true;
		if (!(mPlotPanel.drawingComplete())) mWasCancelled = true;
		else writeAlert ("No calculation is in progress");
	}
	if (category == 33) layoutFrame(); // (easy to skip full redraw)
	if (category == 5) mZoomType = 5; // zoom tools
	if (category == 6) mZoomType = 6;
	if (category == 7) mZoomType = 7;
	if (category == 8) mZoomType = 8;
	if (category == 9) mZoomType = 9;
	// processMessage is skipped once a scroll or view change has been handled here, since paintNew
	// below redraws anyway.
	if (!mWasChanged) processMessage (category, doUpdate);
	if (category == 1) { // start tool
		if (mPlotPanel.drawingComplete()) {
			// A restart after a cancelled drawing counts as a change, so it repaints instead of
			// reporting unchanged data.
			if (mWasCancelled) mWasChanged = true;
	  		if (!mWasChanged) writeCantStart(); //clears and turns off alert
		}
	}
	if (mPlot2d) resetZoomTools(); //following selection
	if (mRefreshControlPanel) refreshControlPanel();
	if (mWasChanged) paintNew(); //unless changed, graph update after change of min and max values
	return mWasChanged;
} //listenToMessage

public void handleClose()
// ends all threads
{
	AppController app = AppController.getInstance();
	// A window closed before its first plot finished is still added, so the removeFromWindowList
	// below always has an entry to remove.
	if (!mFinishedCreate) {
		app.addToWindowList(this);
		mFinishedCreate = true;
	} //if
	if (mPlotPanel != null) {
		if (!(mPlotPanel.drawingComplete())) mPlotPanel.mCancelled = true;
		if (mExponentThread != null) {
			try {
				// Clearing the mode flag before join lets the worker thread see that it should
				// stop. Without that, join could wait for the whole calculation.
				mExponentMode = false;
				mExponentThread.join();
			}
			catch (InterruptedException e) {Controller.logException("Plot " + e);}
		}
		if (mBoxCountThread != null) {
			try {
				mBoxCountMode = false;
				mBoxCountThread.join();
			}
			catch (InterruptedException e) {Controller.logException("Plot " + e);}
		}
		mPlotPanel.destroy();
	}
	app.removeFromWindowList(this);
	setOkToTrash(true);
	this.dispose();
}//handleClose

public final void mousePressed (int x, int y) {
//entered by MouseDown in plotPanel
  if (mPlotPanel.drawingComplete()) {
  // convert mouse x, y to screen position, collecting information in mZoomPoint1
  findPosition (x, y, mZoomPoint1);
  if (mZoomType == 6) doZoomIn();
  if (mZoomType == 7) doZoomOut();
  if (mZoomType == 8) doZoomOutHoriz();
  if (mZoomType == 9) doZoomOutVert();
  if (mZoomType == 32) { // fixed point info
  		mAlertStage = 0;
  		int findResult = findFixedPoint (x, y, mZoomPoint1);
			switch (findResult) { //POINT_FOUND, NOT_FOUND, NO_GRAPH, DATA_STALE
				case POINT_FOUND: displayFixedPoint();
					break;
				case NOT_FOUND: writeAlert ("Failed to find fixed point");
					break;
				case NO_GRAPH: writeAlert ("Cant find second fixed point while second graph is not drawn");
					break;
				case DATA_STALE: writeAlert ("Cant find fixed point until current graph is updated - try again");
					// Message 1 is the start tool, so stale data triggers a redraw. The user must
					// then click again.
					listenToMessage (1, 0);
					break;
		   }
  }
 } //if (drawingComplete)
}//mousePressed

public final void showPosition (int xPos, int yPos, boolean isDisplayed) {
//entered by MouseDown and MouseMove in plotPanel
  if (isDisplayed) {
    if (mPlot2d) {
      double [] position = new double[2];
      String message = "Position: ";
      findPosition (xPos, yPos, position );
      message = message +
      	Controller.double2String (position[0], mPosDecPlaces[0])
        + "   "
        + Controller.double2String (position[1], mPosDecPlaces[1]);
      writePrompt (message);
    }
  }
  else writePrompt("");  //erase message
}//showPosition

/**
 * The y axis is flipped: y == mPlotRectY maps to the top value maxValue. Example: with a range of
 * 0 to 10, mPlotRectW 200 and x - mPlotRectX of 50, position[0] is 2.5.
 */
private void findPosition(int x, int y, double[] position ) {
// useds int values for x, y known to be in displayed grid giving position
      position[0] =
        mRange[0].minValue() +
        (double)( x - mPlotRectX ) / mPlotRectW * (mRange[0].maxValue() - mRange[0].minValue());
      position[1] =
        mRange[1].maxValue() -
        (double)( y - mPlotRectY ) / mPlotRectH * (mRange[1].maxValue() - mRange[1].minValue());
}//findPosition

protected final boolean resetRanges(boolean useDef, double left, double right,
																		double bottom, double top) {
// resets limits either to the default values or to left, right, bottom, top
	double [] minValue = new double[2]; double [] maxValue = new double[2];
	if (useDef) {
		minValue[0] = mDefaultMinValue[0]; maxValue[0] = mDefaultMaxValue[0];
		minValue[1] = mDefaultMinValue[1]; maxValue[1] = mDefaultMaxValue[1];
	}
	else {
		minValue[0] = left; maxValue[0] = right;
		minValue[1] = bottom; maxValue[1] = top;
	}
  // mCanUndoZoom ends true only if a non-default reset actually changed a range, which is the
  // value returned to the zoom callers.
  mCanUndoZoom = false;
  // A horizontal change invalidates saved data. A vertical-only change just calls verticalChange.
  if (mRange[0].resetRange(minValue[0], maxValue[0])) {
    mCanUndoZoom = !useDef;
    killSavedData();
  }
  if (mRange[1].resetRange(minValue[1], maxValue[1])) {
    mCanUndoZoom = !useDef;
    verticalChange();
  }
  // canUndo is computed but the return value is mCanUndoZoom.
  boolean canUndo = mCanUndoZoom; //is reset if sizing is not correct
  if (mFullSize) {
  	if (resetFrameSize()) canUndo = false;
  } //if mFullSize
  resetScrollBars();
  // Default resets are painted by the caller through mWasChanged. Zooms repaint here.
  if ( !(useDef) && mCanUndoZoom) paintNew();
  return mCanUndoZoom;
}//resetRanges

protected final void resetScrollBars()
// used to reset mHoriz-, and mVertScroller as the maximum limits to range
{
		// Arguments are value, visible amount, minimum and maximum. mExtraVisible widens the
		// visible amount beyond the displayed step count.
		mScroller[0].reset (mRange[0].lowerNum(),
			mRange[0].upperNum() - mRange[0].lowerNum() + mExtraVisible,
			0, mRange[0].maxNum() - mRange[0].upperNum() + mRange[0].lowerNum() );
		mScroller[1].reset (mRange[1].maxNum() - mRange[1].upperNum(),
			mRange[1].upperNum() - mRange[1].lowerNum() + mExtraVisible,
			0, mRange[1].maxNum() - mRange[1].upperNum() + mRange[1].lowerNum() );
}//resetScrollBars

protected boolean canRevert()
// returns true if the ranges differ from the default view
{
	// A tolerance of a tenth of a grid step absorbs rounding from zoom arithmetic, so a view near
	// the default still counts as default.
	if ((Math.abs (mRange[0].minValue() - mDefaultMinValue[0]) > 0.1* mRange[0].stepSize() ) ||
		(Math.abs (mRange[0].maxValue() - mDefaultMaxValue[0]) > 0.1*mRange[0].stepSize() ) ||
		(Math.abs (mRange[1].minValue() - mDefaultMinValue[1]) > 0.1*mRange[1].stepSize() ) ||
		(Math.abs (mRange[1].maxValue() - mDefaultMaxValue[1]) > 0.1*mRange[1].stepSize() ) )
			return true;
	else
			return false;
}//canRevert


// following does zoom functions
protected final void doZoomIn() {
  // The new span is the old span divided by sZoomFactor, centred on the click. Example: a span of
  // 4.3 becomes 2.0, extending 1.0 each side.
  if ( !resetRanges (false, (mZoomPoint1[0] -
  		(mRange[0].maxValue()-mRange[0].minValue()) / (2.0*sZoomFactor) ),
    (mZoomPoint1[0] +
    	(mRange[0].maxValue()-mRange[0].minValue()) / (2.0*sZoomFactor) ),
    (mZoomPoint1[1] -
    	(mRange[1].maxValue()-mRange[1].minValue()) / (2.0*sZoomFactor) ),
    (mZoomPoint1[1] +
    	(mRange[1].maxValue()-mRange[1].minValue()) / (2.0*sZoomFactor) ) ) )
      writeAlert ("Can't zoom in any further");
} //doZoomIn

protected void doZoomOut() {
  // The new span is the old span times sZoomFactor, centred on the click. Example: a span of 2
  // becomes 4.3.
  if ( !resetRanges (false, (mZoomPoint1[0] -
  		(mRange[0].maxValue()-mRange[0].minValue()) * (sZoomFactor / 2.0) ),
    (mZoomPoint1[0] +
    	(mRange[0].maxValue()-mRange[0].minValue()) * (sZoomFactor / 2.0) ),
    (mZoomPoint1[1] -
    	(mRange[1].maxValue()-mRange[1].minValue()) * (sZoomFactor / 2.0) ),
    (mZoomPoint1[1] +
    	(mRange[1].maxValue()-mRange[1].minValue()) * (sZoomFactor / 2.0) ) ) )
      writeAlert ("Can't zoom out any further");
} //doZoomOut

protected void doZoomOutHoriz() {
  if ( !resetRanges (false, (mZoomPoint1[0] -
  		(mRange[0].maxValue()-mRange[0].minValue()) * (sZoomFactor / 2.0) ),
    (mZoomPoint1[0] +
    	(mRange[0].maxValue()-mRange[0].minValue()) * (sZoomFactor / 2.0) ),
    mRange[1].minValue(),
    mRange[1].maxValue()) )
      writeAlert ("Selected horizontal zoom not possible");
} //doZoomOutHoriz

protected final void doZoomOutVert() {
  if ( !resetRanges (false, mRange[0].minValue(),
  	mRange[0].maxValue(),
    (mZoomPoint1[1] -
    	(mRange[1].maxValue()-mRange[1].minValue()) * (sZoomFactor / 2.0) ),
    (mZoomPoint1[1] +
    	(mRange[1].maxValue()-mRange[1].minValue()) * (sZoomFactor / 2.0) ) ) )
      writeAlert ("Selected vertical zoom not possible");
} //doZoomOutVert

protected final boolean doFramedZoom (int x, int y)
// expands framed region to borders of drawing area
// entered after frame in mouse drag has been invoked
{
// convert mouse x, y to screen position, collecting in mZoomPoint2
  findPosition (x, y, mZoomPoint2);
  double left, right, bottom, top;
  // The corners are ordered so that left < right and bottom < top, whichever way the frame was
  // dragged.
  if  (mZoomPoint1[0] < mZoomPoint2[0]) {
  	left = mZoomPoint1[0]; right = mZoomPoint2[0];
  }
  else {
  	left = mZoomPoint2[0]; right = mZoomPoint1[0];
  }
  if  (mZoomPoint1[1] < mZoomPoint2[1]) {
  	bottom = mZoomPoint1[1]; top = mZoomPoint2[1];
  }
  else {
  	bottom = mZoomPoint2[1]; top = mZoomPoint1[1];
  }

  boolean canUndo = resetRanges (false, left, right, bottom, top);
  if (!canUndo) writeAlert ("Unable to make framed zoom");
  return canUndo;
}//doFramedZoom


private boolean undoLastZoom()
// if mCanUndoZoom is true,  undoes last zoom operation; assume button has only one level of
// undo
{
  // The x range is captured before restoring, to decide whether only the vertical range changed.
  double left = mRange[0].minValue();
  double right = mRange[0].maxValue();
  boolean omitZoom = true;
	if (mCanUndoZoom) {
	  mCanUndoZoom = false;
	  mRange[0].restoreRange();
	  mRange[1].restoreRange();
	  if ( (left == mRange[0].minValue()) && (right == mRange[0].maxValue()) ) {
	  	verticalChange();
	  }
	  else killSavedData();
	  // In full size, an undo that forces a frame resize reports no change, leaving the redraw to
	  // the resize.
	  if (mFullSize) omitZoom = !resetFrameSize();
	  if (omitZoom) {
	  	resetScrollBars();
	  	return true;
	  }
	  else return false;
  }
  else
  	writeAlert ("No previous saved zoom to undo");
  return false;
} //undoLastZoom

//********************************************************************************
//the following routines are used in mapping routines
// drawGraph is declared above

//called at beginning of drawing, usually calling InitDrawGraph - return true if OK to proceed;
	// careful not to draw anything
protected boolean initPlot (int canvasWidth, int canvasHeight) {
// Make all the initializations need for drawing the graph
  mCurrentWidth = canvasWidth; mCurrentHeight = canvasHeight;
  mDrawCaptions = mHasCaptions;
  mMakeNewCaptions = mDrawCaptions; 
  // initDrawGraph returns false when there is no data to draw. The scrollers are suspended only
  // when drawing goes ahead, and endPlot resumes them.
  mCanDraw = initDrawGraph();
// careful - initDrawGraph fails if there is no data to draw
  if (mCanDraw) {
    mFraction = 0.0;
    mScroller[0].suspend();
    mScroller[1].suspend();
    return true;
  }
  else {
  	return false;
  }
} //initPlot

protected final void initPlotRect()
// defines the size of the rectangle to be used for the plot
{
  mHorizNumber = mRange[0].upperNum() - mRange[0].lowerNum();
  mVertNumber = mRange[1].upperNum() - mRange[1].lowerNum();
  if (mFullSize) {
    mPlotRectW = mCurrentWidth;
    // The width is truncated to a multiple of the step count so grid lines fall on whole pixels.
    // Example: 403 wide with 10 parts gives 400. A zero step count throws ArithmeticException.
    mPlotRectW = mHorizNumber * (mPlotRectW / mHorizNumber);
    mPlotRectH = mCurrentHeight;
    mPlotRectH = mVertNumber * (mPlotRectH / mVertNumber);
    mPlotRectX = (mCurrentWidth - mPlotRectW) / 2;
    mPlotRectY = (mCurrentHeight - mPlotRectH) / 2;
  }
  else {
    // Outside full size, 85% of the canvas less 20 pixels is used, leaving margins for labels and
    // captions. Example: 600 gives 490, then 490 for 10 parts.
    mPlotRectW = (int)( 0.85 * mCurrentWidth ) - 20;
    mPlotRectW = mHorizNumber * (mPlotRectW / mHorizNumber);
    mPlotRectH = (int)( 0.85 * mCurrentHeight ) - 20;
    mPlotRectH = mVertNumber * (mPlotRectH / mVertNumber);
    mPlotRectX = (mCurrentWidth - mPlotRectW) / 2 + 15;
    mPlotRectY = (mCurrentHeight - mPlotRectH) / 2 - 9;
  }
  if (mPlot2d) { // posDecPlaces calculated here as it seems to enter into too many classes
    mPlotScale[0] = (double) (mPlotRectW) / (mRange[0].maxValue() - mRange[0].minValue());
    mPlotScale[1] = (double) (mPlotRectH) / (mRange[1].maxValue() - mRange[1].minValue());
    // Decimal places grow with pixels per unit. Example: a scale of 50 gives log10(500), which
    // truncates to 2.
    mPosDecPlaces[0] = (int) (Math.log( 10 *  mPlotScale[0] )/ Math.log(10.0) );
    mPosDecPlaces[1] = (int) (Math.log( 10 *  mPlotScale[1] )/ Math.log(10.0) );
  }
} //initPlotRect

protected void endPlot (Graphics wdwGraphics)
// called after drawing is finished
{
  mScroller[0].resume();
  mScroller[1].resume();
  mChoose.reset();
  if (!mFinishedCreate) {
		AppController.getInstance().addToWindowList(this);
		mFinishedCreate = true;
	}
  // Captions are skipped for a cancelled drawing.
  if ( (mDrawCaptions) && !(mWasCancelled) && (wdwGraphics != null) ) drawCaptions(wdwGraphics);
  resetDrawGraph();
  // This undoes the one-pixel layout adjustment set in layoutFrame and repaints both scrollers.
  if (mExtraLayoutSize > 0) {
	  mExtraLayoutSize = 0;
	  layoutFrame();
	  ((UPanel)getComponent(2)).repaint(); //xAxis
	  ((UPanel)getComponent(3)).repaint(); //yAxis
   }
} //endPlot

protected final void drawCoordinateGrid (Graphics g, boolean initializeScreen) {
//draws framed area for standard plotting as well as grid info
// if initializeScreen is true, the screen is erased first and the labels are drawn
//  mCanDraw if scaleData OK and otherwise no change of background or drawing
//  mHasGrid is false when grid lines are not drawn
  AppController pref = AppController.getInstance();
	mPlotPanel.setPlotFont (g, pref.getPlotFont());
  if ( (initializeScreen) || !(mCanDraw) ) {
		g.setColor(getBackground());
		g.fillRect(0, 0, mCurrentWidth, mCurrentHeight);
  }
  if (!(mCanDraw)) return;

  int subXPmax = mPlotRectX + mPlotRectW;
  int subYPmax = mPlotRectY + mPlotRectH;
  g.setColor(getForeground());
	g.drawRect (mPlotRectX, mPlotRectY, mPlotRectW, mPlotRectH);

// begin loop to draw horizontal lines
  double value = 0.0;
	int xScreen, yScreen;
  for (int i = 0; i <= mHorizNumber; i++) {
    // The pixel offset of the ith grid line is i steps times the scale, rounded to nearest.
    xScreen = (int)( value * mPlotScale[0] + 0.5);
    // The first and last lines coincide with the frame rectangle, so only interior lines are
    // drawn.
    if ( (i > 0) && (i < mHorizNumber) && mHasGrid) {
    //first we'll do major ticks of 4
    	int holdX = mPlotRectX + xScreen; // horizontal relative to origin
    	g.drawLine ( holdX, mPlotRectY, holdX, mPlotRectY + 4);
    	g.drawLine ( holdX, subYPmax - 4, holdX, subYPmax);
    //following is the minor tick of one-pixel every four done in grey
    	int holdY = mPlotRectY + 6;
    	g.setColor (sColor[1]);
    	while (holdY < subYPmax - 6) {
    		g.drawLine (holdX, holdY, holdX, holdY + 1);
    		holdY = holdY + 4;
    	}
		g.setColor (getForeground());
    }
    value = value + mRange[0].stepSize();
  } //draw for loop i


// begin loop to draw vertical lines
  value = 0.0;
  for (int i = 0; i <= mVertNumber; i++){
    yScreen = (int)( value * mPlotScale[1] + 0.5);
    if ( (i > 0) && (i < mVertNumber) && mHasGrid) {
    //first we'll do major ticks of 4
    		int holdY = mPlotRectY + yScreen; // vertical relative to origin
    		g.drawLine ( mPlotRectX, holdY, mPlotRectX + 4, holdY);
    		g.drawLine ( subXPmax - 4 , holdY, subXPmax, holdY);
    //following is the minor tick of one-pixel every four done in grey
    	int holdX = mPlotRectX + 6;
    	g.setColor (sColor[1]);
    	while (holdX < subXPmax - 6) {
    		g.drawLine (holdX, holdY, holdX + 1, holdY);
    		holdX = holdX + 4;
    	}
		g.setColor (getForeground());
    }
    value = value + mRange[1].stepSize();
  }  //draw for loop i


// now draw the text labels assuming labels fit
  if ( (initializeScreen) && !(mFullSize) ) {
	  g.setColor(getForeground());
	  String lowString = Controller.double2String(mRange[0].minValue(),mRange[0].decPlaces());
	  boolean isWidthUp = true;
		int stringWidth = g.getFontMetrics().stringWidth( lowString );
	  // Interior labels are dropped when all steps plus one labels of the lowest value's width
	  // would not fit the plot width.
	  if (mPlotRectW <= stringWidth * (mRange[0].upperNum() - mRange[0].lowerNum() + 1))
	 		isWidthUp = false;
		boolean isMajorTickHoriz;
    value = 0.0;
  //begin loop to draw horizontal labels
  	mBottomReference = mPlotRectY + mPlotRectH + mPlotPanel.getFontHeight() + 4;
  	for (int i = 0; i <= mHorizNumber; i++) {
		  xScreen = (int)( value * mPlotScale[0] + 0.5);
			// Labels near the middle are reserved for the axis name: 1 slot, 3 when there are more
			// than 4 parts, 5 when there are more than 7.
			if ( (2 * i == mHorizNumber) || (mHorizNumber > 4 &&
				( (2 * i == mHorizNumber - 1) || (2 * i == mHorizNumber + 1) ))
				|| (mHorizNumber > 7 &&
				( (2 * i == mHorizNumber - 2) || (2 * i == mHorizNumber + 2) ))) {
				 isMajorTickHoriz = true;
			}
			else  isMajorTickHoriz = false;
      if ( (i == 0) || (i == mHorizNumber) ||
      		( isWidthUp && ( i > 0) && (i < mHorizNumber) ) ) { //displays lower and upper labels
    		// The axis name is tested against the literal " " with ==, so only that same string
    		// instance counts as no name.
    		if ( (mAxisName[0] == " ") || !(isMajorTickHoriz) ) {
					lowString = Controller.double2String
						(mRange[0].minValue() + value, mRange[0].decPlaces());
					stringWidth = g.getFontMetrics().stringWidth( lowString );
					if (i == mHorizNumber) mPlotPanel.drawString( g, lowString,
						mPlotRectX + xScreen - stringWidth / 2,
						mBottomReference - 1, 2);
					else mPlotPanel.drawString( g, lowString,
						mPlotRectX + xScreen - stringWidth / 2 , mBottomReference - 1, 2);
				}
			} //if not mAxisName or isMajorTickHoriz
    	value = value + mRange[0].stepSize();
    } //for i
//  prints horizontal axis name if it exists
    if (mAxisName[0] != " ") { // print string at bottom
    	mPlotPanel.drawString(g, mAxisName[0],
    		mPlotRectX + mPlotRectW / 2 - g.getFontMetrics().stringWidth( mAxisName[0] )/2,
    		mBottomReference, 2);
    }  //if axisName

    boolean isHeightUp = true;
	  // The height test allows 15 pixels per vertical part plus two.
	  if (mPlotRectH <=  15 * (mVertNumber + 2))
	 		isHeightUp = false;
  // begin loop to draw vertical labels
  	value = 0.0;
  	for (int i = 0; i <= mVertNumber; i++) {
      yScreen = (int)( value * mPlotScale[1] + 0.5);
		  if ( (2 * i == mVertNumber) || (mVertNumber > 4 &&
				( (2 * i == mVertNumber - 1) || (2 * i == mVertNumber + 1) ))) {
				 isMajorTickHoriz = true;
			}
			else  isMajorTickHoriz = false;
      if ( (i == 0) || (i == mVertNumber) || ( isHeightUp) ) {
		  	int justifyType;
        if (i == 0) justifyType = 2;
        else justifyType = 1;
				if ( (mAxisName[1] == " ") || !(isMajorTickHoriz) ) {
    		  lowString = Controller.double2String
					   (mRange[1].minValue() + value, mRange[1].decPlaces());
		    	stringWidth = g.getFontMetrics().stringWidth( lowString );
    		  mPlotPanel.drawString(g, lowString,
    			  mPlotRectX - stringWidth - 3, mPlotRectY + mPlotRectH - yScreen, justifyType);
				}
      	}
    	value = value + mRange[1].stepSize();
// print vertical axis name if it exists; done on each pass of the label loop
      if (mAxisName[1] != " ") { // print string at left
        mPlotPanel.drawString(g, mAxisName[1],
    		  mPlotRectX - 5 - g.getFontMetrics().stringWidth( mAxisName[1] ),
    		  mPlotRectY + mPlotRectH / 2, 1);
		  }
		} // for each numerical label
 	} // if initializeScreen ... end label section
	mCoordinateGridDrawn = true;
} //drawCoordinateGrid


protected final void drawIdentityLine (Graphics g) {
// draws identity line in the first color, where it lies inside both ranges
	if (!(mCanDraw)) return;
	g.setColor(sColor[0]);
	double value;
  // The identity line starts at the larger of the two minima and ends at the smaller of the two
  // maxima. If the ranges do not overlap, nothing is drawn.
  if (mRange[0].minValue() < mRange[1].minValue()) {
  	value = mRange[1].minValue();
  	if (value > mRange[0].maxValue() ) return;
  }
  else {
  	value = mRange[0].minValue();
  	if (value > mRange[1].maxValue() ) return;
  }
  int xScreen = (int)( mPlotScale[0] * (value - mRange[0].minValue()) + 0.5);
  // y is negated because screen y grows downwards. The offsets are added to the bottom edge,
  // mPlotRectY + mPlotRectH.
  int yScreen = - (int)( mPlotScale[1] * (value - mRange[1].minValue()) + 0.5);
	int xLeft = xScreen; int yLeft = yScreen;
  if (mRange[0].maxValue() > mRange[1].maxValue() ) {
  	value = mRange[1].maxValue();
  	if (value < mRange[0].minValue() ) return;
  }
  else {
  	value = mRange[0].maxValue();
  	if (value < mRange[1].minValue() ) return;
  }
  xScreen = (int)( mPlotScale[0] * (value - mRange[0].minValue()) + 0.5);
  yScreen = - (int)( mPlotScale[1] * (value - mRange[1].minValue()) + 0.5);
	int xRight = xScreen; int yRight = yScreen;
  g.drawLine (
  	mPlotRectX + xRight, mPlotRectY + mPlotRectH + yRight,
  	mPlotRectX + xLeft, mPlotRectY + mPlotRectH + yLeft);
}//drawIdentityLine

protected final void drawCaptions (Graphics g) {
// makes and draws the captions at top and bottom of the plot;
// makeTopCaption and makeBottomCaption are supplied by the various kinds of plots
	if ( ( (!mMakeNewCaptions) || (mFullSize) ) ) return;
	mMakeNewCaptions = false;
	mTopCaption = makeTopCaption(g);
	mBottomCaption = makeBottomCaption(g);
  mTopWidth = g.getFontMetrics().stringWidth(mTopCaption);
  mBottomWidth = g.getFontMetrics().stringWidth(mBottomCaption);
	// do the drawing at top and bottom
 	int yOrigin = mPlotRectY / 2;
	int xOrigin = (mCurrentWidth - mTopWidth) / 2;
	g.setColor(getForeground());
  mPlotPanel.drawString (g,mTopCaption, xOrigin,  yOrigin, UPanel.MIDDLE);
	// The bottom caption is centred between the label baseline set by drawCoordinateGrid and the
	// canvas bottom.
	yOrigin = (mCurrentHeight + mBottomReference) / 2;
	xOrigin = (mCurrentWidth - mBottomWidth) / 2;
  	mPlotPanel.drawString (g, mBottomCaption, xOrigin, yOrigin, UPanel.MIDDLE);
}//drawCaptions

//********************************************************************************
//the following routines serve to notify user of conditions and current status
public final void writePrompt (String message)
{
	// While mAlertStage counts down, each prompt is swallowed so the alert stays visible. Example:
	// writeAlert sets 3, so the next three prompts are dropped.
	if (mAlertStage == 0) {
		mPromptPanel.writeMessage (message, false);
	}
	else mAlertStage--;
}//writePrompt

public final void alertStage (int alertStage)
{
// indicates number of new prompts needed before old prompts come back
	mAlertStage = alertStage;
}//alertStage

public final void writeAlert (String message)
// shows an alert, commonly that a requested action was not processed
{
  mPromptPanel.writeMessage (message, true);
  mAlertStage = 3;
}//writeAlert

public final void clearAlert ()
{
  mPromptPanel.writeMessage ("", false);
  mAlertStage = 0;
}//clearAlert

public final void writeCantStart ()
{
	if (mAlertStage == 0) {
  	mPromptPanel.writeMessage
  		("The data is unchanged", true); // try to convey the difference between success and failure
  		mAlertStage = 3; //monitor prompts for three steps
  	}
	// The counter is cleared right after being set, so following prompts replace this message at
	// once.
	mAlertStage = 0;
	mPlotPanel.selfRepaint();
}

public final void writeNoMemory ()
{
  mPromptPanel.writeMessage
  	("Insufficient memory to make calculation", true);
  	mAlertStage = 3; // monitor prompts for three steps
}

public final void writeCantCalculate ()
{
  mPromptPanel.writeMessage
  	("Can't start calculation until current orbit is complete - try again", true);
  	mAlertStage = 3; // monitor prompts for three steps
}

public final void writeOutOfRange () {
	mPromptPanel.writeMessage (
		"Out of range - bad choice of parameters or initial values",
		true);
  	mAlertStage = 3; // monitor prompts for three steps
}//writeOutOfRange

public final void writeSomeOutOfRange () {
	mPromptPanel.writeMessage (
		"Some iterations went out of range - interpret results with caution",
		true);
  	mAlertStage = 3; // monitor prompts for three steps
}//writeSomeOutOfRange


//********************************************************************************
//the following routine sets drawing flags and asks the plot panel to redraw
public final void paintNew()
{
	mWasCancelled = false;
	mPlotPanel.mPaintNew = true;
	mPlotPanel.mCanRefresh = false; // waits until previous plot has completed redraw
	mPlotPanel.selfRepaint();
}//paintNew

//********************************************************************************
// drawing primitives for points and lines

protected final void joinPoints ( double px1, double pz1, double px2, double pz2,
			double minX, double maxX, double minZ, double maxZ, Graphics gr)
// joins points  - clipping the line to the bounds described by minX etc.
{
	boolean isOK = false;
	// The segment is kept only if it overlaps the x bounds. The x clipping assumes px1 <= px2.
	if ( (px2 > minX) && (px1 < maxX) ) {
  	  if ( px1 < minX ) {
  		    // Linear interpolation moves the endpoint to the boundary along the segment.
  		    pz1 = pz1 + (pz2 - pz1) * (minX - px1) / (px2 - px1);
  		   px1 = minX;
  	  }
  	  if ( px2 > maxX ) {
  		    pz2 =  pz2 - (pz2 - pz1) * (px2 - maxX) / (px2 - px1);
  		   px2 = maxX;
  	  }
  	  // The z clipping is done separately for rising, falling and level segments. A segment wholly
  	  // outside z leaves isOK false.
  	  if ( (pz1 < pz2) && (pz1 < maxZ) && (pz2 > minZ) ) { // points climb
  		isOK = true;
  	    if ( pz1 < minZ ) {
  	    	px1 = px1 +(px2 - px1) * (minZ - pz1) / (pz2 - pz1);
  	    	pz1 = minZ;
  	    }
  	    if ( pz2 > maxZ ) {
  	    	px2 =  px2 - (px2 - px1) * (pz2 - maxZ) / (pz2 - pz1);
  	    	pz2 = maxZ;
  	    }
  	  }
  	  if ( (pz1 > pz2) && (pz1 > minZ) && (pz2 < maxZ) ) { // points drop
  		isOK = true;
  	    if ( pz1 > maxZ ) {
  	    	px1 = px1 + (px2 - px1) * (pz1 - maxZ) / (pz1 - pz2);
  	    	pz1 = maxZ;
  	    }
  	    if ( pz2 < minZ ) {
  	    	px2 = px2 - (px2 - px1) * (minZ - pz2) / (pz1 - pz2);
  	    	pz2 = minZ;
  	    }
  	  }
  	  if ( (pz1 == pz2) && (pz1 > minZ) && (pz1 < maxZ) ) isOK = true;  // horizontal
	} //if x2 > minX && x1 < max
	if (isOK) {
		gr.drawLine (
			mPlotRectX + (int)(mPlotScale[0] * (px1 - minX) + 0.5) ,
			mPlotRectY + mPlotRectH - (int)(mPlotScale[1] * (pz1 - minZ) + 0.5),
			mPlotRectX + (int)(mPlotScale[0] * (px2 - minX) + 0.5),
			mPlotRectY + mPlotRectH - (int)(mPlotScale[1] * (pz2 - minZ) + 0.5) );
  }
}//joinPoints

/**
 * The bit for row r of column c is bit r%32 of targetArray[c*maxCount + r/32]. Row 0 is the plot
 * bottom, screen y endY - 1.
 */
protected final int drawColumn (int [] targetArray, int column, int maxCount, int pixelDiff, Graphics gr)
// targetArray is a bit map of the plot; each column uses maxCount ints, 32 rows per int
// column = current value of x pixel position, runs 0 to mPlotRectW
// fills each run of set bits from the bottom of the plot rectangle upwards
// returns a count of the drawing operations made
{
	int xpos = mPlotRectX + column;
	int xdim = 1 + pixelDiff * 2;
	int numberOps = 0;
	int endY = mPlotRectY + mPlotRectH; // bottom of plot region
	int holdY;
	int [] pointer = new int [4]; //row, array index, bit index, bit mask
	pointer[0] = 0; pointer[1] = column * maxCount; pointer[2] = 0;
	pointer[3] = 1; //  1 << 0
	holdY = endY;
	// This walks rows bottom to top, skipping clear bits and filling each set run with one
	// rectangle. The rectangle is widened by pixelDiff on every side.
	while (pointer[0] < mPlotRectH) {
		if  ( (targetArray[pointer[1]] & pointer[3]) == 0) { // is blank at start
      	holdY = holdY - 1;
      	stepInt(pointer);
      	while ( (pointer[0] < mPlotRectH) &&
					((targetArray[pointer[1]] & pointer[3]) == 0) ) {
		      holdY = holdY - 1;
      		stepInt(pointer);
      	} // while isZero && same column
		} //if blank at start
		else { // now have a run of set bits
			endY = holdY;
			stepInt(pointer);
			while ( (pointer[0] < mPlotRectH) &&
				((targetArray[pointer[1]] & pointer[3]) != 0) ) {
  		   holdY = holdY - 1;
      	stepInt(pointer);
	  	}//while not end or against boundary
			gr.fillRect (xpos - pixelDiff, holdY - pixelDiff, xdim, xdim + endY - holdY);
			// Each fill counts as 20 operations in the returned work estimate.
			numberOps = numberOps + 20;
// set holdY for next run at point just above end point
			holdY = holdY - 1;
		} // else not start with blank
	} // while pointer[0] < mPlotRectH
	return (numberOps);
}//drawColumn


private void stepInt(int[] ints) {
	ints[0] = ints[0] + 1;//row
	ints[2] = ints[2] + 1;//bit index
	ints[3] = ints[3] << 1;//bit mask, 1 << bit index
	// This moves to the next int after bit 31. The mask is reset to 1 because a shift would
	// overflow.
	if(ints[2] > 31) {
		ints[1] = ints[1] + 1;//array index
		ints[2] = 0; //bit index
		ints[3] = 1;
	} // if bit index > 31
}//stepInt

protected final void drawOrbit (int firstColor, int [] pixelRadius, boolean alwaysAlt, int maxCount, Graphics gr)
// draws orbit(s) using mOrbitPixels[0] and pixelRadius[0]
// if alwaysAlt, mOrbitPixels[1] is painted with radius pixelRadius[1]
{
// put points onto screen
	gr.setColor (sColor[firstColor]);
	for (int column = 0; column <= mPlotRectW; column++)
		drawColumn (mOrbitPixels[0], column, maxCount, pixelRadius[0], gr);
	if (alwaysAlt) {
		// The alternate orbit uses firstColor + 2. The block layout is: +0 orbit, +1 basin, +2 alt
		// orbit, +3 alt basin, +4 and +5 further basins, +6 and +7 fixed points.
		gr.setColor (sColor[firstColor + 2]);
		for (int column = 0; column <= mPlotRectW; column++)
			drawColumn (mOrbitPixels[1], column, maxCount, pixelRadius[1], gr);
	}
}//drawOrbit

protected final void drawSlice (int lowColumn, int highColumn, int colorIndex,
	int [] pixelRadius, boolean showBasins, boolean showAlt, boolean showOrbits,
	boolean showCurve, int maxCount, Graphics gr)
// draws basins, orbits and zero curves between lowColumn and highColumn
// if showAlt, the second basin and orbit maps are painted too
{
	// Columns 0 and mPlotRectW lie on the frame border, so they are excluded to leave the frame
	// intact.
	if (lowColumn == 0) lowColumn++;
	if (highColumn == mPlotRectW) highColumn--;
	if (showBasins) {
		// paint new basin
		gr.setColor (sColor[colorIndex + 1]);
		for (int column = lowColumn; column <= highColumn; column++)
			drawColumn (mBasinPixels[0], column, maxCount, 0, gr);
		if (showAlt) { //paint old basin
			gr.setColor (sColor[colorIndex + 3]);
			for (int column = lowColumn; column <= highColumn; column++)
				drawColumn (mBasinPixels[1], column, maxCount, 0, gr);
		}
		gr.setColor (sColor[colorIndex + 4]);
		for (int column = lowColumn; column <= highColumn; column++)
			drawColumn (mBasinPixels[2], column, maxCount, 0, gr);
		gr.setColor (sColor[colorIndex + 5]);
		for (int column = lowColumn; column <= highColumn; column++)
			drawColumn (mBasinPixels[3], column, maxCount, 0, gr);
// put points onto screen
		if (showOrbits) {
			// Orbits start one column further left than basins, since orbit dots have width and
			// could otherwise be overpainted.
			if (lowColumn > 1) lowColumn--;
			gr.setColor (sColor[colorIndex]);
			for (int column = lowColumn; column <= highColumn; column++)
				drawColumn (mOrbitPixels[0], column, maxCount, pixelRadius[0], gr);
			if (showAlt) {
				gr.setColor (sColor[colorIndex + 2]);
				for (int column = lowColumn; column <= highColumn; column++)
					drawColumn (mOrbitPixels[1], column, maxCount, pixelRadius[1], gr);
			}
		} //if showOrbits
	} //if showBasins
	if (showCurve) {
		gr.setColor (sColor[colorIndex + 1]);
		for (int column = lowColumn; column <= highColumn; column++)
			drawColumn (mZeroCurvePixels[0], column, maxCount, 0, gr);
		gr.setColor (sColor[colorIndex + 3]);
		for (int column = lowColumn; column <= highColumn; column++)
			drawColumn (mZeroCurvePixels[1], column, maxCount, 0, gr);
	} //if
} //drawSlice


protected final void drawFixedPoints(int firstColor, Graphics gr)
// draws fixed points: + for stable, x for unstable
// firstColor = first color index for the mapping
{
	// A null mFixedPointList throws here. An empty one draws nothing.
	if ( (mFixedPointList.length <= 0) ) return;
	int pixelPos, xPos, zPos, minX, maxX, minZ, maxZ;
	for (int i = 0; i < mFixedPointList.length; i++) {
		if ( mFixedPointList[i].stable() ) {
			pixelPos = 5;
			gr.setColor (sColor[firstColor + 6]);
		}
		else {
			pixelPos = 4;
			gr.setColor (sColor[firstColor + 7]);
		}
		xPos = mFixedPointList[i].kxPos(); zPos = mFixedPointList[i].kyPos();
		// The marker is clipped to the plot rectangle. Stable points use a 5-pixel half width,
		// unstable ones 4.
		minX = mPlotRectX + xPos - pixelPos; maxX = mPlotRectX + xPos + pixelPos;
		minZ = mPlotRectY + mPlotRectH - zPos - pixelPos;
		maxZ = mPlotRectY + mPlotRectH - zPos + pixelPos;
		zPos = mPlotRectY + mPlotRectH - zPos;
		xPos = mPlotRectX + xPos;
		if (minX < mPlotRectX) { minX = mPlotRectX; }
		if (maxX > mPlotRectX + mPlotRectW) { maxX = mPlotRectX + mPlotRectW; }
		if (minZ < mPlotRectY) { minZ = mPlotRectY; }
		if (maxZ > mPlotRectY + mPlotRectH) { maxZ = mPlotRectY + mPlotRectH; }

		if (mFixedPointList[i].stable()) {
			gr.drawLine(
				minX, zPos, maxX, zPos);
			gr.drawLine(
				xPos, maxZ, xPos, minZ);
		}
		else {
			gr.drawLine(
				minX, minZ, maxX, maxZ);
			gr.drawLine(
				minX, maxZ, maxX, minZ);
		} // if not stable
	} // for each fp
}//drawFixedPoints

protected int findFixedPoint(int xPos, int yPos, double [] position )
// finds the fixed point nearest the mouse position and returns POINT_FOUND or NOT_FOUND
// position[] is not used here
{
	int numberOfPoints = mFixedPointList.length;
	if (numberOfPoints <= 0) return NOT_FOUND; // no fpts
	// Distances are squared pixels. A match needs fewer than 100, that is within 10 pixels. The
	// starting value 100000 also caps the search.
	int minIndex = 0, dist, minDist = 100000;
	boolean found = false;
	// The mouse position is converted to the fixed points' frame: x from the plot left, y up from
	// the plot bottom.
	xPos = xPos - mPlotRectX;     yPos = mPlotRectY + mPlotRectH - yPos;

	for (int i = 0; i < numberOfPoints; i++) {
		dist = (xPos - mFixedPointList[i].kxPos()) * (xPos - mFixedPointList[i].kxPos()) +
			(yPos - mFixedPointList[i].kyPos()) * (yPos - mFixedPointList[i].kyPos());
		if ( dist < minDist ) {
			minDist = dist; minIndex = i;
			if (minDist < 100) found = true;
		}
	}
	if (!found) return NOT_FOUND;
	mFixedPointIndex = minIndex;
	return POINT_FOUND;
}//findFixedPoint

protected void displayFixedPoint () {
// shows the information of the selected fixed point
	String message = mFixedPointList[mFixedPointIndex].getInfo();
	if (mAlertStage == 0) mPromptPanel.writeMessage (message, false);
	else mAlertStage--;
	// mAlertStage is forced to 5 afterwards, so the info stays up over the next five prompts.
	mAlertStage = 5;
}//displayFixedPoint

} // Plot
