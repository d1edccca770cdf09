package chaos.app;

import static org.junit.Assert.assertEquals;

import chaos.dialogs.SaveDialog;
import chaos.plot.Program;
import chaos.utilities.UButton;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Exit and the main window's close box end the program. Each runs in a child JVM, since the exit
 * would end the test JVM.
 */
public class ExitTest
{
	/** The child: starts the program, then quits it by the menu item or the close box. */
	public static void main( String[] args ) throws Exception
	{
		// Runs in the child JVM, whose user.home runChild sets to a fresh temporary folder.
		AppController controller = Program.start();
		Frame frame = (Frame)controller.getParent();
		if ( args[0].equals( "plots" ) )
		{
			Program.open( 201 );
			Program.open( 203 );
			// Exit waits in each window's save dialog, so it is chosen from another thread.
			new Thread( () ->
			{
				try
				{
					Program.menu( frame, "Exit" );
				}
				catch ( Exception e )
				{
					System.exit( 4 );
				}
			} ).start();
			// One window closes per step, the last first, each after its dialog is answered.
			for ( int left = 2; left > 0; left-- )
			{
				SaveDialog dialog = null;
				// Up to 200 polls of 100 ms, so 20 s, for a save dialog to show.
				for ( int i = 0; i < 200 && dialog == null; i++ )
				{
					Thread.sleep( 100 );
					for ( Window window : Window.getWindows() )
					{
						dialog = window instanceof SaveDialog && window.isShowing() ? (SaveDialog)window : dialog;
					}
				}
				// The window being asked about is still counted, so the count must equal left.
				if ( dialog == null || controller.getWindowCount() != left )
				{
					System.exit( 5 );
				}
				UButton dontSave = (UButton)Program.field( dialog, "mDontSaveButton" );
				// The click runs on the event thread; this thread then waits for the dialog to go.
				EventQueue.invokeLater( dontSave::doClick );
				while ( dialog.isShowing() )
				{
					Thread.sleep( 50 );
				}
			}
		}
		else if ( args[0].equals( "menu" ) )
		{
			Program.menu( frame, "Exit" );
		}
		else
		{
			Program.onEdt( () -> frame.dispatchEvent( new WindowEvent( frame,
				WindowEvent.WINDOW_CLOSING ) ) );
		}
		// Exit codes other than 0 mean failure: 3 if the program is still alive after 10 s, 4 if
		// the Exit call threw, 5 if a dialog or window count was wrong.
		Thread.sleep( 10000 );
		System.exit( 3 );
	}

	@Test
	public void exitEndsTheProgram() throws Exception
	{
		assertEquals( 0, runChild( "menu" ) );
	}

	/** Exit with two plot windows open asks about each, and "Don't Save" lets it go on. */
	@Test
	public void exitClosesThePlotWindowsOneByOne() throws Exception
	{
		assertEquals( 0, runChild( "plots" ) );
	}

	@Test
	public void mainWindowCloseBoxEndsTheProgram() throws Exception
	{
		assertEquals( 0, runChild( "close" ) );
	}

	private static int runChild( String how ) throws Exception
	{
		File home = Files.createTempDirectory( "cfj-home" ).toFile();
		// Same java and class path as the test JVM; inheritIO passes the child's output through.
		Process child = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java",
			"-Duser.home=" + home, "-cp", System.getProperty( "java.class.path" ),
			ExitTest.class.getName(), how ).inheritIO().start();
		// A child hanging past 60 s is killed and reported as -1.
		if ( !child.waitFor( 60, TimeUnit.SECONDS ) )
		{
			child.destroyForcibly();
			return -1;
		}
		return child.exitValue();
	}
}
