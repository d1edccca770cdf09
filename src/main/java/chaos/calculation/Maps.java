package chaos.calculation;

import chaos.app.Controller;

/**
 * The one- and two-dimensional maps, each with an id below 100.
 *
 * An instance holds the current map and its parameter values, iterates it and fills the
 * pixel bitmaps the map windows draw with Plot.drawColumn: the bit of row r (0 at the bottom)
 * in column c is bit r % 32 of array[c * numPixels + r / 32]. Values become pixels as
 * (int)((v - min) * size / (max - min) + 0.5).
 *
 * Choose lists: 0 all maps, 1 the one-dimensional maps, 2 the two-dimensional maps; the first
 * id of a list is its default. One-dimensional maps have one parameter, two-dimensional maps
 * two, the second being b with |det DF| = |b|, which the windows' second Lyapunov exponent
 * ln|b| - L relies on.
 */
public class Maps
{
	// An iterate is out of range when |x| or |y| is above this or is not a number.
	private static final double LIMIT = 1.0e10;

	private static final int LOGISTIC = 0;
	private static final int CUBIC = 1;
	private static final int HENON = 2;
	private static final int LOZI = 3;

	// Per map, in the order of the kinds above. Index 1 of a one-dimensional map's variable data
	// is x again (its second default is a generic start for the cobweb); its second parameter is
	// unused but kept so that any window may read and set it.
	private static final int[] IDS = { 1, 14, 20, 21 };
	private static final String[] NAMES = { "Logistic map", "Cubic map", "H\u00e9non map", "Lozi map" };
	private static final int[][] LISTS = { { 1, 14, 20, 21 }, { 1, 14 }, { 20, 21 } };
	private static final int[] VARIABLES = { 1, 1, 2, 2 };
	private static final String[][] PARAM_NAME = { { "a", "" }, { "a", "" }, { "a", "b" }, { "a", "b" } };
	private static final double[][] PARAM_DEFAULT = { { 3.8, 0. }, { 2.8, 0. }, { 1.4, 0.3 }, { 1.7, 0.5 } };
	private static final double[][] PARAM_MIN = { { 0., 0. }, { 0., 0. }, { 0., -1. }, { 0., -1. } };
	private static final double[][] PARAM_MAX = { { 4., 1. }, { 3., 1. }, { 2., 1. }, { 2., 1. } };
	private static final double[][] PARAM_VIEW_MIN = { { 2.8, 0. }, { 1., 0. }, { 0., -1. }, { 1., -1. } };
	private static final double[][] PARAM_VIEW_MAX = { { 4., 1. }, { 3., 1. }, { 1.4, 1. }, { 1.75, 1. } };
	private static final double[][] VAR_DEFAULT = { { 0.5, 0.2 }, { 0.5, 0.3 }, { 0., 0. }, { 0., 0. } };
	private static final double[][] VAR_MIN = { { 0., 0. }, { -2., -2. }, { -5., -5. }, { -5., -5. } };
	private static final double[][] VAR_MAX = { { 1., 1. }, { 2., 2. }, { 5., 5. }, { 5., 5. } };
	private static final double[][] VAR_VIEW_MIN = { { 0., 0. }, { -2., -2. }, { -1.5, -0.4 }, { -1.5, -0.8 } };
	private static final double[][] VAR_VIEW_MAX = { { 1., 1. }, { 2., 2. }, { 1.5, 0.4 }, { 1.5, 0.8 } };

	private int mKind;
	private double[] mParam = new double[2];
	private boolean mOutOfRange;

	// running state of calculateExponent
	private double mExponentSum;
	private int mExponentCount;
	private double[] mTangent = new double[2];

	/**
	 * Starts with the default map of list 0.
	 */
	public Maps()
	{
		selectMap();
	}

	/** Selects the default map of list 0 (all maps) with its default parameters. */
	public void selectMap()
	{
		selectMap( LISTS[0][0] );
	}

	/** Selects the default one-dimensional map (list 1). */
	public void selectMap1D()
	{
		selectMap( LISTS[1][0] );
	}

	/** Selects the default two-dimensional map (list 2). */
	public void selectMap2D()
	{
		selectMap( LISTS[2][0] );
	}

	/** Makes map id current and resets its parameters to their defaults. */
	public void selectMap( int id )
	{
		mKind = kindOf( id );
		mParam[0] = PARAM_DEFAULT[mKind][0];
		mParam[1] = PARAM_DEFAULT[mKind][1];
		mOutOfRange = false;
	}

	public int currentMap()
	{
		return IDS[mKind];
	}

	public static String nameOfMap( int id )
	{
		for ( int k = 0; k < IDS.length; k++ )
		{
			if ( IDS[k] == id )
			{
				return NAMES[k];
			}
		}
		// An unknown id gives an empty name.
		return "";
	}

	/**
	 * The ids of the maps in Choose list n (0 all, 1 one-dimensional, 2 two-dimensional), in menu
	 * order; the first is the list's default.
	 */
	public static int[] mapsInList( int list )
	{
		// Returns a copy; changes to it do not reach LISTS.
		return LISTS[list].clone();
	}

	public int numberOfParams()
	{
		// One-dimensional maps have one parameter and two-dimensional maps two, so the variable
		// count serves.
		return VARIABLES[mKind];
	}

	public int numberOfVariables()
	{
		return VARIABLES[mKind];
	}

	public String paramName( int i )
	{
		return PARAM_NAME[mKind][i];
	}

	public double paramValue( int i )
	{
		return mParam[i];
	}

	public void resetParamValue( int i, double value )
	{
		mParam[i] = value;
	}

	public double paramValueMin( int i )
	{
		return PARAM_MIN[mKind][i];
	}

	public double paramValueMax( int i )
	{
		return PARAM_MAX[mKind][i];
	}

	public double paramDefaultMin( int i )
	{
		return PARAM_VIEW_MIN[mKind][i];
	}

	public double paramDefaultMax( int i )
	{
		return PARAM_VIEW_MAX[mKind][i];
	}

	/**
	 * Default initial value of variable i. For a one-dimensional map index 0 is the critical
	 * point, the start of bifurcation and Lyapunov diagrams, and index 1 a generic x.
	 */
	public double variableDefault( int i )
	{
		return VAR_DEFAULT[mKind][i];
	}

	public double variableMin( int i )
	{
		return VAR_MIN[mKind][i];
	}

	public double variableMax( int i )
	{
		return VAR_MAX[mKind][i];
	}

	public double variableDefaultMin( int i )
	{
		return VAR_VIEW_MIN[mKind][i];
	}

	public double variableDefaultMax( int i )
	{
		return VAR_VIEW_MAX[mKind][i];
	}

	/**
	 * Applies the map n times to v in place (v[0] = x, v[1] = y). Stops and returns true when
	 * the orbit goes out of range; outOfRange() then says so too.
	 */
	public boolean calculateFunction( double[] v, int n )
	{
		mOutOfRange = false;
		for ( int i = 0; i < n; i++ )
		{
			if ( step( v ) )
			{
				mOutOfRange = true;
				break;
			}
		}
		return mOutOfRange;
	}

	/**
	 * True if the last orbit calculation (calculateFunction, calculateExponent or an orbit or
	 * final-state calculatePixels) went out of range.
	 */
	public boolean outOfRange()
	{
		return mOutOfRange;
	}

	/**
	 * Final states for a bifurcation diagram: iterates n times from v (in place) and sets the
	 * row of every x in [min, max] in the column that starts at pixels[index].
	 */
	public void calculatePixels( double[] v, int n, double min, double max, int plotHeight,
		int[] pixels, int index )
	{
		double scale = plotHeight / ( max - min );
		int row;

		mOutOfRange = false;
		for ( int i = 0; i < n; i++ )
		{
			if ( step( v ) )
			{
				mOutOfRange = true;
				return;
			}
			if ( v[0] >= min && v[0] <= max )
			{
				row = (int)( ( v[0] - min ) * scale + 0.5 );
				// Word row >> 5 and bit row & 31 of the column: row 70 is bit 6 of the column's
				// word 2. x = max gives row plotHeight, so a column needs plotHeight / 32 + 1
				// words.
				pixels[index + ( row >> 5 )] |= 1 << ( row & 31 );
			}
		}
	}

	/**
	 * Periodic orbits of a one-dimensional map at the current parameter (the one of this
	 * column): every x in [xMin, xMax] with f^p(x) = x for minPeriod <= p <= maxPeriod goes into
	 * stable (|(f^p)'| < 1) or unstable in column `column`. cache[p-1][r] receives f^p(x_r) - x_r
	 * of the rows. Returns the number of map evaluations.
	 */
	public int calculatePixels( int minPeriod, int maxPeriod, int[] stable, int[] unstable,
		double[][] cache, double paramMin, double paramMax, int column, int plotWidth,
		double xMin, double xMax, int plotHeight, int numPixels )
	{
		// dx is one row, so rows 0..plotHeight sample xMin..xMax inclusive. Each array of cache
		// needs plotHeight + 1 entries, and cache needs maxPeriod arrays.
		double dx = ( xMax - xMin ) / plotHeight;
		double[] s = new double[2];
		double[] d = new double[1];
		int index = column * numPixels;
		int work = 0;
		int k, r, row;
		double x, lo, hi, glo, g, mid;

		// f^k(x_r) - x_r for every row and k up to maxPeriod, iterating each row once
		for ( r = 0; r <= plotHeight; r++ )
		{
			x = xMin + r * dx;
			s[0] = x;
			for ( k = 0; k < maxPeriod; k++ )
			{
				// An escaping orbit stops here. Its remaining periods get NaN below, and since
				// every comparison with NaN is false, no root is taken next to them.
				if ( step( s ) )
				{
					break;
				}
				cache[k][r] = s[0] - x;
			}
			work += k;
			for ( ; k < maxPeriod; k++ )
			{
				cache[k][r] = Double.NaN;
			}
		}

		for ( int p = minPeriod; p <= maxPeriod; p++ )
		{
			// gp[r] is f^p(x_r) - x_r. Periods below minPeriod are filled on the way but not
			// searched.
			double[] gp = cache[p - 1];
			for ( r = 0; r <= plotHeight; r++ )
			{
				// A sample that is exactly a root is taken at its own row. A sign change between
				// rows r and r + 1 is refined below; r < plotHeight keeps r + 1 inside the array.
				if ( gp[r] == 0. )
				{
					x = xMin + r * dx;
				}
				else if ( r < plotHeight && ( ( gp[r] < 0. && gp[r + 1] > 0. ) || ( gp[r] > 0. && gp[r + 1] < 0. ) ) )
				{
					// bisection to a millionth of a row
					lo = xMin + r * dx;
					hi = lo + dx;
					glo = gp[r];
					// 20 halvings shrink the row to dx / 2^20, about a millionth of it.
					for ( int i = 0; i < 20; i++ )
					{
						mid = 0.5 * ( lo + hi );
						s[0] = mid;
						compose( s, p, null );
						g = s[0] - mid;
						if ( ( g < 0. ) == ( glo < 0. ) )
						{
							lo = mid;
							glo = g;
						}
						else
						{
							hi = mid;
						}
					}
					// Each halving costs one composition of p steps.
					work += 20 * p;
					x = 0.5 * ( lo + hi );
				}
				else
				{
					continue;
				}
				s[0] = x;
				compose( s, p, d );
				work += p;
				// Rounds x back to its nearest row; a root in the top half of a row lands on the
				// next row.
				row = (int)( ( x - xMin ) / dx + 0.5 );
				// |(f^p)'| of exactly 1 counts as unstable.
				if ( Math.abs( d[0] ) < 1. )
				{
					stable[index + ( row >> 5 )] |= 1 << ( row & 31 );
				}
				else
				{
					unstable[index + ( row >> 5 )] |= 1 << ( row & 31 );
				}
			}
		}
		return work;
	}

	/**
	 * Periodic orbits of a two-dimensional map at the current parameters: points (x, y) of
	 * [xMin, xMax] x [yMin, yMax] with F^p(x, y) = (x, y), minPeriod <= p <= maxPeriod, set x's
	 * row at `index` in stable (both eigenvalues of DF^p inside the unit circle) or unstable.
	 * The box is scanned on (plotHeight + 1) x (yHeight + 1) points; cells where both components
	 * of F^p - id change sign are refined by Newton's method. cache[p - minPeriod] holds the
	 * residuals of the previous and the current x row. Returns the number of map evaluations.
	 */
	public int calculatePixels( int minPeriod, int maxPeriod, double xMin, double xMax,
		double yMin, double yMax, int plotHeight, int yHeight, double[][] cache,
		int[] stable, int[] unstable, int index )
	{
		double dx = ( xMax - xMin ) / plotHeight;
		double dy = ( yMax - yMin ) / yHeight;
		// Each x row holds two residuals per y sample, and rows alternate between two halves by
		// the parity of r. With yHeight 99, half is 200: even r uses entries 0..199 and odd r
		// 200..399. So each array of cache needs 4 * (yHeight + 1) entries, and the previous row
		// survives.
		int half = 2 * ( yHeight + 1 );
		double[] s = new double[2];
		double[] q = new double[2];
		double[] d = new double[4];
		int work = 0;
		int k, row;

		for ( int r = 0; r <= plotHeight; r++ )
		{
			int cur = ( r & 1 ) * half;
			int prev = half - cur;
			double x = xMin + r * dx;
			for ( int j = 0; j <= yHeight; j++ )
			{
				double y = yMin + j * dy;
				s[0] = x;
				s[1] = y;
				// k counts steps from 1, so F^k is cached at k - minPeriod, and only for periods
				// from minPeriod on.
				for ( k = 1; k <= maxPeriod; k++ )
				{
					if ( step( s ) )
					{
						break;
					}
					if ( k >= minPeriod )
					{
						cache[k - minPeriod][cur + 2 * j] = s[0] - x;
						cache[k - minPeriod][cur + 2 * j + 1] = s[1] - y;
					}
				}
				// k - 1 steps stayed in range.
				work += k - 1;
				for ( ; k <= maxPeriod; k++ )
				{
					if ( k >= minPeriod )
					{
						cache[k - minPeriod][cur + 2 * j] = Double.NaN;
						cache[k - minPeriod][cur + 2 * j + 1] = Double.NaN;
					}
				}
			}
			// The first x row has no previous row to form cells with; the cells of row r lie
			// between x - dx and x.
			if ( r == 0 )
			{
				continue;
			}
			for ( int p = minPeriod; p <= maxPeriod; p++ )
			{
				double[] c = cache[p - minPeriod];
				for ( int j = 0; j < yHeight; j++ )
				{
					// Each cell spans samples j and j + 1; stride 2 steps over the other residual.
					if ( !cellHasZero( c, prev + 2 * j, cur + 2 * j, 2 ) )
					{
						continue;
					}
					q[0] = x - 0.5 * dx;
					q[1] = yMin + ( j + 0.5 ) * dy;
					// Work is counted as ten compositions per Newton run, however many it takes.
					work += 10 * p;
					// A root is kept only if it lies within one cell step of the centre in both
					// directions. The same orbit point found from a neighbouring cell ORs the same
					// bit again, which changes nothing.
					if ( !newton( q, p, d ) || Math.abs( q[0] - x + 0.5 * dx ) > dx
						|| Math.abs( q[1] - yMin - ( j + 0.5 ) * dy ) > dy )
					{
						continue;
					}
					// q[0] can round outside the plot near the edges, hence the check.
					row = (int)( ( q[0] - xMin ) / dx + 0.5 );
					if ( row < 0 || row > plotHeight )
					{
						continue;
					}
					if ( isStable( d ) )
					{
						stable[index + ( row >> 5 )] |= 1 << ( row & 31 );
					}
					else
					{
						unstable[index + ( row >> 5 )] |= 1 << ( row & 31 );
					}
				}
			}
		}
		return work;
	}

	/**
	 * An orbit of a two-dimensional map: iterates n times from v (in place) and ORs the pixel of
	 * every iterate inside the window into orbitPixels. Returns the number of iterates inside.
	 */
	public int calculatePixels( double[] v, int n, double xMin, double xMax, double yMin,
		double yMax, int plotWidth, int plotHeight, int numPixels, int[] orbitPixels )
	{
		double xScale = plotWidth / ( xMax - xMin );
		double yScale = plotHeight / ( yMax - yMin );
		int found = 0;
		int ix, iy;

		mOutOfRange = false;
		for ( int i = 0; i < n; i++ )
		{
			if ( step( v ) )
			{
				mOutOfRange = true;
				break;
			}
			if ( v[0] >= xMin && v[0] <= xMax && v[1] >= yMin && v[1] <= yMax )
			{
				// Rounding gives ix in 0..plotWidth, so orbitPixels needs plotWidth + 1 columns of
				// numPixels words.
				ix = (int)( ( v[0] - xMin ) * xScale + 0.5 );
				iy = (int)( ( v[1] - yMin ) * yScale + 0.5 );
				orbitPixels[ix * numPixels + ( iy >> 5 )] |= 1 << ( iy & 31 );
				found++;
			}
		}
		return found;
	}

	/**
	 * Basins of attraction for one column: each pixel's point is iterated at most
	 * basinIterations times. It belongs to basin k (k = 0, 1) when an iterate lands on a pixel
	 * of a non-empty orbit k, to basin 2 when it escapes, otherwise to basin 3 (undetermined).
	 * Returns the number of map evaluations.
	 */
	public int calculatePixels( int basinIterations, int column, int numPixels, double xMin,
		double xMax, double yMin, double yMax, int plotWidth, int plotHeight,
		boolean[] orbitNotEmpty, int[][] orbitPixels, int[][] basinPixels )
	{
		double xScale = plotWidth / ( xMax - xMin );
		double yScale = plotHeight / ( yMax - yMin );
		double[] s = new double[2];
		int index = column * numPixels;
		int work = 0;
		int basin, ix, iy, word, bit;

		// The column is cleared in all four basin bitmaps before rows are ORed in.
		for ( int b = 0; b < 4; b++ )
		{
			for ( int k = index; k < index + numPixels; k++ )
			{
				basinPixels[b][k] = 0;
			}
		}
		for ( int r = 0; r <= plotHeight; r++ )
		{
			// The pixel's own point: column / xScale is column * (xMax - xMin) / plotWidth.
			s[0] = xMin + column / xScale;
			s[1] = yMin + r / yScale;
			basin = 3;
			for ( int i = 0; ; i++ )
			{
				// The test comes before each step, so a starting point on an orbit pixel takes
				// that basin without iteration. A pixel of both orbits goes to orbit 0.
				if ( s[0] >= xMin && s[0] <= xMax && s[1] >= yMin && s[1] <= yMax )
				{
					ix = (int)( ( s[0] - xMin ) * xScale + 0.5 );
					iy = (int)( ( s[1] - yMin ) * yScale + 0.5 );
					word = ix * numPixels + ( iy >> 5 );
					bit = 1 << ( iy & 31 );
					if ( orbitNotEmpty[0] && ( orbitPixels[0][word] & bit ) != 0 )
					{
						basin = 0;
					}
					else if ( orbitNotEmpty[1] && ( orbitPixels[1][word] & bit ) != 0 )
					{
						basin = 1;
					}
				}
				// At most basinIterations steps. With 0 only the start is tested, and undecided
				// pixels fall to basin 3.
				if ( basin != 3 || i >= basinIterations )
				{
					break;
				}
				work++;
				if ( step( s ) )
				{
					basin = 2;
					break;
				}
			}
			basinPixels[basin][index + ( r >> 5 )] |= 1 << ( r & 31 );
		}
		return work;
	}

	/**
	 * The largest Lyapunov exponent over n iterates from v (v is advanced in place): the mean
	 * of ln|f'(x_k)| for one-dimensional maps, the mean growth rate of a renormalised tangent
	 * vector for two-dimensional maps. With start true the average begins afresh, otherwise it
	 * continues the previous call's average and tangent vector.
	 */
	public double calculateExponent( double[] v, int n, boolean start )
	{
		double[] j = new double[4];
		double u0, u1, norm;

		if ( start )
		{
			mExponentSum = 0.;
			mExponentCount = 0;
			mTangent[0] = 1.;
			mTangent[1] = 0.;
		}
		mOutOfRange = false;
		for ( int i = 0; i < n; i++ )
		{
			// The derivative is taken at the point before it is stepped, so the terms cover
			// x_0..x_{n-1}.
			if ( VARIABLES[mKind] == 1 )
			{
				// Where f'(x) = 0, as at the critical point, the term is -infinity and so is the
				// result.
				mExponentSum += Math.log( Math.abs( derivative( v[0] ) ) );
			}
			else
			{
				// Both maps are affine in y, so the Jacobian depends on x alone.
				jacobian( v[0], j );
				u0 = j[0] * mTangent[0] + j[1] * mTangent[1];
				u1 = j[2] * mTangent[0] + j[3] * mTangent[1];
				norm = Math.sqrt( u0 * u0 + u1 * u1 );
				mExponentSum += Math.log( norm );
				// Renormalising keeps the tangent at unit length, so log(norm) is one step's
				// growth and the vector cannot overflow. A zero norm adds -infinity and leaves the
				// tangent as it was.
				if ( norm > 0. )
				{
					mTangent[0] = u0 / norm;
					mTangent[1] = u1 / norm;
				}
			}
			// The count rises before the step, so an iterate that escapes still has its term
			// averaged.
			mExponentCount++;
			if ( step( v ) )
			{
				mOutOfRange = true;
				break;
			}
		}
		// With start true and n 0 this is 0 / 0, NaN.
		return mExponentSum / mExponentCount;
	}

	/**
	 * The fixed point of f^n nearest the click p[0] within five pixels (tol is one pixel in x)
	 * of a one-dimensional map. Returns its period (> 0), with p[0] = the point and
	 * p[1] = (f^n)' there, or 0 if there is none.
	 */
	public int findFixedPoint( double[] p, int n, double tol )
	{
		// 40 intervals across five pixels each side of the click; with tol 0.01 each is 0.0025
		// wide.
		int samples = 40;
		double start = p[0] - 5. * tol;
		double step = 10. * tol / samples;
		double[] s = new double[2];
		double[] d = new double[1];
		double best = Double.NaN;
		double x0, x1, g0, g1, mid, g;

		x0 = start;
		g0 = residual( x0, n, s );
		for ( int i = 1; i <= samples; i++ )
		{
			x1 = start + i * step;
			g1 = residual( x1, n, s );
			double root = Double.NaN;
			// A root exactly at x1 is taken in the next interval, as its x0.
			if ( g0 == 0. )
			{
				root = x0;
			}
			else if ( ( g0 < 0. && g1 > 0. ) || ( g0 > 0. && g1 < 0. ) )
			{
				double lo = x0, hi = x1, glo = g0;
				// Up to 100 halvings. The test below stops earlier once the interval cannot shrink
				// in double precision.
				for ( int k = 0; k < 100; k++ )
				{
					mid = 0.5 * ( lo + hi );
					if ( mid == lo || mid == hi )
					{
						break;
					}
					g = residual( mid, n, s );
					if ( g == 0. )
					{
						lo = hi = mid;
						break;
					}
					if ( ( g < 0. ) == ( glo < 0. ) )
					{
						lo = mid;
						glo = g;
					}
					else
					{
						hi = mid;
					}
				}
				root = 0.5 * ( lo + hi );
			}
			// root == root excludes NaN. The negated test takes the first root while best is NaN,
			// since comparisons with NaN are false, and keeps the earlier root on a tie.
			if ( root == root && !( Math.abs( root - p[0] ) >= Math.abs( best - p[0] ) ) )
			{
				best = root;
			}
			x0 = x1;
			g0 = g1;
		}
		if ( best != best )
		{
			return 0;
		}

		// least period: the smallest divisor k of n with f^k(x*) = x* within a pixel
		int period = n;
		// Divisors are tried in increasing order, so the first within tol is the least period. A
		// NaN residual never passes.
		for ( int k = 1; k < n; k++ )
		{
			if ( n % k == 0 && Math.abs( residual( best, k, s ) ) <= tol )
			{
				period = k;
				break;
			}
		}
		s[0] = best;
		// p[1] is the derivative of f^n, not of f^period.
		compose( s, n, d );
		p[0] = best;
		p[1] = d[0];
		return period;
	}

	/**
	 * Zero curves and fixed points of F^n for one column (columns come in increasing order from
	 * 0): pixels where x - F^n_x (zeroCurvePixels[0]) or y - F^n_y (zeroCurvePixels[1]) changes
	 * sign or vanishes, and the fixed points of F^n found by Newton's method in the cells
	 * between the previous column and this one, appended to list. zeroCurveCache holds the
	 * residuals of the previous and the current column.
	 */
	public FixedPoint[] calculateFixedPoints( int n, int column, int numPixels, double xMin,
		double xMax, double yMin, double yMax, int plotWidth, int plotHeight,
		int[][] zeroCurvePixels, double[] zeroCurveCache, FixedPoint[] list )
	{
		double dx = ( xMax - xMin ) / plotWidth;
		double dy = ( yMax - yMin ) / plotHeight;
		int half = 2 * ( plotHeight + 1 );
		// The same double buffer as the two-dimensional calculatePixels, by the parity of column:
		// with plotHeight 99, half is 200 and zeroCurveCache needs 400 entries. Columns must come
		// in order without gaps, so prev holds column - 1.
		int cur = ( column & 1 ) * half;
		int prev = half - cur;
		int index = column * numPixels;
		double x = xMin + column * dx;
		double[] s = new double[2];
		double[] q = new double[2];
		double[] d = new double[4];
		double[] c = zeroCurveCache;
		int k;

		for ( k = index; k < index + numPixels; k++ )
		{
			zeroCurvePixels[0][k] = 0;
			zeroCurvePixels[1][k] = 0;
		}
		for ( int r = 0; r <= plotHeight; r++ )
		{
			double y = yMin + r * dy;
			s[0] = x;
			s[1] = y;
			for ( k = 0; k < n; k++ )
			{
				if ( step( s ) )
				{
					// An escaping orbit makes both residuals NaN, which passes no zero or sign
					// test.
					s[0] = s[1] = Double.NaN;
					break;
				}
			}
			// This is x - F^n, the opposite sign of the residuals elsewhere in this class; only
			// zeros and sign changes are used.
			c[cur + 2 * r] = x - s[0];
			c[cur + 2 * r + 1] = y - s[1];
		}
		for ( int r = 0; r <= plotHeight; r++ )
		{
			for ( int m = 0; m < 2; m++ )
			{
				double g = c[cur + 2 * r + m];
				// A pixel is on a zero curve when its residual is zero, or changes sign against
				// the row below or against the same row of the previous column.
				if ( g == 0. || ( r > 0 && changesSign( g, c[cur + 2 * r - 2 + m] ) )
					|| ( column > 0 && changesSign( g, c[prev + 2 * r + m] ) ) )
				{
					zeroCurvePixels[m][index + ( r >> 5 )] |= 1 << ( r & 31 );
				}
			}
		}
		// Column 0 has no previous column, so it has no cells.
		if ( column == 0 )
		{
			return list;
		}
		for ( int r = 0; r < plotHeight; r++ )
		{
			if ( !cellHasZero( c, prev + 2 * r, cur + 2 * r, 2 ) )
			{
				continue;
			}
			q[0] = x - 0.5 * dx;
			q[1] = yMin + ( r + 0.5 ) * dy;
			// Besides lying near this cell, the point must lie inside the plot.
			if ( !newton( q, n, d ) || Math.abs( q[0] - x + 0.5 * dx ) > dx
				|| Math.abs( q[1] - yMin - ( r + 0.5 ) * dy ) > dy
				|| q[0] < xMin || q[0] > xMax || q[1] < yMin || q[1] > yMax )
			{
				continue;
			}
			int ix = (int)( ( q[0] - xMin ) / dx + 0.5 );
			int iy = (int)( ( q[1] - yMin ) / dy + 0.5 );
			if ( FixedPoint.listed( list, ix, iy ) )
			{
				continue;
			}
			// If the resized array is not one longer, the list is returned as it stands and the
			// remaining cells of this column are skipped.
			FixedPoint[] longer = Controller.resizeFixedPoint( list, list.length + 1 );
			if ( longer.length != list.length + 1 )
			{
				return list;
			}
			longer[list.length] = new FixedPoint( ix, iy, isStable( d ),
				fixedPointInfo( q, n, d, dx + dy ) );
			list = longer;
		}
		return list;
	}

	// ------------------------------------------------------------------------------------

	private static int kindOf( int id )
	{
		for ( int k = 0; k < IDS.length; k++ )
		{
			if ( IDS[k] == id )
			{
				return k;
			}
		}
		// An unknown id falls back to the default of list 0. That id is in IDS, so the recursion
		// ends after one call.
		return kindOf( LISTS[0][0] );
	}

	// One step of the current map on s[0] (and s[1] for two-dimensional maps); true when the
	// new point is out of range.
	private boolean step( double[] s )
	{
		// x keeps the old first coordinate, which y' = b x needs after s[0] is overwritten.
		double x = s[0];
		switch ( mKind )
		{
			case LOGISTIC:
				x = mParam[0] * x * ( 1. - x );
				s[0] = x;
				// Negated so that NaN also counts as out of range.
				return !( Math.abs( x ) <= LIMIT );
			case CUBIC:
				x = ( mParam[0] - x * x ) * x;
				s[0] = x;
				return !( Math.abs( x ) <= LIMIT );
			case HENON:
				s[0] = 1. - mParam[0] * x * x + s[1];
				break;
			default:
				s[0] = 1. - mParam[0] * Math.abs( x ) + s[1];
				break;
		}
		// Only two-dimensional maps reach here; one-dimensional maps return above and leave s[1]
		// alone.
		s[1] = mParam[1] * x;
		return !( Math.abs( s[0] ) <= LIMIT && Math.abs( s[1] ) <= LIMIT );
	}

	// f'(x) of a one-dimensional map
	private double derivative( double x )
	{
		if ( mKind == LOGISTIC )
		{
			return mParam[0] * ( 1. - 2. * x );
		}
		// Any kind other than the logistic map is taken as the cubic map. This is reached only for
		// one-dimensional maps.
		return mParam[0] - 3. * x * x;
	}

	// Jacobian of a two-dimensional map at a point with first coordinate x, row major:
	// { dx'/dx, dx'/dy, dy'/dx, dy'/dy }. Its determinant is -b.
	private void jacobian( double x, double[] j )
	{
		if ( mKind == HENON )
		{
			j[0] = -2. * mParam[0] * x;
		}
		else
		{
			// The derivative of -a|x| is -a sign(x); x = 0 takes -a.
			j[0] = ( x < 0. ) ? mParam[0] : -mParam[0];
		}
		j[1] = 1.;
		j[2] = mParam[1];
		j[3] = 0.;
	}

	// Applies the map p times to s; if d is not null it receives the derivative of f^p
	// (d[0]) or the Jacobian of F^p (d[0..3], row major). False when the orbit escapes.
	private boolean compose( double[] s, int p, double[] d )
	{
		double[] j = null;
		double t0, t1;

		if ( d != null )
		{
			if ( VARIABLES[mKind] == 1 )
			{
				d[0] = 1.;
			}
			else
			{
				j = new double[4];
				d[0] = 1.;
				d[1] = 0.;
				d[2] = 0.;
				d[3] = 1.;
			}
		}
		for ( int i = 0; i < p; i++ )
		{
			if ( d != null )
			{
				// The Jacobian at the point before each step multiplies from the left: DF^p =
				// DF(x_{p-1}) ... DF(x_0).
				if ( j == null )
				{
					d[0] *= derivative( s[0] );
				}
				else
				{
					jacobian( s[0], j );
					t0 = j[0] * d[0] + j[1] * d[2];
					t1 = j[0] * d[1] + j[1] * d[3];
					d[2] = j[2] * d[0] + j[3] * d[2];
					d[3] = j[2] * d[1] + j[3] * d[3];
					d[0] = t0;
					d[1] = t1;
				}
			}
			// On escape, d holds the product so far and s the out-of-range point.
			if ( step( s ) )
			{
				return false;
			}
		}
		return true;
	}

	// f^n(x) - x of a one-dimensional map (NaN when the orbit escapes)
	private double residual( double x, int n, double[] s )
	{
		s[0] = x;
		if ( !compose( s, n, null ) )
		{
			return Double.NaN;
		}
		return s[0] - x;
	}

	// Newton's method for F^p(q) = q of a two-dimensional map, from q. True when it converges;
	// q is then the point and d the Jacobian of F^p there.
	private boolean newton( double[] q, int p, double[] d )
	{
		double[] s = new double[2];
		double a, b, c, e, det, g0, g1, h0, h1;

		for ( int it = 0; it < 40; it++ )
		{
			s[0] = q[0];
			s[1] = q[1];
			if ( !compose( s, p, d ) )
			{
				return false;
			}
			g0 = s[0] - q[0];
			g1 = s[1] - q[1];
			// solve (DF^p - I) h = -g
			a = d[0] - 1.;
			b = d[1];
			c = d[2];
			e = d[3] - 1.;
			det = a * e - b * c;
			// Cramer's rule. A singular matrix gives an infinite or NaN step, which the test below
			// rejects.
			h0 = ( b * g1 - e * g0 ) / det;
			h1 = ( c * g0 - a * g1 ) / det;
			// A step longer than 1 in the L1 norm, or NaN, gives up rather than letting Newton's
			// method jump far away.
			if ( !( Math.abs( h0 ) + Math.abs( h1 ) <= 1. ) )
			{
				return false;
			}
			q[0] += h0;
			q[1] += h1;
			// Converged when the step is below 1e-13 relative to the size of q.
			if ( Math.abs( h0 ) + Math.abs( h1 ) <= 1.0e-13 * ( 1. + Math.abs( q[0] ) + Math.abs( q[1] ) ) )
			{
				s[0] = q[0];
				s[1] = q[1];
				// d is recomputed at the final q, so callers get the Jacobian at the point
				// returned.
				return compose( s, p, d );
			}
		}
		return false;
	}

	// both eigenvalues of the 2 x 2 matrix d inside the unit circle
	private static boolean isStable( double[] d )
	{
		double[] e = eigenvalues( d );
		// An eigenvalue on the unit circle counts as unstable.
		return ( e[0] * e[0] + e[1] * e[1] < 1. ) && ( e[2] * e[2] + e[3] * e[3] < 1. );
	}

	// eigenvalues of the 2 x 2 matrix d as { re1, im1, re2, im2 }
	private static double[] eigenvalues( double[] d )
	{
		double tr = d[0] + d[3];
		double det = d[0] * d[3] - d[1] * d[2];
		// disc = (tr / 2)^2 - det; for tr 0 and det -0.3 the eigenvalues are +0.5477 and -0.5477.
		double disc = 0.25 * tr * tr - det;
		if ( disc >= 0. )
		{
			double root = Math.sqrt( disc );
			return new double[] { 0.5 * tr + root, 0., 0.5 * tr - root, 0. };
		}
		double im = Math.sqrt( -disc );
		return new double[] { 0.5 * tr, im, 0.5 * tr, -im };
	}

	// the four corners of a cell (two per column, at offsets a and b of c, `stride` apart)
	// contain a sign change or a zero in both components
	private static boolean cellHasZero( double[] c, int a, int b, int stride )
	{
		for ( int m = 0; m < 2; m++ )
		{
			double v1 = c[a + m], v2 = c[a + stride + m], v3 = c[b + m], v4 = c[b + stride + m];
			// Math.min and Math.max return NaN if any corner is NaN, so a cell touching an escaped
			// point is never searched.
			double lo = Math.min( Math.min( v1, v2 ), Math.min( v3, v4 ) );
			double hi = Math.max( Math.max( v1, v2 ), Math.max( v3, v4 ) );
			if ( !( lo <= 0. && hi >= 0. ) )
			{
				return false;
			}
		}
		return true;
	}

	private static boolean changesSign( double u, double v )
	{
		// Zero and NaN never count as a sign change; zeros are tested separately.
		return ( u < 0. && v > 0. ) || ( u > 0. && v < 0. );
	}

	// "Fixed point (P<period>)  x, y   Eigenvalues e1, e2" for a fixed point q of F^n with
	// Jacobian d; the period is the least k dividing n with F^k(q) = q within tol
	private String fixedPointInfo( double[] q, int n, double[] d, double tol )
	{
		double[] s = new double[2];
		int period = n;
		for ( int k = 1; k < n; k++ )
		{
			if ( n % k == 0 )
			{
				s[0] = q[0];
				s[1] = q[1];
				// The period test compares the L1 distance with a thousandth of tol.
				if ( compose( s, k, null ) && Math.abs( s[0] - q[0] ) + Math.abs( s[1] - q[1] ) <= 1.0e-3 * tol )
				{
					period = k;
					break;
				}
			}
		}
		double[] e = eigenvalues( d );
		StringBuffer info = new StringBuffer( "Fixed point (P" ).append( period ).append( ")  " );
		info.append( number( q[0], 10 ) ).append( ", " ).append( number( q[1], 10 ) );
		info.append( "   Eigenvalues " );
		// A zero imaginary part means two real eigenvalues; otherwise they form a conjugate pair
		// with one real part.
		if ( e[1] == 0. )
		{
			info.append( number( e[0], 6 ) ).append( ", " ).append( number( e[2], 6 ) );
		}
		else
		{
			info.append( number( e[0], 6 ) ).append( " \u00b1 " ).append( number( e[1], 6 ) ).append( "i" );
		}
		return info.toString();
	}

	private static String number( double v, int digits )
	{
		// Magnitudes from 1e6 up, infinity and NaN are written by String.valueOf of a float.
		if ( Math.abs( v ) < 1.0e6 )
		{
			return Controller.double2String( v, digits );
		}
		return String.valueOf( (float)v );
	}
}
