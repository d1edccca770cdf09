/*
 * Checks Range on its own, as the tests expect it to behave. A view set inside the limits is
 * widened outward to whole steps, clipped to the limits and counted in steps from the lower limit.
 * A reset reports whether the view moved, restore gives back the view saved at the last reset, and
 * scrolling stays inside the limits.
 */
package chaos.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of an axis range that Plot and the windows rely on.
 */
public class RangeTest
{
	@Test
	public void aWindowOfFiveGivesUnitStepsCountedFromTheLowerLimit()
	{
		// Orbits' elevation: limits -30 to 35, a view 10 to 15 is step numbers 40 to 45
		Range range = new Range();
		range.initLimits( -30, 35, 5 );
		assertTrue( range.resetRange( 10, 15 ) );
		assertEquals( 1.0, range.stepSize(), 0.0 );
		// With a step of 1, 10 is (10 - -30) / 1 = 40 steps above the lower limit, 15 is 45 steps
		// above it, and the upper limit 35 is 65.
		assertEquals( 40, range.lowerNum() );
		assertEquals( 45, range.upperNum() );
		assertEquals( 65, range.maxNum() );
		assertEquals( 0, range.decPlaces() );
	}

	@Test
	public void resetSnapsToNiceStepsInsideTheLimitsAndReportsNoChange()
	{
		Range range = new Range();
		range.initLimits( 0, 4, 1e-5 );
		assertTrue( range.resetRange( 2.83, 3.97 ) );
		// The 0.2 step takes 2.83 down to 2.8 and 3.97 up to 4.0.
		assertEquals( 2.8, range.minValue(), 0.0 );
		assertEquals( 4.0, range.maxValue(), 0.0 );
		assertEquals( 0.2, range.stepSize(), 0.0 );
		assertEquals( 1, range.decPlaces() );
		assertFalse( range.resetRange( 2.8, 4.0 ) );
		assertTrue( range.resetRange( -10, 20 ) );
		assertEquals( 0.0, range.minValue(), 0.0 );
		assertEquals( 4.0, range.maxValue(), 0.0 );
		// -20 to 40 clips to the same 0 to 4 as the line before, so no change is reported.
		assertFalse( range.resetRange( -20, 40 ) );
	}

	@Test
	public void undoRestoresTheRangeBeforeTheLastResetEvenIfUnchanged()
	{
		Range range = new Range();
		range.initLimits( 0, 4, 1e-5 );
		range.resetRange( 1, 2 );
		range.resetRange( 1, 2 );
		// The second reset changes nothing but still saves 1 to 2 as the view to restore.
		range.restoreRange();
		assertEquals( 1.0, range.minValue(), 0.0 );
		assertEquals( 2.0, range.maxValue(), 0.0 );
	}

	@Test
	public void scrollingStaysInsideTheLimits()
	{
		Range range = new Range();
		range.initLimits( 0, 4, 1e-5 );
		range.resetRange( 2.8, 4.0 );
		range.incrementRange( 3 );
		assertEquals( 4.0, range.maxValue(), 0.0 );
		range.incrementRange( -100 );
		assertEquals( 0, range.lowerNum() );
		assertEquals( 0.0, range.minValue(), 0.0 );
		// The scroll stops at the lower limit and keeps the 1.2 span the view had from 2.8 to 4.0.
		assertEquals( 1.2, range.maxValue(), 0.0 );
	}

	@Test
	public void tinyStepsInWideLimitsKeepStepNumbersValid()
	{
		Range range = new Range();
		range.initLimits( -1000, 1000, 1e-9 );
		range.resetRange( 0.1, 0.1000001 );
		assertTrue( 0 <= range.lowerNum() && range.lowerNum() < range.upperNum()
			&& range.upperNum() <= range.maxNum() );
		assertEquals( 0.1, range.minValue(), 1e-7 );
		assertEquals( 0.1000001, range.maxValue(), 1e-7 );
	}
}
