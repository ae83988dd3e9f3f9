package de.jallefen.plugins.ieee802154pan.commands;

import de.jallefen.plugins.ieee802154pan.FConvTools;

public class FCommand_StartReq extends FCommand{
	
	
	private final String mPanId;
	private final int mChannel;
	private final int mBO;
	private final int mSO;
	private final boolean mSecurityUse;
	
	/**
	 *  FCommand_StartReq
	 *  
	 *	create the command to start a new PAN
	 *	
	 * @param pPanId 	- the PAN id as "hex-string"
	 * @param pChannel	- the channel
	 * @param pBO 		- Beacon Order
	 * @param pSO		- Superframe Order
	 * @param pSecurityUse	- indicator for using the security in the PAN (MAC layer)
	 */
	public FCommand_StartReq(String pPanId, int pChannel, int pBO, int pSO, boolean pSecurityUse){
		mPanId = pPanId;
		mChannel = pChannel;
		mBO = pBO;
		mSO = pSO;
		mSecurityUse = pSecurityUse;
		
		setCmdType(1);
		setCommandResponseRequested(true);
		setValid(true);
	}
	
	/**
	 * The frame is "$0020:<seq>,<panid>,<channel>,<BO>,<SO>,1,0,0,<security>". The BLE, BeaconACL
	 * and GTS fields are always sent as 1, 0 and 0.
	 */
	public String getCommandString(){
		String tframe = "$0020:";
		tframe=tframe+getSeqNr()+",";
		// The PAN-ID is inserted as given, so it must already be in the form the dongle expects.
		tframe=tframe+(mPanId)+",";
		tframe=tframe+FConvTools.intToHexString(mChannel)+",";
		// Only the second character of the hex string is sent, so BO and SO each occupy one
		// character. This needs intToHexString to return at least two characters, or charAt(1)
		// throws.
		tframe=tframe+FConvTools.intToHexString(mBO).charAt(1)+",";
		tframe=tframe+FConvTools.intToHexString(mSO).charAt(1)+",";
		// BLE == 1
		tframe=tframe+"1"+",";
		// BeaconACL  == 0
		tframe=tframe+"0"+",";
		// GTS == 0
		tframe=tframe+"0"+",";
		if(mSecurityUse) tframe=tframe+"1";
		else tframe=tframe+"0";
		return tframe;
	}
	
	public String getPanId() {
		return mPanId;
	}

	public int getChannel() {
		return mChannel;
	}

	public int getBo() {
		return mBO;
	}

	public int getSo() {
		return mSO;
	}

	public boolean getSecurityUse() {
		return mSecurityUse;
	}

}
