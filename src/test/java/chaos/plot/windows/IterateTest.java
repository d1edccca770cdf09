package chaos.plot.windows;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chaos.controlpanel.CPInput;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Range;
import chaos.controls.Tool;
import chaos.plot.Plot;
import chaos.plot.Program;
import chaos.utilities.UStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The Iterations (1d) window (Windows › New Iterations (1d)), used as the program opens it.
 */
public class IterateTest
{
	/** It opens on x(k) against k; the Density tab draws the density, the Iterations tab the same x(k) again. */
	@Test
	public void opensOnTheIterationsAndTheTabSwitchesToTheDensityAndBack() throws Exception
	{
		Iterate plot = (Iterate) Program.open( 204 );
		Program.waitDrawn( plot );
		int[] series = Program.pixels( plot );
		assertTrue( count( series, Iterate.sFirstColor ) > 300 ); // 101 joined 3x3 points

		tab( plot, 1 );
		int[] density = Program.pixels( plot );
		// The density is drawn in the fifth color, so its mask must differ from that of x(k).
		assertFalse( mask( series, Iterate.sFirstColor ).equals( mask( density, Iterate.sFirstColor + 4 ) ) );
		// Every column stands on the x axis, and the default view fits the highest one.
		int left = (Integer) Program.field( plot, "mPlotRectX" ), top = (Integer) Program.field( plot, "mPlotRectY" );
		int bottom = top + (Integer) Program.field( plot, "mPlotRectH" );
		int width = plot.plotCanvas().getWidth(), columns = 0, highest = bottom;
		for ( int x = left + 1; x < left + (Integer) Program.field( plot, "mPlotRectW" ); x++ )
		{
			int y = top;
			// Scan down this column to the first pixel of the density color.
			while ( y < bottom && !is( density[y * width + x], Iterate.sFirstColor + 4 ) )
			{
				y++;
			}
			if ( y < bottom )
			{
				// A column that was found must reach the bottom row, standing on the axis.
				assertTrue( is( density[( bottom - 1 ) * width + x], Iterate.sFirstColor + 4 ) );
				columns++;
				highest = Math.min( highest, y );
			}
		}
		assertTrue( columns > 100 );
		// The highest column stops below the top edge but rises above the middle of the plot.
		assertTrue( highest > top && highest < ( top + bottom ) / 2 );

		tab( plot, 0 );
		// Switching back must redraw exactly the first picture.
		assertArrayEquals( series, Program.pixels( plot ) );
	}

	/** A new parameter, initial value, composition or count is drawn; x(k) takes the color of k modulo the composition. */
	@Test
	public void newValuesAreDrawnAndCompositionColorsTheSubsequences() throws Exception
	{
		Iterate plot = (Iterate) Program.open( 204 );
		Program.waitDrawn( plot );
		List<CPInput> fields = items( plot, CPInput.class ); // parameters, initial values, composition, limit, discard, use
		int[] before = Program.pixels( plot );

		enter( plot, fields.get( 0 ), "3.5" ); // period 4
		int[] periodic = Program.pixels( plot );
		assertFalse( mask( before, Iterate.sFirstColor ).equals( mask( periodic, Iterate.sFirstColor ) ) );
		// A new initial value alone must also change the drawing.
		enter( plot, fields.get( 2 ), "0.7" );
		assertFalse( mask( periodic, Iterate.sFirstColor ).equals( mask( Program.pixels( plot ), Iterate.sFirstColor ) ) );

		enter( plot, fields.get( 4 ), "3" );
		int[] composed = Program.pixels( plot );
		// With composition 3, k modulo 3 gives 0, 1 or 2, so only the first three colors appear.
		for ( int j = 0; j < 3; j++ )
		{
			assertTrue( count( composed, Iterate.sFirstColor + j ) > 100 );
		}
		assertEquals( 0, count( composed, Iterate.sFirstColor + 3 ) );

		tab( plot, 1 );
		int[] density = Program.pixels( plot );
		enter( plot, fields.get( 6 ), "0" );
		enter( plot, fields.get( 7 ), "20" ); // only the transient from 0.7 is counted
		assertFalse( mask( density, Iterate.sFirstColor + 4 ).equals( mask( Program.pixels( plot ), Iterate.sFirstColor + 4 ) ) );
	}

	/** Zooming in and scrolling move each display's own ranges, and the drawing follows (the density is counted again). */
	@Test
	public void zoomAndScrollInBothDisplays() throws Exception
	{
		Iterate plot = (Iterate) Program.open( 204 );
		Program.waitDrawn( plot );
		Range k = plot.mIterationRange[0];
		zoomInAndScroll( plot, k, Iterate.sFirstColor );
		double kMin = k.minValue(), kMax = k.maxValue();

		tab( plot, 1 );
		zoomInAndScroll( plot, plot.mDensityRange[0], Iterate.sFirstColor + 4 );
		tab( plot, 0 );
		// Zooming and scrolling in the density display must leave the iteration range unchanged.
		assertEquals( kMin, k.minValue(), 0.0 );
		assertEquals( kMax, k.maxValue(), 0.0 );
	}

	/** File › Save then Open brings the window back in the same state, drawn the same. */
	@Test
	public void saveAndOpenBringBackTheSameWindow() throws Exception
	{
		Iterate plot = (Iterate) Program.open( 204 );
		Program.waitDrawn( plot );
		List<CPInput> fields = items( plot, CPInput.class );
		enter( plot, fields.get( 0 ), "3.7" );
		enter( plot, fields.get( 4 ), "2" );
		// The tenth tool in the window's first component.
		Tool large = Program.find( (Container) plot.getComponent( 0 ), Tool.class ).get( 9 );
		Program.onEdt( () -> large.setState( false ) ); // a click on the large points tool
		Program.onEdt( () -> plot.listenToMessage( 12, 0 ) );
		Program.waitDrawn( plot );
		tab( plot, 1 );
		enter( plot, fields.get( 7 ), "20000" );
		int[] drawn = Program.pixels( plot );

		// File › Save of a named window writes to its name, without a dialog.
		File file = File.createTempFile( "iterate", "" );
		// When extensions are used, save writes to the title plus ".cfj".
		String extension = Program.start().getHasExtension() ? ".cfj" : "";
		File saved = new File( file.getPath() + extension );
		boolean[] ok = new boolean[1];
		Program.onEdt( () ->
		{
			plot.setTitle( file.getPath() );
			ok[0] = plot.save( false );
		} );
		assertTrue( ok[0] );

		// File › Open, as the controller opens the chosen file.
		UStream stream = new UStream();
		assertTrue( stream.openInputStream( saved ) );
		// The header is a fixed string, then a code whose last three digits are the window type
		// and whose thousands are the file version.
		assertEquals( "CFJ26+", stream.readString() );
		int code = stream.readInt();
		assertEquals( 204, code % 1000 );
		stream.setFileVersion( code / 1000 );
		stream.setFileIsNamed( true );
		stream.setFileIsSaved( true );
		Iterate[] opened = new Iterate[1];
		// The constructor reads the stream, so the stream is closed only after it returns.
		Program.onEdt( () -> opened[0] = new AppIterate( stream ) );
		stream.closeInputStream();
		Iterate copy = opened[0];
		Program.waitDrawn( copy );
		// Both the temporary file and the file with the extension are removed.
		file.delete();
		saved.delete();

		assertTrue( copy.canFinishCreate() );
		assertEquals( 3.7, copy.mMaps.paramValue( 0 ), 0.0 );
		assertEquals( 2, copy.mComposition );
		assertEquals( 20000, copy.mIterations2 );
		assertEquals( 1, copy.mDisplayTab );
		// The copy reopens on the Density tab and draws the same pixels.
		assertArrayEquals( drawn, Program.pixels( copy ) );
		tab( copy, 0 );
		// The point settings belong to the iteration display, so they are checked on tab 0.
		assertFalse( copy.mLargePoints );
		assertTrue( copy.mJoinPoints );
		assertEquals( plot.mIterationRange[0].maxValue(), copy.mIterationRange[0].maxValue(), 0.0 );
	}

	// ---------------------------------------------------------------------------------------------

	/** Zooms in at the middle of the plot, then one step right with the scroller's arrow. */
	private static void zoomInAndScroll( Plot plot, Range range, int color ) throws Exception
	{
		double span = range.maxValue() - range.minValue();
		Program.onEdt( () -> plot.listenToMessage( 6, 0 ) ); // zoom in tool
		Component canvas = plot.plotCanvas();
		mouse( canvas, MouseEvent.MOUSE_PRESSED, canvas.getWidth() / 2, canvas.getHeight() / 2 );
		mouse( canvas, MouseEvent.MOUSE_RELEASED, canvas.getWidth() / 2, canvas.getHeight() / 2 );
		Program.waitDrawn( plot );
		assertTrue( range.maxValue() - range.minValue() < span );

		double min = range.minValue();
		List<Boolean> before = mask( Program.pixels( plot ), color );
		Component scroller = plot.getComponent( 2 );
		// The pointer is pressed three pixels in from the right end and top, on the scroller's
		// arrow.
		mouse( scroller, MouseEvent.MOUSE_PRESSED, scroller.getWidth() - 3, 3 );
		mouse( scroller, MouseEvent.MOUSE_RELEASED, scroller.getWidth() - 3, 3 );
		Program.waitDrawn( plot );
		// One arrow click moves the minimum by exactly one step.
		assertEquals( min + range.stepSize(), range.minValue(), 1e-9 );
		assertFalse( before.equals( mask( Program.pixels( plot ), color ) ) );
	}

	private static void tab( Plot plot, int tab ) throws Exception
	{
		GroupBoxTab tabs = items( plot, GroupBoxTab.class ).get( 0 );
		// x = 2 falls on the first tab, and three quarters of the width falls on the second.
		mouse( tabs, MouseEvent.MOUSE_PRESSED, tab == 0 ? 2 : tabs.getWidth() * 3 / 4, 2 );
		Program.waitDrawn( plot );
	}

	/** Types the text into the field, presses Enter and waits for the drawing. */
	private static void enter( Plot plot, CPInput field, String text ) throws Exception
	{
		Program.onEdt( () ->
		{
			field.setText( text );
			field.dispatchEvent( new ActionEvent( field, ActionEvent.ACTION_PERFORMED, text ) );
		} );
		Program.waitDrawn( plot );
	}

	private static void mouse( Component component, int id, int x, int y ) throws Exception
	{
		Program.onEdt( () -> component.dispatchEvent( new MouseEvent( component, id,
			System.currentTimeMillis(), 0, x, y, 1, false ) ) );
		// This empty task runs after anything the event queued on the event thread.
		Program.onEdt( () -> { } );
	}


	private static <T> List<T> items( Plot plot, Class<T> type )
	{
		return Program.find( (Container) plot.getComponent( 4 ), type );
	}


	private static boolean is( int pixel, int color )
	{
		Color c = Plot.sColor[color];
		// Only RGB is compared, and alpha is masked off.
		return ( pixel & 0xffffff ) == ( c.getRGB() & 0xffffff );
	}

	private static int count( int[] pixels, int color )
	{
		int n = 0;
		for ( int pixel : pixels )
		{
			n += is( pixel, color ) ? 1 : 0;
		}
		return n;
	}

	/** Where the drawing has this color. */
	private static List<Boolean> mask( int[] pixels, int color )
	{
		List<Boolean> mask = new ArrayList<>();
		for ( int pixel : pixels )
		{
			mask.add( is( pixel, color ) );
		}
		return mask;
	}

}
