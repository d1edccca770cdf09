package chaos.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.plot.Program;
import chaos.utilities.UFrame;
import chaos.utilities.UStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window, About, preferences and Open, through the program as CFJMain starts it.
 */
public class AppControllerTest
{
	private static File sHome;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// The preferences file lives in the home folder, so the tests use a temporary one.
		sHome = Files.createTempDirectory( "cfj-home" ).toFile();
		// Set before Program.start(), so the preferences the program reads and writes lie in the
		// temporary folder, not the real home.
		System.setProperty( "user.home", sHome.getPath() );
		Program.start();
	}

	/** An alert left by a failed test would block the event thread for the tests after it. */
	@After
	public void closeAlerts() throws Exception
	{
		// Only Alert windows that are still showing are disposed, and this runs on the event
		// thread.
		Program.onEdt( () -> Arrays.stream( Window.getWindows() )
			.filter( w -> w instanceof Alert && w.isShowing() ).forEach( Window::dispose ) );
	}

	/**
	 * The main window is the controller's parent frame.
	 */
	static UFrame mainFrame()
	{
		return (UFrame)AppController.getInstance().getParent();
	}

	/** The About item's label and the About box's title, from the title the program was given. */
	static String about() throws Exception
	{
		return "About " + Program.field( AppController.getInstance(), "mTitle" );
	}

	@Test
	public void mainWindowShowsWithItsMenusEnabled() throws Exception
	{
		UFrame frame = mainFrame();

		assertTrue( frame.isShowing() );
		assertEquals( Program.field( AppController.getInstance(), "mTitle" ), frame.getTitle() );
		for ( String label : new String[] { "Open", "New Bifurcation Diagrams",
			"New Fourier Analysis", "New Graphical Analysis", "New Iterations (1d)",
			"New Iterations (2d)", "New Lyapunov Exponents", "New ODE Orbits",
			"New Poincare Sections", "New Return Maps", "Load Preferences",
			"Save Current Preferences", "Restore Default Preferences", "Exit", about() } )
		{
			// The label is the assertion message, so a failure names the disabled item.
			assertTrue( label, Program.findItem( frame, label ).isEnabled() );
		}
		// The main window has no plot, so the plot items stay off.
		assertFalse( Program.findItem( frame, "Close" ).isEnabled() );
	}

	@Test
	public void aboutBoxIsAnimatedAndItsCloseBoxClosesIt() throws Exception
	{
		String about = about();
		Program.menu( mainFrame(), about );
		// A second About raises the box that is open.
		Program.menu( mainFrame(), about );
		// Exactly one displayable frame with the About title shows that the second About did not
		// open another box.
		Frame[] boxes = Arrays.stream( Frame.getFrames() ).filter( f -> f.isDisplayable()
			&& f.getTitle().equals( about ) ).toArray( Frame[]::new );
		assertEquals( 1, boxes.length );
		Frame box = boxes[0];

		// The animation needs time to draw; two captures 500 ms apart must then differ.
		Thread.sleep( 500 );
		// The Lorenz picture is the first component of the AboutBox, which is the box's first
		// component.
		Component lorenz = ( (AboutBox)box.getComponent( 0 ) ).getComponent( 0 );
		Rectangle area = new Rectangle( lorenz.getLocationOnScreen(), lorenz.getSize() );
		Robot robot = new Robot();
		BufferedImage first = robot.createScreenCapture( area );
		Thread.sleep( 500 );
		BufferedImage second = robot.createScreenCapture( area );
		assertFalse( "the Lorenz picture does not move", Arrays.equals(
			first.getRGB( 0, 0, area.width, area.height, null, 0, area.width ),
			second.getRGB( 0, 0, area.width, area.height, null, 0, area.width ) ) );

		// Past the rotation limit the old thread still runs; a click must start an animation that
		// keeps going.
		Field rotation = Lorenz.class.getDeclaredField( "totalRotation" );
		rotation.setAccessible( true );
		// A value above the rotation limit, set by reflection on the declared field.
		rotation.setInt( lorenz, 721 );
		Program.onEdt( () -> lorenz.dispatchEvent( new MouseEvent( lorenz,
			MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false ) ) );
		// Gives the restarted animation time to start before mThread is read.
		Thread.sleep( 300 );
		assertNotNull( "the animation did not restart", Program.field( lorenz, "mThread" ) );

		Program.onEdt( () -> box.dispatchEvent( new WindowEvent( box,
			WindowEvent.WINDOW_CLOSING ) ) );
		assertFalse( box.isDisplayable() );

		// The controller has let the closed box go, so About opens a new one.
		Program.menu( mainFrame(), about );
		Frame again = Arrays.stream( Frame.getFrames() ).filter( f -> f.isDisplayable()
			&& f.getTitle().equals( about ) ).findFirst().get();
		// A new box, not the disposed one.
		assertNotSame( box, again );
		// Closing this box too leaves no About frame for later tests.
		Program.onEdt( () -> again.dispatchEvent( new WindowEvent( again,
			WindowEvent.WINDOW_CLOSING ) ) );
	}

	@Test
	public void plotFontAndColoursSurviveSaveDefaultAndLoad() throws Exception
	{
		AppController controller = AppController.getInstance();
		UFrame frame = mainFrame();
		try
		{
			choose( frame, "Preferences", "Plot Font", "Name", "Serif" );
			assertEquals( "Serif", controller.getPlotFont().getName() );
			Program.onEdt( () -> AppPlot.changeColor( 2, Color.orange ) );

			Program.menu( frame, "Save Current Preferences" );
			Program.menu( frame, "Restore Default Preferences" );
			assertEquals( UFrame.getDefaultFontName(), controller.getPlotFont().getName() );
			// Restore Default replaced the saved colour, so what Load brings back can only come
			// from the file.
			assertFalse( Color.orange.equals( Plot.sColor[2] ) );

			Program.menu( frame, "Load Preferences" );
			assertEquals( "Serif", controller.getPlotFont().getName() );
			assertEquals( Color.orange, Plot.sColor[2] );
			// The chosen font carries the ">> <<" mark in its menu.
			assertEquals( ">> Serif <<", item( frame, "Preferences", "Plot Font", "Name",
				"Serif" ).getLabel() );
		}
		finally
		{
			// Save has written Serif and orange to the temporary preferences file; defaults are
			// restored so later tests start from them.
			Program.menu( frame, "Restore Default Preferences" );
		}
	}

	/** The main window takes the size of the font that Restore Default brings back. */
	@Test
	public void restoreDefaultSizesTheMainWindowForItsFont() throws Exception
	{
		AppController controller = AppController.getInstance();
		UFrame frame = mainFrame();
		// updateWindowFontSize takes an index into getFontSizeList, not a point size.
		int defaultSize = Arrays.asList( controller.getFontSizeList() ).indexOf(
			String.valueOf( UFrame.getDefaultFontSize() ) );
		try
		{
			Program.onEdt( () -> controller.updateWindowFontSize( defaultSize ) );
			Dimension size = frame.getSize();
			// Four entries further along the list; only the height is compared.
			Program.onEdt( () -> controller.updateWindowFontSize( defaultSize + 4 ) );
			assertTrue( frame.getHeight() > size.height );

			Program.menu( frame, "Restore Default Preferences" );
			// Restore Default must give back exactly the size measured at the default font.
			assertEquals( size, frame.getSize() );
		}
		finally
		{
			Program.menu( frame, "Restore Default Preferences" );
		}
	}

	/**
	 * A window made by Windows › New labels its own submenus once drawn, and the main window's
	 * Window Font is greyed while any plot window is open.
	 */
	@Test
	public void newWindowLabelsItsMenusAndGreysTheWindowFont() throws Exception
	{
		AppPlot plot = (AppPlot)Program.open( 201 );
		Program.waitDrawn( plot );

		assertEquals( ">> Framed <<", item( plot, "Windows", "Display", "Framed" ).getLabel() );
		for ( String menu : new String[] { "Coordinate Grid", "Captions" } )
		{
			String labels = item( plot, "Windows", menu, "Show" ).getLabel()
				+ item( plot, "Windows", menu, "Don't Show" ).getLabel();
			// With limit -1 the split keeps trailing empty strings, so parts minus one counts the
			// ">>" marks: exactly one of Show and Don't Show is marked.
			assertEquals( menu, 1, labels.split( ">>", -1 ).length - 1 );
		}
		MenuItem windowFont = item( mainFrame(), "Preferences", "Window Font" );
		assertFalse( windowFont.isEnabled() );

		( (UStream)Program.field( plot, "mUStream" ) ).setFileIsSaved( true );
		Program.menu( plot, "Close" );
		assertFalse( plot.isDisplayable() );
		// Other tests may leave plot windows open, so Window Font is compared with whether none
		// remain rather than asserted enabled.
		assertEquals( AppController.getInstance().getWindowCount() == 0, windowFont.isEnabled() );
	}

	@Test
	public void openedWindowWhoseReadFailsIsDiscardedAfterItsAlert() throws Exception
	{
		// A current header for a Bifurcation window (version 32, type 201) with nothing after it.
		File file = new File( sHome, "broken.cfj" );
		try ( DataOutputStream out = new DataOutputStream( new FileOutputStream( file ) ) )
		{
			out.writeUTF( "CFJ26+" );
			out.writeInt( 32201 );
		}
		UStream stream = new UStream();
		assertTrue( stream.openInputStream( file ) );
		int windows = AppController.getInstance().getWindowCount();

		// invokeLater rather than onEdt: the alert holds the event thread until it is answered,
		// and this thread must be free to find and press it.
		EventQueue.invokeLater( () -> AppController.getInstance().openStream( stream ) );
		Alert alert = AlertTest.waitForAlert();
		// The header chose the window type: a Bifurcation window was made and reported the error.
		Frame window = Arrays.stream( Frame.getFrames() ).filter( f -> f.isDisplayable()
			&& f.getTitle().startsWith( "broken" ) ).findFirst().orElse( null );
		assertNotNull( window );
		// The window whose read failed is never shown.
		assertFalse( window.isVisible() );

		AlertTest.press( alert, KeyEvent.VK_ESCAPE );
		// An empty task on the event thread waits until the disposal queued by the closed alert
		// has run.
		Program.onEdt( () -> { } );
		assertFalse( window.isDisplayable() );
		assertEquals( windows, AppController.getInstance().getWindowCount() );
		assertTrue( Program.findItem( mainFrame(), "Open" ).isEnabled() );
	}

	/** The item at this path of menus; a marked item ">> x <<" is found by x. */
	private static MenuItem item( Frame frame, String... path )
	{
		// Last matching top menu wins; a first label missing from the bar leaves menu null.
		MenuBar bar = frame.getMenuBar();
		Menu menu = null;
		for ( int i = 0; i < bar.getMenuCount(); i++ )
		{
			if ( bar.getMenu( i ).getLabel().equals( path[0] ) )
			{
				menu = bar.getMenu( i );
			}
		}
		for ( int p = 1; p < path.length; p++ )
		{
			MenuItem found = null;
			for ( int i = 0; i < menu.getItemCount(); i++ )
			{
				// Marks are stripped before comparing, so ">> Serif <<" is found by "Serif".
				String label = menu.getItem( i ).getLabel().replace( ">> ", "" ).replace( " <<", "" );
				if ( label.equals( path[p] ) )
				{
					found = menu.getItem( i );
				}
			}
			// At the last label, found is null when no item matched; a path of one label returns
			// null.
			if ( p == path.length - 1 )
			{
				return found;
			}
			// Every label but the last must name a submenu.
			menu = (Menu)found;
		}
		return null;
	}

	private static void choose( Frame frame, String... path ) throws Exception
	{
		MenuItem item = item( frame, path );
		assertTrue( item.isEnabled() );
		// Dispatched on the event thread with the item's own command, as a menu selection would
		// send it.
		Program.onEdt( () -> item.dispatchEvent( new ActionEvent( item,
			ActionEvent.ACTION_PERFORMED, item.getActionCommand() ) ) );
	}
}
