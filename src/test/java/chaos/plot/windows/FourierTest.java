package chaos.plot.windows;

import static org.junit.Assert.assertEquals;

import chaos.plot.Program;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The transform behind the spectrum of the Fourier Analysis window (Windows › New Fourier
 * Analysis).
 */
public class FourierTest
{
	/** A sample count that is even but not a multiple of four, as the window accepts, gives every bin. */
	@Test
	public void everyBinOfAnEvenCountNotDivisibleByFour() throws Exception
	{
		// The transform is a private method, so it is reached by reflection on an open window.
		Fourier plot = (Fourier) Program.open( 202 );
		Method transform = Fourier.class.getDeclaredMethod( "RealFFT", double[].class, int.class );
		transform.setAccessible( true );
		// 30 is even but 30 = 4·7 + 2, which is not a multiple of four.
		int n = 30;
		double[] samples = new double[n];
		// samples keeps the input because the transform writes its result into data.
		double[] data = new double[n + 2];
		for ( int k = 0; k < n; k++ )
		{
			samples[k] = data[k] = Math.sin( 0.7 * k * k );
		}
		transform.invoke( plot, data, n );
		for ( int j = 1; j < n / 2; j++ )
		{
			double re = 0.0, im = 0.0;
			for ( int k = 0; k < n; k++ )
			{
				re += samples[k] * Math.cos( 2 * Math.PI * j * k / n );
				im += samples[k] * Math.sin( 2 * Math.PI * j * k / n );
			}
			// Only magnitudes are compared, so the sign of the imaginary part does not affect the
			// result.
			assertEquals( "bin " + j, Math.hypot( re, im ), Math.hypot( data[2 * j], data[2 * j + 1] ),
				1e-9 );
		}
	}
}
