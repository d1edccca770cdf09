/*
 * Holds the shared layout settings for plot windows, the list of open Plot windows, and static
 * helpers used by other classes. Adding a window to the list also moves the cascade position that
 * getWindowLeft and getWindowTop report. The control panel width is derived from the control width
 * and both insets, so the control width should change only through setControlWidth. The resize
 * helpers return a new array that keeps the old prefix, and double2String formats a number digit
 * by digit with rounding.
 */
package chaos.app;

import chaos.calculation.FixedPoint;
import chaos.plot.Plot;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.util.Vector;

public class Controller extends UPanel
{
	// =========================================================================
	//	Constructor Members        
	// =========================================================================
	private Vector mWindowList; // (Plot) the list of plot windows

	/**
	 * The constructor overwrites this: it becomes true everywhere except on classic Mac.
	 */
	private boolean mProportional = false;
	private int mWindowLeft = 50;
	private int mWindowTop = 50;
	/**
	 * Plot area only; getWindowWidth adds the control panel width to it.
	 */
	private int mWindowWidth = 459;
	private int mWindowHeight = 372;
	private int mControlPanelWidth;
	private int mControlPanelInset = 8;
	private int mGroupBoxInset = 4;
	private int mGroupBoxSeparation = 2;
	private int mControlWidth = 107;
	private String mWindowFontName;
	private int mWindowFontStyle;
	private int mWindowFontSize;

	// =========================================================================
	//	Construction               
	// =========================================================================
	public Controller()
	{
		mWindowList = new Vector();

		// With the defaults: 107 + 2*8 + 2*4 = 131, so getWindowWidth returns 459 + 131 = 590.
		mControlPanelWidth = mControlWidth + ( 2 * mControlPanelInset )
			+ ( 2 * mGroupBoxInset );

		if ( UFrame.isClassicMac() )
		{
			mProportional = false;
		}
		else
		{
			mProportional = true;
		}
	}

	// =========================================================================
	//	Public Data Access         
	// =========================================================================
	public int getWindowCount()
	{
		return mWindowList.size();
	}

	public Object getWindowAt( int iArg )
	{
		// A Vector index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
		return mWindowList.elementAt( iArg );
	}

	public int getWindowLeft()
	{
		return mWindowLeft;
	}

	public int getWindowTop()
	{
		return mWindowTop;
	}

	public int getWindowWidth()
	{
		return mWindowWidth + mControlPanelWidth;
	}

	public int getWindowHeight()
	{
		return mWindowHeight;
	}

	public int getControlPanelWidth()
	{
		return mControlPanelWidth;
	}

	public int getControlPanelInset()
	{
		return mControlPanelInset;
	}

	public int getGroupBoxInset()
	{
		return mGroupBoxInset;
	}

	public int getGroupBoxSeparation()
	{
		return mGroupBoxSeparation;
	}

	public int getControlWidth()
	{
		return mControlWidth;
	}

	public void setControlWidth( int iArg )
	{
		mControlWidth = iArg;
		// Recomputed here so the panel width stays in step with the control width; for example 120
		// gives 120 + 16 + 8 = 144.
		mControlPanelWidth = mControlWidth + ( 2 * mControlPanelInset ) +
			( 2 * mGroupBoxInset );
	}

	public boolean getProportional()
	{
		return mProportional;
	}

	public void setProportional( boolean bArg )
	{
		mProportional = bArg;
	}

	public String getWindowFontName()
	{
		return mWindowFontName;
	}

	public void setWindowFontName( String sArg )
	{
		mWindowFontName = sArg;
	}

	public int getWindowFontStyle()
	{
		return mWindowFontStyle;
	}

	public void setWindowFontStyle( int iArg )
	{
		mWindowFontStyle = iArg;
	}

	public int getWindowFontSize()
	{
		return mWindowFontSize;
	}

	public void setWindowFontSize( int iArg )
	{
		mWindowFontSize = iArg;
	}

	// =========================================================================
	//	General Support            
	// =========================================================================
	public synchronized void addToWindowList( Plot PlotArg )
	{
		mWindowList.addElement( PlotArg );

		// Each added window shifts the cascade position by 10 pixels.
		mWindowLeft += 10;
		mWindowTop += 10;

		// Left runs 60, 70 … 140 and then wraps from 150 back to 50, while top wraps from 100
		// after every fifth add, so the two cycles differ.
		if ( mWindowLeft >= 150 )
		{
			mWindowLeft = 50;
		}

		if ( mWindowTop >= 100 )
		{
			mWindowTop = 50;
		}
	}

	public synchronized void removeFromWindowList( Plot PlotArg )
	{
		mWindowList.removeElement( PlotArg );
		// Only asks the JVM to collect garbage; the JVM may ignore the request.
		System.gc();
	}

	/**
	 * Returns an array of iNewSize elements that keeps the first min(old, new) values. For
	 * example, [1,2,3] resized to 5 gives [1,2,3,0,0]. A negative size throws
	 * NegativeArraySizeException, which is not caught.
	 */
	public static int[] resizeInteger( int[] aArrayArg, int iNewSize )
	{
		int iOldSize = aArrayArg.length;
		int iKeepSize = Math.min( iOldSize, iNewSize );
		int[] aNewArray = null;

		if ( iOldSize == iNewSize )
		{
			// Equal sizes return the same array object, not a copy.
			return aArrayArg;
		}

		try
		{
			aNewArray = new int[iNewSize];
		}

		catch ( OutOfMemoryError e )
		{
			logException( "Utilities " + e );
			// On allocation failure the caller gets an empty array instead of an error, and the
			// copy below is skipped because its length no longer matches.
			aNewArray = new int[0];
		}

		if ( ( aNewArray.length == iNewSize ) && ( iKeepSize > 0 ) )
		{
			System.arraycopy( aArrayArg, 0, aNewArray, 0, iKeepSize );
		}

		aArrayArg = null;

		return aNewArray;
	}

	/**
	 * Works the same way as resizeInteger; new slots hold 0.0.
	 */
	public static double[] resizeDouble( double[] fArrayArg, int iNewSize )
	{
		int iOldSize = fArrayArg.length;
		int iKeepSize = Math.min( iOldSize, iNewSize );
		double[] fNewArray = null;

		if ( iOldSize == iNewSize )
		{
			return fArrayArg;
		}

		try
		{
			fNewArray = new double[iNewSize];
		}

		catch ( OutOfMemoryError e )
		{
			logException( "Utilities " + e );
			fNewArray = new double[0];
		}

		if ( ( fNewArray.length == iNewSize ) && ( iKeepSize > 0 ) )
		{
			System.arraycopy( fArrayArg, 0, fNewArray, 0, iKeepSize );
		}

		fArrayArg = null;

		return fNewArray;
	}

	/**
	 * Works the same way as resizeInteger; new slots hold null.
	 */
	public static FixedPoint[] resizeFixedPoint( FixedPoint[] PArrayArg,
		int iNewSize )
	{
		int iOldSize = PArrayArg.length;
		int iKeepSize = Math.min( iOldSize, iNewSize );
		FixedPoint[] PNewArray = null;

		if ( iOldSize == iNewSize )
		{
			return PArrayArg;
		}

		try
		{
			PNewArray = new FixedPoint[iNewSize];
		}

		catch ( OutOfMemoryError e )
		{
			logException( "Utilities " + e );
			PNewArray = new FixedPoint[0];
		}

		if ( ( PNewArray.length == iNewSize ) && ( iKeepSize > 0 ) )
		{
			System.arraycopy( PArrayArg, 0, PNewArray, 0, iKeepSize );
		}

		PArrayArg = null;

		return PNewArray;
	}

	// convert a double to a decimal string with the desired number of
	// digits after the decimal point.  digits after the decimal point
	// are dropped while the total digit count exceeds twelve.
	public static String double2String( double fValue, int iDigits )
	{
		StringBuffer sOut = new StringBuffer();
		int iX = 0;
		int iBefore = 0;
		int iInt = 0;
		double fPrecision = ( 0.5 ); // half of the last displayed digit
		double fNumber = fValue;

		// keep track of sign
		if ( fValue < 0.0 )
		{
			fNumber = -fNumber;
			sOut.append( "-" );
		}

		// count digits before the decimal point
		while ( fNumber >= 10.0 )
		{
			// Leaves fNumber in [1, 10) when the value is at least 10. For example, 123.456
			// becomes 1.23456 with iBefore = 2.
			iBefore += 1;
			fNumber = fNumber / 10.0;
		}

		// use desired precision for rounding
		if ( iDigits < 0 )
		{
			iDigits = 0;
		}

		// adjust precison if not enough room
		while ( ( iDigits + iBefore ) > 12 )
		{
			// Drops decimals until the total digit count is at most 12. For example, iBefore 10
			// with iDigits 5 ends at iDigits 2. Integer digits are never dropped.
			if ( iDigits > 0 )
			{
				iDigits -= 1;
			}
			else
			{
				break;
			}
		}

		// Adds half of the last printed digit, scaled to the normalized mantissa. For example,
		// 123.456 with 1 digit adds 0.0005, giving 1.23506, which prints "123.5".
		fPrecision = fPrecision / Math.pow( 10.0, ( iDigits + iBefore ) );
		fValue = fNumber + fPrecision;

		// first the digits before the decimal point
		if ( iBefore > 0 )
		{
			for ( iX = 0; iX < iBefore; iX++ )
			{
				// Each pass emits the leading digit and then shifts the next digit into the units
				// place.
				iInt = (int)fValue;
				sOut.append( iInt );
				fValue = ( fValue - (double)iInt ) * 10.0;
			}
		}

		// always write the digit before the decimal point
		iInt = (int)fValue;
		sOut.append( iInt );
		fValue = fValue - (double)iInt;

		// if desired, add a decimal point and digits
		if ( iDigits > 0 )
		{
			sOut.append( "." );

			for ( iX = 0; iX < iDigits; iX++ )
			{
				// Continuing the example 3.14159 with 2 digits: the rounded value 3.14659 yields
				// "3", then 1 and 4, giving "3.14".
				fValue = fValue * 10.0;
				iInt = (int)fValue;
				sOut.append( iInt );
				fValue = fValue - (double)iInt;
			}
		}

		return sOut.toString();
	}

	// exceptions are not reported
	public static void logException( String sMessage )
	{
	}
}
