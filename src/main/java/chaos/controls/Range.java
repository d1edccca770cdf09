package chaos.controls;

import chaos.utilities.UStream;

//-------------------------------------------------------------------------

/**
 * The displayed range of one plot axis, counted in whole grid steps.<br>
 * The step is a "nice" number (1, 2 or 5 times a power of ten) and every value shown is a whole
 * multiple of it, so minValue = (origin + lowerNum) * stepSize and maxValue = (origin + upperNum) *
 * stepSize, where the origin is the first step multiple at or above the lower limit. lowerNum and
 * upperNum are therefore step numbers counted from the bottom of the allowed limits, and maxNum is
 * the step number of the top limit; the scroll bars move the range by whole steps within them.
 */
public class Range
{
	// a range counts at most this many steps between its lowest and highest step number, so the
	// step numbers fit an int even for tiny steps inside wide limits
	private static final long MAX_STEPS = 1000000000L;

	//limits set by initLimits: the range always stays inside them and is never narrower than
	//mMinSpan
	private double mMinLimit = 0.0, mMaxLimit = 1.0, mMinSpan = 0.0;
	private boolean mHasLimits = false;
	private boolean mHasRange = false;

	//current range: step = mMantissa * 10^mExponent, values are (mOrigin + num) * step
	private int mMantissa, mExponent;
	/**
	 * A long, because a step count from zero to the limits can exceed an int; the stored numbers
	 * are differences from it.
	 */
	private long mOrigin;
	private int mLowerNum, mUpperNum, mMaxNum;
	private double mMinValue, mMaxValue, mStepSize;

	//copy of the range before the last resetRange, for undo
	private int mSavedMantissa, mSavedExponent;
	private long mSavedOrigin;
	private int mSavedLowerNum, mSavedUpperNum, mSavedMaxNum;

	//-------------------------------------------------------------------------

	//constructor: the range 0 to 1 in steps of 0.2 until limits are set
	public Range()
	{
		// Limits 0 to 1 with step 0.2 give origin 0, lowerNum 0, upperNum 5, maxNum 5.
		place(0.0, 1.0, 2, -1);
		// Marked unset so the first initLimits replaces this range with the limits.
		mHasRange = false;
		// Makes restoreRange before any resetRange return this range.
		saveCopy();
	}

	//sets the absolute limits and the smallest span (window) allowed.
	//The current range is kept where it fits and clamped where it does not; a range never set
	//(or restored from a file) becomes the whole of the limits.
	public void initLimits(double minLimit, double maxLimit, double minSpan)
	{
		mMinLimit = minLimit;
		mMaxLimit = maxLimit;
		mMinSpan = minSpan;
		mHasLimits = true;
		if (!mHasRange)
		{
			choose(minLimit, maxLimit);
			return;
		}
		// The current range is intersected with the new limits.
		double min = Math.max(mMinValue, minLimit);
		double max = Math.min(mMaxValue, maxLimit);
		// the old step is kept if it still gives at least one step inside the new limits
		if ( (max - min < mStepSize) || !place(min, max, mMantissa, mExponent) )
		{
			// Ranges that do not overlap give max below min; choose then widens to the smallest
			// span around min.
			choose(min, Math.max(max, min));
		}
	}

	//sets a new range from min to max, widened to whole grid steps and clamped to the limits.
	//The previous range is always kept for restoreRange(). Returns true if the range changed.
	public boolean resetRange(double min, double max)
	{
		// Saved before choose changes anything, even if the new range turns out equal.
		saveCopy();
		int mantissa = mMantissa, exponent = mExponent;
		long origin = mOrigin;
		int lowerNum = mLowerNum, upperNum = mUpperNum;
		choose(min, max);
		// Compares absolute step numbers, because the origin can move while the shown range stays.
		return (mMantissa != mantissa) || (mExponent != exponent)
			|| (mOrigin + mLowerNum != origin + lowerNum) || (mOrigin + mUpperNum != origin + upperNum);
	}

	//moves the range by the given number of steps, staying inside the limits
	public void incrementRange(int steps)
	{
		// Example: lowerNum 3, upperNum 8, maxNum 10 and steps 5 is cut to 2.
		if (mLowerNum + steps < 0) steps = -mLowerNum;
		if (mUpperNum + steps > mMaxNum) steps = mMaxNum - mUpperNum;
		mLowerNum += steps;
		mUpperNum += steps;
		setValues();
	}

	//goes back to the range before the last resetRange (undo zoom)
	public void restoreRange()
	{
		mMantissa = mSavedMantissa;
		mExponent = mSavedExponent;
		mOrigin = mSavedOrigin;
		mLowerNum = mSavedLowerNum;
		mUpperNum = mSavedUpperNum;
		mMaxNum = mSavedMaxNum;
		setValues();
	}

	//writes the current range to a window file
	public void saveRange(UStream stream) throws Exception
	{
		stream.writeDouble(mMinValue);
		stream.writeDouble(mMaxValue);
		stream.writeDouble(mStepSize);
	}

	//reads a range written by saveRange; the limits may be set only afterwards by initLimits
	public void restoreRange(UStream stream) throws Exception
	{
		double min = stream.readDouble();
		double max = stream.readDouble();
		double step = stream.readDouble();
		// the step is split back into its mantissa (1, 2 or 5) and power of ten
		int exponent = (int)Math.floor(Math.log10(step) + 1e-9);
		int mantissa = (int)Math.round(step / Math.pow(10.0, exponent));
		// Without limits, the saved range becomes the limits so that place can fit it.
		if (!mHasLimits)
		{
			mMinLimit = min;
			mMaxLimit = max;
		}
		// If the saved step no longer fits the limits, a new step is chosen.
		if (!place(min, max, mantissa, exponent)) choose(min, max);
		mHasRange = true;
		// The restored range is also the undo point.
		saveCopy();
	}

	public double minValue() { return mMinValue; }

	public double maxValue() { return mMaxValue; }

	public double stepSize() { return mStepSize; }

	public double minLimit() { return mMinLimit; }

	public int lowerNum() { return mLowerNum; }

	public int upperNum() { return mUpperNum; }

	public int maxNum() { return mMaxNum; }

	//number of decimal places needed to write multiples of the step
	public int decPlaces()
	{
		// Example: exponent -2 gives 2 places; mantissas 1, 2 and 5 add no digits.
		return Math.max(0, -mExponent);
	}

	//-------------------------------------------------------------------------

	//chooses a step for the span (widened to the smallest span) and places the range.
	//The step is the largest nice step giving at least 5 parts. If the limits are not multiples of
	//that step, snapping inside them could cut off an end asked for, so up to three smaller steps
	//are tried until the ends are covered.
	private void choose(double min, double max)
	{
		// Widened about its centre to the smallest span, then clamped.
		if (max - min < mMinSpan)
		{
			double centre = 0.5 * (min + max);
			min = centre - 0.5 * mMinSpan;
			max = centre + 0.5 * mMinSpan;
		}
		min = Math.max(min, mMinLimit);
		max = Math.min(max, mMaxLimit);
		// Example: 0 to 7 gives raw 1.4, exponent 0 and mantissa 1 (2 > 1.4), so 7 steps of 1. 0
		// to 13 gives raw 2.6 and mantissa 2.
		double raw = (max - min) / 5.0;
		// !(raw > 0) also catches NaN. The fallback is a fifth of the limits, never below 1e-12 /
		// 5.
		if (!(raw > 0.0)) raw = Math.max(mMaxLimit - mMinLimit, 1e-12) / 5.0;
		int exponent = (int)Math.floor(Math.log10(raw));
		int mantissa = 1;
		// The 1e-9 lets a raw of exactly 5 times a power of ten pick 5 despite rounding.
		if (5.0 * Math.pow(10.0, exponent) <= raw * (1.0 + 1e-9)) mantissa = 5;
		else if (2.0 * Math.pow(10.0, exponent) <= raw * (1.0 + 1e-9)) mantissa = 2;
		for (int tries = 0; tries < 4; tries++)
		{
			// On the fourth try the placement is kept even if the ends are not covered.
			if (place(min, max, mantissa, exponent) && (tries == 3
				|| ( (mMinValue <= min + 1e-9 * mStepSize) && (mMaxValue >= max - 1e-9 * mStepSize) )))
			{
				break;
			}
			// next smaller nice step: 5 -> 2 -> 1 -> 0.5
			if (mantissa == 5) mantissa = 2;
			else if (mantissa == 2) mantissa = 1;
			else { mantissa = 5; exponent--; }
		}
		mHasRange = true;
	}

	//places the range min..max on multiples of the step mantissa * 10^exponent inside the limits.
	//Returns false (and changes nothing) if the limits hold less than one step.
	private boolean place(double min, double max, int mantissa, int exponent)
	{
		double step = stepOf(mantissa, exponent);
		// Tolerance lets a limit within rounding of a step multiple count as on it.
		long lowest = (long)Math.ceil(mMinLimit / step - tolerance(mMinLimit / step));
		long highest = (long)Math.floor(mMaxLimit / step + tolerance(mMaxLimit / step));
		if (highest - lowest < 1) return false;
		// Snapped outward: min down and max up to step multiples.
		long low = (long)Math.floor(min / step + tolerance(min / step));
		long high = (long)Math.ceil(max / step - tolerance(max / step));
		low = Math.max(low, lowest);
		high = Math.min(high, highest);
		// keep at least one step
		if (high <= low)
		{
			// Widened upward unless low is already at the top limit.
			if (low < highest) high = low + 1;
			else low = high - 1;
		}
		// very small steps in wide limits: the scrollable range is cut down to a window of
		// MAX_STEPS steps around the displayed range
		if (high - low > MAX_STEPS) high = low + MAX_STEPS;
		if (highest - lowest > MAX_STEPS)
		{
			// Half the window lies below the displayed range where the limits allow.
			lowest = Math.max(lowest, low - MAX_STEPS / 2);
			highest = Math.min(highest, lowest + MAX_STEPS);
		}
		mMantissa = mantissa;
		mExponent = exponent;
		mOrigin = lowest;
		// These fit an int because the differences are at most MAX_STEPS.
		mLowerNum = (int)(low - lowest);
		mUpperNum = (int)(high - lowest);
		mMaxNum = (int)(highest - lowest);
		setValues();
		return true;
	}

	//the value of step number k from the origin, computed so that multiples of 0.1 come out as
	//the nearest double (3 * 0.1 gives 0.3, not 0.30000000000000004)
	private double valueOf(long k)
	{
		// The whole-number product is scaled last. Example: k 3, mantissa 1, exponent -1 gives 3 /
		// 10.0 = 0.3.
		if (mExponent >= 0) return (double)(k * mMantissa) * Math.pow(10.0, mExponent);
		return (double)(k * mMantissa) / Math.pow(10.0, -mExponent);
	}

	private static double stepOf(int mantissa, int exponent)
	{
		if (exponent >= 0) return mantissa * Math.pow(10.0, exponent);
		return mantissa / Math.pow(10.0, -exponent);
	}

	//rounding allowance when a value is converted into a number of steps
	private static double tolerance(double steps)
	{
		// Grows with the size of the step count: at 1e6 steps it is 1e-7 + 1e-6.
		return 1e-7 + Math.abs(steps) * 1e-12;
	}

	private void setValues()
	{
		mStepSize = stepOf(mMantissa, mExponent);
		mMinValue = valueOf(mOrigin + mLowerNum);
		mMaxValue = valueOf(mOrigin + mUpperNum);
	}

	private void saveCopy()
	{
		mSavedMantissa = mMantissa;
		mSavedExponent = mExponent;
		mSavedOrigin = mOrigin;
		mSavedLowerNum = mLowerNum;
		mSavedUpperNum = mUpperNum;
		mSavedMaxNum = mMaxNum;
	}
}

//-------------------------------------------------------------------------
