package chaos.controls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * IntegerInput's refusal of values out of range (SpinTracker stops on it).
 */
public class IntegerInputTest
{
	@Test
	public void integerInputRefusesValuesOutOfRange()
	{
		IntegerInput input = new IntegerInput( 61, ( m, v ) -> true );
		// Value 50, limits 10 to 100.
		input.initIntegerField( 50, 10, 100 );
		input.setText( "5" );
		// 5 is below the lower limit: refused, and the field shows 50 again.
		assertEquals( false, input.inputInteger() );
		assertEquals( "50", input.getText() );
		// 101 is above the upper limit: refused, and the value stays 50.
		assertEquals( false, input.initIntegerField( 101 ) );
		assertEquals( 50, input.integerValue() );
	}
}
