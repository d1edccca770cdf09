package chaos.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import chaos.plot.Plot;
import chaos.plot.Program;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File > Save as GIF / JPEG / PNG from a drawn Iterations (2d) window: the file must open as an
 * image of the plot. The file name is given in the save dialog as a user would type it. File >
 * Print waits for the drawing as the exports do.
 */
public class SaveImageTest
{
	private static Plot sPlot;
	private static File sFolder;

	@BeforeClass
	public static void openWindow() throws Exception
	{
		sPlot = Program.open( 205 );
		Program.waitDrawn( sPlot );
		sFolder = Files.createTempDirectory( "saveimage" ).toFile();
	}

	@AfterClass
	public static void removeFolder()
	{
		for ( File file : sFolder.listFiles() )
		{
			file.delete();
		}
		sFolder.delete();
	}

	/**
	 * Chooses the menu item, answers the save dialog with the name, and checks that the file
	 * shows the plot as the window does, up to a mean difference per colour part of tolerance.
	 */
	private static void save( String label, String name, int tolerance ) throws Exception
	{
		// The menu item shows a modal save dialog, which blocks the thread that chose it, so it
		// runs on a thread of its own while this one answers the dialog.
		Thread menu = new Thread( () ->
		{
			try
			{
				Program.menu( sPlot, label );
			}
			catch ( Exception e )
			{
				throw new RuntimeException( e );
			}
		} );
		menu.start();
		FileDialog dialog = null;
		// Polls up to 200 times, 50 ms apart, 10 s in all.
		for ( int i = 0; i < 200 && dialog == null; i++ )
		{
			Thread.sleep( 50 );
			for ( Window window : Window.getWindows() )
			{
				if ( window instanceof FileDialog && window.isVisible() )
				{
					dialog = (FileDialog) window;
				}
			}
		}
		assertNotNull( "no save dialog", dialog );
		// Setting folder and name and then hiding the dialog answers it as a user would; the menu
		// thread then writes the file.
		dialog.setDirectory( sFolder.getPath() );
		dialog.setFile( name );
		dialog.setVisible( false );
		// Waits at most 30 s for the write.
		menu.join( 30000 );
		File file = new File( sFolder, name );
		assertTrue( name + " not written", file.length() > 0 );
		BufferedImage image = ImageIO.read( file );
		assertNotNull( name + " does not open as an image", image );

		Component panel = sPlot.plotCanvas();
		int width = panel.getWidth(), height = panel.getHeight();
		// The canvas painted into an RGB image is what the window shows, to compare with the file.
		BufferedImage shown = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
		Program.onEdt( () -> panel.paint( shown.getGraphics() ) );
		assertEquals( width, image.getWidth() );
		assertEquals( height, image.getHeight() );
		long difference = 0;
		int changes = 0;
		// The one-pixel border is left out.
		for ( int y = 1; y < height - 1; y++ )
		{
			for ( int x = 1; x < width - 1; x++ )
			{
				int a = image.getRGB( x, y ), b = shown.getRGB( x, y );
				// Sums the blue, green and red differences; alpha is ignored.
				for ( int shift = 0; shift < 24; shift += 8 )
				{
					difference += Math.abs( ( a >> shift & 255 ) - ( b >> shift & 255 ) );
				}
				// Colour changes along each row of the shown image, so a blank plot cannot pass by
				// matching a blank file.
				if ( ( b & 0xFFFFFF ) != ( shown.getRGB( x - 1, y ) & 0xFFFFFF ) )
				{
					changes++;
				}
			}
		}
		assertTrue( "the plot is blank", changes > 100 );
		// Tolerance is a mean per colour part: 3 on a 400 by 300 canvas allows 3 · 3 · 398 · 298 =
		// 1,067,436; the long keeps the product from overflowing.
		assertTrue( name + " differs from the plot by " + difference,
			difference <= tolerance * 3L * ( width - 2 ) * ( height - 2 ) );
	}

	@Test
	public void saveAsGif() throws Exception
	{
		// GIF and PNG must match exactly; JPEG is lossy and may differ by a mean of 3.
		save( "Save as GIF", "plot.gif", 0 );
	}

	@Test
	public void saveAsJpeg() throws Exception
	{
		save( "Save as JPEG", "plot.jpg", 3 );
	}

	@Test
	public void saveAsPng() throws Exception
	{
		save( "Save as PNG", "plot.png", 0 );
	}

	/** Like an export, printing is refused while the plot is still drawing. */
	@Test
	public void printWaitsForTheDrawing() throws Exception
	{
		// Not waited for, so a print dialog wrongly shown cannot hold up the test.
		EventQueue.invokeLater( () ->
		{
			sPlot.paintNew();
			// Sent right after a new drawing starts, so the print request arrives while it runs.
			sPlot.listenToMessage( 109, 0 );
		} );
		// Gives the refusal time to reach the prompt line.
		Thread.sleep( 1000 );
		assertEquals( "PromptPanel.alrt_CantProcess",
			Program.field( Program.field( sPlot, "mPromptPanel" ), "mMessage" ) );
		// Lets the drawing end so later tests start from a drawn window.
		Program.waitDrawn( sPlot );
	}
}
