// Stands in for the device server's upload, which is not in the tree.
package de.jallefen.module.deviceserver.upload;

/**
 * The settings of an upload. The stand-in uses the packet size and the slots;
 * it keeps the timeout and the retries but never waits (see FUpload).
 */
public class FUploadConfig {

	private volatile int mPacketSize = 3584;
	private volatile int mTimeout = 10000;
	private volatile byte mMaxRetries = 3;
	private volatile byte mSlots = 12;

	public int getPacketSize() {
		return mPacketSize;
	}

	public void setPacketSize(int pPacketSize) {
		mPacketSize = pPacketSize;
	}

	public void setTimeout(int pTimeout) {
		mTimeout = pTimeout;
	}

	public void setMaxRetries(byte pMaxRetries) {
		mMaxRetries = pMaxRetries;
	}

	public byte getSlots() {
		return mSlots;
	}

	public void setSlots(byte pSlots) {
		mSlots = pSlots;
	}
}
