/*
 * Drives a Scroller with left-button presses near its ends and counts the messages its listener
 * receives.
 */
package chaos.controls;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/**
 * Scroller wrapping and suspension.
 */
public class ScrollerTest
{
	/**
	 * JUnit makes a new instance for each test, so this count starts at zero in each one.
	 */
	private final int[] mSent = new int[1];

	private Scroller scroller()
	{
		Scroller s = new Scroller( null, -1, 0, false, 92, ( m, v ) -> { mSent[0]++; return true; } );
		s.setSize( 200, Scroller.THICKNESS );
		return s;
	}

	private static void pressAt( Scroller s, int x )
	{
		s.dispatchEvent( new MouseEvent( s, MouseEvent.MOUSE_PRESSED, 0,
			InputEvent.BUTTON1_DOWN_MASK, x, 5, 1, false, MouseEvent.BUTTON1 ) );
	}

	@Test
	public void aCyclicScrollerWrapsPastItsEnds()
	{
		Scroller s = scroller();
		s.setCyclic( true );
		s.reset( 120, 6, 0, 120 );
		// A press at x 195 of the 200-pixel width steps the value up and one at x 3 steps it down.
		// From 120 the value wraps to 1, and two steps down from 1 wrap to 119, with one message
		// for each of the three presses.
		pressAt( s, 195 );
		assertEquals( 1, s.getValue() );
		pressAt( s, 3 );
		pressAt( s, 3 );
		assertEquals( 119, s.getValue() );
		assertEquals( 3, mSent[0] );
	}

	@Test
	public void aSuspendedScrollerIgnoresTheMouse()
	{
		Scroller s = scroller();
		s.reset( 5, 4, 0, 10 );
		s.suspend();
		pressAt( s, 195 );
		assertEquals( 5, s.getValue() );
		s.resume();
		pressAt( s, 195 );
		assertEquals( 6, s.getValue() );
		assertEquals( 1, mSent[0] );
	}
}
