package chaos.plot;

import chaos.app.AppController;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.image.PixelGrabber;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: starts the program once per test run as CFJMain does, and works its menus and
 * windows as a user would.
 */
public final class Program
{
	private Program()
	{
	}

	/**
	 * Starts the program (once), as CFJMain.main does, and returns its controller.
	 */
	public static synchronized AppController start() throws Exception
	{
		// Started once per test run; later calls find the controller already set. CFJMain is in
		// the default package, which cannot be imported, so it is loaded by name.
		if ( AppController.getInstance() == null )
		{
			Class.forName( "CFJMain" ).getDeclaredConstructor().newInstance();
		}
		// Lets the event-thread work posted at start run first.
		onEdt( () -> { } );
		return AppController.getInstance();
	}

	/**
	 * Runs the code on the event thread and waits for it.
	 */
	public static void onEdt( Runnable code ) throws Exception
	{
		// invokeAndWait throws if called on the event thread, so code already there runs directly.
		if ( EventQueue.isDispatchThread() )
		{
			code.run();
		}
		else
		{
			EventQueue.invokeAndWait( code );
		}
	}

	/**
	 * Returns the menu item with this label (trimmed) in the frame's menu bar, or null.
	 */
	public static MenuItem findItem( Frame frame, String label )
	{
		MenuBar bar = frame.getMenuBar();
		// A frame with no menu bar finds nothing.
		for ( int i = 0; bar != null && i < bar.getMenuCount(); i++ )
		{
			MenuItem item = findItem( bar.getMenu( i ), label );
			if ( item != null )
			{
				return item;
			}
		}
		return null;
	}

	private static MenuItem findItem( Menu menu, String label )
	{
		for ( int i = 0; i < menu.getItemCount(); i++ )
		{
			MenuItem item = menu.getItem( i );
			// Submenus are searched depth first; the first match wins.
			if ( item instanceof Menu )
			{
				MenuItem found = findItem( (Menu) item, label );
				if ( found != null )
				{
					return found;
				}
			}
			else if ( item.getLabel() != null && item.getLabel().trim().equals( label ) )
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Chooses the enabled menu item with this label in the frame's menus, as a click would, and
	 * waits for the event thread to handle it.
	 */
	public static void menu( Frame frame, String label ) throws Exception
	{
		MenuItem item = findItem( frame, label );
		if ( item == null || !item.isEnabled() )
		{
			throw new AssertionError( "no enabled menu item " + label );
		}
		// Dispatching the action event runs the item's listeners as a click would; disabled items
		// were refused above, as a user could not choose them.
		onEdt( () -> item.dispatchEvent( new ActionEvent( item, ActionEvent.ACTION_PERFORMED,
			item.getActionCommand() ) ) );
		// Lets events the handler posted run too.
		onEdt( () -> { } );
	}

	/**
	 * Opens a new plot window through the controller's message (201 to 209, as the Windows menu
	 * sends them) and returns it once its first drawing has ended.
	 */
	public static Plot open( int message ) throws Exception
	{
		AppController controller = start();
		int[] count = new int[1];
		onEdt( () ->
		{
			// Counted in the same task that sends the message, so no window can join in between.
			count[0] = controller.getWindowCount();
			controller.listenToMessage( message, 0 );
		} );
		// A window joins the window list when its first drawing ends.
		long end = System.currentTimeMillis() + 30000;
		while ( controller.getWindowCount() <= count[0] )
		{
			if ( System.currentTimeMillis() > end )
			{
				throw new AssertionError( "window " + message + " did not open" );
			}
			Thread.sleep( 50 );
		}
		onEdt( () -> { } );
		// The new window is the one at the old count.
		return (Plot) controller.getWindowAt( count[0] );
	}

	/**
	 * Waits (at most 30 s) until the window's current drawing has ended.
	 */
	public static void waitDrawn( Plot plot ) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		// Gives a drawing just asked for time to start, so the end of the previous one is not
		// taken for it.
		Thread.sleep( 100 );
		while ( !plot.mPlotPanel.drawingComplete() )
		{
			if ( System.currentTimeMillis() > end )
			{
				throw new AssertionError( "drawing did not end" );
			}
			Thread.sleep( 50 );
		}
		onEdt( () -> { } );
	}

	/**
	 * Every component of this class inside the container, in the order they were added.
	 */
	public static <T> List<T> find( Container container, Class<T> type )
	{
		List<T> found = new ArrayList<>();
		for ( Component child : container.getComponents() )
		{
			if ( type.isInstance( child ) )
			{
				found.add( type.cast( child ) );
			}
			// A match's own children are searched too, so results come in add order, depth first.
			if ( child instanceof Container )
			{
				found.addAll( find( (Container) child, type ) );
			}
		}
		return found;
	}

	/**
	 * Reads a field of the object, declared in its class or a superclass, whatever its access.
	 */
	public static Object field( Object object, String name ) throws Exception
	{
		for ( Class<?> c = object.getClass(); c != null; c = c.getSuperclass() )
		{
			try
			{
				Field f = c.getDeclaredField( name );
				// Lets private fields be read.
				f.setAccessible( true );
				return f.get( object );
			}
			catch ( NoSuchFieldException e )
			{
				// look in the superclass
			}
		}
		throw new NoSuchFieldException( name );
	}

	/**
	 * The pixels of the window's drawing, as its plot panel buffers them.
	 */
	public static int[] pixels( Plot plot ) throws Exception
	{
		Image image = (Image) field( plot.plotCanvas(), "mBufferImage" );
		int width = image.getWidth( null ), height = image.getHeight( null );
		int[] pixels = new int[width * height];
		// grabPixels waits until the pixels are copied as ints, row by row, width to a row.
		new PixelGrabber( image, 0, 0, width, height, pixels, 0, width ).grabPixels();
		return pixels;
	}
}
