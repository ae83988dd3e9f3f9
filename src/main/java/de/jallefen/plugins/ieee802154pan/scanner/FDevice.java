/*
 * Holds one scanned device's MAC address, PAN ID, channel and payload text as plain strings, set
 * by the constructor and changeable through setters.
 */
package de.jallefen.plugins.ieee802154pan.scanner;

public class FDevice {
	
	private String mMacAddress;
	private String mPanID;
	private String mChannel;
	private String mText;
	
	/**
	 * Stores the four arguments unchecked, so any may be null; FInTrackView leaves the matching
	 * cell or field empty when a getter returns null.
	 */
	public FDevice(String pMacAddress, String pPanID, String pChannel, String pText){
		mMacAddress = pMacAddress;
		mPanID = pPanID;
		mChannel = pChannel;
		mText = pText;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public String getPanID() {
		return mPanID;
	}

	public String getChannel() {
		return mChannel;
	}

	public String getText() {
		return mText;
	}

	public void setMacAddress(String pMacAddress) {
		this.mMacAddress = pMacAddress;
	}

	public void setPanID(String pPanID) {
		this.mPanID = pPanID;
	}

	public void setChannel(String pChannel) {
		this.mChannel = pChannel;
	}

	public void setText(String pText) {
		this.mText = pText;
	}	
	
}//end class FDevice
