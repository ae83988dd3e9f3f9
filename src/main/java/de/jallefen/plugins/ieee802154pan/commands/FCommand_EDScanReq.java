/*
 * Holds a channel selection for channels 11 to 26 and a scan duration, all fixed at construction,
 * and turns them into an outgoing text frame. The constructor marks the command valid and as
 * wanting a response. getCommandString then emits the sequence number, a 16-character channel mask
 * and one duration character.
 */
package de.jallefen.plugins.ieee802154pan.commands;

import de.jallefen.plugins.ieee802154pan.FConvTools;

public class FCommand_EDScanReq extends FCommand {
	
	/**
	 * One flag per channel, 11 through 26. Each becomes one mask character in getCommandString, in
	 * this same order.
	 */
	boolean mChan11;
	boolean mChan12;
	boolean mChan13;
	boolean mChan14;
	boolean mChan15;
	boolean mChan16;
	boolean mChan17;
	boolean mChan18;
	boolean mChan19;
	boolean mChan20;
	boolean mChan21;
	boolean mChan22;
	boolean mChan23;
	boolean mChan24;
	boolean mChan25;
	boolean mChan26;
	
	
	/**
	 * The default of 4 only lasts until the constructor, which always overwrites it with
	 * tScanDuration.
	 */
	int mScanDuration=4;
	
	public FCommand_EDScanReq(boolean tChan11, boolean tChan12, boolean tChan13, boolean tChan14,
			boolean tChan15, boolean tChan16, boolean tChan17, boolean tChan18, boolean tChan19,
			boolean tChan20, boolean tChan21, boolean tChan22, boolean tChan23, boolean tChan24,
			boolean tChan25, boolean tChan26, int tScanDuration){
		setCmdType(9);
		setCommandResponseRequested(true);
		mChan11 = tChan11;
		mChan12 = tChan12;
		mChan13 = tChan13;
		mChan14 = tChan14;
		mChan15 = tChan15;
		mChan16 = tChan16;
		mChan17 = tChan17;
		mChan18 = tChan18;
		mChan19 = tChan19;
		mChan20 = tChan20;
		mChan21 = tChan21;
		mChan22 = tChan22;
		mChan23 = tChan23;
		mChan24 = tChan24;
		mChan25 = tChan25;
		mChan26 = tChan26;
		mScanDuration = tScanDuration;
		setValid(true);
	}
	
	public String getCommandString(){
		// The frame is the prefix, the sequence number, a comma, the 16 mask characters, a comma
		// and the duration character. Example: with only channels 11 and 26 set, the mask reads
		// 1000000000000001.
		String tframe = "$0010:";
		tframe=tframe+getSeqNr()+",";

		if(mChan11)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan12)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan13)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan14)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan15)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan16)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan17)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan18)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan19)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan20)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan21)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan22)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan23)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan24)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan25)  tframe = tframe + "1";
		else tframe=tframe+"0";
		if(mChan26)  tframe = tframe + "1";
		else tframe=tframe+"0";
		tframe=tframe+",";
		// Only the character at index 1 of the converted string is appended, so the duration field
		// is always exactly one character wide.
		tframe = tframe + FConvTools.intToHexString(mScanDuration).charAt(1);
		return tframe;
	}
	
}
