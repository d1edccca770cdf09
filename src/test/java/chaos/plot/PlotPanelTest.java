/*
 * Drives the plot windows the program opens, using mouse events, controller messages and dialogs
 * opened from the menus. It then reads each window's ranges, plot-panel fields and buffered pixels
 * to check drawing, zooms, scroll bars, stop, the position read-out and the size and colour
 * dialogs. Most actions are followed by Program.waitDrawn, so each check sees a finished drawing.
 */
package chaos.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import chaos.controlpanel.ControlPanelTest;
import chaos.controls.ColorControl;
import chaos.controls.IntegerInput;
import chaos.dialogs.ColorDialog;
import chaos.dialogs.SizeDialog;
import chaos.plot.windows.Bifurcation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import org.junit.Test;

/**
 * The plot area as the user works it: drawing, zooms, scroll bars, stop, the position read-out and
 * the display size and colour dialogs, in the windows as the program opens them.
 */
public class PlotPanelTest
{
	private static Plot open( int message ) throws Exception
	{
		Plot plot = Program.open( message );
		Program.waitDrawn( plot );
		return plot;
	}

	private static void mouse( Component c, int id, int x, int y ) throws Exception
	{
		// Moves carry no button; presses, drags and releases carry button 1 down, as a real drag
		// would.
		int mask = ( id == MouseEvent.MOUSE_MOVED ) ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		Program.onEdt( () -> c.dispatchEvent( new MouseEvent( c, id, System.currentTimeMillis(),
			mask, x, y, 1, false, MouseEvent.BUTTON1 ) ) );
	}

	private static void click( Component c, int x, int y ) throws Exception
	{
		mouse( c, MouseEvent.MOUSE_PRESSED, x, y );
		mouse( c, MouseEvent.MOUSE_RELEASED, x, y );
	}

	private static void message( Plot plot, int message ) throws Exception
	{
		// Handles the message on the event thread, then waits for any drawing it starts to end.
		Program.onEdt( () -> plot.listenToMessage( message, 0 ) );
		Program.waitDrawn( plot );
	}

	/** Number of pixels of the buffer inside the plot rectangle that have this colour. */
	private static int count( Plot plot, Color color ) throws Exception
	{
		int[] pixels = Program.pixels( plot );
		int width = plot.mPlotPanel.mWidth;
		int n = 0;
		// Leaves out the columns at mPlotRectX and mPlotRectX + mPlotRectW and the matching rows,
		// so (mPlotRectW - 1) * (mPlotRectH - 1) pixels are counted. Rows are indexed as mWidth
		// pixels long, and masking with 0xffffff compares RGB only.
		for ( int x = plot.mPlotRectX + 1; x < plot.mPlotRectX + plot.mPlotRectW; x++ )
		{
			for ( int y = plot.mPlotRectY + 1; y < plot.mPlotRectY + plot.mPlotRectH; y++ )
			{
				if ( ( pixels[y * width + x] & 0xffffff ) == ( color.getRGB() & 0xffffff ) )
				{
					n++;
				}
			}
		}
		return n;
	}


	/** Chooses a menu item that opens a modal dialog, and returns the dialog once it shows. */
	private static <T extends Dialog> T openDialog( Plot plot, String item, Class<T> type )
		throws Exception
	{
		// The menu is chosen on another thread because showing a modal dialog does not return
		// until the dialog closes, which would hold Program.menu. Meanwhile this thread polls the
		// open windows every 20 ms for up to 10 s.
		new Thread( () ->
		{
			try
			{
				Program.menu( plot, item );
			}
			catch ( Exception e )
			{
				throw new RuntimeException( e );
			}
		} ).start();
		long end = System.currentTimeMillis() + 10000;
		while ( System.currentTimeMillis() < end )
		{
			for ( Window w : Window.getWindows() )
			{
				if ( type.isInstance( w ) && w.isShowing() )
				{
					return type.cast( w );
				}
			}
			Thread.sleep( 20 );
		}
		throw new AssertionError( "no " + type.getSimpleName() );
	}

	@Test
	public void everyWindowOpensLaidOutAndDraws() throws Exception
	{
		for ( int message = 201; message <= 209; message++ )
		{
			Plot plot = open( message );
			PlotPanel panel = plot.mPlotPanel;
			// The plot panel is the window's seventh component; the other tests also rely on fixed
			// indices, with 2 and 3 as the scroll bars.
			assertTrue( plot.getComponent( 6 ) == panel );
			assertEquals( panel.getSize().width, panel.mWidth );
			assertEquals( panel.getSize().height, panel.mHeight );
			assertTrue( panel.mCanRefresh );
			int background = count( plot, plot.getBackground() );
			// Fewer background pixels than the (mPlotRectW - 1) * (mPlotRectH - 1) that count
			// inspects means something was drawn.
			assertTrue( "nothing drawn in " + message,
				background < ( plot.mPlotRectW - 1 ) * ( plot.mPlotRectH - 1 ) );
			ControlPanelTest.assertLaidOut( plot, message );
		}
	}

	@Test
	public void clicksZoomInAndOut() throws Exception
	{
		Plot plot = open( 201 );
		double span = plot.mRange[0].maxValue() - plot.mRange[0].minValue();
		int x = plot.mPlotRectX + plot.mPlotRectW / 3, y = plot.mPlotRectY + plot.mPlotRectH / 2;
		double clicked = plot.mRange[0].minValue() + span / 3;
		// The test expects a click after message 6 to zoom in around the clicked x value, which
		// lies one third of the way across, and a click after message 7 to zoom out.
		message( plot, 6 );
		click( plot.mPlotPanel, x, y );
		Program.waitDrawn( plot );
		double zoomed = plot.mRange[0].maxValue() - plot.mRange[0].minValue();
		assertTrue( zoomed < span );
		assertTrue( plot.mRange[0].minValue() < clicked && clicked < plot.mRange[0].maxValue() );
		message( plot, 7 );
		click( plot.mPlotPanel, x, y );
		Program.waitDrawn( plot );
		assertTrue( plot.mRange[0].maxValue() - plot.mRange[0].minValue() > zoomed );
	}

	@Test
	public void dragZoomsToTheFrameThenUndoAndDefaultViewGoBack() throws Exception
	{
		Plot plot = open( 201 );
		double min = plot.mRange[0].minValue(), max = plot.mRange[0].maxValue();
		double bottom = plot.mRange[1].minValue(), top = plot.mRange[1].maxValue();
		int x0 = plot.mPlotRectX + plot.mPlotRectW / 2, y0 = plot.mPlotRectY + plot.mPlotRectH / 2;
		mouse( plot.mPlotPanel, MouseEvent.MOUSE_PRESSED, x0, y0 );
		mouse( plot.mPlotPanel, MouseEvent.MOUSE_DRAGGED, x0 + 40, y0 + 20 );
		mouse( plot.mPlotPanel, MouseEvent.MOUSE_RELEASED, x0 + 60, y0 + 40 );
		Program.waitDrawn( plot );
		// These are the values under the press point, half way across, and the release point, 60
		// pixels to its right. The frame is expected to end at the release, and each limit may lie
		// up to one step outside these values.
		double left = min + ( max - min ) / 2;
		double right = min + ( max - min ) * ( plot.mPlotRectW / 2 + 60 ) / plot.mPlotRectW;
		assertTrue( plot.mRange[0].minValue() <= left && left - plot.mRange[0].minValue()
			< plot.mRange[0].stepSize() );
		assertTrue( plot.mRange[0].maxValue() >= right && plot.mRange[0].maxValue() - right
			< plot.mRange[0].stepSize() );
		// By the test's name, message 4 undoes the zoom and message 3 returns to the default view,
		// which the asserts expect to be the view the window opened with.
		message( plot, 4 );
		assertEquals( min, plot.mRange[0].minValue(), 0.0 );
		assertEquals( top, plot.mRange[1].maxValue(), 0.0 );
		mouse( plot.mPlotPanel, MouseEvent.MOUSE_PRESSED, x0, y0 );
		mouse( plot.mPlotPanel, MouseEvent.MOUSE_RELEASED, x0 + 50, y0 + 50 );
		Program.waitDrawn( plot );
		message( plot, 3 );
		assertEquals( max, plot.mRange[0].maxValue(), 1e-12 );
		assertEquals( bottom, plot.mRange[1].minValue(), 1e-12 );
	}

	@Test
	public void scrollBarsMoveTheView() throws Exception
	{
		Plot plot = open( 201 );
		double min = plot.mRange[0].minValue(), bottom = plot.mRange[1].minValue();
		Component horizontal = plot.getComponent( 2 ), vertical = plot.getComponent( 3 );
		// A press 3 pixels from the left end of the horizontal bar is expected to lower the x
		// range by one step. A press 3 pixels from the top of the vertical bar should raise the y
		// range by one step.
		click( horizontal, 3, horizontal.getHeight() / 2 );
		Program.waitDrawn( plot );
		assertEquals( min - plot.mRange[0].stepSize(), plot.mRange[0].minValue(), 1e-12 );
		click( vertical, vertical.getWidth() / 2, 3 );
		Program.waitDrawn( plot );
		assertEquals( bottom + plot.mRange[1].stepSize(), plot.mRange[1].minValue(), 1e-12 );
	}

	@Test
	public void stopEndsTheDrawing() throws Exception
	{
		Plot plot = open( 201 );
		boolean[] running = new boolean[1];
		// Starting the drawing, checking that it runs and sending message 2 all happen in one
		// event-thread task, leaving no gap in which the drawing could finish before the stop.
		Program.onEdt( () ->
		{
			plot.paintNew();
			running[0] = !plot.mPlotPanel.drawingComplete();
			plot.listenToMessage( 2, 0 );
		} );
		assertTrue( running[0] );
		Program.waitDrawn( plot );
		// A stopped drawing is expected to be under half done, marked cancelled and still
		// refreshable.
		assertTrue( plot.fraction() < 0.5 );
		assertTrue( plot.mWasCancelled );
		assertTrue( plot.mPlotPanel.mCanRefresh );
	}

	@Test
	public void promptLineShowsThePositionUnderTheMouse() throws Exception
	{
		Plot plot = open( 201 );
		PromptPanel prompt = plot.mPromptPanel;
		Program.onEdt( () -> plot.clearAlert() );
		int x = plot.mPlotRectX + plot.mPlotRectW / 2, y = plot.mPlotRectY + plot.mPlotRectH / 2;
		mouse( plot.mPlotPanel, MouseEvent.MOUSE_MOVED, x, y );
		assertTrue( prompt.mMessage, prompt.mMessage.startsWith( "Position: 3.4" ) );
		// At (1, 1), in the panel's corner, the read-out is expected to be empty.
		mouse( plot.mPlotPanel, MouseEvent.MOUSE_MOVED, 1, 1 );
		assertEquals( "", prompt.mMessage );
	}

	@Test
	public void sizeDialogSetsThePlotSize() throws Exception
	{
		Plot plot = open( 201 );
		SizeDialog dialog = openDialog( plot, "Set display size", SizeDialog.class );
		List<IntegerInput> fields = Program.find( dialog, IntegerInput.class );
		Program.onEdt( () ->
		{
			fields.get( 0 ).setText( "300" );
			fields.get( 1 ).setText( "250" );
		} );
		// Message 85 is posted without waiting, and the test polls for up to 10 s for the new
		// width before waiting for the redraw.
		EventQueue.invokeLater( () -> dialog.listenToMessage( 85, 0 ) );
		long end = System.currentTimeMillis() + 10000;
		while ( plot.mPlotPanel.mWidth != 300 && System.currentTimeMillis() < end )
		{
			Thread.sleep( 20 );
		}
		Program.waitDrawn( plot );
		assertEquals( 300, plot.mPlotPanel.mWidth );
		assertEquals( 250, plot.mPlotPanel.mHeight );
	}

	@Test
	public void colourDialogChangesTheColoursDrawn() throws Exception
	{
		Plot plot = open( 201 );
		Color old = Plot.sColor[Bifurcation.sFirstColor];
		ColorDialog dialog = openDialog( plot, "Colours", ColorDialog.class );
		List<IntegerInput> fields = Program.find( Program.find( dialog, ColorControl.class ).get( 0 ),
			IntegerInput.class );
		Program.onEdt( () ->
		{
			fields.get( 0 ).setText( "200" );
			fields.get( 1 ).setText( "0" );
			fields.get( 2 ).setText( "100" );
		} );
		EventQueue.invokeLater( () -> dialog.listenToMessage( 85, 0 ) );
		// The pause gives the change time to start its redraw, because waitDrawn returns as soon
		// as drawingComplete is true and could otherwise see the previous drawing.
		Thread.sleep( 300 );
		Program.waitDrawn( plot );
		Color colour = new Color( 200, 0, 100 );
		// The new colour must differ from the old one, or the pixel count below could not show the
		// change.
		assertNotEquals( old, colour );
		assertEquals( colour, Plot.sColor[Bifurcation.sFirstColor] );
		assertTrue( count( plot, colour ) > 100 );
	}
}
