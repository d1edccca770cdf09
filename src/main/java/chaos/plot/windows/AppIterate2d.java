/*
 * Adds file persistence, color names and initial-tab coloring to the two-dimensional iteration
 * window. Its static colorsChanged(boolean) also passes the value on to AppPoincare.colorsChanged.
 * initFirstPlot restores from an open input stream or falls back to the inherited setup, and
 * saveState and restoreState move fields in one fixed order between the base class's save or
 * restore call and its finish call. A read stops early if the base restore leaves mCanFinishCreate
 * false.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

public class AppIterate2d extends Iterate2d {

	private static boolean sColorsChanged = false;

	public static void colorsChanged(boolean changed) {
		sColorsChanged = changed;
		AppPoincare.colorsChanged(changed);
	}

	@Override
	protected final boolean colorsChanged() {
		return sColorsChanged;
	}

	public AppIterate2d(UStream inputStream) {
		super(inputStream);
	}

	/**
	 * Eight slots are named: two per orbit, escape and undetermined basins, then stable and
	 * unstable fixed points.
	 */
	public static void initDefaultColors() {
		Plot.sColorName[sFirstColor + 0] = "Orbit 1";
		Plot.sColorVersion[sFirstColor + 0] = 25;
		Plot.sColorName[sFirstColor + 1] = "Orbit 1 basin, x zero curves";
		Plot.sColorVersion[sFirstColor + 1] = 25;
		Plot.sColorName[sFirstColor + 2] = "Orbit 2";
		Plot.sColorVersion[sFirstColor + 2] = 25;
		Plot.sColorName[sFirstColor + 3] = "Orbit 2 basin, y zero curves";
		Plot.sColorVersion[sFirstColor + 3] = 25;
		Plot.sColorName[sFirstColor + 4] = "Escape basin";
		Plot.sColorVersion[sFirstColor + 4] = 25;
		Plot.sColorName[sFirstColor + 5] = "Undetermined basin of attraction";
		Plot.sColorVersion[sFirstColor + 5] = 25;
		Plot.sColorName[sFirstColor + 6] = "Stable fixed points";
		Plot.sColorVersion[sFirstColor + 6] = 25;
		Plot.sColorName[sFirstColor + 7] = "Unstable fixed points";
		Plot.sColorVersion[sFirstColor + 7] = 25;
		sColorsChanged = true;
	}

	@Override
	protected final void resetGroupTabColors() {
		// The initial group tab uses slots 0 and 2, the two orbit colors, skipping the basin color
		// between them.
		mInitialGroupTab.changeColors(Plot.sColor[sFirstColor], Plot.sColor[sFirstColor + 2]);
	}

	@Override
	protected final void initFirstPlot() {
		mWindowType = 205;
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
				mUStream.writeDouble(mMaps.paramValue(0));
				mUStream.writeDouble(mMaps.paramValue(1));

				mUStream.writeInt(mInitialTab);
				// Entry 0 of both initial arrays is written before entry 1, pairing mInitial1Value
				// and mInitial2Value by index.
				mUStream.writeDouble(mInitial1Value[0]);
				mUStream.writeDouble(mInitial2Value[0]);
				mUStream.writeDouble(mInitial1Value[1]);
				mUStream.writeDouble(mInitial2Value[1]);

				mUStream.writeInt(mDisplayTab);

				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);
				mUStream.writeInt(mBasinIterations);
				mUStream.writeDouble(mBoxSize);
				mUStream.writeBoolean(mShowBasins);
				mUStream.writeBoolean(mSecondOrbit);
				mUStream.writeBoolean(mShowFixedPoints);
				// From here to mZoomTypeLatent is the block that restoreState reads only for files
				// above version 25.
				mUStream.writeBoolean(mShowBasinsLatent);
				mUStream.writeBoolean(mShowIterations);
				mUStream.writeBoolean(mShowZeroCurves);
				mUStream.writeBoolean(mShowZeroCurvesLatent);
				mUStream.writeInt(mComposition);
				mUStream.writeInt(mZoomTypeLatent);

				if (super.finishSave()) {
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppIterate(2d) " + e);
		}
		new Alert(this, "Error writing file");
		return false;
	}

	@Override
	protected final boolean restoreState() {
		try {
			if (super.restoreState()) {

				// A base restore that succeeds but clears mCanFinishCreate ends the read here,
				// returning false without the error alert or the flag reset below.
				if (!mCanFinishCreate) {
					return false;
				}

				mRange[0].restoreRange(mUStream);
				mRange[1].restoreRange(mUStream);
				setZoomType(mUStream.readInt());

				super.selectNewMap(mUStream.readInt());
				mMaps.resetParamValue(0, mUStream.readDouble());
				mMaps.resetParamValue(1, mUStream.readDouble());

				mInitialTab = mUStream.readInt();
				mInitial1Value[0] = mUStream.readDouble();
				mInitial2Value[0] = mUStream.readDouble();
				mInitial1Value[1] = mUStream.readDouble();
				mInitial2Value[1] = mUStream.readDouble();

				mDisplayTab = mUStream.readInt();

				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();
				mBasinIterations = mUStream.readInt();
				mBoxSize = mUStream.readDouble();
				mShowBasins = mUStream.readBoolean();
				mSecondOrbit = mUStream.readBoolean();
				mShowFixedPoints = mUStream.readBoolean();

				if (mUStream.getFileVersion() > 25) {
					mShowBasinsLatent = mUStream.readBoolean();
					mShowIterations = mUStream.readBoolean();
					mShowZeroCurves = mUStream.readBoolean();
					mShowZeroCurvesLatent = mUStream.readBoolean();
					mComposition = mUStream.readInt();
					mZoomTypeLatent = mUStream.readInt();
				}
				else {
					// Older files get fixed values: iterations shown, latent basins and both
					// zero-curve options off, composition 1 and latent zoom type 5.
					mShowBasinsLatent = false;
					mShowIterations = true;
					mShowZeroCurves = false;
					mShowZeroCurvesLatent = false;
					mComposition = 1;
					mZoomTypeLatent = 5;
				}

				if (super.finishRestore()) {
					selectNewMap(false);
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppIterate(2d) " + e);
		}
		// Reached on an exception or a false base result; the window is marked unable to finish
		// and the alert names its title.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");
		return false;
	}
}
