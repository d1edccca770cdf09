/*
 * Adds file persistence, color names and group-tab coloring to the graphical iteration window.
 * initFirstPlot restores from an open input stream or falls back to the inherited setup, and
 * saveState and restoreState move the fields in one shared order between the base class's save or
 * restore call and its finish call. The shared flag reports default-color installation to the base
 * class; errors are logged and alerted, and a failed read clears mCanFinishCreate.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

public class AppGraphical extends Graphical {

	private static boolean sColorsChanged = false;

	public static void colorsChanged(boolean changed) {
		sColorsChanged = changed;
	}

	@Override
	protected final boolean colorsChanged() {
		return sColorsChanged;
	}

	public AppGraphical(UStream inputStream) {
		super(inputStream);
	}

	public static void initDefaultColors() {
		Plot.sColorName[sFirstColor + 0] = "Graph 1";
		Plot.sColorVersion[sFirstColor + 0] = 25;
		Plot.sColorName[sFirstColor + 1] = "Graph 2";
		Plot.sColorVersion[sFirstColor + 1] = 25;
		Plot.sColorName[sFirstColor + 2] = "Iterations (cobweb)";
		Plot.sColorVersion[sFirstColor + 2] = 25;
		sColorsChanged = true;
	}

	@Override
	protected final void resetGroupTabColors() {
		// The parameter group tab takes the first two slots, named Graph 1 and Graph 2 by
		// initDefaultColors.
		mParameterGroupTab.changeColors(Plot.sColor[sFirstColor], Plot.sColor[sFirstColor + 1]);
	}

	@Override
	protected final void initFirstPlot() {
		mWindowType = 203;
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
				// Both entries of mComp are stored, followed by the second-graph flag.
				mUStream.writeInt(mComp[0]);
				mUStream.writeInt(mComp[1]);
				mUStream.writeBoolean(mShowSecondGraph);

				mUStream.writeDouble(mInitialValue);
				mUStream.writeInt(mIterations);

				mUStream.writeInt(mParameterTab);
				mUStream.writeBoolean(mShowLine);
				mUStream.writeBoolean(mShowIterations);
				mUStream.writeBoolean(mShowIterationsLatent);
				mUStream.writeBoolean(mShowIterationsLatent2);
				mUStream.writeInt(mDelay);

				// Written last, matching restoreState, which reads it only when the file version
				// exceeds 25.
				mUStream.writeInt(mZoomTypeLatent);

				if (super.finishSave()) {
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppGraphical " + e);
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
				mMaps.resetParamValue(0, mUStream.readDouble());
				mComp[0] = mUStream.readInt();
				mComp[1] = mUStream.readInt();
				mShowSecondGraph = mUStream.readBoolean();

				mInitialValue = mUStream.readDouble();
				mIterations = mUStream.readInt();

				mParameterTab = mUStream.readInt();
				mShowLine = mUStream.readBoolean();
				mShowIterations = mUStream.readBoolean();
				mShowIterationsLatent = mUStream.readBoolean();
				mShowIterationsLatent2 = mUStream.readBoolean();
				mDelay = mUStream.readInt();

				if (mUStream.getFileVersion() > 25) { // under 26 was 5:
					mZoomTypeLatent = mUStream.readInt();
				}
				else {
					mZoomTypeLatent = 5;
				}

				// selectNewMap(false) runs only after finishRestore succeeds, with all fields
				// already restored.
				if (super.finishRestore()) {
					selectNewMap(false);
					return true;
				}
			}
		}
		catch (Exception e) {
			Controller.logException("AppGraphical " + e);
		}
		// Any read failure clears mCanFinishCreate, marking the window as unable to finish
		// creation, before the alert names its title.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");
		return false;
	}
}
