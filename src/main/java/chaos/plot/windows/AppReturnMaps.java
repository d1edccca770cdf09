/*
 * Saves and restores a return-map window that can run on either a map or an ODE. It stores two map
 * parameters and three ODE parameters whichever one is active. initFirstPlot starts a fresh plot,
 * or calls restoreState when an input stream is open. saveState writes after the base class data
 * and ends with finishSave. restoreState reads the same order, plus a skip for files older than
 * version 29.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

//==============================================================================
public class AppReturnMaps extends ReturnMaps  {

/**
 * Static, so the flag is shared by every window of this class.
 */
private static boolean sColorsChanged;
public static void colorsChanged(boolean modified) { sColorsChanged = modified; }
protected final boolean colorsChanged() { return sColorsChanged; }

	//--------------------------------------------------------------------------
	public AppReturnMaps(UStream in) {
		
		super(in);
		
	}

	//--------------------------------------------------------------------------
	public static void initDefaultColors() {
		
		// Names the single color this class owns and tags it with version 25.
		sColorName[sFirstColor] = "Return points";
		sColorVersion[sFirstColor] = 25;
		sColorsChanged = true;
		
	}

	//--------------------------------------------------------------------------
	protected final void initFirstPlot() {
		
		mWindowType = 209;
		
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
				// Only one index is written: the map index when mCurrentType is 0, otherwise the
				// ODE index. restoreState reads it back as one int for the base selectNewMap.
				if(mCurrentType == 0){

					mUStream.writeInt(mMaps.currentMap());
					
				}else{

					mUStream.writeInt(mODEs.currentODE());
				}
				// Both parameter sets are always written, so restoreState resets both.
				mUStream.writeDouble(mMaps.paramValue(0));
				mUStream.writeDouble(mMaps.paramValue(1));
				mUStream.writeDouble(mODEs.paramValue(0));
				mUStream.writeDouble(mODEs.paramValue(1));
				mUStream.writeDouble(mODEs.paramValue(2));
				mUStream.writeDouble(mInitial1Value);
				mUStream.writeDouble(mInitial2Value);
				mUStream.writeDouble(mInitial3Value);
				mUStream.writeInt(mReturn);
				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);
				mUStream.writeInt(mSettingsTab);
				mUStream.writeBoolean(mDefaultResize);
				mUStream.writeBoolean(mShowLine);
				mUStream.writeBoolean(mLargePoints);
				
				if(super.finishSave()) return true;
				
			}
		}catch(Exception x){
			
			Controller.logException("AppReturnMaps "+x);	
			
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
				// older files hold two extra values that are skipped
				if(mUStream.getFileVersion() < 29){

					mUStream.readInt();
					mUStream.readInt();

				}
				// Example: a version 28 file discards two ints after the zoom type, and the int
				// after them becomes the selected index.
				super.selectNewMap(mUStream.readInt());
				mMaps.resetParamValue(0, mUStream.readDouble());
				mMaps.resetParamValue(1, mUStream.readDouble());
				mODEs.resetParamValue(0, mUStream.readDouble());
				mODEs.resetParamValue(1, mUStream.readDouble());
				mODEs.resetParamValue(2, mUStream.readDouble());
				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();
				mInitial3Value = mUStream.readDouble();
				mReturn = mUStream.readInt();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();
				mSettingsTab = mUStream.readInt();
				mDefaultResize = mUStream.readBoolean();
				mShowLine = mUStream.readBoolean();
				mLargePoints = mUStream.readBoolean();
					
				if(super.finishRestore()){

					// Called only after finishRestore succeeds, so every restored value is in
					// place.
					selectNewMap(false);
					
 					return true;
				
				}
			}
		}catch(Exception x){

			Controller.logException("AppReturnMaps "+x);	
			
		}
		// initFirstPlot ignores the result, so this flag and the alert report the failed read.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");
		return false;

	}

}

//==============================================================================
