package de.jallefen.object.gnss;

/**
 * A position of a satellite fix in decimal degrees (north and east positive).
 */
public class FGNSS {

	/**
	 * Values are stored as given, without any range check.
	 */
	public double	mLatDeg;
	public double	mLongDeg;

	public FGNSS(double pLatDeg, double pLongDeg) {
		mLatDeg = pLatDeg;
		mLongDeg = pLongDeg;
	}
}
