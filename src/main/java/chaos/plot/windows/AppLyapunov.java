/*
 * Saves and restores a Lyapunov plot window through a UStream, and names the two colors it adds.
 * initFirstPlot builds a fresh plot, or calls restoreState when an input stream is open. saveState
 * writes this window's fields after the base class data and before finishSave. restoreState reads
 * them back in the same order, so the two methods must change together.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

//==============================================================================
public class AppLyapunov extends Lyapunov {
	
/**
 * Static, so one flag serves every window of this class. initDefaultColors sets it, and the public
 * setter lets outside code set or clear it.
 */
private static boolean sColorsChanged;
public static void colorsChanged(boolean modified) { sColorsChanged = modified; }
protected final boolean colorsChanged() { return sColorsChanged; }

	//--------------------------------------------------------------------------
	public AppLyapunov(UStream in) {
		
		super(in);
		
	}

	//--------------------------------------------------------------------------
	public static void initDefaultColors() {
		
		// Names the two colors this class owns, starting at sFirstColor, and tags each with
		// version 25.
		sColorName[sFirstColor] = "First exponent";
		sColorVersion[sFirstColor] = 25;
		sColorName[sFirstColor + 1] = "Second exponent";
		sColorVersion[sFirstColor + 1] = 25;
		sColorsChanged = true;
		
	}

	//--------------------------------------------------------------------------
	protected final void initFirstPlot() {
		
		mWindowType = 206;
		
		// Moves the shared color cursor past the sNumberOfColors entries this class owns.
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
			
			// These fields are written only if the base data was written. A false from either base
			// step falls through to the alert below.
			if(super.saveState()){
			
				mRange[0].saveRange(mUStream);
				mRange[1].saveRange(mUStream);
				mUStream.writeInt(getZoomType());
				mUStream.writeInt(mMaps.currentMap());
				// Only map parameter 1 is stored, and restoreState puts it back into the same
				// slot.
				mUStream.writeDouble(mMaps.paramValue(1));
				mUStream.writeDouble(mInitial1Value);
				mUStream.writeDouble(mInitial2Value);
				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);
				
				if(super.finishSave()) return true;
				
			}
		}catch(Exception x){
			
			Controller.logException("AppLyapunov "+x);	
			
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
				super.selectNewMap(mUStream.readInt());
				mMaps.resetParamValue(1, mUStream.readDouble());
				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();
					
				if(super.finishRestore()){

					selectNewMap(false);
					
 					return true;
				
				}
			}
		}catch(Exception x){

			Controller.logException("AppLyapunov "+x);	
			
		}
		// initFirstPlot ignores the returned value, so this flag and the alert are the only sign
		// here that the read failed.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");
		return false;

	}

}

//==============================================================================
