/*
 * Builds the AWT menu bar for the application window and its plot windows, and routes each choice
 * to one of two receivers: plot-only items send a numeric code to the AppPlot given at
 * construction, while file, new-window and preference items call the AppController singleton.
 * addMenus runs once from either constructor and creates every item with this object as its
 * listener, so actionPerformed finds the chosen item by comparing the event source with the stored
 * fields. Callers then switch items on and off with enableMenus and disableMenus. They mark chosen
 * options with '>> <<' through the update methods and rebuild the open-window list with
 * updateWindowsMenu.
 */
package chaos.app;

import chaos.plot.AppPlot;
import chaos.plot.Plot;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* The menus of the application and of its plot windows.
* <br>
* Items that act on a plot are forwarded to the <code>AppPlot</code>
* given at construction; the others are handled by the
* <code>AppController</code>.
*/

public class AppMenus implements ActionListener {

    /**
     * The receiver of the plot-only items' codes. It stays null for the bare constructor, and
     * enableMenus then skips the plot-only items.
     */
    private AppPlot mAppPlot = null;

    private MenuBar mMenuBar;
    private Menu mFileMenu;
    private MenuItem mOpenItem;
    private MenuItem mCloseItem;
    private MenuItem mSaveItem;
    private MenuItem mSaveAsItem;
    private MenuItem mGIFItem;
    private MenuItem mJPGItem;
    private MenuItem mPNGItem;
    private MenuItem mPageSetupItem;
    private MenuItem mPrintItem;
    private MenuItem mQuitItem;
    private Menu mWindowsMenu;
    private MenuItem mDefaultDisplaySizeItem;
    /**
     * Read by addMenus before the large size item is built. Every later use of mLargeSizeItem is
     * guarded by this same flag, so that item is only touched when it was created.
     */
    private boolean mLargeSizeEnabled = false;
    private MenuItem mLargeSizeItem;
    private MenuItem mSetDisplaySizeItem;
    private Menu mDisplayMenu;
    private MenuItem mFullSizeItem;
    private MenuItem mNormalSizeItem;
    private Menu mGridMenu;
    private MenuItem mGridItem;
    private MenuItem mNoGridItem;
    private Menu mCaptionsMenu;
    private MenuItem mCaptionsItem;
    private MenuItem mNoCaptionsItem;
    private MenuItem mBifurcationItem;
    private MenuItem mFourierItem;
    private MenuItem mGraphicalItem;
    private MenuItem mIterateItem;
    private MenuItem mIterate2dItem;
    private MenuItem mLyapunovItem;
    private MenuItem mOrbitsItem;
    private MenuItem mPoincareItem;
    private MenuItem mReturnMapsItem;
    private MenuItem mAppChaosItem;
    /**
     * How many entries of mOpenWindows and mOpenWindowItems are currently listed in the Windows
     * menu. Both arrays may be longer, and every loop over them stops at this count rather than at
     * the array length.
     */
    private int mNumberOfOpenWindows = 0;
    /**
     * Parallel to mOpenWindowItems: entry i is the window shown and raised when item i is chosen.
     */
    private Plot[] mOpenWindows;
    private MenuItem[] mOpenWindowItems;
    /**
     * Nine shortcuts for the digit keys 1 to 9, reused by the first nine open-window items each
     * time updateWindowsMenu rebuilds them.
     */
    private MenuShortcut[] mWindowsShortcut;

    private Menu mPreferencesMenu;
    private MenuItem mLoadPreferencesItem;
    private MenuItem mSavePreferencesItem;
    private MenuItem mDefaultPreferencesItem;
    private Menu mWindowFontMenu;
    private Menu mWindowFontNameMenu;
    private MenuItem[] mWindowFontNameItem;
    private Menu mWindowFontStyleMenu;
    private MenuItem[] mWindowFontStyleItem;
    private Menu mWindowFontSizeMenu;
    private MenuItem[] mWindowFontSizeItem;
    private Menu mPlotFontMenu;
    private Menu mPlotFontNameMenu;
    private MenuItem[] mPlotFontNameItem;
    private Menu mPlotFontStyleMenu;
    private MenuItem[] mPlotFontStyleItem;
    private Menu mPlotFontSizeMenu;
    private MenuItem[] mPlotFontSizeItem;

    private Menu mPrintingDPIMenu;
    private MenuItem[] mPrintingDPIItem;

    private MenuItem mColorsItem;
    private Menu mScrollbarsMenu;
    private MenuItem mProportionalItem;
    private MenuItem mNonProportionalItem;
    private Menu mExtensionMenu;
    private MenuItem mExtensionItem;
    private MenuItem mNoExtensionItem;

    private Menu mHelpMenu;
    private MenuItem mAboutItem;

//**************************************************
// Constructor(s)
//**************************************************

    /**
    * Bare constructor.
    */
    public AppMenus() {
        mAppPlot = null;
        // Both constructors build the complete menu tree through addMenus, which calls
        // AppController.getInstance, so the controller singleton must be obtainable before either
        // constructor runs.
        addMenus();
    }

    /**
    * Constructor.
    */
    public AppMenus(AppPlot appPlot) {
        mAppPlot = appPlot;
        addMenus();
    }

//**************************************************
// Public methods
//**************************************************

    /**
    * Return the MenuBar.
    */
    public final MenuBar getMenuBar() {
        return mMenuBar;
    }

    /**
    * Return the help menu.
    */

    public final Menu getHelpMenu() {
        // Null on systems whose os.name starts with 'mac', because no Help menu is built there.
        return mHelpMenu;
    }

//**************************************************
// Private methods
//**************************************************

    /**
    * Build the menu bar and all of its menus.
    */
    private void addMenus() {

        // Zero-length arrays make the first updateWindowsMenu behave like any later call: any
        // positive window count exceeds length 0 and triggers allocation.
        mOpenWindows = new AppPlot[0];
        mOpenWindowItems = new MenuItem[0];
        // Exactly nine slots, one per digit key; updateWindowsMenu reads only indices below 9.
        mWindowsShortcut = new MenuShortcut[9];

        // The singleton supplies the Java 2 test and the font name, style, size and DPI lists, so
        // those menus list their items in the controller's order.
        AppController controller = AppController.getInstance();

//
// New menu bar
//
        mMenuBar = new MenuBar();

//
// File menu
//
        mFileMenu = new Menu("File");
        // MenuShortcut uses the platform's menu modifier key; false means Shift is not required,
        // so Open is the modifier plus O.
        mOpenItem = new MenuItem("Open", new MenuShortcut('O', false));
        mOpenItem.addActionListener(this);
        mFileMenu.add(mOpenItem);
        mCloseItem = new MenuItem("Close", new MenuShortcut('W', false));
        mCloseItem.addActionListener(this);
        mFileMenu.add(mCloseItem);
        mSaveItem = new MenuItem("Save ", new MenuShortcut('S', false));
        mSaveItem.addActionListener(this);
        mFileMenu.add(mSaveItem);
        mSaveAsItem = new MenuItem("Save As ... ", new MenuShortcut('A', false));
        mSaveAsItem.addActionListener(this);
        mFileMenu.add(mSaveAsItem);
        mGIFItem = new MenuItem("Save as GIF");
        mGIFItem.addActionListener(this);
        mFileMenu.add(mGIFItem);
        mJPGItem = new MenuItem("Save as JPEG");
        mJPGItem.addActionListener(this);
        mFileMenu.add(mJPGItem);
        mPNGItem = new MenuItem("Save as PNG");
        mPNGItem.addActionListener(this);
        mFileMenu.add(mPNGItem);
        if (controller.getIsJava2()) {
            // Page Setup and Print share the letter P: Page Setup passes true and so also needs
            // Shift. This item and the printing resolution menu exist only when getIsJava2 is
            // true, and every later use repeats that test because otherwise the fields are null.
            mPageSetupItem = new MenuItem("Page Setup", new MenuShortcut('P', true));
            mPageSetupItem.addActionListener(this);
            mFileMenu.add(mPageSetupItem);
        }
        mPrintItem = new MenuItem("Print", new MenuShortcut('P', false));
        mPrintItem.addActionListener(this);
        mFileMenu.add(mPrintItem);
//
//	Add Quit menu item unless Macintosh Mac OS X or later
//
        if (System.getProperty("os.name").substring(0,3).equalsIgnoreCase("mac")) {
                mQuitItem = new MenuItem("Quit", new MenuShortcut('Q', false));
        }
        else {
                mQuitItem = new MenuItem("Exit");
        }
        mQuitItem.addActionListener(this);
        String os = System.getProperty("os.name");
        boolean macOSX = false;
        // The length test keeps substring(0, 8) from throwing on an os.name shorter than eight
        // characters.
        if (os.length() >= 8)
                macOSX =(os.substring(0,8).equalsIgnoreCase("mac os x"));
        // For 'Mac OS X' the Quit item is created and listened to but not added to the File menu,
        // while a name that starts with 'mac' but is not 'mac os x' gets Quit added.
        if (!macOSX) mFileMenu.add(mQuitItem);
//
// Add to menu bar
//
        mMenuBar.add(mFileMenu);

// Window menu
        mWindowsMenu = new Menu("Windows");

//------------------------------

        mDefaultDisplaySizeItem = new MenuItem("Default display size");
        mDefaultDisplaySizeItem.addActionListener(this);
        mWindowsMenu.add(mDefaultDisplaySizeItem);

//
// Large display size, only when enabled
//
        if (mLargeSizeEnabled) {
                mLargeSizeItem = new MenuItem("Large display size");
                mLargeSizeItem.addActionListener(this);
                mWindowsMenu.add(mLargeSizeItem);
        }

//------------------------------

	mSetDisplaySizeItem = new MenuItem("Set display size");
	mSetDisplaySizeItem.addActionListener(this);
	mWindowsMenu.add(mSetDisplaySizeItem);

//------------------------------

        mDisplayMenu = new Menu("Display");

        // The two Display items start with empty labels, and the Grid and Captions items below
        // start with a single space. addMenus never calls updateDisplayMenu, updateGridMenu or
        // updateCaptionsMenu, so these labels stay blank until a caller does.
        mFullSizeItem = new MenuItem();
        mFullSizeItem.addActionListener(this);
        mDisplayMenu.add(mFullSizeItem);
        mNormalSizeItem = new MenuItem();
        mNormalSizeItem.addActionListener(this);
        mDisplayMenu.add(mNormalSizeItem);

        mWindowsMenu.add(mDisplayMenu);

//------------------------------

        mGridMenu = new Menu("Coordinate Grid");

        mGridItem = new MenuItem(" ");
        mGridItem.addActionListener(this);
        mGridMenu.add(mGridItem);
        mNoGridItem = new MenuItem(" ");
        mNoGridItem.addActionListener(this);
        mGridMenu.add(mNoGridItem);

        mWindowsMenu.add(mGridMenu);

//------------------------------

        mCaptionsMenu = new Menu("Captions");
            
        mCaptionsItem = new MenuItem(" ");
        mCaptionsItem.addActionListener(this);
        mCaptionsMenu.add(mCaptionsItem);
        mNoCaptionsItem = new MenuItem(" ");
        mNoCaptionsItem.addActionListener(this);
        mCaptionsMenu.add(mNoCaptionsItem);

        mWindowsMenu.add(mCaptionsMenu);

//------------------------------

	mWindowsMenu.addSeparator();

	// These items create new windows through the controller. enableMenus turns them on with or
	// without a plot, and disableMenus turns them off only when disableWindowItems is true.
	mBifurcationItem = new MenuItem("New Bifurcation Diagrams");
	mBifurcationItem.addActionListener(this);
	mWindowsMenu.add(mBifurcationItem);
	mFourierItem = new MenuItem("New Fourier Analysis");
	mFourierItem.addActionListener(this);
	mWindowsMenu.add(mFourierItem);
	mGraphicalItem = new MenuItem("New Graphical Analysis");
	mGraphicalItem.addActionListener(this);
	mWindowsMenu.add(mGraphicalItem);
	mIterateItem = new MenuItem("New Iterations (1d)");
	mIterateItem.addActionListener(this);
	mWindowsMenu.add(mIterateItem);
	mIterate2dItem = new MenuItem("New Iterations (2d)");
	mIterate2dItem.addActionListener(this);
	mWindowsMenu.add(mIterate2dItem);
	mLyapunovItem = new MenuItem("New Lyapunov Exponents");
	mLyapunovItem.addActionListener(this);
	mWindowsMenu.add(mLyapunovItem);
	mOrbitsItem = new MenuItem("New ODE Orbits");
	mOrbitsItem.addActionListener(this);
	mWindowsMenu.add(mOrbitsItem);
	mPoincareItem = new MenuItem("New Poincare Sections");
	mPoincareItem.addActionListener(this);
	mWindowsMenu.add(mPoincareItem);
	mReturnMapsItem = new MenuItem("New Return Maps");
	mReturnMapsItem.addActionListener(this);
	mWindowsMenu.add(mReturnMapsItem);

	mWindowsMenu.addSeparator();
	// Key 0 brings the main frame forward; keys 1 to 9 are left for the open-window items that
	// updateWindowsMenu appends below this item.
	mAppChaosItem = new MenuItem("Chaos for Java", new MenuShortcut('0',false));
	mAppChaosItem.addActionListener(this);
	mWindowsMenu.add(mAppChaosItem);
//
// Add to menu bar
//
        mMenuBar.add(mWindowsMenu);

//
// Windows shortcuts
//
        mWindowsShortcut[0] = new MenuShortcut('1',false);
        mWindowsShortcut[1] = new MenuShortcut('2',false);
        mWindowsShortcut[2] = new MenuShortcut('3',false);
        mWindowsShortcut[3] = new MenuShortcut('4',false);
        mWindowsShortcut[4] = new MenuShortcut('5',false);
        mWindowsShortcut[5] = new MenuShortcut('6',false);
        mWindowsShortcut[6] = new MenuShortcut('7',false);
        mWindowsShortcut[7] = new MenuShortcut('8',false);
        mWindowsShortcut[8] = new MenuShortcut('9',false);

//
// Preferences menu
//
        mPreferencesMenu = new Menu("Preferences");

        mLoadPreferencesItem = new MenuItem("Load Preferences");
        mLoadPreferencesItem.addActionListener(this);
        mPreferencesMenu.add(mLoadPreferencesItem);
        mSavePreferencesItem = new MenuItem("Save Current Preferences");
        mSavePreferencesItem.addActionListener(this);
        mPreferencesMenu.add(mSavePreferencesItem);

        mDefaultPreferencesItem = new MenuItem("Restore Default Preferences");
        mDefaultPreferencesItem.addActionListener(this);
        mPreferencesMenu.add(mDefaultPreferencesItem);

// Window font submenu

        mWindowFontMenu = new Menu("Window Font");

        mWindowFontNameMenu = new Menu("Name");
        // The window and plot font name menus are built from the same controller list, so at each
        // index both arrays hold the same label. actionPerformed relies on this by testing both
        // arrays in one loop.
        mWindowFontNameItem = new MenuItem[controller.getFontNameList().length];

        for (int i = 0; i < controller.getFontNameList().length; i++) {
                mWindowFontNameItem[i] = new MenuItem(controller.getFontNameList()[i]);
                mWindowFontNameItem[i].addActionListener(this);
                mWindowFontNameMenu.add(mWindowFontNameItem[i]);
        }

        // Marks the controller's current window font name with '>> <<', so the menu shows the
        // active setting from the start.
        adjustItemList(mWindowFontNameItem, controller.getFontNameList(),
                controller.getWindowFontName());
        mWindowFontMenu.add(mWindowFontNameMenu);

        mWindowFontStyleMenu = new Menu("Style");
        mWindowFontStyleItem = new MenuItem[controller.getFontStyleList().length];

        for (int i = 0; i < controller.getFontStyleList().length; i++) {
                mWindowFontStyleItem[i] = new MenuItem(controller.getFontStyleList()[i]);
                mWindowFontStyleItem[i].addActionListener(this);
                mWindowFontStyleMenu.add(mWindowFontStyleItem[i]);
        }

        adjustItemList(mWindowFontStyleItem, controller.getFontStyleList(),
                controller.getWindowFontStyleName());
        mWindowFontMenu.add(mWindowFontStyleMenu);

        mWindowFontSizeMenu = new Menu("Size");
        // Unlike the plot size menu, which uses the whole size list, this menu always takes the
        // first seven entries of getFontSizeList, so that list must hold at least seven.
        // enableMenus, disableMenus and actionPerformed use the same fixed count for this array.
        mWindowFontSizeItem = new MenuItem[7];

        for (int i = 0; i < 7; i++) {
            mWindowFontSizeItem[i] = new MenuItem(controller.getFontSizeList()[i]);
            mWindowFontSizeItem[i].addActionListener(this);
            mWindowFontSizeMenu.add(mWindowFontSizeItem[i]);
        }

        // adjustItemList stops at the shorter of item array and list, so only the first seven
        // sizes can be marked here.
        adjustItemList(mWindowFontSizeItem, controller.getFontSizeList(),
                controller.getWindowFontSizeName());
        mWindowFontMenu.add(mWindowFontSizeMenu);

        mPreferencesMenu.add(mWindowFontMenu);

// Plot font submenu

        mPlotFontMenu = new Menu("Plot Font");

        mPlotFontNameMenu = new Menu("Name");
        mPlotFontNameItem = new MenuItem[controller.getFontNameList().length];

        for (int i = 0; i < controller.getFontNameList().length; i++) {
                mPlotFontNameItem[i] = new MenuItem(controller.getFontNameList()[i]);
                mPlotFontNameItem[i].addActionListener(this);
                mPlotFontNameMenu.add(mPlotFontNameItem[i]);
        }

        adjustItemList(mPlotFontNameItem, controller.getFontNameList(), controller.getPlotFontName());
        mPlotFontMenu.add(mPlotFontNameMenu);

        mPlotFontStyleMenu = new Menu("Style");
        mPlotFontStyleItem = new MenuItem[controller.getFontStyleList().length];

        for (int i = 0; i < controller.getFontStyleList().length; i++) {
                mPlotFontStyleItem[i] = new MenuItem(controller.getFontStyleList()[i]);
                mPlotFontStyleItem[i].addActionListener(this);
                mPlotFontStyleMenu.add(mPlotFontStyleItem[i]);
        }

        adjustItemList(mPlotFontStyleItem, controller.getFontStyleList(), controller.getPlotFontStyleName());
        mPlotFontMenu.add(mPlotFontStyleMenu);

        mPlotFontSizeMenu = new Menu("Size");
        mPlotFontSizeItem = new MenuItem[controller.getFontSizeList().length];

        for (int i = 0; i < controller.getFontSizeList().length; i++) {
                mPlotFontSizeItem[i] = new MenuItem(controller.getFontSizeList()[i]);
                mPlotFontSizeItem[i].addActionListener(this);
                mPlotFontSizeMenu.add(mPlotFontSizeItem[i]);
        }

        adjustItemList(mPlotFontSizeItem, controller.getFontSizeList(), controller.getPlotFontSizeName());
        mPlotFontMenu.add(mPlotFontSizeMenu);

        mPreferencesMenu.add(mPlotFontMenu);

// printing DPI (Java 2 only)

        if (controller.getIsJava2()) {
                mPrintingDPIMenu = new Menu("Printing Resolution");
                // One item per DPI entry, in list order, so the item index can be passed straight
                // to updatePrintingDPI when it is chosen.
                mPrintingDPIItem = new MenuItem[controller.getPrintingDPIList().length];

                for (int i = 0; i < controller.getPrintingDPIList().length; i++) {
                        mPrintingDPIItem[i] = new MenuItem(controller.getPrintingDPIList()[i]);
                        mPrintingDPIItem[i].addActionListener(this);
                        mPrintingDPIMenu.add(mPrintingDPIItem[i]);
                }

                adjustItemList(mPrintingDPIItem, controller.getPrintingDPIList(),
                        controller.getPrintingDPIName());
                mPreferencesMenu.add(mPrintingDPIMenu);
        }

// Customize colors

        mColorsItem = new MenuItem("Colours", new MenuShortcut('K',false));
        mColorsItem.addActionListener(this);
        mPreferencesMenu.add(mColorsItem);

// Scrollbars

        mScrollbarsMenu = new Menu("Scrollbars");
        mProportionalItem = new MenuItem(" ");
        mProportionalItem.addActionListener(this);
        mScrollbarsMenu.add(mProportionalItem);

        mNonProportionalItem = new MenuItem(" ");
        mNonProportionalItem.addActionListener(this);
        mScrollbarsMenu.add(mNonProportionalItem);

        mPreferencesMenu.add(mScrollbarsMenu);

// Extension

        mExtensionMenu = new Menu("Extension");
        mExtensionItem = new MenuItem(" ");
        mExtensionItem.addActionListener(this);
        mExtensionMenu.add(mExtensionItem);

        mNoExtensionItem = new MenuItem(" ");
        mNoExtensionItem.addActionListener(this);
        mExtensionMenu.add(mNoExtensionItem);

        mPreferencesMenu.add(mExtensionMenu);

// Update

        updateProportionalMenu(controller.getProportional());
        updateExtensionMenu(controller.getHasExtension());

//
// Add to menu bar.
//
        mMenuBar.add(mPreferencesMenu);

	// The Help menu and About item exist only when os.name does not start with 'mac'. Every later
	// use of mAboutItem repeats this test.
	if (!System.getProperty("os.name").substring(0,3).equalsIgnoreCase("mac")) {

	// Help menu

		mHelpMenu = new Menu("Help");
			mAboutItem = new MenuItem("About Chaos for Java");
			mAboutItem.addActionListener(this);
		mHelpMenu.add(mAboutItem);

	// Add to menu bar.

		mMenuBar.add(mHelpMenu);
	}

// End method ...
    }

    /**
    * Enable the menu items when opening or closing a plot.
    */

    public final void enableMenus(boolean showWindow) {

    AppController controller = AppController.getInstance();

    // The same os.name test as in addMenus, because mAboutItem is null on 'mac' systems.
    if (!System.getProperty("os.name").substring(0,3).equalsIgnoreCase("mac"))
	    mAboutItem.setEnabled(true);
    mQuitItem.setEnabled(true);
    mOpenItem.setEnabled(true);

    // Items that act on the current plot are enabled only when a plot was given. With no plot they
    // keep their previous state, so after disableMenus they stay disabled.
    if (mAppPlot != null) {

            mCloseItem.setEnabled(true);
            mSaveItem.setEnabled(true);
            mSaveAsItem.setEnabled(true);
            mGIFItem.setEnabled(true);
            mJPGItem.setEnabled(true);
            mPNGItem.setEnabled(true);
            mPrintItem.setEnabled(true);

            // showWindow gates just the default display size item; the other items in this block
            // are enabled regardless of it.
            if (showWindow) {
                mDefaultDisplaySizeItem.setEnabled(true);
            }

            if (mLargeSizeEnabled) {
                mLargeSizeItem.setEnabled(true);
            }

	mSetDisplaySizeItem.setEnabled(true);

            // The Display submenu is enabled only for plots whose plot2d returns true; for other
            // plots it and its two items keep their previous state.
            if (mAppPlot.plot2d()) {

                mDisplayMenu.setEnabled(true);
                mFullSizeItem.setEnabled(true);
                mNormalSizeItem.setEnabled(true);

            }

            // Grid and Captions, unlike Display, are enabled for any plot.
            mGridMenu.setEnabled(true);
            mGridItem.setEnabled(true);
            mNoGridItem.setEnabled(true);

            mCaptionsMenu.setEnabled(true);
            mCaptionsItem.setEnabled(true);
            mNoCaptionsItem.setEnabled(true);

        }

        mBifurcationItem.setEnabled(true);
        mFourierItem.setEnabled(true);
        mGraphicalItem.setEnabled(true);
        mIterateItem.setEnabled(true);
        mIterate2dItem.setEnabled(true);
        mLyapunovItem.setEnabled(true);
        mOrbitsItem.setEnabled(true);
        mPoincareItem.setEnabled(true);
        mReturnMapsItem.setEnabled(true);

            mLoadPreferencesItem.setEnabled(true);
            mSavePreferencesItem.setEnabled(true);
            mDefaultPreferencesItem.setEnabled(true);

            // The window font menus follow canEnableWindowFontMenu instead of being forced on,
            // while the plot font menus below are always enabled. The size loop uses the fixed
            // seven from addMenus.
            mWindowFontMenu.setEnabled(controller.canEnableWindowFontMenu());
            mWindowFontNameMenu.setEnabled(controller.canEnableWindowFontMenu());
            mWindowFontStyleMenu.setEnabled(controller.canEnableWindowFontMenu());
            mWindowFontSizeMenu.setEnabled(controller.canEnableWindowFontMenu());

            for (int i = 0; i < controller.getFontNameList().length; i++) {
                    mWindowFontNameItem[i].setEnabled(controller.canEnableWindowFontMenu());
            }

            for (int i = 0; i < controller.getFontStyleList().length; i++) {
                    mWindowFontStyleItem[i].setEnabled(controller.canEnableWindowFontMenu());
            }

            for (int i = 0; i < 7; i++) {
                    mWindowFontSizeItem[i].setEnabled(controller.canEnableWindowFontMenu());
            }

            mPlotFontMenu.setEnabled(true);
            mPlotFontNameMenu.setEnabled(true);
            mPlotFontStyleMenu.setEnabled(true);
            mPlotFontSizeMenu.setEnabled(true);

            for (int i = 0; i < controller.getFontNameList().length; i++) {
                    mPlotFontNameItem[i].setEnabled(true);
            }

            for (int i = 0; i < controller.getFontStyleList().length; i++) {
                    mPlotFontStyleItem[i].setEnabled(true);
            }

            for (int i = 0; i < controller.getFontSizeList().length; i++) {
                    mPlotFontSizeItem[i].setEnabled(true);
            }

            // Page Setup and the DPI menu exist only under Java 2, so they are touched only then.
            if (controller.getIsJava2()) {
                    mPageSetupItem.setEnabled(true);
                    mPrintingDPIMenu.setEnabled(true);
                    for (int i = 0; i < controller.getPrintingDPIList().length; i++) {
                            mPrintingDPIItem[i].setEnabled(true);
                    }
            }

            if (mAppPlot != null) mColorsItem.setEnabled(true);

            mScrollbarsMenu.setEnabled(true);
            mProportionalItem.setEnabled(true);
            mNonProportionalItem.setEnabled(true);

            mExtensionMenu.setEnabled(true);
            mExtensionItem.setEnabled(true);
            mNoExtensionItem.setEnabled(true);

// End method ...
    }

    /**
    * Disable the menu items when opening or closing a plot.
    * <p>
    * One parameter is the boolean <code>disableWindowItems</code>.
    * <code>true</code> must be supplied if you wish to disable
    * the the "windows items" and the open, close and quit options.
    * Otherwise <code>false</code> must be supplied.
    */

    public final void disableMenus(boolean disableWindowItems) {

        AppController controller = AppController.getInstance();

        // The save, print, size, grid, caption, preference and font items are disabled on every
        // call. The Chaos for Java item and the open-window items are not touched by this method.
        mSaveItem.setEnabled(false);
        mSaveAsItem.setEnabled(false);
        mGIFItem.setEnabled(false);
        mJPGItem.setEnabled(false);
        mPNGItem.setEnabled(false);

        if (controller.getIsJava2()) {
                mPageSetupItem.setEnabled(false);
                mPrintingDPIMenu.setEnabled(false);
                for (int i = 0; i < controller.getPrintingDPIList().length; i++) {
                        mPrintingDPIItem[i].setEnabled(false);
                }
        }

        mPrintItem.setEnabled(false);

        mDefaultDisplaySizeItem.setEnabled(false);

        if (mLargeSizeEnabled) {
                mLargeSizeItem.setEnabled(false);
        }

	mSetDisplaySizeItem.setEnabled(false);

        // Only the two Display items are disabled unconditionally; their submenu is disabled
        // below, and only when disableWindowItems is true.
        mFullSizeItem.setEnabled(false);
        mNormalSizeItem.setEnabled(false);

        mGridMenu.setEnabled(false);
        mGridItem.setEnabled(false);
        mNoGridItem.setEnabled(false);

        mCaptionsMenu.setEnabled(false);
        mCaptionsItem.setEnabled(false);
        mNoCaptionsItem.setEnabled(false);

        mLoadPreferencesItem.setEnabled(false);
        mDefaultPreferencesItem.setEnabled(false);

        mWindowFontMenu.setEnabled(false);
        mWindowFontNameMenu.setEnabled(false);
        mWindowFontStyleMenu.setEnabled(false);
        mWindowFontSizeMenu.setEnabled(false);

        for (int i = 0; i < controller.getFontNameList().length; i++) {
                mWindowFontNameItem[i].setEnabled(false);
        }

        for (int i = 0; i < controller.getFontStyleList().length; i++) {
                mWindowFontStyleItem[i].setEnabled(false);
        }

        for (int i = 0; i < 7; i++) {
                mWindowFontSizeItem[i].setEnabled(false);
        }

        mPlotFontMenu.setEnabled(false);
        mPlotFontNameMenu.setEnabled(false);
        mPlotFontStyleMenu.setEnabled(false);
        mPlotFontSizeMenu.setEnabled(false);

        for (int i = 0; i < controller.getFontNameList().length; i++) {
                mPlotFontNameItem[i].setEnabled(false);
        }

        for (int i = 0; i < controller.getFontStyleList().length; i++) {
                mPlotFontStyleItem[i].setEnabled(false);
        }

        for (int i = 0; i < controller.getFontSizeList().length; i++) {
                mPlotFontSizeItem[i].setEnabled(false);
        }

        mColorsItem.setEnabled(false);

        mSavePreferencesItem.setEnabled(false);

        mScrollbarsMenu.setEnabled(false);
        mProportionalItem.setEnabled(false);
        mNonProportionalItem.setEnabled(false);

        mExtensionMenu.setEnabled(false);
        mExtensionItem.setEnabled(false);
        mNoExtensionItem.setEnabled(false);

        // Open, Close, Quit, the Display submenu, the new-window items and About go off only in
        // this branch, so a false argument leaves the user able to open, close, quit and create
        // windows.
        if (disableWindowItems) {
                mOpenItem.setEnabled(false);
                mCloseItem.setEnabled(false);
                mQuitItem.setEnabled(false);

                mDisplayMenu.setEnabled(false);

                mBifurcationItem.setEnabled(false);
                mFourierItem.setEnabled(false);
                mGraphicalItem.setEnabled(false);
                mIterateItem.setEnabled(false);
                mIterate2dItem.setEnabled(false);
                mLyapunovItem.setEnabled(false);
                mOrbitsItem.setEnabled(false);
                mPoincareItem.setEnabled(false);
                mReturnMapsItem.setEnabled(false);

            if (!System.getProperty("os.name").substring(0,3).equalsIgnoreCase("mac"))
                    mAboutItem.setEnabled(false);
        }

// End method ...
    }

    /** Deal with actions on the menu.
    * <p>
    * This method implements the handler of menu events.
    *
    * @param	event
    *           The event fired.
    */

    public final void actionPerformed(ActionEvent event) {

//
// Connect to controller
//
    AppController controller = AppController.getInstance();

//
// Respond
//
    if (event.getSource() == mAboutItem) {
        controller.handleAbout();
    }

    // Each test is a separate if rather than an else-if chain, so every test runs for each event,
    // and only the branch whose field is the source acts. Fields left null, such as Page Setup
    // without Java 2 or About on 'mac' systems, never equal a real event source.
    if (event.getSource() == mOpenItem) {
        controller.handleOpenFile();
    }

    if (event.getSource() == mQuitItem) {
        controller.handleQuit();
    }

    if (event.getSource() == mPageSetupItem) {
        controller.handlePageSetup();
    }

    if (event.getSource() == mCloseItem) {
        // Plot-only items send a fixed code, between 103 and 120, with 0 as second argument to
        // mAppPlot.listenToMessage; the plot decides what each code does.
        mAppPlot.listenToMessage(103, 0);
    }

    if (event.getSource() == mSaveItem) {
        mAppPlot.listenToMessage(104, 0);
    }

    if (event.getSource() == mSaveAsItem) {
        mAppPlot.listenToMessage(105, 0);
    }

    if (event.getSource() == mGIFItem) {
        mAppPlot.listenToMessage(106, 0);
    }

    if (event.getSource() == mJPGItem) {
        mAppPlot.listenToMessage(107, 0);
    }

    if (event.getSource() == mPNGItem) {
        mAppPlot.listenToMessage(108, 0);
    }

    if (event.getSource() == mPrintItem) {
        mAppPlot.listenToMessage(109, 0);
    }

    if (event.getSource() == mColorsItem) {
        mAppPlot.listenToMessage(111, 0);
    }

    if (event.getSource() == mDefaultDisplaySizeItem) {
        mAppPlot.listenToMessage(112, 0);
    }

    // The same flag test as in addMenus, so mLargeSizeItem is only compared when it was built.
    if (mLargeSizeEnabled) {
            if (event.getSource() == mLargeSizeItem) {
                    mAppPlot.listenToMessage(113, 0);
            }
    }

    if (event.getSource() == mSetDisplaySizeItem) {
	mAppPlot.listenToMessage(114, 0);
    }

    if (event.getSource() == mFullSizeItem) {
                mAppPlot.listenToMessage(115, 0);
                // After forwarding, the pair is relabelled so the chosen option carries the
                // marker; choosing Full size, for example, gives '>> Full size <<' and 'Framed'.
                updateDisplayMenu(true);
    }

    if (event.getSource() == mNormalSizeItem) {
                mAppPlot.listenToMessage(116, 0);
                updateDisplayMenu(false);
    }

    if (event.getSource() == mGridItem) {
                mAppPlot.listenToMessage(117, 0);
                // Same pattern as the Display pair: forward the code, then mark Show and unmark
                // Don't Show.
                updateGridMenu(true);
    }

    if (event.getSource() == mNoGridItem) {
                mAppPlot.listenToMessage(118, 0);
                updateGridMenu(false);
    }

    if (event.getSource() == mCaptionsItem) {
                mAppPlot.listenToMessage(119, 0);
                updateCaptionsMenu(true);
    }

    if (event.getSource() == mNoCaptionsItem) {
                mAppPlot.listenToMessage(120, 0);
                updateCaptionsMenu(false);
    }

    if (event.getSource() == mBifurcationItem) {
        // New-window items send codes 201 to 209 to the controller instead of the plot, so they
        // work in a menu built without a plot.
        controller.listenToMessage(201, 0);
    }

    if (event.getSource() == mFourierItem) {
        controller.listenToMessage(202, 0);
    }

    if (event.getSource() == mGraphicalItem) {
        controller.listenToMessage(203, 0);
    }

    if (event.getSource() == mIterateItem) {
        controller.listenToMessage(204, 0);
    }

    if (event.getSource() == mIterate2dItem) {
        controller.listenToMessage(205, 0);
    }

    if (event.getSource() == mLyapunovItem) {
        controller.listenToMessage(206, 0);
    }

    if (event.getSource() == mOrbitsItem) {
        controller.listenToMessage(207, 0);
    }

    if (event.getSource() == mPoincareItem) {
        controller.listenToMessage(208, 0);
    }

    if (event.getSource() == mReturnMapsItem) {
        controller.listenToMessage(209, 0);
    }

    if (event.getSource() == mAppChaosItem) {
        // The argument tells frameToFront whether os.name starts with 'mac'.
        controller.frameToFront(System.getProperty("os.name").substring(0,3).equalsIgnoreCase("mac"));
    }

    // Only the first mNumberOfOpenWindows items are compared. Entries beyond that count can remain
    // from a longer earlier list and are ignored. The matching window is shown and then raised.
    if (mNumberOfOpenWindows > 0) {
            for (int i = 0; i < mNumberOfOpenWindows; i++) {
                if (event.getSource() == mOpenWindowItems[i]) {
                Window currentWindow = mOpenWindows[i];
                currentWindow.show();
                currentWindow.toFront();
        }

        }

    }

        if (event.getSource() == mLoadPreferencesItem) {
        controller.handleLoadPreferences();
    }

        if (event.getSource() == mSavePreferencesItem) {
        controller.handleSavePreferences();
    }

        if (event.getSource() == mDefaultPreferencesItem) {
        controller.handleDefaultPreferences();
    }

        // The chosen item's index goes straight to the controller, which matches because the items
        // were built in list order.
        if (controller.getIsJava2()) {
                for (int i = 0; i < controller.getPrintingDPIList().length; i++) {
                        if (event.getSource() == mPrintingDPIItem[i]) {
                                controller.updatePrintingDPI(i);
                        }
                }
        }

        // Window and plot name items come from the same list, so one loop over its length checks
        // both arrays.
        for (int i = 0; i < controller.getFontNameList().length; i++) {
                if (event.getSource() == mWindowFontNameItem[i]) {
                        controller.updateWindowFontName(i);
                }
                if (event.getSource() == mPlotFontNameItem[i]) {
                        controller.updatePlotFontName(i);
                }
        }

        for (int i = 0; i < controller.getFontStyleList().length; i++) {
                if (event.getSource() == mWindowFontStyleItem[i]) {
                        controller.updateWindowFontStyle(i);
                }
                if (event.getSource() == mPlotFontStyleItem[i]) {
                        controller.updatePlotFontStyle(i);
                }
        }

        // The window size array always has seven entries, so its loop uses seven. The plot size
        // array is sized from the list and gets its own loop.
        for (int i = 0; i < 7; i++) {
                if (event.getSource() == mWindowFontSizeItem[i]) {
                        controller.updateWindowFontSize(i);
                }
        }

        for (int i = 0; i < controller.getFontSizeList().length; i++) {
                if (event.getSource() == mPlotFontSizeItem[i]) {
                        controller.updatePlotFontSize(i);
                }
        }

        // The preference changes only when the choice differs from the current setting, and the
        // extension flag is passed through unchanged. For example, with proportional false and
        // extension true, choosing Proportional calls updatePreferences(true, true). This handler
        // does not relabel the items; that happens only through updateProportionalMenu.
        if (event.getSource() == mProportionalItem) {
                if (controller.getProportional() == false) {
                controller.updatePreferences(true, controller.getHasExtension());
                }
        }

        if (event.getSource() == mNonProportionalItem) {
                if (controller.getProportional() == true) {
                controller.updatePreferences(false, controller.getHasExtension());
                }
        }

        // Mirror of the scrollbar case: the proportional flag is carried over and
        // updatePreferences runs only on a real change; relabelling is left to
        // updateExtensionMenu.
        if (event.getSource() == mExtensionItem) {
                if (controller.getHasExtension() == false) {
                controller.updatePreferences(controller.getProportional(), true);
                }
        }

        if (event.getSource() == mNoExtensionItem) {
                if (controller.getHasExtension() == true) {
                controller.updatePreferences(controller.getProportional(), false);
                }
        }

// End method ...
    }

    /**
    * Update the printing DPI submenu.
    */
    public final void updatePrintingDPIMenu() {
    // Does nothing unless getIsJava2 is true, since the DPI items exist only then.
    AppController controller = AppController.getInstance();
        if (controller.getIsJava2()) {
                adjustItemList(mPrintingDPIItem, controller.getPrintingDPIList(),
                    controller.getPrintingDPIName());
        }
    }

    /**
    * Update the window font menu.
    */
    public final void updateWindowFontMenu() {
    // Moves the '>> <<' marker to the controller's current window font name, style and size,
    // taking labels afresh from the controller lists on each call.
    AppController controller = AppController.getInstance();
        adjustItemList(mWindowFontNameItem, controller.getFontNameList(),
                    controller.getWindowFontName());
        adjustItemList(mWindowFontStyleItem, controller.getFontStyleList(),
                    controller.getWindowFontStyleName());
        adjustItemList(mWindowFontSizeItem, controller.getFontSizeList(),
                    controller.getWindowFontSizeName());
    }

    /**
    * Update the plot font menu.
    */
    public final void updatePlotFontMenu() {
    // Same as updateWindowFontMenu for the plot font arrays, whose size array follows the whole
    // size list instead of a fixed seven.
    AppController controller = AppController.getInstance();
        adjustItemList(mPlotFontNameItem, controller.getFontNameList(),
                    controller.getPlotFontName());
        adjustItemList(mPlotFontStyleItem, controller.getFontStyleList(),
                    controller.getPlotFontStyleName());
        adjustItemList(mPlotFontSizeItem, controller.getFontSizeList(),
                    controller.getPlotFontSizeName());
    }

    /**
    * Update the Proportional/Non proportional menus.
    *
    * @param	bool
    *           Variable indicating state.
    */

    public final void updateProportionalMenu(boolean bool) {
    // true marks Proportional and unmarks Non Proportional, false does the reverse, so exactly one
    // of the pair carries the marker.
    if (bool == true) {
                mProportionalItem.setLabel(">> Proportional <<");
                mNonProportionalItem.setLabel("Non Proportional");
    }
    else {
                mProportionalItem.setLabel("Proportional");
                mNonProportionalItem.setLabel(">> Non Proportional <<");
    }
    }

    /**
    * Update the extension menus.
    *
    * @param	bool
    *           Variable indicating state.
    */

    public final void updateExtensionMenu(boolean bool) {
        // Same two-way labelling as updateProportionalMenu, applied to the extension pair.
        if (bool == true) {
                mExtensionItem.setLabel(">> Add .cfj to files <<");
                mNoExtensionItem.setLabel("Don't add .cfj to files");
        }
        else {
                mExtensionItem.setLabel("Add .cfj to files");
                mNoExtensionItem.setLabel(">> Don't add .cfj to files <<");
        }
    }

    /**
    * Update the "Grid" menus.
    *
    * @param	bool
    *           Variable indicating state.
    */

    public final void updateGridMenu(boolean bool) {
    // Replaces the single-space placeholders from addMenus, with exactly one of the pair marked.
    if (bool == true) {
                mGridItem.setLabel(">> Show <<");
                mNoGridItem.setLabel("Don't Show");
    }
    else {
                mGridItem.setLabel("Show");
                mNoGridItem.setLabel(">> Don't Show <<");
    }
    }

    /**
    * Update the "Captions" menus.
    *
    * @param	bool
    *           Variable indicating state.
    */

    public final void updateCaptionsMenu(boolean bool) {
    // Replaces the single-space placeholders from addMenus, with exactly one of the pair marked.
    if (bool == true) {
                mCaptionsItem.setLabel(">> Show <<");
                mNoCaptionsItem.setLabel("Don't Show");
    }
    else {
                mCaptionsItem.setLabel("Show");
                mNoCaptionsItem.setLabel(">> Don't Show <<");
    }
    }

    /**
    * Update the "Display" menus.
    *
    * @param	bool
    *           Variable indicating state.
    */

    public final void updateDisplayMenu(boolean bool) {
    // Replaces the empty labels from addMenus; true marks Full size, false marks Framed.
    if (bool == true) {
                mFullSizeItem.setLabel(">> Full size <<");
                mNormalSizeItem.setLabel("Framed");
    }
    else {
                mFullSizeItem.setLabel("Full size");
                mNormalSizeItem.setLabel(">> Framed <<");
    }
    }

    /**
    * Update Windows menu to include the windows currently open
    * in the controller.
    */

    public final void updateWindowsMenu() {

    // Typed as Controller, so only getWindowCount and getWindowAt are used. Each window returned
    // is cast to AppPlot for its title and stored as a Plot, which the assignment in
    // actionPerformed requires to be a Window.
    Controller controller = AppController.getInstance();

//
// Remove previous items (eventually)
//
            if (mNumberOfOpenWindows > 0) {
            // Old items are removed using the previous count, before mNumberOfOpenWindows is
            // overwritten, so the menu never keeps items from the earlier list.
            for (int i = 0; i < mNumberOfOpenWindows; i++) {
                mWindowsMenu.remove(mOpenWindowItems[i]);
                }

            }

//
// Set number of open windows
//
        mNumberOfOpenWindows = controller.getWindowCount();
//
// Build Windows items
//
        if (mNumberOfOpenWindows > 0) {

            // The arrays grow only when the new count exceeds their length and never shrink. For
            // example, after 5 windows and then 3, both keep length 5 and only entries 0 to 2 are
            // rebuilt and used.
            if (mNumberOfOpenWindows > mOpenWindowItems.length) {
                mOpenWindowItems = new MenuItem[mNumberOfOpenWindows];
                mOpenWindows = new Plot[mNumberOfOpenWindows];
            }

            for (int i = 0; i < mNumberOfOpenWindows; i++) {
                AppPlot plot = (AppPlot)controller.getWindowAt(i);
                String title = plot.getTitle();
                // The first nine items get shortcuts 1 to 9. With 11 windows, for example, items 0
                // to 8 have shortcuts and items 9 and 10 have none.
                if (i < 9) {
                        mOpenWindowItems[i] = new MenuItem(title, mWindowsShortcut[i]);
                }
                else {
                        mOpenWindowItems[i] = new MenuItem(title);
                }
                // New MenuItem objects are created on every rebuild, and this object is registered
                // on each, because actionPerformed matches events against the current array
                // entries.
                mOpenWindows[i] = (Plot)controller.getWindowAt(i);
                mOpenWindowItems[i].addActionListener(this);
                mWindowsMenu.add(mOpenWindowItems[i]);
            }


        }

// end method ...
    }

    /**
    * Adjust the List of Items in a menu.
    *
    * @param	menuItemVector
    *				   The MenuItem array.
    * @param	labelStringVector
    *				   The string label array.
    * @param	currentString
    *				   The indicator of current value.
    */

    private void adjustItemList(MenuItem[] menuItemVector,
                                String[] labelStringVector,
                                String currentString) {

    // Works only up to the shorter of the two arrays, so extra items keep their old labels and
    // extra strings are ignored.
    int length = Math.min(menuItemVector.length, labelStringVector.length);

    for (int i = 0; i < length; i++) {
            // The item whose label equals currentString becomes '>> label <<' and the rest get the
            // bare label. For example, labels 10, 12 and 14 with current 12 give '10', '>> 12 <<'
            // and '14'. When nothing matches, including a null currentString, every item is left
            // unmarked.
            if (labelStringVector[i].equals(currentString)) {
                    menuItemVector[i].setLabel(
                    new StringBuffer(">> ")
                    .append(labelStringVector[i])
                    .append(" <<")
                    .toString());
            }
            else {
                    menuItemVector[i].setLabel(labelStringVector[i]);
            }
    }

// end method
    }

// end class ...
}
