package chaos.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import chaos.calculation.ODEs;
import chaos.plot.Plot;
import chaos.plot.Program;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The control panels of the plot windows, used as the program opens them.
 */
public class ControlPanelTest
{
	/**
	 * Checks that the window's control panel has its groups stacked and only the items of the
	 * selected tabs shown (every window's opening test calls it).
	 */
	public static void assertLaidOut( Plot plot, int message ) throws Exception
	{
		// The width every visible item must have, taken from the controller so the check follows
		// whatever width the program sets.
		int controlWidth = Program.start().getControlWidth();
		// Component 4 of a plot window is its control panel; items() and the corner-button test
		// use the same index.
		ControlPanel panel = (ControlPanel) plot.getComponent( 4 );
		assertTrue( message + " has no groups", panel.getComponentCount() > 0 );
		int bottom = 0;
		for ( Component group : panel.getComponents() )
		{
			Rectangle box = group.getBounds();
			// Strictly greater, so groups that merely touch also fail, and the first group may not
			// start at y 0.
			assertTrue( message + " groups overlap", box.y > bottom );
			// Each group is laid out at exactly the height its prefSize asks for.
			assertEquals( ( (GroupBox) group ).prefSize()[1], box.height );
			bottom = box.y + box.height;
			int itemBottom = 0;
			for ( Component item : ( (Container) group ).getComponents() )
			{
				// Items of unselected tabs are hidden and take no place, so they are skipped.
				if ( !item.isVisible() )
				{
					continue;
				}
				Rectangle r = item.getBounds();
				assertEquals( controlWidth, r.width );
				// Items may touch but not overlap, and each must have some height.
				assertTrue( message + " item overlaps", r.y >= itemBottom && r.height > 0 );
				itemBottom = r.y + r.height;
				// Strict: the last visible item must end above the group's bottom edge.
				assertTrue( message + " item outside its group", itemBottom < box.height );
			}
		}
		// The panel's preferred height leaves room below the last group.
		assertTrue( panel.prefSize()[1] > bottom );
		// The panel is never laid out shorter than it asks for, even in a short window.
		assertTrue( panel.getHeight() >= panel.prefSize()[1] );
	}

	/** A typed value is drawn after Enter; one outside its limits is refused and the old one comes back. */
	@Test
	public void enteredValueRedrawsAndOutOfLimitsIsRefused() throws Exception
	{
		Plot plot = Program.open( 201 ); // bifurcation: "Show next" is the fifth field
		Program.waitDrawn( plot );
		CPInput showNext = items( plot, CPInput.class ).get( 4 );
		int old = showNext.integerValue();

		// The blanks around the number check that the field trims before parsing.
		enter( showNext, " " + ( old + 7 ) + " " );
		Program.waitDrawn( plot );
		// The accepted value reaches the window's own field.
		assertEquals( old + 7, value( plot, "mIterations2" ) );

		// A negative count is outside the limits: the field shows the last accepted value again
		// and keeps it.
		enter( showNext, "-3" );
		Program.waitDrawn( plot );
		assertEquals( String.valueOf( old + 7 ), showNext.getText().trim() );
		assertEquals( old + 7, showNext.integerValue() );
		// Text that is no number is refused the same way.
		enter( showNext, "many" );
		assertEquals( old + 7, showNext.integerValue() );
		assertEquals( String.valueOf( old + 7 ), showNext.getText().trim() );
	}

	/** A field counts as changed only when its number differs; the edit can be dropped. */
	@Test
	public void editedFieldIsComparedByValueAndCanBeReset() throws Exception
	{
		Plot plot = Program.open( 201 );
		Program.waitDrawn( plot );
		CPInput initial = items( plot, CPInput.class ).get( 1 ); // initial x, 0.5
		String accepted = initial.getText();
		// Appending a zero and a blank keeps the number (0.50 is 0.5), so the field counts as
		// unchanged.
		Program.onEdt( () -> initial.setText( accepted + "0 " ) );
		assertTrue( initial.checkFieldNotChanged() );
		Program.onEdt( () -> initial.setText( "0.25" ) );
		assertFalse( initial.checkFieldNotChanged() );
		// resetField puts back the last accepted text exactly, not just its number.
		Program.onEdt( () -> initial.resetField() );
		assertEquals( accepted, initial.getText() );
	}

	/** A blank-allowed field may be emptied and filled again; an ordinary field may not be emptied. */
	@Test
	public void blankFieldsOnlyWhereAllowed() throws Exception
	{
		Plot plot = Program.open( 207 ); // orbits: the second orbit's fields are blank-allowed
		Program.waitDrawn( plot );
		List<CPInput> fields = items( plot, CPInput.class );
		CPInput blankable = null;
		for ( CPInput field : fields )
		{
			if ( field.checkForBlankField() )
			{
				blankable = field;
			}
		}
		// The last blank-allowed field found is used; this final copy lets the lambdas capture it.
		CPInput orbit2 = blankable;
		Program.onEdt( () -> orbit2.setText( "1" ) );
		assertTrue( orbit2.inputDouble() );
		assertEquals( 1.0, orbit2.doubleValue(), 0.0 );
		// Empty text is accepted here and kept as the empty string rather than a number.
		Program.onEdt( () -> orbit2.setText( "" ) );
		assertTrue( orbit2.inputDouble() );
		assertEquals( "", orbit2.textString() );

		CPInput ordinary = fields.get( 0 );
		String text = ordinary.getText();
		// An ordinary field refuses empty text and restores the text it had.
		Program.onEdt( () -> ordinary.setText( "" ) );
		assertFalse( ordinary.inputDouble() );
		assertEquals( text, ordinary.getText() );
	}

	/** An emptied blank-allowed field stays empty through the redraw and later entries. */
	@Test
	public void emptiedFieldStaysEmpty() throws Exception
	{
		Plot plot = Program.open( 203 ); // graphical analysis: graph 2 is shown while its field has a number
		Program.waitDrawn( plot );
		List<CPInput> fields = items( plot, CPInput.class );
		enter( fields.get( 2 ), "4" );
		Program.waitDrawn( plot );
		assertTrue( (Boolean) Program.field( plot, "mShowSecondGraph" ) );
		// Emptying the field must hide graph 2 again.
		enter( fields.get( 2 ), "" );
		Program.waitDrawn( plot );
		// A later entry in another field redraws, and must neither fill the emptied field back in
		// nor show graph 2.
		enter( fields.get( 3 ), "0.3" );
		Program.waitDrawn( plot );
		assertEquals( "", fields.get( 2 ).getText() );
		assertFalse( (Boolean) Program.field( plot, "mShowSecondGraph" ) );
	}

	/** The chooser switches to the map or ODE whose number it sends, in a list mixing both. */
	@Test
	public void chooserSwitchesMapOrODE() throws Exception
	{
		Plot plot = Program.open( 209 ); // return maps: all maps, then ODEs with return maps
		Program.waitDrawn( plot );
		Choose choose = items( plot, Choose.class ).get( 0 );
		// The last item is chosen because the list puts the maps first, so this choice switches
		// from a map to an ODE.
		int last = choose.getItemCount() - 1;
		String name = choose.getItem( last );
		assertNotEquals( name, choose.getSelectedItem() );
		Program.onEdt( () ->
		{
			// select alone sends no item event, so the event a user's choice makes is dispatched
			// by hand.
			choose.select( last );
			choose.dispatchEvent( new ItemEvent( choose, ItemEvent.ITEM_STATE_CHANGED, name,
				ItemEvent.SELECTED ) );
		} );
		Program.waitDrawn( plot );
		assertEquals( name, choose.getSelectedItem() );
		// The window must end on the last ODE of this list, matching the chooser's last entry.
		int[] odes = ODEs.odesInList( 101 );
		assertEquals( odes[odes.length - 1], ( (ODEs) Program.field( plot, "mODEs" ) ).currentODE() );
	}

	/** A click on a group's second tab shows that tab's items and hides the first tab's. */
	@Test
	public void tabClickSwitchesTheShownItems() throws Exception
	{
		Plot plot = Program.open( 205 ); // iterations 2d: the display group has two tabs
		Program.waitDrawn( plot );
		List<GroupBoxTab> tabs = items( plot, GroupBoxTab.class );
		GroupBoxTab display = tabs.get( 1 );
		GroupBox group = (GroupBox) display.getParent();
		List<CPInput> fields = items( plot, CPInput.class );
		// In the window's order these are "Discard first" on the first tab and "Composition" on
		// the second.
		CPInput discard = fields.get( 6 ), composition = fields.get( 8 );
		assertTrue( discard.isVisible() && !composition.isVisible() );
		int firstRow = group.getComponent( 1 ).getY(); // "Discard first"

		// Three quarters across the tab strip is on the second tab; 2 pixels in is on the first.
		click( display, display.getWidth() * 3 / 4 );
		assertEquals( 1, group.getTab() );
		assertTrue( !discard.isVisible() && composition.isVisible() );
		// The second tab's first item takes the first tab's place, so hidden items leave no gap.
		assertEquals( firstRow, group.getComponent( 5 ).getY() ); // "Composition"

		click( display, 2 );
		assertEquals( 0, group.getTab() );
		assertTrue( discard.isVisible() && !composition.isVisible() );
	}

	/** In a window too short for its control panel the corner button shows the panel's bottom and top. */
	@Test
	public void cornerButtonScrollsATallControlPanel() throws Exception
	{
		Plot plot = Program.open( 208 ); // Poincare sections: the tallest control panel
		Program.waitDrawn( plot );
		Program.onEdt( () ->
		{
			// 220 pixels is much shorter than this panel, so the corner button has something to
			// scroll.
			plot.setSize( plot.getWidth(), 220 );
			plot.validate();
		} );
		// This empty task lets the layout that validate posts run before the checks.
		Program.onEdt( () -> { } );
		ControlPanel panel = (ControlPanel) plot.getComponent( 4 );
		// Component 5 is the corner button beside the control panel.
		CPScroller corner = (CPScroller) plot.getComponent( 5 );
		int top = panel.getY();
		// Direction 1 before any click; one click turns it to 2 and shows the panel's bottom.
		assertEquals( 1, corner.getDirection() );
		assertTrue( panel.getHeight() > plot.getHeight() );

		click( corner, 2 );
		assertEquals( 2, corner.getDirection() );
		int bottomOfFrame = plot.getHeight() - plot.getInsets().bottom;
		assertTrue( panel.getY() < top );
		// The panel's bottom meets the frame's inner bottom edge, within 3 pixels.
		assertEquals( bottomOfFrame, panel.getY() + panel.prefSize()[1], 3 );

		click( corner, 2 );
		// A second click puts the panel back where it started.
		assertEquals( top, panel.getY() );
	}

	// ---------------------------------------------------------------------------------------------

	/** The control panel items of this class in the window, in the order they show. */
	static <T> List<T> items( Plot plot, Class<T> type )
	{
		List<T> found = new ArrayList<>();
		// Only two levels are searched, groups and then their items.
		for ( Component group : ( (Container) plot.getComponent( 4 ) ).getComponents() )
		{
			for ( Component item : ( (Container) group ).getComponents() )
			{
				if ( type.isInstance( item ) )
				{
					found.add( type.cast( item ) );
				}
			}
		}
		return found;
	}

	/** Types the text into the field and presses Enter. */
	static void enter( CPInput field, String text ) throws Exception
	{
		Program.onEdt( () ->
		{
			field.setText( text );
			// Dispatching Enter's action event runs the field's own listener.
			field.dispatchEvent( new ActionEvent( field, ActionEvent.ACTION_PERFORMED, text ) );
		} );
	}

	/**
	 * Sends only a press at x, 2 pixels down, then lets the event thread handle what that press
	 * posts.
	 */
	static void click( Component component, int x ) throws Exception
	{
		Program.onEdt( () -> component.dispatchEvent( new MouseEvent( component,
			MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, 2, 1, false ) ) );
		Program.onEdt( () -> { } );
	}

	/**
	 * Reads the window's named int field.
	 */
	static int value( Plot plot, String name ) throws Exception
	{
		return (Integer) Program.field( plot, name );
	}

}
