/*
 * Adds file persistence and a color name to the Fourier plot window, which works from a map or an
 * ODE depending on mCurrentType. initFirstPlot restores from an open input stream or falls back to
 * the inherited setup. saveState and restoreState share one field order framed by the base class's
 * save or restore call and its finish call; errors are logged and alerted, and a failed read
 * clears mCanFinishCreate.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

public class AppFourier extends Fourier {

	private static boolean sColorsChanged = false;

	public static void colorsChanged(boolean changed) {
		sColorsChanged = changed;
	}

	@Override
	protected final boolean colorsChanged() {
		return sColorsChanged;
	}

	public AppFourier(UStream inputStream) {
		super(inputStream);
	}

	public static void initDefaultColors() {
		Plot.sColorName[sFirstColor + 0] = "Fourier spectrum";
		Plot.sColorVersion[sFirstColor + 0] = 25;
		sColorsChanged = true;
	}

	@Override
	protected final void initFirstPlot() {
		mWindowType = 202;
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

				// One index is written: the map index when mCurrentType is 0, otherwise the ODE
				// index.
				if (mCurrentType == 0) {
					mUStream.writeInt(mMaps.currentMap());
				}
				else {
					mUStream.writeInt(mODEs.currentODE());
				}

				// Two map parameters and three ODE parameters are stored whichever system is
				// active.
				mUStream.writeDouble(mMaps.paramValue(0));
				mUStream.writeDouble(mMaps.paramValue(1));

				mUStream.writeDouble(mODEs.paramValue(0));
				mUStream.writeDouble(mODEs.paramValue(1));
				mUStream.writeDouble(mODEs.paramValue(2));

				mUStream.writeDouble(mInitial1Value);
				mUStream.writeDouble(mInitial2Value);
				mUStream.writeDouble(mInitial3Value);

				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);

				mUStream.writeBoolean(mLargePoints);
				mUStream.writeBoolean(mJoinPoints);

				if (super.finishSave()) {
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppFourier " + e);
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

				// older files hold two further ints that are skipped
				if (mUStream.getFileVersion() < 29) {
					mUStream.readInt();
					mUStream.readInt();
				}
				// The stored index goes to super.selectNewMap whether it was written as a map or
				// an ODE index.
				super.selectNewMap(mUStream.readInt());
				mMaps.resetParamValue(0, mUStream.readDouble());
				mMaps.resetParamValue(1, mUStream.readDouble());
				mODEs.resetParamValue(0, mUStream.readDouble());
				mODEs.resetParamValue(1, mUStream.readDouble());
				mODEs.resetParamValue(2, mUStream.readDouble());
				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();
				mInitial3Value = mUStream.readDouble();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();

				mLargePoints = mUStream.readBoolean();
				mJoinPoints = mUStream.readBoolean();

				// A false finishRestore drops to the error path, the same as an exception.
				if (super.finishRestore()) {
					selectNewMap(false);
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppFourier " + e);
		}
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");
		return false;
	}
}
