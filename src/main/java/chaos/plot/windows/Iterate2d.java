/*
 * Iterate2d is a plot window for a two-parameter, two-variable map that draws up to two orbits,
 * and can also draw basins of attraction, zero curves with fixed points, box counts and Lyapunov
 * exponents. finishCreate builds the controls, and the two selectNewMap methods load defaults from
 * Maps into fields, ranges and tools. processMessage turns control panel and tool messages into
 * display flags and invalidates cached results through the kill methods. The host first calls
 * initDrawGraph, which snapshots field values and sizes the bitmaps, and then calls drawGraph
 * repeatedly until it returns true. Each drawGraph call does at most one bounded chunk of work,
 * and resetDrawGraph clears the per-drawing counters afterwards.
 */
package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.BoxCounter;
import chaos.calculation.Exponent;
import chaos.calculation.FixedPoint;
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

//*****************************************************************************

/**
This window plots orbits of a two-dimensional map, with optional basins of
attraction, fixed points and zero curves, box counting and Lyapunov
exponents.
**/

public class Iterate2d extends AppPlot {

    // Default and maximum values, alert strings

    private static int ITERS1 = 1000, ITERS2 = 100000, BASIN_ITERS = 200;
    /**
     * Upper bounds given to the input fields in selectNewMap. With both iteration limits at
     * 100000000, mIterations1 + mIterations2 is at most 200000000, and mNextIteration + 10000
     * stays well inside the int range.
     */
    private static int MAX_ITERS1 = 100000000, MAX_ITERS2 = 100000000;
    private static int MAX_BASIN_ITERS = 10000, MAX_COMPOSITION = 128;
    /**
     * Memory budget handed unchanged to every BoxCounter this window starts.
     */
    private static int BOX_MEMORY = 30000000;
    /**
     * Shown when a box count is requested while the drawing is incomplete, the orbit went out of
     * range, or the fields differ from what was drawn.
     */
    private static String alrt_CantCount =
        "Can't start counting until current orbit is complete - try again";
    /**
     * Shown when basins are requested while the fields differ from what was last drawn.
     */
    private static String alrt_CantFindBasin =
        "Can't find basin of attraction until current orbit is complete - try again";

    // Window numbering and colors

    public static int sUntitledNumber = 0;
    /**
     * Index of the first of this window's colors; initDefaultColors fills the eight slots
     * sFirstColor to sFirstColor + 7, matching sNumberOfColors.
     */
    public static int sFirstColor, sNumberOfColors = 8;

    // Control panel entry fields

    private GroupBox mParamGroup;
    /**
     * Inputs for the map's two parameters; processMessage writes their values into mMaps through
     * resetParamValue.
     */
    private CPInput mParam1Field, mParam2Field;
    private GroupBox mInitialGroup;
    /**
     * Index 0 holds the fields for orbit 1 and index 1 the fields for orbit 2; mInitial1Field
     * holds x and mInitial2Field holds y.
     */
    private CPInput[] mInitial1Field, mInitial2Field;
    private GroupBox mDisplayGroup;
    private GroupBoxTab mDisplayGroupTab;
    /**
     * The number passed to each field's constructor is the message value that processMessage tests
     * for that field, for example 65 for the composition field.
     */
    private CPInput mIters1Field, mIters2Field, mCompositionField, mBasinItersField, mBoxSizeField;
    private Tool mShowFixedPointsTool, mShowZeroCurvesTool, mShowIterationsTool, mShowBasinsTool;

    // Protected variables

    protected GroupBoxTab mInitialGroupTab;
    protected Maps mMaps;
    protected int mInitialTab;
    /**
     * Initial x (mInitial1Value) and y (mInitial2Value) per orbit, copied from the fields in
     * initDrawGraph; drawGraph starts each orbit from these copies, not from the fields.
     */
    protected double[] mInitial1Value, mInitial2Value;
    protected int mDisplayTab;
    /**
     * mIterations1 is the number of iterations discarded before plotting, and mIterations2 is the
     * number then plotted.
     */
    protected int mIterations1, mIterations2;
    /**
     * The Latent flags remember a display option hidden by a conflicting one. Turning basins off
     * restores zero curves from mShowZeroCurvesLatent, and turning zero curves off restores basins
     * from mShowBasinsLatent.
     */
    protected boolean mShowIterations, mSecondOrbit, mShowBasins, mShowBasinsLatent,
        mShowFixedPoints, mShowZeroCurves, mShowZeroCurvesLatent;
    /**
     * mZoomTypeLatent holds the zoom type to restore when fixed points are hidden, since showing
     * them through message 20 switches the zoom type to 32.
     */
    protected int mComposition, mZoomTypeLatent, mBasinIterations;
    protected double mBoxSize;

    // Private variables

    private double[][] mCurrValue;
    /**
     * Point size per orbit chosen in drawGraph from how many bitmap pixels the orbit hit; it is
     * passed to drawOrbit and drawSlice.
     */
    private int[] mPointSize;
    /**
     * mNextIteration counts iterations done in the current drawing across calls. mNumPixels is the
     * number of ints per plot column. mNumberFound accumulates the values returned by
     * calculatePixels per orbit and is passed to BoxCounter.
     */
    private int mNextIteration, mNumPixels, mNumberFound[];
    /**
     * mOrbitSaved turns true only when an orbit's bitmap is complete. mOrbitNotEmpty feeds the
     * basin calculation. mOutOfRange blocks box counting and exponents for that orbit.
     */
    private boolean[] mOrbitSaved, mOrbitNotEmpty, mOutOfRange;
    private boolean mGiveOutOfRangeAlert, mOrbitsDrawn;
    /**
     * mPlotWidth and mPlotHeight are the size the bitmaps were allocated for. mGoodBasinNumber is
     * the last column whose basin is computed, with -1 meaning none. mStartingColumn is the first
     * column of the next slice, and the basin and zero-curve phases share it.
     */
    private int mPlotWidth, mPlotHeight, mGoodBasinNumber, mStartingColumn;
    private boolean mBasinsDrawn, mZeroCurvesDrawn;
    /**
     * Scratch buffer of 4 * (plot height + 1) doubles passed to calculateFixedPoints for every
     * column.
     */
    private double[] mZeroCurveCache;
    /**
     * Last plot column whose zero curves and fixed points are computed, or -1 when none are;
     * columns up to it are reused on redraw.
     */
    private int mGoodZeroCurvesNumber;
    /**
     * Per-orbit box count and exponent results. Each is valid only while its Saved flag is true,
     * so reselecting an orbit tab can show a stored result without recomputing it.
     */
    private int[] mBoxCount;
    private boolean[] mBoxCountSaved;
    private double[] mExponent;
    private boolean[] mExponentSaved;
	/**
	 * mFractionCount counts work units done and mEstimatedCount the units expected; their ratio
	 * becomes mFraction, the drawing progress.
	 */
	private int mFractionCount, mEstimatedCount;


/**
    ##########################  PUBLIC METHODS  ###########################
**/


    public Iterate2d(UStream stream) {

        // The static counter is incremented before use, so the first window created gets the
        // number 1, the next 2, and so on.
        super(stream, true, ++sUntitledNumber);

    }


//****************************************************************************
//****************************************************************************

/**
    This method sets the default colors used by this window type.
**/

    static public void initDefaultColors() {

        // Writes eight consecutive color slots from sFirstColor, so sFirstColor must already hold
        // a valid base index when this is called.
        changeColor(sFirstColor, sDarkBlue);
        changeColor(sFirstColor + 1, sLightBlue);
        changeColor(sFirstColor + 2, sDarkGreen);
        changeColor(sFirstColor + 3, sLightGreen);
        changeColor(sFirstColor + 4, sGrey4);
        changeColor(sFirstColor + 5, sLightRed);
        changeColor(sFirstColor + 6, sBlue);
        changeColor(sFirstColor + 7, sRed);

    }


//****************************************************************************
//****************************************************************************

/**
    This method builds the menus, control panel and tools, and allocates the
    data arrays.
**/

    protected final void finishCreate() {

        // Make menu

        addMenus(this);

        // Upper section of control panel

        mParamGroup = new GroupBox("Map settings");
        // The map chooser sits in the parameter group; processMessage treats message 51 with a new
        // groupIndex as a map selection.
        mChoose = new Choose(mParamGroup, this);

        mChoose.addItems(2);

        new CPLabel(mParamGroup, -1, "Parameters");
        // Both parameter fields use message 61, which processMessage handles in its field-reading
        // block.
        mParam1Field = new CPInput(mParamGroup, -1, 61, "", this);
        mParam2Field = new CPInput(mParamGroup, -1, 61, "", this);
        mControlPanel.add(mParamGroup);

        // Middle section

        mInitialGroup = new GroupBox("Initial values");
        // The orbit tabs use the first and third colors of this window and send message 52, which
        // sets mInitialTab.
        mInitialGroupTab = new GroupBoxTab(mInitialGroup, "Orbit 1",
            "Orbit 2", sColor[sFirstColor], sColor[sFirstColor + 2], 52,
            "Click to set initial point (a blank coordinate will suppress second orbit)", this);

        mInitial1Field = new CPInput[2];
        // The second constructor argument is the group tab the field appears on: 0 for Orbit 1 and
        // 1 for Orbit 2.
        mInitial1Field[0] = new CPInput(mInitialGroup, 0, 63,
            "Enter initial x value for Orbit 1", this);
        mInitial1Field[1] = new CPInput(mInitialGroup, 1, 63,
            "Enter initial x value for Orbit 2", this);

        // Orbit 2 fields may be left blank; processMessage treats a blank x or y as having no
        // second orbit.
        mInitial1Field[1].blankAllowed();
        mInitial2Field = new CPInput[2];
        mInitial2Field[0] = new CPInput(mInitialGroup, 0, 63,
            "Enter initial y value for Orbit 1", this);
        mInitial2Field[1] = new CPInput(mInitialGroup, 1, 63,
            "Enter initial y value for Orbit 2", this);

        mInitial2Field[1].blankAllowed();
        mControlPanel.add(mInitialGroup);

        // Lower section

        mDisplayGroup = new GroupBox("Display settings");
        // The display tabs send message 53, which sets mDisplayTab.
        mDisplayGroupTab = new GroupBoxTab(mDisplayGroup,
            "Iterations", "Options", getForeground(), getForeground(), 53,
            "Click to reveal other data entry fields", this);
        new CPLabel(mDisplayGroup, 0, "Discard first");
        mIters1Field = new CPInput(mDisplayGroup, 0, 63,
            "Enter iteration discard number for orbit", this);
        new CPLabel(mDisplayGroup, 0, "Show next");
        mIters2Field = new CPInput(mDisplayGroup, 0, 63,
            "Enter iteration sample size for orbit", this);
        new CPLabel(mDisplayGroup, 1, "Composition");
        mCompositionField = new CPInput(mDisplayGroup, 1, 65,
            "Enter composition for fixed points", this);
        new CPLabel(mDisplayGroup, 1, "Basin interations");
        mBasinItersField = new CPInput(mDisplayGroup, 1, 64,
            "Enter maximum iterations for finding basin", this);
        new CPLabel(mDisplayGroup, 1, "Box dimension");
        // The box size field is created with 16, the same value processMessage handles as a box
        // count request.
        mBoxSizeField = new CPInput(mDisplayGroup, 1, 16,
            "Enter size of square for box counting", this);

        mControlPanel.add(mDisplayGroup);

        // Tool panel

        mFixedPointsInfoTool = new Tool(Tool.FIXED_POINTS_INFO, mToolPanel, this);
        mShowZeroCurvesTool = new Tool(Tool.SHOW_ZERO_CURVES, mToolPanel, this);
        mShowFixedPointsTool = new Tool(Tool.SHOW_FIXED_POINTS, mToolPanel, this);
        mShowIterationsTool = new Tool(Tool.SHOW_ITERATIONS2D, mToolPanel, this);
        mShowBasinsTool = new Tool(Tool.SHOW_BASIN, mToolPanel, this);
        mBoxCountTool = new Tool(Tool.BOX_COUNT, mToolPanel, this);
        mExponentTool = new Tool(Tool.EXPONENTS, mToolPanel, this);

        // Map settings

        sCurrentType = 0;
        mMaps = new Maps();
        mInitial1Value = new double[2];
        mInitial2Value = new double[2];
        mCurrValue = new double[2][2];
        mNumberFound = new int[2];
        mOrbitSaved = new boolean[2];
        mOrbitNotEmpty = new boolean[2];
        mOutOfRange = new boolean[2];
        mPointSize = new int[2];
        // Only the outer arrays are made here: two orbit bitmaps, four basin bitmaps and two
        // zero-curve bitmaps. initDrawGraph allocates the inner arrays once the plot size is
        // known.
        mOrbitPixels = new int[2][];
        mBasinPixels = new int[4][];
        // -1 means no basin column has been computed yet, so the first basin pass starts at column
        // 0.
        mGoodBasinNumber = -1;
        mZeroCurvePixels = new int[2][];
        mFixedPointList = new FixedPoint[0];
        // -1 means no zero-curve column has been computed yet.
        mGoodZeroCurvesNumber = -1;
        mBoxCount = new int[2];
        mBoxCountSaved = new boolean[2];
        mExponent = new double[2];
        mExponentSaved = new boolean[2];

        // Trigger allocation of pixel arrays in initDrawGraph

        mPlotWidth = 0;
        mPlotHeight = 0;
        mStartingColumn = 0;
        mNextIteration = 0;

    }


//****************************************************************************
//****************************************************************************

/**
    Function initFocus gives the focus to the first parameter field.
**/

    protected final void initFocus() {

        mParam1Field.requestFocus();

    }


//****************************************************************************
//****************************************************************************

/**
    This selectNewMap method selects a map and resets the settings to their
    defaults.  A negative map argument selects the default two-dimensional
    map.
**/

    protected final void selectNewMap(int mapNo) {

        // A negative number picks the default two-dimensional map and also asks for the control
        // panel to be refreshed.
        if (mapNo < 0) {
            mMaps.selectMap2D();
            mRefreshControlPanel = true;
        } else {
            mMaps.selectMap(mapNo);
        }

        // Set specific values

        mInitial1Value[0] = mMaps.variableDefault(0);
        mInitial2Value[0] = mMaps.variableDefault(1);
        mIterations1 = ITERS1;
        mIterations2 = ITERS2;
        mBasinIterations = BASIN_ITERS;
        mComposition = 1;
        mBoxSize = 0.001;
        mSecondOrbit = false;
        mShowZeroCurves = false;
        mShowZeroCurvesLatent = false;
        // Showing fixed points had switched the zoom type, so the saved type is restored before
        // the flag is cleared; otherwise the zoom would stay at the fixed-point setting.
        if (mShowFixedPoints) {
            setZoomType(mZoomTypeLatent);
        }
        mShowFixedPoints = false;
        mShowIterations = true;
        mShowBasins = false;
        mShowBasinsLatent = false;
        // Records the zoom type now in use as the one to restore later when fixed points are
        // hidden.
        mZoomTypeLatent = getZoomType();

    }


//****************************************************************************
//****************************************************************************

/**
    This selectNewMap method initializes the input fields, ranges and tools
    from the selected map.  The boolean argument tells whether the ranges
    are reset.
**/

    protected final void selectNewMap(boolean resetRange) {

        // Set specific values

        mParam1Field.initDoubleField(mMaps.paramValue(0),
            mMaps.paramValueMin(0), mMaps.paramValueMax(0));
        // Each prompt ends with the map's own parameter name, for example "Enter first parameter
        // value " followed by that name.
        mParam1Field.setPrompt(new StringBuffer(
            "Enter first parameter value ").append(mMaps.paramName(0)).toString());
        mParam2Field.initDoubleField(mMaps.paramValue(1),
            mMaps.paramValueMin(1), mMaps.paramValueMax(1));
        mParam2Field.setPrompt(new StringBuffer(
            "Enter second parameter value ").append(mMaps.paramName(1)).toString());
        mInitial1Field[0].initDoubleField(mInitial1Value[0],
            mMaps.variableMin(0), mMaps.variableMax(0));
        mInitial2Field[0].initDoubleField(mInitial2Value[0],
            mMaps.variableMin(1), mMaps.variableMax(1));

        // With no second orbit, the orbit 2 fields are set up with limits only and no value.
        if (mSecondOrbit) {
            mInitial1Field[1].initDoubleField(mInitial1Value[1],
                mMaps.variableMin(0), mMaps.variableMax(0));
            mInitial2Field[1].initDoubleField(mInitial2Value[1],
                mMaps.variableMin(1), mMaps.variableMax(1));
        } else {
            mInitial1Field[1].initDoubleField(mMaps.variableMin(0),
                mMaps.variableMax(0));
            mInitial2Field[1].initDoubleField(mMaps.variableMin(1),
                mMaps.variableMax(1));
        }

        // Field ranges: discard 0 to 100000000, shown iterations 1 to 100000000, basin iterations
        // 0 to 10000, box size 1e-8 to 1.0, and composition 1 to 128.
        mIters1Field.initIntegerField(mIterations1, 0, MAX_ITERS1);
        mIters2Field.initIntegerField(mIterations2, 1, MAX_ITERS2);
        mBasinItersField.initIntegerField(mBasinIterations, 0, MAX_BASIN_ITERS);
        mBoxSizeField.initDoubleField(mBoxSize, 1.0e-8, 1.0);
        mCompositionField.initIntegerField(mComposition, 1, MAX_COMPOSITION);
        // Exponents of the old map are invalid; killSavedData below clears orbits, box counts and
        // basins as well.
        mExponentSaved[0] = false;
        mExponentSaved[1] = false;
        mAxisName[0] = "x";
        mAxisName[1] = "y";

        // Default plot range per axis, taken from the map's variable defaults.
        mDefaultMinValue[0] = mMaps.variableDefaultMin(0);
        mDefaultMaxValue[0] = mMaps.variableDefaultMax(0);
        mDefaultMinValue[1] = mMaps.variableDefaultMin(1);
        mDefaultMaxValue[1] = mMaps.variableDefaultMax(1);
        mRange[0].initLimits(mMaps.variableMin(0), mMaps.variableMax(0), 1E-6);
        mRange[1].initLimits(mMaps.variableMin(1), mMaps.variableMax(1), 1E-6);
        // Tool buttons are set from the flags that the first selectNewMap just reset.
        mShowIterationsTool.setState(mShowIterations);
        mShowBasinsTool.setState(mShowBasins);
        mShowZeroCurvesTool.setState(mShowZeroCurves);
        mShowFixedPointsTool.setState(mShowFixedPoints);

        resetZoomTools();
        killSavedData();

        // Reset ranges appropriately

        if (resetRange) {
            resetRanges(true, 0.0, 0.0, 0.0, 0.0);
        } else {
            resetScrollBars();
        }

        // Keeps the chooser showing the map that mMaps now holds.
        mChoose.selectItem(mMaps.currentMap());

    }


//****************************************************************************
//****************************************************************************

/**
    Function refreshControlPanel shows the selected tabs of the control
    panel groups and refreshes the control panel.
**/

    protected final void refreshControlPanel() {

        // A group's tab is changed only when it differs from the stored tab index.
        if (mInitialTab != mInitialGroup.getTab()) {
            mInitialGroup.setTab(mInitialTab);
        }
        if (mDisplayTab != mDisplayGroup.getTab()) {
            mDisplayGroup.setTab(mDisplayTab);
        }
        super.refreshControlPanel();

    }


//****************************************************************************
//****************************************************************************

/**
    Function processMessage handles control panel entries, tool buttons and
    events.
**/

    protected final void processMessage(int msg, int groupIndex) {

        // inputChanged marks edited initial values (or a refused calculation) and forces the
        // field-reading block below; killBasins collects reasons to drop basin data.
        boolean inputChanged = false, killBasins = false;

        // Calculation in progress - only alerts, cancel and tool states

        if (boxCountMode() || exponentMode()) {
            if (msg == 1) {
                writeAlert("Calculation already in progress");
            }
            if (msg == 2) {
                if (boxCountMode()) {
                    cancelBoxCount();
                }
                if (exponentMode()) {
                    cancelExponent();
                }
            }
            if (msg == 21) {
                mShowFixedPointsTool.setState(mShowFixedPoints);
            }
            if (msg == 17) {
                mShowIterationsTool.setState(mShowIterations);
            }
            if (msg == 18) {
                mShowBasinsTool.setState(mShowBasins);
            }
            if (msg == 16) {
                mBoxCountTool.setState(boxCountMode());
            }
            if (msg == 19) {
                mExponentTool.setState(exponentMode());
            }
            return;
        }

        // Begin box count or calculate exponents

        if (msg == 16 && (!mPlotPanel.drawingComplete() ||
                mOutOfRange[mInitialTab])) {
            mBoxCountTool.setState(false);
            writeAlert(alrt_CantCount);
            return;
        }
        if (msg == 16) {
            // Allowed only on tab 0, or on tab 1 when a second orbit exists. For example, tab 1
            // with a blank orbit 2 gets the alert.
            if (mInitialTab != 0 && (mInitialTab != 1 || !mSecondOrbit)) {
                writeAlert("Can't calculate before an orbit is calculated");
                mBoxCountTool.setState(false);
            } else {
              // Edited fields or a cancelled drawing block counting. Setting inputChanged makes
              // the later field block reread every field and drop orbit 1 and basin data.
              if (!checkFieldsNotChanged() || mWasCancelled) {
                writeAlert(alrt_CantCount);
                mBoxCountTool.setState(false);
                inputChanged = true;
              } else {

              // Check box size

              mBoxSizeField.inputDouble();
              if (mBoxSize != mBoxSizeField.doubleValue()) {
                mBoxSize = mBoxSizeField.doubleValue();
                mBoxCountSaved[0] = false;
                mBoxCountSaved[1] = false;
              }
              mBoxCountTool.setState(true);
              // A count already stored for this orbit is shown at once; otherwise a BoxCounter
              // thread starts with the orbit's start point, iteration counts, current ranges, box
              // size, memory budget and points found.
              if (!mBoxCountSaved[mInitialTab]) {
                startBoxCount();
                mBoxCountThread = (new BoxCounter(this, mMaps,
                    mInitial1Field[mInitialTab].doubleValue(),
                    mInitial2Field[mInitialTab].doubleValue(),
                    mIters1Field.integerValue(), mIters2Field.integerValue(),
                    mRange[0].minValue(), mRange[0].maxValue(),
                    mRange[1].minValue(), mRange[1].maxValue(), mBoxSize,
                    BOX_MEMORY, mNumberFound[mInitialTab], mPlotScale));
                mBoxCountThread.start();
                return;
              }
              // showBoxCount stores the value, marks it saved, ends box count mode and writes the
              // prompt.
              showBoxCount(mBoxCount[mInitialTab]);
              return;

              }
            }
        }
        // Exponents have the same preconditions as box counting: a finished drawing, an in-range
        // orbit, an existing orbit on the current tab and unchanged fields.
        if (msg == 19 && (!mPlotPanel.drawingComplete() ||
                mOutOfRange[mInitialTab])) {
            mExponentTool.setState(false);
            writeCantCalculate();
            return;
        }
        if (msg == 19) {
            if (mInitialTab != 0 && (mInitialTab != 1 || !mSecondOrbit)) {
                writeAlert("Can't calculate before an orbit is calculated");
                mExponentTool.setState(false);
            } else {
              if (!checkFieldsNotChanged() || mWasCancelled) {
                writeCantCalculate();
                mExponentTool.setState(false);
                inputChanged = true;
              } else {

              mExponentTool.setState(true);
              if (!mExponentSaved[mInitialTab]) {
                // The start point is read from the current tab's fields, which
                // checkFieldsNotChanged has just confirmed match the drawn orbit.
                double[] startPoint = new double[2];
                startPoint[0] = mInitial1Field[mInitialTab].doubleValue();
                startPoint[1] = mInitial2Field[mInitialTab].doubleValue();
                startExponent();
                mExponentThread = (new Exponent(this, mMaps, startPoint,
                    mIters1Field.integerValue(), mIters2Field.integerValue()));
                mExponentThread.start();
                return;
              }
              // A stored exponent is shown again through showExponent, which also recomputes the
              // second exponent text.
              showExponent(mExponent[mInitialTab]);
              return;

              }
            }
        }

        // All remaining messages are acted on only when no drawing is in progress; otherwise only
        // the tool resync at the end runs.
        if (mPlotPanel.drawingComplete()) {

        // Select map

        if (msg == 51 && groupIndex != mMaps.currentMap()) {
            mInitialTab = 0;
            mSecondOrbit = false;
            mRefreshControlPanel = true;
            selectNewMap(groupIndex);
            selectNewMap(true);
            mWasChanged = true;
            killSavedData(true);
        }

        // Switch tab for initial values

        if (msg == 52) {
            mInitialTab = groupIndex;
            mRefreshControlPanel = true;
        }

        // Switch tab for display

        if (msg == 53) {
            mDisplayTab = groupIndex;
            mRefreshControlPanel = true;
        }

        // Iterations and basins of attraction

        if (msg == 17 && !mShowBasins && mShowIterations !=
                mShowIterationsTool.getState()) {
            mShowIterations = mShowIterationsTool.getState();
            mWasChanged = true;
        }
        // Both basin flags are cleared first, so basins come back on only if the fields still
        // match the drawing. Turning basins off restores zero curves from their latent flag.
        if (msg == 18 && mShowBasins != mShowBasinsTool.getState()) {
            mWasChanged = true;
            mShowBasins = false;
            mShowBasinsLatent = false;
            if (mShowBasinsTool.getState()) {
                mShowIterations = true;
                if (!checkFieldsNotChanged()) {
                    writeAlert(alrt_CantFindBasin);
                    inputChanged = true;
                } else {
                    // A different basin iteration count invalidates the basins already computed.
                    if (mBasinItersField.inputInteger()) {
                        killBasins = true;
                    }
                    mShowBasins = true;
                    mShowBasinsLatent = mShowBasins;
                }
            } else {
                mShowZeroCurves = mShowZeroCurvesLatent;
            }
        }
        // Entering the basin iteration field also turns basins on, under the same unchanged-fields
        // rule as the basin tool.
        if (msg == 64) {

            mShowIterations = true;
            if (!checkFieldsNotChanged()) {
                writeAlert(alrt_CantFindBasin);
                inputChanged = true;
            } else {
                if (mBasinItersField.inputInteger()) {
                    killBasins = true;
                }
                mShowBasins = true;
                mShowBasinsLatent = mShowBasins;
                mWasChanged = true;
            }
        }
        // Basins and zero curves are never shown together; the zero curve state is saved and then
        // hidden.
        if (mShowBasins && mShowZeroCurves) {
            mShowZeroCurvesLatent = mShowZeroCurves;
            mShowZeroCurves = false;
        }

        // Input controls or fields

        if (inputChanged || msg == 1 || msg == 61 ||
                msg == 63 || msg == 65 || msg == 21 ||
                msg == 22 || msg == 20) {
            if (mParam1Field.inputDouble()) {
                mWasChanged = true;
            }
            mMaps.resetParamValue(0, mParam1Field.doubleValue());
            if (mParam2Field.inputDouble()) {
                mWasChanged = true;
            }
            mMaps.resetParamValue(1, mParam2Field.doubleValue());
            // mWasChanged can already be true from an earlier step in this call, in which case
            // fixed point data is dropped as well.
            if (mWasChanged) {
                killSavedData(true);
            }
            if (mIters1Field.inputInteger() | mIters2Field.inputInteger()) {
                mWasChanged = true;
            }
            if (mWasChanged) {
                killSavedData(false);
            }
            // An entry in an initial or iteration field turns iterations back on if they were
            // hidden.
            if (msg == 63 && !mShowIterations) {
                mWasChanged = true;
                mShowIterations = true;
            }
            if (mInitial1Field[0].inputDouble()) {
                inputChanged = true;
            }
            if (mInitial2Field[0].inputDouble()) {
                inputChanged = true;
            }
            // Orbit 1 and basins are dropped when orbit 1's start changed, or when inputChanged
            // was already set above.
            if (inputChanged) {
                killOrbitData(0);
                killBasins = true;
            }
            // A second orbit exists only when both of its coordinates are non-blank; adding or
            // removing it drops orbit 2 and basin data.
            boolean second = !mInitial1Field[1].checkForBlankField() &&
                !mInitial2Field[1].checkForBlankField();
            if (second != mSecondOrbit) {
                killOrbitData(1);
                killBasins = true;
            }
            mSecondOrbit = second;
            if (mSecondOrbit) {
                if (mInitial1Field[1].inputDouble()) {
                    inputChanged = true;
                }
                if (mInitial2Field[1].inputDouble()) {
                    inputChanged = true;
                }
                // inputChanged may still be true from orbit 1, so an orbit 1 change also
                // recomputes orbit 2.
                if (inputChanged) {
                    killOrbitData(1);
                    killBasins = true;
                }
            }
            // After a cancelled drawing, any field message forces a redraw.
            if (mWasCancelled) {
                mWasChanged = true;
            }
        }
        if (killBasins) {
            killBasinData();
            mWasChanged = true;
        }
        // A field entry that changed nothing gets the cannot-start alert.
        if ((msg == 61 || msg == 63 || msg == 64)
                && !mWasChanged) {
            writeCantStart();
        }

        // Composition and fixed points

        if (msg == 61 || msg == 63 || msg == 65 ||
                msg == 21 || msg == 22 || msg == 20) {
            // A new composition invalidates only fixed points and zero curves, which are the
            // results that depend on it.
            if (mCompositionField.inputInteger()) {
                killFixedPointData();
                mWasChanged = true;
            }
            if (msg == 65 && !mShowFixedPoints) {
                mWasChanged = true;
                mShowFixedPoints = true;
            }
        }
        // The current zoom type is saved so hiding fixed points can restore it; the tool itself
        // sets mWasChanged only if fixed points were hidden before.
        if (msg == 20 && getZoomType() != 32) {
            mWasChanged |= !mShowFixedPoints;
            mShowFixedPoints = true;
            mZoomTypeLatent = getZoomType();
            setZoomType(32);
        }
        // Showing zero curves forces fixed points on and hides basins, remembering whether they
        // were shown.
        if (msg == 22 && mShowZeroCurves !=
                mShowZeroCurvesTool.getState()) {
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
        // Hiding fixed points restores the saved zoom type, hides zero curves (remembering them)
        // and restores basins from their latent flag.
        if (msg == 21 && mShowFixedPoints !=
                mShowFixedPointsTool.getState()) {
            mWasChanged = true;
            mShowFixedPoints = !mShowFixedPoints;
            if (!mShowFixedPoints) {
                setZoomType(mZoomTypeLatent);
                mShowZeroCurvesLatent = mShowZeroCurves;
                mShowZeroCurves = false;
                mShowBasins = mShowBasinsLatent;
            }
        }

        }
        // Tool states are always rewritten from the flags, which undoes any click that the logic
        // above refused.
        mShowIterationsTool.setState(mShowIterations);
        mShowBasinsTool.setState(mShowBasins);
        mShowZeroCurvesTool.setState(mShowZeroCurves);
        mShowFixedPointsTool.setState(mShowFixedPoints);
    }


//****************************************************************************
//****************************************************************************

/**
    This initDrawGraph method does the work that must be done before
    drawGraph.  If an error occurs, an alert is generated and the return
    value is false.
**/

    protected final boolean initDrawGraph() {

        // Set plot rectangle, reset fields

        initPlotRect();
        mParam1Field.resetField();
        mParam2Field.resetField();
            for (int orbit = 0; orbit < 2; orbit++) {
            mInitial1Field[orbit].resetField();
            mInitial2Field[orbit].resetField();
        }
        mIters1Field.resetField();
        mIters2Field.resetField();
        mBasinItersField.resetField();
        mBoxSizeField.resetField();
        mCompositionField.resetField();

        // Copy field values

        mInitial1Value[0] = mInitial1Field[0].doubleValue();
        mInitial2Value[0] = mInitial2Field[0].doubleValue();
        mInitial1Value[1] = mInitial1Field[1].doubleValue();
        mInitial2Value[1] = mInitial2Field[1].doubleValue();
        mIterations1 = mIters1Field.integerValue();
        mIterations2 = mIters2Field.integerValue();
        mBasinIterations = mBasinItersField.integerValue();
        mComposition = mCompositionField.integerValue();

        // Allow one out-of-range alert; reallocate arrays if plot size changed

        mGiveOutOfRangeAlert = true;

        // A resized plot changes the pixel grid, so all cached bitmaps and column progress are
        // dropped before reallocation.
        if (mPlotWidth != mPlotRectW || mPlotHeight != mPlotRectH) {
          mPlotWidth = mPlotRectW;
          mPlotHeight = mPlotRectH;

          killSavedData(true);

            // One bit per pixel, 32 pixels per int
            mNumPixels = mPlotHeight / 32 + 1;
            try {
                // For example, a 600 by 400 plot gives 400 / 32 + 1 = 13 ints per column, so each
                // bitmap holds 13 * 601 = 7813 ints, with columns 0 to 600 inclusive.
                mOrbitPixels[0] = new int[mNumPixels * (mPlotWidth + 1)];
                mOrbitPixels[1] = new int[mNumPixels * (mPlotWidth + 1)];
                mBasinPixels[0] = new int[mNumPixels * (mPlotWidth + 1)];
                mBasinPixels[1] = new int[mNumPixels * (mPlotWidth + 1)];
                mBasinPixels[2] = new int[mNumPixels * (mPlotWidth + 1)];
                mBasinPixels[3] = new int[mNumPixels * (mPlotWidth + 1)];
                mZeroCurvePixels[0] = new int[mNumPixels * (mPlotWidth + 1)];
                mZeroCurvePixels[1] = new int[mNumPixels * (mPlotWidth + 1)];
                // Holds four doubles per row plus one; a height of 400 gives 1604 entries.
                mZeroCurveCache = new double[4*(mPlotHeight+1)];
            } catch (OutOfMemoryError e) {
                Controller.logException("Iterate2d "+e);
                writeNoMemory();
                return false;
            }
        }

        // Estimate work

        mFractionCount = 0;
        mEstimatedCount = 0;
        // && binds tighter than ||, so work is counted when orbit 1 is unsaved, or when orbit 2 is
        // unsaved and requested. drawGraph uses the same test.
        if (mShowIterations && (!mOrbitSaved[0] || !mOrbitSaved[1] &&
                mSecondOrbit)) {
          mEstimatedCount += mIterations1 + mIterations2;
        }
        if (mShowBasins) {
          // These units match what drawGraph adds: 25 per column visited plus 10 * height per
          // column computed. For a fresh 600 by 400 plot that is 15000 + 10 * 400 * 601 = 2419000.
          mEstimatedCount += 25*mPlotWidth + 10*mPlotHeight*
            (mPlotWidth - mGoodBasinNumber);
        }
        if (mShowZeroCurves) {
          mEstimatedCount += 25*mPlotWidth;
        }
        if (mShowZeroCurves || mShowFixedPoints) {
          // Zero-curve columns cost 10 * height * composition each in drawGraph, so a higher
          // composition raises the estimate in proportion.
          mEstimatedCount += 10*mPlotHeight*(mPlotWidth - mGoodZeroCurvesNumber)
            *mComposition;
        }
        return true;

    }


//****************************************************************************
//****************************************************************************

/**
    This drawGraph method does a set number of calculations or draws part
    of a graph.  The return value is true if the graph is complete or false
    if more drawing is needed.
**/

    protected final boolean drawGraph(Graphics g) {

        // Copy limits for speed and convenience

        double xMin = mRange[0].minValue();
        double xMax = mRange[0].maxValue();
        double yMin = mRange[1].minValue();
        double yMax = mRange[1].maxValue();

        int bitmapLength;
        int orbNum;
        int pixelNo, i, j, count;

        // Draw coordinate system and captions

        if (!mCoordinateGridDrawn) {
            drawCoordinateGrid(g, true);
            drawCaptions(g);
            mOrbitsDrawn = false;
            mBasinsDrawn = false;
            mZeroCurvesDrawn = false;
        }
        // Same test as the work estimate: orbits are computed only if a wanted orbit lacks a
        // finished bitmap.
        boolean orbitsRequested = mShowIterations && (!mOrbitSaved[0] ||
            !mOrbitSaved[1] && mSecondOrbit);
        if (mSecondOrbit) {
            orbNum = 2;
        } else {
            orbNum = 1;
        }

        // Initialize

        if (orbitsRequested && mNextIteration == 0) {
          for (int orb = 0; orb < orbNum; orb++ )
          {
            if ( !mOrbitSaved[orb] )
            {
              mCurrValue[orb][0] = mInitial1Value[orb];
              mCurrValue[orb][1] = mInitial2Value[orb];
              for ( j = 0; j<mNumPixels*(mPlotWidth+1); j++)
              {
                mOrbitPixels[orb][j] = 0;
              }
              mOutOfRange[orb] = false;
              mNumberFound[orb] = 0;
            }
          }
        }

        // Discard first iterations

        if (orbitsRequested && mIterations1 > mNextIteration) {
            if (mIterations1 > mNextIteration + 10000) {
                for (int orb = 0; orb < orbNum; orb++) {
                    if (!mOrbitSaved[orb] ) {
                        mMaps.calculateFunction(mCurrValue[orb],
                            10000);
                        if (mMaps.outOfRange()) {
                            notifyOutOfRange(orb);
                        }
                    }
                }
                mNextIteration += 10000;
                mFractionCount = mNextIteration;
              mFraction = (double)mFractionCount/mEstimatedCount;
              return false;
            } else {
                for (int orb = 0; orb < orbNum; orb++) {
                    if (!mOrbitSaved[orb] ) {
                        mMaps.calculateFunction(mCurrValue[orb],
                            mIterations1 - mNextIteration);
                        if (mMaps.outOfRange()) {
                            notifyOutOfRange(orb);
                        }
                    }
                }
                mNextIteration = mIterations1;
                mFractionCount = mNextIteration;
                mFraction = (double)mFractionCount/mEstimatedCount;
                return false;
            }
        }

        // Calculate plotted iterations

        if (orbitsRequested &&
          mIterations1 + mIterations2 > mNextIteration) {
            if (mIterations1 + mIterations2 > mNextIteration +
                    10000) {
                for (int orb = 0; orb < orbNum; orb++ ) {
                    if (!mOrbitSaved[orb] ) {
                        mNumberFound[orb] += mMaps.calculatePixels(
                            mCurrValue[orb], 10000, xMin,
                            xMax, yMin, yMax, mPlotWidth, mPlotHeight,
                            mNumPixels, mOrbitPixels[orb]);
                        if (mNumberFound[orb] > 0) {
                            mOrbitNotEmpty[orb] = true;
                        }
                        if (mMaps.outOfRange()) {
                            notifyOutOfRange(orb);
                        }
                    }
                }
                mNextIteration += 10000;
                mFractionCount = mNextIteration;
                mFraction = (double)mFractionCount/mEstimatedCount;
                return false;
            } else {
                for (int orb = 0; orb < orbNum; orb++ ) {
                    if (!mOrbitSaved[orb] ) {
                        mNumberFound[orb] += mMaps.calculatePixels(
                            mCurrValue[orb], mIterations1 + mIterations2 -
                            mNextIteration, xMin, xMax, yMin, yMax,
                            mPlotWidth, mPlotHeight, mNumPixels,
                            mOrbitPixels[orb]);
                        if (mNumberFound[orb] > 0) {
                            mOrbitNotEmpty[orb] = true;
                        }
                        if (mMaps.outOfRange()) {
                            notifyOutOfRange(orb);
                        }
                    }
                    // Only this last chunk marks the orbit complete, so a drawing cancelled
                    // earlier leaves it unsaved for resetDrawGraph to discard.
                    mOrbitSaved[orb] = true;
                }
                mNextIteration = mIterations1 + mIterations2;
                mFractionCount = mNextIteration;
                mFraction = (double)mFractionCount/mEstimatedCount;

                // Determine drawn point size

                int pixelsHit;
                bitmapLength = mNumPixels*(mPlotWidth+1);
                for (int orb = 0; orb < orbNum; orb++ ) {
                    pixelsHit = 0;
                    pixelNo = 1;
                    for (int p = 0; p < 32; p++ ) { // bits in int
                        for ( i = 0; i<bitmapLength; i++ ) {
                            if ((mOrbitPixels[orb][i] & pixelNo) != 0) {
                              pixelsHit += 1;
                            }
                        }
                        pixelNo = pixelNo<<1;
                    }
                    if (pixelsHit < 17) {
                        mPointSize[orb] = 1;
                    } else {
                        mPointSize[orb] = 0;
                    }
                }
                // The orbit is painted on the next call, which keeps this call to one chunk of
                // work.
                return false;
            }
        }

        // Draw plot points

        if (!mOrbitsDrawn && mShowIterations) {
            mOrbitsDrawn = true;
            drawOrbit(sFirstColor, mPointSize, mSecondOrbit, mNumPixels, g);
        }

        // Draw basins of attraction

        if (mShowBasins && !mBasinsDrawn) {
          count = 0;
          for (i = mStartingColumn; i <= mPlotWidth; i++) {
            if (i > mGoodBasinNumber) {
              count += mMaps.calculatePixels(mBasinIterations, i,
                mNumPixels, xMin, xMax, yMin, yMax, mPlotWidth, mPlotHeight,
                mOrbitNotEmpty, mOrbitPixels, mBasinPixels);
              count += 100;
              mGoodBasinNumber = i;
              mFractionCount += 10*mPlotHeight;
            }
            count += 25;
            mFractionCount += 25;
            // A slice ends once its cost passes 10000 or it spans more than 16 columns, but never
            // within its first two columns or at the last two, which the closing drawSlice covers.
            // From column 0, a cheap slice covers columns 0 to 17.
            if ((count > 10000 || i > mStartingColumn + 16) &&
                    i > mStartingColumn + 1 && i < mPlotWidth - 1) {
                drawSlice(mStartingColumn, i, sFirstColor, mPointSize,
                    mShowBasins, mSecondOrbit, mShowIterations, mShowZeroCurves,
                    mNumPixels, g);
                mStartingColumn = i + 1;
                mFraction = (double)mFractionCount/mEstimatedCount;
                return false;
            }
          }
          drawSlice(mStartingColumn, mPlotWidth, sFirstColor, mPointSize,
            mShowBasins, mSecondOrbit, mShowIterations, mShowZeroCurves,
            mNumPixels, g);
          // Basins are complete; mStartingColumn returns to 0 so the zero-curve phase starts at
          // the left edge.
          mStartingColumn = 0;
          mBasinsDrawn = true;
          mFraction = (double)mFractionCount/mEstimatedCount;
          return false;
        }

        // Draw fixed points zero curves

        if ((mShowZeroCurves && !mZeroCurvesDrawn) || (mShowFixedPoints &&
                mGoodZeroCurvesNumber < mPlotWidth)) {
          count = 0;
          for (i = mStartingColumn; i <= mPlotWidth; i++) {
            if (i > mGoodZeroCurvesNumber) {
              // Each call returns the fixed point list grown by what it finds in column i, and
              // that list replaces the old one.
              mFixedPointList = mMaps.calculateFixedPoints(mComposition, i,
                mNumPixels, xMin, xMax, yMin, yMax, mPlotWidth, mPlotHeight,
                mZeroCurvePixels, mZeroCurveCache, mFixedPointList);
              count += 100*mComposition;
              mGoodZeroCurvesNumber = i;
              mFractionCount += 10*mComposition*mPlotHeight;
            }
            count += 25;
            mFractionCount += 25;
            // Unlike the basin loop, the && terms apply only to the 16-column test, so a cost
            // above 10000 ends the slice at any column.
            if (count > 10000 || i > mStartingColumn +
                    16 && i > mStartingColumn + 1 && i < mPlotWidth - 1) {
                drawSlice(mStartingColumn, i, sFirstColor, mPointSize,
                    mShowBasins, mSecondOrbit, mShowIterations, mShowZeroCurves,
                    mNumPixels, g);
                mStartingColumn = i + 1;
                mFraction = (double)mFractionCount/mEstimatedCount;
                return false;
            }
          }
          drawSlice(mStartingColumn, mPlotWidth, sFirstColor, mPointSize,
            mShowBasins, mSecondOrbit, mShowIterations, mShowZeroCurves,
            mNumPixels, g);
          mStartingColumn = 0;
          mZeroCurvesDrawn = true;
          mFraction = (double)mFractionCount/mEstimatedCount;
          return false;
        }

        // Draw fixed points

        if (mShowFixedPoints && mFixedPointList.length > 0) {
            drawFixedPoints(sFirstColor, g);
        }

        // Drawing complete

        drawCoordinateGrid(g, false);
        mFraction = 1.0;
        mNextIteration = 0;
        mStartingColumn = 0;
        return true;

    }


//****************************************************************************
//****************************************************************************

/**
    This method is called to reset variables after drawGraph is done (or
    cancelled).
**/

    protected final void resetDrawGraph() {

        // Clearing the grid flag makes the next drawing repaint every layer.
        mCoordinateGridDrawn = false;
        mNextIteration = 0;
        mStartingColumn = 0;
        // After a cancel, an orbit not marked saved has a partial bitmap and a moved current
        // point, so its data is dropped and it restarts next time.
        if (mWasCancelled) {
            if (!mOrbitSaved[0]) {
                killOrbitData(0);
            }
            if (!mOrbitSaved[1]) {
                killOrbitData(1);
            }
        }

    }


//****************************************************************************
//****************************************************************************

/**
    This makeTopCaption method constructs the caption at the top of the graph.
**/

    protected final String makeTopCaption(Graphics g) {

        // Built from the map name and both parameters as typed in the fields, not the values
        // stored in mMaps.
        String caption = new StringBuffer("Two-dimensions: ").append(
            Maps.nameOfMap(mMaps.currentMap())).append(", ").append(
            mMaps.paramName(0)).append(" = ").append(mParam1Field.getText()
            ).append(", ").append(mMaps.paramName(1)).append(" = ").append(
            mParam2Field.getText()).toString();

        // Fixed points and zero curves: add composition number

        if (mShowFixedPoints) {
            // The composition number is shown only when fixed points are displayed, since only
            // they depend on it.
            caption = new StringBuffer(caption).append(", n = ").append(
                mCompositionField.getText()).toString();
        }
            return caption;

    }


//****************************************************************************
//****************************************************************************

/**
    This makeBottomCaption method constructs the caption at the bottom of the
    graph.  If the full caption is too wide for the window, a shorter one is
    used.
**/

    protected final String makeBottomCaption(Graphics g) {

        String longCaption, shortCaption;
        // With one orbit the long form reads "Initial value: x, y; Discard first D display next N
        // iterations". With two orbits it becomes "Initial values, 1st: x, y; 2nd: x, y; Discard D
        // display N".
        if (mShowIterations) {

            // CPInput values

            longCaption = "Initial value";
            if (mSecondOrbit) {
                longCaption = new StringBuffer(longCaption).append("s, 1st").toString();
            }
            longCaption = new StringBuffer(longCaption).append(": ").append(
                mInitial1Field[0].getText()).append(", ").append(
                mInitial2Field[0].getText()).toString();
            if (mSecondOrbit) {
                longCaption = new StringBuffer(longCaption).append("; 2nd: ").append(
                    mInitial1Field[1].getText()).append(", ").append(
                    mInitial2Field[1].getText()).toString();
            }
            if ( !mSecondOrbit) {
                longCaption = new StringBuffer(longCaption).append("; Discard first ").append(
                    mIters1Field.getText()).append(" display next ").append(
                    mIters2Field.getText()).append(" iterations").toString();
            } else {
                longCaption = new StringBuffer(longCaption).append("; Discard ").append(
                    mIters1Field.getText()).append(" display ").append(
                    mIters2Field.getText()).toString();
            }
        } else {
            longCaption = "Iterations not shown";
        }
        // The long caption is used only if it is narrower than the window width minus 10.
        if (mPlotPanel.stringWidth(g, longCaption) < mCurrentWidth - 10) {

            // Longer caption fits

            return longCaption;
        } else {

        // Shorten  caption

        if (mShowIterations) {

            // CPInput values

            if (mSecondOrbit) {
                // The short form drops the opening words and replaces "Discard" with "Hide".
                shortCaption = new StringBuffer("1st ").append(mInitial1Field[0].getText()).append(", ").append(
                    mInitial2Field[0].getText()).append("; 2nd: ").append(
                    mInitial1Field[1].getText()).append(", ").append(
                    mInitial2Field[1].getText()).toString();
            } else {
                shortCaption = new StringBuffer("Initial value, ").append(mInitial1Field[0].getText()).append(", ").append(
                    mInitial2Field[0].getText()).toString();
            }
            shortCaption = new StringBuffer(shortCaption).append("; Hide ").append(mIters1Field.getText()).append(
                " display ").append(mIters2Field.getText()).toString();
        } else {
            shortCaption = "Iterations not shown";
        }
        return shortCaption;

        }
    }


//****************************************************************************
//****************************************************************************

/**
    Horizontal scrolling invalidates all cached data.
**/

    protected final void horizontalScroll(int value) {

        // Scrolling shifts the ranges, so every bitmap column refers to other coordinates; fixed
        // points are dropped too.
        killSavedData(true);
    }


//****************************************************************************
//****************************************************************************

/**
    A vertical range change invalidates all cached data.
**/

    protected final void verticalChange() {

        killSavedData(true);
    }


//****************************************************************************
//****************************************************************************

/**
    This killSavedData method erases all cached data, including fixed points.
**/

    protected final void killSavedData() {

        killSavedData(true);
    }


//****************************************************************************
//****************************************************************************

/**
    This method displays the box count in the prompt area.
**/

    public final void showBoxCount(int count) {

        // The count is filed under the tab current at call time.
        mBoxCount[mInitialTab] = count;
        mBoxCountSaved[mInitialTab] = true;
        // Ends box count mode, so processMessage stops rejecting other messages.
        cancelBoxCount();
        writePrompt(new StringBuffer("Orbit ").append(mInitialTab + 1).append(
            ":  Box count ").append(count).append(" with box dimension ").append(
            mBoxSizeField.textString()).toString());
        alertStage(1);

    }


//****************************************************************************
//****************************************************************************

/**
    This method displays the Liapunov exponents in the prompt area.
**/

    public final void showExponent(double exponent) {

        // Calculate maximum digits to show

        int maxDigits = (int)(Math.log((double)mIters2Field.integerValue()
            )/Math.log(10.0)) + 1;
        String firstExponentText = new StringBuffer("Orbit ").append(mInitialTab + 1).append(
            ": Lyapunov exponents:  ").append(Controller.double2String(
            exponent, maxDigits)).append(", ").toString();
        mExponent[mInitialTab] = exponent;
        mExponentSaved[mInitialTab] = true;
        String exponentsText;

        // Second exponent may be -infinity

        if (Math.abs(mMaps.paramValue(1)) > 0.0) {
            exponentsText = new StringBuffer(firstExponentText).append(Controller.double2String(
                Math.log(Math.abs(mMaps.paramValue(1))) -
                exponent, maxDigits)).toString();
        } else {
            exponentsText = new StringBuffer(firstExponentText).append("-infinity").toString();
        }
        cancelExponent();
        writePrompt(exponentsText);
        alertStage(1);

    }


/**
    ##########################  PRIVATE METHODS  ##########################
**/


//****************************************************************************
//****************************************************************************

/**
    This method checks the input fields to see if they have not changed.
**/

    private boolean checkFieldsNotChanged() {

        // Compares the fields with the values last drawn; && stops at the first changed field.
        boolean notChanged = mParam1Field.checkFieldNotChanged() &&
            mParam2Field.checkFieldNotChanged() &&
            mInitial1Field[0].checkFieldNotChanged() &&
            mInitial2Field[0].checkFieldNotChanged() &&
            mIters1Field.checkFieldNotChanged() &&
            mIters2Field.checkFieldNotChanged();

            // Orbit 2 fields are checked only when a second orbit is drawn, since blank or unused
            // fields do not affect the drawing.
            if (mSecondOrbit) {
                notChanged &= mInitial1Field[1].checkFieldNotChanged() &&
                    mInitial2Field[1].checkFieldNotChanged();
        }
        return notChanged;

    }


//****************************************************************************
//****************************************************************************

/**
    This method erases cached orbit and basin data, and optionally fixed
    point data - new values need to be recalculated when next drawn.
**/

    private void killSavedData(boolean alsoFixedPoints) {

        // Both orbits and basins are always dropped because basins are computed from the orbit
        // bitmaps; fixed points depend only on the map, ranges and composition, so they are
        // optional.
        killOrbitData(0);
        killOrbitData(1);
        killBasinData();
        if (alsoFixedPoints) {
          killFixedPointData();
        }

    }


//****************************************************************************
//****************************************************************************

/**
    This method erases the cached orbit and related data for the specified
    orbit.
**/

    private void killOrbitData(int orb) {

        // Box counts and exponents are computed from this orbit, so they are dropped with it.
        mOrbitSaved[orb] = false;
        mOrbitNotEmpty[orb] = false;
        mBoxCountSaved[orb] = false;
        mExponentSaved[orb] = false;

    }


//****************************************************************************
//****************************************************************************

/**
    This method erases cached basin data.
**/

    private void killBasinData() {

        // Resetting mStartingColumn also restarts any zero-curve slice in progress, since both
        // phases share it.
        mStartingColumn = 0;
        mGoodBasinNumber = -1;

    }


//****************************************************************************
//****************************************************************************

/**
    This method erases cached fixed point and zero curves data.
**/

    private void killFixedPointData() {

        // Clears the column progress and the found list, so every column is recomputed on the next
        // drawing.
        mStartingColumn = 0;
        mGoodZeroCurvesNumber = -1;
        mFixedPointList = new FixedPoint[0];

    }


//****************************************************************************
//****************************************************************************

/**
    This method marks the given orbit as out of range and shows the
    out-of-range alert once per drawing.
**/

    private void notifyOutOfRange(int orbit) {

        // Marks the orbit (0 or 1), which blocks box counting and exponents for it. The alert
        // appears at most once per drawing; initDrawGraph re-arms it.
        mOutOfRange[orbit] = true;
        if (mGiveOutOfRangeAlert) {
            writeSomeOutOfRange();
            mGiveOutOfRangeAlert = false;
        }

    }

}

// end of class
