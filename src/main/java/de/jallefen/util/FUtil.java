package de.jallefen.util;

import java.util.Locale;

/**
 * Small string helpers.
 */
public final class FUtil {

	private FUtil() {
	}

	/** Replaces every occurrence of pWhat in pSource by pWith. */
	public static String replace(String pSource, String pWhat, String pWith) {
		// Literal replacement, not a regex. An empty pWhat puts pWith between all characters.
		return pSource.replace(pWhat, pWith);
	}

	/**
	 * Gets the text between the first pStart and the next pEnd after it,
	 * e.g. ("$GPGSM,1,2*3F", ",", "*") gives "1,2". Without pEnd the text runs
	 * to the end; without pStart the result is "".
	 */
	public static String getDelimitString(String pSource, String pStart, String pEnd) {
		int tStart = pSource.indexOf(pStart);
		if (tStart < 0) {
			return "";
		}
		tStart += pStart.length();
		// Searching from after pStart lets equal delimiters work: ("a,b,c", ",", ",") gives "b".
		int tEnd = pSource.indexOf(pEnd, tStart);
		return (tEnd < 0 ? pSource.substring(tStart) : pSource.substring(tStart, tEnd));
	}

	/** Gets the text after the first pDelimiter up to the end, "" without pDelimiter. */
	public static String getToEnd(String pSource, String pDelimiter) {
		int tPos = pSource.indexOf(pDelimiter);
		return (tPos < 0 ? "" : pSource.substring(tPos + pDelimiter.length()));
	}

	/**
	 * Formats pValue with pFracDigits decimals (point as separator), padded
	 * with spaces to pIntDigits digits before the point.
	 */
	public static String printf(double pValue, int pIntDigits, int pFracDigits) {
		// The width counts the fraction digits and the point. (3.14159, 3, 2) gives "%6.2f", i.e.
		// "  3.14". A minus sign uses up a padding place.
		int tWidth = pIntDigits + (pFracDigits > 0 ? pFracDigits + 1 : 0);
		// Math.max keeps the width at least 1, since a width of 0 is not a valid format width.
		return String.format(Locale.ROOT, "%" + Math.max(tWidth, 1) + "." + pFracDigits + "f", pValue);
	}
}
