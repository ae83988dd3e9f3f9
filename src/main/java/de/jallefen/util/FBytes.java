package de.jallefen.util;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers. Multi-byte numbers are little-endian (least significant byte
 * first), as in the resource files.
 */
public final class FBytes {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private FBytes() {
	}

	/** Gets the ISO-8859-1 bytes of the text. */
	public static byte[] stringToBytes(String pText) {
		return pText.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Gets pLength bytes from pOffset as upper case hex digits, e.g. "0A1B". */
	public static String bytesToHex(byte[] pData, int pOffset, int pLength) {
		StringBuilder tBuilder = new StringBuilder(pLength * 2);
		for (int i = pOffset; i < pOffset + pLength; i++) {
			// The mask after >> 4 cancels sign extension, so byte 0xAB gives "AB" and not a
			// negative index.
			tBuilder.append(HEX[(pData[i] >> 4) & 0x0F]).append(HEX[pData[i] & 0x0F]);
		}
		return tBuilder.toString();
	}

	/** Gets pValue as upper case hex digits, zero padded to pBits / 4 digits. */
	public static String numToHex(int pValue, int pBits) {
		// Only pads, never truncates: numToHex(10, 16) gives "000A", while a negative value always
		// gives 8 digits.
		StringBuilder tBuilder = new StringBuilder(Integer.toHexString(pValue).toUpperCase());
		while (tBuilder.length() < pBits / 4) {
			tBuilder.insert(0, '0');
		}
		return tBuilder.toString();
	}

	/** Gets the low byte of pValue. */
	public static byte intByte(int pValue) {
		return (byte) pValue;
	}

	/** Gets the low 16 bits of pValue as two bytes, little-endian. */
	public static byte[] intTwoByte(int pValue) {
		// e.g. 0x1234 gives {0x34, 0x12}.
		return new byte[] { (byte) pValue, (byte) (pValue >> 8) };
	}

	/** Gets pValue as four bytes, little-endian. */
	public static byte[] intTo4Byte(int pValue) {
		return new byte[] { (byte) pValue, (byte) (pValue >> 8), (byte) (pValue >> 16), (byte) (pValue >> 24) };
	}

	/** Gets the number of a little-endian array of up to four bytes (two bytes give 0..65535). */
	public static int byteArrayToInt(byte[] pData) {
		int tValue = 0;
		for (int i = pData.length - 1; i >= 0; i--) {
			// & 0xFF stops sign extension: {0x34, 0x12} gives 0x1234 (4660). Four bytes with the
			// top bit set give a negative int, and of longer arrays only the first four bytes
			// count.
			tValue = (tValue << 8) | (pData[i] & 0xFF);
		}
		return tValue;
	}
}
