package chaos.calculation;

import chaos.plot.Plot;

/**
 * Calculates Lyapunov exponents on a thread of its own, so that the window stays usable and the
 * Stop tool can end it. For a 2-d map it finds the largest exponent of an orbit; for an ODE it
 * finds both exponents of the Poincare section map (one period) along a stored orbit. The thread
 * polls the window's exponent mode and stops quietly once it is off; it always ends by calling
 * endExponentThread.
 */
public class Exponent extends Thread
{

private static final int CHUNK = 10000; // map iterations between polls of the exponent mode
private static final double DELTA = 1e-8; // relative distance of the nearby map orbit
private static final double EPSILON = 1e-7; // relative step of the section map differences

private Plot mPlot;
private Maps mMaps; // a copy of the window's map, so that the window's object is not shared
private ODEs mODEs; // a copy of the window's ODE
private double[] mStart;
private double[] mSections; // the phase 0 points of the sections used, two values each
private int mDiscard, mUse;
private boolean mOutOfRange; // the orbit or a nearby one went out of range

/**
 * Largest exponent of the orbit of the window's 2-d map from start, reported with
 * plot.showExponent(double).
 */
public Exponent (Plot plot, Maps maps, double[] start, int discard, int use)
{
	mPlot = plot;
	mMaps = new Maps();
	mMaps.selectMap(maps.currentMap());
	for (int i = 0; i < 2; i++) mMaps.resetParamValue(i, maps.paramValue(i));
	mStart = start.clone();
	mDiscard = discard;
	mUse = use;
}//Exponent

/**
 * Both exponents (per period) of the section map of the window's ODE along the stored orbit,
 * from section discard on, over use sections; reported with plot.showExponent(double[]).
 */
public Exponent (Plot plot, ODEs odes, double[] sectionData, int discard, int use)
{
	mPlot = plot;
	mODEs = new ODEs();
	mODEs.selectODE(odes.currentODE());
	for (int i = 0; i < 3; i++) mODEs.resetParamValue(i, odes.paramValue(i));
	// the window's array can change while the thread runs, so the points are copied
	mSections = new double[2*use];
	for (int k = 0; k < use; k++) {
		// Each stored section takes 49 values, and its first two are the phase-0 point. For
		// example, section discard + 1 starts at 49*(discard + 1).
		mSections[2*k] = sectionData[49*(discard + k)];
		mSections[2*k + 1] = sectionData[49*(discard + k) + 1];
	}
	mUse = use;
}//Exponent

public void run ()
{
	try {
		// Only the map constructor sets mMaps; the ODE constructor leaves it null.
		if (mMaps != null) {
			double exponent = mapExponent();
			if (mOutOfRange) outOfRange();
			else if (mPlot.exponentMode()) mPlot.showExponent(exponent);
		}
		else {
			double[] exponents = sectionExponents();
			if (mOutOfRange) outOfRange();
			else if (mPlot.exponentMode()) mPlot.showExponent(exponents);
		}
	}
	finally {
		mPlot.endExponentThread();
	}
}//run

private void outOfRange ()
{
	if (mPlot.exponentMode()) {
		mPlot.cancelExponent();
		mPlot.writeOutOfRange();
	}
}//outOfRange

/**
 * Follows the orbit and a second one a small distance away, pulled back to that distance along
 * the separation after every iterate; the mean log growth of the separation is the largest
 * exponent. Returns early (with any value) once the exponent mode is off or the orbit goes out
 * of range.
 */
private double mapExponent ()
{
	double[] v = mStart.clone();
	for (int done = 0; done < mDiscard; done += CHUNK) {
		if (!mPlot.exponentMode()) return 0;
		mOutOfRange = mMaps.calculateFunction(v, Math.min(CHUNK, mDiscard - done));
		if (mOutOfRange) return 0;
	}
	double[] w = new double[2];
	double dx = Math.sqrt(0.5), dy = dx; // unit separation
	double sum = 0;
	for (int i = 0; i < mUse; i++) {
		if (i % CHUNK == 0 && !mPlot.exponentMode()) return 0;
		// The offset grows with the size of the point so that it stays above rounding. For
		// example, at (2, -3) it is 6e-8.
		double delta = DELTA*(1 + Math.abs(v[0]) + Math.abs(v[1]));
		w[0] = v[0] + delta*dx;
		w[1] = v[1] + delta*dy;
		// A single | makes both orbits always take the step, so they stay in step.
		mOutOfRange = mMaps.calculateFunction(v, 1) | mMaps.calculateFunction(w, 1);
		dx = w[0] - v[0];
		dy = w[1] - v[1];
		double distance = Math.sqrt(dx*dx + dy*dy);
		// The test also fails for NaN and for a separation that has shrunk to zero.
		mOutOfRange |= !(distance > 0 && distance < Double.POSITIVE_INFINITY);
		if (mOutOfRange) return 0;
		// Growth over one iterate, measured against the offset the step began with.
		sum += Math.log(distance/delta);
		dx /= distance;
		dy /= distance;
	}
	return sum/mUse;
}//mapExponent

/**
 * Maps each stored phase-0 section point one period on, together with a point a small step away
 * along a unit direction. The difference gives the image of the direction under the tangent map;
 * the mean log of its length, the direction being made a unit one again, is the first exponent.
 * The two add up to the mean log area growth, the integral of the divergence of the ODE over each
 * period (a contraction far below the rounding of nearby points is beyond their differences), so
 * the second is that less the first. Returns early (with any values) once the exponent mode is
 * off or an orbit goes out of range.
 */
private double[] sectionExponents ()
{
	double[] q1 = {1, 0}; // unit direction
	double[] image = new double[2], image1 = new double[2];
	double[] x = new double[3];
	double[] sum = new double[2]; // sums of the log growths and of the divergence integrals
	// the integration step is chosen once, from the first point, as the window does
	setState(x, mSections[0], mSections[1]);
	int result = mODEs.calculateStepSize(x);
	// A result of 1 gets one more try; 2 is taken as out of range.
	if (result == 1) result = mODEs.calculateStepSize(x);
	mOutOfRange = result == 2;
	for (int k = 0; k < mUse && !mOutOfRange; k++) {
		if (!mPlot.exponentMode()) return sum;
		double p0 = mSections[2*k], p1 = mSections[2*k + 1];
		double eps = EPSILON*(1 + Math.abs(p0) + Math.abs(p1));
		// The unperturbed point is mapped second, so mDivergence belongs to its orbit. If the
		// first map fails, the second is not done.
		mOutOfRange = !sectionMap(x, p0 + eps*q1[0], p1 + eps*q1[1], image1)
			|| !sectionMap(x, p0, p1, image);
		if (mOutOfRange) return sum;
		double a1x = (image1[0] - image[0])/eps, a1y = (image1[1] - image[1])/eps;
		double r11 = Math.sqrt(a1x*a1x + a1y*a1y);
		q1[0] = a1x/r11;
		q1[1] = a1y/r11;
		sum[0] += Math.log(r11);
		sum[1] += mODEs.mDivergence; // along the orbit of (p0, p1), the last one followed
		// NaN fails the comparison, so it counts as out of range.
		mOutOfRange = !(Math.abs(sum[0]) + Math.abs(sum[1]) < Double.POSITIVE_INFINITY);
	}
	sum[0] /= mUse;
	// For example, a mean log growth of 0.3 and a mean divergence integral of -1.0 give -1.3 for
	// the second exponent.
	sum[1] = sum[1]/mUse - sum[0];
	return sum;
}//sectionExponents

/**
 * The state at phase 0 for the section point (p0, p1): time 0 and the two variables for a driven
 * ODE; (r, 0, z) on the half plane of angle 0 for a three-variable one.
 */
private void setState (double[] x, double p0, double p1)
{
	if (mODEs.numberOfVariables() == 2) {
		x[0] = 0;
		x[1] = p0;
		x[2] = p1;
	}
	else {
		x[0] = p0;
		x[1] = 0;
		x[2] = p1;
	}
}//setState

/**
 * Puts into image the section point one period after (p0, p1); false if it went out of range.
 */
private boolean sectionMap (double[] x, double p0, double p1, double[] image)
{
	double[] section = new double[49];
	setState(x, p0, p1);
	if (!mODEs.calculateOneSection(x, section)) return false;
	if (mODEs.numberOfVariables() == 2) {
		image[0] = x[1];
	}
	else {
		// The radius in the plane of the first two variables.
		image[0] = Math.sqrt(x[0]*x[0] + x[1]*x[1]);
	}
	image[1] = x[2];
	return Math.abs(image[0]) + Math.abs(image[1]) < Double.POSITIVE_INFINITY;
}//sectionMap

}//Exponent
