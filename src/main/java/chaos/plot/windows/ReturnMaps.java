/*
 * Plots return maps, placing each kept value of one coordinate against the same coordinate mReturn
 * steps later, for either a discrete map (mMaps) or an ODE sampled by calculateOneReturn (mODEs).
 * selectNewMap(int) picks the type and its default settings, and selectNewMap(boolean) loads them
 * into the control panel fields, axis limits and tools. processMessage reads user input and flags
 * changes, and initDrawGraph copies the field values into instance fields and sizes the data
 * buffer. drawGraph then computes and plots in slices, returning false when it pauses and true
 * when it finishes or stops out of range. mIterationData, mNextDataPoint and mCurrentPosition are
 * shared: initNewSample rewinds them and drawGraph fills them in order.
 */
package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.calculation.ODEs;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Range;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

// ReturnMaps.java - math-related subclass of AppPlot.java

public class ReturnMaps extends AppPlot   // constructor is below
  {
  // static functions and global variables
  
  private static int MAX_RETURN = 100;
  /**
   * Default discard and display counts; ODEs use them as they are, while maps multiply them by 10,
   * giving 200 and 1000.
   */
  private static int ITERS1 = 20, ITERS2 = 100;	// default values
  /**
   * Upper bounds given to the discard and display input fields.
   */
  private static int MAX_ITERS1 = 10000, MAX_ITERS2 = 100000;	// maximums
  /**
   * Number of values computed before default axis ranges are first derived; the buffer starts at
   * SAMPLE_SIZE + MAX_RETURN + 1 = 181 entries.
   */
  private static int SAMPLE_SIZE = 80;
  
  /**
   * Pre-incremented in the constructor, so the first window gets 1 and each later window the next
   * number.
   */
  public static int sUntitledNumber = 0;
  /**
   * sFirstColor indexes Plot.sColor for the plotted points; initDefaultColors sets that entry to
   * grey.
   */
  public static int sFirstColor, sNumberOfColors = 1;
  
  // instance variables
  
  // control panel components
  
  private GroupBox       mParamGroup;	// metagroup for map/ODE settings
  /**
   * The third parameter field is shown only when the selection has three parameters.
   */
  private CPInput        mParam1Field,mParam2Field,mParam3Field;	// parameter input fields
  
  private GroupBox       mSettingsGroup;	// metagroup for orbit settings
  /**
   * Tab clicks arrive in processMessage as message 52, with the tab index in messageTab.
   */
  private GroupBoxTab    mSettingsGroupTab;	// GroupBox name tabs
  private CPInput        mInitial1Field,mInitial2Field,mInitial3Field;	// initial values
  /**
   * Delay allowed 1..MAX_RETURN; discard 0..MAX_ITERS1; display 1..MAX_ITERS2.
   */
  private CPInput        mReturnField,mIters1Field,mIters2Field;	// settings
  
  /**
   * Tool clicks arrive as messages 24, 10 and 12 respectively.
   */
  private Tool           mDefaultResizeTool,mShowLineTool,mLargePointsTool;	// mode toggles
  
  // shared data
  
  protected Maps mMaps;		// map equation data
  protected ODEs mODEs;		// ODE data
  /**
   * Also copied to Plot.sCurrentType so a tool bar selection can come back to it.
   */
  protected int  mCurrentType;	// MAP (0) or ODE (100)
  
  protected double mInitial1Value,mInitial2Value,mInitial3Value;	// initial values
  protected int mReturn,mIterations1,mIterations2;	// delay, two iteration limits
  
  /**
   * Restored onto mSettingsGroup whenever the control panel refreshes.
   */
  protected int mSettingsTab;		// used for settings GroupBox tabs
  protected boolean mDefaultResize;	// resize display to fit data?
  protected boolean mLargePoints;	// use large points?
  
  private String mNameOfAxis;			// name for axes
  private int    mNumberOfParameters;	// number of parameters
  private int    mNumberOfVariables;	// number of variables
  
  /**
   * When true, axis ranges reset to the default ranges as soon as the first sample is computed.
   */
  private boolean mImmediateResize;	// enlarge scroll bar physical range?
  /**
   * min(buffer length, SAMPLE_SIZE), set in initNewSample.
   */
  private int     mSampleSize;		// total sample size
  
  /**
   * Successive values of the plotted coordinate; index n holds the value after n steps from the
   * initial values.
   */
  private double mIterationData[];	// generic iterate data
  private double mCurrentPosition[];	// current positions
  
  /**
   * Count of values stored so far, and therefore the next index written.
   */
  private int mNextDataPoint;	// next saved data point
  
  /**
   * Plot index k at which drawGraph resumes after a pause.
   */
  private int mNextIteration;		// position during drawGraph()
  /**
   * Their ratio becomes mFraction, the progress shown while drawing.
   */
  private int mFractionCount,mEstimatedCount;	// percolate fraction info
  
  // constructor
  
  public ReturnMaps (UStream stream)
    {
    // The pre-increment makes the window number unique per instance.
    super(stream,true,++sUntitledNumber);
    return;
    }
  
  // called to initialize colors or reset after a color change
  
  public static void initDefaultColors ()
    {
    changeColor(sFirstColor,Plot.sGrey4);
    return;
    }
  
  // instance methods
  
  // continue constructor
  
  protected final void finishCreate ()
    {
    addMenus(this);		// create standard menus
    
    mParamGroup = new GroupBox("Map/ODE settings");
    // Selections from this list come back as message 51 with the chosen index in messageTab.
    mChoose = new Choose(mParamGroup,this);
    mChoose.addItems(0);
    mChoose.addItems(101);
    
    new CPLabel(mParamGroup,-1,"Parameters");
    mParam1Field = new CPInput(mParamGroup,-1,61,"",this);
    mParam2Field = new CPInput(mParamGroup,-1,61,"",this);
    mParam3Field = new CPInput(mParamGroup,-1,61,"",this);
    mControlPanel.add(mParamGroup);
    
    mSettingsGroup = new GroupBox("Orbit settings");
    // 52 is the message id sent on tab clicks; fields added with tab 0 or 1 below go under the two
    // names given here.
    mSettingsGroupTab = new GroupBoxTab(mSettingsGroup,"Display","Starting",getForeground(),
                                        getForeground(),52,"Click to reveal other data entry fields",
                                        this);
    new CPLabel(mSettingsGroup,0,"Show return 1,2,3..");
    // 61 is the message id these fields send; processMessage treats it like message 1 but reports
    // when nothing changed.
    mReturnField = new CPInput(mSettingsGroup,0,61,"Enter delay d for return map",this);
    new CPLabel(mSettingsGroup,0,"Discard first");
    mIters1Field = new CPInput(mSettingsGroup,0,61,"Enter iteration discard number",this);
    new CPLabel(mSettingsGroup,0,"Show next");
    mIters2Field = new CPInput(mSettingsGroup,0,61,"Enter iteration sample size",this);
    new CPLabel(mSettingsGroup,1,"Initial values");
    mInitial1Field = new CPInput(mSettingsGroup,1,61,"",this);
    mInitial2Field = new CPInput(mSettingsGroup,1,61,"",this);
    mInitial3Field = new CPInput(mSettingsGroup,1,61,"",this);
    mControlPanel.add(mSettingsGroup);
    
    mDefaultResizeTool = new Tool(Tool.DEFAULT_ADJUST,mToolPanel,this);
    mShowLineTool = new Tool(Tool.SHOW_LINE,mToolPanel,this);
    mLargePointsTool = new Tool(Tool.LARGE_POINTS,mToolPanel,this);
    
    mMaps = new Maps();
    mODEs = new ODEs();
    
    // Starts empty; selectNewMap(boolean) grows it to the sample size and initDrawGraph to the
    // full run.
    mIterationData = new double[0];
    // Three slots because an ODE has three variables; maps use only the first two.
    mCurrentPosition = new double[3];
    // Zero counts make the first selection request a control panel refresh unless the selected map
    // reports zero for both.
    mNumberOfParameters = mNumberOfVariables = 0;
    mNextIteration = 0;
    return;
    }
  
  protected final void initFocus ()	// override from Controller
    {
    mParam1Field.requestFocus();
    return;
    }
  
  protected final void selectNewMap (int newMapIndex)
    {
    // A negative index with a stored type reuses Plot.sCurrentType; otherwise indices below 100
    // select a map and 100 or more an ODE. A negative index while sCurrentType is negative falls
    // through to the map branch.
    if (newMapIndex < 0 && Plot.sCurrentType >= 0)  // tool bar button pressed
      mCurrentType = Plot.sCurrentType;
    else if (newMapIndex < 100)
      mCurrentType = 0;
    else
      mCurrentType = 100;
    
    switch (mCurrentType)  // select MAP or ODE
      {
      case 0:	// menu index of 0, -1 if tool clicked
        {
        // A negative index carries no map number, so the no-argument selectMap is used.
        if (newMapIndex < 0)  // tool bar button pressed
          mMaps.selectMap();
        else  // menu item selected
          mMaps.selectMap(newMapIndex);
          
        // see if must display new controls
        if (mNumberOfParameters != mMaps.numberOfParams()
            || mNumberOfVariables != mMaps.numberOfVariables())
          mRefreshControlPanel = true;
        // The counts are compared before being overwritten so refreshControlPanel can hide or show
        // fields for the new selection.
        mNumberOfParameters = mMaps.numberOfParams();
        mNumberOfVariables = mMaps.numberOfVariables();
        
        // Maps set only two initial values; mInitial3Value keeps whatever it held.
        mInitial1Value = mMaps.variableDefault(0);
        mInitial2Value = mMaps.variableDefault(1);
        mReturn = 1;
        // Map steps are cheap (5 work units in drawGraph against 1000 per ODE return), so maps get
        // ten times the counts.
        mIterations1 = 10 * ITERS1;
        mIterations2 = 10 * ITERS2;
        }
      break;
      case 100:	// menu index of 100 or more
        {
        if (newMapIndex < 0)  // tool bar button pressed
          mODEs.selectODE1();
        else  // menu item selected
          mODEs.selectODE(newMapIndex);
          
        // see if must display new controls
        if (mNumberOfParameters != mODEs.numberOfParams()
            || mNumberOfVariables != 3)
          mRefreshControlPanel = true;
        mNumberOfParameters = mODEs.numberOfParams();
        // An ODE always has three variables here, independent of its parameter count.
        mNumberOfVariables = 3;
        
        mInitial1Value = mODEs.initialDefault(0);
        mInitial2Value = mODEs.initialDefault(1);
        mInitial3Value = mODEs.initialDefault(2);
        mReturn = 1;
        mIterations1 = ITERS1;
        mIterations2 = ITERS2;
        }
      break;
      }  // end of choices for two displays
    
    // Saving the type lets a later tool bar press (negative index) return to the same kind of
    // system.
    Plot.sCurrentType = mCurrentType;
    // Each new selection restores the default display modes.
    mDefaultResize = true;
    mImmediateResize = true;
    mShowLine = true;
    mLargePoints = false;
    return;
    }
  
  // called after selecting map or initialization test
  
  protected final void selectNewMap (boolean initTest)
    {
    switch (mCurrentType)  // display axis infinities, parameter limits
      {
      case 0:
        {
        // Both axes take the limits of variable 0, because both plot the same coordinate at
        // different steps.
        mRange[0].initLimits(mMaps.variableMin(0),mMaps.variableMax(0),1e-05);
        mRange[1].initLimits(mMaps.variableMin(0),mMaps.variableMax(0),1e-05);
        
        mParam1Field.initDoubleField(mMaps.paramValue(0),mMaps.paramValueMin(0),mMaps.paramValueMax(0));
        mParam1Field.setPrompt(
          new StringBuffer("Enter first parameter value ").append(mMaps.paramName(0)).toString());
        mParam2Field.initDoubleField(mMaps.paramValue(1),mMaps.paramValueMin(1),mMaps.paramValueMax(1));
        mParam2Field.setPrompt(
          new StringBuffer("Enter second parameter value ").append(mMaps.paramName(1)).toString());
        
        mInitial1Field.initDoubleField(mInitial1Value,mMaps.variableMin(0),mMaps.variableMax(0));
        mInitial1Field.setPrompt("Enter initial x value");
        mInitial2Field.initDoubleField(mInitial2Value,mMaps.variableMin(1),mMaps.variableMax(1));
        mInitial2Field.setPrompt("Enter initial y value");
        
        mNameOfAxis = "x";
        mChoose.selectItem(mMaps.currentMap());
        }
      break;
      case 100:
        {
        // Both axes take the limits of the coordinate chosen by mODEs.component(), the one whose
        // values are stored.
        mRange[0].initLimits(mODEs.absoluteMin(mODEs.component()),mODEs.absoluteMax(mODEs.component()),1e-05);
        mRange[1].initLimits(mODEs.absoluteMin(mODEs.component()),mODEs.absoluteMax(mODEs.component()),1e-05);
        
        mParam1Field.initDoubleField(mODEs.paramValue(0),mODEs.paramMin(0),mODEs.paramMax(0));
        mParam1Field.setPrompt(
          new StringBuffer("Enter first parameter value ").append(mODEs.paramName(0)).toString());
        mParam2Field.initDoubleField(mODEs.paramValue(1),mODEs.paramMin(1),mODEs.paramMax(1));
        mParam2Field.setPrompt(
          new StringBuffer("Enter second parameter value ").append(mODEs.paramName(1)).toString());
        mParam3Field.initDoubleField(mODEs.paramValue(2),mODEs.paramMin(2),mODEs.paramMax(2));
        mParam3Field.setPrompt(
          new StringBuffer("Enter third parameter value ").append(mODEs.paramName(2)).toString());
        
        mInitial1Field.initDoubleField(mInitial1Value,mODEs.initialMin(0),mODEs.initialMax(0));
        mInitial1Field.setPrompt(
          new StringBuffer("Enter initial ").append(mODEs.variableName(0)).append(" value").toString());
        mInitial2Field.initDoubleField(mInitial2Value,mODEs.initialMin(1),mODEs.initialMax(1));
        mInitial2Field.setPrompt(
          new StringBuffer("Enter initial ").append(mODEs.variableName(1)).append(" value").toString());
        mInitial3Field.initDoubleField(mInitial3Value,mODEs.initialMin(2),mODEs.initialMax(2));
        mInitial3Field.setPrompt(
          new StringBuffer("Enter initial ").append(mODEs.variableName(2)).append(" value").toString());
        
        // Axis names follow the same ODE coordinate that is plotted.
        mNameOfAxis = mODEs.variableName(mODEs.component());
        mChoose.selectItem(mODEs.currentODE());
        }
      break;
      }  // end of choices for two displays
      
    // Fields are reloaded from the instance values, which selectNewMap(int) has just reset.
    mReturnField.initIntegerField(mReturn,1,MAX_RETURN);
    mIters1Field.initIntegerField(mIterations1,0,MAX_ITERS1);
    mIters2Field.initIntegerField(mIterations2,1,MAX_ITERS2);
    
    // For delay 3 and axis name x, the labels read "x(k)" and "x(k+3)".
    mAxisName[0] = new StringBuffer(String.valueOf(mNameOfAxis)).append("(k)").toString();
    mAxisName[1] = new StringBuffer(String.valueOf(mNameOfAxis)).append("(k+").append(mReturnField.integerValue())
                                                .append(")").toString();
    
    // update tool panel display
    
    mDefaultResizeTool.setState(mDefaultResize);
    mShowLineTool.setState(mShowLine);
    mLargePointsTool.setState(mLargePoints);
    
    // 181 entries hold the first sample; initDrawGraph grows the buffer before a full run.
    mIterationData = Controller.resizeDouble(mIterationData,SAMPLE_SIZE + MAX_RETURN + 1);
    // Passing true forces an immediate resize once the first sample is computed.
    initNewSample(true);
    
    // During initialization the immediate-resize flag and scroll bars are left untouched.
    if (!initTest)
      {
      mImmediateResize = false;
      resetScrollBars();
      }
    return;
    }
  
  protected final void refreshControlPanel ()	// hide/display input fields as required
    {
    // Fields are shown by count: a two-parameter, two-variable map shows parameters 1–2 and
    // initial values 1–2 and hides the third of each.
    if (mNumberOfParameters < 2)
      mParam2Field.setCanShow(false);
    else
      mParam2Field.setCanShow(true);
    if (mNumberOfParameters < 3)
      mParam3Field.setCanShow(false);
    else
      mParam3Field.setCanShow(true);
    if (mNumberOfVariables < 3)
      mInitial3Field.setCanShow(false);
    else
      mInitial3Field.setCanShow(true);
    if (mNumberOfVariables < 2)
      mInitial2Field.setCanShow(false);
    else
      mInitial2Field.setCanShow(true);
    
    // Brings the tab chosen via message 52 back into view.
    if (mSettingsTab != mSettingsGroup.getTab())
      mSettingsGroup.setTab(mSettingsTab);
    super.refreshControlPanel();
    return;
    }
  
  /**
   * Message ids handled: 51 new selection, 52 settings tab, 1 and 61 text input, 24, 10 and 12
   * tool toggles.
   */
  protected final void processMessage (int message, int messageTab)
    {
    boolean changeInitial = false;
    
    // Input is ignored while drawing runs; the tool states are still reset below, so toggles
    // clicked mid-draw spring back to the stored modes.
    if (mPlotPanel.drawingComplete())  // only process while draw thread idle!
      {
      // Choosing the item already current does nothing.
      if (message == 51)  // new map or ODE chosen
        if ((mCurrentType == 0 && messageTab != mMaps.currentMap())
                || (mCurrentType == 100 && messageTab != mODEs.currentODE()))
          {
          // First the type, dimensions and defaults, then the fields and ranges; changeInitial
          // then forces the fields to be read and a new sample started.
          selectNewMap(messageTab);  // set new dimensions
          selectNewMap(true);  // set default
          changeInitial = true;
          }
      
      if (message == 52)  // settings tab clicked
        {
        mSettingsTab = messageTab;
        mRefreshControlPanel = true;
        }
      
      if (message == 1 || message == 61 || changeInitial)  // text panel
        {
        // Each parameter is written into both mODEs and mMaps whatever the current type; the third
        // goes only to mODEs.
        if (mParam1Field.inputDouble())
          {
          mODEs.resetParamValue(0,mParam1Field.doubleValue());
          mMaps.resetParamValue(0,mParam1Field.doubleValue());
          changeInitial = true;
          }  // ends mParam1Field check
        // The count test comes first, so hidden fields are never read.
        if (mNumberOfParameters >= 2 && mParam2Field.inputDouble())
          {
          mODEs.resetParamValue(1,mParam2Field.doubleValue());
          mMaps.resetParamValue(1,mParam2Field.doubleValue());
          changeInitial = true;
          }  // ends mParam2Field check
        if (mNumberOfParameters == 3 && mParam3Field.inputDouble())
          {
          mODEs.resetParamValue(2,mParam3Field.doubleValue());
          changeInitial = true;
          }  // ends mParam3Field check
        // Initial values are not copied here; initNewSample reads them straight from the fields.
        if (mInitial1Field.inputDouble())
          changeInitial = true;  // ends mInitial1Field check
        if (mNumberOfVariables >= 2 && mInitial2Field.inputDouble())
          changeInitial = true;  // ends mInitial2Field check
        if (mNumberOfVariables == 3 && mInitial3Field.inputDouble())
          changeInitial = true;  // ends mInitial3Field check
        
        // Changes to counts or the delay mark a redraw but keep the computed values, since
        // drawGraph extends mIterationData from mNextDataPoint when more are needed.
        mWasChanged = changeInitial;
        
        if (mIters1Field.inputInteger())
          mWasChanged = true;  // ends mIters1Field check
        if (mIters2Field.inputInteger())
          mWasChanged = true;  // ends mIters2Field check
        // The vertical axis label tracks the new delay.
        if (mReturnField.inputInteger())
          {
          mWasChanged = true;  // ends mReturnField check
          mAxisName[1] = new StringBuffer(String.valueOf(mNameOfAxis)).append("(k+").append(mReturnField.integerValue())
                                                      .append(")").toString();
          }
        
        // A cancelled entry still counts as a change, so a redraw follows.
        if (mWasCancelled)  // input was cancelled
          mWasChanged = true;
        
        // Message 61 with nothing changed reports that drawing can't start.
        if (message == 61 && !mWasChanged)
          writeCantStart();	// no changes in field values
        }  // done with input fields & return key test
      
      // A new map, parameter or initial value invalidates all stored values, so the sample
      // restarts from index 0.
      if (changeInitial)
        initNewSample(false);
      
      if (message == 24)  // default resize toggled
        mDefaultResize = mDefaultResizeTool.getState();
      
      if (message == 10)  // show line toggled
        {
        mShowLine = mShowLineTool.getState();
        mWasChanged = true;
        }  // ends line check
        
      // Only a real change of point size triggers a redraw.
      if (message == 12)  // large points toggled
        if (mLargePoints != mLargePointsTool.getState())
          {
          mLargePoints = mLargePointsTool.getState();
          mWasChanged = true;
          }  // ends point size check
      }  // ends check for draw thread asleep
      
    // always update mode tools
    
    mDefaultResizeTool.setState(mDefaultResize);
    // Run on every message so the tools always show the stored modes.
    mShowLineTool.setState(mShowLine);
    mLargePointsTool.setState(mLargePoints);
    return;
    }
  
  protected final boolean initDrawGraph ()
    {
    // Field values are settled before being copied into the instance values used by drawGraph.
    mParam1Field.resetField();
    mParam2Field.resetField();
    mParam3Field.resetField();
    mInitial1Field.resetField();
    mInitial2Field.resetField();
    mInitial3Field.resetField();
    mReturnField.resetField();
    mIters1Field.resetField();
    mIters2Field.resetField();
    mInitial1Value = mInitial1Field.doubleValue();
    mInitial2Value = mInitial2Field.doubleValue();
    mInitial3Value = mInitial3Field.doubleValue();
    mReturn = mReturnField.integerValue();
    mIterations1 = mIters1Field.integerValue();
    mIterations2 = mIters2Field.integerValue();
    
    // initialize arrays
    
    int newLength = Math.max(mIterationData.length,mIterations1 + mIterations2 + MAX_RETURN + 1);
    // Length is max(current, discard + display + MAX_RETURN + 1), e.g. 200 + 1000 + 100 + 1 =
    // 1301; it never shrinks, and using MAX_RETURN lets any delay fit.
    mIterationData = Controller.resizeDouble(mIterationData,newLength);  // allow some waste space
    // A length other than the requested one means the resize failed, so the stored data is dropped
    // and drawing is refused.
    if (mIterationData.length != newLength)
      {
      writeNoMemory();
      mNextDataPoint = 0;
      return false;
      }  // couldn't get memory
      
    // percolate fraction initialization
    
    mEstimatedCount = 5 * (mIterations1 + mIterations2 + mReturn - mNextDataPoint);
    // 5 units per value still to compute, times 200 for ODEs (1000 each), plus 1000 for the
    // step-size check on a fresh ODE start, plus 25 per plotted point. Map example with 200, 1000,
    // delay 1, fresh: 5·1201 + 25·1000 = 31005.
    if (mCurrentType == 100)
      {
      mEstimatedCount *= 200;
      
      if (mNextDataPoint == 0)
        mEstimatedCount += 1000;
      }
    mEstimatedCount += 25 * mIterations2;
        
    mFractionCount = 0;
    
    mImmediateErase = true;
    mDrawCaptions = true;
    return true;
    }
  
  /**
   * The first phase computes at least max(mSampleSize, discard + delay) values, pausing with false
   * after about 10000 work units; the second phase plots, computing further values only as points
   * need them.
   */
  protected final boolean drawGraph (Graphics g)
    {
    int stepResult,workCount,pointSize;
    double newValue;
    
    workCount = 0;
      
    // calculate initial data points if needed
      
    calculate:
    if (mNextDataPoint < mSampleSize || mNextDataPoint < mIterations1 + mReturn)  // calculate points - done first time or reset
      {
      // On a fresh ODE start the step size is computed, retried once on result 1; result 2 stops
      // the drawing.
      if (mNextDataPoint == 0 && mCurrentType == 100)
        {
        stepResult = mODEs.calculateStepSize(mCurrentPosition);  // eliminate over-/under-flows
        if (stepResult == 1)
          stepResult = mODEs.calculateStepSize(mCurrentPosition);
        if (stepResult == 2)  // over or underflow impossible
          {
          notifyOutOfRange();
          return true;
          }
        
        workCount += 1000;
        mFractionCount += 1000;	// aprox. result for one step
        }  // ends general checking for (re)start
      
      // calculate elements for the return map
      
      do  // collect delta iterations each call
        {
        // Both thresholds met: the labeled break skips the pause below and goes straight to
        // plotting.
        if (mIterations1 + mReturn <= mNextDataPoint && mSampleSize <= mNextDataPoint)  // done!
          break calculate;  // exit to display below loop blocks
        else  // still calculating first part
          {
          switch (mCurrentType)
            {
            case 0:
              {
              // The current value is stored before the step, so index 0 holds the initial value; a
              // true result from calculateFunction means out of range.
              mIterationData[mNextDataPoint++] = mCurrentPosition[0];  // save x value
              if (mMaps.calculateFunction(mCurrentPosition,1))
                {
                notifyOutOfRange();
                return true;
                }
              workCount += 5;
              mFractionCount += 5;
              }
            break;
            case 100:
              {
              // Only the upper bound of the ODE coordinate is checked.
              newValue = mODEs.calculateOneReturn(mCurrentPosition);
              
              if (newValue < mODEs.absoluteMax(mODEs.component()))
                {
                mIterationData[mNextDataPoint++] = newValue;
                workCount += 1000;
                mFractionCount += 1000;	// aprox. result for one step
                }
              else  // out of range
                {
                notifyOutOfRange();
                mNextIteration = 0;
                return true;
                }
              }
            break;
            }  // ends evaluation type switch
          }  // ends limit if-else block
        
        // Exactly when mSampleSize values exist, default ranges are derived from them, and applied
        // at once if mImmediateResize is set.
        if (mSampleSize == mNextDataPoint)	// done calculating old sample max & min
          {
          resetDefaultValues();
          if (mImmediateResize)
            resetRanges(true,0.0,0.0,0.0,0.0);
          }
        } while (workCount <= 10000);
      
      // estimate percent completed
      
      mFraction = (double) mFractionCount/mEstimatedCount;
      // Reached only when the work limit ended the loop, not when the thresholds were met.
      return false;
      }  // ends calculate initial data
      
    // draw the current score
    
    if (! mCoordinateGridDrawn)
      {
      // The grid and captions are drawn once per drawing; resetDrawGraph clears the flag so they
      // are drawn again.
      initPlotRect();
      drawCoordinateGrid(g,true);
      drawCaptions(g);
      mImmediateErase =  false;
      }
    
    double xOffset = mRange[0].minValue();
    double yOffset = mRange[1].minValue();
    int x,y;
    
    mPlotPanel.setColor(g,Plot.sColor[sFirstColor]);
    
    if (mLargePoints)
      pointSize = 1;	// 3x3 square
    else
      pointSize = 0;	// one pixel
    
    // Starts at mNextIteration so a paused drawing resumes where it stopped.
    for (int k = mNextIteration; k < mIterations2; ++k)
      {
      // Point k needs index k + discard + delay. With discard 200 and delay 3, k = 0 needs index
      // 203, so at least 204 values must exist.
      if (k + mIterations1 + mReturn + 1 > mNextDataPoint)  // generate next point above
        {
        switch (mCurrentType)
          {
          case 0:
            {
            mIterationData[mNextDataPoint++] = mCurrentPosition[0];  // x values
            if (mMaps.calculateFunction(mCurrentPosition,1))
              {
              notifyOutOfRange();
              return true;
              }
            workCount += 5;
            mFractionCount += 5;
            }
          break;
          case 100:
            {
            newValue = mODEs.calculateOneReturn(mCurrentPosition);
            
            if (newValue < mODEs.absoluteMax(mODEs.component()))
              {
              mIterationData[mNextDataPoint++] = newValue;
              workCount += 1000;
              mFractionCount += 1000;	// aprox. result for one step
              }
            else  // out of range
              {
              notifyOutOfRange();
              return true;
              }
            }
          break;
          }  // ends evaluation type switch
        }
      
      // x comes from the value at k + discard and y from delay steps later; y is flipped because
      // screen y grows downward, and + 0.5 rounds.
      x = (int) (mPlotScale[0] * (mIterationData[k + mIterations1] - xOffset) + 0.5);
      y = mPlotRectH - (int) (mPlotScale[1] * (mIterationData[k + mIterations1 + mReturn] - yOffset) + 0.5);
      // Points outside the plot rectangle are skipped.
      if (x >= 0 && x <= mPlotRectW && y >= 0 && y <= mPlotRectH)
        {
        x += mPlotRectX;
        y += mPlotRectY;
        // pointSize 0 gives a 1×1 square and 1 a 3×3 square centred on the point.
        mPlotPanel.fillRect(g,x - pointSize,y - pointSize,2*pointSize + 1,2*pointSize + 1);
        }
      
      // 25 per point matches the per-point term in the estimate.
      mFractionCount += 25;
      // No pause when fewer than five points remain, so a tail isn't left for an extra call.
      if (workCount > 10000 && k < mIterations2 - 4)  // pause every 10000 evaluations
        {
        mNextIteration = k + 1;  // resume here next call
        mFraction = (double) mFractionCount/mEstimatedCount;
        return false;
        }
      }  // ends k loop
    
    // Finished: progress is full, and the next drawing starts from k = 0.
    mFraction = 1.0;
    if (mShowLine)
      drawIdentityLine(g);
    
    mNextIteration = 0;
    // Default ranges are recomputed from every stored value, not just the first sample.
    resetDefaultValues();
    return true;
    }  // ends draw iterates
  
  protected final void resetDrawGraph ()
    {
    // Grid flag and resume index are cleared so the next drawing starts over.
    mCoordinateGridDrawn = false;	// only redraw grid if necessary
    mNextIteration = 0;
    return;
    }
  
  protected final String makeTopCaption (Graphics g)
    {
    // The caption grows with the selection name and each parameter name with its field text.
    String topCaption = "Return Map: ";
    
    switch (mCurrentType)  // check display type and parameters
      {
      case 0:
        {
        topCaption = new StringBuffer(topCaption).append(Maps.nameOfMap(mMaps.currentMap()))
                       .append(", ").append(mMaps.paramName(0)).append(" = ").append(mParam1Field.getText()).toString();
        // The map's second parameter is added when the map reports two variables.
        if (mMaps.numberOfVariables() == 2)
          topCaption = new StringBuffer(topCaption).append(", ").append(mMaps.paramName(1))
                         .append(" = ").append(mParam2Field.getText()).toString();
        }
      break;
      case 100:
        {
        topCaption = new StringBuffer(topCaption).append(ODEs.nameOfODE(mODEs.currentODE()))
                       .append(", ").append(mODEs.paramName(0)).append(" = ").append(mParam1Field.getText()).toString();
        if (mODEs.numberOfParams() >= 2)
          topCaption = new StringBuffer(topCaption).append(", ").append(mODEs.paramName(1))
                         .append(" = ").append(mParam2Field.getText()).toString();
        if (mODEs.numberOfParams() == 3)
          topCaption = new StringBuffer(topCaption).append(", ").append(mODEs.paramName(2))
                         .append(" = ").append(mParam3Field.getText()).toString();
        }
      break;
      }  // end of choices for two displays
    
    return topCaption;
    }
  
  protected final String makeBottomCaption (Graphics g)
    {
    // Shows the field texts, not the instance values.
    return new StringBuffer("Discard first ").append(mIters1Field.getText()).append(" display next ")
               .append(mIters2Field.getText()).append(" iterations").toString();
    }
  
  /**
   * Rewinds storage and reloads the starting point for a fresh run.
   */
  private void initNewSample (boolean initialUpdate)
    {
    mNextDataPoint = 0;
    
    // E.g. a 181-entry buffer gives mSampleSize = 80.
    mSampleSize = mIterationData.length;
    mSampleSize = Math.min(mSampleSize,SAMPLE_SIZE);
    
    // The start is read from the fields, and unused slots are still filled.
    mCurrentPosition[0] = mInitial1Field.doubleValue();
    mCurrentPosition[1] = mInitial2Field.doubleValue();
    mCurrentPosition[2] = mInitial3Field.doubleValue();
    
    // A new sample resizes immediately if default resizing is on or this is the initial update.
    mImmediateResize = mDefaultResize || initialUpdate;
    return;
    }
  
  /**
   * Skips the first third of the stored values as transient: with 80 values it scans indices
   * 26..79.
   */
  private void resetDefaultValues ()  // sample default sized values for display
    {
    Range myValues = new Range();
    double max,min,x;
    // Start values of -1000 and 1000 are replaced by the first value scanned; data beyond ±1000
    // still extends them.
    max = -1000.0; min = 1000.0;
    
    for (int k = mNextDataPoint/3; k < mNextDataPoint; ++k)
      {
      x = mIterationData[k];
      if (x > max)
        max = x;
      if (x < min)
        min = x;
      }
    // E.g. min 0.2 and max 0.8 become 0.1 and 0.9, centre 0.5, half-width 0.6·0.8 = 0.48, giving
    // the range 0.02..0.98.
    min -= 0.1; max += 0.1;	// margins
    x = 0.5 * (max + min);	// average center
    max = 0.6 * (max - min);	// average X height/width
    
    myValues.initLimits(-1000.0,1000.0,1e-05);
    myValues.resetRange(x - max, x + max);
    
    // Both axes get the same range because they plot the same coordinate.
    mDefaultMinValue[0] = myValues.minValue();
    mDefaultMaxValue[0] = myValues.maxValue();
    mDefaultMinValue[1] = myValues.minValue();
    mDefaultMaxValue[1] = myValues.maxValue();

    return;
    }
  
  private void notifyOutOfRange ()
    {
    // Stops drawing: captions and drawing are switched off and progress set to full.
    writeOutOfRange();
    mCanDraw = mDrawCaptions = false;
    mFraction = 1.0;
    return;
    }
  
  }	// end of ReturnMaps class
