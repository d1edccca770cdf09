package chaos.plot.windows;

import static org.junit.Assert.assertEquals;

import chaos.plot.Plot;
import chaos.plot.Program;

import java.awt.TextField;

import org.junit.Test;

/**
 * The Return Maps window (Windows › New Return Maps), used as the program opens it.
 */
public class ReturnMapsTest
{
	private static void enter( Plot plot, String field, String value ) throws Exception
	{
		TextField input = (TextField) Program.field( plot, field );
		// Only the text is set, with no Enter, so the values take effect when message 1 is sent.
		Program.onEdt( () -> input.setText( value ) );
	}

	/**
	 * With a long delay, the first pass of the new sample (2001 iterates of the logistic map)
	 * ends short of the discarded iterates plus the delay; the rest are still computed before
	 * the drawing starts, so every value plotted against another is one computed for it.
	 */
	@Test
	public void everyDelayedValueIsComputedBeforeItIsPlotted() throws Exception
	{
		Plot plot = Program.open( 209 );
		Program.waitDrawn( plot );
		Program.onEdt( () -> plot.listenToMessage( 51, 0 ) ); // the logistic map
		Program.waitDrawn( plot );
		enter( plot, "mInitial1Field", "0.3" );
		enter( plot, "mIters1Field", "1950" );
		enter( plot, "mReturnField", "100" );
		Program.onEdt( () -> plot.listenToMessage( 1, 0 ) );
		Program.waitDrawn( plot );
		// 1950 discarded plus a delay of 100 plus 1000 gives 3050.
		assertEquals( 1950 + 100 + 1000, Program.field( plot, "mNextDataPoint" ) );
	}
}
