package chaos.app;

import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A panel animating point sets that follow the Lorenz equations, projected with a rotating view,
 * on its own thread.
 */
public class Lorenz extends UPanel implements Runnable
{
	private Thread mThread = null;

	private boolean isStopped;

	private int nextPoint; // position of next point to re-initialize
	private int totalPoints; // total points generated
	private int newPoints = 4; // number of new points generated
	// per iteration

	private int numGroups = 256; // number of groups displayed
	private int numPoints; // number of plotted points
	private int maxPoints; // maximum number of line segments displayed
	private int totalRotation; // when this exceeds 720, wait for a
	// click before restarting
	private int colorMax; // the maximum color group
	private int kxPos1;
	private int kyPos1;
	private int kxPos2;
	private int kyPos2;

	// points in 3-D space
	private double[] xVal;
	private double[] yVal;
	private double[] zVal;

	// Lorenz iteration variables
	private double tStep = 0.01;
	private double rParam = 28.0;
	private double sParam = 10.0;
	private double bParam = 8.0 / 3.0;

	private Color[] mColor;

	private double const_Pi = 3.141592653589793;

	private double mScale;
	private double[] mHViewPos; // the view horizontal position vector
	private double[] mVViewPos;

	private int mAzimuth;
	private int mElevation;

	private int mWidth = 0;
	private int mHeight = 0;
	private int mHOrigin;
	private int mVOrigin;

	// ==========================================================================
	// Constructor
	// ==========================================================================
	public Lorenz()
	{
		// The points array holds 256 groups of 4, so maxPoints is 1024 and the three coordinate
		// arrays share that length.
		numPoints = newPoints;
		maxPoints = numGroups * newPoints;
		xVal = new double[maxPoints];
		yVal = new double[maxPoints];
		zVal = new double[maxPoints];

		mColor = new Color[numGroups];
		mHViewPos = new double[3];
		mVViewPos = new double[3];
	}

	// ==========================================================================
	// Public Executable
	// ==========================================================================
	public void run()
	{
		// Stop clears mThread, which ends this loop within one 40 ms sleep.
		while ( Thread.currentThread() == mThread )
		{
			selfRepaint();

			try
			{
				Thread.sleep( 40 ); // continuous image
			}

			catch ( InterruptedException e )
			{
				Controller.logException( "Lorenz " + e );
			}
		}

		mThread = null;
	}

	// ==========================================================================
	// General Public Methods
	// ==========================================================================
	public void Start()
	{
		// A thread still running past the rotation limit ends first, so its exit cannot clear the
		// new one.
		Stop();
		nextPoint = 0;
		totalPoints = 0;
		numPoints = newPoints;
		totalRotation = 0;
		colorMax = numGroups - 1;

		initPoints( 0, maxPoints );

		for ( int iX = 0; iX < numGroups; iX++ )
		{
			// Red rises and blue falls with the group index: group 0 is (0,0,255) and group 255 is
			// (254,0,1). Every value stays within 0..255 only while numGroups is 256.
			mColor[iX] = new Color( ( iX * iX ) / numGroups, 0, numGroups
				- ( ( iX * iX ) / numGroups ) - 1 );
		}

		mAzimuth = 87;
		mElevation = 12;

		newViewPos();

		mWidth = 0;
		mHeight = 0;

		mThread = new Thread( this );
		mThread.start();

		// This is set after the thread starts, so a click in between still sees the earlier state.
		isStopped = false;
	}

	public void Stop()
	{
		Thread ThreadSave;

		if ( mThread == null )
		{
			return;
		}

		ThreadSave = mThread;
		// Clearing mThread before the join lets the run loop see the change and exit, so the join
		// returns.
		mThread = null;

		try
		{
			// The join blocks until the thread ends. If run's paint waits on the UI thread while
			// Stop runs on it, the two can wait on each other.
			ThreadSave.join();
		}

		catch ( InterruptedException e )
		{
			Controller.logException( "Lorenz " + e );
		}

		isStopped = true;
	}

	protected void mousePressed( int iX, int iY )
	{
		// pauses a running animation, otherwise restarts it

		if ( isStopped || ( totalRotation > 720 ) )
		{
			Start();
		}
		else
		{
			Stop();
		}
	}

	protected synchronized final void paintPanel( Graphics g )
	{
		int iPoint;
		int iX;

		// color group of the first plotted point, derived from the
		// position of the next point to be re-initialized
		int iGroup = ( ( 2 * maxPoints - nextPoint - numPoints ) / newPoints - 1 )
			% numGroups;

		int iWidth = getWidth();
		int iHeight = getHeight();

		if ( ( mWidth != iWidth ) || ( mHeight != iHeight ) )
		{
			mWidth = iWidth;
			mHeight = iHeight;

			mHOrigin = mWidth / 2;
			// The origin sits five sixths of the way down, leaving room above it for the z axis.
			mVOrigin = ( 5 * mHeight ) / 6;

			createNewBuffer( mWidth, mHeight );
			// Scale maps about 70 model units onto the smaller side of the panel.
			mScale = Math.min( mWidth, mHeight ) / 70.0;
		}

		// After 720 degrees of rotation, drawing stops and the last buffer is shown until a click.
		if ( totalRotation <= 720 )
		{
			// draw the background
			setColor( mBufferGraphics, UFrame.sGrey13 );
			fillRect( mBufferGraphics, 0, 0, mWidth, mHeight );

			// draw in the intermediate points first
			for ( iPoint = 0; iPoint < numPoints; iPoint++ )
			{
				// each group of newPoints points gets the next color,
				// limited to colorMax
				if ( iPoint % newPoints == 0 )
				{
					iX = iGroup;
					// Once replacement ends, colorMax drops by one each cycle, so the newest
					// groups get darker colours.
					iX = Math.max( 0, Math.min( colorMax, iX ) );
					iGroup += 1;

					// wrap around after the last group
					if ( iGroup == numGroups )
					{
						iGroup = 0;
					}

					setColor( mBufferGraphics, mColor[iX] );
				}

				// Each segment runs from the point's position before one integration step to its
				// position after it.
				integerPosition1( iPoint );
				singleStep( iPoint );
				integerPosition2( iPoint );

				drawLine( mBufferGraphics, kxPos1, kyPos1, kxPos2,
					kyPos2 );
			}

			// check numPoints
			if ( numPoints < maxPoints )
			{
				numPoints += newPoints;
			}

			// re-initialize the points vector with new values when
			// all points are plotted
			else
			{
				// Once the buffer is full, the oldest group of 4 is replaced in ring order.
				initPoints( nextPoint, newPoints );
				nextPoint += newPoints;

				if ( nextPoint == maxPoints )
				{
					nextPoint = 0;
				}
			}

			// draw coordinates
			setColor( mBufferGraphics, UFrame.sGrey6 );

			kxPos1 = mHOrigin;
			kxPos2 = mHOrigin;
			kyPos1 = mVOrigin - ( ( 3 * mHeight ) / 4 );
			kyPos2 = mVOrigin + ( ( 3 * mHeight ) / 4 );

			drawLine( mBufferGraphics, kxPos1, kyPos1, kxPos2, kyPos2 );

			kxPos1 = mHOrigin - (int)( ( 2 * mWidth ) * mHViewPos[0] / 3.0 );
			kxPos2 = mHOrigin + (int)( ( 2 * mWidth ) * mHViewPos[0] / 3.0 );
			// Both screen coordinates are scaled by the width, so the axes keep their proportions
			// when the panel is not square.
			kyPos1 = mVOrigin - (int)( ( 2 * mWidth ) * mVViewPos[0] / 3.0 );
			kyPos2 = mVOrigin + (int)( ( 2 * mWidth ) * mVViewPos[0] / 3.0 );

			drawLine( mBufferGraphics, kxPos1, kyPos1, kxPos2, kyPos2 );

			kxPos1 = mHOrigin - (int)( ( 2 * mWidth ) * mHViewPos[1] / 3.0 );
			kxPos2 = mHOrigin + (int)( ( 2 * mWidth ) * mHViewPos[1] / 3.0 );
			kyPos1 = mVOrigin - (int)( ( 2 * mWidth ) * mVViewPos[1] / 3.0 );
			kyPos2 = mVOrigin + (int)( ( 2 * mWidth ) * mVViewPos[1] / 3.0 );

			drawLine( mBufferGraphics, kxPos1, kyPos1, kxPos2, kyPos2 );

			String sTitle = "Lorenz Attractor";
			iX = stringWidth( mBufferGraphics, sTitle );
			drawString( mBufferGraphics, sTitle, ( mWidth - iX ) / 2, 8,
				TOP );

			// status at bottom can be:
			// "Adding random points: total numPoints"
			// "Replacing oldest points"
			// "Tracking points"
			// "Click to restart"

			String sStatus;

			if ( numPoints < maxPoints )
			{
				sStatus = "Adding random points: total " + numPoints;
			}
			else if ( totalPoints < ( maxPoints + ( 360 * newPoints ) ) )
			{
				sStatus = "Replacing oldest points";
			}
			else if ( totalRotation < 720 )
			{
				sStatus = "Tracking points";
			}
			else
			{
				sStatus = "Click to restart";
			}

			iX = stringWidth( mBufferGraphics, sStatus );

			drawString( mBufferGraphics, sStatus, ( mWidth - iX ) / 2, mHeight
				- 8, BOTTOM );

			// Rotation advances only once all points are present, one degree per frame.
			if ( numPoints == maxPoints )
			{
				mAzimuth = ( mAzimuth + 1 ) % 360;
				totalRotation += 1;

				newViewPos();
			}

			etchPanel( mBufferGraphics, true );
		}
		drawBuffer( g );
	}

	// ==========================================================================
	// Private Methods
	// ==========================================================================
	private void initPoints( int iStart, int iCount )
	{
		int iPoint;

		// After 1024 + 360*4 = 2464 points, no new points are added; the old ones keep moving and
		// colorMax decreases.
		if ( totalPoints < ( maxPoints + ( 360 * newPoints ) ) )
		{
			for ( iPoint = iStart; iPoint < ( iStart + iCount ); iPoint++ )
			{
				xVal[iPoint] = 160.0 * ( Math.random() - 0.5 ) / 2.0;
				yVal[iPoint] = 160.0 * ( Math.random() - 0.5 ) / 2.0;
				zVal[iPoint] = 60.0 * Math.random();
			}

			totalPoints += iCount;
		}
		else
		{
			colorMax -= 1;
		}
	}

	/**
	 * Advances one point by tStep using a sixth-order Taylor series. Each coefficient comes from
	 * the previous ones through the Lorenz equations, with the product terms x*z and x*y expanded
	 * as Cauchy products.
	 */
	private void singleStep( int iPoint )
	{
		double dX1, dY1, dZ1, dX2, dY2, dZ2, dX3, dY3, dZ3, dX4, dY4, dZ4, dX5, dY5, dZ5;
		double dX6, dY6, dZ6, dX = 0.0, dY = 0.0, dZ = 0.0;
		double x = 0.0, y = 0.0, z = 0.0;
		double[] fXYZ = new double[3];

		x = xVal[iPoint];
		y = yVal[iPoint];
		z = zVal[iPoint];

		// find each Taylor coefficient
		dX1 = sParam * ( y - x );
		dY1 = ( rParam * x ) - ( x * z ) - y;
		dZ1 = ( x * y ) - ( bParam * z );

		dX2 = sParam * ( dY1 - dX1 ) / 2.0;
		dY2 = ( -dY1 + ( rParam * dX1 ) - ( x * dZ1 ) - ( dX1 * z ) ) / 2.0;
		dZ2 = ( ( x * dY1 ) + ( dX1 * y ) - ( bParam * dZ1 ) ) / 2.0;

		dX3 = sParam * ( dY2 - dX2 ) / 3.0;
		dY3 = ( -dY2 - ( dX1 * dZ1 ) + ( rParam * dX2 ) - ( x * dZ2 ) - ( dX2 * z ) ) / 3.0;
		dZ3 = ( ( dX1 * dY1 ) + ( x * dY2 ) + ( dX2 * y ) - ( bParam * dZ2 ) ) / 3.0;

		dX4 = sParam * ( dY3 - dX3 ) / 4.0;
		dY4 = ( -dY3 + ( rParam * dX3 ) - ( dX1 * dZ2 ) - ( dX2 * dZ1 ) - ( x * dZ3 ) - ( dX3 * z ) ) / 4.0;
		dZ4 = ( ( dX1 * dY2 ) + ( dX2 * dY1 ) + ( x * dY3 ) + ( dX3 * y ) - ( bParam * dZ3 ) ) / 4.0;

		dX5 = sParam * ( dY4 - dX4 ) / 5.0;
		dY5 = ( -dY4 + ( rParam * dX4 ) - ( dX1 * dZ3 ) - ( dX2 * dZ2 ) - ( dX3 * dZ1 ) - ( x * dZ4 ) - ( dX4 * z ) ) / 5.0;
		dZ5 = ( ( dX1 * dY3 ) + ( dX2 * dY2 ) + ( dX3 * dY1 ) + ( x * dY4 ) + ( dX4 * y ) - ( bParam * dZ4 ) ) / 5.0;

		dX6 = sParam * ( dY5 - dX5 ) / 6.0;
		dY6 = ( -dY5 + ( rParam * dX5 ) - ( dX1 * dZ4 ) - ( dX2 * dZ3 ) - ( dX3 * dZ2 ) - ( dX4 * dZ1 ) - ( x * dZ5 ) - ( dX5 * z ) ) / 6.0;
		dZ6 = ( ( dX1 * dY4 ) + ( dX2 * dY3 ) + ( dX3 * dY2 ) + ( dX4 * dY1 ) + ( x * dY5 ) + ( dX5 * y ) - ( bParam * dZ5 ) ) / 6.0;

		// find the new values
		fXYZ[0] = ( dX1 + ( dX2 + ( dX3 + ( dX4 + ( dX5 + ( dX6 * tStep ) ) * tStep ) * tStep ) * tStep ) * tStep )
			* tStep;
		fXYZ[1] = ( dY1 + ( dY2 + ( dY3 + ( dY4 + ( dY5 + ( dY6 * tStep ) ) * tStep ) * tStep ) * tStep ) * tStep )
			* tStep;
		fXYZ[2] = ( dZ1 + ( dZ2 + ( dZ3 + ( dZ4 + ( dZ5 + ( dZ6 * tStep ) ) * tStep ) * tStep ) * tStep ) * tStep )
			* tStep;
		dX = fXYZ[0];
		dY = fXYZ[1];
		dZ = fXYZ[2];

		xVal[iPoint] += dX;
		yVal[iPoint] += dY;
		zVal[iPoint] += dZ;
	}

	private void newViewPos()
	{
		double sinAz; // sine and cosine of current azimuth
		double cosAz;
		double sinEl; // sine and cosine of current elevation
		double cosEl;

		// new horizontal (mHViewPos) and vertical (mVViewPos) axes for the
		// projection.  The resulting dot products with each point
		// will be displayed in a Cartesian coordinate system.

		sinAz = Math.sin( const_Pi * mAzimuth / 180.0 );
		cosAz = Math.cos( const_Pi * mAzimuth / 180.0 );
		sinEl = Math.sin( const_Pi * mElevation / 180.0 );
		cosEl = Math.cos( const_Pi * mElevation / 180.0 );

		// new horizontal and vertical vectors based on azimuth and elevation
		mHViewPos[0] = -sinAz;
		mHViewPos[1] = cosAz;
		mHViewPos[2] = 0.0;

		// The vertical axis is perpendicular to the horizontal one and tilted by the elevation;
		// mVViewPos[2] is negative, so a larger z is drawn higher on screen.
		mVViewPos[0] = sinEl * cosAz;
		mVViewPos[1] = sinEl * sinAz;
		mVViewPos[2] = -cosEl;
	}

	private void integerPosition1( int iPos )
	{
		// calculate new horizontal and vertical locations
		kxPos1 = mHOrigin
			+ (int)( mScale * ( mHViewPos[0] * xVal[iPos] + mHViewPos[1]
				* yVal[iPos] + mHViewPos[2] * zVal[iPos] ) );

		kyPos1 = mVOrigin
			+ (int)( mScale * ( mVViewPos[0] * xVal[iPos] + mVViewPos[1]
				* yVal[iPos] + mVViewPos[2] * zVal[iPos] ) );
	}

	private void integerPosition2( int iPos )
	{
		// calculate new horizontal and vertical locations
		kxPos2 = mHOrigin
			+ (int)( mScale * ( mHViewPos[0] * xVal[iPos] + mHViewPos[1]
				* yVal[iPos] + mHViewPos[2] * zVal[iPos] ) );

		kyPos2 = mVOrigin
			+ (int)( mScale * ( mVViewPos[0] * xVal[iPos] + mVViewPos[1]
				* yVal[iPos] + mVViewPos[2] * zVal[iPos] ) );
	}
}
