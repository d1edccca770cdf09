package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.calculation.ODEs;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

/**
 * Code for drawing fourier frequency plot of data.
 */

public class Fourier extends AppPlot {

	private static int ITERS1MAP = 10000;
	private static int ITERS1ODE = 100;
	private static int ITERS2MAP = 3000;
	private static int ITERS2ODE = 300;
	private static int MAX_ITERS1	= 100000000;
	private static int MIN_ITERS2	 = 100;
	private static int MAX_ITERS2	 = 1000000;
	private static int MAX_PRIME	 = 13;	// max prime factor to use

	static public int sUntitledNumber = 0;
	static public int sFirstColor;
	static public int sNumberOfColors = 1;
	static public void initDefaultColors() {
		changeColor(sFirstColor,Plot.sGrey4);
		}

	// The "Map/ODE settings" group on the control panel
	private GroupBox mParamGroup;
	private CPInput mParam1Field, mParam2Field, mParam3Field;

	// The "Initial values" group on the control panel
	private GroupBox mInitialGroup;
	private CPInput mInitial1Field, mInitial2Field, mInitial3Field;

	// The "Iterations" group on the control panel
	private GroupBox mIterationGroup;
	private CPInput mIters1Field, mIters2Field;

	// Tool buttons on the tool palette
	private Tool mLargePointsTool, mJoinPointsTool;

	protected Maps mMaps;	// the map manager
	protected ODEs mODEs;	// the ode manager
	protected int mCurrentType;	// current type of calculation

	// Current control values
	protected double mInitial1Value, mInitial2Value, mInitial3Value;
	protected int mIterations1, mIterations2;

	// More control flags
	protected boolean mLargePoints;
	protected boolean mJoinPoints;

	private int mNumberOfParameters; // number of user modifiable parameters
	private int mNumberOfVariables;	 // number of coordinate variables

	// Data
	private double mIterationData[];	// iteration data
	private double mFourierData[];		// transform data

	private boolean mCalculateNewFFT; // true if we must calculate a new FFT

	// States variables for asynchronous drawing
	private double mCurrentPosition[];	  // current iteration value
	private int mNextDataPoint;		// index of data being calculated
	private int mNextIteration;		// number of next iteration to draw
	private int mFractionCount;		// approximate number of points calculated
	private int mEstimatedCount;	// estimated total count for the whole drawing

	// Extra stuff for drawing
	private double mCurrX[], mCurrY[];


	// Constructor which calls the superclass constructor
	public Fourier(UStream f) {
		// Each new window takes the next untitled number.
		super(f,true,++sUntitledNumber);
		}

	// Called just after constructor to do main work
	protected final void finishCreate() {
		addMenus(this);

		// Fill out the "Map/ODE settings" group on the control panel
		mParamGroup = new GroupBox("Map/ODE settings");
		mChoose = new Choose(mParamGroup,this);
		mChoose.addItems(0);
		mChoose.addItems(102);
		new CPLabel(mParamGroup,-1,"Parameters");
		mParam1Field = new CPInput(mParamGroup,-1,61,"",this);
		mParam2Field = new CPInput(mParamGroup,-1,61,"",this);
		mParam3Field = new CPInput(mParamGroup,-1,61,"",this);
		mControlPanel.add(mParamGroup);

		// Fill out the "Initial values" group on the control panel
		mInitialGroup = new GroupBox("Initial values");
		mInitial1Field = new CPInput(mInitialGroup,-1,61,"",this);
		mInitial2Field = new CPInput(mInitialGroup,-1,61,"",this);
		mInitial3Field = new CPInput(mInitialGroup,-1,61,"",this);
		mControlPanel.add(mInitialGroup);

		// Fill out the "Iterations" group on the control panel
		mIterationGroup = new GroupBox("Iterations");
		new CPLabel(mIterationGroup,-1,"Discard first");
		mIters1Field = new CPInput(mIterationGroup,-1,61,
			"Enter iteration discard number",this);
		new CPLabel(mIterationGroup,-1,"Use next");
		mIters2Field = new CPInput(mIterationGroup,-1,61,
			"Enter iteration sample size",this);
		mControlPanel.add(mIterationGroup);

		// Set up the tools in the tool palette
		mLargePointsTool = new Tool(Tool.LARGE_POINTS,mToolPanel,this);
		mJoinPointsTool = new Tool(Tool.JOIN_POINTS,mToolPanel,this);

		// Fill in some initial stuff
		mMaps = new Maps();
		mODEs = new ODEs();
		mCurrX = new double[2];
		mCurrY = new double[2];
		mIterationData = new double[0];
		mFourierData = new double[0];
		mCurrentPosition = new double[3];
		mNumberOfParameters = 0;
		mNumberOfVariables = 0;
		mNextIteration = 0;
		}

	// Move the cursor to the starting parameter field when the window opens.
	protected final void initFocus() {
		mParam1Field.requestFocus();
		}

	// Selects a new map or ODE
	protected final void selectNewMap(int map) {

		// See if we should use the previously selected map/ODE type
		if ((map<0 && sCurrentType>=0)) mCurrentType = sCurrentType;

		// See what kind of item we will use (0 = maps, 100 = ODEs)
		else if (map<100) mCurrentType = 0;
		else mCurrentType = 100;

		// Select it using the proper manager
		switch (mCurrentType) {
			case 0:
				// A negative map reuses the manager's current selection instead of choosing a new
				// one.
				if (map<0) mMaps.selectMap();
				else mMaps.selectMap(map);
				// A change in the parameter or variable count hides or shows input fields, so the
				// panel must be rebuilt.
				if (mNumberOfParameters != mMaps.numberOfParams() ||
					mNumberOfVariables != mMaps.numberOfVariables()) mRefreshControlPanel = true;
				mNumberOfParameters = mMaps.numberOfParams();
				mNumberOfVariables = mMaps.numberOfVariables();
				if (mMaps.numberOfVariables()==1) {
					mInitial1Value = mMaps.variableDefault(1);
					}
				else {
					mInitial1Value = mMaps.variableDefault(0);
					mInitial2Value = mMaps.variableDefault(1);
					}
				mIterations1 = ITERS1MAP;
				mIterations2 = ITERS2MAP;
				break;
			case 100:
				if (map<0) mODEs.selectODE2();
				else mODEs.selectODE(map);
				if (mNumberOfParameters != mODEs.numberOfParams() ||
					mNumberOfVariables != 3) mRefreshControlPanel = true;
				mNumberOfParameters = mODEs.numberOfParams();
				mNumberOfVariables = 3;
				mInitial1Value = mODEs.initialDefault(0);
				mInitial2Value = mODEs.initialDefault(1);
				mInitial3Value = mODEs.initialDefault(2);
				mIterations1 = ITERS1ODE;
				mIterations2 = ITERS2ODE;
				break;
			}

		// Remember this type
		sCurrentType = mCurrentType;

		// Fill in some standard default values
		mLargePoints = true;
		mJoinPoints = true;
		}


	// Sets a new map/ode based on information from the manager
	// Sets the ranges, values, etc...
	protected final void selectNewMap(boolean resetRanges) {
		// Samples from a previous selection must not be reused.
		mIterationData = Controller.resizeDouble(mIterationData,0);
		switch (mCurrentType) {
			case 0:
				// Default dB ranges for the y axis, with maps and ODEs using different ones.
				mDefaultMinValue[1] = -100.0;
				mDefaultMaxValue[1] = 0.0;
				mParam1Field.initDoubleField(mMaps.paramValue(0),mMaps.paramValueMin(0),
					mMaps.paramValueMax(0));
				mParam1Field.setPrompt(
					"Enter first parameter value "+mMaps.paramName(0));
				mInitial1Field.initDoubleField(mInitial1Value,
					mMaps.variableMin(0),mMaps.variableMax(0));
				mInitial1Field.setPrompt("Enter initial x value");
				if (mMaps.numberOfVariables()==2) {
					mParam2Field.initDoubleField(mMaps.paramValue(1),
						mMaps.paramValueMin(1),mMaps.paramValueMax(1));
					mParam2Field.setPrompt(
						"Enter second parameter value "+mMaps.paramName(1));
					mInitial2Field.initDoubleField(mInitial2Value,
						mMaps.variableMin(1),mMaps.variableMax(1));
					mInitial2Field.setPrompt("Enter initial y value");
					}
				mChoose.selectItem(mMaps.currentMap());
				break;
			case 100:
				mDefaultMinValue[1] = -60.0;
				mDefaultMaxValue[1] = 40.0;
				mParam1Field.initDoubleField(mODEs.paramValue(0),
					mODEs.paramMin(0),mODEs.paramMax(0));
				mParam1Field.setPrompt(
					"Enter first parameter value "+mODEs.paramName(0));
				mParam2Field.initDoubleField(mODEs.paramValue(1),
					mODEs.paramMin(1),mODEs.paramMax(1));
				mParam2Field.setPrompt(
					"Enter second parameter value "+mODEs.paramName(1));
				mParam3Field.initDoubleField(mODEs.paramValue(2),
					mODEs.paramMin(2),mODEs.paramMax(2));
				mParam3Field.setPrompt(
					"Enter third parameter value "+mODEs.paramName(2));
				mInitial1Field.initDoubleField(mInitial1Value,
					mODEs.initialMin(0),mODEs.initialMax(0));
				mInitial1Field.setPrompt("Enter initial "+mODEs.variableName(0)+" value");
				mInitial2Field.initDoubleField(mInitial2Value,
					mODEs.initialMin(1),mODEs.initialMax(1));
				mInitial2Field.setPrompt("Enter initial "+mODEs.variableName(1)+" value");
				mInitial3Field.initDoubleField(mInitial3Value,
					mODEs.initialMin(2),mODEs.initialMax(2));
				mInitial3Field.setPrompt("Enter initial "+mODEs.variableName(2)+" value");
				mChoose.selectItem(mODEs.currentODE());
				break;
			}

		// Fill in the iteration control ranges
		mIters1Field.initIntegerField(mIterations1,0,MAX_ITERS1);
		mIters2Field.initIntegerField(mIterations2,MIN_ITERS2,MAX_ITERS2);

		// Copy over names and set the graph frame
		mAxisName[0] = "frequency";
		mAxisName[1] = "(dB)";
		// The default x range adds a margin around the 0..0.5 frequency band.
		mDefaultMinValue[0] = -0.1;
		mDefaultMaxValue[0] = 0.6;
		mRange[0].initLimits(mDefaultMinValue[0],
			mDefaultMaxValue[0],1.0e-5);
		mRange[1].initLimits(-200.0,200.0,1.0e-5);

		mLargePointsTool.setState(mLargePoints);
		mJoinPointsTool.setState(mJoinPoints);
		mNextDataPoint = 0;
		if (resetRanges) resetRanges(true,0.0,0.0,0.0,0.0);
		else resetScrollBars();
		}


	// Refresh the control panel based on current settings
	protected final void refreshControlPanel() {
		if (mNumberOfParameters<3) mParam3Field.setCanShow(false);
		else mParam3Field.setCanShow(true);
		if (mNumberOfParameters<2) mParam2Field.setCanShow(false);
		else mParam2Field.setCanShow(true);
		if (mNumberOfVariables<3) mInitial3Field.setCanShow(false);
		else mInitial3Field.setCanShow(true);
		if (mNumberOfVariables<2) mInitial2Field.setCanShow(false);
		else mInitial2Field.setCanShow(true);
		super.refreshControlPanel();
		}


	// Process a message from the controls such as click in a radio button
	protected final void processMessage(int what, int param) {
		boolean changed = false;	// set if anything changed

		// Ignore messages if busy drawing
		if (mPlotPanel.drawingComplete()) {

			// See if a new map or ode was selected
			if (what==51 && ((
				   mCurrentType==0 && param!=mMaps.currentMap())
				|| (mCurrentType==100 && param!=mODEs.currentODE()))) {
				// This fires only when a different item was chosen. Setting changed also makes the
				// parameter block below run.
				selectNewMap(param);
				selectNewMap(true);
				changed = true;
				}

			// First test for text/parameter changes
			if (what==1 || what==61 || changed) {
				if (mParam1Field.inputDouble()) {
					mODEs.resetParamValue(0,mParam1Field.doubleValue());
					mMaps.resetParamValue(0,mParam1Field.doubleValue());
					changed = true;
					}
				if (mNumberOfParameters>=2 &&
					mParam2Field.inputDouble()) {
					mODEs.resetParamValue(1,mParam2Field.doubleValue());
					mMaps.resetParamValue(1,mParam2Field.doubleValue());
					changed = true;
					}
				if (mNumberOfParameters==3 &&
					mParam3Field.inputDouble()) {
					// Only the ODE manager receives the third parameter.
					mODEs.resetParamValue(2,mParam3Field.doubleValue());
					changed = true;
					}
				if (mInitial1Field.inputDouble()) changed = true;
				if (mNumberOfVariables>=2 &&
					mInitial2Field.inputDouble()) changed = true;
				if (mNumberOfVariables==3 &&
					mInitial3Field.inputDouble()) changed = true;
				// New parameters or initial values make all previous iterates invalid.
				if (changed) mNextDataPoint = 0;
				mWasChanged = changed;
				if (mIters1Field.inputInteger()) mWasChanged = true;

				// The old value is kept so it can be restored when the new count is rejected.
				int oldValue = mIters2Field.integerValue();
				mIters2Field.inputInteger();
				if (oldValue != mIters2Field.integerValue()) {
					// RealFFT halves the length, and ComplexFFT silently does nothing when a prime
					// factor exceeds MAX_PRIME. Rejecting such sizes here keeps the plot from
					// showing untransformed data. On rejection the old value is restored and the
					// method returns before the tools are refreshed.
					if
					(mIters2Field.integerValue()%2 != 0) {
						writeAlert("Only even integers allowed");
						mIters2Field.initIntegerField(oldValue);
						return;
						}
					else if
					(FFTFactor(mIters2Field.integerValue()) > MAX_PRIME) {
						writeAlert("Only  prime factors 2,3,5,7,11,13 allowed");
						mIters2Field.initIntegerField(oldValue);
						return;
						}
					else
						mWasChanged = true;
					}
				if (mWasCancelled) mWasChanged = true;

				if (what==61 && !mWasChanged) writeCantStart();
				mCalculateNewFFT = mWasChanged;
				// Map iterates are written straight into mFourierData, which the transform
				// overwrites. So any recalculation must regenerate them from the first iterate.
				// ODE samples are kept in mIterationData instead.
				if (mCalculateNewFFT && mCurrentType==0)
					mNextDataPoint = 0;
				}
			// Next test for point style
			if (what==12 && mLargePoints!=mLargePointsTool.getState()) {
					mLargePoints = mLargePointsTool.getState();
					mWasChanged = true;
					}

			// Test for join points
			if (what==13 && mJoinPoints!=mJoinPointsTool.getState()) {
					mJoinPoints = mJoinPointsTool.getState();
					mWasChanged = true;
					}

			} // end of refresh message handler for clicks and other changes

		// Always refresh the point style tools based on current values
		mLargePointsTool.setState(mLargePoints);
		mJoinPointsTool.setState(mJoinPoints);
		}


	//
	// Handle Drawing
	//

	// Prepares data for initial drawing or repainting.
	protected final boolean initDrawGraph() {
		// Frequencies only span 0..0.5, so the estimate ignores zoom beyond that.
		double minX = Math.max(0.0,mRange[0].minValue());
		double maxX = Math.min(0.5,mRange[0].maxValue());

		// Do initial housekeeping
		initPlotRect();

		// Read control data from fields
		mParam1Field.resetField();
		mParam2Field.resetField();
		mParam3Field.resetField();
		mInitial1Field.resetField();
		mInitial2Field.resetField();
		mInitial3Field.resetField();
		mIters1Field.resetField();
		mIters2Field.resetField();
		mInitial1Value = mInitial1Field.doubleValue();
		mInitial2Value = mInitial2Field.doubleValue();
		mInitial3Value = mInitial3Field.doubleValue();
		mIterations1 = mIters1Field.integerValue();
		mIterations2 = mIters2Field.integerValue();

		// Try to expand the iteration data array
		switch (mCurrentType) {
			case 0:
				mIterationData = Controller.resizeDouble(mIterationData,0);
				break;
			case 100:
				// Every ODE step is kept, both discarded and used.
				int newSize = mIterations1+mIterations2;
				if (newSize > mIterationData.length) {
					mIterationData = Controller.resizeDouble(mIterationData,newSize);
					if (mIterationData.length!=newSize) {
						writeNoMemory();
						mNextDataPoint = 0;
						return false;
						}
					}
				break;
			}

		// First try to expand data array
		int newSize = mIterations2+2;
		// The transform needs two extra slots for the highest-frequency pair. A new buffer holds
		// no valid transform, so the FFT is forced.
		if (newSize > mFourierData.length) {
			mFourierData = Controller.resizeDouble(mFourierData,newSize);
			if (mFourierData.length!=newSize) {
				writeNoMemory();
				mNextDataPoint = 0;
				return false;
				}
			mCalculateNewFFT = true;
			}

		// Initialize other drawing data for asynchronous drawing
		mEstimatedCount = (int)(100*mIterations2*(maxX-minX));
		switch (mCurrentType) {
			case 0:
				mEstimatedCount += 5*(mIterations1+mIterations2-mNextDataPoint);
				break;
			case 100:
				mEstimatedCount += 1000*(mIterations1+mIterations2-mNextDataPoint);
				break;
			}
		mFractionCount = 0;
		mImmediateErase = true;
		return true;
		}


	// Draws the graph asynchronously
	protected final boolean drawGraph(Graphics g) {
		double minX = mRange[0].minValue();
		double maxX = mRange[0].maxValue();
		double minY = mRange[1].minValue();
		double maxY = mRange[1].maxValue();
		double y, scaleTo01, mult;
		// This normalizes the transform by the sample count n.
		scaleTo01 = 1.0/mIterations2;
		mult = 20.0/Math.log(10.0);
		double section[] = new double[53];
		int status;

		// Initialization
		int count = 0;

		// Set up initial value for map or ode
		if (mNextDataPoint == 0) {
			mCurrentPosition[0] = mInitial1Value;
			mCurrentPosition[1] = mInitial2Value;
			mCurrentPosition[2] = mInitial3Value;
			if (mCurrentType == 100) {

				// Try to calculate a step size
				status = mODEs.calculateStepSize(mCurrentPosition);

				// If failed try again (will change step size internally)
				if (status == 1) status = mODEs.calculateStepSize(mCurrentPosition);

				// If still failed, give up
				if (status == 2) {
					notifyOutOfRange();
					return true;
					}
			 }
			}

		// Discard initial points
		for (;;) {
			if (mIterations1 <= mNextDataPoint) break;
			switch (mCurrentType) {
				case 0:
					if (mMaps.calculateFunction(mCurrentPosition,1)) {
						notifyOutOfRange();
						return true;
						}
					mNextDataPoint++;
					count += 5;
					break;
				case 100:
					// ODE section values are stored for the discarded steps too. The FFT copy
					// later starts at mIterations1.
					if (mODEs.calculateOneSection(mCurrentPosition,section)) {
						mIterationData[mNextDataPoint++] = section[0];
						count += 1000;
						}
					else {
						notifyOutOfRange();
						return true;
						}
					break;
				}
			// Work is counted as 5 per map iterate, 1000 per ODE section and 100 per plotted
			// point. Past 10000 the method returns so the display stays responsive, resuming later
			// from mNextDataPoint. That is about 2001 map iterates or 11 ODE sections per call.
			if (count > 10000) {
				mFractionCount += count;
				mFraction = (double)mFractionCount/mEstimatedCount;
				return false;
				}
			}

		// Generate iterates
		for (;;) {
			if (mIterations1+mIterations2 <= mNextDataPoint) break;

			switch (mCurrentType) {
				case 0:
					// For maps only the sampled iterates are stored, already scaled by 1/n, at
					// index 0..n-1.
					mFourierData[mNextDataPoint++ - mIterations1] =
						scaleTo01*mCurrentPosition[0];
					if (mMaps.calculateFunction(mCurrentPosition,1)) {
						notifyOutOfRange();
						return true;
						}
					count += 5;
					break;
				case 100:
					if (mODEs.calculateOneSection(mCurrentPosition,section)) {
						mIterationData[mNextDataPoint++] = section[0];
						count += 1000;
						}
					else {
						notifyOutOfRange();
						return true;
						}
					break;
				}
			if (count > 10000) {
				mFractionCount += count;
				mFraction = (double)mFractionCount/mEstimatedCount;
				return false;
				}
			}

		// Draw coordinate grid and caption
		if (!mCoordinateGridDrawn) {
			drawCoordinateGrid(g,true);
			drawCaptions(g);
			mImmediateErase = false;
			}

		// Calculate FFT
		if (mCalculateNewFFT) {
			if (mCurrentType == 100) {
				for (int i=0; i<mIterations2; i++) mFourierData[i] =
					scaleTo01*mIterationData[i+mIterations1];
				}
			RealFFT(mFourierData,mIterations2);
			// RealFFT leaves the real part of the highest frequency in data[1]. It is moved to
			// slot n so every bin 0..n/2 becomes a (real, imag) pair, and the imaginary parts of
			// bin 0 and of that last bin are set to zero. This is why mFourierData needs n+2
			// entries.
			mFourierData[mIterations2] = mFourierData[1];
			mFourierData[1] = 0.0;
			mFourierData[mIterations2+1] = 0.0;
			// Each pair is rewritten in place as one plot point (frequency, dB). The loop reads
			// both values of a pair before overwriting them, so no second buffer is needed.
			for (int i=0; i<=mIterations2; i+=2) {
				y = Math.sqrt(mFourierData[i]*mFourierData[i]
					+ mFourierData[i+1]*mFourierData[i+1]);
				// Slot i holds bin i/2, and its frequency in cycles per sample is 0.5*i/n. For
				// n=3000 and i=1500 this gives 0.25, and the last bin i=n gives 0.5.
				mFourierData[i] = 0.5*i/mIterations2;
				// mult*ln(y) equals 20*log10(y). Amplitudes at or below 5e-16 would give huge
				// negative logs, so they are put at twice the y range's minimum limit, which is
				// always below the visible area.
				if (y>5.0e-16) mFourierData[i+1] = mult*Math.log(y);
				else mFourierData[i+1] = 2.0*mRange[1].minLimit();
				}
			mCalculateNewFFT = false;
			// The transform is a pass of its own, and drawing starts on the next call.
			return false;
			}

		// Draw the plot
		mPlotPanel.setColor(g,Plot.sColor[sFirstColor]);
		int size = 0;
		if (mLargePoints) size = 1;
		// Set up initial displayed values
		if (mNextIteration==0) {
			mCurrX[1] = mFourierData[0];
			mCurrY[1] = mFourierData[1];
			}

		// Draw a sequence of lines joining successive points
		for (int i=mNextIteration; i<=mIterations2; i+=2) {
			mCurrX[0] = mCurrX[1];
			mCurrY[0] = mCurrY[1];
			if (i<mIterations2) {
				mCurrX[1] = mFourierData[i+2];
				mCurrY[1] = mFourierData[i+3];
				}

			// Decide if points are worth drawing
			if (mCurrX[0]<maxX && mCurrX[1]>minX
				&& (mCurrY[0]>minY || mCurrY[1]>minY)) {

				// Join successive points with line segment
				if (mJoinPoints && i<mIterations2) {
					joinPoints(mCurrX[0],mCurrY[0],mCurrX[1],
						mCurrY[1],minX,maxX,minY,maxY,g);
					}

				// Draw the current point if it lies inside the plot
				int px = (int)((mCurrX[0]-minX)*mPlotScale[0]+0.5);
				// Screen y grows downward, so the value is flipped within the plot rectangle.
				int py = mPlotRectH-(int)((mCurrY[0]-minY)*mPlotScale[1]+0.5);
				if (0<=px && px<=mPlotRectW && 0<=py && py<=mPlotRectH) {
					px += mPlotRectX;
					py += mPlotRectY;
					mPlotPanel.fillRect(g,px-size,py-size,2*size+1,2*size+1);
					}
				count += 100;
				// Pausing is skipped within the last 20 slots so the tail finishes in this pass.
				// mNextIteration resumes at the next point.
				if (count > 10000 && i < mIterations2-20) {
					mNextIteration = i+2;
					mFractionCount += count;
					mFraction = (double)mFractionCount/mEstimatedCount;
					return false;
					}
				}
			} // end of plot drawing cycle

		// Return done
		mFraction = 1.0;
		mNextIteration = 0;
		return true;
		}


	// Resets variables so the grid is redrawn, if user zooms or hits redraw
	protected final void resetDrawGraph() {
		// Zoom or redraw redraws the grid and restarts the point drawing from the first bin. The
		// data and the transform are kept.
		mCoordinateGridDrawn = false;
		mNextIteration = 0;
		}


	// Make the caption string for the top of the plot/draw it
	protected final String makeTopCaption(Graphics g) {
		String answer = "Fourier Analysis: ";
		switch (mCurrentType) {
		case 0:
			answer += Maps.nameOfMap(mMaps.currentMap())+
				", "+mMaps.paramName(0)+" = "
				+mParam1Field.getText();
			if (mMaps.numberOfVariables()==2)
				answer +=  ", "+mMaps.paramName(1)
					+ " = " + mParam2Field.getText();
			break;
		case 100:
			answer += ODEs.nameOfODE(mODEs.currentODE())
				+ ", "+mODEs.paramName(0)+" = "
				+ mParam1Field.getText();
			if (mODEs.numberOfParams()>=2)
				answer +=  ", "+mODEs.paramName(1)
					+ " = " + mParam2Field.getText();
			if (mODEs.numberOfParams()==3)
				answer += ", "+mODEs.paramName(2)
					+ " = " + mParam3Field.getText();
			break;
			}
		return answer;
		}


	// Make the caption string for the bottom of the plot/draw it
	protected final String makeBottomCaption(Graphics g) {
		String answer;

		// Try to print out as much info as possible
		answer = "Initial value: " + mInitial1Field.getText();
		if (mNumberOfVariables>=2)
			answer += ", " + mInitial2Field.getText();
		if (mNumberOfVariables==3)
			answer += ", " + mInitial3Field.getText();
		answer += "; discard first " + mIters1Field.getText()
			+ " use next " + mIters2Field.getText() + " iterations";
		if (mPlotPanel.stringWidth(g,answer)<mCurrentWidth-10) return answer;

		// Next try a shorter description of the iterations
		answer = "Initial value: " + mInitial1Field.getText();
		if (mNumberOfVariables>=2)
			answer += ", " + mInitial2Field.getText();
		if (mNumberOfVariables==3)
			answer += ", " + mInitial3Field.getText();
		answer += "; discard " + mIters1Field.getText() +
			" use " + mIters2Field.getText();
		if (mPlotPanel.stringWidth(g,answer)<mCurrentWidth-10) return answer;

		// If even the short form is too wide, it is still returned.
		return answer;
		}


	// Prints a message when the ODE goes out of bounds
	private void notifyOutOfRange() {
		writeOutOfRange();
		// Drawing stops, and the progress is shown as finished.
		mCanDraw = false;
		mDrawCaptions = false;
		mFraction = 1.0;
		}


	//
	// FFT assist below here
	//


	// Real discrete FFT of n doubles, done in place. The result is stored as
	// pairs of real and imaginary parts, except that data[1] holds the real
	// part of the highest frequency term.
	private void RealFFT(double data[], int n)
		{
		int k, i1, i2, i3, i4, np3;
		double c1, c2, theta, wpr, wpi, wr, wi, wtemp, h1r, h1i, h2r, h2i;

		// The n reals are treated as n/2 complex points. The loop below then separates the two
		// interleaved transforms. This requires n to be even, which processMessage enforces.
		ComplexFFT(data, n/2, true);
		c1 = 0.5;
		c2 = -0.5;
		theta = 2.0 * Math.PI / n;
		// wpr = cos(theta)-1 and wpi = sin(theta). Each loop step multiplies w by e^(i*theta)
		// without calling sin or cos again.
		wpr = -2.0 * Math.pow(Math.sin(0.5 * theta), 2.0);
		wpi = Math.sin(theta);
		wr = 1.0 + wpr;
		wi = wpi;
		np3 = n + 3;
		for (k = 2; k <= ((n + 2) / 4); k++)
			{
			i1 = 2 * k - 1;
			i2 = i1 + 1;
			i3 = np3 - i2;
			i4 = i3 + 1;
			h1r = c1 * (data[i1 - 1] + data[i3 - 1]);
			h1i = c1 * (data[i2 - 1] - data[i4 - 1]);
			h2r = -c2 * (data[i2 - 1] + data[i4 - 1]);
			h2i = c2 * (data[i1 - 1] - data[i3 - 1]);
			data[i1 - 1] = h1r + wr * h2r - wi * h2i;
			data[i2 - 1] = h1i + wr * h2i + wi * h2r;
			data[i3 - 1] = h1r - wr * h2r + wi * h2i;
			data[i4 - 1] = -h1i + wr * h2i + wi * h2r;
			wtemp = wr;
			wr += wr * wpr - wi * wpi;
			wi += wi * wpr + wtemp * wpi;
			}
		// Bin 0 and the highest bin are both real, so they share the first pair as sum and
		// difference.
		h1r = data[0];
		data[0] = h1r + data[1];
		data[1] = h1r - data[1];
		}

	// Changes order of complex data to rearrange the data for FFT. N is number
	// of _complex_ data points.
	private void FFTSort(double data[], int n, int m, int radix)
		{
		int j, k, pos, last, x, oth, jj, tr;
		double tr1, ti1;

		last = m - 1;
		jj = 2 * m;
		tr = 2 * n;
		// Each block of m complex points is permuted in place by following cycles of x -> radix*x
		// mod (m-1). Positions 0 and m-1 never move. When radix equals m, nothing is reordered.
		if (radix < m) for (j = 1; j < last; j++)
			{
			if ((j % radix) == 0)
				{
				continue;
				}

			/* Do not move item if it has already been done */
			for (k = 0, x = ((radix * j) % (last)); x != j; x = ((radix * x)
				% (last)))
				{
				// A smaller index in the cycle means this cycle was already moved from its
				// smallest member, so it must not be moved twice.
				if (x < j)
					{
					k = 1;
					break;
					}
				}
			if (k != 0)
				{
				continue;
				}

			/* Move item */
			for (x = ((radix * j) % (last)), oth = j; x != j; oth = x, x
				= ((radix * x) % (last)))
				{
				pos = 0;
				while (pos < tr)
					{
					tr1 = data[(2 * x + pos)];
					ti1 = data[(2 * x + pos) + 1];
					data[(2 * x + pos)] = data[2 * oth + pos];
					data[(2 * x + pos) + 1] = data[2 * oth + pos + 1];
					data[(2 * oth + pos)] = tr1;
					data[(2 * oth + pos) + 1] = ti1;
					pos += jj;
					}
				}
			}
		}

	/*****************************************************************************/
	/* Returns the largest prime factor of n (1 if n is less than 2). */
	private int FFTFactor(int n)
		{
		int i, j;

		i = 1;
		j = n;
		// Trial division returns the largest prime factor. For 3000 = 2^3*3*5^3 it returns 5, and
		// for 34 it returns 17. Inputs below 2 return 1.
		while (j > 1)
			{
			for (i = 2; i <= j; i++)
				{
				if ((j % i) == 0)
					{
					break;
					}
				}
			j = j / i;
			}
		return i;
		}

	/*****************************************************************************/
	/* Complex discrete FFT. data is an array of n complex points, each taking two
	 * double's. If sign is true, take FFT, else take inverse FFT. Nothing is done
	 * if n has a prime factor larger than MAX_PRIME. */
	private void ComplexFFT(double data[], int n, boolean sign)
		{
		int radix, dof, j, i;
		int da[] = new int[1];
		int graph[][];
		// The scratch arrays are sized MAX_PRIME, which is enough because the check below rejects
		// any larger radix, and radix 4 also fits.
		double ti[] = new double[MAX_PRIME],
			tr[] = new double[MAX_PRIME],
			wi[] = new double[MAX_PRIME],
			wr[] = new double[MAX_PRIME],
			sn[] = new double[MAX_PRIME],
			cs[] = new double[MAX_PRIME],
			s[] = new double[MAX_PRIME],
			c[] = new double[MAX_PRIME];

		/* Degree of n (number of DLAs to perform) */
		if (FFTFactor(n) > MAX_PRIME)
			return;
		da[0] = 1;
		dof = 0;
		// This first loop only counts passes, and it must choose the same radices as the loop
		// below. For 1500 complex points, the radices are 5, 5, 5, 3 and then 4 (12 is divisible
		// by 4), so dof = 5.
		for (j = n; j > 1; j = j / radix)
			{
			radix = FFTFactor(j);
			if ((radix == 2) && ((j % 4) == 0))
				{
				radix = 4;
				}
			dof++;
			}
		int ra[] = new int[dof];

		for (i = n, j = 0; i > 1; j++, i = i / radix)
			{
			radix = FFTFactor(i);
			if ((radix == 2) && ((i % 4) == 0))
				{
				radix = 4;
				}
			FFTSort(data, n, i, radix);
			ra[j] = radix;
			}
		graph = new int[MAX_PRIME][MAX_PRIME];
		// The passes run in the reverse order of the sorts, with da growing as the transform
		// length. For 1500 points the lengths are 4, 12, 60, 300, 1500.
		for (j = dof - 1; j >= 0; j--)
			{
			radix = ra[j];
			da[0] *= radix;
			ComplexDLA(data, n, da[0], radix, sign, graph, ti, tr, wi, wr, sn, cs,
				s, c);
			}
		return;
		}

	/*****************************************************************************/
	/* One pass of the complex FFT, combining groups of radix points for the
	 * current transform length m. graph, tr/ti (multiplied points), wr/wi
	 * (twiddle factors), cs/sn (radix roots of unity) and c/s (twiddle factor
	 * increments) are scratch arrays of at least radix entries. */
	private void ComplexDLA(double data[], int n, int m, int radix,
		boolean isign, int graph[][], double ti[], double tr[], double wi[],
		double wr[], double sn[], double cs[], double s[], double c[])
		{
		int trig, mdiv2, pos, ii, jj, tt, i, j, k, l, p1, p2, p3, ga, gb;
		double t, ss;

		mdiv2 = m / radix;
		// c = -2*sin^2(angle/2) and s = sin(2*angle) give the same twiddle recurrence as in
		// RealFFT. Here the angle step is trig*pi/m, and trig sets the transform direction.
		ss = -2.0;

		/* Sign of isign is basically sign of i */
		ii = 2 * m;
		jj = 2 * mdiv2;
		tt = 2 * n;
		if (isign)
			{
			trig = 1;
			}
		else
			{
			trig = -1;
			}
		if (radix == 2) /* various special cases */
		{
			/* Precalculation */
			c[1] = ss * Math.pow(Math.sin((trig * Math.PI) / m), 2.0);
			s[1] = Math.sin((2.0 * trig * Math.PI) / m);

			wr[1] = 1.0;
			wi[1] = 0.0;

			for (i = 0; i < jj; i += 2)
				{
				for (j = 0; j < tt; j += ii)
					{
					pos = i + j;
					k = pos + jj;

					tr[0] = data[pos];
					ti[0] = data[pos + 1];
					tr[1] = wr[1] * data[k] - wi[1] * data[k + 1];
					ti[1] = wi[1] * data[k] + wr[1] * data[k + 1];
					data[pos] = tr[0] + tr[1];
					data[pos + 1] = ti[0] + ti[1];
					data[k] = tr[0] - tr[1];
					data[k + 1] = ti[0] - ti[1];
					}

				/* Calculate twiddle factors a la de moivre */
				t = wr[1];
				wr[1] += wr[1] * c[1] - wi[1] * s[1];
				wi[1] += wi[1] * c[1] + t * s[1];
				}
			}
		else if (radix == 4)
			{

			/* Precalculation */
			for (i = 0; i < radix; i++)
				{
				c[i] = ss * Math.pow(Math.sin((i * trig * Math.PI) / m), 2.0);
				s[i] = Math.sin((2.0 * i * trig * Math.PI) / m);
				wr[i] = 1.0;
				wi[i] = 0.0;
				// m/mdiv2 equals radix, so cs/sn are the radix-th roots of unity used in the
				// butterflies.
				cs[i] = Math.cos((2.0 * i * trig * Math.PI) / (m / mdiv2));
				sn[i] = Math.sin((2.0 * i * trig * Math.PI) / (m / mdiv2));
				}
			for (i = 0; i < jj; i += 2)
				{
				for (j = 0; j < tt; j += ii)
					{
					pos = i + j;
					p1 = pos + jj;
					p2 = p1 + jj;
					p3 = p2 + jj;

					/* Multiply by twiddle factors */
					tr[0] = data[pos];
					ti[0] = data[pos + 1];
					tr[1] = wr[1] * data[p1] - wi[1] * data[p1 + 1];
					ti[1] = wi[1] * data[p1] + wr[1] * data[p1 + 1];
					tr[2] = wr[2] * data[p2] - wi[2] * data[p2 + 1];
					ti[2] = wi[2] * data[p2] + wr[2] * data[p2 + 1];
					tr[3] = wr[3] * data[p3] - wi[3] * data[p3 + 1];
					ti[3] = wi[3] * data[p3] + wr[3] * data[p3 + 1];

					/* Radix 4 butterfly */
					data[pos] = tr[0] + tr[1] + tr[2] + tr[3];
					data[pos + 1] = ti[0] + ti[1] + ti[2] + ti[3];
					data[p2] = tr[0] - tr[1] + tr[2] - tr[3];
					data[p2 + 1] = ti[0] - ti[1] + ti[2] - ti[3];
					// Multiplying by ±i swaps the real and imaginary parts. Which output gets +i
					// depends on the direction.
					if (trig > 0)
						{
						data[p1] = tr[0] - ti[1] - tr[2] + ti[3];
						data[p1 + 1] = ti[0] + tr[1] - ti[2] - tr[3];
						data[p3] = tr[0] + ti[1] - tr[2] - ti[3];
						data[p3 + 1] = ti[0] - tr[1] - ti[2] + tr[3];
						}
					else
						{
						data[p1] = tr[0] + ti[1] - tr[2] - ti[3];
						data[p1 + 1] = ti[0] - tr[1] - ti[2] + tr[3];
						data[p3] = tr[0] - ti[1] - tr[2] + ti[3];
						data[p3 + 1] = ti[0] + tr[1] - ti[2] - tr[3];
						}
					}
				for (j = 1; j < radix; j++)
					{
					t = wr[j];

					/* Calculate twiddle factors a la de moivre */
					wr[j] += wr[j] * c[j] - wi[j] * s[j];
					wi[j] += wi[j] * c[j] + t * s[j];
					}
				}

			return;
			}
		else
			{
			/* Prepare twiddle factors and graph for higher primes */
			for (i = 0; i < radix; i++)
				{
				c[i] = ss * Math.pow(Math.sin((i * trig * Math.PI) / m), 2.0);
				s[i] = Math.sin((2.0 * i * trig * Math.PI) / m);
				wr[i] = 1.0;
				wi[i] = 0.0;
				cs[i] = Math.cos((2.0 * i * trig * Math.PI) / (m / mdiv2));
				sn[i] = Math.sin((2.0 * i * trig * Math.PI) / (m / mdiv2));
				}
			// graph[i][j] is the index g with g*i ≡ j (mod radix), found by adding radix until j
			// is divisible by i. For radix 5, graph[2][1] = 6/2 = 3, since 3*2 = 6 ≡ 1.
			for (i = 1; i < radix; i++)
				{
				for (j = 1; j < radix; j++)
					{
					k = j;
					// Example for radix 5: graph[2][4] = 2, since 2*2 = 4.
					graph[i][j] = k / i;
					while ((k % i) != 0)
						{
						k += radix;
						graph[i][j] = k / i;
						}
					}
				}
			for (i = 0; i < jj; i += 2)
				{
				for (j = 0; j < tt; j += ii)
					{
					pos = i + j;

					/* Multiply by twiddle factors */
					for (k = 0; k < radix; k++)
						{
						tr[k] = wr[k] * (data[pos]) - wi[k] * (data[pos + 1]);
						ti[k] = wi[k] * (data[pos]) + wr[k] * (data[pos + 1]);
						// The first term is written into every slot of the group, since wr[0]
						// stays 1 and wi[0] stays 0. The loop below then only adds the other
						// terms. tr[k]/ti[k] are read before the slot is overwritten, so this
						// order must stay.
						data[pos] = tr[0];
						data[pos + 1] = ti[0];
						pos += jj;
						}
					pos = i + j;
					for (k = 0; k < radix; k++)
						{
						if (k == 0)
							{
							for (l = 1; l < radix; l++)
								{
								data[pos] += tr[l];
								data[pos + 1] += ti[l];
								}
							}
						else
							{
							/* Pair up symmetric terms of the prime length DFT */
							for (l = 1; l * 2 < radix; l++)
								{
								// For output k, inputs ga and gb contribute at angles l and
								// radix-l. They share cs[l] and have opposite sn[l], so each pair
								// costs one multiply set, and the loop runs only while 2*l <
								// radix.
								ga = graph[k][l];
								gb = graph[k][radix - l];
								data[pos] += cs[l] * (tr[ga] + tr[gb]) - sn[l] * (ti[ga] - ti[gb]);
								data[pos + 1] += cs[l] * (ti[ga] + ti[gb]) + sn[l] * (tr[ga] - tr[gb]);
								}
							}
						pos += jj;
						}
					}
				for (j = 1; j < radix; j++)
					{
					t = wr[j];

					/* Calculate twiddle factors a la de moivre */
					wr[j] += wr[j] * c[j] - wi[j] * s[j];
					wi[j] += wi[j] * c[j] + t * s[j];
					}
				}
			}
		return;
		}

}
