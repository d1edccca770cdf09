package chaos.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import chaos.controlpanel.Choose;
import chaos.plot.Plot;
import chaos.plot.Program;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The Lyapunov exponent and box count tools of Iterations (2d) and Poincare Sections, which run
 * Exponent and BoxCounter on threads of their own.
 */
public class ToolThreadsTest
{
	/**
	 * A signed decimal with an optional exponent, such as "-1.25E-3".
	 */
	private static final Pattern NUMBER = Pattern.compile( "-?[0-9]+\\.?[0-9]*(E-?[0-9]+)?" );

	/** The text of the window's prompt line. */
	private static String prompt( Plot plot ) throws Exception
	{
		// Both fields are read by reflection.
		Field panelField = Plot.class.getDeclaredField( "mPromptPanel" );
		panelField.setAccessible( true );
		Object panel = panelField.get( plot );
		Field message = panel.getClass().getDeclaredField( "mMessage" );
		message.setAccessible( true );
		return (String) message.get( panel );
	}

	/** Clicks the tool with this message and returns the numbers of the prompt it leads to. */
	private static double[] useTool( Plot plot, int message, String result ) throws Exception
	{
		String before = prompt( plot );
		Program.onEdt( () -> plot.listenToMessage( message, 0 ) );
		long end = System.currentTimeMillis() + 30000;
		String text;
		// The prompt must also differ from the one before the click, so a result left from an
		// earlier use is not taken; 30 s at most.
		while ( !( text = prompt( plot ) ).contains( result ) || text.equals( before ) )
		{
			assertTrue( "no result, prompt: " + text, System.currentTimeMillis() < end );
			Thread.sleep( 20 );
		}
		// Once the result is shown, neither tool mode is still on.
		assertFalse( plot.exponentMode() || plot.boxCountMode() );
		// Up to two numbers after the result text; missing ones stay 0.
		Matcher number = NUMBER.matcher( text.substring( text.indexOf( result ) + result.length() ) );
		double[] values = new double[2];
		for ( int i = 0; i < 2 && number.find(); i++ )
		{
			values[i] = Double.parseDouble( number.group() );
		}
		return values;
	}

	/** The text field of the window that holds this text. */
	private static TextField field( Container container, String text )
	{
		// Depth first; the first field with this text wins.
		for ( Component component : container.getComponents() )
		{
			if ( component instanceof TextField && ( (TextField) component ).getText().equals( text ) )
			{
				return (TextField) component;
			}
			if ( component instanceof Container )
			{
				TextField found = field( (Container) component, text );
				if ( found != null )
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Starts a second orbit from a point far outside the attractor, with orbit 1 of the first tab
	 * still selected, and waits for the drawing.
	 */
	private static void divergingSecondOrbit( Plot plot, String first, String second, String value )
		throws Exception
	{
		// Index 1 is the second orbit's field.
		TextField x = ( (TextField[]) Program.field( plot, first ) )[1];
		TextField y = ( (TextField[]) Program.field( plot, second ) )[1];
		Program.onEdt( () ->
		{
			x.setText( value );
			y.setText( "0" );
			plot.listenToMessage( 1, 0 );
		} );
		Program.waitDrawn( plot );
	}

	private static boolean threadAlive( Class<?> type )
	{
		// Looks through all live threads for one of this class.
		for ( Thread thread : Thread.getAllStackTraces().keySet() )
		{
			if ( type.isInstance( thread ) && thread.isAlive() )
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void iterate2dExponentsAndBoxCounts() throws Exception
	{
		Plot plot = Program.open( 205 );
		Program.waitDrawn( plot );

		// the default is the Henon map with a = 1.4, b = 0.3, whose largest exponent is 0.42
		double[] exponents = useTool( plot, 19, "Lyapunov exponents:" );
		assertEquals( 0.42, exponents[0], 0.01 );
		// The Henon map's Jacobian has determinant -b, so the exponents add up to ln 0.3.
		assertEquals( Math.log( 0.3 ), exponents[0] + exponents[1], 1e-5 );

		double[] small = useTool( plot, 16, "Box count" );
		// The box size field is found by its default text.
		TextField box = field( plot, "0.001" );
		assertNotNull( "box dimension field", box );
		Program.onEdt( () -> box.setText( "0.01" ) );
		double[] large = useTool( plot, 16, "Box count" );
		// Boxes ten times smaller must need more than twice as many for any dimension above log10
		// 2, about 0.3.
		assertTrue( small[0] + " boxes of 0.001, " + large[0] + " of 0.01", small[0] > 2 * large[0] );

		// orbit 2 leaving the range is marked as its own, so orbit 1 keeps its exponents
		divergingSecondOrbit( plot, "mInitial1Field", "mInitial2Field", "5" );
		assertEquals( 0.42, useTool( plot, 19, "Lyapunov exponents:" )[0], 0.01 );
	}

	@Test
	public void poincareExponents() throws Exception
	{
		Plot plot = Program.open( 208 );
		Program.waitDrawn( plot );
		double[] exponents = useTool( plot, 19, "Lyapunov exponents:" );
		// the default is the forced Duffing oscillator, whose flow shrinks areas at the rate delta:
		// the section map (one period 2 pi / omega) has exponents adding up to -2 pi delta / omega
		ODEs odes = new ODEs();
		odes.selectODE2();
		assertTrue( "first exponent " + exponents[0], exponents[0] > 0.1 );
		assertEquals( -2 * Math.PI * odes.paramValue( 0 ) / odes.paramValue( 2 ),
			exponents[0] + exponents[1], 0.005 );
		divergingSecondOrbit( plot, "mInitial2Field", "mInitial3Field", "100" );
		assertTrue( useTool( plot, 19, "Lyapunov exponents:" )[0] > 0.1 );

		// the Rossler equations, chosen in the window: the flow's exponents 0.071 and -5.39 over a
		// mean turn of about 5.9 give about 0.42 and -32 per turn, a contraction far below what
		// differences of nearby points resolve
		Choose choose = Program.find( plot, Choose.class ).get( 0 );
		String rossler = ODEs.nameOfODE( 101 );
		Program.onEdt( () ->
		{
			choose.select( rossler );
			choose.dispatchEvent( new ItemEvent( choose, ItemEvent.ITEM_STATE_CHANGED, rossler,
				ItemEvent.SELECTED ) );
		} );
		Program.waitDrawn( plot );
		exponents = useTool( plot, 19, "Lyapunov exponents:" );
		assertEquals( 0.42, exponents[0], 0.03 );
		// 0.071 × 5.9 ≈ 0.42 and -5.39 × 5.9 ≈ -31.8, within 1 of -31.6.
		assertEquals( -31.6, exponents[1], 1 );
	}

	@Test
	public void stopEndsTheThreads() throws Exception
	{
		Plot plot = Program.open( 205 );
		Program.waitDrawn( plot );
		TextField show = field( plot, "100000" );
		// A far longer orbit keeps each tool working long enough to be seen alive and then
		// stopped.
		Program.onEdt( () -> show.setText( "30000000" ) );
		Program.onEdt( () -> plot.listenToMessage( 1, 0 ) );
		Program.waitDrawn( plot );
		for ( int tool : new int[] { 19, 16 } )
		{
			Class<?> type = tool == 19 ? Exponent.class : BoxCounter.class;
			Program.onEdt( () -> plot.listenToMessage( tool, 0 ) );
			// Checked as soon as the message is handled, so the tool's thread must already be
			// running.
			assertTrue( type + " did not start", threadAlive( type ) );
			Program.onEdt( () -> plot.listenToMessage( 2, 0 ) );
			// Stopping must end the thread within 500 ms.
			long end = System.currentTimeMillis() + 500;
			while ( threadAlive( type ) && System.currentTimeMillis() < end )
			{
				Thread.sleep( 10 );
			}
			assertFalse( type + " did not stop", threadAlive( type ) );
			// A stopped tool leaves no result in the prompt.
			assertFalse( prompt( plot ), prompt( plot ).contains( "Lyapunov" ) || prompt( plot ).contains( "Box count" ) );
		}
	}
}
