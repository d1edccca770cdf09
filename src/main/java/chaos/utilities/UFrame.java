package chaos.utilities;

import chaos.app.AppMenus;
import chaos.interfaces.IListener;
import chaos.plot.AppPlot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.MenuBar;
import java.awt.Point;

/**
 * This is a class used to display the Frame box.
 */
public class UFrame extends Frame implements LayoutManager {
  public static final Color sGrey6 = new Color(96, 96, 96);
  public static final Color sGrey8 = new Color(128, 128, 128);
  public static final Color sGrey10 = new Color(160, 160, 160);
  public static final Color sGrey11 = new Color(176, 176, 176);
  public static final Color sGrey13 = new Color(208, 208, 208);
  public static final Color sGrey14 = new Color(224, 224, 224);
  public static final Color sGrey15 = new Color(240, 240, 240);
  public static final Color sProgressBar = new Color(128, 160, 255);

  private static int sExtraInset;
  private static int sTopInset = 0;
  private static int sLeftInset = 0;
  private static int sBottomInset = 0;
  private static int sRightInset = 0;

  private boolean mIsResizable;
  private boolean mCenterInScreen;
  private boolean mHasMinimizeBox;
  private boolean mHasMaximizeBox;
  private boolean mCanShowInTaskbar;
  private boolean mRunAsApplication;
  private boolean mOkToTrash;
  private int mWidth = 0;
  private int mHeight = 0;
  private AppMenus mAppMenus;
  IListener mListener;

  /**
   * Return the extra inset.
   */
  public static int getExtraInset() {
    return sExtraInset;
  }

  /**
   * Get the operating system details.
   * @return Returns a string with details for the OS.
   */
  public static String getOSDetails() {
    return new StringBuffer(String.valueOf(System.getProperty("os.arch"))).append(" running ").append(System.getProperty(
       "os.name")).toString();
  }

  /**
   * Get the operating details.
   * @return Returns a string with details for the Java VM.
   */
  public static String getVMDetails() {
    return new StringBuffer("Java version ").append(System.getProperty(
       "java.version")).append(" by ").append(System.getProperty("java.vendor")).toString();
  }

  /**
   * Check if platform is a Macintosh.
   * @return Returns true if the platform is a Macintosh.
   */
  public static boolean isMac() {
    // These tests take a fixed-length prefix of the property, so a shorter os.name or java.vendor
    // throws StringIndexOutOfBoundsException.
    return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase(
       "mac");
  }

  /**
   * Check if platform is a Macintosh OS X.
   * @return Returns true if the platform is a Macintosh running OS X.
   */
  public static boolean isMacOSX() {
    String s = System.getProperty("os.name");
    if (s.length() < 8)
      return false;

    return s.substring(0, 8).equalsIgnoreCase("mac os x");
  }

  /**
   * Check if platform is an older Macintosh.
   * @return Returns true if the platform is an older Macintosh.
   */
  public static boolean isClassicMac() {
    if (System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("mac")) {
      String s = System.getProperty("os.name");
      if (s.length() < 8)
        return true;

      return !s.substring(0, 8).equalsIgnoreCase("mac os x");
    }
    return false;
  }

  /**
   * Check if platform is a Windows.
   * @return Returns true if the platform is Windows.
   */
  public static boolean isWindows() {
    return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase(
       "win");
  }

  /**
   * Check if platform is a Microsoft Java.
   * @return Returns true if the platform is running Microsoft Java.
   */
  public static boolean isMSJava() {
    return System.getProperty("java.vendor").substring(0, 5).equalsIgnoreCase(
       "micro");
  }

  /**
   * Get the name of the preferred font for this platform. (Uses Dialog font
   * for Windows, but Geneva for Macintosh.)
   * @return Returns the name of the font.
   */
  public static String getDefaultFontName() {
    if (System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("mac")) {
      String s = System.getProperty("os.name");
      if (s.length() < 8)
        return "Geneva";

      // Classic Mac, where os.name is shorter than 8 characters or does not start with "mac os x",
      // uses Geneva; all others use Dialog.
      return !s.substring(0, 8).equalsIgnoreCase("mac os x") ? "Geneva" : "Dialog";
    }
    return "Dialog";
  }

  /**
   * Get the size of the preferred font for this platform. (Uses a smaller font
   * unless on Mac OS X or on Windows with a non-Microsoft Java.)
   * @return Returns the size of the font.
   */
  public static int getDefaultFontSize() {
    String s = System.getProperty("os.name");
    // Mac OS X gets size 11. Windows gets 10 only with a vendor beginning "micro", otherwise 11.
    // Every other platform gets 10.
    if (s.length() < 8 || !s.substring(0, 8).equalsIgnoreCase("mac os x"))
      if (System.getProperty("os.name").substring(0, 3).equalsIgnoreCase(
         "win"))
      {
        if (System.getProperty("java.vendor").substring(0, 5).equalsIgnoreCase(
           "micro"))
          return 10;
      } else {
        return 10;
      }
    return 11;
  }

  /**
   * Set whether or not frame should be resizeable.
   */
  public void setIsResizable(boolean resizable) {
    mIsResizable = resizable;
  }

  /**
   * Set whether or not dialog should be centered in the screen.
   */
  public void setCenterInScreen(boolean centerInScreen) {
    mCenterInScreen = centerInScreen;
  }

  /**
   * Set whether or not dialog should have a maximize box.
   */
  public void setHasMaximizeBox(boolean hasBox) {
    mHasMaximizeBox = hasBox;
  }

  /**
   * Set whether or not dialog should have a minimize box.
   */
  public void setHasMinimizeBox(boolean hasBox) {
    mHasMinimizeBox = hasBox;
  }

  /**
   * Set whether or not app can show in taskbar.
   */
  public void setCanShowInTaskbar(boolean canShowInTaskbar) {
    mCanShowInTaskbar = canShowInTaskbar;
  }

  /**
   * Set whether or not app runs as an application.
   */
  public void setRunAsApplication(boolean runAsApplication) {
    mRunAsApplication = runAsApplication;
  }

  /**
   * Set whether or not app is ok to trash.
   */
  public void setOkToTrash(boolean okToTrash) {
    mOkToTrash = okToTrash;
  }

  /**
   * Create a frame with the specified label and instance of a class that
   * listens for messages.
   */
  public UFrame(String label, IListener listener) {
    super(label);
    mListener = listener;
    setLayout(this);
    this.addWindowListener(new UFrameWindowListener(this));

    // Classic Mac gets no extra inset, all other platforms get one.
    if (System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("mac")) {
      String s = System.getProperty("os.name");
      if (s.length() < 8 || !s.substring(0, 8).equalsIgnoreCase("mac os x")) {
        sExtraInset = 0;
        return;
      }
    }

    sExtraInset = 1;
  }

  /**
   * Required layout manager function.
   */
  public final void addLayoutComponent(String name, Component c) {
  }

  /**
   * Required layout manager function.
   */
  public final void removeLayoutComponent(Component c) {
  }

  /**
   * Required layout manager function.
   */
  public final Dimension preferredLayoutSize(Container parent) {
    return new Dimension(0, 0);
  }

  /**
   * Required layout manager function.
   */
  public final Dimension minimumLayoutSize(Container parent) {
    return new Dimension(0, 0);
  }

  /**
   * Redo layout when something is removed or added to panel.
   */
  public final void layoutContainer(Container parent) {
    // Layout runs only once a component exists, since layoutFrame reads component 0.
    if (getComponentCount() > 0)
      layoutFrame();
  }

  /**
   * Used for custom layout of a Frame.
   */
  protected void layoutFrame() {
    // The child is placed the same way as in UDialog: it spreads one pixel past the insets on each
    // side, then moves in by the extra inset.
    getComponent(0).setBounds(getInsets().left - 1 + sExtraInset,
       getInsets().top - 1 + sExtraInset, getSize().width
       - getInsets().left - getInsets().right + 2 - 2 * sExtraInset,
       getSize().height - getInsets().top - getInsets().bottom + 2 - 2
       * sExtraInset);
  }

  /**
   * Used to determine if a frame's size has changed since this was last called.
   */
  protected boolean frameSizeChanged() {
    // The size is stored on every call, so a second call with no resize between returns false.
    boolean result = (getSize().width != mWidth)
       || (getSize().height != mHeight);
    mWidth = getSize().width;
    mHeight = getSize().height;
    return result;
  }

  /**
   * Handle a closing event.
   */
  public void handleClose() {
  }

  /**
   * Add the peer for a Frame.
   */
  public final void finishCreateFrame() {
    addNotify();
  }

  /**
   * Add menus (for windows).
   */
  public final void addMenus() {
    // The menu bar may be null here; in that case no help menu is set and menus are not disabled.
    mAppMenus = new AppMenus();

    MenuBar mb = mAppMenus.getMenuBar();
    if (mb != null) {
      mb.setHelpMenu(mAppMenus.getHelpMenu());
      super.setMenuBar(mAppMenus.getMenuBar());
      mAppMenus.disableMenus(true);
    }
  }

  protected void addMenus(AppPlot thePlot) {
    mAppMenus = new AppMenus(thePlot);
    // Unlike addMenus(), this overload expects a non-null menu bar.
    mAppMenus.getMenuBar().setHelpMenu(mAppMenus.getHelpMenu());
    super.setMenuBar(mAppMenus.getMenuBar());
    mAppMenus.disableMenus(true);
  }

  public final void enableMenus(boolean enableFileMenu) {
    mAppMenus.enableMenus(enableFileMenu);
  }

  public final void disableMenus(boolean disableFileMenu) {
    mAppMenus.disableMenus(disableFileMenu);
  }

  public void updatePrintingDPIMenu() {
    mAppMenus.updatePrintingDPIMenu();
  }

  public void updateWindowsMenu() {
    mAppMenus.updateWindowsMenu();
  }

  public void updateWindowFontMenu() {
    mAppMenus.updateWindowFontMenu();
  }

  public void updatePlotFontMenu() {
    mAppMenus.updatePlotFontMenu();
  }

  public void updateDisplayMenu(boolean enableHelpMenu) {
    mAppMenus.updateDisplayMenu(enableHelpMenu);
  }

  public void updateGridMenu(boolean enableHelpMenu) {
    mAppMenus.updateGridMenu(enableHelpMenu);
  }

  public void updateCaptionsMenu(boolean enableHelpMenu) {
    mAppMenus.updateCaptionsMenu(enableHelpMenu);
  }

  public void updateProportionalMenu(boolean enableHelpMenu) {
    mAppMenus.updateProportionalMenu(enableHelpMenu);
  }

  public void updateExtensionMenu(boolean enableHelpMenu) {
    mAppMenus.updateExtensionMenu(enableHelpMenu);
  }

  /**
   * Return the screen size.
   */
  public final Dimension screenSize() {
    return getToolkit().getScreenSize();
  }

  /**
   * Return the size of the frame.
   * @return An array containing the size of the frame, with values 0 being the
   *         width and 1 being the height.
   */
  public final int[] frameSize() {
    return new int[]{getSize().width, getSize().height};
  }

  /**
   * Return the frame insets.
   * @return An array containing the inset values. (0 - top, 1 - left,
   *         2 - bottom, 3 - right)
   */
  public final int[] frameInsets() {
    // Each side includes the extra inset, so the values match the space that layoutFrame leaves
    // around the child.
    return new int[]{getInsets().top + sExtraInset,
       getInsets().left + sExtraInset, getInsets().bottom + sExtraInset,
       getInsets().right + sExtraInset};
  }

  /**
   * Return the frame location.
   */
  public final Point frameLocation() {
    return getLocation();
  }

  /**
   * Save the insets for future reference.
   */
  public final void saveInsets() {
    sTopInset = getInsets().top;
    sLeftInset = getInsets().left;
    sBottomInset = getInsets().bottom;
    sRightInset = getInsets().right;
  }

  /**
   * Size the frame so it is just large enough to fit the specified size
   * (width, height).
   */
  public final void sizeFrame(int w, int h) {
    // Resizability is changed only when it differs from the stored flag.
    if (mIsResizable != isResizable())
      super.setResizable(mIsResizable);

    // Before menus are added the live insets are used. Afterwards the insets kept by saveInsets
    // are used, so saveInsets must run first or all four read 0.
    if (mAppMenus == null)
      setSize(w + 2 * sExtraInset + getInsets().left
         + getInsets().right, h + 2 * sExtraInset + getInsets().top
         + getInsets().bottom);
    else
      setSize(w + 2 * sExtraInset + sLeftInset + sRightInset, h + 2
         * sExtraInset + sTopInset + sBottomInset);
  }

  /**
   * Locate the frame at the given coordinates on the screen.
   */
  public final void locateFrame(int x, int y) {
    setLocation(new Point(x, y));
  }

  /**
   * Show and move the frame to the front.
   */
  public final void frameToFront() {
    show();
    toFront();
  }

  /**
   * Show the frame the first time.
   */
  public final void showFrame() {
    // Resizability is applied before centring so that the size centerFrame reads matches the shown
    // frame.
    super.setResizable(mIsResizable);

    if (mCenterInScreen)
      centerFrame();

    show();
  }

  /**
   * Center the frame on the screen.
   */
  public final void centerFrame() {
    Dimension dimFrame = getSize(), dimToolkit = getToolkit().getScreenSize();
    // With a 1024 by 768 screen and a 400 by 300 frame, the frame is placed at (312, 234).
    setLocation((dimToolkit.width - dimFrame.width) / 2,
       (dimToolkit.height - dimFrame.height) / 2);
  }

  /**
   * The frame itself paints nothing.
   */
  public void paint(Graphics g) {
  }

  /**
   * The frame itself updates nothing.
   */
  public void update(Graphics g) {
  }
}
