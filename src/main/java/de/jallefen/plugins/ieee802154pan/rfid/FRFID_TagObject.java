/*
 * Holds one RFID tag's fixed UID and its access flag, which starts false. The details text and
 * timestamp stay null and 0 until set.
 */
package de.jallefen.plugins.ieee802154pan.rfid;

public class FRFID_TagObject {
	
	private final String mUID;
	private boolean mAccess;
	private long mTimestamp;
	private String mTagDetails;

	/**
	 * Package-private, so tags can only be created within the rfid package.
	 */
	FRFID_TagObject(String pUID){
		mUID = pUID;
		mAccess = false;
	}
	
	public String getTagUID(){
		return mUID;
	}
	
	public boolean hasAccess(){
		return mAccess;
	}
	
	public void setAccess(boolean tAccess){
		mAccess = tAccess;
	}
	
	public void setTagTimestamp(long pTimestamp){
		mTimestamp = pTimestamp;
	}
	
	public long getTagTimestamp(){
		return this.mTimestamp;
	}
	
	public void setTagDetails(String pTagDetails){
		mTagDetails = pTagDetails;
	}
	
	public String getTagDetails(){
		return this.mTagDetails;
	}
	
}
