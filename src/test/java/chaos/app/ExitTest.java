package chaos.app;

import static org.junit.Assert.assertEquals;

import chaos.plot.Program;

import java.awt.Frame;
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
		Frame frame = (Frame)Program.start().getParent();
		if ( args[0].equals( "menu" ) )
		{
			Program.menu( frame, "Exit" );
		}
		else
		{
			Program.onEdt( () -> frame.dispatchEvent( new WindowEvent( frame,
				WindowEvent.WINDOW_CLOSING ) ) );
		}
		Thread.sleep( 10000 );
		System.exit( 3 );
	}

	@Test
	public void exitEndsTheProgram() throws Exception
	{
		assertEquals( 0, runChild( "menu" ) );
	}

	@Test
	public void mainWindowCloseBoxEndsTheProgram() throws Exception
	{
		assertEquals( 0, runChild( "close" ) );
	}

	private static int runChild( String how ) throws Exception
	{
		File home = Files.createTempDirectory( "cfj-home" ).toFile();
		Process child = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java",
			"-Duser.home=" + home, "-cp", System.getProperty( "java.class.path" ),
			ExitTest.class.getName(), how ).inheritIO().start();
		if ( !child.waitFor( 60, TimeUnit.SECONDS ) )
		{
			child.destroyForcibly();
			return -1;
		}
		return child.exitValue();
	}
}
