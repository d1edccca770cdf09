package chaos.calculation;

import chaos.app.Controller;

/**
 * The catalogue of differential equations and their integration. ODE numbers start at 100:
 * 100 Lorenz equations, 101 Rossler equations (autonomous, three variables) and 102 the forced
 * Duffing equation (driven, two variables). For a driven equation state 0 is the time t and
 * parameter 2 is the angular frequency omega of the forcing. Menu list 100 holds all ODEs, list
 * 101 those with return maps and list 102 those with Poincare sections.
 *
 * Integration is the classical fourth order Runge-Kutta method with a fixed step. Poincare
 * sections are taken at 24 phases 15 degrees apart: for a driven ODE at the times
 * (k + p/24)*2pi/omega, with the coordinates of variables 1 and 2; for the Rossler equations on
 * the half-planes at angle p*15 degrees around the z axis, with the coordinates r and z.
 */
public class ODEs
{
	// =========================================================================
	//	Catalogue
	// =========================================================================
	private static final int FIRST_ODE = 100;

	private static final String[] sName = { "Lorenz equations", "Rossler equations",
		"Duffing equation" };

	/** The ODE numbers of menu lists 100 (all), 101 (return maps) and 102 (sections). */
	private static final int[][] sList = { { 100, 101, 102 }, { 100, 101 }, { 101, 102 } };

	private static final int[] sVariables = { 3, 3, 2 };
	private static final String[][] sParamName = { { "sigma", "r", "b" }, { "a", "b", "c" },
		{ "delta", "gamma", "omega" } };
	private static final double[][] sParamDefault = { { 10., 28., 8. / 3. }, { .2, .2, 5.7 },
		{ .25, .3, 1. } };
	private static final double[][] sParamMin = { { 0., 0., 0. }, { -1., 0., 0. }, { 0., 0., .01 } };
	private static final double[][] sParamMax = { { 100., 300., 100. }, { 1., 10., 50. },
		{ 10., 100., 100. } };
	private static final String[][] sVariableName = { { "x", "y", "z" }, { "x", "y", "z" },
		{ "t", "x", "y" } };
	private static final double[][] sInitialDefault = { { 0., 1., 0. }, { 0., -7., 0. },
		{ 0., 1., 0. } };
	private static final double[][] sInitialMin = { { -100., -100., -100. }, { -100., -100., -100. },
		{ 0., -100., -100. } };
	private static final double[][] sInitialMax = { { 100., 100., 200. }, { 100., 100., 100. },
		{ 1000., 100., 100. } };
	private static final double[][] sAbsoluteMin = { { -1000., -1000., -1000. },
		{ -1000., -1000., -1000. }, { 0., -1000., -1000. } };
	// time of a driven ODE must reach initialMax(0) + finalTimeMax()
	private static final double[][] sAbsoluteMax = { { 1000., 1000., 1000. },
		{ 1000., 1000., 1000. }, { 11000., 1000., 1000. } };
	private static final double[] sFinalTimeDefault = { 40., 150., 30. };
	private static final double[] sFinalTimeMax = { 10000., 10000., 10000. };
	private static final double[] sAzimuthDefault = { 300., 300., 330. };
	private static final double[] sElevationDefault = { 15., 30., 15. };
	private static final double[] sStepSize = { .01, .02, .025 };
	private static final int[] sPlotRatio = { 2, 4, 2 };
	/** The variable whose successive maxima make the return map. */
	private static final int[] sComponent = { 2, 0, 1 };

	private static final double TWO_PI = 2. * Math.PI;
	/** Largest relative step-doubling error that calculateStepSize accepts. */
	private static final double STEP_TOLERANCE = 1.e-5;
	/** Longest time calculateOneSection waits for a turn round the z axis. */
	private static final double MAX_REVOLUTION_TIME = 1000.;
	/** How often a cell is split in four in the search for a fixed point. */
	private static final int SEARCH_DEPTH = 6;
	/** Longest time calculateOneReturn waits for a maximum. */
	private static final double MAX_RETURN_TIME = 1000.;

	// =========================================================================
	//	Members
	// =========================================================================
	private int mODE;	// index into the catalogue, ODE number - 100
	private double[] mParam = new double[ 3 ];
	private double mStepSize;
	/** The integral of the divergence of f along the orbit of the last calculateOneSection. */
	double mDivergence;
	/** Scratch space of singleStep, which the orbit window calls for every step. */
	private final double[][] mStepWork = new double[ 5 ][ 3 ];

	// =========================================================================
	//	Construction and selection
	// =========================================================================
	public ODEs()
	{
		selectODE();
	}

	/** Selects the default of list 100, all ODEs. */
	public void selectODE()
	{
		selectODE( 100 );
	}

	/** Selects the default of list 101, the ODEs with return maps. */
	public void selectODE1()
	{
		// The Lorenz equations, 100, head list 101 as they head list 100.
		selectODE( 100 );
	}

	/** Selects the default of list 102, the ODEs with Poincare sections. */
	public void selectODE2()
	{
		selectODE( 102 );
	}

	/** Makes ODE id current with its default parameters and step size. */
	public void selectODE( int id )
	{
		mODE = id - FIRST_ODE;
		// An id outside 100..102 selects the Lorenz equations.
		if ( mODE < 0 || mODE >= sName.length )
		{
			mODE = 0;
		}
		for ( int i = 0; i < 3; i++ )
		{
			mParam[ i ] = sParamDefault[ mODE ][ i ];
		}
		mStepSize = sStepSize[ mODE ];
	}

	public int currentODE()
	{
		return mODE + FIRST_ODE;
	}

	public static String nameOfODE( int id )
	{
		// No range check: an id outside 100..102 throws ArrayIndexOutOfBoundsException.
		return sName[ id - FIRST_ODE ];
	}

	/** The ODE numbers of menu list 100, 101 or 102, in menu order. */
	public static int[] odesInList( int list )
	{
		// list must be 100, 101 or 102, else ArrayIndexOutOfBoundsException. Returns a copy.
		return sList[ list - FIRST_ODE ].clone();
	}

	// =========================================================================
	//	Parameters and variables
	// =========================================================================
	public int numberOfParams()
	{
		return 3;
	}

	public int numberOfVariables()
	{
		return sVariables[ mODE ];
	}

	public int component()
	{
		return sComponent[ mODE ];
	}

	public String paramName( int i )
	{
		return sParamName[ mODE ][ i ];
	}

	public double paramValue( int i )
	{
		return mParam[ i ];
	}

	public double paramMin( int i )
	{
		return sParamMin[ mODE ][ i ];
	}

	public double paramMax( int i )
	{
		return sParamMax[ mODE ][ i ];
	}

	public void resetParamValue( int i, double value )
	{
		mParam[ i ] = value;
	}

	public double initialDefault( int i )
	{
		return sInitialDefault[ mODE ][ i ];
	}

	public double initialMin( int i )
	{
		return sInitialMin[ mODE ][ i ];
	}

	public double initialMax( int i )
	{
		return sInitialMax[ mODE ][ i ];
	}

	public String variableName( int i )
	{
		return sVariableName[ mODE ][ i ];
	}

	public double absoluteMin( int j )
	{
		return sAbsoluteMin[ mODE ][ j ];
	}

	public double absoluteMax( int j )
	{
		return sAbsoluteMax[ mODE ][ j ];
	}

	public double finalTimeDefault()
	{
		return sFinalTimeDefault[ mODE ];
	}

	public double finalTimeMax()
	{
		return sFinalTimeMax[ mODE ];
	}

	/** Default view angles in degrees. */
	public double azimuthDefault()
	{
		return sAzimuthDefault[ mODE ];
	}

	public double elevationDefault()
	{
		return sElevationDefault[ mODE ];
	}

	// =========================================================================
	//	Integration
	// =========================================================================
	/**
	 * Chooses the step for a run from x, starting afresh from the ODE's default step and halving
	 * it until one step and two half steps agree. x is not changed. Returns 0 if the step is as
	 * before, 1 if it was changed (the caller tries again) and 2 if x is out of range or no step
	 * works.
	 */
	public int calculateStepSize( double[] x )
	{
		// outOfRange skips the time of a driven ODE, so a NaN time is caught here.
		if ( outOfRange( x ) || Double.isNaN( x[ 0 ] ) )
		{
			return 2;
		}
		double[][] work = new double[ 5 ][ 3 ];
		double[] one = new double[ 3 ];
		double[] two = new double[ 3 ];
		double size = 1.;
		// size is at least 1, so the tolerance is absolute near the origin and relative for large
		// states. It includes the time of a driven ODE: at t = 500 the allowed error is 5e-3.
		for ( int k = 0; k < 3; k++ )
		{
			size = Math.max( size, Math.abs( x[ k ] ) );
		}
		double h = sStepSize[ mODE ];
		// Halving up to 20 times: the smallest step tried is the default / 2^20, about 9.5e-9 for
		// the Lorenz equations' 0.01.
		for ( int tries = 0; ; tries++ )
		{
			System.arraycopy( x, 0, one, 0, 3 );
			System.arraycopy( x, 0, two, 0, 3 );
			// These trial steps also add to mDivergence.
			rungeKutta( one, h, work );
			rungeKutta( two, .5 * h, work );
			rungeKutta( two, .5 * h, work );
			double error = 0.;
			for ( int k = 0; k < 3; k++ )
			{
				error = Math.max( error, Math.abs( one[ k ] - two[ k ] ) );
			}
			if ( error <= STEP_TOLERANCE * size )
			{
				break;
			}
			if ( tries == 20 )
			{
				return 2;
			}
			h *= .5;
		}
		// Compared with the step in use, which resetStepSize may have set, not with the default.
		if ( h != mStepSize )
		{
			mStepSize = h;
			return 1;
		}
		return 0;
	}

	public double stepSize()
	{
		return mStepSize;
	}

	public void resetStepSize( double h )
	{
		mStepSize = h;
	}

	/** Integration steps for each stored point of an orbit. */
	public int plotRatio()
	{
		return sPlotRatio[ mODE ];
	}

	/** Advances x by one step; returns 2 if it went out of range, else 0. */
	public int singleStep( double[] x )
	{
		// mStepWork is shared scratch, so calls on one instance must not overlap.
		rungeKutta( x, mStepSize, mStepWork );
		if ( outOfRange( x ) )
		{
			return 2;
		}
		return 0;
	}

	/** Sets out[k] = dt*f_k(x) for k < n, the displacement over dt at the velocity at x. */
	public void localVelocity( double[] x, double[] out, double dt, int n )
	{
		double[] f = new double[ 3 ];
		derivatives( x, f );
		// n is at most 3.
		for ( int k = 0; k < n; k++ )
		{
			out[ k ] = dt * f[ k ];
		}
	}

	// =========================================================================
	//	Poincare sections and returns
	// =========================================================================
	/**
	 * Integrates x for at least one period (one turn round the z axis for the Rossler equations)
	 * and stops on the next section at phase 0. section[2p] and section[2p+1] get the section
	 * coordinates at phase p*15 degrees of that last period, p = 0..23 (phase 0 at its end);
	 * section[48] gets the time taken. So a run that starts on the phase 0 section integrates
	 * exactly one period. Returns false if the orbit went out of range.
	 */
	public boolean calculateOneSection( double[] x, double[] section )
	{
		// mDivergence then covers this run only.
		mDivergence = 0.;
		if ( sVariables[ mODE ] == 2 )
		{
			return drivenSection( x, section );
		}
		return angleSection( x, section );
	}

	/**
	 * Integrates x to the next maximum of variable component() and returns that maximum; x is
	 * left one step past it. Returns infinity if the orbit went out of range, and the current
	 * value if no maximum comes within a long time.
	 */
	public double calculateOneReturn( double[] x )
	{
		int c = sComponent[ mODE ];
		double[][] work = new double[ 5 ][ 3 ];
		double h = stepOrDefault();
		// before starts as NaN, so no maximum can be reported after the first step.
		double before = Double.NaN;
		double middle = x[ c ];
		// t counts steps of h; after MAX_RETURN_TIME the current value is returned.
		for ( double t = 0.; t < MAX_RETURN_TIME; t += h )
		{
			rungeKutta( x, h, work );
			if ( outOfRange( x ) )
			{
				return Double.POSITIVE_INFINITY;
			}
			double after = x[ c ];
			// A flat top is reported at its last equal sample.
			if ( middle >= before && middle > after )
			{
				// vertex of the parabola through the last three values
				double curve = before - 2. * middle + after;
				// For samples one step apart the vertex value is middle - (after - before)^2 / (8
				// curve); samples 0, 2, 1 give curve -3 and 2.0417. curve is negative here, since
				// middle >= before and middle > after, so it is never zero.
				return middle - .125 * ( after - before ) * ( after - before ) / curve;
			}
			before = middle;
			middle = after;
		}
		return x[ c ];
	}

	// =========================================================================
	//	Basins of attraction (driven ODEs)
	// =========================================================================
	/**
	 * The section map at phase phase (in 15 degree steps) applied to the point x[1], x[2] (x[0]
	 * is the orbit's time, n the length of x). Returns 8 if the image diverges or leaves the
	 * interior of the plot, otherwise 16 times the index (column - 1)*(plotHeight - 1) + row - 1
	 * of the pixel it lands on. x is not changed.
	 */
	public int calculateBasinData( double[] x, int n, int phase, double[] plotScale, double minX,
		double minY, int plotHeight )
	{
		double period = TWO_PI / mParam[ 2 ];
		double[] y = new double[ 3 ];
		// The phase time of x[0]'s period: with omega 1, x[0] 10 and phase 6 it is 2pi * 1.25 =
		// 7.854. It may lie before x[0]; it only sets the phase of the forcing.
		y[ 0 ] = period * ( Math.floor( x[ 0 ] / period ) + phase / 24. );
		y[ 1 ] = x[ 1 ];
		y[ 2 ] = x[ 2 ];
		// 24 phase slots make one period, one application of the section map. Fresh scratch leaves
		// mStepWork alone.
		if ( !drivenAdvance( y, 24, new double[ 5 ][ 3 ] ) )
		{
			return 8;
		}
		int ix = (int) ( ( y[ 1 ] - minX ) * plotScale[ 0 ] + .5 );
		int iy = (int) ( ( y[ 2 ] - minY ) * plotScale[ 1 ] + .5 );
		// the window keeps basin data only for plots up to 4096 pixels wide
		if ( ix < 1 || ix > 4095 || iy < 1 || iy > plotHeight - 1 )
		{
			return 8;
		}
		// Multiplying by 16 leaves bits 0..3 free for labels. The 8 returned above sets bit 3,
		// which computeBasins reads as escape through mask 12.
		return 16 * ( ( ix - 1 ) * ( plotHeight - 1 ) + iy - 1 );
	}

	/**
	 * One sweep over a column of the basin data. Each word of basinData holds 16*(image index + 1)
	 * from calculateBasinData, or 24 for an escape, in bits 3 and up. In the low bits the window
	 * marks orbit 1 pixels with 1 and orbit 2 pixels with 2; the sweep gives a pixel the labels of
	 * the pixel its image lands on (or of orbit pixels next to it) and sets 4 with them, alone
	 * meaning escape. The column of all four basin bitmaps is rewritten. Returns the number of
	 * pixels of the column that are still undecided.
	 */
	public int computeBasins( int column, int plotWidth, int plotHeight, double minX, double maxX,
		double minY, double maxY, double[] plotScale, double initialTime, int phase, int numPixels,
		int[][] basinPixels, int[] basinData, int sweepNumber )
	{
		// Only interior rows 1..plotHeight - 1, and columns from 1, have data; pixel (column, row)
		// is entry (column - 1) * rows + row - 1.
		int rows = plotHeight - 1;
		int base = column * numPixels;
		int undecided = 0;
		for ( int k = 0; k < 4; k++ )
		{
			for ( int word = 0; word < numPixels; word++ )
			{
				basinPixels[ k ][ base + word ] = 0;
			}
		}
		for ( int row = 1; row < plotHeight; row++ )
		{
			int index = ( column - 1 ) * rows + row - 1;
			int data = basinData[ index ];
			// A pixel with any label bit is already decided or escaped, and keeps its data.
			if ( ( data & 15 ) == 0 )
			{
				int image = ( data >> 4 ) - 1;
				int imageColumn = image / rows + 1;
				// An image beyond the last interior column counts as escape.
				if ( imageColumn >= plotWidth )
				{
					data |= 4;
				}
				else
				{
					int imageData = basinData[ image ];
					// The image carries orbit labels, so this pixel takes them; 4 marks it as
					// decided rather than as an orbit pixel.
					if ( ( imageData & 3 ) != 0 )
					{
						data |= ( imageData & 3 ) | 4;
					}
					else if ( ( imageData & 12 ) != 0 )
					{
						data |= 4;
					}
					else
					{
						// Otherwise orbit pixels next to the image decide. With none the pixel
						// stays undecided for a later sweep.
						data |= nearOrbit( basinData, image, imageColumn, plotWidth, rows );
					}
				}
				// Written back at once, so later rows of this sweep already see it.
				basinData[ index ] = data;
			}
			int word = base + ( row >> 5 );
			int bit = 1 << ( row & 31 );
			// A pixel with both labels goes into both basin bitmaps.
			if ( ( data & 1 ) != 0 )
			{
				basinPixels[ 0 ][ word ] |= bit;
			}
			if ( ( data & 2 ) != 0 )
			{
				basinPixels[ 1 ][ word ] |= bit;
			}
			if ( ( data & 3 ) == 0 )
			{
				if ( ( data & 12 ) != 0 )
				{
					basinPixels[ 2 ][ word ] |= bit;
				}
				else
				{
					basinPixels[ 3 ][ word ] |= bit;
					undecided++;
				}
			}
		}
		return undecided;
	}

	// =========================================================================
	//	Fixed points of the section map (driven ODEs)
	// =========================================================================
	/**
	 * Zero curves and fixed points of the n-fold section map at phase phase, for one pixel
	 * column; called for columns 0..plotWidth in order. Rewrites the column of zeroCurvePixels[0]
	 * (x - X = 0) and [1] (y - Y = 0), keeps both residuals of this and the previous column in
	 * zeroCurveCache, and appends the fixed points found in the cells between the two columns
	 * to list, which is returned.
	 */
	public FixedPoint[] calculateFixedPoints( int n, int phase, int column, int numPixels,
		double minX, double maxX, double minY, double maxY, int plotWidth, int plotHeight,
		int[][] zeroCurvePixels, double[] zeroCurveCache, FixedPoint[] list )
	{
		// Phase time in the first period: phase / 24 of 2pi / omega.
		double time = TWO_PI / mParam[ 2 ] * phase / 24.;
		double dx = ( maxX - minX ) / plotWidth;
		double dy = ( maxY - minY ) / plotHeight;
		// zeroCurveCache holds four blocks of rows values: g1 and g2 of the previous column, then
		// g1 and g2 of this one. With plotHeight 99 that is 400 entries.
		int rows = plotHeight + 1;
		int base = column * numPixels;
		double[][] work = new double[ 5 ][ 3 ];
		double[] g = new double[ 2 ];
		// previous column's residuals move to the front half of the cache
		if ( column > 0 )
		{
			// Moves both blocks of the last column to the front in one copy, so columns must come
			// in order without gaps.
			System.arraycopy( zeroCurveCache, 2 * rows, zeroCurveCache, 0, 2 * rows );
		}
		for ( int row = 0; row <= plotHeight; row++ )
		{
			residual( minX + column * dx, minY + row * dy, time, n, g, work );
			zeroCurveCache[ 2 * rows + row ] = g[ 0 ];
			zeroCurveCache[ 3 * rows + row ] = g[ 1 ];
		}
		for ( int k = 0; k < 2; k++ )
		{
			for ( int word = 0; word < numPixels; word++ )
			{
				zeroCurvePixels[ k ][ base + word ] = 0;
			}
			int current = ( 2 + k ) * rows;
			int previous = k * rows;
			for ( int row = 0; row <= plotHeight; row++ )
			{
				double value = zeroCurveCache[ current + row ];
				// A product below zero is a strict sign change. NaN and zero products fail it;
				// zeros are taken by the first test.
				if ( value == 0.
					|| ( row < plotHeight && value * zeroCurveCache[ current + row + 1 ] < 0. )
					|| ( column > 0 && value * zeroCurveCache[ previous + row ] < 0. ) )
				{
					zeroCurvePixels[ k ][ base + ( row >> 5 ) ] |= 1 << ( row & 31 );
				}
			}
		}
		if ( column == 0 )
		{
			return list;
		}
		// A fresh search each column carries the list, and its result replaces the caller's.
		FixedPointSearch search = new FixedPointSearch( n, time, minX, minY, dx, dy, plotWidth,
			plotHeight, list );
		for ( int row = 0; row < plotHeight; row++ )
		{
			// The order cell() expects, for each residual: (x, y), (x, y + h), (x + w, y), (x + w,
			// y + h), the first two from the previous column.
			double[] corners = new double[ 8 ];
			for ( int k = 0; k < 2; k++ )
			{
				corners[ 4 * k ] = zeroCurveCache[ k * rows + row ];
				corners[ 4 * k + 1 ] = zeroCurveCache[ k * rows + row + 1 ];
				corners[ 4 * k + 2 ] = zeroCurveCache[ ( 2 + k ) * rows + row ];
				corners[ 4 * k + 3 ] = zeroCurveCache[ ( 2 + k ) * rows + row + 1 ];
			}
			// The cell spans from the previous column to this one.
			search.cell( minX + ( column - 1 ) * dx, minY + row * dy, dx, dy, corners, SEARCH_DEPTH );
		}
		return search.mList;
	}

	// =========================================================================
	//	Private
	// =========================================================================
	/** The right-hand side f(x) of the current ODE; f[0] = 1 for a driven one. */
	private void derivatives( double[] x, double[] f )
	{
		switch ( mODE )
		{
			case 0:	// Lorenz
				f[ 0 ] = mParam[ 0 ] * ( x[ 1 ] - x[ 0 ] );
				f[ 1 ] = mParam[ 1 ] * x[ 0 ] - x[ 1 ] - x[ 0 ] * x[ 2 ];
				f[ 2 ] = x[ 0 ] * x[ 1 ] - mParam[ 2 ] * x[ 2 ];
				break;
			case 1:	// Rossler
				f[ 0 ] = -x[ 1 ] - x[ 2 ];
				f[ 1 ] = x[ 0 ] + mParam[ 0 ] * x[ 1 ];
				f[ 2 ] = mParam[ 1 ] + x[ 2 ] * ( x[ 0 ] - mParam[ 2 ] );
				break;
			default:	// forced Duffing: x'' + delta x' - x + x^3 = gamma cos(omega t)
				// f[0] = 1 makes the time a variable that Runge-Kutta advances with the state.
				f[ 0 ] = 1.;
				f[ 1 ] = x[ 2 ];
				f[ 2 ] = -mParam[ 0 ] * x[ 2 ] + x[ 1 ] - x[ 1 ] * x[ 1 ] * x[ 1 ]
					+ mParam[ 1 ] * Math.cos( mParam[ 2 ] * x[ 0 ] );
				break;
		}
	}

	/** The divergence of f at x, the trace of its Jacobian. */
	private double divergence( double[] x )
	{
		switch ( mODE )
		{
			case 0:	// Lorenz
				// Constant for the Lorenz equations.
				return -mParam[ 0 ] - 1. - mParam[ 2 ];
			case 1:	// Rossler
				return mParam[ 0 ] + x[ 0 ] - mParam[ 2 ];
			default:	// forced Duffing
				return -mParam[ 0 ];
		}
	}

	/**
	 * One fourth order Runge-Kutta step of size h, which adds the integral of the divergence to
	 * mDivergence; work is scratch space of 5 x 3.
	 */
	private void rungeKutta( double[] x, double h, double[][] work )
	{
		// x must have three entries even for the two-variable driven ODE, whose index 0 is time.
		double[] k1 = work[ 0 ];
		double[] k2 = work[ 1 ];
		double[] k3 = work[ 2 ];
		double[] k4 = work[ 3 ];
		double[] y = work[ 4 ];
		derivatives( x, k1 );
		// The divergence is weighted 1, 2, 2, 1 at the stage points, the Runge-Kutta quadrature of
		// its integral over the step.
		double trace = divergence( x );
		for ( int k = 0; k < 3; k++ )
		{
			// Each stage builds y from x, so work[4] can be reused between stages.
			y[ k ] = x[ k ] + .5 * h * k1[ k ];
		}
		derivatives( y, k2 );
		trace += 2. * divergence( y );
		for ( int k = 0; k < 3; k++ )
		{
			y[ k ] = x[ k ] + .5 * h * k2[ k ];
		}
		derivatives( y, k3 );
		trace += 2. * divergence( y );
		for ( int k = 0; k < 3; k++ )
		{
			y[ k ] = x[ k ] + h * k3[ k ];
		}
		derivatives( y, k4 );
		trace += divergence( y );
		for ( int k = 0; k < 3; k++ )
		{
			x[ k ] += h * ( k1[ k ] + 2. * ( k2[ k ] + k3[ k ] ) + k4[ k ] ) / 6.;
		}
		mDivergence += h * trace / 6.;
	}

	/** True if a state variable (not the time of a driven ODE) is outside its absolute limits. */
	private boolean outOfRange( double[] x )
	{
		// A driven ODE starts at 1 and so skips its time. The negated test counts NaN as out of
		// range.
		for ( int k = 3 - sVariables[ mODE ]; k < 3; k++ )
		{
			if ( !( x[ k ] >= sAbsoluteMin[ mODE ][ k ] && x[ k ] <= sAbsoluteMax[ mODE ][ k ] ) )
			{
				return true;
			}
		}
		return false;
	}

	private double stepOrDefault()
	{
		// A step of 0 or below, as resetStepSize may leave, falls back to the default.
		if ( mStepSize > 0. )
		{
			return mStepSize;
		}
		return sStepSize[ mODE ];
	}

	/**
	 * Integrates a driven ODE from a time (k + j/24)*period over the given number of 15 degree
	 * phase steps, ending exactly on the phase time. Returns false if out of range.
	 */
	private boolean drivenAdvance( double[] x, int phases, double[][] work )
	{
		double slot = TWO_PI / mParam[ 2 ] / 24.;
		// Whole steps per slot, none longer than the set step; the 1e-9 keeps an exact fit from
		// getting an extra step. With omega 1 and h 0.025, the slot of 0.2618 takes 11 steps of
		// 0.0238.
		int steps = (int) Math.ceil( slot / stepOrDefault() - 1.e-9 );
		double h = slot / steps;
		// x[0] is taken to lie on a slot; rounding gives its index.
		long j = Math.round( x[ 0 ] / slot );
		for ( int p = 0; p < phases; p++ )
		{
			for ( int s = 0; s < steps; s++ )
			{
				rungeKutta( x, h, work );
			}
			j++;
			// The time is set to the exact slot, so rounding errors of the steps do not build up.
			x[ 0 ] = j * slot;
			// Range is checked once per slot, not per step.
			if ( outOfRange( x ) )
			{
				return false;
			}
		}
		return true;
	}

	/** calculateOneSection for a driven ODE: phase p at the times (k + p/24)*2pi/omega. */
	private boolean drivenSection( double[] x, double[] section )
	{
		double[][] work = new double[ 5 ][ 3 ];
		double slot = TWO_PI / mParam[ 2 ] / 24.;
		double start = x[ 0 ];
		double phaseSteps = start / slot;
		long j = Math.round( phaseSteps );
		// first bring a start between two phase times onto the next one
		if ( Math.abs( phaseSteps - j ) > 1.e-9 * Math.max( 1., Math.abs( phaseSteps ) ) )
		{
			j = (long) Math.ceil( phaseSteps );
			int steps = (int) Math.ceil( ( j * slot - start ) / stepOrDefault() - 1.e-9 );
			double h = ( j * slot - start ) / steps;
			for ( int s = 0; s < steps; s++ )
			{
				rungeKutta( x, h, work );
			}
			x[ 0 ] = j * slot;
			if ( outOfRange( x ) )
			{
				return false;
			}
			// This first partial slot is recorded like the others.
			recordPhase( x, section, (int) Math.floorMod( j, 24L ) );
		}
		// end on the first phase 0 time a full period after the start
		long end = 24 * (long) Math.ceil( ( phaseSteps + 24. ) / 24. - 1.e-9 );
		while ( j < end )
		{
			if ( !drivenAdvance( x, 1, work ) )
			{
				return false;
			}
			j++;
			recordPhase( x, section, (int) Math.floorMod( j, 24L ) );
		}
		// Time taken, including the partial slot.
		section[ 48 ] = x[ 0 ] - start;
		return true;
	}

	private void recordPhase( double[] x, double[] section, int p )
	{
		section[ 2 * p ] = x[ 1 ];
		section[ 2 * p + 1 ] = x[ 2 ];
	}

	/**
	 * calculateOneSection for an autonomous ODE: phase p on the half-plane at angle p*15 degrees
	 * round the z axis, coordinates r and z. The crossing is reached exactly by one Runge-Kutta
	 * step with the angle as the independent variable.
	 */
	private boolean angleSection( double[] x, double[] section )
	{
		double[][] work = new double[ 5 ][ 3 ];
		double[] previous = new double[ 3 ];
		double[] crossing = new double[ 3 ];
		double slot = TWO_PI / 24.;
		double h = stepOrDefault();
		// atan2 gives (-pi, pi], so phaseSteps lies in (-12, 12].
		double angle = Math.atan2( x[ 1 ], x[ 0 ] );
		double phaseSteps = angle / slot;
		long next = (long) Math.ceil( phaseSteps );
		// A start on the phase 0 half-plane counts as on it: the next crossing is phase 1 and end
		// is 24, one turn.
		if ( Math.abs( angle ) < 1.e-7 )
		{
			phaseSteps = 0.;
			next = 1;
		}
		long end = 24 * (long) Math.ceil( ( phaseSteps + 24. ) / 24. - 1.e-9 );
		double unwrapped = phaseSteps * slot;
		double time = 0.;
		while ( time < MAX_REVOLUTION_TIME )
		{
			System.arraycopy( x, 0, previous, 0, 3 );
			double previousAngle = unwrapped;
			double previousDivergence = mDivergence;
			rungeKutta( x, h, work );
			time += h;
			if ( outOfRange( x ) )
			{
				return false;
			}
			// Wraps the change into (-pi, pi]; this assumes one step turns less than half a turn.
			double change = Math.atan2( x[ 1 ], x[ 0 ] ) - Math.atan2( previous[ 1 ], previous[ 0 ] );
			if ( change > Math.PI )
			{
				change -= TWO_PI;
			}
			else if ( change < -Math.PI )
			{
				change += TWO_PI;
			}
			unwrapped += change;
			// A loop, as one step can cross several phase half-planes.
			while ( unwrapped >= next * slot )
			{
				// Each crossing restarts from the point before the step, with mDivergence as it
				// was then, and steps in angle exactly onto the half-plane.
				System.arraycopy( previous, 0, crossing, 0, 3 );
				double stepDivergence = mDivergence;
				mDivergence = previousDivergence;
				double crossingTime = angleStep( crossing, next * slot - previousAngle, work );
				int p = (int) Math.floorMod( next, 24L );
				section[ 2 * p ] = Math.sqrt( crossing[ 0 ] * crossing[ 0 ] + crossing[ 1 ] * crossing[ 1 ] );
				section[ 2 * p + 1 ] = crossing[ 2 ];
				if ( next == end )
				{
					// On the last crossing x ends on the phase 0 half-plane, and mDivergence runs
					// up to it.
					System.arraycopy( crossing, 0, x, 0, 3 );
					section[ 48 ] = time - h + crossingTime;
					return true;
				}
				// Otherwise the integration goes on from the end of the full time step.
				mDivergence = stepDivergence;
				next++;
			}
		}
		// No full turn within MAX_REVOLUTION_TIME also gives false.
		return false;
	}

	/**
	 * One Runge-Kutta step in the angle round the z axis: moves x on by the angle da, adds the
	 * integral of the divergence to mDivergence and returns the time taken.
	 */
	private double angleStep( double[] x, double da, double[][] work )
	{
		double[] k = new double[ 4 ];
		double[][] slope = new double[ 4 ][ 3 ];
		double[] y = new double[ 3 ];
		System.arraycopy( x, 0, y, 0, 3 );
		// f reuses work[0]; slope keeps copies, so each stage may overwrite it.
		double[] f = work[ 0 ];
		double trace = 0.;
		for ( int stage = 0; stage < 4; stage++ )
		{
			if ( stage > 0 )
			{
				// Stages 1 and 2 use half the angle step, stage 3 the full step.
				double factor = stage == 3 ? da : .5 * da;
				for ( int i = 0; i < 3; i++ )
				{
					y[ i ] = x[ i ] + factor * slope[ stage - 1 ][ i ];
				}
			}
			derivatives( y, f );
			// d(angle)/dt = (x y' - y x')/(x^2 + y^2)
			double rate = ( y[ 0 ] * f[ 1 ] - y[ 1 ] * f[ 0 ] ) / ( y[ 0 ] * y[ 0 ] + y[ 1 ] * y[ 1 ] );
			// Time per unit angle. Motion with no turn, or a point on the z axis, makes it
			// infinite or NaN.
			k[ stage ] = 1. / rate;
			// The divergence is weighted by time per angle, so its integral is over time.
			trace += ( stage == 0 || stage == 3 ? 1. : 2. ) * divergence( y ) * k[ stage ];
			for ( int i = 0; i < 3; i++ )
			{
				slope[ stage ][ i ] = f[ i ] / rate;
			}
		}
		for ( int i = 0; i < 3; i++ )
		{
			x[ i ] += da * ( slope[ 0 ][ i ] + 2. * ( slope[ 1 ][ i ] + slope[ 2 ][ i ] ) + slope[ 3 ][ i ] ) / 6.;
		}
		mDivergence += da * trace / 6.;
		return da * ( k[ 0 ] + 2. * ( k[ 1 ] + k[ 2 ] ) + k[ 3 ] ) / 6.;
	}

	/** The n-fold section map of a driven ODE from (x, y) at time; false if out of range. */
	private boolean sectionMap( double[] p, double time, int n, double[][] work )
	{
		double[] y = { time, p[ 0 ], p[ 1 ] };
		// 24 * n slots make n periods of the forcing.
		if ( !drivenAdvance( y, 24 * n, work ) )
		{
			return false;
		}
		p[ 0 ] = y[ 1 ];
		p[ 1 ] = y[ 2 ];
		return true;
	}

	/** g = (x - X, y - Y) with (X, Y) the n-fold section map of (x, y); NaN if out of range. */
	private void residual( double x, double y, double time, int n, double[] g, double[][] work )
	{
		g[ 0 ] = x;
		g[ 1 ] = y;
		if ( sectionMap( g, time, n, work ) )
		{
			g[ 0 ] = x - g[ 0 ];
			g[ 1 ] = y - g[ 1 ];
		}
		else
		{
			g[ 0 ] = Double.NaN;
			g[ 1 ] = Double.NaN;
		}
	}

	/** True if the values at the four corners of a cell include 0 or both signs. */
	private static boolean straddles( double[] corners, int offset )
	{
		double a = corners[ offset ];
		double b = corners[ offset + 1 ];
		double c = corners[ offset + 2 ];
		double d = corners[ offset + 3 ];
		double min = Math.min( Math.min( a, b ), Math.min( c, d ) );
		double max = Math.max( Math.max( a, b ), Math.max( c, d ) );
		return min <= 0. && max >= 0.;
	}

	/**
	 * The search of one column of cells for fixed points of the n-fold section map, adding them
	 * to mList. A cell on which both residuals change sign is tried with Newton's method from
	 * its centre; if that leaves the cell, the cell is split in four and the quarters on which
	 * both residuals still change sign are tried in turn. So a saddle, whose map stretches a
	 * pixel far beyond where Newton's method holds, is still found.
	 */
	private class FixedPointSearch
	{
		private int mN;
		private double mTime, mMinX, mMinY, mDx, mDy;
		private int mPlotWidth, mPlotHeight;
		private FixedPoint[] mList;
		private double[][] mWork = new double[ 5 ][ 3 ];

		FixedPointSearch( int n, double time, double minX, double minY, double dx, double dy,
			int plotWidth, int plotHeight, FixedPoint[] list )
		{
			mN = n;
			mTime = time;
			mMinX = minX;
			mMinY = minY;
			mDx = dx;
			mDy = dy;
			mPlotWidth = plotWidth;
			mPlotHeight = plotHeight;
			mList = list;
		}

		/**
		 * The cell with lower left corner (x, y), width w and height h; corners holds the
		 * residuals g1 then g2 at its corners (x, y), (x, y + h), (x + w, y), (x + w, y + h).
		 */
		void cell( double x, double y, double w, double h, double[] corners, int depth )
		{
			// Both residuals must straddle zero on the cell. NaN corners make Math.min and
			// Math.max NaN and so never straddle.
			if ( !straddles( corners, 0 ) || !straddles( corners, 4 ) )
			{
				return;
			}
			double[] p = { x + .5 * w, y + .5 * h };
			// Newton's method may roam over the cell widened by half a cell on each side.
			if ( newton( p, x - .5 * w, x + 1.5 * w, y - .5 * h, y + 1.5 * h ) )
			{
				add( p );
				return;
			}
			// At depth 6 the quarters are 1/64 of a pixel across, so one cell can end in up to
			// 4096 quarters.
			if ( depth == 0 )
			{
				return;
			}
			// residuals on the 3 x 3 grid of the quarters, [i][j] at (x + i*w/2, y + j*h/2)
			double[][][] grid = new double[ 2 ][ 3 ][ 3 ];
			double[] g = new double[ 2 ];
			for ( int i = 0; i < 3; i++ )
			{
				for ( int j = 0; j < 3; j++ )
				{
					if ( i % 2 == 0 && j % 2 == 0 )
					{
						for ( int k = 0; k < 2; k++ )
						{
							// Even i and j are the cell's corners: i + j / 2 maps (0, 0), (0, 2),
							// (2, 0), (2, 2) to 0, 1, 2, 3 of the corner order.
							grid[ k ][ i ][ j ] = corners[ 4 * k + i + j / 2 ];
						}
					}
					else
					{
						// Only the five new grid points cost section maps.
						residual( x + .5 * i * w, y + .5 * j * h, mTime, mN, g, mWork );
						grid[ 0 ][ i ][ j ] = g[ 0 ];
						grid[ 1 ][ i ][ j ] = g[ 1 ];
					}
				}
			}
			for ( int i = 0; i < 2; i++ )
			{
				for ( int j = 0; j < 2; j++ )
				{
					double[] quarter = new double[ 8 ];
					for ( int k = 0; k < 2; k++ )
					{
						quarter[ 4 * k ] = grid[ k ][ i ][ j ];
						quarter[ 4 * k + 1 ] = grid[ k ][ i ][ j + 1 ];
						quarter[ 4 * k + 2 ] = grid[ k ][ i + 1 ][ j ];
						quarter[ 4 * k + 3 ] = grid[ k ][ i + 1 ][ j + 1 ];
					}
					cell( x + .5 * i * w, y + .5 * j * h, .5 * w, .5 * h, quarter, depth - 1 );
				}
			}
		}

		/** Newton's method from p, given up when it leaves the box; true if it converged. */
		private boolean newton( double[] p, double minX, double maxX, double minY, double maxY )
		{
			double[] jacobian = new double[ 4 ];
			double[] g = new double[ 2 ];
			// At most 20 iterations.
			for ( int iteration = 0; iteration < 20; iteration++ )
			{
				if ( !jacobian( p, mTime, mN, g, jacobian, mWork ) )
				{
					return false;
				}
				// solve (I - J) d = -g with g = p - F(p)
				double a = 1. - jacobian[ 0 ];
				double b = -jacobian[ 1 ];
				double c = -jacobian[ 2 ];
				double d = 1. - jacobian[ 3 ];
				double det = a * d - b * c;
				if ( det == 0. )
				{
					return false;
				}
				// The inverse of [[a, b], [c, d]] applied to -g.
				double stepX = -( d * g[ 0 ] - b * g[ 1 ] ) / det;
				double stepY = -( a * g[ 1 ] - c * g[ 0 ] ) / det;
				p[ 0 ] += stepX;
				p[ 1 ] += stepY;
				// Leaving the box ends the search from this start.
				if ( !( p[ 0 ] >= minX && p[ 0 ] <= maxX && p[ 1 ] >= minY && p[ 1 ] <= maxY ) )
				{
					return false;
				}
				// Converged when both steps are below 1e-10 relative.
				if ( Math.abs( stepX ) < 1.e-10 * ( 1. + Math.abs( p[ 0 ] ) )
					&& Math.abs( stepY ) < 1.e-10 * ( 1. + Math.abs( p[ 1 ] ) ) )
				{
					return true;
				}
			}
			return false;
		}

		/** Appends the fixed point p unless it is outside the plot or already in the list. */
		private void add( double[] p )
		{
			// Pixels are counted from minX and minY; kx may reach plotWidth and ky plotHeight.
			int kx = (int) ( ( p[ 0 ] - mMinX ) / mDx + .5 );
			int ky = (int) ( ( p[ 1 ] - mMinY ) / mDy + .5 );
			if ( kx < 0 || kx > mPlotWidth || ky < 0 || ky > mPlotHeight
				|| FixedPoint.listed( mList, kx, ky ) )
			{
				return;
			}
			// eigenvalues of the Jacobian at the fixed point
			double[] jacobian = new double[ 4 ];
			jacobian( p, mTime, mN, new double[ 2 ], jacobian, mWork );
			double trace = jacobian[ 0 ] + jacobian[ 3 ];
			double determinant = jacobian[ 0 ] * jacobian[ 3 ] - jacobian[ 1 ] * jacobian[ 2 ];
			double discriminant = trace * trace - 4. * determinant;
			String eigenvalues;
			double largest;
			if ( discriminant >= 0. )
			{
				double e1 = .5 * ( trace + Math.sqrt( discriminant ) );
				double e2 = .5 * ( trace - Math.sqrt( discriminant ) );
				largest = Math.max( Math.abs( e1 ), Math.abs( e2 ) );
				eigenvalues = Controller.double2String( e1, 4 ) + ", " + Controller.double2String( e2, 4 );
			}
			else
			{
				// For a complex pair both moduli equal sqrt(det).
				largest = Math.sqrt( determinant );
				eigenvalues = Controller.double2String( .5 * trace, 4 ) + " +/- "
					+ Controller.double2String( .5 * Math.sqrt( -discriminant ), 4 ) + " i";
			}
			// the period is the least k dividing n with F^k(p) = p
			int period = mN;
			for ( int k = 1; k < mN; k++ )
			{
				double[] q = { p[ 0 ], p[ 1 ] };
				// Relative tolerance 1e-6 in each coordinate; each test runs k periods.
				if ( mN % k == 0 && sectionMap( q, mTime, k, mWork )
					&& Math.abs( q[ 0 ] - p[ 0 ] ) < 1.e-6 * ( 1. + Math.abs( p[ 0 ] ) )
					&& Math.abs( q[ 1 ] - p[ 1 ] ) < 1.e-6 * ( 1. + Math.abs( p[ 1 ] ) ) )
				{
					period = k;
					break;
				}
			}
			String info = "Fixed point (P" + period + ")  " + Controller.double2String( p[ 0 ], 6 )
				+ ", " + Controller.double2String( p[ 1 ], 6 ) + "   Eigenvalues " + eigenvalues;
			FixedPoint[] longer = Controller.resizeFixedPoint( mList, mList.length + 1 );
			// Unless the resized array is one longer, the point is dropped.
			if ( longer.length == mList.length + 1 )
			{
				// Stable when every eigenvalue lies inside the unit circle.
				longer[ mList.length ] = new FixedPoint( kx, ky, largest < 1., info );
				mList = longer;
			}
		}
	}

	/**
	 * g = p - F(p) and the Jacobian of F (row major) by central differences, for the n-fold
	 * section map F. Returns false if out of range.
	 */
	private boolean jacobian( double[] p, double time, int n, double[] g, double[] jacobian,
		double[][] work )
	{
		double[] q = { p[ 0 ], p[ 1 ] };
		if ( !sectionMap( q, time, n, work ) )
		{
			return false;
		}
		g[ 0 ] = p[ 0 ] - q[ 0 ];
		g[ 1 ] = p[ 1 ] - q[ 1 ];
		for ( int k = 0; k < 2; k++ )
		{
			// A step of 1e-6 relative, 3e-6 at p = 2. Each call runs five section maps of n
			// periods.
			double delta = 1.e-6 * ( 1. + Math.abs( p[ k ] ) );
			double[] plus = { p[ 0 ], p[ 1 ] };
			double[] minus = { p[ 0 ], p[ 1 ] };
			plus[ k ] += delta;
			minus[ k ] -= delta;
			if ( !sectionMap( plus, time, n, work ) || !sectionMap( minus, time, n, work ) )
			{
				return false;
			}
			// Column k of the row-major Jacobian, the derivative by p[k].
			jacobian[ k ] = ( plus[ 0 ] - minus[ 0 ] ) / ( 2. * delta );
			jacobian[ 2 + k ] = ( plus[ 1 ] - minus[ 1 ] ) / ( 2. * delta );
		}
		return true;
	}

	/**
	 * The labels (with 4) of orbit pixels (labels 1 or 2 without 4) in the 3 x 3 block round
	 * pixel image, or 0 if there are none.
	 */
	private int nearOrbit( int[] basinData, int image, int imageColumn, int plotWidth, int rows )
	{
		// Rows count from 1, matching the layout (column - 1) * rows + row - 1.
		int imageRow = image % rows + 1;
		int labels = 0;
		// The block is clipped to interior columns 1..plotWidth - 1 and rows 1..rows.
		for ( int i = Math.max( 1, imageColumn - 1 ); i <= Math.min( plotWidth - 1, imageColumn + 1 ); i++ )
		{
			for ( int j = Math.max( 1, imageRow - 1 ); j <= Math.min( rows, imageRow + 1 ); j++ )
			{
				int data = basinData[ ( i - 1 ) * rows + j - 1 ];
				// Pixels without 4 carry labels only if they are orbit pixels; undecided and
				// escaped pixels have no label bits.
				if ( ( data & 4 ) == 0 )
				{
					labels |= data & 3;
				}
			}
		}
		if ( labels != 0 )
		{
			labels |= 4;
		}
		return labels;
	}
}
