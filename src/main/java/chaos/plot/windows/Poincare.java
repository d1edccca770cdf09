package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Exponent;
import chaos.calculation.FixedPoint;
import chaos.calculation.ODEs;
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
 * Poincare section window for ODEs.
**/
public class Poincare extends AppPlot {

	// CONSTRUCTOR-DETERMINED VALUES

	/** default number of iterations to calculate and discard at the beginning. **/
	private static int ITERS1 = 20;

	/** default number of iterations to calculate and show on screen. **/
	private static int ITERS2 = 100;

	/** default sample size (in sections). **/
	private static int SAMPLE_SIZE = 80;

	/** default maximum number of basin sweeps. **/
	private static int BASIN_SWEEPS = 8;

	/** maximum number of iterations to calculate and discard (input field). **/
	private static int MAX_ITERS1 = 1000;

	/** maximum number of iterations to calculate and show on screen (input field). **/
	private static int MAX_ITERS2 = 10000;

	/** maximum number of basin sweeps (input field). **/
	private static int MAX_BASIN_SWEEPS = 1000;

	/** maximum composition for fixed points (input field). **/
	private static int MAX_COMPOSITION = 8;

	/** alert message when the basin can't be found yet. **/
	private static String alrt_CantFindBasin = "Can't find basin of attraction until current orbit is complete - try again";

	/** alert message when basins or fixed points are not available. **/
	private static String alrt_CantShowBasins = "Can't show basins or fixed points for non-driven equations";

	/** counter for untitled windows. **/
	public static int sUntitledNumber = 0;

	/**
	 * index of the first orbit color in Plot.sColor[]. The second orbit is drawn using sColor[sFirstColor + 2].
	**/
	public static int sFirstColor;

	/** number of colors. **/
	public static int sNumberOfColors;

	// COMPONENTS

	/** Group box panel. **/
	private GroupBox mParamGroup;
	/** Parameter entry field. **/
	private CPInput mParam1Field;
	/** Parameter entry field. **/
	private CPInput mParam2Field;
	/** Parameter entry field. **/
	private CPInput mParam3Field;

	/** Group box panel. **/
	private GroupBox mInitialGroup;
	/** Initial value entry field. **/
	private CPInput[] mInitial1Field;
	/** Initial value entry field. **/
	private CPInput[] mInitial2Field;
	/** Initial value entry field. **/
	private CPInput[] mInitial3Field;

	/** Group box panel. **/
	private GroupBox mDisplayGroup;
	/** Group tabbed panel. **/
	private GroupBoxTab mDisplayGroupTab;
	/** Phase label. **/
	private CPLabel mPhaseLabel;
	/** Phase scroller. **/
	private Scroller mPhaseScroller;
	/** Initial iterations entry fields. **/
	private CPInput mIters1Field;
	/** Iterations entry fields. **/
	private CPInput mIters2Field;
	/** Composition index entry field. **/
	private CPInput mCompositionField;
	/** Basin sweeps number entry field. **/
	private CPInput mBasinSweepsField;

	/** Tool for display of fixed points. **/
	private Tool mShowFixedPointsTool;
	/** Tool for display of zero curves. **/
	private Tool mShowZeroCurvesTool;
	/** Tool for resizing at default. **/
	private Tool mDefaultResizeTool;
	/** Tool for displaying big points. **/
	private Tool mLargePointsTool;
	/** Tool for displaying basins of attraction. **/
	private Tool mShowBasinsTool;

	// CONTROL VALUES

	/** Tab panel switch. **/
	protected GroupBoxTab mInitialGroupTab;
	/** Collection of differential equations. **/
	protected ODEs mODEs;
	/** Selected tab of the initial value group. **/
	protected int mInitialTab;
	/** Boolean to denote that iterations are to be shown for a second orbit. **/
	protected boolean mSecondOrbit;
	/** Initial values entered in input fields. **/
	protected double[] mInitial1Value, mInitial2Value, mInitial3Value;
	/** Selected tab of the display group. **/
	protected int mDisplayTab;
	/**
	 * Number of initial iterations that are calculated, but then discarded.
	**/
	protected int mIterations1;
	/** Number of displayed iterations. **/
	protected int mIterations2;
	/** Phase index (in 15 degree steps). **/
	protected int mPhase;
	/** Boolean to denote that plot area will be resized at default. **/
	protected boolean mDefaultResize;
	/**
	 * Boolean to denote that plot area will be resized at default when basins or fixed points become unselected.
	**/
	protected boolean mDefaultResizeLatent;
	/** Boolean to show big points in orbits. **/
	protected boolean mLargePoints;
	/** Boolean to show basins of attraction. **/
	protected boolean mShowBasins;
	/**
	 * Boolean to denote "latent" state of show basins of attraction (so that it can be restored later).
	**/
	protected boolean mShowBasinsLatent;
	/** Boolean to show fixed points. **/
	protected boolean mShowFixedPoints;
	/** Boolean to show zero curves. **/
	protected boolean mShowZeroCurves;
	/**
	 * Boolean to denote "latent" state of show zero curves (so that it can be restored later).
	**/
	protected boolean mShowZeroCurvesLatent;
	/** Composition index for fixed points. **/
	protected int mComposition;
	/**
	 * Integer to denote "latent" state of zoom type (so that it can be reset by turning fixed points on and off).
	**/
	protected int mZoomTypeLatent;
	/** Maximum number of basin sweeps. **/
	protected int mBasinSweeps;

	/** DATA STRUCTURES **/

	/** Number of system parameters. **/
	private int mNumberOfParameters;
	/** Number of system variables. **/
	private int mNumberOfVariables;
	/**
	 * Array to store section data for the first orbit (49 values per section).
	**/
	private double[] mSection1Data;
	/**
	 * Array to store section data for the second orbit (49 values per section).
	**/
	private double[] mSection2Data;
	/** Current positions of the orbits. **/
	private double[] mCurrentPosition1, mCurrentPosition2;
	/** Point size in orbit display. **/
	private int[] mPointSize;
	/** Number of 32-bit words per pixel column. **/
	private int mNumPixels;
	/** Boolean to denote if instantaneous resizing is desired. **/
	private boolean mImmediateResize;
	/** Number of sections calculated for each orbit. **/
	private int[] mMaxSection;
	/** Boolean to control redrawing without recalculating orbits. **/
	private boolean[] mOrbitSaved;
	/** Boolean to denote that the orbits have been drawn. **/
	private boolean mOrbitsDrawn;
	/** Booleans to denote if an orbit went out of range. **/
	private boolean[] mOutOfRange;
	/** Boolean to give orbit-out-of-range alert once only. **/
	private boolean mGiveOutOfRangeAlert;
	/**
	 * Width and height of plot area in pixels (updated only if there is a size change between one display operation and the next).
	**/
	private int mPlotWidth, mPlotHeight;
	/**
	 * Boolean to denote that mBasinData has been allocated.
	**/
	private boolean mBasinDataAssigned;
	/**
	 * Basin data, one entry per interior pixel of the plot area.
	**/
	private int[] mBasinData;
	/** Last column with initial basin data. **/
	private int mGoodBasinDataColumn;
	/** Column to be drawn (allows for continuing display at next call). **/
	private int mStartingColumn;
	/** Sweep number in basins of attraction display. **/
	private int mSweepNumber;
	/** Number of basin data points that are still undecided. **/
	private int mUndecided;
	/** Number of basin data points that were undecided on previous sweep. **/
	private int mPreviousUndecided;
	/** Boolean to control calculating when multiple columns are calculated. **/
	private boolean mComputeBasins;
	/** Boolean to control redrawing when multiple columns are calculated. **/
	private boolean mBasinsDrawn;
	/** Lyapunov exponents for the orbits. **/
	private double[][] mExponent;
	/**
	 * Boolean to control redrawing without recalculating exponents.
	**/
	private boolean[] mExponentSaved;
	/** Sample size. **/
	private int mSampleSize;
	/** Number of next section to be calculated. **/
	private int mNextSection;
	/** Counter for drawing progress indicator. **/
	private int mFractionCount;
	/** Estimated amount of work while drawing. **/
	private int mEstimatedCount;
	/** Estimated remaining work for basin sweeps. **/
	private int mEstimatedSweepCount;
	/** Progress count per column of a basin sweep. **/
	private int mSweepProgressCount;
	/** Boolean to control graph drawing. **/
	private boolean mZeroCurvesDrawn;
	/** Cache for zero curve calculation. **/
	private double[] mZeroCurveCache;
	/**
	 * Last column for which fixed points have been calculated.
	**/
	private int mGoodZeroCurvesNumber;

	/** END OF DECLARATIONS **/

	/** General class constructor. **/
	public Poincare(UStream in) {
		// The untitled counter goes up before the superclass uses it, so numbering starts at 1.
		super(in, true, ++sUntitledNumber);
	}

	/**
	 * Final steps in window creation.
	**/
	protected final void finishCreate() {
		addMenus(this);
		mParamGroup = new GroupBox("ODE settings");
		mChoose = new Choose(mParamGroup, this);
		mChoose.addItems(102);
		new CPLabel(mParamGroup, -1, "Parameters");
		mParam1Field = new CPInput(mParamGroup, -1, 61, "", this);
		mParam2Field = new CPInput(mParamGroup, -1, 61, "", this);
		mParam3Field = new CPInput(mParamGroup, -1, 61, "", this);
		mControlPanel.add(mParamGroup);
		mInitialGroup = new GroupBox("Initial Values");
		// Orbit 2 is coloured with sColor[sFirstColor + 2], as drawn in the plot.
		mInitialGroupTab = new GroupBoxTab(mInitialGroup, "Orbit 1", "Orbit 2", Plot.sColor[sFirstColor], Plot.sColor[sFirstColor + 2], 52, "Click to set initial point (a blank coordinate will suppress second orbit)", this);
		mInitial1Field = new CPInput[2];
		mInitial1Field[0] = new CPInput(mInitialGroup, 0, 61, "", this);
		mInitial1Field[1] = new CPInput(mInitialGroup, 1, 61, "", this);
		mInitial2Field = new CPInput[2];
		mInitial2Field[0] = new CPInput(mInitialGroup, 0, 61, "", this);
		mInitial2Field[1] = new CPInput(mInitialGroup, 1, 61, "", this);
		mInitial3Field = new CPInput[2];
		mInitial3Field[0] = new CPInput(mInitialGroup, 0, 61, "", this);
		mInitial3Field[1] = new CPInput(mInitialGroup, 1, 61, "", this);
		mControlPanel.add(mInitialGroup);
		mDisplayGroup = new GroupBox("Display settings");
		mPhaseLabel = new CPLabel(mDisplayGroup, -1, "Section 0 degrees");
		mPhaseScroller = new Scroller(mDisplayGroup, -1, 0, false, 92, this);
		mPhaseScroller.setCyclic(true);
		mDisplayGroupTab = new GroupBoxTab(mDisplayGroup, "Iterations", "Options", getForeground(), getForeground(), 53, "Click to reveal other data entry fields", this);
		new CPLabel(mDisplayGroup, 0, "Discard first");
		mIters1Field = new CPInput(mDisplayGroup, 0, 61, "Enter iteration discard number", this);
		new CPLabel(mDisplayGroup, 0, "Show next");
		mIters2Field = new CPInput(mDisplayGroup, 0, 61, "Enter iteration sample size", this);
		new CPLabel(mDisplayGroup, 1, "Composition");
		mCompositionField = new CPInput(mDisplayGroup, 1, 65, "Enter composition for fixed points", this);
		new CPLabel(mDisplayGroup, 1, "Max basin sweeps");
		mBasinSweepsField = new CPInput(mDisplayGroup, 1, 64, "Enter maximum number of basin sweeps", this);
		mControlPanel.add(mDisplayGroup);
		mFixedPointsInfoTool = new Tool(Tool.FIXED_POINTS_INFO, mToolPanel, this);
		mShowZeroCurvesTool = new Tool(Tool.SHOW_ZERO_CURVES, mToolPanel, this);
		mShowFixedPointsTool = new Tool(Tool.SHOW_FIXED_POINTS, mToolPanel, this);
		mDefaultResizeTool = new Tool(Tool.DEFAULT_ADJUST, mToolPanel, this);
		mLargePointsTool = new Tool(Tool.LARGE_POINTS, mToolPanel, this);
		mShowBasinsTool = new Tool(Tool.SHOW_BASIN, mToolPanel, this);
		mExponentTool = new Tool(Tool.EXPONENTS, mToolPanel, this);
		Plot.sCurrentType = 100;
		mODEs = new ODEs();
		mInitial1Value = new double[2];
		mInitial2Value = new double[2];
		mInitial3Value = new double[2];
		mSection1Data = new double[0];
		mSection2Data = new double[0];
		mCurrentPosition1 = new double[3];
		mCurrentPosition2 = new double[3];
		mOrbitSaved = new boolean[2];
		mMaxSection = new int[2];
		mOutOfRange = new boolean[2];
		mPointSize = new int[2];
		mOrbitPixels = new int[2][];
		mBasinPixels = new int[4][];
		mZeroCurvePixels = new int[2][];
		mFixedPointList = new FixedPoint[0];
		// -1 means no zero-curve column has been calculated yet.
		mGoodZeroCurvesNumber = -1;
		mExponent = new double[2][2];
		mExponentSaved = new boolean[2];
		mNumberOfParameters = 0;
		mNumberOfVariables = 0;
		mPlotWidth = 0;
		mPlotHeight = 0;
		mGoodBasinDataColumn = 0;
		mStartingColumn = 0;
		mSweepNumber = 0;
	}

	/** Start navigation sequence. **/
	protected final void initFocus() {
		mParam1Field.requestFocus();
	}

	/** Reset all initial values, parameters, etc. after map selection has been made. **/
	protected final void selectNewMap(int index) {

		// A negative index selects through selectODE2 rather than by index.
		if (index < 0) {
			mODEs.selectODE2();
		} else {
			mODEs.selectODE(index);

		}
		if (mNumberOfParameters != mODEs.numberOfParams() || mNumberOfVariables != mODEs.numberOfVariables()) {
			mRefreshControlPanel = true;
		}
		mNumberOfParameters = mODEs.numberOfParams();
		mNumberOfVariables = mODEs.numberOfVariables();
		mInitial1Value[0] = mODEs.initialDefault(0);
		mInitial2Value[0] = mODEs.initialDefault(1);
		mInitial3Value[0] = mODEs.initialDefault(2);
		mIterations1 = ITERS1;
		mIterations2 = ITERS2;
		mBasinSweeps = BASIN_SWEEPS;
		mSecondOrbit = false;
		mComposition = 1;
		mPhase = 0;
		mDefaultResize = true;
		mDefaultResizeLatent = true;
		mImmediateResize = true;
		mLargePoints = false;
		mSecondOrbit = false;
		mShowZeroCurves = false;
		mShowZeroCurvesLatent = false;
		// Fixed point display may have switched the zoom type, so it is restored before the flag
		// is cleared. That makes the last line store the restored type.
		if (mShowFixedPoints) {
			setZoomType(mZoomTypeLatent);
		}
		mShowFixedPoints = false;
		mShowBasins = false;
		mShowBasinsLatent = false;
		mZoomTypeLatent = getZoomType();
	}

	/**
	 * Re-display after control panel has been re-configured.
	 * 
	 * @param keepScroll false to reset the scroll bars.
	**/
	protected final void selectNewMap(boolean keepScroll) {
		mRange[0].initLimits(-100.0, 100.0, 0.00001);
		mRange[1].initLimits(-100.0, 100.0, 0.00001);
		mParam1Field.initDoubleField(mODEs.paramValue(0), mODEs.paramMin(0), mODEs.paramMax(0));
		mParam1Field.setPrompt(new StringBuffer("Enter first parameter value ").append(mODEs.paramName(0)).toString());
		mParam2Field.initDoubleField(mODEs.paramValue(1), mODEs.paramMin(1), mODEs.paramMax(1));
		mParam2Field.setPrompt(new StringBuffer("Enter second parameter value ").append(mODEs.paramName(1)).toString());
		mParam3Field.initDoubleField(mODEs.paramValue(2), mODEs.paramMin(2), mODEs.paramMax(2));
		mParam3Field.setPrompt(new StringBuffer("Enter third parameter value ").append(mODEs.paramName(2)).toString());
		mInitial1Field[0].initDoubleField(mInitial1Value[0], mODEs.initialMin(0), mODEs.initialMax(0));
		mInitial1Field[0].setPrompt(new StringBuffer("Enter initial ").append(mODEs.variableName(0)).append(" value" + "for Orbit 1").toString());
		mInitial2Field[0].initDoubleField(mInitial2Value[0], mODEs.initialMin(1), mODEs.initialMax(1));
		mInitial2Field[0].setPrompt(new StringBuffer("Enter initial ").append(mODEs.variableName(1)).append(" value" + "for Orbit 1").toString());
		mInitial3Field[0].initDoubleField(mInitial3Value[0], mODEs.initialMin(2), mODEs.initialMax(2));
		mInitial3Field[0].setPrompt(new StringBuffer("Enter initial ").append(mODEs.variableName(2)).append(" value" + "for Orbit 1").toString());
		if (mSecondOrbit) {
			mInitial1Field[1].initDoubleField(mInitial1Value[1], mODEs.initialMin(0), mODEs.initialMax(0));
		} else {
			mInitial1Field[1].initDoubleField(mODEs.initialMin(0), mODEs.initialMax(0));
		}
		mInitial1Field[1].setPrompt(new StringBuffer("Enter initial ").append(mODEs.variableName(0)).append(" value" + "for Orbit 2").toString());
		mInitial1Field[1].blankAllowed();
		if (mSecondOrbit) {
			mInitial2Field[1].initDoubleField(mInitial2Value[1], mODEs.initialMin(1), mODEs.initialMax(1));
		} else {
			mInitial2Field[1].initDoubleField(mODEs.initialMin(1), mODEs.initialMax(1));
		}
		mInitial2Field[1].setPrompt(new StringBuffer("Enter initial ").append(mODEs.variableName(1)).append(" value" + "for Orbit 2").toString());
		mInitial2Field[1].blankAllowed();
		if (mSecondOrbit) {
			mInitial3Field[1].initDoubleField(mInitial3Value[1], mODEs.initialMin(2), mODEs.initialMax(2));
		} else {
			mInitial3Field[1].initDoubleField(mODEs.initialMin(2), mODEs.initialMax(2));
		}
		mInitial3Field[1].setPrompt(new StringBuffer("Enter initial ").append(mODEs.variableName(2)).append(" value" + "for Orbit 2").toString());
		mInitial3Field[1].blankAllowed();
		mIters1Field.initIntegerField(mIterations1, 0, MAX_ITERS1);
		mIters2Field.initIntegerField(mIterations2, 1, MAX_ITERS2);
		mBasinSweepsField.initIntegerField(mBasinSweeps, 0, MAX_BASIN_SWEEPS);
		mCompositionField.initIntegerField(mComposition, 1, MAX_COMPOSITION);
		mExponentSaved[0] = false;
		mExponentSaved[1] = false;
		if (mODEs.currentODE() == 101) {
			mAxisName[0] = "r";
			mAxisName[1] = "z";
		} else {
			mAxisName[0] = mODEs.variableName(1);
			mAxisName[1] = mODEs.variableName(2);
		}
		// The scroller is cyclic over 0..24 steps of 15 degrees, so 24 steps cover a full turn.
		mPhaseScroller.reset(mPhase, 4, 0, 24);
		mPhaseLabel.setText(new StringBuffer("Phase ").append(Integer.toString(15 * mPhase)).append(" degrees").toString());
		mPhaseLabel.selfRepaint();
		mDefaultResizeTool.setState(mDefaultResize);
		mLargePointsTool.setState(mLargePoints);
		mShowBasinsTool.setState(mShowBasins);
		mShowZeroCurvesTool.setState(mShowZeroCurves);
		mShowFixedPointsTool.setState(mShowFixedPoints);
		resetZoomTools();
		// The buffer is sized before initNewSample, because mSampleSize is limited by how many
		// sections it holds.
		mSection1Data = Controller.resizeDouble(mSection1Data, 49 * SAMPLE_SIZE);
		initNewSample(true);
		if (!keepScroll) {
			mImmediateResize = false;
			resetScrollBars();
		}
		mChoose.selectItem(mODEs.currentODE());
	}

	/** Re-configure all control panel items after control panel has been selected. **/
	protected final void refreshControlPanel() {
		// With two variables the section uses variables 1 and 2, so the variable-0 fields are
		// hidden.
		if (mNumberOfVariables == 2) {
			mInitial1Field[0].setCanShow(false);
			mInitial1Field[1].setCanShow(false);
		} else {
			mInitial1Field[0].setCanShow(true);
			mInitial1Field[1].setCanShow(true);
		}
		if (mNumberOfParameters == 2) {
			mParam3Field.setCanShow(false);
		} else {
			mParam3Field.setCanShow(true);
		}
		if (mInitialTab != mInitialGroup.getTab()) {
			mInitialGroup.setTab(mInitialTab);
		}
		if (mDisplayTab != mDisplayGroup.getTab()) {
			mDisplayGroup.setTab(mDisplayTab);
		}
		super.refreshControlPanel();
	}

	/**
	 * Process a message that has been created during signal processing.
	**/
	protected final void processMessage(int message, int tab) {
		boolean changed = false;

		// While exponents are being calculated, tool clicks are undone by putting each tool back
		// to its stored state. Only messages 2 (cancel) and 1 (alert) have any effect.
		if (exponentMode()) {

			// Exponent calculation in progress: keep tool states unchanged
			if (message == 1) {
				writeAlert("Calculation already in progress");
			}
			if (message == 2) {
				cancelExponent();
			}
			if (message == 21) {
				mShowFixedPointsTool.setState(mShowFixedPoints);
			}
			if (message == 12) {
				mLargePointsTool.setState(mLargePoints);
			}
			if (message == 24) {
				mDefaultResizeTool.setState(mDefaultResize);
			}
			if (message == 18) {
				mShowBasinsTool.setState(mShowBasins);
			}
			if (message == 19) {
				mExponentTool.setState(true);
			}
			return;
		}

		// Prevent exponent calculation
		if (message == 19 && (!mPlotPanel.drawingComplete() || mOutOfRange[mInitialTab])) {
			mExponentTool.setState(false);
			writeCantCalculate();
			return;
		}

		// Start exponent calculation
		if (message == 19 && (mInitialTab == 0 || mInitialTab == 1 && mSecondOrbit)) {
			// The stored section data matches the fields only if nothing was edited and the last
			// drawing was not cancelled.
			if (checkFieldsNotChanged() && !mWasCancelled) {
				mExponentTool.setState(true);
				if (!mExponentSaved[mInitialTab]) {
					startExponent();
					if (mInitialTab == 0) {
						mExponentThread = new Exponent(this, mODEs, mSection1Data, mIters1Field.integerValue(), mIters2Field.integerValue());
					} else {
						mExponentThread = new Exponent(this, mODEs, mSection2Data, mIters1Field.integerValue(), mIters2Field.integerValue());
					}
					mExponentThread.start();
					return;
				} else {
					showExponent(mExponent[mInitialTab]);
					return;
				}
			}
			writeCantCalculate();
			mExponentTool.setState(false);
			changed = true;
		}

		// Only act when drawing is complete
		if (mPlotPanel.drawingComplete()) {

			// Change of chaotic system
			if (message == 51 && tab != mODEs.currentODE()) {
				mInitialTab = 0;
				mSecondOrbit = false;
				mRefreshControlPanel = true;
				selectNewMap(tab);
				selectNewMap(true);
				changed = true;
			}

			// Change of initial value tab panel
			if (message == 52) {
				mInitialTab = tab;
				mRefreshControlPanel = true;
			}

			// Change of iterations tab panel
			if (message == 53) {
				mDisplayTab = tab;
				mRefreshControlPanel = true;
			}

			// Basins are not available for three-variable equations
			if ((message == 18 || message == 64)
				&& mNumberOfVariables == 3) {
				writeAlert(alrt_CantShowBasins);
			} else {

				// Selection of basin display
				if (message == 18 && mShowBasins != mShowBasinsTool.getState()) {
					mWasChanged = true;
					mShowBasins = false;
					mShowBasinsLatent = false;
					if (mShowBasinsTool.getState()) {
						if (checkFieldsNotChanged()) {
							mShowBasins = true;
							mShowBasinsLatent = mShowBasins;
						} else {
							writeAlert(alrt_CantFindBasin);
							changed = true;
						}
					} else {
						mShowZeroCurves = mShowZeroCurvesLatent;
					}
				}

				// Change of basin sweep limit
				if (message == 64) {
					if (checkFieldsNotChanged()) {
						if (!mShowBasins) {
							mShowBasins = true;
							mShowBasinsLatent = mShowBasins;
							mWasChanged = true;
						}
						mBasinSweepsField.inputInteger();
						// Once basin data exists, the sweep limit can only be raised; a smaller
						// value is put back to the current one.
						if (mBasinSweepsField.integerValue() <= mBasinSweeps && mBasinDataAssigned) {
							if (mBasinSweepsField.integerValue() < mBasinSweeps) {
								mBasinSweepsField.initIntegerField(mBasinSweeps);
								writeAlert("Basin sweep number reset to current (larger) value");
							} else if (!mWasChanged) {
								writeCantStart();
							}
						} else {
							mWasChanged = true;
						}
					} else {
						writeAlert(alrt_CantFindBasin);
						changed = true;
					}
				}
			}

			// Basins and zero curves are not shown together
			if (mShowBasins && mShowZeroCurves) {
				mShowZeroCurvesLatent = mShowZeroCurves;
				mShowZeroCurves = false;
			}

			// General drawing calls or changes have been made
			if (changed || message == 1 || message == 61
				|| message == 65 || message == 21 || message == 22 || message == 20) {

				// Parameter fields
				if (mParam1Field.inputDouble()) {
					changed = true;
				}
				mODEs.resetParamValue(0, mParam1Field.doubleValue());
				if (mParam2Field.inputDouble()) {
					changed = true;
				}
				mODEs.resetParamValue(1, mParam2Field.doubleValue());
				if (mParam3Field.inputDouble()) {
					changed = true;
				}
				mODEs.resetParamValue(2, mParam3Field.doubleValue());
				if (changed) {
					// A parameter change invalidates every kind of saved data, including basins
					// and fixed points.
					killSavedData(true, true, true, true, true, true); // Remove obsolete basins, fixed
																		// points
				}

				// First group of initial orbit 1 values
				if (mInitial1Field[0].inputDouble()) {
					changed = true;
				}
				if (mInitial2Field[0].inputDouble()) {
					changed = true;
				}
				if (mInitial3Field[0].inputDouble()) {
					changed = true;
				}

				// A blank orbit 2 coordinate suppresses the second orbit
				boolean secondOrbitWanted = !mInitial2Field[1].checkForBlankField() && !mInitial3Field[1].checkForBlankField(); // Two or three variables
				if (mNumberOfVariables == 3) {
					secondOrbitWanted = secondOrbitWanted && !mInitial1Field[1].checkForBlankField(); // Three variables
				}
				if (mSecondOrbit != secondOrbitWanted) {
					changed = true;
				}
				mSecondOrbit = secondOrbitWanted;

				// Second initial orbit values
				if (mSecondOrbit) {
					if (mInitial1Field[1].inputDouble()) {
						changed = true;
					}
					if (mInitial2Field[1].inputDouble()) {
						changed = true;
					}
					if (mInitial3Field[1].inputDouble()) {
						changed = true;
					}
				}

				// Initial value fields changed
				if (changed) {
					// New initial values restart the sample from the field values and clear
					// orbits, exponents and out-of-range flags.
					initNewSample(false);
					killSavedData(true, true, true, true, false, false);
				}
				mWasChanged |= changed;

				// Iteration fields changed
				if (mIters1Field.inputInteger() | mIters2Field.inputInteger()) {
					killSavedData(true, true, false, true, false, false);
					mWasChanged = true;
				}
				if (mWasChanged) {
					// Exponents belong to particular parameters and iteration counts, so any
					// change invalidates both.
					mExponentSaved[0] = false; // Changed discard or iterate numbers or parameters
					mExponentSaved[1] = false; // Changed discard or iterate numbers or parameters
				}

				// After a cancellation, a redraw with the same values must still be allowed.
				if (mWasCancelled) {
					mWasChanged = true; // Allow restart at same values
				}
				if (message == 61 && !mWasChanged) {
					writeCantStart();
				}
			}

			// Composition index field or plot command with composition index
			if (message == 61 || message == 63 || message == 65 || message == 21 || message == 22 || message == 20) {
				if (mCompositionField.inputInteger()) {
					if (mNumberOfVariables == 3) {
						writeAlert(alrt_CantShowBasins);
					} else {
						killFixedPointData(); // Remove old fixed points
						mWasChanged = true; // Allow restart at same values
					}
				}
			}

			// Selection of fixed point and zero curve display
			if ((message == 65 || message == 20 || message == 22 || message == 21) && mNumberOfVariables == 3) {
				writeAlert(alrt_CantShowBasins);
			} else {
				if (message == 65 && !mShowFixedPoints) {
					mWasChanged = true;
					mShowFixedPoints = true;
				}
				// Zoom type 32 goes with fixed point display. The previous type is kept so that
				// message 21 can restore it.
				if (message == 20 && getZoomType() != 32) {
					mWasChanged = !mShowFixedPoints;
					mShowFixedPoints = true;
					mZoomTypeLatent = getZoomType();
					setZoomType(32);
				}
				if (message == 22 && mShowZeroCurves != mShowZeroCurvesTool.getState()) {
					mWasChanged = true;
					mShowZeroCurves = !mShowZeroCurves;
					mShowZeroCurvesLatent = mShowZeroCurves;
					if (mShowZeroCurves) {
						mShowFixedPoints = true;
						mShowBasinsLatent = mShowBasins;
						mShowBasins = false;
					} else {
						mShowBasins = mShowBasinsLatent;
					}
				}
				if (message == 21 && mShowFixedPoints != mShowFixedPointsTool.getState()) {
					mWasChanged = true;
					mShowFixedPoints = !mShowFixedPoints;
					if (!mShowFixedPoints) {
						setZoomType(mZoomTypeLatent);
						mShowZeroCurvesLatent = false;
						mShowZeroCurves = false;
						mShowBasins = mShowBasinsLatent;
					}
				}
			}

			// Adjust resizing at default tool value (to be reset when fixed points or basins become unselected)
			if (message == 18 || message == 64 || message == 65 || message == 21 || message == 22 || message == 20) {
				if (mShowBasins || mShowFixedPoints) {
					mDefaultResizeLatent = mDefaultResize;
					mDefaultResize = false;
				} else {
					mDefaultResize = mDefaultResizeLatent;
				}
			}

			// Change of phase
			if (message == 92 && mPhase != mPhaseScroller.getValue()) {
				mPhase = mPhaseScroller.getValue();
				mPhaseLabel.setText(new StringBuffer("Phase ").append(Integer.toString(15 * mPhase)).append(" degrees").toString());
				mPhaseLabel.selfRepaint();
				mWasChanged = true;
				// Every section stores all 24 phases, so a phase change only redraws; it does not
				// recalculate sections or out-of-range state.
				killSavedData(true, false, false, true, true, true);
			}

			// Selection of default resize
			if (message == 24) {
				mDefaultResize = mDefaultResizeTool.getState();
				mDefaultResizeLatent = mDefaultResize;
			}

			// Selection of large points tool
			if (message == 12 && mLargePoints != mLargePointsTool.getState()) {
				mLargePoints = mLargePointsTool.getState();
				mWasChanged = true;
			}
		}

		// Tool states are always synced back to the model, which also undoes clicks that were
		// refused above.
		mDefaultResizeTool.setState(mDefaultResize);
		mLargePointsTool.setState(mLargePoints);
		mShowBasinsTool.setState(mShowBasins);
		mShowZeroCurvesTool.setState(mShowZeroCurves);
		mShowFixedPointsTool.setState(mShowFixedPoints);
	}

	/**
	 * Initializations before drawing.
	 * 
	 * @return false if the section data could not be allocated.
	**/
	protected final boolean initDrawGraph() {
		mParam1Field.resetField();
		mParam2Field.resetField();
		mParam3Field.resetField();
		mInitial1Field[0].resetField();
		mInitial2Field[0].resetField();
		mInitial3Field[0].resetField();
		mIters1Field.resetField();
		mIters2Field.resetField();
		mBasinSweepsField.resetField();
		mCompositionField.resetField();
		mInitial1Value[0] = mInitial1Field[0].doubleValue();
		mInitial2Value[0] = mInitial2Field[0].doubleValue();
		mInitial3Value[0] = mInitial3Field[0].doubleValue();
		mInitial1Value[1] = mInitial1Field[1].doubleValue();
		mInitial2Value[1] = mInitial2Field[1].doubleValue();
		mInitial3Value[1] = mInitial3Field[1].doubleValue();
		mIterations1 = mIters1Field.integerValue();
		mIterations2 = mIters2Field.integerValue();
		mBasinSweeps = mBasinSweepsField.integerValue();
		mComposition = mCompositionField.integerValue();

		// Adjust data size
		int max = Math.max(mSection1Data.length, 49 * (mIterations1 + mIterations2 + 1));
		mSection1Data = Controller.resizeDouble(mSection1Data, max);
		// A length that differs from max is the only failure signal checked after the resize.
		if (mSection1Data.length != max) {
			writeNoMemory();
			mNextSection = 0;
			return false;
		}
		if (mSecondOrbit) {
			mSection2Data = Controller.resizeDouble(mSection2Data, max);
			if (mSection2Data.length != max) {
				writeNoMemory();
				mNextSection = 0;
				return false;
			}
		}

		// Point size
		if (mLargePoints) {
			mPointSize[0] = 1;
			mPointSize[1] = 1;
		} else {
			mPointSize[0] = 0;
			mPointSize[1] = 0;
		}
		mGiveOutOfRangeAlert = true;
		mFractionCount = 0;
		mEstimatedCount = 0;
		// Orbit work is estimated at 1000 per remaining section per orbit. For example, 120
		// sections from zero give 120000, or 240000 with a second orbit.
		mEstimatedCount += 1000 * (mIterations1 + mIterations2 - mNextSection);
		if (mSecondOrbit) {
			mEstimatedCount *= 2;
		}
		if (mShowBasins) {
			// These terms use the plot size from the previous draw. drawGraph subtracts
			// them and adds them again once the current size is known.
			mEstimatedCount += 50 * (mPlotWidth - mGoodBasinDataColumn - 1) * mPlotHeight;
		}
		if (mShowZeroCurves) {
			mEstimatedCount += 25 * mPlotWidth;
		}
		if (mShowFixedPoints) {
			mEstimatedCount += 10 * mComposition * (mPlotWidth - mGoodZeroCurvesNumber) * mPlotHeight;
		}
		mPhaseScroller.suspend();
		mImmediateErase = true;
		return true;
	}

	/**
	 * Plotting procedure.
	 * 
	 * @return Boolean to indicate that drawing has been complete.
	**/
	protected final boolean drawGraph(Graphics g) {
		double[] x = new double[3];
		double[] section = new double[49];
		int workCount = 0;

		// Calculate orbit-sections only; no drawing
		if (mNextSection < mIterations1 + mIterations2) {
			// The step size is worked out once per sample, from the first orbit only. A result of
			// 1 is retried once, and a result of 2 marks both orbits out of range with no
			// sections.
			if (mNextSection == 0) {
				int resultCode = mODEs.calculateStepSize(mCurrentPosition1);
				// Retry once
				if (resultCode == 1) {
					resultCode = mODEs.calculateStepSize(mCurrentPosition1);
				}
				if (resultCode == 2) {
					notifyOutOfRange(0);
					mOutOfRange[0] = true;
					mOutOfRange[1] = true;
					mMaxSection[0] = 0;
					mMaxSection[1] = 0;
				}
				mFractionCount += 1000;
			}

			while (mNextSection < mIterations1 + mIterations2) {

				// Only save points for good orbits
				if (!mOutOfRange[0]) {
					if (mODEs.calculateOneSection(mCurrentPosition1, section)) {
						mMaxSection[0]++;
						int dataIndex = 49 * mNextSection;
						for (int k = 0; k < 49; k++) {
							mSection1Data[dataIndex + k] = section[k];
						}
						workCount += 1000;
					} else {
						notifyOutOfRange(0);
					}
				}
				if (mSecondOrbit && !mOutOfRange[1]) {
					if (mODEs.calculateOneSection(mCurrentPosition2, section)) {
						mMaxSection[1]++;
						int dataIndex = 49 * mNextSection;
						for (int k = 0; k < 49; k++) {
							mSection2Data[dataIndex + k] = section[k];
						}
						workCount += 1000;
					} else {
						notifyOutOfRange(1);
					}
				}

				mNextSection++;

				// Temporary halt to allow other threads to operate
				if (workCount > 10000) {
					break;
				}
			}

			// All sections have been calculated
			if (mNextSection == mIterations1 + mIterations2) {
				resetDefaultValues();
				if (mImmediateResize) {
					resetRanges(true, 0.0, 0.0, 0.0, 0.0);
				}
				mImmediateResize = mDefaultResize;
			}
			mFractionCount += workCount;
			mFraction = (double) mFractionCount / (double) mEstimatedCount; // Set percent done
			return false;
		}

		// Set constants
		if (!mCoordinateGridDrawn) {
			initPlotRect();
			mImmediateErase = false;
			mOrbitsDrawn = false;
			mBasinsDrawn = false;
			mZeroCurvesDrawn = false;
			if (mShowBasins) {
				// This removes the estimate added in initDrawGraph with the old size, so it is not
				// counted twice.
				mEstimatedCount -= 50 * (mPlotWidth - mGoodBasinDataColumn - 1) * mPlotHeight;
			}
			if (mShowZeroCurves) {
				mEstimatedCount -= 25 * mPlotWidth;
			}
			if (mShowFixedPoints) {
				mEstimatedCount -= 10 * mComposition * (mPlotWidth - mGoodZeroCurvesNumber) * mPlotHeight;
			}
			// Pixel buffers and basin data depend on the plot size, so a size change discards and
			// reallocates all of them.
			if (mPlotWidth != mPlotRectW || mPlotHeight != mPlotRectH) {
				mPlotWidth = mPlotRectW;
				mPlotHeight = mPlotRectH;
				mBasinDataAssigned = false;
				killSavedData(true, false, false, true, true, true);
				// This is the number of words per column; rows 0..height need height / 32 + 1
				// words. For example, a height of 300 gives 10 words.
				mNumPixels = mPlotHeight / 32 + 1;
				try {
					mOrbitPixels[0] = new int[mNumPixels * (mPlotWidth + 1)];
					mOrbitPixels[1] = new int[mNumPixels * (mPlotWidth + 1)];
					mBasinPixels[0] = new int[mNumPixels * (mPlotWidth + 1)];
					mBasinPixels[1] = new int[mNumPixels * (mPlotWidth + 1)];
					mBasinPixels[2] = new int[mNumPixels * (mPlotWidth + 1)];
					mBasinPixels[3] = new int[mNumPixels * (mPlotWidth + 1)];
					mZeroCurvePixels[0] = new int[mNumPixels * (mPlotWidth + 1)];
					mZeroCurvePixels[1] = new int[mNumPixels * (mPlotWidth + 1)];
					mZeroCurveCache = new double[4 * (mPlotHeight + 1)];
				} catch (OutOfMemoryError e) {
					Controller.logException("Poincare " + e);
					writeNoMemory();
					return true;
				}
			}

			// Completely new data set for given screen size and zoom range
			if (mShowBasins) {
				if (!mBasinDataAssigned) {
					if (mPlotHeight <= 4096 && mPlotWidth <= 4096) {
						try {
							// There is one entry per interior pixel, so the size is (height - 1) *
							// (width - 1). Sizes above 4096 on either side are refused, and that
							// shows as a no-memory alert.
							mBasinData = new int[(mPlotHeight - 1) * (mPlotWidth - 1)];
							mBasinDataAssigned = true;
							killBasinData(true);
						} catch (OutOfMemoryError e) {
							Controller.logException("Poincare " + e);
						}
					}
					if (!mBasinDataAssigned) {
						writeNoMemory();
						return true;
					}
				}
				// Each basin sweep column counts 5 * height. All remaining sweeps are estimated up
				// front and trimmed as columns finish.
				mSweepProgressCount = 5 * mPlotHeight;
				mEstimatedSweepCount = mSweepProgressCount * mPlotWidth;
				if (mSweepNumber < mBasinSweeps) {
					mEstimatedSweepCount *= (mBasinSweeps - mSweepNumber);
				}
				mEstimatedCount += mEstimatedSweepCount;
				mEstimatedCount += 50 * (mPlotWidth - mGoodBasinDataColumn - 1) * mPlotHeight;
			}
			if (mShowZeroCurves) {
				mEstimatedCount += 25 * mPlotWidth;
			}
			if (mShowFixedPoints) {
				mEstimatedCount += 10 * mComposition * (mPlotWidth - mGoodZeroCurvesNumber) * mPlotHeight;
			}
		}
		double minX = mRange[0].minValue();
		double maxX = mRange[0].maxValue();
		double minY = mRange[1].minValue();
		double maxY = mRange[1].maxValue();

		// Calculate orbit(s) one time only
		if (!mOrbitSaved[0]) {
			for (int k = 0; k < mOrbitPixels[0].length; k++) {
				mOrbitPixels[0][k] = 0;
			}
			// The loop is also bounded by mMaxSection, so an orbit that went out of range plots
			// only the sections that were filled.
			for (int iter = mIterations1; iter < mIterations1 + mIterations2 && iter < mMaxSection[0]; iter++) {
				// Each section holds 49 values, and phase p keeps its x at offset 2p and its y at
				// 2p + 1. For example, iteration 3 at phase 5 reads x from 147 + 10 = 157 and y
				// from 158.
				int dataIndex = 49 * iter + (2 * (mPhase % 24));
				int ix = (int) (mPlotScale[0] * (mSection1Data[dataIndex] - minX) + 0.5);
				int iy = (int) (mPlotScale[1] * (mSection1Data[dataIndex + 1] - minY) + 0.5);
				// Bounds are strict, so points on the frame row or column, or outside it, are
				// never set.
				if (ix > 0 && ix < mPlotWidth && iy > 0 && iy < mPlotHeight) {
					// Each pixel column owns mNumPixels 32-bit words, and row iy is bit iy mod 32
					// of word iy / 32. For example, iy = 70 sets bit 6 of word 2 in that column's
					// block.
					mOrbitPixels[0][ix * mNumPixels + (iy >> 5)] |= (1 << (iy & 31)); // Bit iy mod 32 of word iy / 32
				}
				workCount += 25;
			}
			mOrbitSaved[0] = true;
		}
		if (mSecondOrbit && !mOrbitSaved[1]) {
			for (int k = 0; k < mOrbitPixels[1].length; k++) {
				mOrbitPixels[1][k] = 0;
			}
			for (int iter = mIterations1; iter < mIterations1 + mIterations2 && iter < mMaxSection[1]; iter++) {
				int dataIndex = 49 * iter + (2 * (mPhase % 24));
				int ix = (int) (mPlotScale[0] * (mSection2Data[dataIndex] - minX) + 0.5);
				int iy = (int) (mPlotScale[1] * (mSection2Data[dataIndex + 1] - minY) + 0.5);
				if (ix > 0 && ix < mPlotWidth && iy > 0 && iy < mPlotHeight) {
					mOrbitPixels[1][ix * mNumPixels + (iy >> 5)] |= (1 << (iy & 31)); // Bit iy mod 32 of word iy / 32
				}
				workCount += 25;
			}
			mOrbitSaved[1] = true;
		}
		// The grid, captions and orbits are drawn here, and the method returns so that basins and
		// fixed points follow on later calls.
		if (!mCoordinateGridDrawn) {

			// Grid, captions and orbits
			drawCoordinateGrid(g, true);
			drawCaptions(g);
			if (!mOrbitsDrawn) {
				mOrbitsDrawn = true;
				drawOrbit(sFirstColor, mPointSize, mSecondOrbit, mNumPixels, g);
			}
			mFraction = (double) mFractionCount / (double) mEstimatedCount; // Set percent done
			return false;
		}
		if (mShowBasins && !mBasinsDrawn) {

			// Initial basin data, one column per call
			if (mGoodBasinDataColumn < (mPlotWidth - 1)) {
				mGoodBasinDataColumn++;
				for (int iy = 1; iy < mPlotHeight; iy++) {
					x[0] = mInitial1Value[0];
					// This converts pixel coordinates back to section coordinates: value = pixel /
					// scale + minimum.
					x[1] = (double) mGoodBasinDataColumn / mPlotScale[0] + minX;
					x[2] = (double) iy / mPlotScale[1] + minY;
					int imageCode = mODEs.calculateBasinData(x, 3, mPhase, mPlotScale, minX, minY, mPlotHeight);
					if (imageCode == 8) {
						mUndecided--;
					}
					// The index is (column - 1) * (plotHeight - 1) + (iy - 1), because row 0 and
					// column 0 are left out of the array. Adding 16 leaves higher bits that are
					// kept where a new sweep clears the low three bits.
					mBasinData[(mGoodBasinDataColumn - 1) * (mPlotHeight - 1) + iy - 1] += 16 + imageCode;
				}

				// Progress
				mFractionCount += 50 * (mPlotHeight);
				mFraction = (double) mFractionCount / (double) mEstimatedCount; // Set percent done
				return false;
			}

			// Full column set calculated
			if (mPrintMode || (mSweepNumber > 0 && mSweepNumber < mBasinSweeps && mStartingColumn == 0)) {
				drawSlice(1, mPlotWidth - 1, sFirstColor, mPointSize, mShowBasins, mSecondOrbit, true, mShowZeroCurves, mNumPixels, g);
			}
			if (!mPrintMode) {
				for (int column = mStartingColumn; column < mPlotWidth; column++) {
					// Column 0 is not drawn; it starts a new sweep, and before the first sweep it
					// resets the basin pixels and marks orbit pixels with bit 1 or bit 2.
					if (column == 0) {
						if (mSweepNumber == 0) {

							// New basins
							for (int k = 0; k < 4; k++) {
								for (int k1 = 0; k1 < mBasinPixels[k].length; k1++) {
									mBasinPixels[k][k1] = 0;
								}
							}
							for (int k = 0; k < mBasinData.length; k++) {
								// Only bits 0 to 2 are reset for a new sweep set; the higher bits
								// from the initial column pass stay in place.
								mBasinData[k] &= ~7; // Clear the low three bits
							}

							// Mark orbit pixels in the basin data
							for (int ix = 1; ix < mPlotWidth; ix++) {
								for (int iy = 1; iy < mPlotHeight; iy++) {

									int wordIndex = iy >> 5; // Divide by 32
									int bitIndex = 1 << (iy & 31); // Bit iy mod 32
									if ((mOrbitPixels[0][ix * mNumPixels + wordIndex] & bitIndex) != 0) {
										mBasinData[(ix - 1) * (mPlotHeight - 1) + iy - 1] |= 1; // First basin
									}
									if ((mOrbitPixels[1][ix * mNumPixels + wordIndex] & bitIndex) != 0) {
										mBasinData[(ix - 1) * (mPlotHeight - 1) + iy - 1] |= 2; // Second basin
									}
								}
							}
						}
						if (mSweepNumber < mBasinSweeps) {
							mComputeBasins = true; // Set for next slice
							mSweepNumber++;
							mPreviousUndecided = mUndecided;
							mUndecided = 0; // Re-set for each sweep
						}
					} else {

						// Progress
						mFractionCount += mSweepProgressCount;
						mEstimatedSweepCount -= mSweepProgressCount;

						// Incremental adjustment
						if (mComputeBasins) {
							int columnUndecided = mODEs.computeBasins(column, mPlotWidth, mPlotHeight, minX, maxX, minY, maxY, mPlotScale, mInitial1Value[0], mPhase, mNumPixels, mBasinPixels, mBasinData, mSweepNumber);
							mUndecided += columnUndecided;
							workCount += 100 * columnUndecided;
							if (column == (mPlotWidth - 1) && mSweepNumber == mBasinSweeps) {
								mComputeBasins = false;
							}
						}
					}

					// Temporary halt to allow other threads to operate
					if ((workCount > 10000 || column > mStartingColumn + 16) && column > mStartingColumn + 1 && column < mPlotWidth - 2) {
						drawSlice(mStartingColumn, column, sFirstColor, mPointSize, mShowBasins, mSecondOrbit, true, mShowZeroCurves, mNumPixels, g);
						mStartingColumn = column + 1;
						if (mComputeBasins && mStartingColumn < (mPlotWidth - 2)) {
							mPlotPanel.setColor(g, getBackground());
							mPlotPanel.drawLine(g, mStartingColumn + mPlotRectX + 1, mPlotRectY + 1, mStartingColumn + mPlotRectX + 1, mPlotRectY + mPlotHeight - 1);
						}
						mFraction = (double) mFractionCount / (double) mEstimatedCount; // Set percent
																						// done
						return false;
					}
				}
				drawSlice(mStartingColumn, mPlotWidth - 1, sFirstColor, mPointSize, mShowBasins, mSecondOrbit, true, mShowZeroCurves, mNumPixels, g);
			} // !mPrintMode

			// Standard resetting
			mFraction = (double) mFractionCount / (double) mEstimatedCount; // Set percent done
			mStartingColumn = 0;
			if (mSweepNumber < mBasinSweeps) {
				// Sweeping goes on only while points remain undecided and their count keeps
				// falling; a stalled count ends the sweeps early.
				if (mUndecided > 0 && mUndecided < mPreviousUndecided) {
					return false;
				}

				// Wind up sweep
				mBasinSweeps = mSweepNumber;
				mBasinSweepsField.initIntegerField(mBasinSweeps);
			}

			// Finalize progress count with estimate to finish the basins
			mBasinsDrawn = true;
			// The sweeps still counted in the estimate are credited here, so early termination
			// still reaches the expected total.
			mFractionCount += mEstimatedSweepCount;
		}
		// Fixed points are calculated only for columns above mGoodZeroCurvesNumber, so a resumed
		// call does not repeat finished columns. The loop runs through column == width inclusive.
		if ((mShowZeroCurves && !mZeroCurvesDrawn) || (mShowFixedPoints && mGoodZeroCurvesNumber < mPlotWidth)) {

			// One slice at a time
			for (int column = mStartingColumn; column <= mPlotWidth; column++) {
				if (column > mGoodZeroCurvesNumber) {
					mFixedPointList = mODEs.calculateFixedPoints(mComposition, mPhase, column, mNumPixels, minX, maxX, minY, maxY, mPlotWidth, mPlotHeight, mZeroCurvePixels, mZeroCurveCache, mFixedPointList);
					workCount += 10 * mComposition * mPlotHeight;
					mFractionCount += 10 * mComposition * mPlotHeight;
					mGoodZeroCurvesNumber = column;
				}

				// Progress
				mFractionCount += 25;

				// Temporary halt to allow other threads to operate
				if ((workCount > 10000 || (column > mStartingColumn + 16)) && column > mStartingColumn + 1 && column < mPlotWidth - 1) {
					drawSlice(mStartingColumn, column, sFirstColor, mPointSize, mShowBasins, mSecondOrbit, true, mShowZeroCurves, mNumPixels, g);
					mStartingColumn = column + 1;
					mFraction = (double) mFractionCount / (double) mEstimatedCount; // Set percent done
					return false;
				}
			}

			// Full column set calculated
			drawSlice(mStartingColumn, mPlotWidth, sFirstColor, mPointSize, mShowBasins, mSecondOrbit, true, mShowZeroCurves, mNumPixels, g);
			mStartingColumn = 0;
			mZeroCurvesDrawn = true;
			mFraction = (double) mFractionCount / (double) mEstimatedCount; // Set percent done
			return false;
		}
		// Fixed points are drawn last, on top of orbits, basins and zero curves.
		if (mShowFixedPoints && (mFixedPointList.length) > 0) {
			drawFixedPoints(sFirstColor, g);
		}
		drawCoordinateGrid(g, false);
		mFraction = 1.0;
		mStartingColumn = 0;
		resetDefaultValues();
		return true; // Finished with this operation
	}

	/** Conclude drawGraph() and returns run-time globals to pre-draw state. **/
	protected final void resetDrawGraph() {
		// After a cancellation, orbits that were never finished lose their saved state. The
		// undecided count goes back to every interior pixel.
		mCoordinateGridDrawn = false;
		mStartingColumn = 0;
		if (mWasCancelled) {
			if (!mOrbitSaved[0]) {
				killOrbitData(0, false, false);
			}
			if (!mOrbitSaved[1]) {
				killOrbitData(1, false, false);
			}
			mUndecided = (mPlotWidth - 1) * (mPlotHeight - 1);
		}
	}

	/** Make caption for top margin. **/
	protected final String makeTopCaption(Graphics g) {
		String subCaption = (new StringBuffer("Poincare section: ")).append(ODEs.nameOfODE(mODEs.currentODE())).append(", ").append(mODEs.paramName(0)).append(" = ").append(mParam1Field.getText()).toString();
		if (mNumberOfParameters >= 2) {
			subCaption += (new StringBuffer(", ")).append(mODEs.paramName(1)).append(" = ").append(mParam2Field.getText()).toString();
		}
		if (mNumberOfParameters == 3) {
			subCaption += (new StringBuffer(", ")).append(mODEs.paramName(2)).append(" = ").append(mParam3Field.getText()).toString();
		}
		if (mShowFixedPoints) {
			subCaption += (new StringBuffer(", n = ")).append(mCompositionField.getText()).toString();
		}
		return subCaption;
	}

	/** Make caption for bottom margin. **/
	protected final String makeBottomCaption(Graphics g) {
		String subCaption = (new StringBuffer("Phase angle ")).append(15 * mPhase).append(" (deg); Discard first ").append(mIters1Field.getText()).append(" display next ").append(mIters2Field.getText()).append(" iterations").toString();
		// If the long caption does not fit, a shorter form is used.
		if (mPlotPanel.stringWidth(g, subCaption) < (mCurrentWidth - 10)) {
			return subCaption;
		}
		subCaption = (new StringBuffer("Phase ")).append(15 * mPhase).append("; Hide ").append(mIters1Field.getText()).append(" display ").append(mIters2Field.getText()).toString();
		return subCaption;
	}

	/** Respond to movement of horizontal scroll bar. **/
	protected final void horizontalScroll(int amount) {
		killSavedData();
	}

	/** Respond to movement of vertical scroll bar. **/
	protected final void verticalChange() {
		killSavedData();
	}

	/** Kill saved orbit drawing, basin and fixed point data. **/
	protected final void killSavedData() {
		killSavedData(true, false, false, true, true, true);
	}

	/** Show exponent window. **/
	public final void showExponent(double[] exponent) {
		String s = new StringBuffer("Lyapunov exponents:  ").append(Controller.double2String(exponent[0], 3)).append(", ").append(Controller.double2String(exponent[1], 3)).toString();
		mExponent[mInitialTab][0] = exponent[0];
		mExponent[mInitialTab][1] = exponent[1];
		mExponentSaved[mInitialTab] = true;
		cancelExponent();
		writePrompt(s);
		alertStage(1);
	}

	/** Prepare for (another) exponent calculation. **/
	public final void startExponent() {
		mPhaseScroller.suspend();
		super.startExponent();
	}

	/** Remove exponent calculator. **/
	public final void cancelExponent() {
		mPhaseScroller.resume();
		super.cancelExponent();
	}

	/** Tying up loose ends after drawing is completed (or after cancellation). **/
	protected final void endPlot(Graphics g) {
		mPhaseScroller.resume();
		super.endPlot(g);
	}

	/** Boolean to denote that user has not changed parameters, initial values or iterations. **/
	private boolean checkFieldsNotChanged() {
		// Only the parameter, orbit 1 and iteration fields are checked. Orbit 2, composition and
		// sweep fields may differ.
		return mParam1Field.checkFieldNotChanged() && mParam2Field.checkFieldNotChanged() && mParam3Field.checkFieldNotChanged() && mInitial1Field[0].checkFieldNotChanged() && mInitial2Field[0].checkFieldNotChanged() && mInitial3Field[0].checkFieldNotChanged() && mIters1Field.checkFieldNotChanged() && mIters2Field.checkFieldNotChanged();
	}

	/**
	 * Restart the section sample from the initial values in the input fields.
	**/
	private void initNewSample(boolean newMap) {
		mNextSection = 0;
		// The sample is limited by the current buffer size, in sections, and by SAMPLE_SIZE.
		mSampleSize = Math.min(mSection1Data.length / 49, SAMPLE_SIZE);
		mCurrentPosition1[0] = mInitial1Field[0].doubleValue();
		mCurrentPosition1[1] = mInitial2Field[0].doubleValue();
		mCurrentPosition1[2] = mInitial3Field[0].doubleValue();
		if (mSecondOrbit) {
			mCurrentPosition2[0] = mInitial1Field[1].doubleValue();
			mCurrentPosition2[1] = mInitial2Field[1].doubleValue();
			mCurrentPosition2[2] = mInitial3Field[1].doubleValue();
		}
		// Immediate resizing happens when default resize is on, or always for a new map.
		mImmediateResize = mDefaultResize || newMap;
	}

	/**
	 * Resets default ranges from the calculated sections.
	**/
	private void resetDefaultValues() {
		double[] position = new double[2];
		double[] dLimit = new double[2];
		double[] maxLimit = new double[2];
		double[] minLimit = new double[2];
		Range r = new Range();

		// First calculate maximum and minimum values
		minLimit[0] = +1000.0;
		minLimit[1] = +1000.0;
		maxLimit[0] = -1000.0;
		maxLimit[1] = -1000.0;
		// Only the last two thirds of the computed sections are used, and all 24 phases, so the
		// default range fits every phase angle. For example, 120 sections scan indices 40..119.
		for (int iter = mNextSection / 3; iter < mNextSection; iter++) {
			for (int point = 0; point < 24; point++) {
				position[0] = mSection1Data[49 * iter + 2 * (point)];
				position[1] = mSection1Data[49 * iter + 2 * (point) + 1];
				if (position[0] < minLimit[0]) {
					minLimit[0] = position[0];
				}
				if (position[0] > maxLimit[0]) {
					maxLimit[0] = position[0];
				}
				if (position[1] < minLimit[1]) {
					minLimit[1] = position[1];
				}
				if (position[1] > maxLimit[1]) {
					maxLimit[1] = position[1];
				}
				if (mSecondOrbit) {
					position[0] = mSection2Data[49 * iter + 2 * (point)];
					position[1] = mSection2Data[49 * iter + 2 * (point) + 1];
					if (position[0] < minLimit[0]) {
						minLimit[0] = position[0];
					}
					if (position[0] > maxLimit[0]) {
						maxLimit[0] = position[0];
					}
					if (position[1] < minLimit[1]) {
						minLimit[1] = position[1];
					}
					if (position[1] > maxLimit[1]) {
						maxLimit[1] = position[1];
					}
				}
			}
		}
		minLimit[0] = minLimit[0] - 0.1;
		minLimit[1] = minLimit[1] - 0.1;
		maxLimit[0] = maxLimit[0] + 0.1;
		maxLimit[1] = maxLimit[1] + 0.1;
		r.initLimits(-1000.0, +1000.0, 0.00001);
		position[0] = ((maxLimit[0] + minLimit[0]) / 2);
		// The half-width is 0.6 of the padded span, which adds 10% on each side. For example, data
		// from 0 to 1 pads to -0.1..1.1, centre 0.5, half-width 0.72, giving -0.22..1.22.
		dLimit[0] = (0.60 * (maxLimit[0] - minLimit[0]));
		r.resetRange(position[0] - dLimit[0], position[0] + dLimit[0]);
		mDefaultMinValue[0] = r.minValue();
		mDefaultMaxValue[0] = r.maxValue();
		position[1] = ((maxLimit[1] + minLimit[1]) / 2);
		dLimit[1] = (0.60 * (maxLimit[1] - minLimit[1]));
		r.resetRange(position[1] - dLimit[1], position[1] + dLimit[1]);
		mDefaultMinValue[1] = r.minValue();
		mDefaultMaxValue[1] = r.maxValue();
	}

	/** Utility to kill all appropriate portions of saved data. **/
	private void killSavedData(boolean doOrbits, boolean doExponent, boolean doOutofRange, boolean doSample, boolean doBasins, boolean doFixed) {
		// Orbit pixel caches are always invalidated here, whatever the flags say.
		killOrbitData(0, doExponent, doOutofRange);
		killOrbitData(1, doExponent, doOutofRange);
		killBasinData(doBasins);
		if (doFixed) {
			killFixedPointData();
		}
	}

	/** Utility for orbit clearing. **/
	private void killOrbitData(int index, boolean doExponent, boolean doOutofRange) {
		mOrbitSaved[index] = false;
		if (doExponent) {
			mExponentSaved[index] = false;
		}
		if (doOutofRange) {
			mOutOfRange[index] = false;
			mMaxSection[index] = 0;
			for (int k = 0; k < mOrbitPixels[index].length; k++) {
				mOrbitPixels[index][k] = 0;
			}
		}
	}

	/** Utility for basin clearing. **/
	private void killBasinData(boolean doBasins) {
		mStartingColumn = 0;
		mSweepNumber = 0;
		// Every interior pixel starts undecided, (width - 1) * (height - 1) in all.
		mUndecided = (mPlotWidth - 1) * (mPlotHeight - 1); // All undecided
		if (mBasinDataAssigned && doBasins) {
			mGoodBasinDataColumn = 0;
			for (int k = 0; k < mBasinData.length; k++) {
				mBasinData[k] = 0;
			}
		}
	}

	/** Utility for fixed point clearing. **/
	private void killFixedPointData() {
		mStartingColumn = 0;
		// -1 means no column has been calculated, so column 0 is included next time.
		mGoodZeroCurvesNumber = -1; // No column calculated yet
		mFixedPointList = new FixedPoint[0];
	}

	/**
	 * Mark the orbit (0 or 1) as out of range and alert the user once.
	**/
	private void notifyOutOfRange(int orbit) {
		mOutOfRange[orbit] = true;
		if (mGiveOutOfRangeAlert) {
			writeSomeOutOfRange();
			mGiveOutOfRangeAlert = false;
		}
	}
}

// **** END OF Poincare.JAVA ****
