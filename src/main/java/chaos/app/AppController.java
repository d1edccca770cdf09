package chaos.app;

import chaos.dialogs.SaveDialog;
import chaos.interfaces.IListener;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.plot.windows.AppBifurcation;
import chaos.plot.windows.AppFourier;
import chaos.plot.windows.AppGraphical;
import chaos.plot.windows.AppIterate;
import chaos.plot.windows.AppIterate2d;
import chaos.plot.windows.AppLyapunov;
import chaos.plot.windows.AppOrbits;
import chaos.plot.windows.AppPoincare;
import chaos.plot.windows.AppReturnMaps;
import chaos.utilities.UFrame;
import chaos.utilities.UStream;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.PageAttributes;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.lang.reflect.Field;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * The application: its main window (which holds this panel), the preferences, the opening of new
 * and saved plot windows, the menus of every window, printing set-up, the About box and quitting.
 */
public class AppController extends Controller implements IListener
{
	// =========================================================================
	//	Constructor Members        
	// =========================================================================
	private static AppController sInstance = null;

	// The version of the files this program writes (documents and preferences).
	private static final int FILE_VERSION = 32;
	/**
	 * Preferences live in this file in the user's home folder and must begin with this header; a
	 * file with any other header is not read.
	 */
	private static final String PREFERENCES_HEADER = "CFJPrefs";
	private static final String PREFERENCES_FILE = ".CFJPreferences";

	// Base names of new windows, indexed by message - 201.
	private static final String[] sBaseName = { "Bifurcation", "Fourier", "Graphical",
		"Iterations", "Iterations2d", "Lyapunov", "Orbits", "Poincare", "ReturnMaps" };

	private String mTitle;
	private UFrame mMainFrame = null;
	private AboutBox mAboutBox = null;

	// The lists are fixed here for the life of the program: a menu item's index is its index in
	// the list.
	private String[] mFontNameList;
	/**
	 * The indices 0 to 3 are the values of Font.PLAIN, Font.BOLD, Font.ITALIC and Font.BOLD |
	 * Font.ITALIC, so a menu index serves as a style and a style as an index.
	 */
	private String[] mFontStyleList = { "Plain", "Bold", "Italic", "Bold Italic" };
	private String[] mFontSizeList = { "9", "10", "11", "12", "14", "18", "24", "36" };
	private String[] mPrintingDPIList = { "72 dpi", "150 dpi", "300 dpi", "600 dpi" };
	/**
	 * Parallel to mPrintingDPIList: the same index gives the label and its resolution.
	 */
	private int[] mPrintingDPIValue = { 72, 150, 300, 600 };

	private int mDefaultControlWidth; // Controller's control width, for the default font size
	private String mPlotFontName;
	private int mPlotFontStyle;
	private int mPlotFontSize;
	private Font mPlotFont;
	private int mPrintingDPI; // index into mPrintingDPIList
	private boolean mHasExtension;
	private PageFormat mPageFormat = null;

	private boolean mIsQuitting = false;
	private boolean mPreferencesChanged = false;

	// =========================================================================
	//	Construction               
	// =========================================================================
	/**
	 * Builds and starts the application. The second argument is not used.
	 */
	protected AppController( String sTitle, boolean bArg )
	{
		// AppMenus and every window ask for the instance, so it is stored before anything is made.
		sInstance = this;
		mTitle = sTitle;
		// The Controller's width before any font is applied, taken as the width that suits the
		// default font size.
		mDefaultControlWidth = getControlWidth();

		mFontNameList = getInstalledFonts();
		setDefaultPreferences();

		// The default colours come first, so the preferences file can replace them.
		AppPlot.initDefaultColors();

		// Saved preferences replace the defaults; an unreadable file is reported once the main
		// window exists.
		boolean bLoadFailed = getPreferencesFile().exists() && !readPreferences();

		// Every panel, dialog and window copies the window font when it is made.
		applyWindowFont();

		mMainFrame = new UFrame( sTitle, this );
		mMainFrame.finishCreateFrame();
		mMainFrame.setIsResizable( false );
		mMainFrame.setCenterInScreen( false );
		mMainFrame.setHasMinimizeBox( true );
		mMainFrame.setHasMaximizeBox( false );
		mMainFrame.setCanShowInTaskbar( true );
		mMainFrame.setRunAsApplication( true );
		mMainFrame.setOkToTrash( false );
		mMainFrame.addMenus();
		// Frames with menus are sized from the saved insets, so they are saved before any sizing.
		mMainFrame.saveInsets();
		mMainFrame.add( this );
		sizeMainFrame();
		mMainFrame.locateFrame( 10, 10 );
		mMainFrame.showFrame();
		// The real insets may be known only once the window is shown.
		mMainFrame.saveInsets();
		sizeMainFrame();

		enableMenus();

		// The alert waits until the main window is shown and has its menus.
		if ( bLoadFailed )
		{
			giveAlert( "Error reading preferences" );
		}
	}

	public static AppController getInstance()
	{
		return sInstance;
	}

	// =========================================================================
	//	Messages and windows       
	// =========================================================================
	/**
	 * 201 to 209 open a new window of each type; 103 is the main window's close box, which quits
	 * and never lets the frame itself be disposed.
	 */
	public boolean listenToMessage( int iMessage, int iParam )
	{
		// The type's base name becomes the new window's file name.
		if ( ( iMessage >= 201 ) && ( iMessage <= 209 ) )
		{
			UStream stream = new UStream();
			stream.setFileName( sBaseName[iMessage - 201] );
			newWindow( iMessage, stream );
			return true;
		}

		if ( iMessage == 103 )
		{
			handleQuit();
		}

		return false;
	}

	private AppPlot newWindow( int iType, UStream stream )
	{
		switch ( iType )
		{
			case 201:
				return new AppBifurcation( stream );
			case 202:
				return new AppFourier( stream );
			case 203:
				return new AppGraphical( stream );
			case 204:
				return new AppIterate( stream );
			case 205:
				return new AppIterate2d( stream );
			case 206:
				return new AppLyapunov( stream );
			case 207:
				return new AppOrbits( stream );
			case 208:
				return new AppPoincare( stream );
			// Also 209; any type other than 201 to 208 makes a ReturnMaps window.
			default:
				return new AppReturnMaps( stream );
		}
	}

	/**
	 * The list changes under the lock; the menus are rebuilt outside it. A window joins when its
	 * first drawing ends: its own menus get their labels, and the main window's Window Font menu
	 * follows the new count.
	 */
	public void addToWindowList( Plot PlotArg )
	{
		super.addToWindowList( PlotArg );
		updateWindowsMenu();
		mMainFrame.enableMenus( false );
		( (AppPlot)PlotArg ).enableMenus();
	}

	public void removeFromWindowList( Plot PlotArg )
	{
		super.removeFromWindowList( PlotArg );
		updateWindowsMenu();
	}

	/**
	 * Rebuilds the Windows menu of the main window and of every listed window.
	 */
	public void updateWindowsMenu()
	{
		mMainFrame.updateWindowsMenu();

		for ( int i = 0; i < getWindowCount(); i++ )
		{
			( (AppPlot)getWindowAt( i ) ).updateWindowsMenu();
		}
	}

	public void enableMenus()
	{
		mMainFrame.enableMenus( false );

		// A window still drawing keeps its menus off until its drawing ends.
		for ( int i = 0; i < getWindowCount(); i++ )
		{
			AppPlot plot = (AppPlot)getWindowAt( i );

			if ( plot.plotCanvas().drawingComplete() )
			{
				plot.enableMenus();
			}
		}

		if ( mAboutBox != null )
		{
			mAboutBox.enableMenus();
		}
	}

	public void disableMenus()
	{
		mMainFrame.disableMenus( true );

		for ( int i = 0; i < getWindowCount(); i++ )
		{
			( (AppPlot)getWindowAt( i ) ).disableMenus();
		}
	}

	void frameToFront( boolean bIsMac )
	{
		mMainFrame.frameToFront();
	}

	// =========================================================================
	//	Files                      
	// =========================================================================
	/**
	 * File > Open: reads the header of the chosen file and lets the matching window restore
	 * itself from the rest.
	 */
	void handleOpenFile()
	{
		UStream stream = new UStream();

		disableMenus();

		if ( stream.openInputStream( mMainFrame, "Open " + mTitle + " file ..." ) )
		{
			openStream( stream );
		}
		else
		{
			// A name without an open reader means the chosen file could not be read.
			if ( stream.getFileName() != null )
			{
				giveAlert( "Error opening file \"" + stream.getFileName() + "\"" );
			}
			enableMenus();
		}
	}

	/**
	 * Opens the window saved in the stream, whose reader is open at the start of the file.
	 */
	void openStream( UStream stream )
	{
		int iVersion = 25;
		int iType = 0;

		try
		{
			String sHeader = stream.readString();
			int iCode = stream.readInt();

			// Current files hold 1000 * version + window type; older ones are read as version 25.
			if ( sHeader.equals( "CFJ26+" ) )
			{
				// For example, the code 32204 gives version 32 and type 204, an Iterations window.
				iVersion = iCode / 1000;
			}

			if ( sHeader.startsWith( "CFJ" ) )
			{
				iType = iCode % 1000;
			}
		}

		catch ( Exception e )
		{
			logException( "AppController " + e );
		}

		// A failed read or a header not starting with "CFJ" leaves the type at 0, so the file is
		// refused here, as is one from a later version.
		if ( ( iType < 201 ) || ( iType > 209 ) || ( iVersion > FILE_VERSION ) )
		{
			stream.closeInputStream();
			giveAlert( "\"" + stream.getFileName() + "\" is not a " + mTitle + " file" );
			enableMenus();
			return;
		}

		stream.setFileVersion( iVersion );
		stream.setFileIsNamed( true );
		// Set before the window is made, which marks the file unsaved if it has to move or shrink
		// the window.
		stream.setFileIsSaved( true );

		AppPlot plot = newWindow( iType, stream );
		// The window reads its settings from the stream while it is made, so the reader is closed
		// only afterwards.
		stream.closeInputStream();

		if ( plot.canFinishCreate() )
		{
			enableMenus();
		}
		else
		{
			// The window has already given its alert; closing it also re-enables the menus.
			plot.handleClose();
		}
	}

	/**
	 * Files get no type or creator off the classic Mac, so there is nothing to do here.
	 */
	public void setFinderData( File file, String sExtension )
	{
	}

	public boolean getHasExtension()
	{
		return mHasExtension;
	}

	// =========================================================================
	//	Preferences                
	// =========================================================================
	private void setDefaultPreferences()
	{
		setWindowFontName( UFrame.getDefaultFontName() );
		setWindowFontStyle( Font.PLAIN );
		setWindowFontSize( UFrame.getDefaultFontSize() );
		setProportional( !UFrame.isClassicMac() );

		mPlotFontName = UFrame.getDefaultFontName();
		mPlotFontStyle = Font.PLAIN;
		mPlotFontSize = 10;
		mPlotFont = new Font( mPlotFontName, mPlotFontStyle, mPlotFontSize );

		// Index 2, the "300 dpi" entry.
		mPrintingDPI = 2;
		mHasExtension = true;
	}

	private File getPreferencesFile()
	{
		return new File( System.getProperty( "user.home" ), PREFERENCES_FILE );
	}

	/**
	 * Panels made from now on take the window font, and their controls widen or narrow with its
	 * size (the default width suits the default size).
	 */
	private void applyWindowFont()
	{
		setCurrentWindowFont( new Font( getWindowFontName(), getWindowFontStyle(),
			getWindowFontSize() ) );
		// For example, with a default size of 12 and a window size of 18 the width is 1.5 times
		// the default. The multiplication comes before the integer division, so little is lost.
		setControlWidth( mDefaultControlWidth * getWindowFontSize()
			/ UFrame.getDefaultFontSize() );
	}

	/**
	 * Reads the preferences file; on failure the current settings stay as they were.
	 */
	private boolean readPreferences()
	{
		UStream stream = new UStream();
		boolean bRead = false;

		if ( !stream.openInputStream( getPreferencesFile() ) )
		{
			return false;
		}

		try
		{
			// Every field is read before any is applied, so a file that ends among them changes
			// nothing.
			if ( stream.readString().equals( PREFERENCES_HEADER ) )
			{
				int iVersion = stream.readInt();
				boolean bProportional = stream.readBoolean();
				boolean bHasExtension = stream.readBoolean();
				String sWindowName = stream.readString();
				int iWindowStyle = stream.readInt();
				int iWindowSize = stream.readInt();
				String sPlotName = stream.readString();
				int iPlotStyle = stream.readInt();
				int iPlotSize = stream.readInt();
				String sDPI = stream.readString();

				// A file written by a later version is read but not applied.
				if ( iVersion <= FILE_VERSION )
				{
					setProportional( bProportional );
					mHasExtension = bHasExtension;
					// Values that are not in the lists are left as they were.
					if ( indexOf( mFontNameList, sWindowName ) >= 0 )
					{
						setWindowFontName( sWindowName );
					}
					if ( ( iWindowStyle >= 0 ) && ( iWindowStyle < mFontStyleList.length ) )
					{
						setWindowFontStyle( iWindowStyle );
					}
					if ( indexOf( mFontSizeList, String.valueOf( iWindowSize ) ) >= 0 )
					{
						setWindowFontSize( iWindowSize );
					}
					if ( indexOf( mFontNameList, sPlotName ) >= 0 )
					{
						mPlotFontName = sPlotName;
					}
					if ( ( iPlotStyle >= 0 ) && ( iPlotStyle < mFontStyleList.length ) )
					{
						mPlotFontStyle = iPlotStyle;
					}
					if ( indexOf( mFontSizeList, String.valueOf( iPlotSize ) ) >= 0 )
					{
						mPlotFontSize = iPlotSize;
					}
					mPlotFont = new Font( mPlotFontName, mPlotFontStyle, mPlotFontSize );
					// The resolution is stored by its label, so a saved label that is no longer in
					// the list leaves the setting as it was.
					if ( indexOf( mPrintingDPIList, sDPI ) >= 0 )
					{
						mPrintingDPI = indexOf( mPrintingDPIList, sDPI );
					}
					// The colours come last: how many the file holds depends on its version.
					AppPlot.restoreColors( stream, iVersion );
					bRead = true;
				}
			}
		}

		catch ( Exception e )
		{
			logException( "AppController " + e );
		}

		stream.closeInputStream();
		return bRead;
	}

	private boolean writePreferences()
	{
		UStream stream = new UStream();
		boolean bWritten = false;

		// Opening for input fixes the stream's folder and name (even when the file does not exist
		// yet), so the output goes to the preferences file.
		stream.openInputStream( getPreferencesFile() );
		stream.closeInputStream();

		if ( stream.openOutputStream( "" ) )
		{
			try
			{
				// The fields must stay in the same order as in readPreferences, with the colours
				// last.
				stream.writeString( PREFERENCES_HEADER );
				stream.writeInt( FILE_VERSION );
				stream.writeBoolean( getProportional() );
				stream.writeBoolean( mHasExtension );
				stream.writeString( getWindowFontName() );
				stream.writeInt( getWindowFontStyle() );
				stream.writeInt( getWindowFontSize() );
				stream.writeString( mPlotFontName );
				stream.writeInt( mPlotFontStyle );
				stream.writeInt( mPlotFontSize );
				stream.writeString( mPrintingDPIList[mPrintingDPI] );
				bWritten = AppPlot.saveColors( stream );
			}

			catch ( Exception e )
			{
				logException( "AppController " + e );
			}

			// A failed close counts as a failed write, even when every field was written.
			if ( !stream.closeOutputStream() )
			{
				bWritten = false;
			}
		}

		return bWritten;
	}

	void handleLoadPreferences()
	{
		if ( readPreferences() )
		{
			// The loaded preferences are those on disk, so quitting does not ask to save them.
			mPreferencesChanged = false;
			applyPreferences();
		}
		else
		{
			giveAlert( "Error reading preferences" );
		}
	}

	void handleSavePreferences()
	{
		if ( writePreferences() )
		{
			mPreferencesChanged = false;
		}
		else
		{
			giveAlert( "Error writing preferences" );
		}
	}

	void handleDefaultPreferences()
	{
		setDefaultPreferences();
		AppPlot.initDefaultColors();
		// The defaults are not on disk, so quitting will ask to save them.
		setPreferencesChanged();
		applyPreferences();
	}

	/**
	 * Every window and menu follows the preferences just loaded or restored.
	 */
	private void applyPreferences()
	{
		applyWindowFont();

		for ( int i = 0; i < getWindowCount(); i++ )
		{
			AppPlot plot = (AppPlot)getWindowAt( i );
			// True, as when the plot font changes, so finished plots are redrawn.
			plot.updatePreferences( getProportional(), mHasExtension, true );
			plot.updateWindowFontMenu();
		}

		mMainFrame.updatePrintingDPIMenu();
		mMainFrame.updateWindowFontMenu();
		mMainFrame.updatePlotFontMenu();
		mMainFrame.updateProportionalMenu( getProportional() );
		mMainFrame.updateExtensionMenu( mHasExtension );

		resetColorsChanged();
		sizeMainFrame();
		repaint();
	}

	/**
	 * The windows have been shown the new colours, so no later change repaints them again.
	 * (AppIterate2d's flag also clears AppPoincare's.)
	 */
	private void resetColorsChanged()
	{
		AppBifurcation.colorsChanged( false );
		AppFourier.colorsChanged( false );
		AppGraphical.colorsChanged( false );
		AppIterate.colorsChanged( false );
		AppIterate2d.colorsChanged( false );
		AppLyapunov.colorsChanged( false );
		AppOrbits.colorsChanged( false );
		AppReturnMaps.colorsChanged( false );
	}

	/**
	 * The scrollbar and extension choices.
	 */
	void updatePreferences( boolean bProportional, boolean bHasExtension )
	{
		setProportional( bProportional );
		mHasExtension = bHasExtension;

		for ( int i = 0; i < getWindowCount(); i++ )
		{
			( (AppPlot)getWindowAt( i ) ).updatePreferences( bProportional, bHasExtension, false );
		}

		mMainFrame.updateProportionalMenu( bProportional );
		mMainFrame.updateExtensionMenu( bHasExtension );

		resetColorsChanged();
		setPreferencesChanged();
	}

	public void setPreferencesChanged()
	{
		mPreferencesChanged = true;
	}

	private static int indexOf( String[] sList, String sValue )
	{
		for ( int i = 0; i < sList.length; i++ )
		{
			if ( sList[i].equals( sValue ) )
			{
				return i;
			}
		}
		return -1;
	}

	// =========================================================================
	//	Fonts and printing resolution
	// =========================================================================
	String[] getFontNameList()
	{
		return mFontNameList;
	}

	String[] getFontStyleList()
	{
		return mFontStyleList;
	}

	String[] getFontSizeList()
	{
		return mFontSizeList;
	}

	String[] getPrintingDPIList()
	{
		return mPrintingDPIList;
	}

	String getWindowFontStyleName()
	{
		// The style value is used directly as an index into mFontStyleList.
		return mFontStyleList[getWindowFontStyle()];
	}

	String getWindowFontSizeName()
	{
		return String.valueOf( getWindowFontSize() );
	}

	String getPlotFontName()
	{
		return mPlotFontName;
	}

	String getPlotFontStyleName()
	{
		return mFontStyleList[mPlotFontStyle];
	}

	String getPlotFontSizeName()
	{
		return String.valueOf( mPlotFontSize );
	}

	String getPrintingDPIName()
	{
		return mPrintingDPIList[mPrintingDPI];
	}

	public Font getPlotFont()
	{
		return mPlotFont;
	}

	/**
	 * The Java 2 printing (page setup and resolution) is always there.
	 */
	boolean getIsJava2()
	{
		return true;
	}

	/**
	 * Existing panels keep the font they were made with, so the window font may change only while
	 * no plot window is open.
	 */
	boolean canEnableWindowFontMenu()
	{
		return getWindowCount() == 0;
	}

	void updateWindowFontName( int iIndex )
	{
		setWindowFontName( mFontNameList[iIndex] );
		windowFontChanged();
	}

	void updateWindowFontStyle( int iIndex )
	{
		// The menu index is the Font style value itself.
		setWindowFontStyle( iIndex );
		windowFontChanged();
	}

	void updateWindowFontSize( int iIndex )
	{
		// Sizes are held as menu labels, so the index goes through its label to reach a number.
		setWindowFontSize( Integer.parseInt( mFontSizeList[iIndex] ) );
		windowFontChanged();
	}

	private void windowFontChanged()
	{
		applyWindowFont();

		mMainFrame.updateWindowFontMenu();
		for ( int i = 0; i < getWindowCount(); i++ )
		{
			( (AppPlot)getWindowAt( i ) ).updateWindowFontMenu();
		}

		sizeMainFrame();
		repaint();
		setPreferencesChanged();
	}

	void updatePlotFontName( int iIndex )
	{
		mPlotFontName = mFontNameList[iIndex];
		plotFontChanged();
	}

	void updatePlotFontStyle( int iIndex )
	{
		mPlotFontStyle = iIndex;
		plotFontChanged();
	}

	void updatePlotFontSize( int iIndex )
	{
		mPlotFontSize = Integer.parseInt( mFontSizeList[iIndex] );
		plotFontChanged();
	}

	private void plotFontChanged()
	{
		mPlotFont = new Font( mPlotFontName, mPlotFontStyle, mPlotFontSize );

		// Finished plots are redrawn with the new font; this also marks their font menus.
		for ( int i = 0; i < getWindowCount(); i++ )
		{
			( (AppPlot)getWindowAt( i ) ).updatePreferences( getProportional(), mHasExtension,
				true );
		}

		mMainFrame.updatePlotFontMenu();
		setPreferencesChanged();
	}

	void updatePrintingDPI( int iIndex )
	{
		mPrintingDPI = iIndex;

		mMainFrame.updatePrintingDPIMenu();
		for ( int i = 0; i < getWindowCount(); i++ )
		{
			( (AppPlot)getWindowAt( i ) ).updatePrintingDPIMenu();
		}

		setPreferencesChanged();
	}

	// =========================================================================
	//	Printing                   
	// =========================================================================
	/**
	 * Shows the page dialog and keeps the page chosen there for later print jobs.
	 */
	public void handlePageSetup()
	{
		PrinterJob job = PrinterJob.getPrinterJob();

		if ( mPageFormat == null )
		{
			mPageFormat = job.defaultPage();
		}

		disableMenus();
		mPageFormat = job.pageDialog( mPageFormat );
		enableMenus();
	}

	/**
	 * The page chosen in Page Setup and the printing resolution, for the print job.
	 */
	public PageAttributes getPageAttributes()
	{
		PageAttributes attributes = new PageAttributes();

		// The same index that names the resolution in the menu.
		attributes.setPrinterResolution( mPrintingDPIValue[mPrintingDPI] );

		if ( mPageFormat != null )
		{
			if ( mPageFormat.getOrientation() == PageFormat.PORTRAIT )
			{
				attributes.setOrientationRequested(
					PageAttributes.OrientationRequestedType.PORTRAIT );
			}
			else
			{
				attributes.setOrientationRequested(
					PageAttributes.OrientationRequestedType.LANDSCAPE );
			}

			// The paper is named as a standard size, which PageAttributes knows by the same name.
			MediaSizeName paper = MediaSize.findMedia(
				(float)( mPageFormat.getPaper().getWidth() / 72.0 ),
				(float)( mPageFormat.getPaper().getHeight() / 72.0 ), MediaSize.INCH );
			Field[] media = PageAttributes.MediaType.class.getFields();

			// With no standard size, or no name that matches, the media stays the PageAttributes
			// default.
			for ( int i = 0; ( paper != null ) && ( i < media.length ); i++ )
			{
				try
				{
					// The fields are static, so they are read with no object.
					Object type = media[i].get( null );

					if ( type.toString().equals( paper.toString() ) )
					{
						attributes.setMedia( (PageAttributes.MediaType)type );
						break;
					}
				}

				catch ( Exception e )
				{
					logException( "AppController " + e );
				}
			}
		}

		return attributes;
	}

	// =========================================================================
	//	About, alerts and quitting 
	// =========================================================================
	void handleAbout()
	{
		// There is only ever one About box; a second request brings it to the front.
		if ( mAboutBox == null )
		{
			mAboutBox = new AboutBox();
			mAboutBox.enableMenus();
		}
		else
		{
			mAboutBox.toFront();
		}
	}

	/**
	 * The About box is closing (it stops its animation and disposes its own frame).
	 */
	void cancelAbout()
	{
		// This lets the next About request make a new box.
		mAboutBox = null;
	}

	/**
	 * Shows a message over the main window and returns once it is dismissed.
	 */
	public void giveAlert( String sMessage )
	{
		new Alert( mMainFrame, sMessage );
	}

	public boolean getIsQuitting()
	{
		return mIsQuitting;
	}

	public void stopQuitting()
	{
		mIsQuitting = false;
	}

	/**
	 * One step of quitting per call: while windows are left, closes the last one (which calls
	 * here again once it has closed); then asks about changed preferences and exits.
	 */
	public void handleQuit()
	{
		// The flag is set on every step, so the windows being closed know a quit is under way;
		// stopQuitting clears it.
		mIsQuitting = true;

		if ( getWindowCount() > 0 )
		{
			( (AppPlot)getWindowAt( getWindowCount() - 1 ) ).handleClose();
			return;
		}

		if ( mPreferencesChanged )
		{
			SaveDialog saveDialog = new SaveDialog( mMainFrame );
			saveDialog.showDialog( true, "Preferences" );

			// 82 stops the quit, and so does 104 when the preferences cannot be written. Any other
			// answer quits without writing them.
			if ( ( saveDialog.getDialogResponse() == 82 )
				|| ( ( saveDialog.getDialogResponse() == 104 ) && !writePreferences() ) )
			{
				stopQuitting();
				return;
			}
		}

		System.exit( 0 );
	}

	// =========================================================================
	//	Main window                
	// =========================================================================
	private void sizeMainFrame()
	{
		int iWidth = Math.max( stringWidth( UFrame.getOSDetails() ),
			stringWidth( UFrame.getVMDetails() ) );

		// The window is at least 320 wide. Four font heights plus 20 hold the three centred lines
		// with room around them.
		mMainFrame.sizeFrame( Math.max( iWidth + 40, 320 ), 4 * getFontHeight() + 20 );
	}

	/**
	 * Shows the program's name and the system it runs on.
	 */
	protected synchronized void paintPanel( Graphics g )
	{
		super.paintPanel( g );

		String[] sLine = { mTitle, UFrame.getOSDetails(), UFrame.getVMDetails() };
		// The three lines are centred as a block. For example, a height of 84 with a font height
		// of 16 puts the first line at 18.
		int iTop = ( getHeight() - 3 * getFontHeight() ) / 2;

		setColor( g, getForeground() );
		for ( int i = 0; i < sLine.length; i++ )
		{
			// Each line is centred on its own width.
			drawString( g, sLine[i], ( getWidth() - stringWidth( g, sLine[i] ) ) / 2,
				iTop + i * getFontHeight(), TOP );
		}
	}
}
