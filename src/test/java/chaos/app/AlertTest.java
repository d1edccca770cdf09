package chaos.app;

import static org.junit.Assert.assertFalse;

import chaos.plot.Program;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An alert shows its message until OK is chosen with Enter or Escape.
 */
public class AlertTest
{
	@BeforeClass
	public static void startProgram() throws Exception
	{
		// Started once for the whole class.
		Program.start();
	}

	/** An alert left by a failed test would block the event thread for the tests after it. */
	@After
	public void closeAlerts() throws Exception
	{
		Program.onEdt( () -> Arrays.stream( Window.getWindows() )
			.filter( w -> w instanceof Alert && w.isShowing() ).forEach( Window::dispose ) );
	}

	@Test
	public void enterAndEscapeCloseTheAlert() throws Exception
	{
		for ( int key : new int[] { KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE } )
		{
			// Posted and not waited for, since an open alert blocks the event thread until it is
			// closed.
			EventQueue.invokeLater( () -> AppController.getInstance().giveAlert( "A message" ) );
			Alert alert = waitForAlert();
			press( alert, key );
			// A disposed window is no longer displayable.
			assertFalse( alert.isDisplayable() );
		}
	}

	/** Waits (at most 10 s) for an alert to show, and for its button to be painted. */
	static Alert waitForAlert() throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while ( System.currentTimeMillis() < end )
		{
			for ( Window window : Window.getWindows() )
			{
				if ( window instanceof Alert && window.isShowing() )
				{
					// Half a second lets the button paint, then an empty task waits for the events
					// already queued.
					Thread.sleep( 500 );
					Program.onEdt( () -> { } );
					return (Alert)window;
				}
			}
			Thread.sleep( 50 );
		}
		throw new AssertionError( "no alert" );
	}

	/** Presses the key in the alert, as the keyboard does, and waits until it is handled. */
	static void press( Alert alert, int key ) throws Exception
	{
		// Sent straight to the alert as a key press with a key code and no character.
		Program.onEdt( () -> alert.dispatchEvent( new KeyEvent( alert, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED ) ) );
		// The empty task runs only after the events the key press queued.
		Program.onEdt( () -> { } );
	}
}
