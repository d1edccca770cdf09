/*
 * Saves and restores an orbit plot window. Its state covers an ODE choice with three parameters
 * and a step size, a total time, two sets of three initial values, and display options.
 * initFirstPlot starts a fresh plot, or calls restoreState when an input stream is open. saveState
 * appends its fields after the base class data and ends with finishSave. restoreState reads the
 * same sequence and fills in defaults for fields that older file versions lack.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

//==============================================================================
public class AppOrbits extends Orbits {

/**
 * Static, so the flag covers every window of this class. initDefaultColors sets it.
 */
private static boolean sColorsChanged;
public static void colorsChanged(boolean modified) { sColorsChanged = modified; }
protected final boolean colorsChanged() { return sColorsChanged; }

	//--------------------------------------------------------------------------
	public AppOrbits(UStream in) {
		
		super(in);
		
	}

	//--------------------------------------------------------------------------
	public static void initDefaultColors() {
		
		sColorName[sFirstColor] = "Orbit 1";
		sColorVersion[sFirstColor] = 25;
		sColorName[sFirstColor + 1] = "Orbit 2";
		sColorVersion[sFirstColor + 1] = 25;
		sColorsChanged = true;
		
	}

	//--------------------------------------------------------------------------
	protected final void resetGroupTabColors() {
		
		// Hands the first two colors of this class to the orbits group tab, in that order.
		mOrbitsGroupTab.changeColors(sColor[sFirstColor], sColor[sFirstColor + 1]);
		
	}
	
	//--------------------------------------------------------------------------
	protected final void initFirstPlot() {
		
		mWindowType = 207;
		
		// Moves the shared color cursor past the colors this class owns.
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
				mUStream.writeInt(mODEs.currentODE());
				mUStream.writeDouble(mODEs.paramValue(0));
				mUStream.writeDouble(mODEs.paramValue(1));
				mUStream.writeDouble(mODEs.paramValue(2));
				mUStream.writeDouble(mODEs.stepSize());
				mUStream.writeDouble(mTotalTime);
				// All index 0 initial values are written before the index 1 values, and
				// restoreState reads them in the same order.
				mUStream.writeDouble(mInitial1Value[0]);
				mUStream.writeDouble(mInitial2Value[0]);
				mUStream.writeDouble(mInitial3Value[0]);
				mUStream.writeDouble(mInitial1Value[1]);
				mUStream.writeDouble(mInitial2Value[1]);
				mUStream.writeDouble(mInitial3Value[1]);
				mUStream.writeBoolean(mShowSecondOrbit);
				mUStream.writeInt(mOrbitsTab);
				mUStream.writeInt(mMagnificationFactor);
				mUStream.writeBoolean(mNoBoundingBox);
				mUStream.writeBoolean(mSmoothOrbit);
				mUStream.writeBoolean(mShowEndPoints);
				mUStream.writeBoolean(mSmoothOrbitLatent);
				mUStream.writeInt(mDelay);
				mUStream.writeDouble(mInitialPhase);
				
				// A false from saveState or finishSave reaches the alert below, just as an
				// exception does.
				if(super.finishSave()) return true;
				
			}
		}catch(Exception x){
			
			Controller.logException("AppOrbits "+x);	
			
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
				// The stored ODE index goes to the base class selectNewMap(int) before the ODE
				// parameters and step size are reset.
				super.selectNewMap(mUStream.readInt());
				mODEs.resetParamValue(0, mUStream.readDouble());
				mODEs.resetParamValue(1, mUStream.readDouble());
				mODEs.resetParamValue(2, mUStream.readDouble());
				mODEs.resetStepSize(mUStream.readDouble());
				mTotalTime = mUStream.readDouble();
				mInitial1Value[0] = mUStream.readDouble();
				mInitial2Value[0] = mUStream.readDouble();
				mInitial3Value[0] = mUStream.readDouble();
				mInitial1Value[1] = mUStream.readDouble();
				mInitial2Value[1] = mUStream.readDouble();
				mInitial3Value[1] = mUStream.readDouble();
				// older files hold an extra flag that is skipped
				if(mUStream.getFileVersion() < 26)
					mUStream.readBoolean();
				mShowSecondOrbit = mUStream.readBoolean();
				mOrbitsTab = mUStream.readInt();
				mMagnificationFactor = mUStream.readInt();
				mNoBoundingBox = mUStream.readBoolean();
				mSmoothOrbit = mUStream.readBoolean();
				mShowEndPoints = mUStream.readBoolean();
				mSmoothOrbitLatent = mUStream.readBoolean();
				// Example: a version 25 file skips the extra flag and gets mDelay 6 and
				// mInitialPhase 0. A version 28 file reads mDelay from the stream but still gets
				// phase 0. Only versions above 28 read the phase.
				if(mUStream.getFileVersion() > 25) {

					mDelay = mUStream.readInt();

				}else{

					mDelay = 6;
				}
				if(mUStream.getFileVersion() > 28) {

					mInitialPhase = mUStream.readDouble();

				}else{

					mInitialPhase = 0;
				}
					
				if(super.finishRestore()){

					// Runs only after finishRestore succeeds, so it sees every restored field.
					selectNewMap(false);
					
 					return true;
				
				}
			}
		}catch(Exception x){

			Controller.logException("AppOrbits "+x);	
			
		}
		// initFirstPlot discards the result, so this flag and the alert are what record the failed
		// read.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");
		return false;

	}

}

//==============================================================================
