package de.jallefen.plugins.ieee802154pan;

/**
 * Class which holds the known attributes of the devices which are in the network.
 */
public class FDeviceObject {

	/**
	 * Status 0 means access allowed and 4 means no access, as set by setAccess.
	 */
	private String mExtAddr = "FFFFFFFFFFFFFFFF";
	/**
	 * Stays "FFFF" when the device is built from the extended address only.
	 */
	private String mShortAddr = "FFFF";
	private String mDevType = "unknown";
	private int mDevStatus = 4;
	private int mLastLQI = 0;
	private long mLastSent = 0;
	private long mLastRec = 0;
	
	/**
	 * A device known by both addresses starts with access allowed (status 0).
	 */
	FDeviceObject(String tExtAddr,String tShortAddr){
		this.mExtAddr = tExtAddr;
		this.mShortAddr = tShortAddr;
		this.mDevStatus = 0;
	};
	
	/**
	 * A device known only by its extended address starts without access (status 4).
	 */
	FDeviceObject(String tExtAddr){
		this.mExtAddr = tExtAddr;
		this.mDevStatus = 4;
	};
	
	/** If Device is allowed to communicate set true otherwise false */
	public void setAccess(boolean pAllowed){
		// This overwrites any other status set through setDeviceStatus and clears the last LQI
		// either way.
		mDevStatus = (pAllowed) ? 0 : 4;
		mLastLQI = 0;
	}
	
	/** Setting the BID, MAC Address of the Device */
	public void setExtAddr(String pExtAddr) {
		mExtAddr = pExtAddr;
	}	
	public String getExtAddr() {
		return mExtAddr;
	}
	
	/** Setting the Shortaddress of the Device */
	public void setShortAddr(String pShortAddr) {
		mShortAddr = pShortAddr;
	}
	public String getShortAddr() {
		return mShortAddr;
	}
	
	/** Setting the DeviceStatus,answered/noAnsw/noAccess  */
	public void setDeviceStatus(int pDeviceStatus){
		mDevStatus = pDeviceStatus;
	}
	public int getDeviceStatus() {
		return mDevStatus;
	}
	
	/** Setting the DeviceType (ex. KeyFob,IO-Box) */
	public void setDeviceType(String pDevType){
		mDevType = pDevType;
	}
	public String getDeviceType() {
		return mDevType;
	}
	
	public void setLastLQI(int pLastLQI) {
		mLastLQI = pLastLQI;
	}
	public int getLastLQI() {
		return mLastLQI;
	}
	
	/** Sets the Timestamp of the last message sent to this Device  */
	public void setTimestampLastSent(long pTstamp) {
		mLastSent = pTstamp;
	}
	public long getTimestampLastSent() {
		return mLastSent;
	}
	
	/** Sets the Timestamp of the last message received given by this Device */
	public void setTimestampLastReceived(long pTstamp) {
		mLastRec = pTstamp;
	}
	public long getTimestampLastReceived() {
		return mLastRec;
	}
}
