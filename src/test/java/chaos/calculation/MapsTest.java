package chaos.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The numbers the map windows rest on, through the members they call: a map's value and
 * derivative, known fixed points and their stability, the sign of Lyapunov exponents, and the
 * bitmaps of periodic orbits and basins.
 */
public class MapsTest
{
	private static final int H = 100;
	/**
	 * 100 / 32 + 1 = 4 ints per column, 128 bits, enough for rows 0 to H.
	 */
	private static final int WORDS = H / 32 + 1;

	private static boolean bit( int[] pixels, int column, int row )
	{
		// Columns follow one another, WORDS ints each; row r is bit r % 32 of word r / 32.
		// Example: column 1, row 51 is bit 19 of pixels[5].
		return ( pixels[column * WORDS + row / 32] & ( 1 << ( row % 32 ) ) ) != 0;
	}

	// Graphical: fixed point of f^n near a click, its least period and (f^n)'
	@Test
	public void logisticFixedPointPeriodAndDerivative()
	{
		Maps maps = new Maps();
		maps.selectMap1D();
		maps.resetParamValue( 0, 3.2 );
		double[] p = { 0.69, 0.69 };
		// Returns the period found, 0 when no fixed point of f^n is near the start, as for 0.3
		// below.
		assertEquals( 1, maps.findFixedPoint( p, 1, 0.0025 ) );
		assertEquals( 1. - 1. / 3.2, p[0], 1e-12 );		// x* = 1 - 1/a
		assertEquals( 2. - 3.2, p[1], 1e-9 );			// f'(x*) = 2 - a
		p[0] = 0.515;
		assertEquals( 2, maps.findFixedPoint( p, 2, 0.0025 ) );
		assertEquals( 0.5130445095, p[0], 1e-9 );
		// At a = 3.2: 4 + 6.4 - 10.24 = 0.16.
		assertEquals( 0.16, p[1], 1e-9 );				// (f^2)' = 4 + 2a - a^2
		p[0] = 0.3;
		assertEquals( 0, maps.findFixedPoint( p, 1, 0.0025 ) );
	}

	// Lyapunov: negative on a periodic orbit, positive in chaos, for 1-d and 2-d maps
	@Test
	public void exponentSign()
	{
		Maps maps = new Maps();
		// Pairs of a and the expected exponent: at 3.2 the period-2 orbit gives ln(0.16) / 2 = ln
		// 0.4 = -0.9163; at 4 it is ln 2 = 0.6931.
		double[][] cases = { { 3.2, -0.9163 }, { 4., 0.6931 } };
		for ( double[] c : cases )
		{
			maps.resetParamValue( 0, c[0] );
			double[] v = { 0.3, 0. };
			// 1000 iterations first, so the orbit is on its attractor before the exponent is
			// averaged.
			maps.calculateFunction( v, 1000 );
			assertEquals( c[1], maps.calculateExponent( v, 100000, true ), 0.01 );
		}
		maps.selectMap2D();
		double[] v = { 0., 0. };
		maps.calculateFunction( v, 1000 );
		assertEquals( 0.42, maps.calculateExponent( v, 100000, true ), 0.01 );
		// At a = 0.3 the attractor is the stable fixed point (1, 0.3), so the exponent turns
		// negative.
		maps.resetParamValue( 0, 0.3 );
		v = new double[] { 0., 0. };
		maps.calculateFunction( v, 1000 );
		assertTrue( maps.calculateExponent( v, 1000, true ) < 0. );
	}

	// Bifurcation: stable and unstable periodic orbits of the logistic map at a = 3.2
	@Test
	public void periodicOrbitsOfOneDimensionalMap()
	{
		Maps maps = new Maps();
		maps.resetParamValue( 0, 3.2 );
		int[] stable = new int[WORDS * 3];
		int[] unstable = new int[WORDS * 3];
		maps.calculatePixels( 1, 2, stable, unstable, new double[2][H + 1], 3., 3.4, 1, 2, 0., 1.,
			H, WORDS );
		// Rows are x on 0 to 1 over 100 pixels, rounded: 0.5130 is row 51, 0.7995 row 80, 0.6875
		// row 69.
		assertTrue( bit( stable, 1, 51 ) && bit( stable, 1, 80 ) );		// 0.5130, 0.7995
		assertTrue( bit( unstable, 1, 0 ) && bit( unstable, 1, 69 ) );	// 0, 0.6875
		// Words WORDS to WORDS + 3 are column 1: only the two points of the period-2 orbit are
		// stable there.
		assertEquals( 2, Integer.bitCount( stable[WORDS] ) + Integer.bitCount( stable[WORDS + 1] )
			+ Integer.bitCount( stable[WORDS + 2] ) + Integer.bitCount( stable[WORDS + 3] ) );
	}

	// Bifurcation (2d search) and Iterations (2d): the Henon map's fixed points and stability
	@Test
	public void fixedPointsOfHenonMap()
	{
		Maps maps = new Maps();
		maps.selectMap2D();
		maps.resetParamValue( 0, 0.3 );		// fixed point (1, 0.3), stable
		int[] stable = new int[WORDS];
		int[] unstable = new int[WORDS];
		maps.calculatePixels( 1, 1, -1.5, 1.5, -0.9, 0.9, H, 60, new double[1][4 * 61], stable,
			unstable, 0 );
		// x = 1 on -1.5 to 1.5 over 100 rows: 2.5 / 3 × 100 = 83.3, row 83.
		assertTrue( bit( stable, 0, 83 ) );
		for ( int word : unstable )
		{
			assertEquals( 0, word );			// the saddle at x = -3.33 is outside
		}

		maps.resetParamValue( 0, 1.4 );
		int[][] zero = { new int[WORDS * ( H + 1 )], new int[WORDS * ( H + 1 )] };
		FixedPoint[] list = new FixedPoint[0];
		double[] cache = new double[4 * ( H + 1 )];
		for ( int column = 0; column <= H; column++ )
		{
			list = maps.calculateFixedPoints( 1, column, WORDS, -1.5, 1.5, -0.4, 0.4, H, H, zero,
				cache, list );
		}
		assertEquals( 2, list.length );
		assertFalse( list[0].stable() || list[1].stable() );
		// (0.6314 + 1.5) / 3 × 100 = 71.05 gives 71; (0.1894 + 0.4) / 0.8 × 100 = 73.7 gives 74.
		assertEquals( 71, list[1].kxPos() );	// (0.6314, 0.1894)
		assertEquals( 74, list[1].kyPos() );
		assertTrue( list[1].getInfo().startsWith( "Fixed point (P1)  0.6313544771, 0.1894063431" ) );
		// x = 0 is column 50 and y = 0 lies on row 50 or 51, by rounding.
		assertTrue( bit( zero[1], 50, 50 ) || bit( zero[1], 50, 51 ) );	// y = 0.3 x at x = 0
	}

	// Iterations (2d): a point near the attracting fixed point joins its basin, a far one
	// escapes; the column is cleared first
	@Test
	public void basinsAndEscape()
	{
		Maps maps = new Maps();
		maps.selectMap2D();
		maps.resetParamValue( 0, 0.3 );
		int[][] orbit = { new int[WORDS * ( H + 1 )], new int[WORDS * ( H + 1 )] };
		double[] v = { 0., 0. };
		maps.calculateFunction( v, 1000 );
		assertEquals( 10, maps.calculatePixels( v, 10, -5., 5., -5., 5., H, H, WORDS, orbit[0] ) );
		int[][] basins = new int[4][WORDS * ( H + 1 )];
		// Column 50 of basins[3] starts all ones; the call must clear it.
		java.util.Arrays.fill( basins[3], -1 );
		maps.calculatePixels( 200, 50, WORDS, -5., 5., -5., 5., H, H, new boolean[] { true, false },
			orbit, basins );
		// On -5 to 5 over 100 rows, row 50 is y = 0 and row 0 is y = -5.
		assertTrue( bit( basins[0], 50, 50 ) );	// (0, 0)
		assertTrue( bit( basins[2], 50, 0 ) );	// (0, -5)
		assertFalse( bit( basins[3], 50, 50 ) );

		v = new double[] { 4.5, 0. };
		// A true result marks an escaping orbit, and outOfRange agrees with it.
		assertTrue( maps.calculateFunction( v, 100 ) );
		assertTrue( maps.outOfRange() );
		v = new double[] { 0., 0. };
		assertFalse( maps.calculateFunction( v, 100 ) );
		assertFalse( maps.outOfRange() );
	}
}
