/*
 * Saves and restores a Poincaré plot window. Its state covers an ODE choice with three parameters,
 * iteration counts, initial values for up to two orbits, and display and basin options.
 * initFirstPlot starts a fresh plot, or calls restoreState when an input stream is open. saveState
 * writes its fields after the base class data and closes with finishSave. restoreState reads the
 * same sequence, but the block from mInitialTab to mZoomTypeLatent is read only for file versions
 * above 28.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

//==============================================================================
public class AppPoincare extends Poincare  {

/**
 * Static, so one flag applies to all windows of this class.
 */
private static boolean sColorsChanged;
public static void colorsChanged(boolean modified) { sColorsChanged = modified; }
protected final boolean colorsChanged() { return sColorsChanged; }

	//--------------------------------------------------------------------------
	public AppPoincare(UStream in) {
		
		super(in);
		
	}

	//--------------------------------------------------------------------------
	protected final void resetGroupTabColors() {
		
		// Passes the first and third of this class's colors to the initial-values group tab; the
		// second is not passed here.
		mInitialGroupTab.changeColors(sColor[sFirstColor], sColor[sFirstColor + 2]);
		
	}
	
	//--------------------------------------------------------------------------
	protected final void initFirstPlot() {
		
		mWindowType = 208;
		
		// Moves the shared color cursor past this class's colors.
		sNextColor = sFirstColor + sNumberOfColors;
		
		// if opening old file -> restore all data
		if(!mUStream.inputStreamOpen()){
			
			super.initFirstPlot();
			
		}else{
			
			restoreState();
		}

	}
	
	/****************************************************************************
		input/output
	****************************************************************************/
	
	//--------------------------------------------------------------------------
	protected final boolean saveState() {
	
		try{
			
			if(super.saveState()){
			
				mRange[0].saveRange(mUStream);
				mRange[1].saveRange(mUStream);
				mUStream.writeInt(getZoomType());
				mUStream.writeInt(mODEs.currentODE());
				mUStream.writeDouble(mODEs.paramValue(0));
				mUStream.writeDouble(mODEs.paramValue(1));
				mUStream.writeDouble(mODEs.paramValue(2));
				mUStream.writeDouble(mInitial1Value[0]);
				mUStream.writeDouble(mInitial2Value[0]);
				mUStream.writeDouble(mInitial3Value[0]);
				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);
				mUStream.writeInt(mPhase);
				mUStream.writeBoolean(mDefaultResize);
				mUStream.writeBoolean(mLargePoints);
				mUStream.writeInt(mInitialTab);
				// From here to mZoomTypeLatent is the block that restoreState reads only for
				// versions above 28. The order here must match that block exactly.
				mUStream.writeDouble(mInitial1Value[1]);
				mUStream.writeDouble(mInitial2Value[1]);
				mUStream.writeDouble(mInitial3Value[1]);
				mUStream.writeBoolean(mSecondOrbit);
				mUStream.writeInt(mDisplayTab);
				mUStream.writeBoolean(mDefaultResizeLatent);
				mUStream.writeBoolean(mShowBasins);
				mUStream.writeBoolean(mShowBasinsLatent);
				mUStream.writeInt(mBasinSweeps);
				mUStream.writeBoolean(mShowFixedPoints);
				mUStream.writeBoolean(mShowZeroCurves);
				mUStream.writeBoolean(mShowZeroCurvesLatent);
				mUStream.writeInt(mComposition);
				mUStream.writeInt(mZoomTypeLatent);
				
				if(super.finishSave()) return true;
				
			}
		}catch(Exception x){
			
			Controller.logException("AppPoincare "+x);	
			
		}
		new Alert(this, "Error writing file");
		return false;
		
	}

	//--------------------------------------------------------------------------
	protected final boolean restoreState() {

		try{
			
			if(super.restoreState()){
			
				mRange[0].restoreRange(mUStream);
				mRange[1].restoreRange(mUStream);
				setZoomType(mUStream.readInt());
				// The stored ODE index goes to the base class selectNewMap(int) before the three
				// parameters are reset.
				super.selectNewMap(mUStream.readInt());
				mODEs.resetParamValue(0, mUStream.readDouble());
				mODEs.resetParamValue(1, mUStream.readDouble());
				mODEs.resetParamValue(2, mUStream.readDouble());
				mInitial1Value[0] = mUStream.readDouble();
				mInitial2Value[0] = mUStream.readDouble();
				mInitial3Value[0] = mUStream.readDouble();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();
				mPhase = mUStream.readInt();
				mDefaultResize = mUStream.readBoolean();
				mLargePoints = mUStream.readBoolean();
				// Reads 15 fields as one group. For files at version 28 or older, the else branch
				// sets defaults instead, such as mComposition 1 and mZoomTypeLatent 5.
				if(mUStream.getFileVersion() > 28) {

					mInitialTab = mUStream.readInt();
					mInitial1Value[1] = mUStream.readDouble();
					mInitial2Value[1] = mUStream.readDouble();
					mInitial3Value[1] = mUStream.readDouble();
					mSecondOrbit = mUStream.readBoolean();
					mDisplayTab = mUStream.readInt();
					mDefaultResizeLatent = mUStream.readBoolean();
					mShowBasins = mUStream.readBoolean();
					mShowBasinsLatent = mUStream.readBoolean();
					mBasinSweeps = mUStream.readInt();
					mShowFixedPoints = mUStream.readBoolean();
					mShowZeroCurves = mUStream.readBoolean();
					mShowZeroCurvesLatent = mUStream.readBoolean();
					mComposition = mUStream.readInt();
					mZoomTypeLatent = mUStream.readInt();
					
				}else{

					mInitialTab = 0;
					mSecondOrbit = false;
					mDisplayTab = 0;
					// Copies the mDefaultResize value just read. This branch does not set
					// mBasinSweeps or the index 1 initial values, so they keep what they held.
					mDefaultResizeLatent = mDefaultResize;
					mShowBasins = false;
					mShowBasinsLatent = false;
					mShowFixedPoints = false;
					mShowZeroCurves = false;
					mShowZeroCurvesLatent = false;
					mComposition = 1;
					mZoomTypeLatent = 5;
					
				}
					
				if(super.finishRestore()){

					// Runs only once finishRestore has succeeded, with all fields restored.
					selectNewMap(false);
					
 					return true;
				
				}
			}
		}catch(Exception x){

			Controller.logException("AppPoincare "+x);	
			
		}
		// The result is discarded by initFirstPlot, so this flag and the alert mark the failure.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");
		return false;

	}

}

//==============================================================================
