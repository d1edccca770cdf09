package chaos.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chaos.controlpanel.CPInput;
import chaos.controls.Range;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.plot.Program;
import chaos.utilities.UStream;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.Test;

/**
 * File › Save of a named window, then File › Open of that file, for each of the nine window types.
 */
public class WindowFileTest
{
	/** The opened window has the changed parameter and zoomed ranges of the saved one, drawn the same. */
	@Test
	public void openBringsBackEachSavedWindow() throws Exception
	{
		AppController controller = Program.start();
		File folder = java.nio.file.Files.createTempDirectory( "cfj" ).toFile();
		for ( int next = 201; next <= 209; next++ )
		{
			// An effectively final copy for the lambdas below.
			int type = next;
			AppPlot plot = (AppPlot) Program.open( type );
			Program.waitDrawn( plot );
			// The first parameter field takes a value a hundredth of the way to its maximum.
			CPInput field = parameter( plot );
			// Rounded to four decimals so the text the field gets parses back to the same double.
			// Example: value 3.0, maximum 4.0 gives 3.0 + 1.0 / 100 = 3.01.
			double value = Math.round( 1e4 * ( field.doubleValue()
				+ ( (Double) Program.field( field, "mDoubleMax" ) - field.doubleValue() ) / 100 ) ) / 1e4;
			Program.onEdt( () ->
			{
				field.setText( String.valueOf( value ) );
				// The action event makes the field take the typed text.
				field.dispatchEvent( new ActionEvent( field, ActionEvent.ACTION_PERFORMED, "" ) );
			} );
			Program.waitDrawn( plot );
			int[] before = Program.pixels( plot );
			// Orbits magnifies with its own tool; the others zoom in with a click in the middle.
			Program.onEdt( () -> plot.listenToMessage( type == 207 ? 27 : 6, 0 ) );
			Component canvas = plot.plotCanvas();
			// Orbits (207) gets no clicks.
			for ( int id : type == 207 ? new int[0] : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED } )
			{
				Program.onEdt( () -> canvas.dispatchEvent( new MouseEvent( canvas, id,
					System.currentTimeMillis(), 0, canvas.getWidth() / 2, canvas.getHeight() / 2, 1, false ) ) );
			}
			Program.waitDrawn( plot );
			int[] drawn = Program.pixels( plot );
			// The zoom must change the drawing, or the range comparisons below would not show that
			// zoomed ranges are saved.
			assertFalse( "zoom " + type, java.util.Arrays.equals( before, drawn ) );

			// File › Save of a named window writes to its name, then File › Open reads it back.
			String name = new File( folder, "w" + type ).getPath();
			// A one-element array so the lambda on the event thread can hand back save's result.
			boolean[] ok = new boolean[1];
			Program.onEdt( () ->
			{
				plot.setTitle( name );
				ok[0] = plot.save( false );
			} );
			assertTrue( ok[0] );
			UStream stream = new UStream();
			// The saved file has ".cfj" added only when the controller says names have an
			// extension.
			assertTrue( stream.openInputStream( new File( name + ( controller.getHasExtension() ? ".cfj" : "" ) ) ) );
			int count = controller.getWindowCount();
			Program.onEdt( () -> controller.openStream( stream ) );
			long end = System.currentTimeMillis() + 30000;
			// The opened window may appear after openStream returns; the count is polled for up to
			// 30 s.
			while ( controller.getWindowCount() == count && System.currentTimeMillis() < end )
			{
				Thread.sleep( 50 );
			}
			assertEquals( "opened " + type, count + 1, controller.getWindowCount() );
			// The new window is appended at index count.
			AppPlot copy = (AppPlot) controller.getWindowAt( count );
			Program.waitDrawn( copy );

			assertEquals( type, copy.windowType() );
			for ( int axis = 0; axis < 2; axis++ )
			{
				assertEquals( type + " min", range( plot, axis ).minValue(), range( copy, axis ).minValue(), 0.0 );
				assertEquals( type + " max", range( plot, axis ).maxValue(), range( copy, axis ).maxValue(), 0.0 );
			}
			assertEquals( type + " parameter", value, parameter( copy ).doubleValue(), 0.0 );
			// The reopened window must draw pixel for pixel the same.
			assertArrayEquals( "drawing " + type, drawn, Program.pixels( copy ) );
		}
	}

	/** The first shown field of the control panel that holds a decimal number. */
	private static CPInput parameter( Plot plot ) throws Exception
	{
		for ( CPInput item : Program.find( (java.awt.Container) plot.getComponent( 4 ), CPInput.class ) )
		{
			// Only fields with a maximum above their minimum are taken.
			if ( item.isShowing() && (Double) Program.field( item, "mDoubleMax" ) > (Double) Program.field( item, "mDoubleMin" ) )
			{
				return item;
			}
		}
		throw new AssertionError( "no parameter field" );
	}

	private static Range range( Plot plot, int axis ) throws Exception
	{
		return ( (Range[]) Program.field( plot, "mRange" ) )[axis];
	}


}
