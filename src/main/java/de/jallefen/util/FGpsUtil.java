package de.jallefen.util;

import java.util.Locale;

/**
 * NMEA and coordinate helpers.
 */
public final class FGpsUtil {

	// WGS84 ellipsoid
	private static final double WGS84_A = 6378137.0;
	/**
	 * WGS84 flattening. WGS84_B and WGS84_E2 are derived from it, so change it only together with
	 * WGS84_A.
	 */
	private static final double WGS84_F = 1.0 / 298.257223563;
	private static final double WGS84_B = WGS84_A * (1.0 - WGS84_F);
	/**
	 * First eccentricity squared, e² = f(2 - f), about 0.00669.
	 */
	private static final double WGS84_E2 = WGS84_F * (2.0 - WGS84_F);
	/**
	 * Second eccentricity squared, (a² - b²) / b², about 0.00674. It is used by Bowring's latitude
	 * step.
	 */
	private static final double WGS84_EP2 = (WGS84_A * WGS84_A - WGS84_B * WGS84_B) / (WGS84_B * WGS84_B);

	private FGpsUtil() {
	}

	/**
	 * Gets the data of an NMEA sentence without '$' and checksum,
	 * e.g. "$GPIOP,1,2*3F\r\n" gives "GPIOP,1,2".
	 */
	public static String extract_gps_data(String pSentence) {
		String tData = pSentence.trim();
		// Without a '$', indexOf gives -1, so tStart is 0 and the whole trimmed text is kept.
		int tStart = tData.indexOf('$') + 1;
		// The search for '*' starts after the '$', so a '*' before it does not end the data.
		int tEnd = tData.indexOf('*', tStart);
		return (tEnd < 0 ? tData.substring(tStart) : tData.substring(tStart, tEnd));
	}

	/**
	 * Gets the NMEA checksum (XOR of the bytes) as two upper case hex digits.
	 * A leading '$' is skipped, and a '*' ends the data.
	 */
	public static String calculate_check_sum(byte[] pData) {
		int tSum = 0;
		for (int i = (pData.length > 0 && pData[0] == '$' ? 1 : 0); i < pData.length && pData[i] != '*'; i++) {
			tSum ^= pData[i];
		}
		// Bytes are signed, so XOR with bytes of 0x80 and above can make tSum negative. The mask
		// keeps two digits, e.g. -128 gives "80".
		return String.format("%02X", tSum & 0xFF);
	}

	/**
	 * Converts ECEF coordinates {x, y, z} in metres to WGS84
	 * {latitude in degrees, longitude in degrees, altitude in metres} (Bowring).
	 */
	public static double[] ecefToLla(double[] pEcef) {
		double tX = pEcef[0];
		double tY = pEcef[1];
		double tZ = pEcef[2];
		double tP = Math.sqrt(tX * tX + tY * tY);
		// Parametric latitude guess for Bowring's single-step formula.
		double tTheta = Math.atan2(tZ * WGS84_A, tP * WGS84_B);
		double tSin = Math.sin(tTheta);
		double tCos = Math.cos(tTheta);
		double tLat = Math.atan2(tZ + WGS84_EP2 * WGS84_B * tSin * tSin * tSin,
				tP - WGS84_E2 * WGS84_A * tCos * tCos * tCos);
		// atan2 puts the longitude in the range -180 to 180 degrees.
		double tLon = Math.atan2(tY, tX);
		double tSinLat = Math.sin(tLat);
		// This altitude form stays finite at the poles, where cos(lat) is near zero.
		double tAlt = tP * Math.cos(tLat) + tZ * tSinLat - WGS84_A * Math.sqrt(1.0 - WGS84_E2 * tSinLat * tSinLat);
		return new double[] { Math.toDegrees(tLat), Math.toDegrees(tLon), tAlt };
	}

	/** Formats decimal degrees with six decimals and a '.' as separator. */
	public static String formatLatitude(double pLatitude) {
		// Locale.ROOT keeps the '.' separator whatever the default locale is.
		return String.format(Locale.ROOT, "%.6f", pLatitude);
	}

	/** Formats decimal degrees with six decimals and a '.' as separator. */
	public static String formatLongitude(double pLongitude) {
		return String.format(Locale.ROOT, "%.6f", pLongitude);
	}
}
