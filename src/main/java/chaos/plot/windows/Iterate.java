package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Range;
import chaos.controls.Scroller;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

/**
 * Plot window for the iterates of a map, with two displays chosen by a tab: the iterates x(k)
 * against k, coloured by k modulo the composition, and the density of the iterates once the first
 * ones are discarded. Each display keeps its own ranges and default view.
 */
public class Iterate extends AppPlot
{
	/**
	 * Default numbers of iterates discarded and then counted for the density.
	 */
	private static int ITERS1 = 100;
	private static int ITERS2 = 100000;
	/**
	 * Largest values the discard and count fields accept; their sum stays well inside an int.
	 */
	private static int MAX_ITERS1 = 10000000;
	private static int MAX_ITERS2 = 10000000;
	/**
	 * Default largest k that the iteration display can be scrolled to.
	 */
	private static int SCROLL_LIMIT = 1000;
	/**
	 * The default view of the iterations shows k = 0 .. SHOWN.
	 */
	private static int SHOWN = 100;
	private static int MIN_SCROLL_LIMIT = 10;
	private static int MAX_SCROLL_LIMIT = 1000000;
	/**
	 * One color for each of x(j), x(k + j), ... with j = 0..3, so at most four subsequences.
	 */
	private static int MAX_COMPOSITION = 4;
	/**
	 * Upper limit of the density axis; a periodic orbit puts all its weight in a few columns, so
	 * its density is about the number of columns per unit of x and is cut at the top of the plot.
	 */
	private static double MAX_DENSITY = 10000.0;

// File data
	public static int sUntitledNumber = 0;

// Default colors
	public static int sFirstColor;
	/**
	 * Colors 0 to 3 are the subsequences of the composition, and color 4 is the density columns.
	 */
	public static int sNumberOfColors = 5;

// User input fields
	private GroupBox mParamGroup;
	private CPInput mParam1Field, mParam2Field;

	private GroupBox mInitialGroup;
	private CPInput mInitial1Field, mInitial2Field;

	private GroupBox mDisplayGroup;
	private GroupBoxTab mDisplayGroupTab;
	private CPInput mIters1Field, mIters2Field;
	private CPInput mCompositionField, mScrollLimitField;
	private Scroller mDelayScroller;

// Tools
	private Tool mLargePointsTool, mJoinPointsTool;

// File data and modified ranges. No initializers: the Plot constructor restores a saved window
// before they would run.
	protected Maps mMaps;
	/**
	 * The same array as Plot's mRange at creation; selectDisplay points mRange at this pair or at
	 * mDensityRange.
	 */
	protected Range[] mIterationRange;
	protected Range[] mDensityRange;
	protected double mInitial1Value, mInitial2Value;
	protected int mComposition;
	protected int mScrollLimit;
	protected int mIterations1, mIterations2;
	protected int mDisplayTab;		// 0 = iterations against k, 1 = density
	protected boolean mIterationDefaultViewSet, mDensityDefaultViewSet;
	protected boolean mLargePoints, mJoinPoints;
	protected boolean mLargePointsLatent, mJoinPointsLatent;	// user's choice while the density is shown
	protected int mDelay;

// Internal data
	private int mNumberOfParameters, mNumberOfVariables;
	/**
	 * selectDisplay hands these arrays to Plot as its default view, so writing them changes what a
	 * reset to defaults shows.
	 */
	private double[] mIterationDefaultMin, mIterationDefaultMax;
	private double[] mDensityDefaultMin, mDensityDefaultMax;

	/**
	 * x(0) .. x(mNextDataPoint - 1) of the orbit; mCurrValue holds the state of the last one.
	 */
	private double[] mIterationData;
	/**
	 * Holds two entries even for a one-variable map; the map steps it in place.
	 */
	private double[] mCurrValue;
	private int mNextDataPoint;

	/**
	 * Number of iterates in each pixel column of the density plot, counted for the horizontal
	 * range and plot width in use when mDensitySaved became true.
	 */
	private int[] mDensityCount;
	/**
	 * State of the density orbit, kept apart from mCurrValue so a count never disturbs the saved
	 * iterates.
	 */
	private double[] mDensityValue;
	/**
	 * Iterates passed so far in the density count, discarded ones included; a count split over
	 * several calls resumes here.
	 */
	private int mDensityDone;
	private boolean mDensitySaved;

	private int mPlotWidth;
	private int mPlotHeight;
	private int mFirstIndex, mLastIndex;
	private int mNextIteration;
	private int mFractionCount;
	/**
	 * Work units: 5 for each iterate calculated, 25 for each point drawn and 10 for each density
	 * column; mFraction is mFractionCount over this.
	 */
	private int mEstimatedCount;


	public Iterate (UStream p_UStream)
	{
		// Each new window takes the next untitled number.
		super (p_UStream, true, ++sUntitledNumber);
	}



	public static void initDefaultColors()
	{
		changeColor (sFirstColor, sGrey4);
		changeColor (sFirstColor+1, sBlue);
		changeColor (sFirstColor+2, sRed);
		changeColor (sFirstColor+3, sDarkGreen);
		changeColor (sFirstColor+4, sGrey4);
	}



/********************************  INITIALIZATION METHODS  ********************************/

	protected final void finishCreate()
	{
		addMenus (this);

	// Map and parameter fields
		mParamGroup = new GroupBox ("Map settings");
		// processMessage takes message 51 as a change of map, with the map number as its data.
		mChoose = new Choose (mParamGroup, this);
		mChoose.addItems (0);
		new CPLabel (mParamGroup, -1, "Parameters");
		mParam1Field = new CPInput (mParamGroup, -1, 61, "", this);
		mParam2Field = new CPInput (mParamGroup, -1, 61, "", this);
		mControlPanel.add (mParamGroup);

	// Initial values
		mInitialGroup = new GroupBox ("Initial values");
		mInitial1Field = new CPInput (mInitialGroup, -1, 61, "Enter initial x value", this);
		mInitial2Field = new CPInput (mInitialGroup, -1, 61, "Enter initial y value", this);
		mControlPanel.add (mInitialGroup);

	// Display fields; the tab chooses the plot as well as the page of fields
		mDisplayGroup = new GroupBox ("Display settings");
		// Page 0 of the group holds the iteration fields and page 1 the density fields;
		// processMessage takes 52 with the tab index as a change of display.
		mDisplayGroupTab = new GroupBoxTab (mDisplayGroup, "Iterations", "Density",
										getForeground(), getForeground(), 52,
										"Click to plot the iterations or their density", this);
		new CPLabel (mDisplayGroup, 0, "Composition");
		mCompositionField = new CPInput (mDisplayGroup, 0, 61, "", this);
		new CPLabel (mDisplayGroup, 0, "Scroll limit");
		mScrollLimitField = new CPInput (mDisplayGroup, 0, 61, "", this);
		new CPLabel (mDisplayGroup, 0, "Fast <--> Slow");
		mDelayScroller = new Scroller (mDisplayGroup, 0, 0, false, 92, this);
		new CPLabel (mDisplayGroup, 1, "Discard first");
		mIters1Field = new CPInput (mDisplayGroup, 1, 61, "", this);
		new CPLabel (mDisplayGroup, 1, "Use next");
		mIters2Field = new CPInput (mDisplayGroup, 1, 61, "", this);
		mControlPanel.add (mDisplayGroup);

	// Tools
		mLargePointsTool = new Tool (Tool.LARGE_POINTS, mToolPanel, this);
		mJoinPointsTool = new Tool (Tool.JOIN_POINTS, mToolPanel, this);

	// Initialize parameters
		Plot.sCurrentType = 0;
		mMaps = new Maps();

	// Both displays keep a pair of ranges; the iteration display uses the pair Plot made
		mIterationRange = mRange;
		mDensityRange = new Range[2];
		mDensityRange[0] = new Range();
		mDensityRange[1] = new Range();

	// Make arrays
		mIterationDefaultMin = new double[2];
		mIterationDefaultMax = new double[2];
		mDensityDefaultMin = new double[2];
		mDensityDefaultMax = new double[2];
		// Empty until initDrawGraph knows how many iterates and columns are needed.
		mIterationData = new double[0];
		mCurrValue = new double[2];
		mDensityCount = new int[0];
		mDensityValue = new double[2];

		mNumberOfParameters = 0;
		mNumberOfVariables = 0;
		mPlotWidth = 0;
		mPlotHeight = 0;
		mNextDataPoint = 0;
		mDensityDone = 0;
		mDensitySaved = false;

		mDisplayTab = 0;
		// A delay above zero makes drawIterations draw one point per call, sleeping 9 ms for this
		// default.
		mDelay = 3;
		mLargePoints = true;
		mJoinPoints = true;
		mLargePointsLatent = true;
		mJoinPointsLatent = true;
	}



	protected final void initFocus()
	{
		mParam1Field.requestFocus();
	}



/********************************  RANGE METHOD  ********************************/

	protected final void selectNewMap (int p_NumberOfMap)
	{
	// Select the map
		if (p_NumberOfMap < 0)
			mMaps.selectMap();
		else
			mMaps.selectMap (p_NumberOfMap);

		// The fields shown change with the number of parameters and variables.
		if (mNumberOfParameters != mMaps.numberOfParams()  ||  mNumberOfVariables != mMaps.numberOfVariables())
			mRefreshControlPanel = true;
		mNumberOfParameters = mMaps.numberOfParams();
		mNumberOfVariables = mMaps.numberOfVariables();

	// Initialize some maps parameters
		if (mNumberOfVariables == 1)
			mInitial1Value = mMaps.variableDefault(1);
		else
		{
			mInitial1Value = mMaps.variableDefault(0);
			mInitial2Value = mMaps.variableDefault(1);
		}
		mComposition = 1;
		mScrollLimit = SCROLL_LIMIT;
		mIterations1 = ITERS1;
		mIterations2 = ITERS2;

		// The height of the density's default view is known only after a first count.
		mDensityDefaultMax[1] = 1.0;
	}



	/**
	 * Pushes the map, the values and the flags into the fields, tools and both pairs of ranges,
	 * and makes the ranges of mDisplayTab current. With p_FullReset the current display is put in
	 * its default view.
	 */
	protected final void selectNewMap (boolean p_FullReset)
	{
	// Display and save map parameters
		mParam1Field.initDoubleField (mMaps.paramValue(0), mMaps.paramValueMin(0), mMaps.paramValueMax(0));
		mParam1Field.setPrompt ("Enter first parameter value " + mMaps.paramName(0));
		if (mNumberOfParameters == 2)
		{
			mParam2Field.initDoubleField (mMaps.paramValue(1), mMaps.paramValueMin(1), mMaps.paramValueMax(1));
			mParam2Field.setPrompt ("Enter second parameter value " + mMaps.paramName(1));
		}
		mInitial1Field.initDoubleField (mInitial1Value, mMaps.variableMin(0), mMaps.variableMax(0));
		if (mNumberOfVariables == 2)
			mInitial2Field.initDoubleField (mInitial2Value, mMaps.variableMin(1), mMaps.variableMax(1));
		mCompositionField.initIntegerField (mComposition, 1, MAX_COMPOSITION);
		mCompositionField.setPrompt ("Enter composition k: x(j), x(k + j), ... share a color");
		mScrollLimitField.initIntegerField (mScrollLimit, MIN_SCROLL_LIMIT, MAX_SCROLL_LIMIT);
		mScrollLimitField.setPrompt ("Enter largest iteration number that can be scrolled to");
		mIters1Field.initIntegerField (mIterations1, 0, MAX_ITERS1);
		mIters1Field.setPrompt ("Enter iteration discard number");
		mIters2Field.initIntegerField (mIterations2, 1, MAX_ITERS2);
		mIters2Field.setPrompt ("Enter number of iterations to count");

	// Limits of both displays: k and x, then x and density
		mIterationRange[0].initLimits (0.0, (double)mScrollLimit, 5.0);
		mIterationRange[1].initLimits (mMaps.variableMin(0), mMaps.variableMax(0), 1.0e-7);
		mDensityRange[0].initLimits (mMaps.variableMin(0), mMaps.variableMax(0), 1.0e-7);
		mDensityRange[1].initLimits (0.0, MAX_DENSITY, 1.0e-3);
		mIterationDefaultMin[0] = 0.0;
		mIterationDefaultMax[0] = SHOWN;
		mIterationDefaultMin[1] = mMaps.variableDefaultMin (0);
		mIterationDefaultMax[1] = mMaps.variableDefaultMax (0);
		mDensityDefaultMin[0] = mMaps.variableDefaultMin (0);
		mDensityDefaultMax[0] = mMaps.variableDefaultMax (0);
		mDensityDefaultMin[1] = 0.0;
		// Comes after the defaults are filled and before the resets below, so those act on the
		// current display's ranges.
		selectDisplay();

	// Selections
		mLargePointsTool.setState (mLargePoints);
		mJoinPointsTool.setState (mJoinPoints);
		resetZoomTools();
		mRefreshControlPanel = true;

		if (p_FullReset)
		{
			resetRanges (true, 0.0, 0.0, 0.0, 0.0);
			// The density's height is fitted once its first count is done.
			if (mDisplayTab == 0)
				mIterationDefaultViewSet = true;
		}
		else
			resetScrollBars();

		mChoose.selectItem (mMaps.currentMap());
	}



	protected final void refreshControlPanel()
	{
	// Fields for two-dimensional maps
		if (mNumberOfParameters < 2)
			mParam2Field.setCanShow (false);
		else
			mParam2Field.setCanShow (true);
		if (mNumberOfVariables < 2)
			mInitial2Field.setCanShow (false);
		else
			mInitial2Field.setCanShow (true);

	// GroupBoxTab
		if (mDisplayTab != mDisplayGroup.getTab())
			mDisplayGroup.setTab (mDisplayTab);

	// Delay
		mDelayScroller.reset (mDelay, 4, 0, 30);

	// Other fields
		super.refreshControlPanel();
	}



/********************************  REDRAW METHODS  ********************************/

	protected final void processMessage (int p_Message, int p_Data)
	{
	// Do when drawing not in progress only
		if (mPlotPanel.drawingComplete())
		{
		// Get new map
			if (p_Message == 51  &&  p_Data != mMaps.currentMap())
			{
				selectNewMap (p_Data);
				// Cleared before the full reset so each display takes the new map's default view
				// when next shown.
				mIterationDefaultViewSet = false;
				mDensityDefaultViewSet = false;
				selectNewMap (true);
				// Both the iterates and the counts depend on the map, so both are dropped.
				killIterationData();
				killDensityData();
				mWasChanged = true;
			}

		// Change display
			if (p_Message == 52  &&  p_Data != mDisplayTab)
			{
				mDisplayTab = p_Data;
				// The point tools do not apply to the density, so the user's choice is kept
				// aside while it is shown.
				if (mDisplayTab == 1)
				{
					mLargePointsLatent = mLargePoints;
					mJoinPointsLatent = mJoinPoints;
					mLargePoints = false;
					mJoinPoints = false;
				}
				else
				{
					mLargePoints = mLargePointsLatent;
					mJoinPoints = mJoinPointsLatent;
				}
				selectDisplay();
				// Each display is put in its default view the first time it is shown after a map
				// change.
				if (mDisplayTab == 0  &&  !mIterationDefaultViewSet)
				{
					resetRanges (true, 0.0, 0.0, 0.0, 0.0);
					mIterationDefaultViewSet = true;
				}
				else if (mDisplayTab == 1  &&  !mDensityDefaultViewSet)
					resetRanges (true, 0.0, 0.0, 0.0, 0.0);
				else
					resetScrollBars();
				mRefreshControlPanel = true;
				mWasChanged = true;
			}

		// Get map parameters and initial values; they change the orbit itself
			if (p_Message == 1  ||  p_Message == 61)
			{
				boolean t_NewOrbit = false;
				if (mParam1Field.inputDouble())
				{
					mMaps.resetParamValue (0, mParam1Field.doubleValue());
					t_NewOrbit = true;
				}
				if (mNumberOfParameters == 2  &&  mParam2Field.inputDouble())
				{
					mMaps.resetParamValue (1, mParam2Field.doubleValue());
					t_NewOrbit = true;
				}
				// The initial values are only checked here; initDrawGraph reads them from the
				// fields.
				if (mInitial1Field.inputDouble())
					t_NewOrbit = true;
				if (mNumberOfVariables == 2  &&  mInitial2Field.inputDouble())
					t_NewOrbit = true;
				if (t_NewOrbit)
				{
					killIterationData();
					killDensityData();
					mWasChanged = true;
				}

			// Get display settings
				if (mCompositionField.inputInteger())
				{
					// Only the colors and the joined lines change, so the saved iterates and
					// counts are kept.
					mComposition = mCompositionField.integerValue();
					mWasChanged = true;
				}
				if (mScrollLimitField.inputInteger())
				{
					mScrollLimit = mScrollLimitField.integerValue();
					// Only the k limits change; the saved iterates stay valid.
					mIterationRange[0].initLimits (0.0, (double)mScrollLimit, 5.0);
					if (mDisplayTab == 0)
						resetScrollBars();
					mWasChanged = true;
				}

			// Get density settings
				boolean t_NewCounts = mIters1Field.inputInteger();
				if (mIters2Field.inputInteger())
					t_NewCounts = true;
				if (t_NewCounts)
				{
					mIterations1 = mIters1Field.integerValue();
					mIterations2 = mIters2Field.integerValue();
					// The iterates against k do not depend on these counts, so only the density is
					// dropped.
					killDensityData();
					mWasChanged = true;
				}

				// A cancelled draw left the plot incomplete, so it has to be redrawn.
				if (mWasCancelled)
					mWasChanged = true;

			// Give help message if no parameters cause redraw
				if (p_Message == 61  &&  !mWasChanged)
					writeCantStart();
			}

		// Point style, for the iteration display only
			if (p_Message == 12  &&  mLargePoints != mLargePointsTool.getState())
			{
				// The refused toggle is undone at the end, where the tools are set back from the
				// flags.
				if (mDisplayTab == 1)
					writeAlert ("Large points apply to the iterations plot only");
				else
				{
					mLargePoints = mLargePointsTool.getState();
					mWasChanged = true;
				}
			}
			if (p_Message == 13  &&  mJoinPoints != mJoinPointsTool.getState())
			{
				if (mDisplayTab == 1)
					writeAlert ("Joined points apply to the iterations plot only");
				else
				{
					mJoinPoints = mJoinPointsTool.getState();
					mWasChanged = true;
				}
			}
		}

	// Get delay value
		if (p_Message == 92  &&  mDelay != mDelayScroller.getValue())
		{
			// The delay needs no redraw; only the file is marked as changed.
			mUStream.setFileIsSaved(false);
			mDelay = mDelayScroller.getValue();
		}

	// Refresh panel when the tab changed without a redraw
		if (p_Message == 52  &&  !mWasChanged)
			mRefreshControlPanel = true;

	// Selections
		mLargePointsTool.setState (mLargePoints);
		mJoinPointsTool.setState (mJoinPoints);
	}



	protected final boolean initDrawGraph()
	{
	// Defaults
		mPlotPanel.setSleepTime(20);

	// Read fields
		initPlotRect();
		mParam1Field.resetField();
		mParam2Field.resetField();
		mInitial1Field.resetField();
		mInitial2Field.resetField();
		mCompositionField.resetField();
		mScrollLimitField.resetField();
		mIters1Field.resetField();
		mIters2Field.resetField();
		mInitial1Value = mInitial1Field.doubleValue();
		if (mNumberOfVariables == 2)
			mInitial2Value = mInitial2Field.doubleValue();
		mComposition = mCompositionField.integerValue();
		mScrollLimit = mScrollLimitField.integerValue();
		mIterations1 = mIters1Field.integerValue();
		mIterations2 = mIters2Field.integerValue();

	// Dimension the density columns
		if (mPlotWidth != mPlotRectW)
		{
			mPlotWidth = mPlotRectW;
			killDensityData();
			try
			{
				mDensityCount = new int[mPlotWidth+1];
			}
			catch (OutOfMemoryError e)
			{
				Controller.logException ("Iterate ".concat(e.toString()));
				writeNoMemory();
				return false;
			}
		}
		mPlotHeight = mPlotRectH;

		if (mDisplayTab == 0)
		{
		// Iterates needed for the visible k, and for the lines leaving the right edge
			mFirstIndex = Math.max (0, (int)Math.ceil(mRange[0].minValue()));
			mLastIndex = (int)Math.floor(mRange[0].maxValue());
			if (mJoinPoints)
				mLastIndex += mComposition;
			// The array only grows; a result of any other length means it could not, and the saved
			// iterates are treated as lost.
			if (mLastIndex + 1 > mIterationData.length)
			{
				mIterationData = Controller.resizeDouble (mIterationData, mLastIndex + 1);
				if (mIterationData.length != mLastIndex + 1)
				{
					writeNoMemory();
					mNextDataPoint = 0;
					return false;
				}
			}
			mNextIteration = mFirstIndex;
			// Example: 50 saved iterates and k from 0 to 100 give 5 * 51 + 25 * 101 = 2780.
			mEstimatedCount = 5 * Math.max (0, mLastIndex + 1 - mNextDataPoint) +
						25 * (mLastIndex + 1 - mFirstIndex);
		}
		else
		{
			if (mDensitySaved)
				mEstimatedCount = 10 * mPlotWidth;
			else
				mEstimatedCount = 10 * mPlotWidth + 5 * (mIterations1 + mIterations2);
		}
		// Kept at least 1 so the fraction never divides by zero.
		mEstimatedCount = Math.max (1, mEstimatedCount);
		mFractionCount = 0;
		mImmediateErase = true;
		return true;
	}



	protected final boolean drawGraph (Graphics p_g)
	{
		if (mDisplayTab == 0)
			return drawIterations (p_g);
		else
			return drawDensity (p_g);
	}



	protected final void resetDrawGraph()
	{
		mCoordinateGridDrawn = false;
		// The saved iterates and a finished density count are kept; only the drawing starts again.
		mNextIteration = mFirstIndex;
		// A density count that did not finish starts again.
		if (!mDensitySaved)
			mDensityDone = 0;
	}



	protected final String makeTopCaption (Graphics p_g)
	{
		String t_Caption;
		if (mDisplayTab == 0)
			t_Caption = "Iterations: ";
		else
			t_Caption = "Density of iterations: ";
		t_Caption = t_Caption + Maps.nameOfMap(mMaps.currentMap()) + ", " + mMaps.paramName(0) +
					" = " + mParam1Field.getText();
		if (mNumberOfParameters == 2)
			t_Caption = t_Caption + ", " + mMaps.paramName(1) + " = " + mParam2Field.getText();
		return t_Caption;
	}



	protected final String makeBottomCaption (Graphics p_g)
	{
		String t_Initial = "Initial value: " + mInitial1Field.getText();
		if (mNumberOfVariables == 2)
			t_Initial = t_Initial + ", " + mInitial2Field.getText();

		if (mDisplayTab == 0)
			return t_Initial + "; composition " + mCompositionField.getText();

		String t_Caption = t_Initial + "; discard first " + mIters1Field.getText() + " use next " +
					mIters2Field.getText() + " iterations";
		// Falls back to the short form when the full one would not fit within 10 pixels of the
		// window width.
		if (mPlotPanel.stringWidth(p_g, t_Caption) < mCurrentWidth - 10)
			return t_Caption;

		// Shorter description of the iterations
		return t_Initial + "; discard " + mIters1Field.getText() + " use " + mIters2Field.getText();
	}



/********************************  ZOOM METHOD  ********************************/

	protected final void horizontalScroll (int p_Delta)
	{
		// The density columns belong to the old horizontal range; the iterates do not depend on it.
		killSavedData();
	}



/********************************  MISCELLANEOUS METHODS  ********************************/

	protected final void killSavedData()
	{
		if (mDisplayTab == 1)
			killDensityData();
	}



/********************************  PRIVATE  METHODS  ********************************/

	/**
	 * Makes the ranges, defaults and axis names of mDisplayTab the ones Plot works with.
	 */
	private void selectDisplay()
	{
		if (mDisplayTab == 0)
		{
			mRange = mIterationRange;
			mDefaultMinValue = mIterationDefaultMin;
			mDefaultMaxValue = mIterationDefaultMax;
			mAxisName[0] = "k";
			mAxisName[1] = "x";
		}
		else
		{
			mRange = mDensityRange;
			mDefaultMinValue = mDensityDefaultMin;
			mDefaultMaxValue = mDensityDefaultMax;
			mAxisName[0] = "x";
			mAxisName[1] = "density";
		}
	}



	/**
	 * Fits the default height to the counted density, when the count was made over the default
	 * horizontal range.
	 */
	private void setDensityDefaults()
	{
		// The height is fitted only when the horizontal range matches the default one to within a
		// tenth of a step.
		if (Math.abs (mRange[0].minValue() - mDensityDefaultMin[0]) > 0.1 * mRange[0].stepSize()  ||
			Math.abs (mRange[0].maxValue() - mDensityDefaultMax[0]) > 0.1 * mRange[0].stepSize())
			return;

		double t_Max = 0.0;
		for (int t_iX = 0; t_iX < mPlotWidth; t_iX ++)
			t_Max = Math.max (t_Max, densityOf (t_iX));
		// A margin of a tenth above the highest column, rounded to the grid by a spare Range.
		double t_Top = 1.0;
		// Example: a highest column of 4.2 gives a top of 4.62 before Range rounds it; with no
		// counted iterate the top is 1.
		if (t_Max > 0.0)
			t_Top = 1.1 * t_Max;
		Range t_Range = new Range();
		t_Range.initLimits (0.0, MAX_DENSITY, 1.0e-3);
		t_Range.resetRange (0.0, t_Top);
		mDensityDefaultMin[1] = t_Range.minValue();
		mDensityDefaultMax[1] = t_Range.maxValue();
	}



	/**
	 * Density of column p_Column: its share of the counted iterates divided by the column width.
	 */
	private double densityOf (int p_Column)
	{
		// mPlotScale[0] is pixels per unit of x, so 50 of 1000 iterates in one column at 200
		// pixels per unit give 10. Iterates outside the plot still count in mIterations2, which
		// its field keeps at 1 or more.
		return mDensityCount[p_Column] * mPlotScale[0] / mIterations2;
	}



	private boolean drawIterations (Graphics p_g)
	{
		int t_Work = 0;

	// Calculate the iterates not yet saved
		if (mNextDataPoint == 0)
		{
			mCurrValue[0] = mInitial1Value;
			mCurrValue[1] = mInitial2Value;
			mIterationData[0] = mCurrValue[0];
			mNextDataPoint = 1;
		}
		while (mNextDataPoint <= mLastIndex)
		{
			// A true result ends the orbit: the saved iterates are dropped and drawing stops.
			if (mMaps.calculateFunction (mCurrValue, 1))
			{
				killIterationData();
				notifyOutOfRange();
				return true;
			}
			mIterationData[mNextDataPoint++] = mCurrValue[0];
			t_Work += 5;
			// About 2000 iterates per call; false asks to be called again.
			if (t_Work > 10000)
			{
				mFractionCount += t_Work;
				mFraction = (double)mFractionCount / (double)mEstimatedCount;
				return false;
			}
		}

	// Draw coordinates if needed
		if (!mCoordinateGridDrawn)
		{
			drawCoordinateGrid (p_g, true);
			drawCaptions (p_g);
			mImmediateErase = false;
		}

	// Draw x(k), each in the color of k modulo the composition
		double t_MinX = mRange[0].minValue();
		double t_MaxX = mRange[0].maxValue();
		double t_MinY = mRange[1].minValue();
		double t_MaxY = mRange[1].maxValue();
		int t_Size = 0;
		if (mLargePoints)
			t_Size = 1;
		for (int t_k = mNextIteration; t_k <= mLastIndex; t_k ++)
		{
			// With composition 3, x(0), x(3) and x(6) share color 0, and x(1) and x(4) share color
			// 1.
			mPlotPanel.setColor (p_g, sColor[sFirstColor + t_k % mComposition]);
			// Lines join x(k - composition) to x(k), one polyline for each color.
			if (mJoinPoints  &&  t_k >= mComposition)
				joinPoints (t_k - mComposition, mIterationData[t_k - mComposition], t_k, mIterationData[t_k],
								t_MinX, t_MaxX, t_MinY, t_MaxY, p_g);
			// Iterates past the right edge exist only for the lines and are not plotted.
			if (t_k <= t_MaxX)
			{
				int t_x = (int)(mPlotScale[0]*(t_k - t_MinX) + 0.5);
				// Pixel rows grow downwards, so x is measured up from the bottom of the plot.
				int t_y = mPlotHeight - (int)(mPlotScale[1]*(mIterationData[t_k] - t_MinY) + 0.5);
				// A large point is a 3 by 3 square around the pixel, otherwise a single pixel.
				if (t_x >= 0  &&  t_x <= mPlotWidth  &&  t_y >= 0  &&  t_y <= mPlotHeight)
					mPlotPanel.fillRect (p_g, mPlotRectX + t_x - t_Size, mPlotRectY + t_y - t_Size,
								2*t_Size + 1, 2*t_Size + 1);
			}
			mFractionCount += 25;

			// With a delay each call draws one point, paced by the square of the delay.
			if (mDelay > 0  &&  t_k < mLastIndex)
			{
				mPlotPanel.setSleepTime (mDelay*mDelay);
				mNextIteration = t_k + 1;
				mFraction = (double)mFractionCount / (double)mEstimatedCount;
				return false;
			}
			t_Work += 25;
			// When no more than four points remain after this one, they are drawn in the same
			// call.
			if (t_Work > 10000  &&  t_k < mLastIndex - 4)
			{
				mNextIteration = t_k + 1;
				mFraction = (double)mFractionCount / (double)mEstimatedCount;
				return false;
			}
		}

	// Done
		mFraction = 1.0;
		return true;
	}



	private boolean drawDensity (Graphics p_g)
	{
		int t_Work = 0;

	// Count the iterates in each column: discard the first mIterations1, use the next mIterations2
		if (!mDensitySaved)
		{
			if (mDensityDone == 0)
			{
				mDensityValue[0] = mInitial1Value;
				mDensityValue[1] = mInitial2Value;
				// All mPlotWidth + 1 entries are cleared.
				for (int t_iX = 0; t_iX <= mPlotWidth; t_iX ++)
					mDensityCount[t_iX] = 0;
			}
			double t_MinX = mRange[0].minValue();
			int t_Total = mIterations1 + mIterations2;
			while (mDensityDone < t_Total)
			{
				// Counting starts at x(mIterations1): discarding 100 and using 100000 counts
				// x(100) to x(100099).
				if (mDensityDone >= mIterations1)
				{
					// Only columns 0 to mPlotWidth - 1 are counted; iterates outside the view are
					// passed over.
					double t_Column = Math.floor (mPlotScale[0]*(mDensityValue[0] - t_MinX));
					if (t_Column >= 0.0  &&  t_Column < mPlotWidth)
						mDensityCount[(int)t_Column] ++;
				}
				mDensityDone ++;
				// No step is taken after the last used iterate.
				if (mDensityDone < t_Total  &&  mMaps.calculateFunction (mDensityValue, 1))
				{
					// An orbit out of range leaves no count, and the next draw starts again from
					// x(0).
					mDensityDone = 0;
					notifyOutOfRange();
					return true;
				}
				t_Work += 5;
				if (t_Work > 10000)
				{
					mFractionCount += t_Work;
					mFraction = (double)mFractionCount / (double)mEstimatedCount;
					return false;
				}
			}
			mDensitySaved = true;
			// mDensitySaved is set first so that the range reset below can clear it.
			setDensityDefaults();

			// The first count of this display sets its default view, then the plot is scaled again.
			if (!mDensityDefaultViewSet)
			{
				mDensityDefaultViewSet = true;
				resetRanges (true, 0.0, 0.0, 0.0, 0.0);
				initPlotRect();
				mPlotHeight = mPlotRectH;
				// A new horizontal range makes the columns count again.
				if (!mDensitySaved)
					return false;
			}
		}

	// Draw coordinates if needed
		if (!mCoordinateGridDrawn)
		{
			drawCoordinateGrid (p_g, true);
			drawCaptions (p_g);
			mImmediateErase = false;
		}

	// Draw each column up from the bottom, cut at the top of the plot
		mPlotPanel.setColor (p_g, sColor[sFirstColor+4]);
		int t_Bottom = mPlotRectY + mPlotHeight;
		double t_MinY = mRange[1].minValue();
		for (int t_iX = 0; t_iX < mPlotWidth; t_iX ++)
		{
			if (mDensityCount[t_iX] == 0)
				continue;
			// A column whose height rounds to zero or less draws nothing, and one above the top is
			// cut at the top.
			int t_y = (int)(mPlotScale[1]*(densityOf (t_iX) - t_MinY) + 0.5);
			if (t_y <= 0)
				continue;
			if (t_y > mPlotHeight)
				t_y = mPlotHeight;
			mPlotPanel.drawLine (p_g, mPlotRectX + t_iX, t_Bottom, mPlotRectX + t_iX, t_Bottom - t_y);
		}

	// Done
		mFraction = 1.0;
		return true;
	}



	private void killIterationData()
	{
		// The array is kept for reuse; only the number of valid iterates is reset.
		mNextDataPoint = 0;
	}



	private void killDensityData()
	{
		mDensitySaved = false;
		mDensityDone = 0;
	}



	private void notifyOutOfRange()
	{
		writeOutOfRange();
		// Drawing stops, and the progress is shown as finished.
		mCanDraw = false;
		mDrawCaptions = false;
		mFraction = 1.0;
	}
}
