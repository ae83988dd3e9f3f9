package de.jallefen.object.pfal;

import java.util.TimerTask;

/**
 * A command sent through the FCmdHandler and the device's answer to it.
 */
public class FCmdObject {

	/** the command as sent, "$PFAL:ID<n>,..." when an ID is used */
	public String mSentCommand = "";
	/** true until the answer arrives or the kill time has passed */
	public volatile boolean mBusy;
	/** 1 when the answer ends with $SUCCESS, else 0 */
	public int mSuccess;
	/** the status line of the answer, e.g. "$SUCCESS" */
	public String mResult = "";

	/**
	 * Set only by FCmdHandler. mBusy is written last there, so a reader that sees it false also
	 * sees mSuccess, mResult and mData as set.
	 */
	long mId;
	TimerTask mKill;
	String mData = "";

	/** @return the answer's data lines, without its name and status lines */
	public String getDataAsString() {
		return mData;
	}
}
