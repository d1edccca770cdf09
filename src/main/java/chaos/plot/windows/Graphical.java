/*
 * Draws a one-dimensional map's chosen compositions, plus an identity line and a cobweb of
 * iterates, as one plot window that reads its settings from control-panel fields and tools. Up to
 * two graphs are kept: each pixel column's function value goes into mSaveVal, and mGoodNumber
 * marks which columns of that cache are still good, so redraws and horizontal scrolls reuse
 * values. processMessage turns field, tab and tool events into state changes and sets mWasChanged
 * to ask for a redraw. initDrawGraph reads the fields and sizes the caches before drawGraph runs.
 * drawGraph is then called again and again, returning false to yield until the curves and the
 * cobweb are finished.
 */
package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Scroller;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

public class Graphical extends AppPlot
{
	/**
	 * Upper limits for the composition and iteration fields, the default iteration count, and the
	 * largest composition whose cobweb can be shown.
	 */
	private static int MAX_COMP = 1000000;
	private static int MAX_ITERS = 1000000;
	private static int ITERS = 32;
	private static int MAX_COMP_ITERS = 8;

// File data
	public static int sUntitledNumber = 0;
	
// Default colors
	public static int sFirstColor = 0;
	/**
	 * Three palette slots starting at sFirstColor: graph 1, graph 2 and the cobweb lines, in that
	 * order.
	 */
	public static int sNumberOfColors = 3;

// User input fields
	private GroupBox mParameterGroup;
	private CPInput mParameterField;
	private CPInput mComposition1Field;
	private CPInput mComposition2Field;

	private GroupBox mIterationGroup;
	private CPInput mInitialField;
	private CPInput mItersField;
	private Scroller mDelayScroller;

// Tools
	private Tool mShowLineTool;
	private Tool mShowIterationsTool;
	
// File data and modified ranges.
	protected GroupBoxTab mParameterGroupTab;
	protected Maps mMaps;
	protected boolean mShowSecondGraph;
	protected double mInitialValue;
	protected int mIterations;
	protected int mParameterTab;
	/**
	 * Composition number for each graph; mComp[1] is 0 while graph 2 is hidden, which also zeroes
	 * its term in the work estimate.
	 */
	protected int[] mComp;
	protected boolean mShowIterations;
	/**
	 * Saved cobweb on/off states, so that the line and fixed-point tools can switch iterations off
	 * for a while and later bring them back.
	 */
	protected boolean mShowIterationsLatent, mShowIterationsLatent2;
	protected int mDelay;
	protected int mZoomTypeLatent;

// Internal data
	private int mIterationComposition;
	/**
	 * Vertex buffers for the three-point arrow triangles drawn in drawDirect.
	 */
	private int mXPts[];
	private int mYPts[];
	/**
	 * Each row is the two-element array handed to Maps.calculateFunction, and element 0 is read
	 * back as the result; row 1 also holds the next cobweb value.
	 */
	private double[][] mxVal;		/* Map x values for composition number */
	/**
	 * Map value for each pixel column 0..mPlotWidth, per graph; these are function values, not
	 * pixel rows.
	 */
	private double[][] mSaveVal;
	/**
	 * Inclusive [first, last] column range of mSaveVal that is valid per graph; {0, -1} means
	 * empty.
	 */
	private int[][] mGoodNumber;
	private int mPlotWidth;		
	private int mPlotHeight;		
	private int mStartingColumn;	
	private boolean mFirstIteration;
	/**
	 * Number of cobweb steps drawn so far in the current pass.
	 */
	private int mNextIteration;
	private int mFractionCount;
	/**
	 * Rough total work for the progress fraction: 10 per column plus the composition count for
	 * each column not cached.
	 */
	private int mEstimatedCount;
	/**
	 * Pixel offsets of the last cobweb step, kept so drawDirect can draw its arrows; each is
	 * clamped to the plot.
	 */
	private int mxPos1, myPos1, mxPos2, myPos2;
	private double[] mFixedPoint;
	private int mPeriod;


	public Graphical (UStream p_UStream)
	{
		// The pre-increment gives each new window the next number, 1, 2, 3...
		super (p_UStream, true, ++sUntitledNumber);
	}



	/**
	 * Fills the three palette slots used by graph 1, graph 2 and the cobweb.
	 */
	public static void initDefaultColors()
	{
		changeColor (sFirstColor, sGrey4);
		changeColor (sFirstColor+1, sDarkRed);
		changeColor (sFirstColor+2, sBlue);
	}



/********************************  INITIALIZATION METHODS  ********************************/

	protected final void finishCreate()
	{
		// The number passed as the third argument to each control below comes back as p_Message in
		// processMessage: 61 for the parameter and composition fields, 52 for the tab, 32 for the
		// cobweb fields and 92 for the delay scroller.
		addMenus (this);

	// Map and parameter fields
		mParameterGroup = new GroupBox ("Map settings");
		mChoose = new Choose (mParameterGroup, this);
		mChoose.addItems (1);
		new CPLabel (mParameterGroup, -1, "Parameter");
		mParameterField = new CPInput (mParameterGroup, -1, 61, "", this);
		// The tab picks which graph's composition field is shown and which graph the cobweb and
		// fixed-point tools act on.
		mParameterGroupTab = new GroupBoxTab (mParameterGroup, "Graph 1", "Graph 2",
										sColor[sFirstColor], sColor[sFirstColor+1], 52,
										"Click to set composition for each graph - blank to hide graph 2", this);
		new CPLabel (mParameterGroup, -1, "Composition");
		mComposition1Field = new CPInput (mParameterGroup, 0, 61, "", this);
		mComposition2Field = new CPInput (mParameterGroup, 1, 61, "", this);
		// A blank graph 2 field is how the user hides the second graph.
		mComposition2Field.blankAllowed();
		mControlPanel.add (mParameterGroup);

	// Cobweb diagram fields
		mIterationGroup = new GroupBox ("Cobweb diagram");
		new CPLabel (mIterationGroup, -1, "Initial value");
		mInitialField = new CPInput (mIterationGroup, -1, 32, "Enter initial x value", this);
		new CPLabel (mIterationGroup, -1, "Iterations");
		mItersField = new CPInput (mIterationGroup, -1, 32, "", this);
		new CPLabel (mIterationGroup, -1, "Fast <--> Slow");
		mDelayScroller = new Scroller (mIterationGroup, -1, 0, false, 92, this);
		mControlPanel.add (mIterationGroup);
 
	// Tools
		mFixedPointsInfoTool = new Tool (Tool.FIXED_POINTS_INFO, mToolPanel, this);
		mShowLineTool = new Tool (Tool.SHOW_LINE, mToolPanel, this);
		mShowIterationsTool = new Tool (Tool.SHOW_ITERATIONS, mToolPanel, this);

	// Initialize parameters
		Plot.sCurrentType = 0;
		// The sizes below are fixed at two graphs; the mSaveVal rows are set up in initDrawGraph
		// once the plot width is known.
		mMaps = new Maps();

	// Make arrays
		mGoodNumber = new int[2][2];
		mSaveVal = new double[2][];
		mxVal = new double[2][2];
		mComp = new int[2];
		mXPts = new int[3];
		mYPts = new int[3];
		mFixedPoint = new double[2];

		// A width of 0 makes the first initDrawGraph call allocate the caches.
		mPlotWidth = 0;
		mPlotHeight = 0;
		mStartingColumn = 0;
		
		// Animation delay; drawGraph sleeps mDelay*mDelay per cobweb step, so the default 6 gives
		// 36.
		mDelay = 6;
		mShowLine = true;
		mShowIterations = true;
		mShowIterationsLatent = true;
		mShowIterationsLatent2 = true;
	}



	/**
	 * Puts keyboard focus on the parameter field.
	 */
	protected final void initFocus()
	{
		mParameterField.requestFocus();
	}



/********************************  RANGE METHOD  ********************************/

	protected final void selectNewMap (int p_NumberOfMap)
	{
	// Select the map
		if (p_NumberOfMap < 0)
		{
			// A negative map number selects the default one-dimensional map and asks for a panel
			// refresh.
			mMaps.selectMap1D();
			mRefreshControlPanel = true;
		}
		else
			mMaps.selectMap (p_NumberOfMap);

	// Initialize some maps parameters
		mComp[0] = 1;
		// Graph 2 starts hidden with composition 0, and graph 1 shows the map itself.
		mComp[1] = 0;
		mShowSecondGraph = false;
		mInitialValue = mMaps.variableDefault(1);
		// Cobweb count goes back to the default 32 iterations.
		mIterations = ITERS;
		mParameterTab = 0;
	}



	/**
	 * Copies the map's parameter, composition and cobweb settings into the fields; with a full
	 * reset the ranges return to their defaults, otherwise only the scroll bars are reset.
	 */
	protected final void selectNewMap (boolean p_FullReset)
	{
	// Display and save map parameters
		mParameterField.initDoubleField (mMaps.paramValue(0), mMaps.paramValueMin(0), mMaps.paramValueMax(0));
		mParameterField.setPrompt ("Enter parameter value " + mMaps.paramName(0));
		mComposition1Field.initIntegerField (mComp[0], 1, MAX_COMP);
		mComposition1Field.setPrompt ("Enter composition number for Graph 1");
		// When graph 2 is hidden, the two-argument form is used and mComp[1] is not shown.
		if (mShowSecondGraph)
			mComposition2Field.initIntegerField (mComp[1], 1, MAX_COMP);
		else
			mComposition2Field.initIntegerField (1, MAX_COMP);
		mComposition2Field.setPrompt ("Enter composition number for Graph 2");
		// Records which composition the cobweb refers to, so processMessage can detect a later
		// change.
		mIterationComposition = mComp[mParameterTab];
		mInitialField.initDoubleField (mInitialValue, mMaps.variableMin(0), mMaps.variableMax(0));
		mInitialField.setPrompt ("Enter initial x value for cobweb plot");
		mItersField.initIntegerField (mIterations, 1, MAX_ITERS);
		mItersField.setPrompt ("Enter number of iterations to display in cobweb plot");

	// Display and save range parameters
		mAxisName[0] = "x";
		// Only the vertical axis label changes for map 14.
		if (mMaps.currentMap() == 14)
			mAxisName[1] = "C(x)";
		else
			mAxisName[1] = "f(x)";

		// Both axes use the range of variable 0 because the y axis shows f(x) in the same space as
		// x, which keeps the identity line on the diagonal.
		mDefaultMinValue[0] = mMaps.variableDefaultMin (0);
		mDefaultMaxValue[0] = mMaps.variableDefaultMax (0);
		mDefaultMinValue[1] = mMaps.variableDefaultMin (0);
		mDefaultMaxValue[1] = mMaps.variableDefaultMax (0);
		mRange[0].initLimits (mMaps.variableMin(0), mMaps.variableMax(0), 1.0e-7);
		mRange[1].initLimits (mMaps.variableMin(0), mMaps.variableMax(0), 1.0e-7);

	// Selections
		mShowLineTool.setState (mShowLine);
		mShowIterationsTool.setState (mShowIterations);
		resetZoomTools();

		if (p_FullReset)
			resetRanges (true, 0.0, 0.0, 0.0, 0.0);
		else
			resetScrollBars();

		mChoose.selectItem (mMaps.currentMap());
	}



	/**
	 * Brings the tab and the delay scroller into line with the stored state before the base class
	 * refreshes the other fields.
	 */
	protected final void refreshControlPanel()
	{	
	// GroupBoxTab
		if (mParameterTab != mParameterGroup.getTab())
			mParameterGroup.setTab (mParameterTab);

	// Delay
     	mDelayScroller.reset (mDelay, 4, 0, 30);

	// Other fields
		super.refreshControlPanel();
	}



/********************************  REDRAW METHODS  ********************************/

	protected final void processMessage (int p_Message, int p_Data)
	{
	// Defaults
		int showIterationsControlPanel = 0;

	// Do when drawing not in progress only
		if (mPlotPanel.drawingComplete())
		{
		// Get new map parameters
			if (p_Message == 51 && p_Data != mMaps.currentMap())
			{
				// A new map resets to graph 1 only, reloads every field with a full range reset,
				// and drops both column caches.
				mParameterTab = 0;
				mShowSecondGraph = false;
				mRefreshControlPanel = true;
				selectNewMap (p_Data);
				selectNewMap (true);
				killSavedData();
				mWasChanged = true;
			}

		// Get parameter data
			if (p_Message == 1 || p_Message == 61 || p_Message == 32)
			{
				// The parameter field is read and applied even when it has not changed; the caches
				// are cleared only if a change has already been flagged.
				if (mParameterField.inputDouble())
					mWasChanged = true;
				mMaps.resetParamValue (0, mParameterField.doubleValue());
				if (mWasChanged)
					killSavedData();

				// Only the graph whose composition changed loses its cache, so the other graph's
				// values are reused.
				if (mComposition1Field.inputInteger())
				{
					mComp[0] = mComposition1Field.integerValue();
					killSavedData (0);
					mWasChanged = true;
				}
				// Whether graph 2 is shown depends only on its field being blank; hiding it sets
				// mComp[1] to 0.
				boolean t_ShowSecond = !mComposition2Field.checkForBlankField();
				if (t_ShowSecond != mShowSecondGraph)
					mWasChanged = true;
				mShowSecondGraph = t_ShowSecond;
				if (!mShowSecondGraph)
					mComp[1] = 0;
				if (mShowSecondGraph  &&  mComposition2Field.inputInteger())
				{
					mComp[1] = mComposition2Field.integerValue();
					killSavedData (1);
					mWasChanged = true;
				}
			}

		// Get cobweb parameters
			if (p_Message == 1 || p_Message == 61)
			{
				// Message 32 is absent from this check, so these two fields are read here only for
				// messages 1 and 61; message 32 reads them further down.
				if (mInitialField.inputDouble())
					mWasChanged = true;
			
				if (mItersField.inputInteger())
					mWasChanged = true;

				// A cancelled drawing is always redrawn on the next apply.
				if (mWasCancelled)
					mWasChanged = true;

			// Give help message if no parameters cause redraw
				if (p_Message == 61  &&  !mWasChanged)
					writeCantStart();
			}

		// Graph tab
			if (p_Message == 52)
			{
				// p_Data is the tab index, 0 or 1, and the cobweb then follows that graph's
				// composition.
				mParameterTab = p_Data;
				showIterationsControlPanel = 1;
				mRefreshControlPanel = true;
			}

		// Line and cobweb
			if (p_Message == 10)
			{
				// Turning the line back on restores the saved cobweb state; turning it off hides
				// the cobweb too, saving its state so it can return.
				if (mShowLineTool.getState())
					showLine();
				else
				{
					mShowLine = false;
					mShowIterationsLatent2 = false;
					if (mShowIterationsTool.getState())
					{
						mShowIterationsLatent = mShowIterations;
						mShowIterationsLatent2 = false;
						mShowIterations = false;
					}
					if (mShowIterations != mShowIterationsTool.getState())
						mRefreshControlPanel = true;
					// Zoom type 32 is the one set by the fixed-point tool; leaving line mode puts
					// back the zoom type saved then.
					if (getZoomType() == 32)
						setZoomType (mZoomTypeLatent);
				}
				mWasChanged = true;
			}

		// Iterations
			if (p_Message == 11)
			{
				// All three cobweb flags follow the tool, and a cobweb needs the identity line, so
				// turning it on also shows the line.
				mShowIterations = mShowIterationsTool.getState();
				mShowIterationsLatent = mShowIterations;
				mShowIterationsLatent2 = mShowIterations;
				if (mShowIterations  &&  !mShowLineTool.getState())
					mShowLine = true;
				mWasChanged = true;
				mRefreshControlPanel = true;
			}

		// Fixed point
			if (p_Message == 20)
			{
				// Saves the current zoom type so that message 10 can restore it; if the line must
				// be shown, the cobweb stays off.
				mZoomTypeLatent = getZoomType();
				setZoomType (32);
				if (!mShowLine)
				{
					mShowIterationsLatent = false;
					showLine();
					mWasChanged = true;
				}
			}

		// Plot iterations
			if (p_Message == 32)
			{
				mWasChanged = true;
				// The cobweb fields are read only to take in the new values; the redraw is forced
				// on the line above anyway.
				mInitialField.inputDouble();
				mItersField.inputInteger();
			
				if (!mShowIterations)
				{
					// The previous off state goes into mShowIterationsLatent before the cobweb is
					// turned on.
					mShowIterationsLatent = mShowIterations;
					mShowIterations = true;
					if (!mShowLineTool.getState())
						mShowLine = true;
				}
			}

		// Redraw animated cobweb on reset
			if (p_Message == 1  &&  mShowIterations  &&  mDelay > 0)
				mWasChanged = true;

		// Sometimes need to turn Iterations on after mWasChanged
			if ((mWasChanged || showIterationsControlPanel != 0)  &&  mShowIterationsLatent2)
				mShowIterations = true;

		// Iterations on
			if (mShowIterations  &&  (p_Message == 1 || p_Message == 32
				|| p_Message == 61 || p_Message == 52
				|| p_Message == 10 || p_Message == 11))
			{
				// A cobweb is allowed only for compositions 1 to 8, and only when the drawn graph
				// matches the fields; a new composition on the active tab forces a redraw.
				if (mComp[mParameterTab] > 0  &&  mComp[mParameterTab] <= MAX_COMP_ITERS  &&  checkFieldsNotChanged())
				{
					if (mComp[mParameterTab] != mIterationComposition)
						mWasChanged = true;
				}
				else
				{
					if (checkFieldsNotChanged() == false)
					{
						// Fields edited but not yet applied: the cobweb is turned off, and the
						// state is saved in mShowIterationsLatent2 so the next redraw turns it
						// back on.
						writeAlert ("Cant show iterations until current graph is updated - try again");
						mShowIterationsLatent2 = mShowIterations;
						mShowIterations = false;
						mWasChanged = true;
					}
					else
					{
						// Reached for composition 0, a hidden graph 2, or anything above
						// MAX_COMP_ITERS; the cobweb stays off until the user turns it on again.
						writeAlert ("Can only show iterations of 1st - 8th compositions");
						mShowIterations = false;
						mWasChanged = true;
					} 
				}
				
				// Stored even on failure, so a later composition change is compared against this
				// value.
				mIterationComposition = mComp[mParameterTab];
			}
		}

	// Get delay value
		if (p_Message == 92  &&  mDelay != mDelayScroller.getValue())
		{
			// The delay is read outside the drawingComplete check, so it can change while a cobweb
			// is animating; it marks the file as unsaved.
			mUStream.setFileIsSaved(false);
			mDelay = mDelayScroller.getValue();
		}

	// Refresh panel when the tab changed without a redraw
		if (p_Message == 52  &&  !mWasChanged)
			mRefreshControlPanel = true;

	// Selections
		mShowLineTool.setState (mShowLine);
		// Keeps both tool buttons in line with any flags changed above.
		mShowIterationsTool.setState (mShowIterations);
	}



	/**
	 * Returns false when the column caches cannot be allocated.
	 */
	protected final boolean initDrawGraph()
	{
	// Defaults
		mPlotPanel.setSleepTime(20);

	// Read fields
		initPlotRect();
		mParameterField.resetField();
		mComposition1Field.resetField();
		mComposition2Field.resetField();
		mInitialField.resetField();
		mItersField.resetField();
		// The cobweb start value and iteration count are taken from the fields here, not in
		// processMessage.
		mInitialValue = mInitialField.doubleValue();
		mIterations = mItersField.integerValue();

	// Dimension arrays
		if (mPlotWidth != mPlotRectW)
		{
			// A width change makes every cached column stale, so both caches are cleared and
			// drawing restarts at column 0.
			mPlotWidth = mPlotRectW;
			mPlotHeight = mPlotRectH;
			killSavedData();
			mStartingColumn = 0;
			try
			{
	 			// Sized width+1 because columns 0 through mPlotWidth inclusive are computed.
	 			mSaveVal[0] = new double[mPlotWidth+1];
  				mSaveVal[1] = new double[mPlotWidth+1];
			}
			catch (OutOfMemoryError e)
			{
				// Returning false leaves this window without caches.
				Controller.logException ("Graphical ".concat(e.toString()));
				writeNoMemory();
				return false;
			}
		}

	// Scale
		mPlotHeight = mPlotRectH;
		// The height is refreshed on every call; it does not invalidate the cache because mSaveVal
		// holds map values and drawSlice scales them to pixels.
		return true;
	}



	/**
	 * Called repeatedly; returns false to yield for a screen update, resuming at mStartingColumn,
	 * and true once the curves and the cobweb are done.
	 */
	protected final boolean drawGraph (Graphics p_g)
	{
	// Draw coordinates if needed
		int t_Work = 0;
		if (!mCoordinateGridDrawn)
		{
			drawCoordinateGrid (p_g, true);
			drawCaptions (p_g);
		}

	// Initialize counts
		if (mStartingColumn == 0)
		{
			// Example: width 400, graph 1 cache empty {0,-1}, composition 2, graph 2 hidden: 4000
			// + 401*2 = 4802.
			mEstimatedCount = 10 * mPlotWidth +
						(mPlotWidth - mGoodNumber[0][1] + mGoodNumber[0][0]) * mComp[0] +
						(mPlotWidth - mGoodNumber[1][1] + mGoodNumber[1][0]) * mComp[1];
			mFractionCount = 0;
		}
		// Both loops below run over graph 1, plus graph 2 only when it is shown.
		int t_Graphs;
		if (mShowSecondGraph)
			t_Graphs = 2;
		else
			t_Graphs = 1;

	// Calculate and display map
		if (mStartingColumn < mPlotWidth)
		{
		// Calculate map function for each slice
			double t_dX = 1/mPlotScale[0];
			// Each column's x is the range minimum plus t_iX pixel widths, since 1/mPlotScale[0]
			// is the x span of one pixel.
			for (int t_iX = mStartingColumn; t_iX <= mPlotWidth; t_iX ++)
			{
				mxVal[0][0] = mRange[0].minValue() + t_iX * t_dX;
				// Graph 2 gets its own copy of x because the graph 1 calculation overwrites
				// mxVal[0][0].
				mxVal[1][0] = mxVal[0][0];
				for (int t_Gr = 0; t_Gr < t_Graphs; t_Gr ++)
				{
				// Map calculation
					if (t_iX >= mGoodNumber[t_Gr][0] && t_iX <= mGoodNumber[t_Gr][1])
						mxVal[t_Gr][0] = mSaveVal[t_Gr][t_iX];
					else
					{
						// Only uncached columns are computed; work is counted as the number of
						// composed map calls.
						mMaps.calculateFunction (mxVal[t_Gr], mComp[t_Gr]);
						mSaveVal[t_Gr][t_iX] = mxVal[t_Gr][0];
						t_Work += mComp[t_Gr];
					}

				// Save range for this map
					if (t_iX >= mGoodNumber[t_Gr][0])
						mGoodNumber[t_Gr][0] = 0;
					// Once a pass reaches a graph's first valid column, that column and everything
					// before it have been computed, so the valid range starts at 0 and grows to
					// the right.
					if (t_iX > mGoodNumber[t_Gr][1])
						mGoodNumber[t_Gr][1] = t_iX;
				}

			// Do only 10000 operations before returning to do screen update
				mFractionCount += 10;
				// Yields after more than 10000 map calls, but not within 4 columns of the slice
				// start or 2 columns of the right edge, so each slice has some width and the final
				// slice is not split off.
				if (t_Work > 10000  &&  t_iX > mStartingColumn + 4  && t_iX < mPlotWidth - 2)
				{
					// Only the columns computed so far are drawn before returning.
					drawSlice (mStartingColumn, t_iX, p_g);
					mStartingColumn = t_iX + 1;
					mFractionCount +=t_Work;
					mFraction = (double)mFractionCount / (double)mEstimatedCount;
					return false;
				}
			}
			// Final slice; mNextIteration goes back to 0 so the cobweb restarts after a full curve
			// pass.
			drawSlice (mStartingColumn, mPlotWidth, p_g);
			mStartingColumn = mPlotWidth;
			mFractionCount = 0;
			mFraction = 1.0;
			mNextIteration = 0;
		}

	// Display plot iterations
		if (mShowIterations  &&  mIterationComposition > 0  &&  mIterationComposition <= MAX_COMP_ITERS)
		{
			// The first step of a pass starts from the field's initial value and draws its first
			// vertical line up from the bottom edge.
			if (mNextIteration == 0)
			{
				mFirstIteration = true;
				mxVal[0][0] = mInitialValue;
				mFraction = 0.0;
			}

			// With no delay, long cobwebs are drawn 100 steps per call; example: 350 iterations
			// gives batches at 0, 100 and 200, then the last 150 in one call.
			if (mDelay == 0  &&  mIterations - mNextIteration - 1 > 100)
			{
				displayIterations (mIterationComposition, 100, p_g);
				mNextIteration += 100;
				mFraction = (double)mNextIteration/(double)mIterations;
				return false;
			}
			else
			{
				// With a delay, each call draws one step, and the panel's sleep time is the square
				// of the delay.
				if (mDelay > 0)
				{
					if (mIterations > mNextIteration)
					{
						mPlotPanel.setSleepTime (mDelay*mDelay);
						displayIterations (mIterationComposition, 1, p_g);
						mNextIteration += 1;
						mFraction = (double)mNextIteration/(double)mIterations;
						return false;
					}
				}
				else
				{
					// After the final unanimated batch the curves are redrawn over the cobweb
					// lines.
					displayIterations (mIterationComposition, mIterations - mNextIteration, p_g);
					mFraction = 1.0;
					drawSlice (0, mPlotWidth, p_g);
				}
			}
		}

	// Done
		return true;
	}



	/**
	 * Forces the grid and the curves to be drawn again on the next pass; the column caches are
	 * kept.
	 */
	protected final void resetDrawGraph()
	{
		mCoordinateGridDrawn = false;
		mStartingColumn = 0;
	}



	/**
	 * Shows the parameter as typed in the field, not the stored map value.
	 */
	protected final String makeTopCaption (Graphics p_g)
	{
		String t_Caption = "Graphical Analysis: " + Maps.nameOfMap(mMaps.currentMap());
		t_Caption = t_Caption.concat (", ");
		t_Caption = t_Caption + mMaps.paramName(0);
		t_Caption = t_Caption.concat (" = ");
		t_Caption = t_Caption + mParameterField.getText();
		return t_Caption;
	}



	/**
	 * Graph 2's composition is included only while that graph is shown.
	 */
	protected final String makeBottomCaption (Graphics p_g)
	{
		String t_Caption = "Composition: Graph 1, n = " + mComposition1Field.getText();
		if (mShowSecondGraph)
			t_Caption = t_Caption.concat (", Graph 2, n = " + mComposition2Field.getText());
		return t_Caption;
	}



/********************************  ZOOM METHOD  ********************************/

	protected final void horizontalScroll (int p_Delta)
	{
		// Turns the scroll amount into pixel columns; example: p_Delta 5, width 400, range span
		// 100 gives 20 columns.
		int t_RangeWidth = mRange[0].upperNum() - mRange[0].lowerNum();
		int t_Delta =  p_Delta * mPlotWidth / t_RangeWidth;
		// Both caches are shifted, even when graph 2 is hidden.
		for (int t_Gr = 0; t_Gr < 2; t_Gr ++)
		{
			if (t_Delta > 0)
			{
				// Scrolling right moves values left by t_Delta columns, and the top of the valid
				// range drops by the same amount.
				for (int t_iX = t_Delta; t_iX <= mPlotWidth; t_iX ++)
					mSaveVal[t_Gr][t_iX - t_Delta] = mSaveVal[t_Gr][t_iX];
				mGoodNumber[t_Gr][1] -= t_Delta;
			}
			if (t_Delta < 0)
			{
				// Scrolling left copies from the right end down, so no value is overwritten before
				// it is moved, and the start of the valid range rises.
				for (int t_iX = mPlotWidth + t_Delta; t_iX >= 0; t_iX --)
					mSaveVal[t_Gr][t_iX - t_Delta] = mSaveVal[t_Gr][t_iX];
				mGoodNumber[t_Gr][0] -= t_Delta;
			}
		}
	}




/********************************  MISCELLANEOUS METHODS  ********************************/

	protected final void killSavedData()
	{
		// Clears both graphs' caches.
		killSavedData (0);
		killSavedData (1);
	}



	/**
	 * Draws the arrow heads for the most recent cobweb step, only while the cobweb is animated.
	 */
	protected final void drawDirect (Graphics p_g)
	{
	// Draw the current cobweb step
		if (mShowIterations  &&  mDelay != 0)	
		{	
			int mx0 = mPlotRectX;
			int my0 = mPlotRectY + mPlotHeight;

			// Arrows take the active graph's color, not the cobweb color.
			if (mParameterTab == 0)
				mPlotPanel.setColor (p_g, sColor[sFirstColor]);
			else
				mPlotPanel.setColor (p_g, sColor[sFirstColor+1]);

			// Draw arrow at the end of the vertical line
			if (mxPos1 != 0  &&  mxPos1 != mPlotWidth  &&  myPos2 != 0  &&  myPos2 != mPlotHeight)
			{
				// Triangle 8 pixels wide with its tip 5 pixels above the step point and its base 3
				// below; skipped when the point is clamped to an edge.
				mXPts[0] = mx0 + mxPos1;
				mYPts[0] = my0 - myPos2 - 5;
				mXPts[1] = mx0 + mxPos1 - 4;
				mYPts[1] = my0 - myPos2 + 3;
				mXPts[2] = mx0 + mxPos1 + 4;
				mYPts[2] = my0 - myPos2 + 3;
				mPlotPanel.fillPolygon (p_g, mXPts, mYPts, 3);
			}

			// Draw horizontal line
			if (myPos2 != 0  &&  myPos2 != mPlotHeight)
				mPlotPanel.drawLine (p_g, mx0 + mxPos1, my0 - myPos2, mx0 + mxPos2, my0 - myPos2);

			// Draw arrow at the end of the horizontal line
			if (mxPos2 == 0  ||  mxPos2 == mPlotWidth  ||  myPos2 == 0  ||  myPos2 == mPlotHeight)
				return;

			// Same shape, flipped vertically, placed at the end of the horizontal line.
			mXPts[0] = mx0 + mxPos2;
			mYPts[0] = my0 - myPos2 + 5;
			mXPts[1] = mx0 + mxPos2 - 4;
			mYPts[1] = my0 - myPos2 - 3;
			mXPts[2] = mx0 + mxPos2 + 4;
			mYPts[2] = my0 - myPos2 - 3;
			mPlotPanel.fillPolygon (p_g, mXPts, mYPts, 3);
		}
	}



	/**
	 * Returns 0 when a fixed point is found, 1 when none is, 2 when graph 2 is active but hidden,
	 * and 3 when the parameter or the active composition field has been edited since drawing.
	 */
	protected final int findFixedPoint (int p_ix0, int p_iy0, double[] p_FixedPoint)
	{
	// See if drawn points can be used
		boolean t_Force = false;
		// Only the composition field of the active tab is checked.
		if (mParameterTab == 0)
			t_Force = !mComposition1Field.checkFieldNotChanged();
		if (mParameterTab == 1  &&  !mShowSecondGraph)
			return 2;
		if (mParameterTab == 1)
			t_Force = !mComposition2Field.checkFieldNotChanged();
		
		if (t_Force  || !mParameterField.checkFieldNotChanged())
			return 3;

	// Calculate		
 		mFixedPoint[0] = p_FixedPoint[0];
 		// The caller's start values are copied, so p_FixedPoint is left unchanged.
 		mFixedPoint[1] = p_FixedPoint[1];
		// The search tolerance is one pixel's x width; a positive return is kept as the period for
		// displayFixedPoint.
		mPeriod = mMaps.findFixedPoint (mFixedPoint, mComp[mParameterTab], 1/mPlotScale[0]);
		if (mPeriod > 0)
			return 0;
		else
			return 1;
	}



	/**
	 * Shows the result of the last successful findFixedPoint.
	 */
	protected final void displayFixedPoint()
	{
		String t_Line = "Graph ";
		t_Line = t_Line.concat (String.valueOf(mParameterTab + 1));
		t_Line = t_Line.concat (":  Fixed point (P");
		t_Line = t_Line.concat (String.valueOf(mPeriod));
		t_Line = t_Line.concat (")  ");
		t_Line = t_Line + Controller.double2String (mFixedPoint[0], 10);
		t_Line = t_Line.concat ("   Derivative ");
		int t_Dig;
		// The derivative's digits drop as it grows: for 1000, log10(1250) is about 3.1, giving 9-3
		// = 6 digits; from about 8e9 upward the count goes below 0 and the text is shown instead.
		if (Math.abs(mFixedPoint[1]) < 10.0)
			t_Dig = 10;
		else
			t_Dig = 9 - (int)(Math.log(1.25 * Math.abs(mFixedPoint[1]))/Math.log(10.0));
		if (t_Dig >= 0)
			t_Line = t_Line + Controller.double2String (mFixedPoint[1], t_Dig);
		else
			t_Line = t_Line.concat ("too large to calculate reliably");
		writePrompt (t_Line);
		mAlertStage = 5;
	}



/********************************  PRIVATE  METHODS  ********************************/

	private boolean checkFieldsNotChanged()
	{
		// The iterations field is not checked, so a changed count alone does not block the cobweb.
		return mParameterField.checkFieldNotChanged() && mComposition1Field.checkFieldNotChanged()
							&& mComposition2Field.checkFieldNotChanged() && mInitialField.checkFieldNotChanged();
	}



	private void killSavedData (int p_Number)
	{
		// {0, -1} is an empty range, so every column is recalculated.
		mGoodNumber[p_Number][0] = 0;
		mGoodNumber[p_Number][1] = -1;
	}



	private void showLine()
	{
		// Showing the line brings back the cobweb state saved in mShowIterationsLatent.
		mShowLine = true;
		mShowIterations = mShowIterationsLatent;
		if (mShowIterations != mShowIterationsTool.getState())
			mRefreshControlPanel = true;
	}



	/**
	 * Draws graph polylines for columns p_Column1..p_Column2 from the cached values.
	 */
	private void drawSlice (int p_Column1, int p_Column2, Graphics p_g)
	{
	// Set up
		int oldY = 0;
		int mx0 = mPlotRectX;
		int my0 = mPlotRectY + mPlotHeight;
		// Vertical positions are measured from the y range minimum and then flipped to screen
		// coordinates by subtracting from my0.
		double t_MinVal = mRange[1].minValue();
		int t_Graphs;
		if (mShowSecondGraph)
			t_Graphs = 2;
		else
			t_Graphs = 1;

	// Draw slice
		if (p_Column1 > 0)
			p_Column1 --;
		// p_Column1 was moved back one column above, so this slice joins the end of the previous
		// slice.
		for (int t_Gr = 0; t_Gr < t_Graphs; t_Gr ++)
		{
			if (t_Gr == 0)
				mPlotPanel.setColor (p_g, sColor[sFirstColor]);
			else
				mPlotPanel.setColor (p_g, sColor[sFirstColor+1]);

			for (int t_iX = p_Column1; t_iX <= p_Column2; t_iX ++)
			{
				// Values outside the y range are clamped to the bottom or top edge.
				int ypos = (int)(mPlotScale[1]*(mSaveVal[t_Gr][t_iX] - t_MinVal) + 0.5);
				if (ypos < 0)
					ypos = 0;
				if (ypos > mPlotHeight)
					ypos = mPlotHeight;
				// The first column only sets the start point.
				if (t_iX > p_Column1)
					mPlotPanel.drawLine (p_g, mx0 + t_iX - 1, my0 - oldY, mx0 + t_iX, my0 - ypos);
				oldY = ypos;
			}
		}

	// Identity line
		if (mShowLine  &&  p_Column2 == mPlotWidth)
			drawIdentityLine (p_g);
	}



	/**
	 * Draws cobweb steps: a vertical line from (x, x) to (x, f(x)), then a horizontal line to the
	 * identity line at (f(x), f(x)).
	 */
	private void displayIterations (int p_Composition, int p_Iterations, Graphics p_g)
	{
	// Set up
		int mx0 = mPlotRectX;
		int my0 = mPlotRectY + mPlotHeight;
		double t_MinX = mRange[0].minValue();
		double t_MinY = mRange[1].minValue();
			
	// Draw iteration lines
		if (p_Iterations == 0)
			return;
		// Every cobweb line uses the third palette color.
		mPlotPanel.setColor (p_g, sColor[sFirstColor+2]);
		for (int t_Iterations = 0; t_Iterations < p_Iterations; t_Iterations ++)
		{
			// The next value is computed in row 1 so that row 0 keeps the current x.
			mxVal[1][0] = mxVal[0][0];
			mMaps.calculateFunction (mxVal[1], p_Composition);
			// Pixel positions are clamped to the plot, and x is scaled on both axes for the point
			// on the identity line.
			mxPos1 = (int)(mPlotScale[0]*(mxVal[0][0] - t_MinX) + 0.5);
			mxPos1 = Math.max (0, mxPos1);
			mxPos1 = Math.min (mPlotWidth, mxPos1);
			mxPos2 = (int)(mPlotScale[0]*(mxVal[1][0] - t_MinX) + 0.5);
			mxPos2 = Math.max (0, mxPos2);
			mxPos2 = Math.min (mPlotWidth, mxPos2);
			myPos1 = (int)(mPlotScale[1]*(mxVal[0][0] - t_MinY) + 0.5);
			myPos1 = Math.max (0, myPos1);
			myPos1 = Math.min (mPlotHeight, myPos1);
			myPos2 = (int)(mPlotScale[1]*(mxVal[1][0] - t_MinY) + 0.5);
			myPos2 = Math.max (0, myPos2);
			myPos2 = Math.min (mPlotHeight, myPos2);

		// Draw vertical line
			if (mxPos1 != 0 && mxPos1 != mPlotWidth)
			{
				// A vertical line on the left or right edge is skipped; the first step starts at
				// the bottom axis, not the diagonal.
				if (mFirstIteration)
					mPlotPanel.drawLine (p_g, mx0 + mxPos1, my0, mx0 + mxPos1, my0 - myPos2);
				else
					mPlotPanel.drawLine (p_g, mx0 + mxPos1, my0 - myPos1, mx0 + mxPos1, my0 - myPos2);
			}

		// Draw horizontal line unless it lies on the plot edge
			if (myPos2 == 0  ||  myPos2 == mPlotHeight)
			{
				// When f(x) was clamped to the top or bottom edge, the step still advances but no
				// horizontal line is drawn.
				mxVal[0][0] = mxVal[1][0];
				mFirstIteration = false;
				continue;
			}
			mPlotPanel.drawLine (p_g, mx0 + mxPos1, my0 - myPos2, mx0 + mxPos2, my0 - myPos2);

		// Save current state
			mxVal[0][0] = mxVal[1][0];
			mFirstIteration = false;
		}
	}
}
