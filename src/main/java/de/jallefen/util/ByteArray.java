package de.jallefen.util;

import java.util.Arrays;

/**
 * A growing array of bytes that can be changed in place and inserted into.
 */
public class ByteArray {

	private byte[] mData;
	private int mSize;

	/** @param pCapacity the number of bytes it holds before it grows */
	public ByteArray(int pCapacity) {
		// At least 16 bytes, so a capacity of 0 still works.
		mData = new byte[Math.max(pCapacity, 16)];
	}

	/** Gets the bits of pValue, least significant bit first. */
	public static boolean[] getBits(byte pValue) {
		boolean[] tBits = new boolean[8];
		for (int i = 0; i < 8; i++) {
			// Only bit i is read, so the sign extension of >> does no harm; (byte) 5 gives true,
			// false, true, then false.
			tBits[i] = ((pValue >> i) & 1) != 0;
		}
		return tBits;
	}

	public void append(byte[] pBytes) {
		insert(mSize, pBytes, 0, pBytes.length);
	}

	/** Inserts pLength bytes of pSrc from pOffset before position pPos; the bytes behind move up. */
	public void insert(int pPos, byte[] pSrc, int pOffset, int pLength) {
		if (pPos < 0 || pPos > mSize) {
			throw new IndexOutOfBoundsException("position " + pPos + ", size " + mSize);
		}
		if (mSize + pLength > mData.length) {
			// Doubles, or grows to exactly the size needed if that is more; e.g. 16 holding 10
			// plus 30 gives 40.
			mData = Arrays.copyOf(mData, Math.max(mData.length * 2, mSize + pLength));
		}
		// The tail moves up first; copying the new bytes in first would let the move overwrite
		// them.
		System.arraycopy(mData, pPos, mData, pPos + pLength, mSize - pPos);
		System.arraycopy(pSrc, pOffset, mData, pPos, pLength);
		mSize += pLength;
	}

	public byte byteAt(int pIndex) {
		check(pIndex);
		return mData[pIndex];
	}

	public void setByteAt(int pIndex, byte pValue) {
		check(pIndex);
		mData[pIndex] = pValue;
	}

	/** Gets a copy of the bytes held, exactly as many as were added. */
	public byte[] getContents() {
		// A copy, so later changes on either side do not affect the other.
		return Arrays.copyOf(mData, mSize);
	}

	private void check(int pIndex) {
		if (pIndex < 0 || pIndex >= mSize) {
			throw new IndexOutOfBoundsException("index " + pIndex + ", size " + mSize);
		}
	}
}
