package de.jallefen.module.deviceserver.resources.resource.descriptor;

/**
 * The GUI descriptor of a firmware: a text entry of the package that names the
 * firmware's resources (ids, types, default files), and the size of the
 * firmware's code, behind which its resource section begins.
 */
public class FResourceDescriptor {

	private final String mName;
	private final int mFirmwareSize;
	private final String mCrc;
	private final byte[] mData;

	/**
	 * @param pName the entry's name in the package
	 * @param pFirmwareSize the size of the firmware's code, -1 if not known
	 * @param pCrc the checksum as written in content.xml
	 * @param pData the entry's bytes, null if the package lacks it
	 */
	public FResourceDescriptor(String pName, int pFirmwareSize, String pCrc, byte[] pData) {
		mName = pName;
		mFirmwareSize = pFirmwareSize;
		// Only kept; nothing here checks the bytes against it.
		mCrc = pCrc;
		// Held as given, not copied, so getData returns this same array.
		mData = pData;
	}

	public String getName() {
		return mName;
	}

	public int getFirmwareSize() {
		return mFirmwareSize;
	}

	public String getCrc() {
		return mCrc;
	}

	/** Gets the descriptor's bytes, null if the package lacks the entry. */
	public byte[] getData() {
		return mData;
	}
}
