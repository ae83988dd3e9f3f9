package de.jallefen.util;

/**
 * CRC-16/CCITT of the resource section headers: polynomial 0x1021, start
 * value 0xFFFF, bits not reflected, no final XOR ("123456789" gives 0x29B1).
 */
public final class FCRC16 {

	private FCRC16() {
	}

	/** Gets the CRC (0..65535) of pLength bytes from pOffset. */
	public static int doCRC16(byte[] pData, int pOffset, int pLength) {
		int tCrc = 0xFFFF;
		for (int i = pOffset; i < pOffset + pLength; i++) {
			// The byte goes into the high 8 bits; & 0xFF keeps a negative byte from setting the
			// upper bits.
			tCrc ^= (pData[i] & 0xFF) << 8;
			for (int tBit = 0; tBit < 8; tBit++) {
				// The mask keeps the value to 16 bits after the int shift.
				tCrc = ((tCrc & 0x8000) != 0 ? (tCrc << 1) ^ 0x1021 : tCrc << 1) & 0xFFFF;
			}
		}
		return tCrc;
	}
}
