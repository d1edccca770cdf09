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
}
