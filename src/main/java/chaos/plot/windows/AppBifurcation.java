/*
 * Adds file persistence and color naming to the bifurcation plot window. A window built around an
 * open input stream restores its settings in initFirstPlot; otherwise the inherited setup runs.
 * saveState and restoreState move the fields in one fixed sequence between the base class's save
 * or restore call and its finish call, so the two lists must change together. Failures are logged
 * and alerted, and a failed read also clears mCanFinishCreate.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

public class AppBifurcation extends Bifurcation {

	/**
	 * Shared by every instance: initDefaultColors and colorsChanged(boolean) set it, and the
	 * instance override reports it to the base class.
	 */
	private static boolean sColorsChanged = false;

	public static void colorsChanged(boolean changed) {
		sColorsChanged = changed;
	}

	@Override
	protected final boolean colorsChanged() {
		return sColorsChanged;
	}

	public AppBifurcation(UStream inputStream) {
		super(inputStream);
	}

	/**
	 * Names the five color slots from sFirstColor onward, gives each the same version number, then
	 * raises the shared flag.
	 */
	public static void initDefaultColors() {
		Plot.sColorName[sFirstColor + 0] = "Final states";
		Plot.sColorVersion[sFirstColor + 0] = 25;
		Plot.sColorName[sFirstColor + 1] = "Stable orbits";
		Plot.sColorVersion[sFirstColor + 1] = 25;
		Plot.sColorName[sFirstColor + 2] = "Unstable orbits";
		Plot.sColorVersion[sFirstColor + 2] = 25;
		Plot.sColorName[sFirstColor + 3] = "Stable orbits + final states";
		Plot.sColorVersion[sFirstColor + 3] = 25;
		Plot.sColorName[sFirstColor + 4] = "Unstable orbits + final states";
		Plot.sColorVersion[sFirstColor + 4] = 25;
		sColorsChanged = true;
	}

	@Override
	protected final void initFirstPlot() {

		mWindowType = 201;
		// Points the next free color past this window's block; with sFirstColor 10 and
		// sNumberOfColors 5 it would be 15.
		AppPlot.sNextColor = sFirstColor + sNumberOfColors;
		if (!mUStream.inputStreamOpen()) {
			super.initFirstPlot();
		}
		else {
			restoreState();
		}
	}

	@Override
	protected final boolean saveState() {
		try {
			if (super.saveState()) {

				mRange[0].saveRange(mUStream);
				mRange[1].saveRange(mUStream);
				mUStream.writeInt(getZoomType());

				mUStream.writeInt(mMaps.currentMap());
				// Only map parameter 1 is stored here; parameter 0 is never written or read by
				// this window.
				mUStream.writeDouble(mMaps.paramValue(1));
				mUStream.writeDouble(mInitial1Value);
				mUStream.writeDouble(mInitial2Value);

				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);
				mUStream.writeInt(mMinPeriod);
				mUStream.writeInt(mMaxPeriod);
				mUStream.writeBoolean(mShowFinalStates);
				mUStream.writeBoolean(mShowOrbits);

				mUStream.writeInt(mOrbitsTab);

				mUStream.writeBoolean(mDefaultYLimits);
				mUStream.writeDouble(mYMin);
				mUStream.writeDouble(mYMax);

				if (super.finishSave()) {
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppBifurcation " + e);
		}
		new Alert(this, "Error writing file");
		return false;
	}

	@Override
	protected final boolean restoreState() {
		try {
			if (super.restoreState()) {

				mRange[0].restoreRange(mUStream);
				mRange[1].restoreRange(mUStream);
				setZoomType(mUStream.readInt());

				super.selectNewMap(mUStream.readInt());
				mMaps.resetParamValue(1, mUStream.readDouble());
				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();
				mMinPeriod = mUStream.readInt();
				mMaxPeriod = mUStream.readInt();
				mShowFinalStates = mUStream.readBoolean();
				mShowOrbits = mUStream.readBoolean();

				// Files above version 28 carry the tab index and y limits; older files get tab 0
				// and default y limits, leaving mYMin and mYMax as they were.
				if (mUStream.getFileVersion() > 28) {
					mOrbitsTab = mUStream.readInt();

					mDefaultYLimits = mUStream.readBoolean();
					mYMin = mUStream.readDouble();
					mYMax = mUStream.readDouble();
				}
				else {
					mOrbitsTab = 0;

					mDefaultYLimits = true;
				}

				if (super.finishRestore()) {
					// The unqualified selectNewMap(false) runs only after finishRestore succeeds,
					// once every field has been read.
					selectNewMap(false);
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppBifurcation " + e);
		}
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");
		return false;
	}
}
