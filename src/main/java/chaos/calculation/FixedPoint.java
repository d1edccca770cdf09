package chaos.calculation;

/**
 * A fixed point (or periodic point) found by Maps or ODEs, placed in plot pixels
 * (x from the plot's left, y up from its bottom) with its stability and a line of
 * information for the prompt.
 */
public class FixedPoint
{
	private int mXPos;
	private int mYPos;
	private boolean mStable;
	private String mInfo;

	public FixedPoint( int kxPos, int kyPos, boolean stable, String info )
	{
		mXPos = kxPos;
		mYPos = kyPos;
		mStable = stable;
		mInfo = info;
	}

	public boolean stable()
	{
		return mStable;
	}

	public int kxPos()
	{
		return mXPos;
	}

	public int kyPos()
	{
		return mYPos;
	}

	public String getInfo()
	{
		return mInfo;
	}

	/** True if a point of list lies within one pixel of (kxPos, kyPos), so is the same point. */
	static boolean listed( FixedPoint[] list, int kxPos, int kyPos )
	{
		for ( int i = 0; i < list.length; i++ )
		{
			// Within one pixel in x and in y (a 3 x 3 block), so a root found again from a
			// neighbouring cell is not listed twice. An empty list gives false.
			if ( Math.abs( list[i].mXPos - kxPos ) <= 1 && Math.abs( list[i].mYPos - kyPos ) <= 1 )
			{
				return true;
			}
		}
		return false;
	}
}
