package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

public class Lyapunov extends AppPlot {


    //  Constants

    private static int ITERS1 = 1000;
    private static int ITERS2 = 1000;
    private static int MAX_ITERS = 1000000;

    public static int sUntitledNumber = 0;           //  Used to number untitled Lyapunov plots for
    //      titling.


    //  Saved Settings

    public static int sFirstColor;
    public static int sNumberOfColors = 2;


    //  Control Panel

    //      mChoose:  list of maps (selectable through Choose menu)
    //      mParam2Label:  label for mParam2Field (second parameter)
    //      mIters1Field, mIters2Field:  input field for two iteration counts
    //      mInitial2Field:  input field for second initial value

    private GroupBox mParamGroup, mInitialGroup, mIterationGroup;
    private CPInput mInitial1Field, mInitial2Field, mIters1Field, mIters2Field, mParam2Field;
    private CPLabel mParam2Label;


    //  Instance details

    protected Maps mMaps;
    protected double mInitial1Value, mInitial2Value;
    protected int mIterations1, mIterations2;


    //  Details of the data round

    private int mNumberOfParameters, mNumberOfVariables;
    private double[] mSaveVal;                       //  Array holding previously computed points:  the
    //      X location of each point in the Lyapunov diagram
    //      is just the offset in the array.  The point is
    //      good if it's within mGoodNumber[0] and mGoodNumber[1]
    private int mPlotWidth, mPlotHeight;
    private int[] mGoodNumber;
    private int mStartingColumn;
    private double[] mCurrVal;                       //  Current values (used as a temporary in the
    //      calculation loop)
    private int mFractionCount;
    private int mEstimatedCount;                     //  These two variables are used to display the
    //      percentage of the job done on a redraw
    private boolean mGiveOutOfRangeAlert;


    //  Create a new Lyapunov object, numbered with the next untitled number.

    public Lyapunov(UStream stream) {
        // The counter is incremented before use, so the first untitled plot is numbered 1.
        super(stream, true, ++sUntitledNumber);
    }


    //  Initialize the default colors.

    public static void initDefaultColors() {

        AppPlot.changeColor(sFirstColor, Plot.sGrey4);
        AppPlot.changeColor(sFirstColor + 1, Plot.sGrey4);
    }


    /*****************************  VIRTUAL FUNCTIONS  *****************************/
    /*                                                                             */
    /******************************************************************************/


    //  Finish creating a Lyapunov plot.  Installs menu bar and creates/initializes
    //      panel and input fields, and data arrays.

    protected final void finishCreate() {

        addMenus(this);

        mParamGroup = new GroupBox("Map settings");
        mChoose = new Choose(mParamGroup, this);
        mChoose.addItems(0);
        mParam2Label = new CPLabel(mParamGroup, -1, "2nd parameter");
        mParam2Field = new CPInput(mParamGroup, -1, 61, "", this);
        mControlPanel.add(mParamGroup);

        mInitialGroup = new GroupBox("Initial values");
        mInitial1Field = new CPInput(mInitialGroup, -1, 61, "Enter initial x value", this);
        mInitial2Field = new CPInput(mInitialGroup, -1, 61, "Enter initial y value", this);
        mControlPanel.add(mInitialGroup);

        mIterationGroup = new GroupBox("Iterations");
        new CPLabel(mIterationGroup, -1, "Discard first");
        mIters1Field = new CPInput(mIterationGroup, -1, 61, "Enter iteration discard number", this);
        new CPLabel(mIterationGroup, -1, "Use next");
        mIters2Field = new CPInput(mIterationGroup, -1, 61, "Enter iteration sample size", this);
        mControlPanel.add(mIterationGroup);

        Plot.sCurrentType = 0;
        mMaps = new Maps();

        mGoodNumber = new int[2];
        mCurrVal = new double[2];
        mNumberOfParameters = mNumberOfVariables = mPlotWidth = mPlotHeight = 0;
        mStartingColumn = 0;
    }


    //  Focus goes to the first initial value field if the map is one-dimensional;
    //      otherwise it goes to the second parameter field.

    protected final void initFocus() {

        if (mMaps.numberOfVariables() == 1)
            mInitial1Field.requestFocus();
        else
            mParam2Field.requestFocus();
    }


    //  Perform first stage of initialization in selecting a map ("mapNum" is
    //      negative to select the default map).

    protected final void selectNewMap(int mapNum) {

        if (mapNum < 0) mMaps.selectMap();
        else mMaps.selectMap(mapNum);

        // The control panel needs rebuilding only when the number of fields shown would change.
        if (mNumberOfParameters != mMaps.numberOfParams() || mNumberOfVariables != mMaps.numberOfVariables()) {
            mRefreshControlPanel = true;
        }

        mNumberOfParameters = mMaps.numberOfParams();
        mNumberOfVariables = mMaps.numberOfVariables();

        mInitial1Value = mMaps.variableDefault(0);
        if (mNumberOfVariables == 2)
            mInitial2Value = mMaps.variableDefault(1);
        mIterations1 = ITERS1;
        mIterations2 = ITERS2;
    }


    //  Perform second stage of initialization in selecting a map.  If "reInit"
    //      is true the ranges are fully reset, otherwise only the scroll bars.

    protected final void selectNewMap(boolean reInit) {

        mInitial1Field.initDoubleField(mInitial1Value, mMaps.variableMin(0), mMaps.variableMax(0));
        if (mNumberOfVariables == 2)
            mInitial2Field.initDoubleField(mInitial2Value, mMaps.variableMin(1), mMaps.variableMax(1));
        if (mNumberOfParameters == 2) {
            mParam2Field.initDoubleField(mMaps.paramValue(1), mMaps.paramValueMin(1), mMaps.paramValueMax(1));
            mParam2Field.setPrompt("Enter second parameter value " + mMaps.paramName(1));
        }

        // Zero discarded iterations is allowed, but at least one iteration must be sampled for the
        // exponent.
        mIters1Field.initIntegerField(mIterations1, 0, MAX_ITERS);
        mIters2Field.initIntegerField(mIterations2, 1, MAX_ITERS);

        mAxisName[0] = mMaps.paramName(0);
        mAxisName[1] = "L(x)";

        mDefaultMinValue[0] = mMaps.paramDefaultMin(0);
        mDefaultMaxValue[0] = mMaps.paramDefaultMax(0);
        mDefaultMinValue[1] = -1.0;
        mDefaultMaxValue[1] = 1.0;

        mRange[0].initLimits(mMaps.paramValueMin(0), mMaps.paramValueMax(0), 1.0e-5);
        // The exponent axis limits are fixed at -10 to 2, independent of the map.
        mRange[1].initLimits(-10.0, 2.0, 1.0e-5);

        if (reInit) resetRanges(true, 0.0, 0.0, 0.0, 0.0);
        else resetScrollBars();
        mChoose.selectItem(mMaps.currentMap());
    }


    //  Set up control panel, because there is a second parameter
    //      (mParam2Label and mParam2Field) that sometimes are and sometimes
    //      are not present, and a second initial value (mInitial2Field) that
    //      is present only for two-dimensional maps.

    protected final void refreshControlPanel() {

        if (mNumberOfVariables == 1) {
            mInitial2Field.setCanShow(false);
        } else {
            mInitial2Field.setCanShow(true);
        }

        if (mNumberOfParameters == 1) {
            mParam2Label.setCanShow(false);
            mParam2Field.setCanShow(false);
        } else {
            mParam2Label.setCanShow(true);
            mParam2Field.setCanShow(true);
        }

        super.refreshControlPanel();
    }


    //  Called when user changed a setting in the control panel, and takes whatever
    //      action is required.  Sets "mWasChanged" to TRUE if the user changed
    //      anything that requires a redraw.

    protected final void processMessage(int operation, int param) {

        boolean changed;


        changed = false;

        // Settings are ignored while a drawing is still in progress, so saved data stays
        // consistent with the run.
        if (mPlotPanel.drawingComplete()) {
            // Operation 51 is the map menu choice; choosing the map already selected does nothing.
            if (operation == 51 && param != mMaps.currentMap()) {
                selectNewMap(param);
                selectNewMap(true);
                killSavedData();
                mWasChanged = true;
            }

            // Operations 1 and 61 read every field; 61 also warns when nothing changed and no
            // cancelled draw is pending.
            if (operation == 1 || operation == 61) {

                if (mInitial1Field.inputDouble()) changed = true;
                if (mNumberOfParameters == 2) {
                    if (mParam2Field.inputDouble()) changed = true;
                    // The second parameter is pushed to the map on every read, even when
                    // unchanged.
                    mMaps.resetParamValue(1, mParam2Field.doubleValue());
                }
                if (mNumberOfVariables == 2) {
                    if (mInitial2Field.inputDouble()) changed = true;
                }
                if (mIters1Field.inputInteger()) changed = true;
                if (mIters2Field.inputInteger()) changed = true;

                mWasChanged = changed;

                if (mWasCancelled) {
                    mWasChanged = true;
                }

                if (operation == 61 && mWasChanged == false) {
                    writeCantStart();
                }
            }

            if (changed)
                killSavedData();
        }
    }


    //  Set up anything needed to start a data round (e.g. allocate storage
    //      arrays).  Returns FALSE if the storage could not be allocated.

    protected final boolean initDrawGraph() {

        initPlotRect();

        mInitial1Field.resetField();
        mInitial2Field.resetField();
        mParam2Field.resetField();
        mIters1Field.resetField();
        mIters2Field.resetField();

        mIterations1 = mIters1Field.integerValue();
        mIterations2 = mIters2Field.integerValue();
        mInitial1Value = mInitial1Field.doubleValue();
        mInitial2Value = mInitial2Field.doubleValue();

        //  If the width has changed, need to kill old data and reallocate more
        //      array space

        if (mPlotWidth != mPlotRectW) {
            mPlotWidth = mPlotRectW;

            killSavedData();

            try {
                mSaveVal = new double[mPlotWidth + 1];
            } catch (OutOfMemoryError x) {
                Controller.logException("Lyapunov " + x);
                writeNoMemory();
                return false;
            }
        }

        mPlotHeight = mPlotRectH;
        // The out-of-range warning is shown at most once per data round.
        mGiveOutOfRangeAlert = true;

        return true;
    }


    //  Draw the actual Lyapunov diagram.  If too much work has been done in one
    //      call, returns FALSE with "mStartingColumn" set so that the next call
    //      to drawGraph will start where this call left off.
    //  For two-dimensional maps a second curve is drawn as well.

    protected final boolean drawGraph(Graphics offGC) {

        double lambda = 0.0, minY = mRange[1].minValue();
        int y, oldY1 = 0, oldY2 = 0, pixelTop, pixelLeft, pixelBottom;
        double invLambda = -1000.0;
        int stepsSoFar, stepSize;
        double dx;


        //  In order to calculate the inverse Lyapunov

        if (mNumberOfVariables == 2 && Math.abs(mMaps.paramValue(1)) > 0.0)
            invLambda = Math.log(Math.abs(mMaps.paramValue(1)));

        pixelLeft = mPlotRectX;
        pixelBottom = mPlotRectY + mPlotHeight;

        if (!mCoordinateGridDrawn) {
            drawCoordinateGrid(offGC, true);
            drawCaptions(offGC);
        }

        // Per-iteration cost weight used for the progress estimate and the time limit.
        stepSize = (mNumberOfVariables == 1) ? 1 : 4;


        mPlotPanel.setColor(offGC, Plot.sColor[sFirstColor]);

        if (mStartingColumn == 0) {
            // Estimated work: 5 steps per column for drawing, plus the full iteration cost for
            // each column outside the saved range. For example, width 400, no saved columns,
            // stepSize 1 and 1000 + 1000 iterations gives 2000 + 401 * 2000.
            mEstimatedCount = 5 * mPlotWidth + (mPlotWidth - mGoodNumber[1] + mGoodNumber[0]) *
                    stepSize * (mIterations1 + mIterations2);
            mFractionCount = 0;
        }

        stepsSoFar = 0;

        // Parameter step per pixel column; column n uses min + dx * n, so column mPlotWidth lands
        // exactly on the maximum.
        dx = (mRange[0].maxValue() - mRange[0].minValue())
                / mPlotWidth;


        // Columns run from 0 to mPlotWidth inclusive, which is why mSaveVal holds mPlotWidth + 1
        // entries.
        for (int n = mStartingColumn; n <= mPlotWidth; n++) {

            //  Points outside the saved range are computed; saved points are
            //      reused

            if ((n < mGoodNumber[0]) || (n > mGoodNumber[1])) {
                mMaps.resetParamValue(0, mRange[0].minValue() + dx * n);

                mCurrVal[0] = mInitial1Value;
                mCurrVal[1] = mInitial2Value;

                if (mIterations1 > 0)
                    mMaps.calculateFunction(mCurrVal, mIterations1);

                lambda = mMaps.calculateExponent(mCurrVal, mIterations2, true);
                // Two-variable maps are counted as four times the work per iteration, matching
                // stepSize.
                stepsSoFar += stepSize * (mIterations1 + mIterations2);

                mSaveVal[n] = lambda;

                // The saved value is kept even when the map went out of range; only the alert is
                // limited.
                if (mMaps.outOfRange() && mGiveOutOfRangeAlert) {
                    writeSomeOutOfRange();
                    mGiveOutOfRangeAlert = false;
                }
            } else {
                lambda = mSaveVal[n];
            }

            // Once a column at or past the lower bound is drawn, the lower bound drops to 0, and
            // the upper bound grows to the last column drawn.
            if (n >= mGoodNumber[0]) mGoodNumber[0] = 0;
            if (n > mGoodNumber[1]) mGoodNumber[1] = n;

            // On a resumed call the previous column's Y is rebuilt from mSaveVal so the first line
            // segment joins the part drawn by the earlier call.
            if (n == mStartingColumn && n > 0) {
                oldY1 = (int) ((mPlotScale[1] * (mSaveVal[n - 1] - minY)) + 0.5);

                if (oldY1 < 0) oldY1 = 0;
                if (oldY1 > mPlotHeight) oldY1 = mPlotHeight;
            }

            // The value is mapped to pixels relative to the bottom of the Y range and rounded by
            // adding 0.5; it is then clamped to 0..mPlotHeight so lines stay inside the plot.
            y = (int) ((mPlotScale[1] * (lambda - minY)) + 0.5);

            if (y < 0) y = 0;
            if (y > mPlotHeight) y = mPlotHeight;

            if (n > 0) {
                pixelTop = pixelBottom - oldY1;
                mPlotPanel.drawLine(offGC, pixelLeft + n - 1, pixelTop, pixelLeft + n,
                        pixelBottom - y);
            }

            oldY1 = y;

            //  If calculating the inverse Lyapunov exponent

            if (mNumberOfVariables == 2) {
                if (n == mStartingColumn && n > 0) {
                    // The second curve plots invLambda minus the exponent, using the same scaling
                    // and clamping as the first.
                    oldY2 = (int) ((mPlotScale[1] * (invLambda - mSaveVal[n - 1] - minY)) + 0.5);

                    if (oldY2 < 0) oldY2 = 0;
                    if (oldY2 > mPlotHeight) oldY2 = mPlotHeight;
                }

                y = (int) ((mPlotScale[1] * (invLambda - lambda - minY)) + 0.5);

                if (y < 0) y = 0;
                if (y > mPlotHeight) y = mPlotHeight;

                if (n > 0) {
                    pixelTop = pixelBottom - oldY2;
                    mPlotPanel.drawLine(offGC, pixelLeft + n - 1, pixelTop, pixelLeft + n,
                            pixelBottom - y);
                }

                oldY2 = y;
            }


            //  Early ending if too much time spent.

            stepsSoFar += 5;

            // Work is split across calls: after about 10000 steps the next column is saved in
            // mStartingColumn and false is returned. At least five columns are drawn per call, and
            // the last two columns are never split off.
            if (stepsSoFar > 10000 && n > mStartingColumn + 4 && n < mPlotWidth - 2) {
                mStartingColumn = n + 1;

                mFractionCount += stepsSoFar;
                // Progress fraction, e.g. 6000 steps done of an estimated 20000 gives 0.3.
                mFraction = (double) mFractionCount / (double) mEstimatedCount;
                return false;
            }
        }

        mFraction = 1.0;
        mStartingColumn = 0;

        return true;
    }


    //  Reset the drawing state so that the next draw starts over.

    protected final void resetDrawGraph() {
        mCoordinateGridDrawn = false;
        mStartingColumn = 0;
    }


    //  Make the caption string for the top of the plot (including map name and
    //      second parameter, if present).

    protected final String makeTopCaption(Graphics grafport) {

        String caption;


        caption = "Lyapunov Exponents: " + Maps.nameOfMap(mMaps.currentMap());
        if (mNumberOfParameters == 2)
            caption += ", " + mMaps.paramName(1) + " = " + mParam2Field.getText();

        return caption;
    }


    //  Make the caption string for the bottom of the plot (including iteration/
    //      initial conditions).
    //  A shorter form is used if the long one doesn't fit the window width.

    protected final String makeBottomCaption(Graphics grafport) {

        String longCaption, shortCaption;


        longCaption = "Initial value: " + mInitial1Field.getText();
        if (mNumberOfVariables == 2)
            longCaption += ", " + mInitial2Field.getText();
        longCaption += "; discard first " + mIters1Field.getText() + " use next " +
                mIters2Field.getText() + " iterations";

        if (mPlotPanel.stringWidth(grafport, longCaption) < mCurrentWidth - 10) {
            return longCaption;
        }

        shortCaption = "Initial value: " + mInitial1Field.getText();
        if (mNumberOfVariables == 2)
            shortCaption += ", " + mInitial2Field.getText();
        shortCaption += "; discard " + mIters1Field.getText() + " use " + mIters2Field.getText();

        return shortCaption;
    }


    //  Scroll stored points horizontally.

    protected final void horizontalScroll(int unitsScrolled) {

        int width = mRange[0].upperNum() - mRange[0].lowerNum();
        // Saved values are shifted by the number of pixels the view moved. A positive move shifts
        // data left and lowers the upper bound; a negative move shifts data right and raises the
        // lower bound. Shifted-in columns are then recomputed.
        int movePixels = (unitsScrolled * mPlotWidth) / width;

        if (movePixels > 0) {
            for (int m = movePixels; m <= mPlotWidth; m++)
                mSaveVal[m - movePixels] = mSaveVal[m];
        }

        if (movePixels < 0) {
            // Copying runs from the top down so values are not overwritten before they are moved.
            for (int m = mPlotWidth + movePixels; m >= 0; m--)
                mSaveVal[m - movePixels] = mSaveVal[m];
        }

        if (movePixels > 0) mGoodNumber[1] -= movePixels;
        if (movePixels < 0) mGoodNumber[0] -= movePixels;
    }


    /*******************************  UTILITIES  ***********************************/
    /*                                                                             */
    /******************************************************************************/


    //  Called when the window needs to kill existing calculated data.

    protected final void killSavedData() {

        mGoodNumber[0] = 0;
        // An empty saved range: upper bound below lower, so every column n satisfies n >
        // mGoodNumber[1] and is recomputed.
        mGoodNumber[1] = -1;
    }
}
