/*
 * Static helpers that turn bytes or ints into two-character uppercase hex text and back, and that
 * grade a link quality value from 0 to 255 into a word, a color, a bar count or five bar colors.
 * The hex encoders share one nibble table and write two characters per element; the decoders need
 * a string of exactly two characters per output element. The quality helpers share the thresholds
 * 50, 100, 150 and 200, and the color helpers create new SWT Color objects with a null device on
 * each call.
 */
package de.jallefen.plugins.ieee802154pan;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.swt.graphics.Color;

public class FConvTools {
	/**
	 * gets a byte array and converts it in a readable string.
	 * 
	 * @param in
	 *            byte array
	 * @return string with hex values
	 */
	public static String byteArrayToHexString(final byte[] in) {
		byte ch = 0x00;
		int i = 0;

		// Null or empty input gives null, not an empty string, so callers must check the result.
		if (in == null || in.length <= 0)
			return null;

		String[] pseudo = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F" };

		StringBuffer out = new StringBuffer(in.length * 2);

		while (i < in.length) {
			// first character is easy, just 4 left bits
			ch = (byte) (in[i] & 0xF0); // keep only the high nibble
			ch = (byte) (ch >>> 4); // shift the bits down
			// Java widens the byte to a signed int before the shift, so e.g. 0xA0 becomes
			// 0xFFFFFFA0, shifts to 0x0FFFFFFA and casts to -6; masking with 0x0F leaves 10, the
			// index of "A".
			ch = (byte) (ch & 0x0F); // cut off the top bits
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			// second character is the low nibble
			ch = (byte) (in[i] & 0x0F);
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			i++;
		}

		String rslt = new String(out);
		return rslt;

	}

	/**
	 * Wraps the single byte in a one-element array and runs the same loop, so it always returns
	 * two characters, e.g. 0x05 gives "05".
	 */
	public static String byteArrayToHexString(final byte onein) {

		byte ch = 0x00;
		byte[] in = new byte[1];
		in[0] = onein;
		int i = 0;

		if (in == null || in.length <= 0)
			return null;

		String[] pseudo = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F" };

		StringBuffer out = new StringBuffer(in.length * 2);

		while (i < in.length) {
			// first character is easy, just 4 left bits
			ch = (byte) (in[i] & 0xF0); // keep only the high nibble
			ch = (byte) (ch >>> 4); // shift the bits down
			ch = (byte) (ch & 0x0F); // cut off the top bits
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			// second character is the low nibble
			ch = (byte) (in[i] & 0x0F);
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			i++;
		}

		String rslt = new String(out);
		return rslt;

	}

	public static byte[] HexStringtobyteArray(String tHexString,
			int tByteNumber) {

		// Allocated before the length check, so on a length mismatch the caller still gets
		// tByteNumber zero bytes.
		byte[] tbyte = new byte[tByteNumber];
		String ts = "";
		// Upper-casing lets lowercase digits match the cases below; a null string throws
		// NullPointerException here.
		tHexString = tHexString.toUpperCase();
		if ((tByteNumber * 2) == tHexString.length()) {
			for (int i = 0; i < tByteNumber; i++) {
				// Characters 2i and 2i+1 hold byte i, high digit first.
				ts = tHexString.substring(i * 2, (i * 2) + 2);

				// The high digit sets the whole byte; a non-hex character matches no case and
				// leaves the zero from allocation.
				switch (ts.charAt(0)) {
				case ('0'):
					tbyte[i] = 0x00;
					break;
				case ('1'):
					tbyte[i] = 0x10;
					break;
				case ('2'):
					tbyte[i] = 0x20;
					break;
				case ('3'):
					tbyte[i] = 0x30;
					break;
				case ('4'):
					tbyte[i] = 0x40;
					break;
				case ('5'):
					tbyte[i] = 0x50;
					break;
				case ('6'):
					tbyte[i] = 0x60;
					break;
				case ('7'):
					tbyte[i] = 0x70;
					break;
				case ('8'):
					tbyte[i] = (byte) 0x80;
					break;
				case ('9'):
					tbyte[i] = (byte) 0x90;
					break;
				case ('A'):
					tbyte[i] = (byte) 0xA0;
					break;
				case ('B'):
					tbyte[i] = (byte) 0xB0;
					break;
				case ('C'):
					tbyte[i] = (byte) 0xC0;
					break;
				case ('D'):
					tbyte[i] = (byte) 0xD0;
					break;
				case ('E'):
					tbyte[i] = (byte) 0xE0;
					break;
				case ('F'):
					tbyte[i] = (byte) 0xF0;
					break;
				}
				// The low digit is added on top, e.g. "a7" gives 0xA0 + 0x7 = 0xA7, stored as -89
				// in the signed byte.
				switch (ts.charAt(1)) {
				case ('0'):
					tbyte[i] = (byte) (tbyte[i] + 0x00);
					break;
				case ('1'):
					tbyte[i] = (byte) (tbyte[i] + 0x1);
					break;
				case ('2'):
					tbyte[i] = (byte) (tbyte[i] + 0x2);
					break;
				case ('3'):
					tbyte[i] = (byte) (tbyte[i] + 0x3);
					break;
				case ('4'):
					tbyte[i] = (byte) (tbyte[i] + 0x4);
					break;
				case ('5'):
					tbyte[i] = (byte) (tbyte[i] + 0x5);
					break;
				case ('6'):
					tbyte[i] = (byte) (tbyte[i] + 0x6);
					break;
				case ('7'):
					tbyte[i] = (byte) (tbyte[i] + 0x7);
					break;
				case ('8'):
					tbyte[i] = (byte) (tbyte[i] + 0x8);
					break;
				case ('9'):
					tbyte[i] = (byte) (tbyte[i] + 0x9);
					break;
				case ('A'):
					tbyte[i] = (byte) (tbyte[i] + 0xA);
					break;
				case ('B'):
					tbyte[i] = (byte) (tbyte[i] + 0xB);
					break;
				case ('C'):
					tbyte[i] = (byte) (tbyte[i] + 0xC);
					break;
				case ('D'):
					tbyte[i] = (byte) (tbyte[i] + 0xD);
					break;
				case ('E'):
					tbyte[i] = (byte) (tbyte[i] + 0xE);
					break;
				case ('F'):
					tbyte[i] = (byte) (tbyte[i] + 0xF);
					break;
				}

			}
		} else {
			System.out
					.println("HexStringtobyte: Falsche \ufffdbergabeparameter...String="
							+ tHexString.length() + " BNumber="
							+ (tByteNumber * 2));

		}

		return tbyte;
	}

	/**
	 * Same decoding as HexStringtobyteArray but into ints, so results stay unsigned from 0 to 255,
	 * e.g. "A7" gives 167; a length mismatch again prints a message and returns zeros.
	 */
	public static int[] HexStringtointArray(String tHexString,
			int tByteNumber) {

		int[] tbyte = new int[tByteNumber];
		String ts = "";
		tHexString = tHexString.toUpperCase();
		if ((tByteNumber * 2) == tHexString.length()) {
			for (int i = 0; i < tByteNumber; i++) {
				ts = tHexString.substring(i * 2, (i * 2) + 2);

				switch (ts.charAt(0)) {
				case ('0'):
					tbyte[i] = 0x00;
					break;
				case ('1'):
					tbyte[i] = 0x10;
					break;
				case ('2'):
					tbyte[i] = 0x20;
					break;
				case ('3'):
					tbyte[i] = 0x30;
					break;
				case ('4'):
					tbyte[i] = 0x40;
					break;
				case ('5'):
					tbyte[i] = 0x50;
					break;
				case ('6'):
					tbyte[i] = 0x60;
					break;
				case ('7'):
					tbyte[i] = 0x70;
					break;
				case ('8'):
					tbyte[i] = (int) 0x80;
					break;
				case ('9'):
					tbyte[i] = (int) 0x90;
					break;
				case ('A'):
					tbyte[i] = (int) 0xA0;
					break;
				case ('B'):
					tbyte[i] = (int) 0xB0;
					break;
				case ('C'):
					tbyte[i] = (int) 0xC0;
					break;
				case ('D'):
					tbyte[i] = (int) 0xD0;
					break;
				case ('E'):
					tbyte[i] = (int) 0xE0;
					break;
				case ('F'):
					tbyte[i] = (int) 0xF0;
					break;
				}
				switch (ts.charAt(1)) {
				case ('0'):
					tbyte[i] = (int) (tbyte[i] + 0x00);
					break;
				case ('1'):
					tbyte[i] = (int) (tbyte[i] + 0x1);
					break;
				case ('2'):
					tbyte[i] = (int) (tbyte[i] + 0x2);
					break;
				case ('3'):
					tbyte[i] = (int) (tbyte[i] + 0x3);
					break;
				case ('4'):
					tbyte[i] = (int) (tbyte[i] + 0x4);
					break;
				case ('5'):
					tbyte[i] = (int) (tbyte[i] + 0x5);
					break;
				case ('6'):
					tbyte[i] = (int) (tbyte[i] + 0x6);
					break;
				case ('7'):
					tbyte[i] = (int) (tbyte[i] + 0x7);
					break;
				case ('8'):
					tbyte[i] = (int) (tbyte[i] + 0x8);
					break;
				case ('9'):
					tbyte[i] = (int) (tbyte[i] + 0x9);
					break;
				case ('A'):
					tbyte[i] = (int) (tbyte[i] + 0xA);
					break;
				case ('B'):
					tbyte[i] = (int) (tbyte[i] + 0xB);
					break;
				case ('C'):
					tbyte[i] = (int) (tbyte[i] + 0xC);
					break;
				case ('D'):
					tbyte[i] = (int) (tbyte[i] + 0xD);
					break;
				case ('E'):
					tbyte[i] = (int) (tbyte[i] + 0xE);
					break;
				case ('F'):
					tbyte[i] = (int) (tbyte[i] + 0xF);
					break;
				}

			}
		} else {
			System.out
					.println("HexStringtInt: Falsche \ufffdbergabeparameter...String="
							+ tHexString.length() + " BNumber="
							+ (tByteNumber * 2));

		}

		return tbyte;
	}

	/**
	 * Encodes only the low 8 bits of each int, so 0x1A7 and 0xA7 both give "A7", and -1 gives
	 * "FF"; null or empty input gives null.
	 */
	public static String intArrayToHexString(int[] in) {
		byte ch = 0x00;
		int i = 0;

		if (in == null || in.length <= 0)
			return null;

		String[] pseudo = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F" };

		StringBuffer out = new StringBuffer(in.length * 2);

		while (i < in.length) {
			// first character is easy, just 4 left bits
			ch = (byte) (in[i] & 0xF0); // keep only the high nibble
			ch = (byte) (ch >>> 4); // shift the bits down
			ch = (byte) (ch & 0x0F); // cut off the top bits
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			// second character is the low nibble
			ch = (byte) (in[i] & 0x0F);
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			i++;
		}

		String rslt = new String(out);
		return rslt;
	}

	/**
	 * One-int form of intArrayToHexString, always two characters, e.g. 300 (0x12C) gives "2C".
	 */
	public static String intToHexString(int tin) {
		byte ch = 0x00;
		int[] in = new int[1];
		in[0] = tin;
		int i = 0;

		if (in == null || in.length <= 0)
			return null;

		String[] pseudo = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F" };

		StringBuffer out = new StringBuffer(in.length * 2);

		while (i < in.length) {
			// first character is easy, just 4 left bits
			ch = (byte) (in[i] & 0xF0); // keep only the high nibble
			ch = (byte) (ch >>> 4); // shift the bits down
			ch = (byte) (ch & 0x0F); // cut off the top bits
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			// second character is the low nibble
			ch = (byte) (in[i] & 0x0F);
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			i++;
		}

		String rslt = new String(out);
		return rslt;
	}

	public void byteToBinString(int tbyte) {
	}

	/**
	 * Grades in bands of 50: 0 to 50 very poor, 51 to 100 poor, 101 to 150 mean, 151 to 200 good,
	 * 201 to 255 very good; negative values or values above 255 fall through to "---". E.g. 120
	 * fails the first two tests and returns "mean".
	 */
	public static String LQImap(int tLQI) {
		String tLQIdesc = "---";

		if (tLQI > 200 && tLQI <= 255) {
			tLQIdesc = "very good";
			return tLQIdesc;
		}
		if (tLQI > 150 && tLQI <= 200) {
			tLQIdesc = "good";
			return tLQIdesc;
		}
		if (tLQI > 100 && tLQI <= 150) {
			tLQIdesc = "mean";
			return tLQIdesc;
		}
		if (tLQI > 50 && tLQI <= 100) {
			tLQIdesc = "poor";
			return tLQIdesc;
		}
		if (tLQI >= 0 && tLQI <= 50) {
			tLQIdesc = "very poor";
			return tLQIdesc;
		}
		return tLQIdesc;
	}

	/**
	 * Uses the same bands as LQImap: above 150 up to 255 pure green, 101 to 150 the RGB value
	 * (FF,AA,00), 0 to 100 the RGB value (FF,C8,00), and anything outside 0 to 255 white.
	 */
	public static Color LQImapColor(int pLQI) {
		Color tColor = new Color(null, 0xC, 0xFF, 0x38);

		if (pLQI > 200 && pLQI <= 255) {
			tColor = new Color(null, 0x00, 0xFF, 0x00);
			return tColor;
		}
		if (pLQI > 150 && pLQI <= 200) {
			tColor = new Color(null, 0x00, 0xFF, 0x00);
			return tColor;
		}
		if (pLQI > 100 && pLQI <= 150) {
			tColor = new Color(null, 0xFF, 0xAA, 0x00);
			return tColor;
		}
		if (pLQI > 50 && pLQI <= 100) {
			tColor = new Color(null, 0xFF, 0xC8, 0x00);
			return tColor;
		}
		if (pLQI >= 0 && pLQI <= 50) {
			tColor = new Color(null, 0xFF, 0xC8, 0x00);
			return tColor;
		}
		tColor = new Color(null, 0xFF, 0xFF, 0xFF);
		return tColor;
	}

	/**
	 * Counts the thresholds the value reaches, giving 0 for negative values and 1 to 5 otherwise,
	 * e.g. 120 passes 0, 50 and 100 for 3; there is no upper bound, so 300 still gives 5.
	 */
	public static int LQImapInt(int pLQI) {
		int tNumb = 0;

		if (pLQI >= 0) {
			tNumb = tNumb + 1;
		}
		if (pLQI > 50) {
			tNumb = tNumb + 1;
		}
		if (pLQI > 100) {
			tNumb = tNumb + 1;
		}
		if (pLQI > 150) {
			tNumb = tNumb + 1;
		}
		if (pLQI > 200) {
			tNumb = tNumb + 1;
		}
		return (tNumb);
	}

	/**
	 * Builds five bar colors, lowest threshold first: each bar whose threshold the value passes
	 * gets the band color from LQImapColor and the rest are white, so the number of colored bars
	 * matches LQImapInt. E.g. 120 gives three bars of (FF,AA,00) and then two white ones, and a
	 * negative value gives five white bars.
	 */
	public static Enumeration<Color> LQImapColorEnum(int pLQI) {
		Vector<Color> tCV = new Vector<Color>();
		Color tCol = LQImapColor(pLQI);
		if (pLQI >= 0) {
			tCV.add(tCol);
		} else {
			tCV.add(new Color(null, 0xFF, 0xFF, 0xFF));
		}
		if (pLQI > 50) {
			tCV.add(tCol);
		} else {
			tCV.add(new Color(null, 0xFF, 0xFF, 0xFF));
		}
		if (pLQI > 100) {
			tCV.add(tCol);
		} else {
			tCV.add(new Color(null, 0xFF, 0xFF, 0xFF));
		}
		if (pLQI > 150) {
			tCV.add(tCol);
		} else {
			tCV.add(new Color(null, 0xFF, 0xFF, 0xFF));
		}
		if (pLQI > 200) {
			tCV.add(tCol);
		} else {
			tCV.add(new Color(null, 0xFF, 0xFF, 0xFF));
		}
		return (tCV.elements());
	}

}
