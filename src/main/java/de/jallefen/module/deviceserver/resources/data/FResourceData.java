package de.jallefen.module.deviceserver.resources.data;

/**
 * The bytes of a resource as they are sent to a device.
 */
public class FResourceData {

	private final byte[] mData;

	public FResourceData(byte[] pData) {
		mData = pData;
	}

	public byte[] getPlainData() {
		return mData;
	}

	/** Gets the number of packets of pPacketSize bytes the data need (the last one may be shorter). */
	public int computePacketCount(int pPacketSize) {
		// Rounds up: 1000 bytes in packets of 256 give 4, the last of 232 bytes; empty data give
		// 0.
		return (mData.length + pPacketSize - 1) / pPacketSize;
	}
}
