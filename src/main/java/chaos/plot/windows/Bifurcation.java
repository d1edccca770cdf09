package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

/**
 * A class to show bifurcation diagrams.
 *
 * An instance of this class is the window which displays the bifurcation diagram of
 * a one parameter family of maps. Control panel groups are used to set the following:
 * the maximum and minimum values of the parameter, the initial value(s) and the
 * number of iterations used.
 **/

public class Bifurcation extends AppPlot
	{
	private static int ITERS1 = 500;
	private static int ITERS2 = 500;
	private static int MAX_ITERS1 = 1000000;
	private static int MAX_ITERS2 = 1000000;
	private static int PERIOD = 4;			// initial maximum orbit period
	private static int MAX_PERIOD = 256;

	/** All instances of classes derived from this class share this value, an
	  * integer which enumerates these windows.
	  **/
	public static int sUntitledNumber = 0;

	/** The index of the first of sNumberOfColors colors used by these plots.
	  **/
	public static int sFirstColor;

	/** The number of colors used by plots; default value is 5
	  **/
	public static int sNumberOfColors = 5;

	private GroupBox mParamGroup;
	private CPLabel mParam2Label;
	private CPInput mParam2Field;
	private GroupBox mInitialGroup;
	private CPInput mInitial1Field;
	private CPInput mInitial2Field;
	private GroupBox mIterationGroup;
	private CPInput mIters1Field;
	private CPInput mIters2Field;
	private Tool mShowFinalStatesTool;
	private GroupBox mOrbitsGroup;
	private GroupBoxTab mOrbitsGroupTab;
	private CPInput mOrbits1Field;
	private CPInput mOrbits2Field;
	private CPInput mYMinField;			// fields used only for 2-d search
	private CPInput mYMaxField;
	private Tool mShowOrbitsTool;

	/** A reference to the Maps object used by this window.
	  **/
	protected Maps mMaps;
	protected double mInitial1Value;
	protected double mInitial2Value;
	protected int mIterations1;
	protected int mIterations2;
	protected boolean mShowFinalStates;
	protected boolean mShowOrbits;
	protected int mMinPeriod;			// the shortest period orbit which is displayed (if Show Orbits)
	protected int mMaxPeriod;			// the longest period orbit which is displayed
	protected int mOrbitsTab;			// tab currently selected in the orbits group
	protected boolean mDefaultYLimits;
	protected double mYMin;				// current values for y limits used by 2-d search
	protected double mYMax;
	private int mNumberOfParameters;		// current number of parameters
	private int mNumberOfVariables;		// current number of variables
	private double[] mCurrValue;			// current variable values of map
	private int[] mIterationPixels;		// a buffer used to display the final states of the map
	private int[] mColumnPixels;			// an array used to superimpose one column in drawSlice
	private int[]  mStableOrbitPixels;	// a buffer used to display the one-parameter orbits of the map
	private int[]  mUnstableOrbitPixels;	// a buffer used to display the one-parameter orbits of the map
	private int mNumPixels;				// number of words used to store vertical pixels

	private int mPlotWidth; 			// the current number of pixels of the plot area
	private int mPlotHeight; 			// these keep track if window has been resized
	private int[] mGoodIterationNumber;// iteration data is only good for these columns
	private int[] mGoodOrbitNumber;	// orbit search data is only good for these columns
	private int mStartingColumn;		// used for queue draw graph


	/** Flag set while the out-of-range alert has not yet been given
	  **/
	private boolean mGiveOutOfRangeAlert;

	/** Cache passed to the periodic orbit search.
	  **/
	private double[][] mCache;

	/** Vertical resolution used by the 2-dimensional orbit search, scaled
	  * from the plot height by the maximum period.
	  **/
	private int mYHeight;

	/**
	  * Create a default instance of this class.
	  **/
	public Bifurcation(UStream stream)
		{
		// The count is pre-incremented, so the first window is numbered 1.
		super(stream, true, ++sUntitledNumber);
		}

	/**
	  * Defines first sNumberOfColors in Plot color palette at startup or
	  * when reset to defaults. These same colors are used by other plots
	  * of the same class, but they may be changed by the user.
	  **/
	public static void initDefaultColors()
		{
		// Color slots by offset: 0 is final states, 1 is stable orbits, 2 is unstable orbits, 3 is
		// stable orbits overlapping final states, and 4 is unstable orbits overlapping final
		// states.
		changeColor(sFirstColor, Plot.sGrey4);
		changeColor(sFirstColor + 1, Plot.sLightBlue);
		changeColor(sFirstColor + 2, Plot.sLightRed);
		changeColor(sFirstColor + 3, Plot.sDarkBlue);
		changeColor(sFirstColor + 4, Plot.sDarkRed);
		}



	/**
	  * Does final arrangements before window appears on screen: add menus,
	  * create and position control panel items, and
	  * initialize map objects and arrays.
	  **/
	protected final void finishCreate()
		{
		// add menus

		addMenus(this);

		// Create controls

		mParamGroup = new GroupBox("Map settings");
		mChoose = new Choose(mParamGroup, this);
		mChoose.addItems(0);
		mParam2Label = new CPLabel(mParamGroup, -1, "2nd parameter");
		mParam2Field = new CPInput(mParamGroup, -1, 61,
									"Enter second parameter b", this);
		mControlPanel.add(mParamGroup);

		mInitialGroup = new GroupBox("Initial values");
		mInitial1Field = new CPInput(mInitialGroup, -1, 61,
									"Enter initial x value", this);
	 	mInitial2Field = new CPInput(mInitialGroup, -1, 61,
		 							"Enter initial y value", this);
		mControlPanel.add(mInitialGroup);

		mIterationGroup = new GroupBox("Iterations");
		new CPLabel(mIterationGroup, -1, "Discard first");
		mIters1Field = new CPInput(mIterationGroup, -1, 61,
									"Enter iteration discard number", this);
		new CPLabel(mIterationGroup, -1, "Show next");
		mIters2Field = new CPInput(mIterationGroup, -1, 61,
									"Enter iteration sample size", this);
		mControlPanel.add(mIterationGroup);

		mOrbitsGroup = new GroupBox("Periodic orbits");
		mOrbitsGroupTab = new GroupBoxTab(mOrbitsGroup, "Periods", "2d search", getForeground(),
										getForeground(), 52,
		"Click to set initial point (a blank coordinate will suppress second orbit)", this);
		new CPLabel(mOrbitsGroup, 0, "All periods from");
		mOrbits1Field = new CPInput(mOrbitsGroup, 0, 62,
									"Enter minimum period orbit to be displayed", this);
		new CPLabel(mOrbitsGroup, 0, "Up to period");
		mOrbits2Field = new CPInput(mOrbitsGroup, 0, 62,
									"Enter maximum period orbit to be displayed", this);
		new CPLabel(mOrbitsGroup, 1, "Minimum y value");
		mYMinField = new CPInput(mOrbitsGroup, 1, 62,
									"", this);
		mYMinField.blankAllowed();
		new CPLabel(mOrbitsGroup, 1, "Maximum y value");
		mYMaxField = new CPInput(mOrbitsGroup, 1, 62,
									"", this);
		mYMaxField.blankAllowed();
		mControlPanel.add(mOrbitsGroup);
		// create components of tool panel

		mShowFinalStatesTool = new Tool(Tool.SHOW_FINAL_STATES, mToolPanel, this);
		mShowOrbitsTool = new Tool(Tool.SHOW_ORBITS, mToolPanel, this);

		// create useful objects

		Plot.sCurrentType = 0;

		mMaps = new Maps();

		mGoodIterationNumber = new int[2];
		mGoodOrbitNumber = new int[2];
		mCurrValue = new double[2];
		mNumberOfParameters = 0;
		mNumberOfVariables = 0;
		mPlotWidth = 0;
		mPlotHeight = 0;
		mStartingColumn = 0;
		}


	/**
	  * Set focus to first control panel component.
	  **/
	protected final void initFocus()
		{
		if (mMaps.numberOfVariables() == 1)
			mInitial1Field.requestFocus();
		else mParam2Field.requestFocus();
		}

	/**
	  * Choose new Map from choice menu.
	  **/
	protected final void selectNewMap(int selection)
		{
		if (selection < 0)	// negative selection means start at default map
			mMaps.selectMap();
		else mMaps.selectMap(selection);

		// The control panel layout is rebuilt only when the number of parameters or variables
		// changes.
		if (mNumberOfParameters != mMaps.numberOfParams() ||
		    mNumberOfVariables != mMaps.numberOfVariables())
			mRefreshControlPanel = true;
		mNumberOfParameters = mMaps.numberOfParams();
		mNumberOfVariables = mMaps.numberOfVariables();
		mInitial1Value = mMaps.variableDefault(0);
		if (mNumberOfVariables == 2)
			mInitial2Value = mMaps.variableDefault(1);
		mIterations1 = ITERS1;
		mIterations2 = ITERS2;
		mMinPeriod = 1;
		mMaxPeriod = PERIOD;
		mOrbitsTab = 0;
		mDefaultYLimits = true;

		// draw final states, not orbits, at start

		mShowFinalStates = true;
		mShowOrbits = false;
		}


	/**
	  * Select new Map and initialize all field values.
	  **/
	protected final void selectNewMap(boolean resetScaling)
		{
		mInitial1Field.initDoubleField(mInitial1Value,
			   		                  mMaps.variableMin(0),
									  mMaps.variableMax(0));
		if (mNumberOfVariables == 2)
			{
			mInitial2Field.initDoubleField(mInitial2Value,
				   		                  mMaps.variableMin(1),
										  mMaps.variableMax(1));
			if (mDefaultYLimits)
				{
				mYMinField.initDoubleField(mMaps.variableMin(1), mMaps.variableMax(1));
				mYMaxField.initDoubleField(mMaps.variableMin(1), mMaps.variableMax(1));
				}
			else
				{
				mYMinField.initDoubleField(mYMin, mMaps.variableMin(1), mMaps.variableMax(1));
				mYMaxField.initDoubleField(mYMax, mMaps.variableMin(1), mMaps.variableMax(1));
				}
			}
		if (mNumberOfParameters == 2)
			{
			mParam2Field.initDoubleField(mMaps.paramValue(1),
			   		                  mMaps.paramValueMin(1),
									  mMaps.paramValueMax(1));
			mParam2Field.setPrompt("Enter second parameter value " + mMaps.paramName(1));
			}
		mIters1Field.initIntegerField(mIterations1, 0, MAX_ITERS1);
		mIters2Field.initIntegerField(mIterations2, 0, MAX_ITERS2);

		mAxisName[0] = mMaps.paramName(0);
		mAxisName[1] = "x";
		mDefaultMinValue[0] = mMaps.paramDefaultMin(0);
		mDefaultMaxValue[0] = mMaps.paramDefaultMax(0);
		mDefaultMinValue[1] = mMaps.variableDefaultMin(0);
		mDefaultMaxValue[1] = mMaps.variableDefaultMax(0);
		mRefreshControlPanel = true;
		mRange[0].initLimits(mMaps.paramValueMin(0), mMaps.paramValueMax(0), .00001);
		// The vertical range may extend 1 beyond the variable limits.
		mRange[1].initLimits(mMaps.variableMin(0)-1, mMaps.variableMax(0)+1, .00001);
		mShowFinalStatesTool.setState(mShowFinalStates);
		mShowOrbitsTool.setState(mShowOrbits);

		killSavedData();
		if (resetScaling)
			resetRanges(true, 0., 0., 0., 0.);
		else resetScrollBars();
		mChoose.selectItem(mMaps.currentMap());
		}


	/**
	  * Check boxes necessary to display parameter information:
	  * whether the second initial value is shown depends on the number of variables
	  * and whether second parameter is shown depends on number of parameters of map.
	  * Also set correct tab in group box.
	  **/
	protected final void refreshControlPanel()
		{
		if (mNumberOfVariables == 1)
			mInitial2Field.setCanShow(false);
		else mInitial2Field.setCanShow(true);
		if (mNumberOfParameters == 1)
			{
			mParam2Label.setCanShow(false);
			mParam2Field.setCanShow(false);
			}
		else
			{
			mParam2Label.setCanShow(true);
			mParam2Field.setCanShow(true);
			}
		if (mOrbitsTab != mOrbitsGroup.getTab()) mOrbitsGroup.setTab(mOrbitsTab);
		super.refreshControlPanel();
		mOrbits1Field.initIntegerField(mMinPeriod, 1, MAX_PERIOD);
		mOrbits2Field.initIntegerField(mMaxPeriod, 1, MAX_PERIOD);
		}


	/**
	  * Respond to control panel and tool messages.
	  **/
	protected final void processMessage(int message, int arg)
		{
		boolean iterationChanged = false;
		boolean orbitChanged = false;
		// Control input is ignored while a drawing pass is still in progress.
		if (mPlotPanel.drawingComplete())
			{
			if (message == 51 && arg != mMaps.currentMap())
				{
				selectNewMap(arg);
				// selectNewMap(int) first loads the map's default values, and
				// selectNewMap(boolean) then pushes them into the fields, so the two calls must
				// stay in this order.
				selectNewMap(true);
				killSavedData();
				mWasChanged = true;
				}
			if (message == 52)
				{
				if (mNumberOfVariables == 2)
					{
					mOrbitsTab = arg;
					mRefreshControlPanel = true;
					}
				else writeAlert("This option only applies to two-dimensional maps");
				}

			if (message == 1 ||message == 14 || message == 61 || message == 62)
				{
				if (mIters1Field.inputInteger())iterationChanged = true;
				if (mIters2Field.inputInteger())iterationChanged = true;
				if (mInitial1Field.inputDouble())iterationChanged = true;
				if (mNumberOfVariables == 2)
					{
					if (mInitial2Field.inputDouble())iterationChanged = true;
					}
				if (iterationChanged)
					{
					mWasChanged = true;
					if (!mShowFinalStates)
						mShowFinalStates = true;
					}
				if (mNumberOfParameters == 2)
					{
					// A new second parameter changes both the iterates and the orbits, so both
					// caches are invalidated.
					if (mParam2Field.inputDouble())
						{
						orbitChanged = true;
						iterationChanged = true;
						}
					mMaps.resetParamValue(1, mParam2Field.doubleValue());
					}
				if (mWasCancelled)mWasChanged = true;
				}

			if (message == 1 || message == 61 ||
			    message == 62 || message == 15)
				{
				if (mOrbits1Field.inputInteger())orbitChanged = true;
				if (mOrbits2Field.inputInteger())orbitChanged = true;
				int minPeriod = mOrbits1Field.integerValue();
				int maxPeriod = mOrbits2Field.integerValue();
				// If the minimum period exceeds the maximum, both fields are collapsed to the
				// smaller value.
				if (minPeriod > maxPeriod)
					{
					minPeriod = Math.min(minPeriod, maxPeriod);
					mOrbits1Field.initIntegerField(minPeriod, 1, MAX_PERIOD);
					mOrbits2Field.initIntegerField(minPeriod, 1, MAX_PERIOD);
					}
				// If either y field is blank, the computed default limits are used instead of the
				// typed values.
				mDefaultYLimits = mYMinField.checkForBlankField()
								|| mYMaxField.checkForBlankField();
				if (!mDefaultYLimits)
					{
					if (mYMinField.inputDouble())orbitChanged = true;
					if (mYMaxField.inputDouble())orbitChanged = true;
					// An empty or inverted y interval reverts both fields to the defaults.
					if (mYMinField.doubleValue() >= mYMaxField.doubleValue())
						{
						mDefaultYLimits = true;
						mYMinField.initDoubleField(mMaps.variableMin(1), mMaps.variableMax(1));
						mYMaxField.initDoubleField(mMaps.variableMin(1), mMaps.variableMax(1));
						}
					}
				if (orbitChanged)mWasChanged = true;
				// Entering a value in a period field also switches the orbit display on.
				if (message == 62 && !mShowOrbits)
					{
					mWasChanged =  true;
					mShowOrbits = true;
					}
				}
			if ((message == 1 || message == 62) && mWasCancelled)
				mWasChanged = true;
			// Pressing enter in a period field without any change produces a "can't start"
			// message.
			if ((message == 61 || message == 62) && !mWasChanged)
				writeCantStart();
			// Only the data affected by the changed inputs is discarded, so the other layer can
			// keep its cached columns.
			if (iterationChanged)killIterationData();
			if (orbitChanged)killOrbitData();
			}
		if (message == 14 && mPlotPanel.drawingComplete())
			{
			mShowFinalStates = mShowFinalStatesTool.getState();
			mWasChanged = true;
			}
		if (message == 15 && mPlotPanel.drawingComplete())
			{
			mShowOrbits = mShowOrbitsTool.getState();
			mWasChanged = true;
			}
		mShowFinalStatesTool.setState(mShowFinalStates);
		mShowOrbitsTool.setState(mShowOrbits);
		}


	/**
	  * Sets window for new graph: get map parameters from control panel fields,
	  * pass parameters to Maps member functions, allocate necessary storage
	  *  and return true if successful.
	  **/
	protected final boolean initDrawGraph()
		{
		initPlotRect();

		mInitial1Field.resetField();
		mInitial2Field.resetField();
		mParam2Field.resetField();
		mIters1Field.resetField();
		mIters2Field.resetField();
		mOrbits1Field.resetField();
		mOrbits2Field.resetField();
		mYMinField.resetField();
		mYMaxField.resetField();

		// get parameters from control panel

		mIterations1 = mIters1Field.integerValue();
		mIterations2 = mIters2Field.integerValue();
		mInitial1Value = mInitial1Field.doubleValue();
		mInitial2Value = mInitial2Field.doubleValue();
		mMinPeriod = mOrbits1Field.integerValue();
		mMaxPeriod = mOrbits2Field.integerValue();

		// determine if enough memory can be allocated

		if (mPlotWidth != mPlotRectW || mPlotHeight != mPlotRectH)
			{
			mPlotWidth = mPlotRectW;
			mPlotHeight = mPlotRectH;
			// Pixels are stored one bit per pixel in 32-bit ints, so each column needs height/32
			// words plus one for the remainder. For example, a height of 400 gives 13 words (416
			// bits). Column j starts at index j * mNumPixels in every pixel buffer.
			mNumPixels = mPlotHeight / 32 + 1;
			killSavedData();
			try		{
					mColumnPixels = new int[mNumPixels];		// array to save column of pixels in drawSlice
					// The buffers hold mPlotWidth + 1 columns because drawGraph computes columns 0
					// through mPlotWidth inclusive.
					mIterationPixels = new int[mNumPixels * (mPlotWidth + 1)];	// array to store data for plot
					mStableOrbitPixels = new int[mNumPixels * (mPlotWidth + 1)];	// array to store data for plot
					mUnstableOrbitPixels = new int[mNumPixels * (mPlotWidth + 1)];	// array to store data for plot
					}
			catch (OutOfMemoryError e)
				{
				Controller.logException("Bifurcation " + e);
				writeNoMemory();
				return false;
				}
			}
		if (mNumberOfVariables == 1)
			{
			// For one-variable maps the cache has one row per period up to mMaxPeriod. Its first
			// entry is seeded with -10000 before any column is searched.
			mCache = new double[mMaxPeriod][mPlotHeight + 1];
			mCache[0][0] = -10000.;
			}
		else {
			 setDefaultYLimits();
			 if (mShowOrbits)
				{
				if (!mDefaultYLimits)
					{
					mYMin = mYMinField.doubleValue();
					mYMax = mYMaxField.doubleValue();
					}
				// The vertical resolution of the 2-d search grows with the maximum period as
				// (period/16)^0.7. For example, a height of 400 gives 400 at period 16 and about
				// 151 at period 4.
				mYHeight = (int)(mPlotHeight * Math.pow((mMaxPeriod/16.), .7));
				// The cache has one row for each period from mMinPeriod to mMaxPeriod inclusive,
				// and each row has 4 * (mYHeight + 1) entries.
				mCache = new double[mMaxPeriod - mMinPeriod + 1][4 * (mYHeight + 1)];
				}
			}
		// The out-of-range alert is shown at most once per drawing.
		mGiveOutOfRangeAlert = true;
		return true;
		}


	/**
	  * Draw graph: plot the final states and the orbits of the map for each new value
	  * of the parameter, that is, for each column of pixels, as a function of the
	  * parameter. For a two-parameter map only the bifurcation diagram for
	  * a fixed value of the second parameter is drawn.
	  **/
	protected final boolean drawGraph(Graphics g)
		{
		int iters = 0;

		if (!mCoordinateGridDrawn)
			{
			drawCoordinateGrid(g, true);
			drawCaptions(g);
			return false;
			}

		if (mShowFinalStates || mShowOrbits)
			{
			// Column j corresponds to parameter value min + j * paramInterval. For example, a
			// range of 2.8 to 4 over 600 columns gives steps of 0.002, and column 600 lands
			// exactly on the maximum.
			double paramInterval = (mRange[0].maxValue() - mRange[0].minValue()) / mPlotWidth;
			// iterate map over plot width
			for (int j = mStartingColumn; j <= mPlotWidth; j++)
				{
				mMaps.resetParamValue(0, mRange[0].minValue() + j * paramInterval);
				int index = j * mNumPixels;
				if (mShowFinalStates)
					{
					// Columns inside the good range [0..1] reuse their stored bits. After
					// killIterationData the range is 0..-1, which no column can satisfy, so every
					// column is recomputed.
					if (j < mGoodIterationNumber[0] || j > mGoodIterationNumber[1])
						{
						// iterate map over plot height

						for (int k = index; k < index + mNumPixels; k++)
							mIterationPixels[k] = 0;							// erase previous data
						// Each column restarts from the same initial values, so the columns are
						// independent of drawing order and of scrolling.
						mCurrValue[0] = mInitial1Value;
						mCurrValue[1] = mInitial2Value;
						if (mIterations1 > 0)
							mMaps.calculateFunction(mCurrValue, mIterations1);
						if (mIterations2 > 0)
							mMaps.calculatePixels(mCurrValue, mIterations2,
								mRange[1].minValue(), mRange[1].maxValue(), mPlotHeight,
											mIterationPixels, index);
						iters += (mIterations1 + mIterations2);
						if (mMaps.outOfRange() && mGiveOutOfRangeAlert)
							{
							writeSomeOutOfRange();
							mGiveOutOfRangeAlert = false;
							}
						}
					if (j >= mGoodIterationNumber[0])mGoodIterationNumber[0] = 0;
					if (j > mGoodIterationNumber[1])mGoodIterationNumber[1] = j;
					}

				if (mShowOrbits)
					{
					if (j < mGoodOrbitNumber[0] || j > mGoodOrbitNumber[1])
						{
						// iterate map over plot height

						for (int k = index; k < index + mNumPixels; k++)
							{
							mStableOrbitPixels[k] = 0;									// erase previous data
							mUnstableOrbitPixels[k] = 0;									// erase previous data
							}
						if (mNumberOfVariables == 1)
							iters += mMaps.calculatePixels(mMinPeriod, mMaxPeriod,
							                   mStableOrbitPixels, mUnstableOrbitPixels, mCache,
										       mRange[0].minValue(), mRange[0].maxValue(), j, mPlotWidth,
										       mRange[1].minValue(),
										       mRange[1].maxValue(), mPlotHeight, mNumPixels);
						else {
							 iters += mMaps.calculatePixels(mMinPeriod, mMaxPeriod,
									       mRange[1].minValue(), mRange[1].maxValue(),
							               mYMin, mYMax, mPlotHeight, mYHeight, mCache,
										   mStableOrbitPixels, mUnstableOrbitPixels, index);
							 }
						}
					if (j >= mGoodOrbitNumber[0])mGoodOrbitNumber[0] = 0;
					if (j > mGoodOrbitNumber[1])mGoodOrbitNumber[1] = j;
					}

				// draw slice and return if enough work has been done in this pass
				if ((iters > 10000 || j > mStartingColumn + 16) &&
				     j > mStartingColumn + 4 && j < mPlotWidth - 2)
					{
					drawSlice(mStartingColumn, j, g);
					mStartingColumn = j + 1;
					mFraction = (double)mStartingColumn / mPlotWidth;
					return false;
					}
				}
			drawSlice(mStartingColumn, mPlotWidth, g);
			}
		// After a complete pass the next call starts again from column 0.
		mStartingColumn = 0;
		mFraction = 1.;
		return true;
		}


	/**
	  * Allow drawGraph to go from beginning.
	  **/
	protected final void resetDrawGraph()
		{
		mCoordinateGridDrawn = false;
		mStartingColumn = 0;
		}


	/**
	  * Return caption which will appear at top of window.
	  **/
	protected final String makeTopCaption(Graphics g)
		{
		String caption = "Bifurcation Diagram: ";
		caption = caption + Maps.nameOfMap(mMaps.currentMap());
		if (mNumberOfParameters == 2)
			{
			caption = caption + ", " + mMaps.paramName(1) + " = " + mParam2Field.getText();
			} 
		if (mShowOrbits)
			{
			caption = caption + ", periods from " + mOrbits1Field.getText() + " to " +
					mOrbits2Field.getText();
			} 
		return caption;
		}

	/**
	  * Return caption which will appear at bottom of window.
	  **/
	protected final String makeBottomCaption(Graphics g)
		{
		String longCaption;
		if (mShowFinalStates)
			{
			longCaption = "Initial value: " + mInitial1Field.getText();
			if (mNumberOfVariables == 2)
				{
				longCaption = longCaption + ", " + mInitial2Field.getText();
				}
		longCaption = longCaption + "; discard first " + mIters1Field.getText() +
				   " display next " + mIters2Field.getText() + " iterations";
				   }
		else longCaption = "Final states not shown";

		// If the full caption does not fit within the window width minus 10, the shorter wording
		// is used.
		if (mPlotPanel.stringWidth(g, longCaption) < mCurrentWidth - 10)
			return longCaption;

		String shortCaption;
		if (mShowFinalStates)
			{
			shortCaption = "Initial value: " + mInitial1Field.getText();
			if (mNumberOfVariables == 2)
				{
				shortCaption = shortCaption + ", " + mInitial2Field.getText();
				}
			shortCaption = shortCaption + "; hide " + mIters1Field.getText() +
				   " display " + mIters2Field.getText();
			}
		else shortCaption = "Final states not shown";

		return shortCaption;
		}


	/**
	  * Draws the piece of the bifurcation diagram as it arrives one column at a time
	  **/
	private void drawSlice(int startColumn, int endColumn, Graphics g)
		{
		int index;

		if (mShowFinalStates)
			{
			mPlotPanel.setColor(g, Plot.sColor[sFirstColor]);
			for (int j = startColumn; j <= endColumn; j++)
				drawColumn(mIterationPixels, j, mNumPixels, 0, g);
			}
		if (mShowOrbits)
			{
			// Orbit columns are drawn starting one column earlier than requested and never at
			// column 0 or at the last column mPlotWidth.
			if (--startColumn <= 0) startColumn = 1;
			if (endColumn == mPlotWidth) endColumn--;
			mPlotPanel.setColor(g, Plot.sColor[sFirstColor + 1]);
			for (int j = startColumn; j <= endColumn; j++)
				drawColumn(mStableOrbitPixels, j, mNumPixels, 0, g);
			mPlotPanel.setColor(g, Plot.sColor[sFirstColor + 2]);
			for (int j = startColumn; j <= endColumn; j++)
				drawColumn(mUnstableOrbitPixels, j, mNumPixels, 0, g);

			if (mShowFinalStates)
				{
				mPlotPanel.setColor(g, Plot.sColor[sFirstColor + 3]);
				// superimpose areas where orbits and final states coincide
				for (int j = startColumn; j <= endColumn; j++)
					{
					index = j * mNumPixels;
					for (int k = 0; k < mNumPixels; k++)
						 {
						 // A bitwise AND of the two buffers keeps only pixels set in both, so the
						 // overlap can be redrawn in its own color on top.
						 mColumnPixels[k] = mStableOrbitPixels[index] & mIterationPixels[index];
						 index++;
						 }
					// mColumnPixels holds a single column, so it is drawn with a word count of 0.
					drawColumn(mColumnPixels, j, 0, 0, g);
					}
				mPlotPanel.setColor(g, Plot.sColor[sFirstColor + 4]);
				for (int j = startColumn; j <= endColumn; j++)
					{
					index = j * mNumPixels;
					for (int k = 0; k < mNumPixels; k++)
						 {
						 mColumnPixels[k] = mUnstableOrbitPixels[index] & mIterationPixels[index];
						 index++;
						 }
					drawColumn(mColumnPixels, j, 0, 0, g);
					}
				}
			}
		}


	/**
	  * Perform scrolling by converting the scroll amount to columns
	  * and shifting the pixel arrays.
	  **/
	protected final void horizontalScroll(int unitsScrolled)
		{
		int offset = 0;
		// The scroll amount is converted from scroll units to whole columns with integer division.
		// For example, scrolling 50 of 1000 units on a 600-column plot moves 30 columns.
		int columnsScrolled =  unitsScrolled * mPlotWidth /
			(mRange[0].upperNum() - mRange[0].lowerNum());
		offset = columnsScrolled * mNumPixels;
		// For a positive shift data moves toward lower indices, so copying forward never
		// overwrites data that has not yet been read.
		if (columnsScrolled > 0) for (int k = offset; k < (mPlotWidth + 1) * mNumPixels; k++)
			{
			mIterationPixels[k-offset] = mIterationPixels[k];
			mStableOrbitPixels[k-offset] = mStableOrbitPixels[k];
			mUnstableOrbitPixels[k-offset] = mUnstableOrbitPixels[k];
			}
		// For a negative shift the offset is negative, so the copy runs backward from the end.
		// This avoids overwriting source words before they are moved.
		if (columnsScrolled < 0) for (int k = (mPlotWidth + 1) * mNumPixels + offset - 1; k >= 0; k--)
			{
			mIterationPixels[k-offset] = mIterationPixels[k];
			mStableOrbitPixels[k-offset] = mStableOrbitPixels[k];
			mUnstableOrbitPixels[k-offset] = mUnstableOrbitPixels[k];
			}
		// Columns pushed in from the right edge are no longer valid, so the upper bound of the
		// good range drops by the shift.
		if (columnsScrolled > 0)
			{
			mGoodIterationNumber[1] -= columnsScrolled;
			mGoodOrbitNumber[1] -= columnsScrolled;
			}
		// Scrolling the other way invalidates the new columns on the left, so the lower bound of
		// the good range rises.
		if (columnsScrolled < 0)
			{
			mGoodIterationNumber[0] -= columnsScrolled;
			mGoodOrbitNumber[0] -= columnsScrolled;
			}
		}


	/**
	  * Respond to vertical change of scaling by erasing displayed info.
	  **/
	protected final void verticalChange()
		{
		killSavedData();
		}

	/**
	  * Set flags indicating that saved data no longer present.
	  **/
	protected final void killSavedData()
		{
		killIterationData();
		killOrbitData();
		}

	/**
	  * Set flags indicating that iteration data no longer present.
	  **/
	private void killIterationData()
		{
		mGoodIterationNumber[0] = 0;
		mGoodIterationNumber[1] = -1;														// initialize to previous data as none
		}

	/**
	  * Set flags indicating that orbit data no longer present.
	  **/
	private void killOrbitData()
		{
		mGoodOrbitNumber[0] = 0;
		mGoodOrbitNumber[1] = -1;														// initialize to previous data as none
		}

	/**
	  * Set default values for search limits on Y.
	  **/
	private void setDefaultYLimits()
		{
		// lower bound: twice |b * default min x| or 1.5 * |default min y|, whichever greater

		mYMin = 2. * Math.abs(mMaps.paramValue(1) * mMaps.variableDefaultMin(0));
		mYMin = Math.max(mYMin, 1.5 * Math.abs(mMaps.variableDefaultMin(1)));
		// upper bound: twice |b * default max x| or 1.5 * |default max y|, whichever greater

		mYMax = 2. * Math.abs(mMaps.paramValue(1) * mMaps.variableDefaultMax(0));
		mYMax = Math.max(mYMax, 1.5 * Math.abs(mMaps.variableDefaultMax(1)));

		// The search limits are made symmetric about zero using the larger magnitude. For example,
		// with b = 0.3, x defaults of -1.5 to 1.5 and y defaults of -0.4 to 0.4, 2 * 0.45 = 0.9
		// beats 0.6, giving -0.9 to 0.9.
		mYMax = Math.max(mYMin, mYMax);
		mYMin = -mYMax;
		mYMinField.setPrompt("Enter minimum y for 2-d search (default is " +
									Controller.double2String(mYMin, 4) + ")");
   		mYMaxField.setPrompt("Enter maximum y for 2-d search (default is " +
   									Controller.double2String(mYMax, 4) + ")");
		}


	}
