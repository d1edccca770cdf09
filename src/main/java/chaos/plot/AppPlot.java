/*
 * Supplies the behaviour shared by the application's plot windows on top of Plot. The constructor
 * titles the window and shrinks and moves it to fit the screen, listenToMessage turns menu
 * commands into saves, image exports, printing and display toggles before passing each command on
 * to Plot, and a pair of handleClose methods decides whether to save before a window closes. Saved
 * state is tracked through the UStream: a finished plot marks the file unsaved unless
 * mFileUnchanged was set for that one plot, and endPlot clears the flag again. The class also
 * writes and checks a window header and trailer, and keeps a static color table whose per-color
 * versions control which colors are restored and which window classes are flagged when one
 * changes.
 */
package chaos.plot;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.dialogs.ColorDialog;
import chaos.dialogs.SaveDialog;
import chaos.dialogs.SizeDialog;
import chaos.plot.windows.AppBifurcation;
import chaos.plot.windows.AppFourier;
import chaos.plot.windows.AppGraphical;
import chaos.plot.windows.AppIterate;
import chaos.plot.windows.AppIterate2d;
import chaos.plot.windows.AppLyapunov;
import chaos.plot.windows.AppOrbits;
import chaos.plot.windows.AppReturnMaps;
import chaos.plot.windows.Bifurcation;
import chaos.plot.windows.Fourier;
import chaos.plot.windows.Graphical;
import chaos.plot.windows.Iterate;
import chaos.plot.windows.Iterate2d;
import chaos.plot.windows.Lyapunov;
import chaos.plot.windows.Orbits;
import chaos.plot.windows.ReturnMaps;
import chaos.utilities.UStream;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 *  Adds menu commands and saving/restoring functions
 *  common to most application windows.
 */
public abstract class AppPlot extends Plot {
    
    /**
     * Written into saved files twice, once offset in the header and once raw in the trailer, and
     * compared against the trailer by finishRestore; also tells ColorDialog which window kind it
     * serves.
     */
    protected int mWindowType;
    /**
     * Covers only the next finished plot: endPlot reads it to decide whether to mark the file
     * unsaved, then resets it to false.
     */
    private boolean mFileUnchanged = false; // don't resave the file for this object
    protected static int sNextColor;
    /**
     * Shared by all windows. sSaveAll makes later closes save without showing a dialog until a
     * save fails or is cancelled; sSaveNone makes later closes skip saving; sHasCaptions and
     * sHasGrid hold the last caption and grid choice and seed each new window.
     */
    private static boolean sSaveAll = false,
                                sSaveNone = false,
                                sHasCaptions = true,
                                sHasGrid = true;

    /**
     *      Resets the colors of group tabs.  Does nothing by default.
     */
    protected void resetGroupTabColors() {
    }

    /**
     *      Tells whether colors have changed.  Always true by default.
     */
    protected boolean colorsChanged() {
        // Returning true means updatePreferences repaints any finished, uncancelled plot;
        // overriding this can limit repaints to real color changes.
        return true;
    }

    /**
     *  Configures and sizes a plot window.
     */
    public AppPlot (UStream stream, boolean plot2d, int windowNumber) {
        super(stream, plot2d, windowNumber);
        
        // get display options and initialize titlebar
        mHasCaptions = sHasCaptions;
        mHasGrid = sHasGrid;
        
        // A window opened from a named file starts with mFileUnchanged set, so the plot drawn from
        // the loaded data does not mark the file unsaved; an unnamed one gets its window number
        // appended, e.g. "Plot" and 3 give "Plot 3".
        String title = stream.getFileName();
        if ((mUStream.getFileIsNamed())) {
            mFileUnchanged = true;
        } else {
            title = new
                StringBuffer (String.valueOf(title)).append(" ").append(windowNumber).toString();
        }
        setTitle(title);
    
        // _______________ Frame Sizing and Placement ________________

        if (!mCanFinishCreate) {
            // Returning here skips all sizing, placement, showing and the resize alert.
            return; // frame can't be resized yet
        }

        // ensure that window can fit on screen
        Dimension screenSize = screenSize();
        boolean adjustedSize = false;
        // Indices 1 and 3 are added to the width and 0 and 2 to the height, so the totals are the
        // outer frame size.
        int[] insets = frameInsets();          // compensating for frame
        int totalWidth = mWindowWidth + insets[1] + insets[3];
        int totalHeight = mWindowHeight + insets[0] + insets[2];
        
        // Only the overflow is removed, e.g. width 1100 with insets adding 8 on a 1024-wide screen
        // gives a total of 1108, so the width drops by 84 to 1016 and the total becomes exactly
        // 1024.
        if ((totalWidth > screenSize.width) || (totalHeight > screenSize.height)) {
            adjustedSize = true;
            if (totalWidth > screenSize.width) {
                mWindowWidth -= totalWidth - screenSize.width;
                totalWidth = screenSize.width;
            }
            if (totalHeight > screenSize.height) {
                mWindowHeight -= totalHeight - screenSize.height;
                totalHeight = screenSize.height;
            }
            // The stored size no longer matches the file, so it is flagged for saving.
            mUStream.setFileIsSaved(false); // signaling automatic change
        }

        // size window ----------

        sizeFrame(mWindowWidth, mWindowHeight);

        // ensure that window will fit on screen
        int xPosition = mWindowLeft;
        int yPosition = mWindowTop;

        // The left and top edges are clamped first and the right and bottom edges second, so the
        // far edge wins; since the totals were already clamped to the screen, the result can't go
        // negative. E.g. left 900 with total width 300 on a 1024 screen moves to 724.
        if ((xPosition < 0) || (xPosition + totalWidth > screenSize.width)
                || (yPosition < 0) || (yPosition + totalHeight > screenSize.height)) {
            if (xPosition < 0) {
                xPosition = 0;
            }
            if (xPosition + totalWidth > screenSize.width) {
                xPosition = screenSize.width - totalWidth;
            }
            if (yPosition < 0) {
                yPosition = 0;
            }
            if (yPosition + totalHeight > screenSize.height) {
                yPosition = screenSize.height - totalHeight;
            }
            mUStream.setFileIsSaved(false); // signalling automatic change
            mWindowLeft = xPosition;
            mWindowTop = yPosition;
        }

        // position window ----------  
        locateFrame(xPosition, yPosition);
        // The frame is shown only after it is sized and placed.
        showFrame();
    
        // notify user of automatic adjustments to size
        if (adjustedSize) {
            // Only a size change is reported; a window that was merely moved gets no alert.
            new Alert(this, "\"" + getTitle() + "\" was resized to fit the screen");
        }  
    }

    public final String getDirectory() {
        return mUStream.getDirectory();
    }
    
    public final int windowType() {
        return mWindowType;
    }
    
    public final boolean isFullSize() {
        return mFullSize;
    }
    
    /**
     *      Keeps the next plot from marking the file as unsaved.
     */
    public final void setFileUnchanged() {
        mFileUnchanged = true;
    }

    /**
     *      Restores the default colors and their names and versions.
     */
    public static void initDefaultColors() {
        Plot.initDefaultColors();
    
        // create name and version arrays for the colors
        Plot.sColorName = new String[sNumberOfColors];
        Plot.sColorVersion = new int[sNumberOfColors];
    
        // update name and version arrays
        Plot.sColorName[0] = "Line y = x";
        Plot.sColorVersion[0] = 25;    
        Plot.sColorName[1] = "Coordinate grid";
        Plot.sColorVersion[1] = 27;

        AppBifurcation.initDefaultColors();
        AppGraphical.initDefaultColors();
        AppFourier.initDefaultColors();
        AppIterate.initDefaultColors();
        AppIterate2d.initDefaultColors();
        AppLyapunov.initDefaultColors();
        AppOrbits.initDefaultColors();
        AppReturnMaps.initDefaultColors();
    }

    public final void setTitle (String title) {
        // The shown title is taken back from the stream, so the window, the stream and the Windows
        // menu all agree on the name.
        mUStream.setFileName(title);
        super.setTitle(mUStream.getFileName());
        
        // update Windows menu titles
        AppController.getInstance().updateWindowsMenu();
    }
    
    public final void enableMenus() {
        // The argument is false when the window is full size or already at the controller's
        // default width and height, and true otherwise.
        AppController controller = AppController.getInstance();
        
        // file and area menus
        enableMenus(((mFullSize)
                || (mWindowWidth == controller.getWindowWidth()
                && mWindowHeight == controller.getWindowHeight()))
                ? false : true);

        // display menu
        if (mPlot2d) {
            updateDisplayMenu(mFullSize);
        }

        // grid menu
        updateGridMenu(mHasGrid);

        // captions menu
        updateCaptionsMenu(mHasCaptions);
    
        // Closing and zooming are allowed again; disableMenus clears both.
        mCanClose = mCanZoom = true;
    }
    
    public final void disableMenus() {
        disableMenus(true);
        
        mCanClose = mCanZoom = false;
    }

    /**
     *  Deals with menu commands.
     */
    public boolean listenToMessage (int command, int number) {
        // Cleared first so that only a command which really flips a setting marks the window
        // changed.
        mWasChanged = false;
        AppController controller = AppController.getInstance();
        
        SizeDialog sizeDialog;   // for defining window size and image tile columns/rows
    
        // handle commands
        switch (command) {
            // system menu commands
            case 103: {
                handleClose();
                break;
            }
            case 104: {
                // Asks for a file name only when the file has never been named; otherwise it
                // overwrites the named file.
                if (save(!mUStream.getFileIsNamed())) {
                    mUStream.setFileIsSaved(true);
                }
                break;
            }
            case 105: {
                // Always asks for a file name; the file is marked saved only on success.
                if (save(true)) {
                    mUStream.setFileIsSaved(true);
                }
                break;
            }
            case 106: {
                // An image can be exported only from a complete drawing. mFileUnchanged is set so
                // the export leaves the saved state alone, and the menus are disabled for the
                // duration of the export.
                if (mPlotPanel.drawingComplete()) {
                    mFileUnchanged = true;
                    controller.disableMenus();
                    ((AppPlotPanel) mPlotPanel).saveAsGif(mUStream);
                    controller.enableMenus();
                } else {
                    // The drawing is not finished, so a prompt message is shown instead, and a
                    // window the user cancelled is marked changed.
                    mPromptPanel.writeMessage("PromptPanel.alrt_CantProcess", true);
                    mAlertStage = 3;
                    if (mWasCancelled) { // user hit Cancel in this window
                        mWasChanged = true;
                    }
                }
                break;
            }
            case 107: {
                if (mPlotPanel.drawingComplete()) {
                    mFileUnchanged = true;
                    controller.disableMenus();
                    ((AppPlotPanel) mPlotPanel).saveAsJpeg(mUStream);
                    controller.enableMenus();
                } else {
                    mPromptPanel.writeMessage("PromptPanel.alrt_CantProcess", true);
                    mAlertStage = 3;
                    if (mWasCancelled) {
                        mWasChanged = true;
                    }
                }
                break;
            }
            case 108: {
                if (mPlotPanel.drawingComplete()) {
                    mFileUnchanged = true;
                    controller.disableMenus();
                    ((AppPlotPanel) mPlotPanel).saveAsPng(mUStream);
                    controller.enableMenus();
                } else {
                    mPromptPanel.writeMessage("PromptPanel.alrt_CantProcess", true);
                    mAlertStage = 3;
                    if (mWasCancelled) {
                        mWasChanged = true;
                    }
                }
                break;
            }
            case 109: {
                // Unlike the image exports, printing also refuses when the drawing was cancelled.
                if (mPlotPanel.drawingComplete() && !mWasCancelled) {
                    mFileUnchanged = true;
                    controller.disableMenus();
                    controller.handlePrinting(this, (AppPlotPanel) mPlotPanel);
                    controller.enableMenus();
                } else {
                    mPromptPanel.writeMessage("PromptPanel.alrt_CantProcess", true);
                    mAlertStage = 3;
                    if (mWasCancelled) {
                        mWasChanged = true;
                    }
                }
                break;
            }
            // area menu commands
            case 111: {
                // The next finished plot, such as a repaint after new colors, won't mark the file
                // unsaved.
                mFileUnchanged = true;
                new ColorDialog(this, mWindowType).showDialog();
                break;
            }

            // display menu commands
            case 112: {
                // Sets the frame back to the controller's default window size.
                sizeFrame(controller.getWindowWidth(), controller.getWindowHeight());
                layoutFrame();  
                break;
            }
            case 113 : {
                // Sets the frame to the default size enlarged by fixed amounts in each direction.
                sizeFrame(controller.getWindowWidth() + 367, controller.getWindowHeight() + 272);
                layoutFrame();  
                break;
            }
            case 114 : {
            
                // define plot size (and image tile rows/columns if applicable)
                if (mFullSize) { // currently full size
                    // A full-size plot passes its current tile counts to the dialog; otherwise one
                    // row and one column are offered.
                    sizeDialog = new SizeDialog(this, mPlotPanel.mWidth, mPlotPanel.mHeight,
                                    mHorizNumber, mVertNumber);
                } else {
                    sizeDialog = new SizeDialog(this, mPlotPanel.mWidth, mPlotPanel.mHeight, 1, 1);
                }
                sizeDialog.showDialog();
                break;
            }
            case 115: {
                // mWasChanged is set only if the state actually flips; switching to full size then
                // refits the frame.
                if (!mFullSize) {
                    mWasChanged = true;
                }
                mFullSize = true;
                resetFrameSize();
                break;
            }
            case 116: {
                if (mFullSize) {
                    mWasChanged = true;
                }
                mFullSize = false;
                break;
            }
            // grid menu commands
            case 117: {
                if (!mHasGrid) {
                    mWasChanged = true;
                }
                mHasGrid = true;
                // The shared flag makes windows created later start with the same grid setting;
                // the caption commands below work the same way.
                sHasGrid = true;
                break;
            }
            case 118: {
                if (mHasGrid) {
                    mWasChanged = true;
                }
                mHasGrid = false;
                sHasGrid = false;
                break;
            }
            // caption menu commands
            case 119: {
                if (!mHasCaptions) {
                    mWasChanged = true;
                }
                mHasCaptions = true;
                sHasCaptions = true;
                break;
            }
            case 120: {
                if (mHasCaptions) {
                    mWasChanged = true;
                }
                mHasCaptions = false;
                sHasCaptions = false;
                break;
            }
        }
        // Every command, whether handled above or not, also goes on to Plot.
        return super.listenToMessage(command, number);
    }

    /**
     *      Resizes plot area and window frame to fit the current
     *      application.
     *      @returns         true if size has changed
     */
    protected final boolean resetFrameSize() {
        // The frame grows by the difference between the plot rectangle (plus one) and the current
        // size, e.g. a plot rectangle 499 wide in a window 480 wide gives xDelta 20. The content
        // size is the frame size minus the insets.
        initPlotRect();
        int xDelta = mPlotRectW + 1 - mCurrentWidth;
        int yDelta = mPlotRectH + 1 - mCurrentHeight;
        if ((xDelta == 0) && (yDelta == 0)) {
            return false;   // window size unchanged
        }
        // Reached only when a resize will happen; mWasChanged is cleared before the frame changes.
        mWasChanged = false;
        
        int[] insets = frameInsets();
        sizeFrame(frameSize()[0] - insets[1] - insets[3] + xDelta,
                    frameSize()[1] - insets[0] - insets[2] + yDelta);
        
        layoutFrame();
        return true;
    }

    protected final boolean initPlot(int requestedWidth, int requestedHeight) {
        // Menus are disabled before Plot starts drawing; endPlot enables them again.
        disableMenus(false);
        return super.initPlot(requestedWidth, requestedHeight);
    }
    
    protected void endPlot(Graphics plotGraphics) {
        AppController controller = AppController.getInstance();
        super.endPlot(plotGraphics);
        
        // a finished plot marks the file as unsaved unless told otherwise
        if (mFinishedCreate && !mFileUnchanged) {
            mUStream.setFileIsSaved(false);
        }

        mFileUnchanged = false;     // reset for next update
        // Uses the same rule as enableMenus: false at full size or at the default window size.
        enableMenus(((mFullSize)
                || (mWindowWidth == controller.getWindowWidth()
                && mWindowHeight == controller.getWindowHeight()))
                ? false : true);
    }

    /**
     *  Saves the window state to a file.
     *  @return           false for a save failure
     */
    public final boolean save(boolean needSaveAs) {
        boolean success;
        // The ".cfj" extension is added only when the controller's extension preference is on.
        String extension = ( AppController.getInstance().getHasExtension())
            ? ".cfj" : "";
        if (needSaveAs) {
            success = mUStream.openOutputStream(this,
                "Save \"" + mUStream.getFileName() + "\" as Chaos for Java file ...",
                extension);
        } else {
            success = mUStream.openOutputStream(extension);
        }
        if (success) {
            // The save fails if either writing the state or closing the stream fails, but the
            // title and the named flag are updated either way; the caller marks the file saved
            // only on success.
            success = saveState();
            if (!mUStream.closeOutputStream()) {
                success = false;
            }
            setTitle(mUStream.getFileName());
            mUStream.setFileIsNamed(true);
        }
        return success;
    }

    public final void handleClose() {
        // fully initialized and unsaved window:
        if ((mFinishedCreate) && (!sSaveNone) && (!mUStream.getFileIsSaved())) {
            mPlotPanel.mCancelled = true;
            mWasCancelled = true;
            
            // save dialog or next step.  
            if (!sSaveAll) {
                toFront();
                SaveDialog saveDialog = new SaveDialog(this);
                saveDialog.showDialog(AppController.getInstance().getIsQuitting(),
                    getTitle());
                handleClose(saveDialog.getDialogResponse());
            } else {
                // With "save all" already chosen, the dialog is skipped and the window is saved as
                // if that choice had been made again.
                handleClose(80);
            }
        } else {
            // newly-opened window or no changes:
            handleClose(83);
        }
    }
    
    /**
     *  Acts on the save dialog response and closes the window unless
     *  the user cancelled.
     */
    private boolean handleClose (int saveFlag) {                 // returns false if user cancels handleClose()
        AppController controller = AppController.getInstance();
        boolean safeToClose = true;
    
        // save file (true) or fail to save file (false)
        if (saveFlag == 104) {
            // This response always asks for a file name, and the window closes only if the save
            // succeeds.
            safeToClose = save(true);
        }
            
        if (saveFlag == 80) {
            // Later windows will save without a dialog, and this one asks for a name only if it
            // has none yet.
            sSaveAll = true;
            safeToClose = save(!mUStream.getFileIsNamed()); // don't overwrite already-saved doc
        } 
            
        // The cancel response never closes the window, and neither does a failed save.
        if (safeToClose && (saveFlag != 82)) {
                
            if (saveFlag == 81) {
                // Later unsaved windows will close without being asked about saving.
                sSaveNone = true;
            }
            super.handleClose(); // closes this plot
            // While the application is quitting, each closed window hands control back to the
            // controller to continue the quit.
            if (controller.getIsQuitting()) {
                controller.handleQuit();
            } else {
                controller.enableMenus();
            }
        } else {
            // save failed or user hit Cancel
            sSaveAll = false;
            controller.stopQuitting();
        }
        return safeToClose;
    }
    
    /**
     *  Updates display menus, etc. and colors following changes in
     *  the preferences.
     */
    public final void updatePreferences (boolean proportional, boolean hasExtension, boolean needColors) {
        // printing menus
        updatePrintingDPIMenu();
        // font menus
        updatePlotFontMenu();
        // display menus
        updateProportionalMenu(proportional);
        // fileMenu menus
        updateExtensionMenu(hasExtension);
    
        resetGroupTabColors();
            
        if (mPlot2d) {
            // Only 2-D windows have the two scrollers.
            mScroller[0].setProportional(proportional);
            mScroller[1].setProportional(proportional);
        }
            
        // repaint with the new colors
        if (((needColors) || (colorsChanged())) && (mPlotPanel.drawingComplete())
                && (!mWasCancelled)) {
            // A finished, uncancelled plot is repainted fresh, with refresh from the old image
            // turned off, when colors were requested or have changed.
            mWasCancelled = false;
            mPlotPanel.mPaintNew = true;
            mPlotPanel.mCanRefresh = false;
            mPlotPanel.selfRepaint();
            return;
        }
        
    }

    protected boolean saveState() {
        try {
            // The write order must match restoreState's read order: tag, offset window type, x, y,
            // width, height, control panel width, full size, grid, captions. restoreState starts
            // at x, so the tag and type are read elsewhere. Any exception gives false.
            mUStream.writeString("CFJ26+");
            mUStream.writeInt(mWindowType + 32000);
            mUStream.writeInt(getLocation().x);
            mUStream.writeInt(getLocation().y);
            mUStream.writeInt(mWindowWidth);
            mUStream.writeInt(mWindowHeight);
            mUStream.writeInt((AppController.getInstance()).getControlPanelWidth());
            mUStream.writeBoolean(mFullSize);
            mUStream.writeBoolean(mHasGrid);
            mUStream.writeBoolean(mHasCaptions);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    protected final boolean finishSave() {
        try {
            // finishRestore checks this raw window type and tag.
            mUStream.writeInt(mWindowType);
            mUStream.writeString("EOF26+");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected boolean restoreState() {
        try {
            mWindowLeft = mUStream.readInt();
            mWindowTop = mUStream.readInt();
            mWindowWidth = mUStream.readInt();
            mWindowHeight = mUStream.readInt();
            
            // newer files store the control panel width
            if (mUStream.getFileVersion() > 26) {
                // The width is corrected by the change in control panel width, e.g. stored 200,
                // current 220 and width 600 give 620; files of version 26 or earlier add 10
                // instead.
                mWindowWidth += ((AppController.getInstance()).getControlPanelWidth()
                    - mUStream.readInt());
            } else {
                mWindowWidth += 10;
            }

            // Files of version 30 or earlier keep the current mFullSize and add another 10 to the
            // width; files of version 31 or earlier default the grid and captions to on.
            if (mUStream.getFileVersion() > 30) {
                mFullSize = mUStream.readBoolean();
            } else {
                mWindowWidth += 10;
            }
            
            if (mUStream.getFileVersion() > 31) {
                mHasGrid = mUStream.readBoolean();
            } else {
                mHasGrid = true;
            }

            if (mUStream.getFileVersion() > 31) {
                mHasCaptions = mUStream.readBoolean();
            } else {
                mHasCaptions = true;
            }
        
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    protected final boolean finishRestore() {
        try {
            int checksumNumber = mUStream.readInt();
            String checksumString = mUStream.readString();
            // Either trailer tag is accepted, but only together with a matching window type.
            return ((checksumNumber == mWindowType) && ((checksumString.equals("EOF1.1"))
                || (checksumString.equals("EOF26+"))));
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     *      Saves the color array.
     */
    public static boolean saveColors(UStream uStream) {
        try {
            // Three ints, red, green and blue, are written per color in index order; restoreColors
            // reads them in that same order.
            for (int i = 0; i < sNumberOfColors; i++) {
                uStream.writeInt(sColor[i].getRed());
                uStream.writeInt(sColor[i].getGreen());
                uStream.writeInt(sColor[i].getBlue());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     *      Restores the saved colors array.
     */
    public static boolean restoreColors(UStream uStream, int fileVersion) {
        try {
            for (int i = 0; i < sNumberOfColors; i++) {
            
                // only change colors whose version is less than or equal to fileVersion
                if (fileVersion >= sColorVersion[i]) {
                    changeColor(i, uStream.readInt(),
                        uStream.readInt(), uStream.readInt());
                } 
            }
        } catch (Exception e) {
        }
        return true;
    }
    
    /**
     *      Customizes a color based on a Color object.
     */
    public static void changeColor(int arrayPosition, Color color) {
        changeColor(arrayPosition, color.getRed(), color.getGreen(),
            color.getBlue());
    }
    
    /**
     *      Customizes a color based on its red, green and blue values.
     */
    public static void changeColor(int arrayPosition, int newRed, int newGreen,
            int newBlue) {
        // don't change objects or flags unless the color has changed
        if ((newRed != sColor[arrayPosition].getRed())
                || (newGreen != sColor[arrayPosition].getGreen())
                || (newBlue != sColor[arrayPosition].getBlue())) {
            // The owner is found by testing first-color starts from ReturnMaps down to
            // Bifurcation, so an index goes to the first class in that order whose start is at or
            // below it. Index 0 is also flagged for Graphical and ReturnMaps, and index 1 for all
            // eight classes.
            sColor[arrayPosition] = new Color(newRed, newGreen, newBlue);
            if (arrayPosition >= ReturnMaps.sFirstColor) {
                AppReturnMaps.colorsChanged(true);
            } else if (arrayPosition >= Orbits.sFirstColor) {
                AppOrbits.colorsChanged(true);
            } else if (arrayPosition >= Lyapunov.sFirstColor) {
                AppLyapunov.colorsChanged(true);
            } else if (arrayPosition >= Iterate2d.sFirstColor) {
                AppIterate2d.colorsChanged(true);
            } else if (arrayPosition >= Iterate.sFirstColor) {
                AppIterate.colorsChanged(true);
            } else if (arrayPosition >= Graphical.sFirstColor) {
                AppGraphical.colorsChanged(true);
            } else if (arrayPosition >= Fourier.sFirstColor) {
                AppFourier.colorsChanged(true);
            } else if (arrayPosition >= Bifurcation.sFirstColor) {
                AppBifurcation.colorsChanged(true);
            }
            if (arrayPosition == 0) {   // "Line y=x"
                AppGraphical.colorsChanged(true);
                AppReturnMaps.colorsChanged(true);
            }
            if (arrayPosition == 1) {   // "Coordinate Grid"
                AppBifurcation.colorsChanged(true);
                AppFourier.colorsChanged(true);
                AppGraphical.colorsChanged(true);
                AppIterate.colorsChanged(true);
                AppIterate2d.colorsChanged(true);
                AppLyapunov.colorsChanged(true);
                AppOrbits.colorsChanged(true);
                AppReturnMaps.colorsChanged(true);
            }
        }
    }
    
    /**
     *      Repaints a finished plot with the current colors.
     */
    public final void showNewColors() {
        // Same repaint as updatePreferences, but without checking whether colors changed.
        if ((mPlotPanel.drawingComplete()) && (!mWasCancelled)) {
            resetGroupTabColors();
            mWasCancelled = false;
            mPlotPanel.mPaintNew = true;
            mPlotPanel.mCanRefresh = false;
            mPlotPanel.selfRepaint();
        }
    } 
}
