/*
 * Computes and draws one or two orbits of a three-variable ODE system inside a rotatable,
 * hidden-line bounding box. processMessage turns control-panel and tool messages into new
 * parameters, initial values and view options, and zeroes the stored point counts whenever the
 * orbit must be recomputed. initDrawGraph then reads the fields and sizes the point arrays.
 * drawGraph is called repeatedly: calculateOrbit integrates in budgeted chunks until every point
 * is stored, then drawBoundingBox runs once per pass and drawOrbit draws the curves in chunks,
 * either as straight segments, as smoothed curves, or animated one segment per call. The static
 * cube and lookup tables are built by the first instance and shared by all later ones.
 */
package chaos.plot.windows;

import chaos.app.AppController;
import chaos.app.Controller;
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
import chaos.utilities.UPanel;
import chaos.utilities.UStream;

import java.awt.Graphics;

public class Orbits extends AppPlot {
    /**
     * Pre-incremented by each constructor call and passed to the superclass, so successive windows
     * receive 1, 2, 3 and so on.
     */
    public static int sUntitledNumber = 0;
    /**
     * Index in Plot.sColor of orbit 1's colour; orbit 2 always uses the next index, which is why
     * two colours are reserved.
     */
    public static int sFirstColor = 0;
    public static int sNumberOfColors = 2;
    
    /**
     * Cube topology tables, filled once in finishCreate and shared by every instance: vertex
     * signs, edges with their two bordering faces, and the four edges of each face.
     */
    private static int[][] sVertexData = null;
    private static int[][] sEdgeData = null;
    private static int[][] sFaceData = null;
    /**
     * Sine values at 3-degree steps, so index 120 is a full turn and index 30 a quarter turn;
     * newViewPos reads it with indices derived from the view ranges.
     */
    private static double[] sinData = null;
    /**
     * Integer square roots of 0 to 99, used by drawOrbit to choose how many intermediate points a
     * smoothed segment gets.
     */
    private static int[] sqrtData = null;
    /**
     * Progress weights: each stored point counts sComputeFactor*plotRatio units of computing and
     * mDrawFactor units of drawing in mEstimatedCount and mFractionCount.
     */
    private static int sComputeFactor = 10;
    private static int sDrawFactor = 30;
    
    private GroupBox mParamGroup;
    private CPInput mParam1Field;
    private CPInput mParam2Field;
    private CPInput mParam3Field;
    
    private GroupBox mOrbitsGroup;
    private CPInput mInitialPhaseField;
    private CPInput mTotalTimeField;
    private Scroller mDelayScroller;
    private CPInput[] mInitial1Field;
    private CPInput[] mInitial2Field;
    private CPInput[] mInitial3Field;
    
    private Tool mResizeOnRotationTool;
    private Tool mZoomInTool;
    private Tool mZoomOutTool;
    private Tool mNoBoundingBoxTool;
    private Tool mSmoothOrbitTool;
    private Tool mShowEndPointsTool;
    private Tool mAnimateOrbitTool;
    private Tool mSetInitialTool;
    protected GroupBoxTab mOrbitsGroupTab;
            
    protected ODEs mODEs;
    
    protected double mTotalTime;
    protected double mInitialPhase;
    protected double[] mInitial1Value;
    protected double[] mInitial2Value;
    protected double[] mInitial3Value;
    protected boolean mShowSecondOrbit;
    protected int mOrbitsTab;
    
    protected int mMagnificationFactor;
    protected boolean mResizeOnRotation;
    protected boolean mNoBoundingBox;
    protected boolean mSmoothOrbit;
    protected boolean mShowEndPoints;
    
    protected boolean mSmoothOrbitLatent;
    protected boolean mShowEndPointsLatent;
    
    protected int mDelay;
    
    private int mNumberOfParameters;
    private int mNumberOfVariables;
    
    /**
     * Points stored as consecutive x, y, z triples, so point n occupies indices 3n to 3n+2; arrays
     * start empty and are sized in assignOrbitMemory and initDrawGraph.
     */
    private double[] mOrbit1Data;
    private double[] mOrbit2Data;
    /**
     * Points per orbit, including the initial point; it can be cut short when a step leaves the
     * allowed range.
     */
    private int mNumberOfDataPts;
    /**
     * Current ODE state of each orbit, carried between chunked calculateOrbit calls; after
     * completion it holds the final state, which message 31 copies into the initial-value fields.
     */
    private double[] mValue1;
    private double[] mValue2;
    /**
     * Bounds of every state visited by either orbit, including intermediate steps that are not
     * stored; they size the bounding box.
     */
    private double[] mMinValue;
    private double[] mMaxValue;
    
    private int mLastWidth = 0;
    private int mLastHeight = 0;
    /**
     * Count of points already stored for each orbit; zero means computation must start from the
     * initial values.
     */
    private int mNextDataPoint1;
    private int mNextDataPoint2;
    /**
     * Index of the stored point at which the next drawOrbit call resumes.
     */
    private int mNextOrbitPoint;
    /**
     * Screen position of each orbit's first point, kept so the start markers can be redrawn on top
     * at the end.
     */
    private int[] mStartXPos;
    private int[] mAnimate1Pos;
    private int[] mStartYPos;
    private int[] mAnimate2Pos;
    /**
     * Time between stored points, passed to localVelocity for the smoothing tangents.
     */
    private double mPlotStepSize;
    /**
     * Forces drawBoundingBox to recompute the plot scale even when resize-on-rotation is off; it
     * is set after zooming, a window size change or new data.
     */
    private boolean mImmediateResize;
    private boolean mAnimateOrbit;
    
    /**
     * Scratch vertex arrays for the triangular markers in drawDirect.
     */
    private int[] mXPts;
    private int[] mYPts;
  
    /**
     * Unit vectors from newViewPos: the view direction and the 3D directions mapped to screen x
     * and screen y.
     */
    private double[] mNViewPos;
    private double[] mHViewPos;
    private double[] mVViewPos;
    /**
     * One range per variable, set from the data extent and used for the box corners, end labels
     * and tick counts.
     */
    private Range[] mOrbitRange;
    /**
     * Screen pixel to which the centre of the box projects.
     */
    private double[] mProjCentre;
    /**
     * Per face, a vector along the outward normal; a face counts as facing the viewer when its dot
     * product with mNViewPos exceeds 1e-6.
     */
    private double[][] mFaceNormal;
    private String[] mMinLabel;
    private String[] mMaxLabel;
    /**
     * Box corners as offsets from mVertexCentre, with each component plus or minus half the range
     * width.
     */
    private double[][] mVertexPos;
    private double[] mVertexCentre;
    /**
     * Progress units done so far and the estimated total; their ratio is written to mFraction.
     */
    private int mFractionCount;
    private int mEstimatedCount;
    /**
     * Drawing cost per stored point, doubled for smoothing and again for a second orbit.
     */
    private int mDrawFactor;
    
    /**
     * Ensures the box is drawn once per pass, before the chunked orbit drawing; cleared when the
     * orbit is complete or the drawing is reset.
     */
    private boolean mBoundingBoxDrawn = false;
    
    public Orbits (UStream stream) {
        super(stream, false, ++sUntitledNumber);
    }
    
    /**
     * Orbit 1 is blue and orbit 2 red by default.
     */
    public static void initDefaultColors () {
        changeColor(sFirstColor,Plot.sBlue);
        changeColor(sFirstColor+1,Plot.sRed);
    }
    
    /**
     * Builds the shared tables once, then the control groups, tools and working arrays, sized for
     * three variables and two orbits; the orbit point arrays stay empty until the first
     * computation.
     */
    protected final void finishCreate () {
        if (sVertexData == null) {
        // Defines the vertices of the unit cube [-1,1]x[-1,1]x[-1,1],
        // edges joining the vertices (with the two faces each edge
        // borders), and faces of the cube.  The face entry has the
        // indices of four edges that lie in that face.  The vertex data
        // is used for the hidden surface calculation
                    
        final int[][] vertexData = {{-1,-1,-1},{-1,-1,1},
                {-1,1,-1},{-1,1,1},{1,-1,-1},{1,-1,1},{1,1,-1},{1,1,1}};
        // Each edge entry is {vertex, vertex, face, face}; for example edge 0 joins vertex 0
        // (-1,-1,-1) and vertex 1 (-1,-1,1) and borders faces 1 (x=-1) and 2 (y=-1).
        final int[][] edgeData = {{0,1,1,2},{0,2,0,1},{0,4,0,2},
                {1,3,1,3},{1,5,2,3},{2,3,1,5},{2,6,0,5},
                {4,5,2,4},{4,6,0,4},{3,7,3,5},{5,7,3,4},{6,7,4,5}};
        // Face 1 lists edges 0, 1, 3 and 5, whose endpoints are vertices 0 to 3, the x=-1 face.
        final int[][] faceData = {{1,2,6,8},{0,1,3,5},
                {0,2,4,7},{3,4,9,10},{7,8,10,11},{5,6,9,11}};
        sVertexData = vertexData;
        sEdgeData = edgeData;
        sFaceData = faceData;
        
        // Index i holds sin(3i degrees), so i=30 gives 1 and i=120 gives 0 again.
        sinData = new double[121];
        for (int i=0; i<121; i++) {
            sinData[i] = Math.sin(Math.PI*i/60);
        }
        // For example entry 10 is 3 and entry 99 is 9.
        sqrtData = new int[100];
        for (int i=0; i<100; i++) {
            sqrtData[i] = (int)(Math.sqrt(i+0.1));
        }
    }
    
    addMenus(this);
    
    mParamGroup = new GroupBox("ODE settings");
    mChoose = new Choose(mParamGroup,this);
    mChoose.addItems(100);
    new CPLabel(mParamGroup,-1,"Parameters");
    mParam1Field = new CPInput(mParamGroup,-1,61,"",this);
    mParam2Field = new CPInput(mParamGroup,-1,61,"",this);
    mParam3Field = new CPInput(mParamGroup,-1,61,"",this);
    mControlPanel.add(mParamGroup);
    
    mOrbitsGroup = new GroupBox("Orbit settings");
    new CPLabel(mOrbitsGroup,-1,"Total time");
    mTotalTimeField = new CPInput(mOrbitsGroup,-1,61,"",this);
    new CPLabel(mOrbitsGroup,-1,"Fast <--> Slow");
    mDelayScroller = new Scroller(mOrbitsGroup,-1,0,false,92,this);
    new CPLabel(mOrbitsGroup,-1,"Initial values");
    
    // Shown instead of the first initial-value fields for two-variable systems, where the first
    // variable is set from this phase.
    mInitialPhaseField = new CPInput(mOrbitsGroup,-1,61,
        "Enter initial time as phase 0 - 360 (deg)",this);  
    mOrbitsGroupTab = new GroupBoxTab(mOrbitsGroup,"Orbit 1","Orbit 2",
            Plot.sColor[sFirstColor],Plot.sColor[sFirstColor+1],52,
                "Click to set initial point (a blank coordinate "
                +"will suppress second orbit)",this);
    // In each array, index 0 is the orbit 1 field and index 1 the orbit 2 field.
    mInitial1Field = new CPInput[2];
    mInitial1Field[0] = new CPInput(mOrbitsGroup,0,61,"",this);
    mInitial1Field[1] = new CPInput(mOrbitsGroup,1,61,"",this);
    mInitial2Field = new CPInput[2];
    mInitial2Field[0] = new CPInput(mOrbitsGroup,0,61,"",this);
    mInitial2Field[1] = new CPInput(mOrbitsGroup,1,61,"",this);
    mInitial3Field = new CPInput[2];
    mInitial3Field[0] = new CPInput(mOrbitsGroup,0,61,"",this);
    mInitial3Field[1] = new CPInput(mOrbitsGroup,1,61,"",this);
    mControlPanel.add(mOrbitsGroup);
   
    mResizeOnRotationTool = new Tool(Tool.RESIZE_ON_ROTATION,mToolPanel,this);
    mZoomInTool = new Tool(Tool.ZOOM_IN_ORBIT,mToolPanel,this);
    mZoomOutTool = new Tool(Tool.ZOOM_OUT_ORBIT,mToolPanel,this);
    mNoBoundingBoxTool = new Tool(Tool.NO_BOUNDING_BOX,mToolPanel,this);
    mSmoothOrbitTool = new Tool(Tool.SMOOTH_ORBIT,mToolPanel,this);
    mShowEndPointsTool = new Tool(Tool.END_POINTS,mToolPanel,this);
    // End points start enabled, matching the default that selectNewMap(int) sets.
    mShowEndPointsLatent = true;
    mAnimateOrbitTool = new Tool(Tool.ANIMATE_ORBIT,mToolPanel,this);
    mSetInitialTool = new Tool(Tool.SET_INITIAL,mToolPanel,this);
    
    Plot.sCurrentType = 100;
    mODEs = new ODEs();
    
    mNumberOfParameters = 0;
    mNumberOfVariables = 0;
    mOrbit1Data = new double[0];
    mOrbit2Data = new double[0];
    // Two entries per array, one for each orbit; the mValue and min/max arrays hold one entry per
    // variable.
    mInitial1Value = new double[2];
    mInitial2Value = new double[2];
    mInitial3Value = new double[2];
    mValue1 = new double[3];
    mValue2 = new double[3];
    mMinValue = new double[3];
    mMaxValue = new double[3];
    mStartXPos = new int[2];
    mAnimate1Pos = new int[2];
    mStartYPos = new int[2];
    mAnimate2Pos = new int[2];
    mProjCentre = new double[2];
    // Six faces and eight vertices of the bounding cube.
    mFaceNormal = new double[6][3];
    mVertexPos = new double[8][3];
    mVertexCentre = new double[3];
    mXPts = new int[3];
    mYPts = new int[3];
    
    // Range 0 drives azimuth and range 1 elevation; newViewPos uses their lower numbers as
    // sine-table indices, and the azimuth scroller wraps around.
    mRange[0].initLimits(0,125,5);
    mRange[1].initLimits(-30,35,5);
    mScroller[0].setCyclic(true);
    mScroller[0].setProportional(false);
    mScroller[1].setProportional(false);
    mExtraVisible = 1;
    mNViewPos = new double[3];
    mHViewPos = new double[3];
    mVViewPos = new double[3];
    
    mOrbitRange = new Range[3];
    mOrbitRange[0] = new Range();
    mOrbitRange[1] = new Range();
    mOrbitRange[2] = new Range();
    mMinLabel = new String[3];
    mMaxLabel = new String[3];
    mDelay = 10;
    }
         
    protected final void initFocus () {
    mParam1Field.requestFocus();
    }
    
    /**
     * Selects an ODE, taking the default choice when typeToSelect is negative, and resets per-ODE
     * settings; processMessage follows it with selectNewMap(true), which loads these values into
     * the fields.
     */
    protected final void selectNewMap (int typeToSelect) {
    if (typeToSelect < 0) {
        mODEs.selectODE();
    } else {
        mODEs.selectODE(typeToSelect);
    }
    // A change in parameter or variable count changes which fields are shown, so the panel is
    // rebuilt.
    if (mNumberOfParameters != mODEs.numberOfParams() ||  
            mNumberOfVariables != mODEs.numberOfVariables()) {
        mRefreshControlPanel = true;
    }
    mNumberOfParameters = mODEs.numberOfParams();
    mNumberOfVariables = mODEs.numberOfVariables();
    mTotalTime = mODEs.finalTimeDefault();
    mInitialPhase = 0;
        // Only orbit 1 gets default initial values; the orbit 2 fields are left blank until the
        // user fills them in.
        mInitial1Value[0] = mODEs.initialDefault(0);
        mInitial2Value[0] = mODEs.initialDefault(1);
        mInitial3Value[0] = mODEs.initialDefault(2);
    mNoBoundingBox = false;
    mMagnificationFactor = 0;
    mShowSecondOrbit = false;
    // Erase is enabled for the new ODE and cleared again in endPlot.
    mImmediateErase = true;
    mResizeOnRotation = true;
    mNoBoundingBox = false;
    mSmoothOrbit = true;
    mSmoothOrbitLatent = true;
    mShowEndPoints = true;
    mAnimateOrbit = false;
    }
    
    /**
     * Loads the current ODE's values, limits and prompts into every field and syncs tools; flag
     * true also resets the view ranges, false only resets the scroll bars.
     */
    protected final void selectNewMap (boolean flag) {
    // Zeroing both counters makes the next pass recompute both orbits from their initial values.
    mNextDataPoint1 = 0;
    mNextDataPoint2 = 0;
    mParam1Field.initDoubleField(mODEs.paramValue(0),
        mODEs.paramMin(0),mODEs.paramMax(0));
    mParam1Field.setPrompt("Enter first parameter value "+mODEs.paramName(0));
    mParam2Field.initDoubleField(mODEs.paramValue(1),
        mODEs.paramMin(1),mODEs.paramMax(1));
    mParam2Field.setPrompt("Enter second parameter value "+mODEs.paramName(1));
    mParam3Field.initDoubleField(mODEs.paramValue(2),
    mODEs.paramMin(2),mODEs.paramMax(2));
    mParam3Field.setPrompt("Enter third parameter value "+mODEs.paramName(2));
    mTotalTimeField.initDoubleField(mTotalTime,0,mODEs.finalTimeMax());
    mInitialPhaseField.initDoubleField(mInitialPhase,0,360);
        mInitial1Field[0]
                .initDoubleField(mInitial1Value[0],mODEs.initialMin(0),mODEs.initialMax(0));
            mInitial1Field[0].setPrompt("Enter initial "+mODEs.variableName(0)
                +" value"+"for Orbit 1");
        mInitial2Field[0]
                .initDoubleField(mInitial2Value[0],mODEs.initialMin(1),mODEs.initialMax(1));
            mInitial2Field[0].setPrompt("Enter initial "+mODEs.variableName(1)
                +" value"+"for Orbit 1");
        mInitial3Field[0]
                .initDoubleField(mInitial3Value[0],mODEs.initialMin(2),mODEs.initialMax(2));
            mInitial3Field[0].setPrompt("Enter initial "+mODEs.variableName(2)
                +" value"+"for Orbit 1");
    // A hidden second orbit gets a blank field that still carries the limits, and every orbit 2
    // field accepts a blank, which is how the user switches the second orbit off.
    if (mShowSecondOrbit) {
        mInitial1Field[1]
                    .initDoubleField(mInitial1Value[1],mODEs.initialMin(0),mODEs.initialMax(0));
        } else {
            mInitial1Field[1].initDoubleField(
                    mODEs.initialMin(0),mODEs.initialMax(0));
        }
        mInitial1Field[1].setPrompt("Enter initial "+mODEs.variableName(0)
            +" value"+"for Orbit 2");
        mInitial1Field[1].blankAllowed();
    if (mShowSecondOrbit) {
        mInitial2Field[1]
                    .initDoubleField(mInitial2Value[1],mODEs.initialMin(1),mODEs.initialMax(1));
        } else { 
            mInitial2Field[1].initDoubleField(
                    mODEs.initialMin(1),mODEs.initialMax(1));
        }
        mInitial2Field[1].setPrompt("Enter initial "+mODEs.variableName(1)
            +" value"+"for Orbit 2");
        mInitial2Field[1].blankAllowed();
    if (mShowSecondOrbit) {
        mInitial3Field[1]
                    .initDoubleField(mInitial3Value[1],mODEs.initialMin(2),mODEs.initialMax(2));
        } else {
            mInitial3Field[1].initDoubleField(
                    mODEs.initialMin(2),mODEs.initialMax(2));
        }
        mInitial3Field[1].setPrompt("Enter initial "+mODEs.variableName(2)
            +" value"+"for Orbit 2");
        mInitial3Field[1].blankAllowed();
    // Orbit ranges start at the ODE's absolute limits; calculateOrbit later narrows them to the
    // data.
    for (int j=0; j<3; j++) {
        mOrbitRange[j].initLimits(mODEs.absoluteMin(j),
            mODEs.absoluteMax(j),1.0e-5);
        }
    // Each default view range spans 5 units starting at the ODE's azimuth or elevation default
    // divided by 3.
    mDefaultMinValue[0] = mODEs.azimuthDefault()/3;
    mDefaultMaxValue[0] = mDefaultMinValue[0] + 5;
    mDefaultMinValue[1] = mODEs.elevationDefault()/3;
    mDefaultMaxValue[1] = mDefaultMinValue[1] + 5;
    mResizeOnRotationTool.setState(mResizeOnRotation);
    mNoBoundingBoxTool.setState(mNoBoundingBox);
    mSmoothOrbitTool.setState(mSmoothOrbit);
    mShowEndPointsTool.setState(mShowEndPoints);
    // true resets the view ranges to these defaults; false keeps the current view and only resets
    // the scroll bars.
    if (flag) {
        resetRanges(true,0,0,0,0);
    } else {
        resetScrollBars();
        }
    mChoose.selectItem(mODEs.currentODE());
    }
    
    protected final void refreshControlPanel () {
    // Two-variable systems enter their first variable as a phase, so the phase field replaces both
    // first-variable fields.
    if (mNumberOfVariables == 2) {
        mInitialPhaseField.setCanShow(true);
        mInitial1Field[0].setCanShow(false);
        mInitial1Field[1].setCanShow(false);
    } else {
        mInitialPhaseField.setCanShow(false);
        mInitial1Field[0].setCanShow(true);
        mInitial1Field[1].setCanShow(true);
        }
    // A two-parameter ODE hides the third parameter field; any other count shows it.
    if (mNumberOfParameters == 2) {
        mParam3Field.setCanShow(false);
    } else {
        mParam3Field.setCanShow(true);
        }
    // Restores the orbit tab recorded by message 52 after the panel is rebuilt.
    if (mOrbitsTab != mOrbitsGroup.getTab()) {
        mOrbitsGroup.setTab(mOrbitsTab);
        }
     mDelayScroller.reset(mDelay,4,0,100);
    super.refreshControlPanel();
    }
      
    /**
     * Handles control messages; apart from the delay scroller, changes are applied only once the
     * current drawing is complete, and tool states are always rewritten from the stored flags at
     * the end.
     */
    protected final void processMessage (int messageToProcess, int entryCode) {
    boolean changed = false;
    if (mPlotPanel.drawingComplete()) {
        // An ODE choice that differs from the current one resets the tab, drops the second orbit
        // and reloads every field with the new ODE's defaults.
        if (messageToProcess == 51 && entryCode != mODEs.currentODE()) {
            mOrbitsTab = 0;
            mShowSecondOrbit = false;
            mRefreshControlPanel = true;
            selectNewMap(entryCode);
            selectNewMap(true);
            changed = true;
        }
        // The entry code carries the selected orbit tab, 0 or 1.
        if (messageToProcess == 52) {
            mOrbitsTab = entryCode;
            mRefreshControlPanel = true;
        }
        // Copies the last computed state of each orbit into its initial-value fields, so the next
        // orbit continues from where the previous one ended; this is refused after a cancelled
        // pass.
        if (messageToProcess == 31) {
            if (!mWasCancelled) {
                changed = true;
                    if (mNumberOfVariables == 2) {
                        // For two-variable systems the stored first variable is time, converted
                        // back to a phase by initPhase.
                        mInitialPhaseField.initDoubleField(initPhase(mValue1[0]));
                        }
                    mInitial1Field[0].initDoubleField(mValue1[0]);
                    mInitial2Field[0].initDoubleField(mValue1[1]);
                    mInitial3Field[0].initDoubleField(mValue1[2]);     
                if (mShowSecondOrbit) {
                    mInitial1Field[1].initDoubleField(mValue2[0]);
                    mInitial2Field[1].initDoubleField(mValue2[1]);
                    mInitial3Field[1].initDoubleField(mValue2[2]);
                        }
                } else {
                    writeAlert("Can't use current orbit until it is complete "
                        +"- try again");
            }     
        }
        // Reads every field; each one whose inputDouble() returns true marks the settings changed,
        // and parameters are pushed into the ODE at once.
        if (messageToProcess == 1 || messageToProcess == 61 
                || messageToProcess == 31 || changed) {
            if (mParam1Field.inputDouble()) {
                mODEs.resetParamValue(0,mParam1Field.doubleValue());
                changed = true;
            }
            if (mParam2Field.inputDouble()) {
                mODEs.resetParamValue(1,mParam2Field.doubleValue());
                changed = true;
            }
            if (mParam3Field.inputDouble()) {
                mODEs.resetParamValue(2,mParam3Field.doubleValue());
                changed = true;
            }
            if (mTotalTimeField.inputDouble()) {
                changed = true;
            }
            if (mInitialPhaseField.inputDouble()) {
                changed = true;
            }
            if (mInitial1Field[0].inputDouble()) {
                changed = true;
            }
            if (mInitial2Field[0].inputDouble()) {
                changed = true;
            }
            if (mInitial3Field[0].inputDouble()) {
                changed = true;
            }
            boolean newOrbit2;
            // In a two-variable system orbit 2 takes its first variable from orbit 1, so only its
            // second and third fields decide whether it is shown.
            if (mNumberOfVariables == 2) {
                newOrbit2 
                = !mInitial2Field[1].checkForBlankField()
                    && !mInitial3Field[1].checkForBlankField();
            } else {
                newOrbit2 
                    = !mInitial1Field[1].checkForBlankField()
                        && !mInitial2Field[1].checkForBlankField()
                        && !mInitial3Field[1].checkForBlankField();
                }
            // Turning the second orbit on or off counts as a change even when no value was edited.
            if (mShowSecondOrbit != newOrbit2) {
                changed = true;
                }
                mShowSecondOrbit = newOrbit2;
            if (mShowSecondOrbit) {
                if (mInitial1Field[1].inputDouble()) {
                        changed = true;
                    }
                    // The hidden first-variable field of orbit 2 mirrors orbit 1's value in the
                    // two-variable case.
                    if (mNumberOfVariables == 2) {
                    mInitial1Field[1]
                        .initDoubleField(mInitial1Field[0].doubleValue());
                    }
                    if (mInitial2Field[1].inputDouble()) {
                        changed = true;
                    }
                    if (mInitial3Field[1].inputDouble()) {
                        changed = true;
                    }
                }
            // Zeroing both counters makes initDrawGraph reallocate and drawGraph recompute both
            // orbits from the start.
            if (changed) {
                mNextDataPoint1 = 0;
                    mNextDataPoint2 = 0;
            }
            // A cancelled pass also counts as a change, and message 61 with no change calls
            // writeCantStart.
            mWasChanged = changed;
            if (mWasCancelled) {
                mWasChanged = true;
            }
            if (messageToProcess == 61 && !mWasChanged) {
                writeCantStart();
                }
            }
            if (messageToProcess == 26) {
                mResizeOnRotation = mResizeOnRotationTool.getState();
            }
        // Each step changes the scale by a factor of 1.2 in drawBoundingBox; mImmediateResize
        // makes the rescale happen even when resize-on-rotation is off.
        if (messageToProcess == 27) {
            mMagnificationFactor++;
            mImmediateResize = true;
            mWasChanged = true;
            }
        if (messageToProcess == 28) {
            mMagnificationFactor--;
            mImmediateResize = true;
            mWasChanged = true;
            }
        // Only an actual toggle requests a redraw.
        if (messageToProcess == 30) {
            if (mNoBoundingBox != mNoBoundingBoxTool.getState()) {
                mNoBoundingBox = mNoBoundingBoxTool.getState();
                mWasChanged = true;
                }
            }
        // The latent copy records the user's own choice, so settings forced by message 29 or 109
        // can be undone by resetOrbitTools.
        if (messageToProcess == 25) {
            if (mSmoothOrbit != mSmoothOrbitTool.getState()) {
                mSmoothOrbit = mSmoothOrbitTool.getState();
                mSmoothOrbitLatent = mSmoothOrbit;
                mWasChanged = true;
                }
            }
        // As with smoothing, the latent copy keeps the user's choice of end points.
        if (messageToProcess == 23) {
            if (mShowEndPoints != mShowEndPointsTool.getState()) {
                mShowEndPoints = mShowEndPointsTool.getState();
                mShowEndPointsLatent = mShowEndPoints;
                mWasChanged = true;
                }
            }
        // Forces smoothing, end points and animation for one pass without touching the latent
        // copies, so resetOrbitTools restores the previous settings when the pass ends or is
        // reset.
        if (messageToProcess == 29) {
            mSmoothOrbit = true;
            mShowEndPoints = true;
            mAnimateOrbit = true;
            mWasChanged = true;
            }
        // Forces smoothing without updating the latent copy, so it too reverts after the pass.
        if (messageToProcess == 109) {
                mSmoothOrbit = true;
            }
        }
    // Handled even while drawing, because drawOrbit reads mDelay as the sleep time between
    // animation steps; the change also marks the file unsaved.
    if (messageToProcess == 92 && mDelay != mDelayScroller.getValue()) {
        mUStream.setFileIsSaved(false);
        mDelay = mDelayScroller.getValue();
        }
    // Tool buttons are reset from the stored flags on every message, so a toggle made while
    // drawing was incomplete is reverted on screen.
    mResizeOnRotationTool.setState(mResizeOnRotation);
    mNoBoundingBoxTool.setState(mNoBoundingBox);
    mSmoothOrbitTool.setState(mSmoothOrbit);
    mShowEndPointsTool.setState(mShowEndPoints);
    }
    
    /**
     * Reads all fields into the working values, sizes the point arrays when computing afresh, sets
     * the projection centre and seeds the progress estimate; returning false stops the pass.
     */
    protected final boolean initDrawGraph () {
    mPlotPanel.setSleepTime(20);
    initPlotRect();
    mParam1Field.resetField();
    mParam2Field.resetField();
    mParam3Field.resetField();
    mTotalTimeField.resetField();
    mInitialPhaseField.resetField();
        for (int i=0; i<2; i++) {
            mInitial1Field[i].resetField();
            mInitial2Field[i].resetField();
            mInitial3Field[i].resetField();
    }
    // In the two-variable case the phase becomes a start time, and both orbits share that first
    // variable.
    mTotalTime = mTotalTimeField.doubleValue();
    if (mNumberOfVariables == 2) {
        mInitialPhase = mInitialPhaseField.doubleValue();
            mInitial1Value[0] = initInitialTime(mInitialPhase);
            mInitial1Value[1] = mInitial1Value[0];
        } else {
        mInitial1Value[0] = mInitial1Field[0].doubleValue();
        mInitial1Value[1] = mInitial1Field[1].doubleValue();
        }
        mInitial2Value[0] = mInitial2Field[0].doubleValue();
        mInitial3Value[0] = mInitial3Field[0].doubleValue();
        mInitial2Value[1] = mInitial2Field[1].doubleValue();
        mInitial3Value[1] = mInitial3Field[1].doubleValue();
    // Memory is assigned only when computation restarts; a redraw after rotation keeps the stored
    // points.
    if (mNextDataPoint1 == 0) {
        if (!assignOrbitMemory()) {
            return false;
            }
        }
    // The second array matches the first in size; if the resize fails the second orbit is dropped
    // and the pass stops.
    if (mShowSecondOrbit && mNextDataPoint2 == 0) {
        mOrbit2Data = Controller.resizeDouble(
                mOrbit2Data,3*mNumberOfDataPts);
            if (mOrbit2Data.length != 3*mNumberOfDataPts) {
                writeNoMemory();
                mShowSecondOrbit = false;
                return false;
            }
        }
    // The added 0.5 makes later int truncation round non-negative pixel positions to the nearest
    // pixel; the centre sits 10 pixels above the plot's middle.
    mProjCentre[0] = (double)(mCurrentWidth/2) + 0.5;
    mProjCentre[1] = (double)(mCurrentHeight/2-10) + 0.5;
    mAnimate1Pos[0] = 0;
    mAnimate1Pos[1] = 0;
    mFractionCount = 0;
    // With points already stored only drawing cost is estimated, for example 200 smoothed points
    // give 60*200 = 12000 units; otherwise calculateOrbit adds both costs.
    if (mNextDataPoint1 > 0) {
        if (mSmoothOrbit) {
                mDrawFactor = 2*sDrawFactor; 
        } else {
                mDrawFactor = sDrawFactor;
        }
        mEstimatedCount = mDrawFactor*mNumberOfDataPts;
    } else {
        mEstimatedCount = 0;
        }
    // A second stored orbit doubles the drawing cost per point and the estimate.
    if (mShowSecondOrbit && mNextDataPoint2 > 0) {
        mDrawFactor *= 2;
        mEstimatedCount *= 2;
        }
    // A window size change forces a fresh scale on the next box drawing.
    if (mLastWidth != mCurrentWidth || mLastHeight != mCurrentHeight) {
        mLastWidth = mCurrentWidth;
        mLastHeight = mCurrentHeight;
        mImmediateResize = true;
        }
    return true;
    }
    
    /**
     * Returns false until the pass is finished: while points remain to be computed each call
     * advances calculateOrbit, and after that each call draws another chunk of the orbit.
     */
    protected final boolean drawGraph (Graphics plotGraphics) {
    if (mNextDataPoint1 == 0 || mNextDataPoint1 < mNumberOfDataPts
            || (mShowSecondOrbit && mNextDataPoint2 < mNumberOfDataPts)) {
            calculateOrbit();
            return false;
    } else {
        // Animation needs each step copied to the screen as it is drawn.
        mBlitEachTime = mAnimateOrbit;
        if (!mBoundingBoxDrawn) {
            drawBoundingBox(plotGraphics);
            mBoundingBoxDrawn = true;
            mNextOrbitPoint = 0;
        }
        // drawOrbit returns true only when the last point has been drawn, which resets the box
        // flag and progress for the next pass.
        if (drawOrbit(plotGraphics)) {
            mBoundingBoxDrawn = false;
            mFractionCount = 0;
            return true;
        }
        return false;
        }
    }
    
    /**
     * Restarts drawing without discarding stored points, cancels animation and restores any forced
     * tool settings.
     */
    protected final void resetDrawGraph () {
    mNextOrbitPoint = 0;
    mAnimateOrbit = false;
    resetOrbitTools();
    mBoundingBoxDrawn = false;
    mAnimate1Pos[0] = 0;
    mAnimate1Pos[1] = 0;
    }
    
    protected final String makeTopCaption (Graphics plotGraphics) {
    return "Three dimensional orbits: "
        + ODEs.nameOfODE(mODEs.currentODE());
    }
     
    /**
     * The third parameter appears only when the ODE has three parameters.
     */
    protected final String makeBottomCaption(Graphics plotGraphics) {
    String result = mODEs.paramName(0)+" = "+mParam1Field.getText()
        +", "+mODEs.paramName(1)+" = "+mParam2Field.getText();
    if (mNumberOfParameters == 3) {
        result += ", "+mODEs.paramName(2)+" = "+mParam3Field.getText();
        }
    return result;
    }
    
    /**
     * Rotation restarts the drawing from the stored points; the new angle is read by newViewPos in
     * drawBoundingBox.
     */
    protected final void horizontalScroll (int unitsScrolled) {
    resetDrawGraph();
    }
    
    protected final void verticalChange () {
    resetDrawGraph();
    }
    
    /**
     * Draws a small triangle at each orbit's current pen position, apex up for orbit 1 and apex
     * down for orbit 2, filled in the orbit colour and outlined in the foreground colour; it does
     * nothing unless animating.
     */
    protected final void drawDirect (Graphics plotGraphics) {
    if (!mAnimateOrbit) {
        return;
    }
    mXPts[0] = mAnimate1Pos[0];
    mYPts[0] = mAnimate1Pos[1] - 3;
    mXPts[1] = mAnimate1Pos[0] - 3;
    mYPts[1] = mAnimate1Pos[1] + 2;
    mXPts[2] = mAnimate1Pos[0] + 3;
    mYPts[2] = mAnimate1Pos[1] + 2;
    mPlotPanel.setColor(plotGraphics,Plot.sColor[sFirstColor]);
    mPlotPanel.fillPolygon(plotGraphics,mXPts,mYPts,3);
    mPlotPanel.setColor(plotGraphics,getForeground());
    mPlotPanel.drawLine(plotGraphics,mXPts[0],mYPts[0],mXPts[1],mYPts[1]);
    mPlotPanel.drawLine(plotGraphics,mXPts[1],mYPts[1],mXPts[2],mYPts[2]);
    mPlotPanel.drawLine(plotGraphics,mXPts[2],mYPts[2],mXPts[0],mYPts[0]);
    if (mShowSecondOrbit) {
        mXPts[0] = mAnimate2Pos[0];
        mYPts[0] = mAnimate2Pos[1] + 3;
        mXPts[1] = mAnimate2Pos[0] - 3;
        mYPts[1] = mAnimate2Pos[1] - 2;
        mXPts[2] = mAnimate2Pos[0] + 3;
        mYPts[2] = mAnimate2Pos[1] - 2;
        mPlotPanel.setColor(plotGraphics,Plot.sColor[sFirstColor+1]);
        mPlotPanel.fillPolygon(plotGraphics,mXPts,mYPts,3);
        mPlotPanel.setColor(plotGraphics,getForeground());
        mPlotPanel.drawLine(plotGraphics,mXPts[0],mYPts[0],mXPts[1],mYPts[1]);
        mPlotPanel.drawLine(plotGraphics,mXPts[1],mYPts[1],mXPts[2],mYPts[2]);
        mPlotPanel.drawLine(plotGraphics,mXPts[2],mYPts[2],mXPts[0],mYPts[0]);
        }
    }
        
    /**
     * Returns true when the superclass can revert or any view option differs from the state
     * restored here, which has magnification 0, resize on rotation, box shown, no smoothing and
     * end points shown.
     */
    protected final boolean canRevert() {
    boolean result = super.canRevert();
    if (result || mWasCancelled || mMagnificationFactor != 0 ||
            !mResizeOnRotation ||  mNoBoundingBox || mSmoothOrbit ||
            !mShowEndPoints) {
        mResizeOnRotation = true;
        mResizeOnRotationTool.setState(true);
        mMagnificationFactor = 0;
        mNoBoundingBox = false;
        mNoBoundingBoxTool.setState(false);
        mSmoothOrbit = false;
        mSmoothOrbitLatent = false;
        mSmoothOrbitTool.setState(false);
        mShowEndPoints = true;
        mShowEndPointsLatent = true;
        mShowEndPointsTool.setState(true);
        result = true;
    }
    return result;
    }
     
    /**
     * Ends animation and erasing and restores forced tool settings before the superclass finishes
     * the plot.
     */
    protected final void endPlot (Graphics plotGraphics) {
    mAnimateOrbit = false;
    mImmediateErase = false;
    resetOrbitTools(); 
    super.endPlot(plotGraphics);
    }
    
    /**
     * Copies each latent setting back when a forced value differs, keeping the tool buttons in
     * step.
     */
    private void resetOrbitTools () {
    if (mSmoothOrbitLatent != mSmoothOrbit) {
        mSmoothOrbit = mSmoothOrbitLatent;
        mSmoothOrbitTool.setState(mSmoothOrbit);
            }
    if (mShowEndPointsLatent != mShowEndPoints) {
        mShowEndPoints = mShowEndPointsLatent;
        mShowEndPointsTool.setState(mShowEndPoints);
            }
    }
    
    /**
     * Sets the integration step for orbit 1's initial point and sizes orbit 1's array; returns
     * false after reporting an out-of-range start or a failed allocation.
     */
    private boolean assignOrbitMemory () {
    double[] value = new double[3];
    value[0] = mInitial1Value[0];
        value[1] = mInitial2Value[0];
        value[2] = mInitial3Value[0];
    int resultCode = mODEs.calculateStepSize(value);
    // A result of 1 triggers exactly one more call; a result of 2, from either call, ends the
    // pass.
    if (resultCode == 1) {
        resultCode = mODEs.calculateStepSize(value);
        }
    if (resultCode == 2) {
        writeOutOfRange();
        return false;
        }
    // For example total time 10, step 0.01 and plot ratio 5 give 1000/5+2 = 202 points, 5*201+1 =
    // 1006 integration points, an integration step of 10/1005 and a stored-point spacing five
    // times that.
    mNumberOfDataPts = (int)(mTotalTime/mODEs.stepSize())/mODEs.plotRatio()+2;
    final int numberOfPts 
        = mODEs.plotRatio()*(mNumberOfDataPts-1)+1;
    // The step is shortened so that exactly numberOfPts-1 steps span mTotalTime. mPlotStepSize
    // then becomes the time between stored points.
    mPlotStepSize = mTotalTime/(double)(numberOfPts-1);
    mODEs.resetStepSize(mPlotStepSize);
    mPlotStepSize *= (double)mODEs.plotRatio();
    // A length that differs from the request is treated as a failed allocation, and the counters
    // are zeroed.
    mOrbit1Data = Controller.resizeDouble(mOrbit1Data,3*mNumberOfDataPts);
    if (mOrbit1Data.length != 3*mNumberOfDataPts) {
        writeNoMemory();
        mNextDataPoint1 = 0;
        mNumberOfDataPts = 0;
        return false;
        }
    return true;
    }
     
    /**
     * Builds the view vectors from the azimuth and elevation indices, so the screen axes and view
     * direction are mutually perpendicular unit vectors.
     */
    private void newViewPos () {
    // Adding 30 indices (90 degrees) turns a sine into a cosine, and adding 90 (270 degrees) gives
    // minus the cosine; the elevation index is used without a modulo, so it must stay within 0 to
    // 120.
    final double sinRotNormal = sinData[mRange[0].lowerNum()%120];
    final double sinRotH = sinData[(mRange[0].lowerNum()+30)%120];
    final double sinElNormal = sinData[(mRange[1].lowerNum()+90)%120];
    final double sinElH = sinData[mRange[1].lowerNum()];
    mNViewPos[0] = sinElH*sinRotH;
    // Components below 1e-6 are snapped to zero so that views along an axis carry no round-off
    // into the projections.
    if (Math.abs(mNViewPos[0]) < 1.e-6) {
        mNViewPos[0] = 0;
        }
    mNViewPos[1] = sinElH*sinRotNormal;
    if (Math.abs(mNViewPos[1]) < 1.e-6) {
        mNViewPos[1] = 0;
        }
    mNViewPos[2] = sinElNormal;
    if (Math.abs(mNViewPos[2]) < 1.e-6) {
        mNViewPos[2] = 0;
        }
    mHViewPos[0] = -sinRotNormal;
    if (Math.abs(mHViewPos[0]) < 1.e-6) {
        mHViewPos[0] = 0;
        }
    mHViewPos[1] = sinRotH;
    if (Math.abs(mHViewPos[1]) < 1.e-6) {
        mHViewPos[1] = 0;
        }
    mHViewPos[2] = 0;
    mVViewPos[0] = sinElNormal*sinRotH;
    if (Math.abs(mVViewPos[0]) < 1.e-6) {
        mVViewPos[0] = 0;
        }
    mVViewPos[1] = sinElNormal*sinRotNormal;
    if (Math.abs(mVViewPos[1]) < 1.e-6) {
        mVViewPos[1] = 0;
        }
    mVViewPos[2] = -sinElH;
    if (Math.abs(mVViewPos[2]) < 1.e-6) {
        mVViewPos[2] = 0;
        }
    }
     
    /**
     * Converts a phase in degrees to a time using the third parameter; for example 90 degrees with
     * a value of 2 gives pi/4, about 0.785.
     */
    private double initInitialTime(double phase) {
    return phase*Math.PI/(180.0*mODEs.paramValue(2));
    }
    
    /**
     * Inverse of initInitialTime, keeping only the fractional cycle; time 0.785 with a value of 2
     * gives 0.25 cycles, that is 90 degrees.
     */
    private double initPhase (double time) {
    double phase = time*mODEs.paramValue(2)/(2*Math.PI);
    phase = 360*(phase-(int)phase);
    return phase;
    }
    
    /**
     * Integrates both orbits from where they stopped, storing one point per plotRatio steps and
     * returning early once the work budget is spent; after the last point it fits the ranges, box
     * corners and face normals to the data.
     */
    private void calculateOrbit () {
    double[] nextValue = new double[3];
    int countThisTime = 0;
    boolean tooBig = false;
    // First call for orbit 1 adds its costs to the estimate, for example plot ratio 5 with 202
    // smoothed points adds 10*5*202 + 60*202 = 22220, and stores the initial point as point 0.
    if (mNextDataPoint1 == 0) {
        mPlotPanel.setShowProgress();
        mImmediateResize = true;
        mEstimatedCount += sComputeFactor*mODEs.plotRatio()
            *mNumberOfDataPts;
        if (mSmoothOrbit) {
            mDrawFactor = 2*sDrawFactor;
        } else {
            mDrawFactor = sDrawFactor;
            }
        mEstimatedCount += mDrawFactor*mNumberOfDataPts;
        mValue1[0] = mInitial1Value[0];
            mValue1[1] = mInitial2Value[0];
            mValue1[2] = mInitial3Value[0];
        for (int j=0; j<3; j++) {
            mMinValue[j] = mValue1[j];
            mMaxValue[j] = mValue1[j];
            mOrbit1Data[j] = mValue1[j];
            }
        mNextDataPoint1++;
    }
    // Orbit 2 adds its own costs at the current draw factor, then the factor is doubled so that
    // drawOrbit's per-segment progress counts both orbits.
    if (mShowSecondOrbit && mNextDataPoint2 == 0) {
        mPlotPanel.setShowProgress();
        mImmediateResize = true;
        mEstimatedCount += sComputeFactor*mODEs.plotRatio()
            *mNumberOfDataPts;
        mEstimatedCount += mDrawFactor*mNumberOfDataPts;
        mDrawFactor *= 2;
        // In the two-variable case orbit 2 starts at the same first value as orbit 1.
        if (mNumberOfVariables == 2) {
            mValue2[0] = mValue1[0];
        } else {
            mValue2[0] = mInitial1Value[1];
            }
            mValue2[1] = mInitial2Value[1];
            mValue2[2] = mInitial3Value[1];
        for (int j=0; j<3; j++) {
            if (mValue2[j] < mMinValue[j]) {
                mMinValue[j] = mValue2[j];
                    }
            if (mValue2[j] > mMaxValue[j]) {
                mMaxValue[j] = mValue2[j];
                    }
            mOrbit2Data[j] = mValue2[j];
        }
        mNextDataPoint2++;
    }
    // Work resumes from the smaller counter, and each orbit steps only at indices it has not yet
    // stored, so a lagging orbit catches up.
    final int nn = Math.min(mNextDataPoint1,mNextDataPoint2);
    if (nn < mNumberOfDataPts) {
        for (int n=nn; n<mNumberOfDataPts; n++) {
            if (n >=  mNextDataPoint1) {
                // min and max are updated after every step, not just the stored ones, so the box
                // encloses the whole path.
                for (int i=0; i<mODEs.plotRatio(); i++) {
                    final int resultCode = mODEs.singleStep(mValue1);
                    if (resultCode == 2) {
                        tooBig = true;
                        }
                    for (int j=0; j<3; j++) {
                        if (mValue1[j] < mMinValue[j]) {
                            mMinValue[j] = mValue1[j];
                        }
                        if (mValue1[j] > mMaxValue[j]) {
                            mMaxValue[j] = mValue1[j];
                            }
                        }
                    }
                for (int j=0; j<3; j++) {
                    mOrbit1Data[3*n+j] = mValue1[j];
                    }
                mNextDataPoint1++;
                countThisTime += sComputeFactor*mODEs.plotRatio();
            }
            if (mShowSecondOrbit && n >= mNextDataPoint2) {
                    for (int i=0; i<mODEs.plotRatio(); i++) {
                        final int resultCode = mODEs.singleStep(mValue2);
                    if (resultCode == 2) {
                        tooBig = true;
                    }
                    for (int j=0; j<3; j++) {
                        if (mValue2[j] < mMinValue[j]) {
                            mMinValue[j] = mValue2[j];
                            }
                        if (mValue2[j] > mMaxValue[j]) {
                            mMaxValue[j] = mValue2[j];
                            }
                        }
                    }
                for (int j=0; j<3; j++) {
                    mOrbit2Data[3*n+j] = mValue2[j];
                    }
                mNextDataPoint2++;
                countThisTime += sComputeFactor*mODEs.plotRatio();
                }
            // The budget is 10000 units; with plot ratio 5 and one orbit each point costs 50, so a
            // call yields after 201 points, unless orbit 1 is within 10 points of its end, in
            // which case it finishes in this call.
            if (countThisTime > 10000 
                    && mNextDataPoint1 < mNumberOfDataPts-10) {
                mFractionCount += countThisTime;
                mFraction 
                    = (double)mFractionCount/(double)mEstimatedCount;
                return;
                }
            // A step out of range keeps only points 0 to n-1 and falls through to the range
            // fitting.
            if (tooBig) {
                writeOutOfRange();
                mNumberOfDataPts = Math.max(n,0);
                break;
                }
            }
        // This part is reached only when the loop finishes or is cut short, never after a budget
        // yield.
        for (int j=0; j<3; j++) {
            double extra;
            // The first axis of a two-variable system gets no padding; others are padded by 10% on
            // each side, so data from 2 to 12 requests a range of 1 to 13.
            if (j == 0 && mODEs.numberOfVariables() == 2) {
                extra = 0;
            } else {
                extra = 0.1*(mMaxValue[j]-mMinValue[j]);
                }
            mOrbitRange[j].resetRange(mMinValue[j]-extra,mMaxValue[j]+extra);
            mVertexCentre[j] 
                = .5*(mOrbitRange[j].maxValue()+mOrbitRange[j].minValue());
            mMinLabel[j] = Controller.double2String(mOrbitRange[j].minValue(), 
                    mOrbitRange[j].decPlaces());
            mMaxLabel[j] = Controller.double2String(mOrbitRange[j].maxValue(), 
                    mOrbitRange[j].decPlaces());
        }
        // Each corner takes plus or minus half the range width per axis, by the sign in the cube
        // table; a range of 1 to 13 gives offsets of plus or minus 6.
        for (int k=0; k<3; k++) {
            for (int j=0; j<8; j++) {
                if (sVertexData[j][k] < 0) {
                mVertexPos[j][k] = 0.5
                    *(mOrbitRange[k].minValue()-mOrbitRange[k].maxValue());
                } else {
                mVertexPos[j][k] = 0.5
                    *(mOrbitRange[k].maxValue()-mOrbitRange[k].minValue());
                }
            }
        }
        // Each face vertex lies on two of the face's four edges, so the sum is 8 times the face
        // centre offset; for the x=-1 face with half-width 6 it is (-48, 0, 0), pointing outward.
        for (int i=0; i<6; i++) {
            for (int k=0; k<3; k++) {
                nextValue[k] = 0;
                for (int j=0; j<4; j++) {
                    nextValue[k] 
                        += mVertexPos[sEdgeData[sFaceData[i][j]][0]][k];
                    nextValue[k] 
                        += mVertexPos[sEdgeData[sFaceData[i][j]][1]][k];
                    }
                mFaceNormal[i][k] = nextValue[k];
                }
            }
        }
    // Adds the units of a call that finished without yielding.
    mFractionCount += countThisTime;
    }
    
    /**
     * Clears the plot, fits the scale to the projected box, draws captions, then draws the twelve
     * edges, dashing hidden ones and labelling selected silhouette edges.
     */
    private void drawBoundingBox (Graphics plotGraphics) {
    double[] projection1 = new double[8];
    double[] projection2 = new double[8];
    double[] coord = new double[10];
    int[] drawStyle = new int[6];
    mPlotPanel.setColor(plotGraphics,getBackground());
    mPlotPanel.fillRect(plotGraphics,0,0,mCurrentWidth,mCurrentHeight);
    mPlotPanel.setColor(plotGraphics,getForeground());
    mPlotPanel.setPlotFont(plotGraphics,
            AppController.getInstance().getPlotFont());
    // The caption baseline is set before drawCaptions is called.
    mBottomReference = mPlotRectY + mPlotRectH + 2*mPlotPanel.getFontDescent()
        + mPlotPanel.getFontHeight();
    newViewPos();
    double minH = 3.e4;
    double maxH = -3.e4;
    double minV = 3.e4;
    double maxV = -3.e4;
    // Projects the corners onto the screen axes and tracks their extent; the starting bounds of
    // plus or minus 3e4 assume the projected corners lie within them.
    for (int i=0; i<8; i++) {
        projection1[i] = innerProd(mVertexPos[i],mHViewPos);
        if (projection1[i] < minH) {
            minH = projection1[i];
            }
        if (projection1[i] > maxH) {
            maxH = projection1[i];
            }
        projection2[i] = innerProd(mVertexPos[i],mVViewPos);
        if (projection2[i] < minV) {
            minV = projection2[i];
            }
        if (projection2[i] > maxV) {
            maxV = projection2[i];
            }
        }
    // Without resize-on-rotation the previous scale is kept, so rotating does not change the zoom;
    // for example a width of 580 maps the projected span onto 0.95*500 = 475 pixels.
    if (mResizeOnRotation || mImmediateResize) {
        mImmediateResize = false;
        mPlotScale[0] = 0.95*(mCurrentWidth-80)/(maxH-minH);
        mPlotScale[1] = 0.95*(mCurrentHeight-60)/(maxV-minV);
        // Magnification multiplies or divides by 1.2 per step; a factor of 2 scales by 1.44.
        if (mMagnificationFactor > 0) {
            for (int i=0; i<mMagnificationFactor; i++) {
            mPlotScale[0] *= 1.2;
            mPlotScale[1] *= 1.2;
                }
            }
        if (mMagnificationFactor < 0) {
            for (int i=0; i<-mMagnificationFactor; i++) {
                    mPlotScale[0] /= 1.2;
                mPlotScale[1] /= 1.2;
                }
            }
        }
    // Any magnification turns captions off.
    if (mMagnificationFactor > 0) {
        mDrawCaptions = false;
        }
    if (mDrawCaptions) {
        drawCaptions(plotGraphics);
        }
    // The scale has already been set, so the orbit is still fitted when the box is hidden.
    if (mNoBoundingBox) {
        return;
        }
    // Corner projections now become pixel offsets from mProjCentre.
    for (int i=0; i<8; i++) {
        projection1[i] *= mPlotScale[0];
        projection2[i] *= mPlotScale[1];
    }
    // A face is drawn solid when its outward normal points towards the viewer
    for (int i=0; i<6; i++) {
        if (innerProd(mFaceNormal[i],mNViewPos) > 1.e-6) {
            drawStyle[i] = 1;
        } else {
            drawStyle[i] = 0;
            }
        }
    // An edge is dashed only when both bordering faces face away from the viewer.
    for (int i=0; i<12; i++) {
        final int j1 = drawStyle[sEdgeData[i][2]];
        final int j2 = drawStyle[sEdgeData[i][3]];
        int drawType;
        if (j1 == 0 && j2 == 0) {
            drawType = 0;
        } else {
            drawType = 1;
            }
        int n1 = sEdgeData[i][0];
        coord[0] = projection1[n1];
        coord[1] = projection2[n1];
        int n2 = sEdgeData[i][1];
        coord[2] = projection1[n2];
        coord[3] = projection2[n2];
        // An edge with exactly one visible face lies on the outline; of these, only edges whose
        // midpoint satisfies 3(y1+y2) >= 2(x1+x2), using integer-truncated sums of offsets from
        // the centre, get axis labels.
        if ((j1+j2)%2 == 1) {
           if (3*(int)(coord[1]+coord[3]) 
                    >= 2*(int)(coord[0]+coord[2])) {
                // The endpoints of each cube edge differ in exactly one coordinate, whose two
                // signs sum to zero; that axis k sets drawType to k+2, so the edge is drawn solid
                // and labelAxes gets k.
                for (int k=0; k<3; k++) {
                    if (sVertexData[sEdgeData[i][0]][k] 
                            + sVertexData[sEdgeData[i][1]][k] == 0) {
                drawType = k+2;
                break;
                        }
                    }
                    // The labels are oriented with respect to the visible one of the two faces.
                    int j;
                if (j1 != 0) {
                    j = sEdgeData[i][2];
                } else {
                    j = sEdgeData[i][3];
                    }
                // For each other edge of that face sharing an endpoint with edge i, its far vertex
                // is stored, in coord[4..5] for the first endpoint and coord[6..7] for the second;
                // calcAxisData uses them to angle the ticks into the face.
                for (int n=0; n<4; n++) {
                int n2p = sFaceData[j][n];
                if (i != n2p) {
                    for (int k1=0; k1<2; k1++) {
                        for (int k2=0; k2<2; k2++) {
                            if (sEdgeData[i][k1] 
                                    == sEdgeData[n2p][k2]) {
                                int nofs = sEdgeData[n2p][1-k2];
                            coord[2*k1+4] = projection1[nofs];
                                    coord[2*k1+5] = projection2[nofs];
                        }
                    }
                }
                }
            }
        // coord[8] and coord[9] hold each endpoint's offset along the labelled axis; a negative
        // sign marks the minimum end.
        n1 = sEdgeData[i][0];
        coord[8] = mVertexPos[n1][drawType-2];
        n2 = sEdgeData[i][1];
        coord[9] = mVertexPos[n2][drawType-2];
        labelAxes(plotGraphics,drawType-2,coord);    
            } else {
                // The silhouette edges that are not labelled are drawn solid.
                drawType = 1;
                }
        }
        // Projected offsets are shifted to screen pixels; drawType 0 is dashed and every other
        // value is solid.
        drawLine(
                plotGraphics,(int)(coord[0]+mProjCentre[0]),
            (int)(coord[1]+mProjCentre[1]),(int)(coord[2]+mProjCentre[0]),
        (int)(coord[3]+mProjCentre[1]),drawType);
        }
    }
   
    /**
     * Labels one box edge with the end values, the variable name and ticks, placed on the side
     * away from the box centre; coord holds the endpoints, neighbour vertices and axis offsets set
     * by drawBoundingBox.
     */
    private void labelAxes (Graphics plotGraphics, int axis, double[] coord) {
    double[] coordParaLabel = new double[4];
    double[] vecParaLabel = new double[2];
    double[] vecParaAxis = new double[2];
    double s = 0;
    int offsetX = 0;
    int offsetY = 0;
    int fontHeight = mPlotPanel.getFontHeight();
    int fontAscent = mPlotPanel.getFontAscent();
    // (-dy, dx) is perpendicular to the edge and is normalised to unit length.
    vecParaAxis[0] = coord[1]-coord[3];
    vecParaAxis[1] = coord[2]-coord[0];
    double length = Math.sqrt(vecParaAxis[0]*vecParaAxis[0] 
        + vecParaAxis[1]*vecParaAxis[1]);
    vecParaAxis[0] /= length;
    vecParaAxis[1] /= length;
    // Flipped when needed so the normal points away from the centre; an edge from (-10,50) to
    // (10,50) keeps (0,1), pointing down the screen.
    if ((vecParaAxis[0]*(coord[0]+coord[2]) 
            + vecParaAxis[1]*(coord[1]+coord[3])) < 0.0) {
        vecParaAxis[0] = -vecParaAxis[0];
        vecParaAxis[1] = -vecParaAxis[1];
        }
    // The outward normal picks a quadrant, with screen y growing downward: 1 is rightward and not
    // downward, 2 leftward and not downward, 3 leftward and downward, 4 straight or rightward
    // downward; (0,1) gives 4.
    int quad;
    if (vecParaAxis[0] >= 0.0) {
        if (vecParaAxis[1] > 0.0) {
            quad = 4;
        } else {
            quad = 1;
            }
        } else {
        if (vecParaAxis[1] > 0.0) {
            quad = 3;
        } else {
            quad = 2;
            }
        }
    if (vecParaAxis[0] == 0.0 && quad == 3 && coord[0] + coord[2] > 0.0) {
        quad = 4;
        }
    // Edges whose normal falls in quadrant 1 get no labels.
    if (quad == 1) {
        return;
        }
    final double dx = coord[2] - coord[0];
    final double dy = coord[3] - coord[1];
    length = Math.sqrt(dx*dx+dy*dy);
    final int nameW 
        = mPlotPanel.stringWidth(plotGraphics,mODEs.variableName(axis));
    boolean tickFlag;
    // Ticks and the name are drawn only when the edge spans more than four name widths across or
    // two line heights down.
    if (Math.abs(coord[0]-coord[2]) > 4*nameW 
            || Math.abs(coord[1]-coord[3]) > 2*fontHeight) {
        tickFlag = true;
    } else {
        tickFlag = false;
        }
    String labelString
        = Controller.double2String(
                mOrbitRange[axis].minValue(),mOrbitRange[axis].decPlaces());
    int labelW = Math.max(
            mPlotPanel.stringWidth(plotGraphics,mMinLabel[axis]),
            mPlotPanel.stringWidth(plotGraphics,mMaxLabel[axis]));
    boolean tickLabelFlag;
    // End labels need even more room; without them labelW is zeroed so the name placement ignores
    // it.
    if (tickFlag && (Math.abs(coord[0]-coord[2]) > 2*labelW 
            || Math.abs(coord[1]-coord[3]) > 4*fontHeight)) {
        tickLabelFlag = true;
    } else {
        tickLabelFlag = false;
        labelW = 0;
        }
    // Pass j=0 labels the first endpoint and j=2 the second, each with the minimum or maximum
    // value by the sign of its axis offset.
    for (int j=0; j<4; j+=2) {
        if (tickLabelFlag) {
            if (coord[8+j/2] < 0) {
                labelString = Controller.double2String(
                        mOrbitRange[axis].minValue(),mOrbitRange[axis].decPlaces());
            } else {
                labelString = Controller.double2String(
                        mOrbitRange[axis].maxValue(),mOrbitRange[axis].decPlaces());
                }
        labelW = mPlotPanel.stringWidth(plotGraphics,labelString);
            }
        // s positions the anchor measured from the opposite end; s=(length-1)/length lies 1 pixel
        // inside the end, and subtracting fontAscent pulls it further in, for example 0.89 instead
        // of 0.99 when length is 100 and ascent 10; leftward quadrants right-align the text and
        // downward ones drop it below the anchor.
        switch (quad) {
        case 2:
                if (coord[j+1] < coord[3-j] 
                        && vecParaAxis[0]*mPlotScale[0] - vecParaAxis[1]*mPlotScale[1]
                            < 0.0) {
                s = (length-fontAscent-1)/length;
                } else {
                s = (length-1)/length;
                }
                offsetX = -labelW;
                offsetY = 0;
                break;
        case 3:
                if (coord[j+1] > coord[3-j] 
                        && vecParaAxis[0]*mPlotScale[0] + vecParaAxis[1]*mPlotScale[1]
                            < 0.0) { 
                s = (length-fontAscent-1)/length;
                } else {
                s = (length-1)/length;
                }
                offsetX = -labelW;
                offsetY = fontAscent-1;
                break;
        case 4:
                if (coord[j+1] > coord[3-j] 
                        && vecParaAxis[0]*mPlotScale[0] - vecParaAxis[1]*mPlotScale[1]
                            > 0) {
                s = (length-1.1*fontAscent)/length;
                } else {
                s = (length-0.2*fontAscent)/length;
                }
                offsetX = 0;
                offsetY = fontAscent-1;
                break;
        }
        // The anchor is pushed 4 pixels outward along the normal and kept in coordParaLabel, where
        // the name placement reads both anchors.
        coordParaLabel[j] 
                = (1-s)*coord[2-j] + s*coord[j] + 4*vecParaAxis[0];
        coordParaLabel[j+1] 
                    = (1-s)*coord[3-j] + s*coord[j+1] + 4*vecParaAxis[1];
        offsetX += (int)(coordParaLabel[j] + mProjCentre[0]);
        offsetY += (int)(coordParaLabel[j+1] + mProjCentre[1]);
        if (tickLabelFlag) {
            mPlotPanel.drawString(plotGraphics,
                        labelString,offsetX,offsetY,UPanel.BASELINE);
            }
        }
    // The name goes at the midpoint of the two anchors, shifted by quadrant so it clears the end
    // labels.
    if (tickFlag) {
        switch (quad) {
        case 2:
            offsetX = -mPlotPanel.stringWidth(plotGraphics,
                        mODEs.variableName(axis));
            offsetY = -2;
            break;
        case 3:
            int offset = (int)(0.5*vecParaAxis[1]*labelW);
            offsetX = -(int)(vecParaAxis[1]*offset) 
                -mPlotPanel.stringWidth(plotGraphics,mODEs.variableName(axis));
            offsetY = fontAscent + (int)(vecParaAxis[0]*offset);
            break;
        case 4:
            offset = (int)((0.5*vecParaAxis[1])*labelW);
            offsetX = (int)(vecParaAxis[1]*offset);
            offsetY = fontAscent - (int)(vecParaAxis[0]*offset);
            break;
            }
            offsetX += (int)(0.5*(coordParaLabel[0]+coordParaLabel[2]) 
                + mProjCentre[0]);
        offsetY += (int)(0.5*(coordParaLabel[1]+coordParaLabel[3]) 
                + mProjCentre[1]);
        mPlotPanel.drawString(
               plotGraphics,mODEs.variableName(axis),offsetX,offsetY,UPanel.BASELINE);
        // Draws numberOfTicks-1 interior ticks, each 4 pixels long; with 5 they fall at fractions
        // 0.8, 0.6, 0.4 and 0.2 from the second endpoint.
        int numberOfTicks = mOrbitRange[axis].upperNum() 
            - mOrbitRange[axis].lowerNum();
        for (int i=1; i<numberOfTicks; i++) {
            calcAxisData(coord,(double)(numberOfTicks-i)/(double)numberOfTicks,
                coordParaLabel,vecParaLabel);
            final double xx1 = coordParaLabel[0] + mProjCentre[0];
            final int ix1 = (int)xx1;
            final double yy1 = coordParaLabel[1] + mProjCentre[1];
            final int iy1 = (int)yy1;
            final int ix2 = (int)(xx1 + 4*vecParaLabel[0]);
            final int iy2 = (int)(yy1 + 4*vecParaLabel[1]);
            mPlotPanel.drawLine(plotGraphics,ix1,iy1,ix2,iy2);
            }
        }
    }
    
    /**
     * Writes the point at fraction along the edge, where 1 gives the first endpoint and 0 the
     * second, together with a unit direction blended from the two neighbouring edges; fraction 0.5
     * gives the midpoint and the average of both directions.
     */
    private void calcAxisData (double[] coord, double fraction, 
            double[] valuePara, double[] vecParaAxis) {
    final double auxFraction = 1 - fraction;
    valuePara[0] = auxFraction*coord[2] + fraction*coord[0];
    valuePara[1] = auxFraction*coord[3] + fraction*coord[1];
    vecParaAxis[0] 
        = auxFraction*(coord[6] - coord[2]) + fraction*(coord[4] - coord[0]);
    vecParaAxis[1] 
        = auxFraction*(coord[7] - coord[3]) + fraction*(coord[5] - coord[1]);
    final double length = Math.sqrt(vecParaAxis[0]*vecParaAxis[0] 
            + vecParaAxis[1]*vecParaAxis[1]);
    vecParaAxis[0] /= length;
    vecParaAxis[1] /= length;
    }

    /**
     * drawType 0 draws an odd number n of equal pieces and draws every other one, starting and
     * ending with a dash; other types draw one solid line.
     */
    private void drawLine (Graphics plotGraphics,
            int x1, int y1, int x2, int y2, int drawType) {
    if (drawType == 0) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // A length of 100 gives n = 11, drawing pieces 0, 2, 4, 6, 8 in the loop and piece 10
        // below, six dashes in all; lengths under 20 give n = 1 and a solid line.
        final int n = 2*(int)(Math.sqrt(dx*dx+dy*dy)/20.0) + 1;
        if (n < 3) {
        mPlotPanel.drawLine(plotGraphics,x1,y1,x2,y2);
        } else {
        for (int i=0; i<n-2; i+=2) {
            mPlotPanel.drawLine(plotGraphics,
                        x1+i*dx/n,y1+i*dy/n,x1+(i+1)*dx/n,y1+(i+1)*dy/n);
                }
        mPlotPanel.drawLine(plotGraphics,
                x2-dx/n,y2-dy/n,x2,y2);
            }
    } else {
        mPlotPanel.drawLine(plotGraphics,x1,y1,x2,y2);
        }
    }

    /**
     * Draws the stored points from mNextOrbitPoint onward, straight or as smoothed curves,
     * stopping when the work budget is spent; returns true only after the last point.
     */
    private boolean drawOrbit (Graphics plotGraphics) {
    double[] value = new double[3];
    double[] nextV1 = new double[3];
    double ctrl1X = 0;
    double ctrl2X = 0;
    double ctrl1Y = 0;
    double ctrl2Y = 0;
    double current1X = 0;
    double current1Y = 0;
    double current2X = 0;
    double current2Y = 0;
    double nextV2X = 0;
    double nextV2Y = 0;
    double lastV2X = 0;
    double lastV2Y = 0;
    double s = 0;
    double s1 = 0;
    double s2 = 0;
    int plotX = 0;
    int plotY = 0;
    int nodesThisTime = 0;
    int maxPoint = 0;
    int numberOfOrbits;
    if (mShowSecondOrbit) {
        numberOfOrbits = 2;
        } else {
        numberOfOrbits = 1;
        }
    // Indices count doubles, three per point.
    int pointToStart = 3*mNextOrbitPoint;
    int pointToStop;
    // Animation draws just two points, one segment, per call.
    if (mAnimateOrbit) {
        pointToStop = pointToStart + 6;
        } else {
        pointToStop = 3*mNumberOfDataPts;
        }
    // Orbit 2 is drawn first so orbit 1 lies on top; both cover the same point range.
    for (int j=numberOfOrbits-1; j>=0; j--) {
        boolean firstPoint = true;
        for (int n=pointToStart; n<pointToStop; n+=3) {
                if (j==0) {
                for (int i=0; i<3; i++) {
                    value[i] = mOrbit1Data[n+i];
                    }
                } else {
                for (int i=0; i<3; i++) {
                    value[i] = mOrbit2Data[n+i];
                    }
                }
                // The tangent is taken from the uncentred state, since the ODE needs the actual
                // values.
                if (mSmoothOrbit) {
                mODEs.localVelocity(value,nextV1,mPlotStepSize,3);
            }
            // Centring on the box centre makes the projection consistent with the box corners
            // around mProjCentre.
            for (int k=0; k<3; k++) {
                value[k] -= mVertexCentre[k];
                }
                current1X = mPlotScale[0]*innerProd(value,mHViewPos);
                current1Y = mPlotScale[1]*innerProd(value,mVViewPos);
                if (mSmoothOrbit) {
                nextV2X = mPlotScale[0]*innerProd(nextV1,mHViewPos);
                nextV2Y = mPlotScale[1]*innerProd(nextV1,mVViewPos);
            }
            // The first point of a call only places the pen; at point 0 it also draws the start
            // marker and records its position.
            if (firstPoint) {
                firstPoint = false;
                plotX = (int)(current1X + mProjCentre[0]);
                plotY = (int)(current1Y + mProjCentre[1]);
                if (n == 0) {
                    if (j == 0) {
                        if (mShowEndPoints) {
                            mPlotPanel.setColor(plotGraphics,
                                        Plot.sColor[sFirstColor]);
                            mPlotPanel.fillOval(plotGraphics,
                        plotX-3,plotY-3,7,7);
                        mPlotPanel.setColor(plotGraphics,getForeground());
                        mPlotPanel.drawOval(plotGraphics,
                        plotX-3,plotY-3,7,7);
                            }
                        mStartXPos[0] = plotX;
                                mStartYPos[0] = plotY;
                    } else {
                        if (mShowEndPoints) {
                                mPlotPanel.setColor(plotGraphics,
                                        Plot.sColor[sFirstColor+1]);
                        mPlotPanel.fillOval(plotGraphics,
                        plotX-3,plotY-3,7,7);
                        mPlotPanel.setColor(plotGraphics,getForeground());
                        mPlotPanel.drawOval(plotGraphics,
                        plotX-3,plotY-3,7,7);
                            }
                        mStartXPos[1] = plotX;
                            mStartYPos[1] = plotY;
                        }
                    if (j==0) {
                        mPlotPanel.setColor(plotGraphics,
                                    Plot.sColor[sFirstColor]);
                    } else {
                        mPlotPanel.setColor(plotGraphics,
                                    Plot.sColor[sFirstColor+1]);
                    }
                    }
             } else {
                if (j==0) {
                    mPlotPanel.setColor(plotGraphics,
                                Plot.sColor[sFirstColor]);
                } else {
                    mPlotPanel.setColor(plotGraphics,
                                Plot.sColor[sFirstColor+1]);
                }
                if (mSmoothOrbit) {
                    // Curve between the previous and current point shaped by
                    // the projected velocities at both ends
                    double deltaX = current2X - current1X;
                    // The control terms are the end tangents minus the chord, so the formula below
                    // is a cubic Hermite curve from the previous point at s1=0 to the current
                    // point at s1=1, with the projected velocities as its end tangents.
                    ctrl1X = nextV2X + deltaX;
                    ctrl2X = lastV2X + deltaX;
                    double deltaY = current2Y - current1Y;
                    ctrl1Y = nextV2Y + deltaY;
                    ctrl2Y = lastV2Y + deltaY;
                    // Intermediate points grow with segment length and with tangent change
                    // relative to the current tangent; chord 20, tangent change 10 and tangent
                    // size 20 give 0.3*20*0.5 = 3, and a square root of 1, so one midpoint.
                    maxPoint = (int)(0.3*(Math.abs(current2X-current1X) 
                        + Math.abs(current2Y-current1Y))
                        *((Math.abs(lastV2X-nextV2X) + Math.abs(lastV2Y-nextV2Y))
                        /(Math.abs(nextV2X) + Math.abs(nextV2Y))));
                    // Values under 100 come from the table to avoid calling Math.sqrt.
                    if (maxPoint < 100) {
                        maxPoint = sqrtData[maxPoint];
                    } else {
                        maxPoint = (int)Math.sqrt(maxPoint);
                        }
                    // maxPoint intermediate points split the curve into maxPoint+1 equal steps in
                    // s1.
                    s = 1.0/(double)(maxPoint+1);
                    s1 = 0;
                    s2 = 1;
                    } else {
                    maxPoint = 0;
                    }
                for (int i=0; i<=maxPoint; i++) {
                    int nextX;
                    int nextY;
                    // The last piece ends exactly on the projected point, so rounding in the curve
                    // does not accumulate.
                    if (i==maxPoint) {
                    nextX = (int)(current1X+mProjCentre[0]);
                        nextY = (int)(current1Y+mProjCentre[1]);
                } else {
                    s1 += s;
                        s2 -= s;
                    double auxS1 = s1*s2;
                        nextX = (int)(s2*current2X + s1*current1X 
                    + auxS1*(s2*ctrl2X - s1*ctrl1X)
                            + mProjCentre[0]); 
                        nextY = (int)(s2*current2Y + s1*current1Y 
                    + auxS1*(s2*ctrl2Y - s1*ctrl1Y)
                            + mProjCentre[1]);
                    }
                mPlotPanel.drawLine(
                        plotGraphics,plotX,plotY,nextX,nextY);
                    plotX = nextX;
                        plotY = nextY;
                    // Each piece costs 200 units, so the 10000 budget allows about 50 pieces per
                    // call.
                    nodesThisTime += 200;
                        }
                // Only orbit 1 advances mNextOrbitPoint, once per segment, since both orbits share
                // the range; the pen positions feed drawDirect's markers.
                if (j==0) {
                        mAnimate1Pos[0] = plotX;
                        mAnimate1Pos[1] = plotY;
                    mNextOrbitPoint++;
                } else {
                    mAnimate2Pos[0] = plotX;
                        mAnimate2Pos[1] = plotY;
                    }
                }
            // The current point and tangent become the previous ones for the next segment.
            current2X = current1X;
                current2Y = current1Y;
            lastV2X = nextV2X;
                lastV2Y = nextV2Y;
            // The budget is checked only on the orbit drawn first; ending it at this point makes
            // orbit 1 stop at the same point.
            if (j == numberOfOrbits-1 && nodesThisTime > 10000) {
                pointToStop = n+3;
                }
            }
        }
    // Stopping short of the end means the pass continues, with the sleep set to the animation
    // delay and progress counted as segments times mDrawFactor.
    if (pointToStop != 3*mNumberOfDataPts) {
        if (mAnimateOrbit) {
            mPlotPanel.setSleepTime(mDelay);
            }
        mFractionCount 
            += (pointToStop-pointToStart-3)*mDrawFactor/3;
        mFraction = (double)mFractionCount/(double)mEstimatedCount;
        return false;
        }
    // Start markers are redrawn over the lines, and setting mAnimateOrbit lets drawDirect mark the
    // final pen positions with triangles.
    if (mShowEndPoints) {
        if (mShowSecondOrbit) {
            mPlotPanel.setColor(plotGraphics,
                        Plot.sColor[sFirstColor+1]);
                mPlotPanel.fillOval(plotGraphics,
                        mStartXPos[1]-3,mStartYPos[1]-3,7,7);
            mPlotPanel.setColor(plotGraphics,getForeground());
                mPlotPanel.drawOval(plotGraphics,
                        mStartXPos[1]-3,mStartYPos[1]-3,7,7);
            }
            mPlotPanel.setColor(plotGraphics,Plot.sColor[sFirstColor]);
        mPlotPanel.fillOval(plotGraphics,
                    mStartXPos[0]-3,mStartYPos[0]-3,7,7);
        mPlotPanel.setColor(plotGraphics,getForeground());
            mPlotPanel.drawOval(plotGraphics,
                    mStartXPos[0]-3,mStartYPos[0]-3,7,7);
        mAnimateOrbit = true;   
        }
    // The drawing is complete, so progress is set to 1.
    mFraction = 1;
    return true;
    }
     
    /**
     * Dot product of the first three components of each array.
     */
    private double innerProd(double[] valueA, double[] valueB) {
    return valueA[0]*valueB[0] + valueA[1]*valueB[1] + valueA[2]*valueB[2];
    }
   
}
