package chaos.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The numbers the ODE windows rest on. With a = b = 0 and z = 0 the Rossler equations (101)
 * reduce to x' = -y, y' = x, whose orbit from (1, 0, 0) is the unit circle (cos t, sin t, 0).
 * The Duffing oscillator (102) without forcing has fixed points (+-1, 0) and (0, 0).
 */
public class ODEsTest
{
	private static ODEs circle()
	{
		ODEs odes = new ODEs();
		odes.selectODE( 101 );
		odes.resetParamValue( 0, 0. );
		odes.resetParamValue( 1, 0. );
		return odes;
	}

	@Test
	public void stepsFollowTheKnownSolution()
	{
		ODEs odes = circle();
		double[] x = { 1., 0., 0. };
		// Result codes of calculateStepSize: 0 here, 1 after replacing a zero step, 2 for a start
		// out of range, as the step size test shows.
		assertEquals( 0, odes.calculateStepSize( x ) );
		int steps = 500;
		for ( int i = 0; i < steps; i++ )
		{
			assertEquals( 0, odes.singleStep( x ) );
		}
		// Elapsed time is steps times step size; a 1e-7 tolerance after 500 steps bounds the
		// accumulated error.
		double t = steps * odes.stepSize();
		assertEquals( Math.cos( t ), x[ 0 ], 1.e-7 );
		assertEquals( Math.sin( t ), x[ 1 ], 1.e-7 );
	}

	/** Phases are half-planes round the z axis with coordinates r and z; one call is one turn. */
	@Test
	public void sectionOfTheRosslerEquationsIsOneTurnInRAndZ()
	{
		ODEs odes = circle();
		double[] x = { 0., 1., 0. };
		// 24 phases of (r, z) in entries 0 to 47; entry 48 holds 2 pi after the second call, the
		// period of the unit circle.
		double[] section = new double[ 49 ];
		assertTrue( odes.calculateOneSection( x, section ) );
		for ( int p = 0; p < 24; p++ )
		{
			assertEquals( 1., section[ 2 * p ], 1.e-8 );
			assertEquals( 0., section[ 2 * p + 1 ], 1.e-8 );
		}
		// The first call stops on the half-plane through (1, 0, 0), a quarter turn from the start
		// (0, 1, 0).
		assertEquals( 1., x[ 0 ], 1.e-8 );
		assertEquals( 0., x[ 1 ], 1.e-8 );
		assertTrue( odes.calculateOneSection( x, section ) );
		assertEquals( 2. * Math.PI, section[ 48 ], 1.e-6 );
	}

	@Test
	public void returnIsTheNextMaximum()
	{
		ODEs odes = circle();
		double[] x = { 0., 1., 0. };
		// On the unit circle the maximum of the returned component is 1.
		assertEquals( 1., odes.calculateOneReturn( x ), 1.e-7 );
		x[ 2 ] = 2. * odes.absoluteMax( 2 );
		// A start with z at twice its limit gives a return no lower than the limit of the returned
		// component.
		assertTrue( odes.calculateOneReturn( x ) >= odes.absoluteMax( odes.component() ) );
	}

	/** A total time of 0 in Orbits leaves a step of 0. */
	@Test
	public void stepSizeRecoversFromZeroAndRefusesAnOutOfRangeStart()
	{
		ODEs odes = new ODEs();
		double[] x = { 0., 1., 0. };
		odes.resetStepSize( 0. );
		assertEquals( 1, odes.calculateStepSize( x ) );
		assertTrue( odes.stepSize() > 0. );
		assertEquals( 0, odes.calculateStepSize( x ) );
		// A start of 1e6 is out of range and refused with 2.
		assertEquals( 2, odes.calculateStepSize( new double[] { 1.e6, 0., 0. } ) );
	}

	@Test
	public void fixedPointsOfTheUnforcedDuffingSectionMap()
	{
		ODEs odes = new ODEs();
		odes.selectODE( 102 );
		odes.resetParamValue( 1, 0. );
		int width = 40;
		int height = 30;
		// 30 / 32 + 1 = 1 int per column.
		int numPixels = height / 32 + 1;
		int[][] zeroCurves = new int[ 2 ][ numPixels * ( width + 1 ) ];
		double[] cache = new double[ 4 * ( height + 1 ) ];
		FixedPoint[] list = new FixedPoint[ 0 ];
		for ( int column = 0; column <= width; column++ )
		{
			// On -2 to 2 over 40 pixels a point at x sits at (x + 2) × 10: x = -1, 0, 1 give 10,
			// 20, 30; y = 0 on -1.5 to 1.5 over 30 gives 15.
			list = odes.calculateFixedPoints( 1, 5, column, numPixels, -2., 2., -1.5, 1.5, width,
				height, zeroCurves, cache, list );
		}
		assertEquals( 3, list.length );
		for ( FixedPoint point : list )
		{
			// pixels 10, 20 and 30 across, 15 up; only the saddle (0, 0) is unstable
			assertEquals( 0, point.kxPos() % 10 );
			assertEquals( 15, point.kyPos() );
			assertEquals( point.kxPos() != 20, point.stable() );
		}
		// a column of the x zero curve is rewritten, not added to
		assertTrue( zeroCurves[ 0 ][ 20 * numPixels ] != 0 );
		// Column 20 now spans x = 10 to 14, where the x zero curve does not pass, so the column
		// comes back empty.
		odes.calculateFixedPoints( 1, 5, 20, numPixels, 10., 14., -1.5, 1.5, width, height,
			zeroCurves, cache, list );
		assertEquals( 0, zeroCurves[ 0 ][ 20 * numPixels ] );
	}

	/** Two coexisting attractors: the wells round (1, 0) and (-1, 0), as Poincare finds them. */
	@Test
	public void basinsOfTwoAttractors()
	{
		ODEs odes = new ODEs();
		odes.selectODE( 102 );
		odes.resetParamValue( 1, .1 );
		int width = 40;
		int height = 30;
		int numPixels = height / 32 + 1;
		double[] scale = { 10., 10. };
		// Only interior pixels, columns 1 to width - 1 and rows 1 to height - 1, at (column - 1) ×
		// (height - 1) + row - 1.
		int[] data = new int[ ( width - 1 ) * ( height - 1 ) ];
		for ( int column = 1; column < width; column++ )
		{
			for ( int row = 1; row < height; row++ )
			{
				// Ten pixels per unit from (-2, -1.5): column 33 is x = 1.3 and column 7 is x =
				// -1.3.
				double[] x = { 0., column / scale[ 0 ] - 2., row / scale[ 1 ] - 1.5 };
				data[ ( column - 1 ) * ( height - 1 ) + row - 1 ] += 16
					+ odes.calculateBasinData( x, 3, 0, scale, -2., -1.5, height );
			}
		}
		for ( int orbit = 0; orbit < 2; orbit++ )
		{
			double[] x = { 0., 1. - 2. * orbit, 0. };
			double[] section = new double[ 49 ];
			// 30 sections let each orbit settle on its attractor before it is marked.
			for ( int i = 0; i < 30; i++ )
			{
				odes.calculateOneSection( x, section );
			}
			// Adding .5 rounds to the nearest pixel; orbit 0 is marked 1 and orbit 1 is marked 2.
			int ix = (int) ( scale[ 0 ] * ( section[ 0 ] + 2. ) + .5 );
			int iy = (int) ( scale[ 1 ] * ( section[ 1 ] + 1.5 ) + .5 );
			data[ ( ix - 1 ) * ( height - 1 ) + iy - 1 ] |= 1 + orbit;
		}
		int[][] basins = new int[ 4 ][ numPixels * ( width + 1 ) ];
		int undecided = 0;
		// Eight sweeps; only the last sweep's count of undecided pixels is checked.
		for ( int sweep = 1; sweep <= 8; sweep++ )
		{
			undecided = 0;
			for ( int column = 1; column < width; column++ )
			{
				undecided += odes.computeBasins( column, width, height, -2., 2., -1.5, 1.5, scale,
					0., 0, numPixels, basins, data, sweep );
			}
		}
		assertEquals( 0, undecided );
		// (1.3, 0) and (-1.3, 0)
		int bit = 1 << 15;
		assertTrue( ( basins[ 0 ][ 33 * numPixels ] & bit ) != 0 );
		assertFalse( ( basins[ 1 ][ 33 * numPixels ] & bit ) != 0 );
		assertTrue( ( basins[ 1 ][ 7 * numPixels ] & bit ) != 0 );
		assertFalse( ( basins[ 0 ][ 7 * numPixels ] & bit ) != 0 );
	}
}
