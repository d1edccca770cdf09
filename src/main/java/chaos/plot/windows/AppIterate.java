/*
 * Adds file persistence and color names to the iteration window, which keeps one range pair for
 * the iteration view and another for the density view. initFirstPlot restores from an open input
 * stream or falls back to the inherited setup. saveState and restoreState move the fields in one
 * fixed order between the base class's save or restore call and its finish call, with no version
 * check, so a change to either list must be mirrored in the other.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

public class AppIterate extends Iterate {

	private static boolean sColorsChanged = false;

	public static void colorsChanged(boolean changed) {
		sColorsChanged = changed;
	}

	@Override
	protected final boolean colorsChanged() {
		return sColorsChanged;
	}

	public AppIterate(UStream inputStream) {
		super(inputStream);
	}

	public static void initDefaultColors() {
		// Four slots label the orbit subsequences starting at x(0) to x(3) with step k; the fifth
		// is for density.
		Plot.sColorName[sFirstColor + 0] = "x(0), x(k), ...";
		Plot.sColorVersion[sFirstColor + 0] = 25;
		Plot.sColorName[sFirstColor + 1] = "x(1), x(k + 1), ...";
		Plot.sColorVersion[sFirstColor + 1] = 25;
		Plot.sColorName[sFirstColor + 2] = "x(2), x(k + 2), ...";
		Plot.sColorVersion[sFirstColor + 2] = 25;
		Plot.sColorName[sFirstColor + 3] = "x(3), x(k + 3), ...";
		Plot.sColorVersion[sFirstColor + 3] = 25;
		Plot.sColorName[sFirstColor + 4] = "Density";
		Plot.sColorVersion[sFirstColor + 4] = 25;
		sColorsChanged = true;
	}

	@Override
	protected final void initFirstPlot() {
		mWindowType = 204;
		// Places the next free color past this window's block; with sFirstColor 10 and
		// sNumberOfColors 5 this gives 15.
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
				// All four ranges are stored ahead of the zoom type: both iteration ranges, then
				// both density ranges.
				mIterationRange[0].saveRange(mUStream);
				mIterationRange[1].saveRange(mUStream);
				mDensityRange[0].saveRange(mUStream);
				mDensityRange[1].saveRange(mUStream);

				mUStream.writeInt(getZoomType());

				mUStream.writeInt(mMaps.currentMap());
				mUStream.writeDouble(mMaps.paramValue(0));
				mUStream.writeDouble(mMaps.paramValue(1));

				mUStream.writeDouble(mInitial1Value);
				mUStream.writeDouble(mInitial2Value);

				mUStream.writeInt(mComposition);
				mUStream.writeInt(mScrollLimit);

				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);

				mUStream.writeInt(mDisplayTab);

				// Six flags then mDelay close the record and are read back in the same order.
				mUStream.writeBoolean(mIterationDefaultViewSet);
				mUStream.writeBoolean(mDensityDefaultViewSet);
				mUStream.writeBoolean(mLargePoints);
				mUStream.writeBoolean(mJoinPoints);
				mUStream.writeBoolean(mLargePointsLatent);
				mUStream.writeBoolean(mJoinPointsLatent);
				mUStream.writeInt(mDelay);

				if (super.finishSave()) {
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppIterate " + e);
		}
		new Alert(this, "Error writing file");
		return false;
	}

	@Override
	protected final boolean restoreState() {
		try {
			if (super.restoreState()) {

				mIterationRange[0].restoreRange(mUStream);
				mIterationRange[1].restoreRange(mUStream);
				mDensityRange[0].restoreRange(mUStream);
				mDensityRange[1].restoreRange(mUStream);

				setZoomType(mUStream.readInt());

				super.selectNewMap(mUStream.readInt());
				mMaps.resetParamValue(0, mUStream.readDouble());
				mMaps.resetParamValue(1, mUStream.readDouble());

				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();

				mComposition = mUStream.readInt();
				mScrollLimit = mUStream.readInt();

				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();

				mDisplayTab = mUStream.readInt();

				mIterationDefaultViewSet = mUStream.readBoolean();
				mDensityDefaultViewSet = mUStream.readBoolean();
				mLargePoints = mUStream.readBoolean();
				mJoinPoints = mUStream.readBoolean();
				mLargePointsLatent = mUStream.readBoolean();
				mJoinPointsLatent = mUStream.readBoolean();
				mDelay = mUStream.readInt();

				// selectNewMap(false) is reached only when finishRestore also succeeds.
				if (super.finishRestore()) {
					selectNewMap(false);
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppIterate " + e);
		}
		// Any exception or false base result lands here, clearing mCanFinishCreate and alerting
		// with the window title.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");
		return false;
	}
}
