package de.jallefen.plugins.ieee802154pan.commands;

import de.jallefen.plugins.ieee802154pan.FConvTools;

/**
 * Class for sending data to a device
 */
public class FCommand_DataReq extends FCommand {

	/**
	 * Extended Address of the Device if extended addressing is used
	 */
	private String mExtAddr = null;
	/**
	 * Short Address of the Device if short addressing is used
	 */
	private String mShortAddr = null;
	/**
	 * Boolean that indicates whether extended Address data is used or not
	 */
	private boolean mExtAddressing = false;
	/**
	 * Boolean Value, indicates whether or not a Confirmation is requested
	 * concerning data-transmission
	 */
	private boolean mRequestAck = false;
	/**
	 * Boolean Value indicating whether the transmission should be indirect
	 */
	private boolean mIndTrans = false;
	/**
	 * Boolean value, indicating whether the GTS will be used
	 */
	private boolean mGTSUse = false;
	/**
	 * Boolean value indicating whether encryption/security will be used.
	 */
	private boolean mSecUse = false;
	/**
	 * String containing the application-payload in ASCII-Coded-Hex to be
	 * transmitted
	 */
	private String mAppPayload = null;

	/**
	 * Constructor of the {@link FCommand_DataReq}. This generates a complete
	 * Data-Packet as per definition and sets the neccessary fields of the
	 * object.
	 * 
	 * @param pAddr
	 *            Address of the device
	 * @param pRequestAck
	 *            Boolean whether an acknowledgment is requested
	 * @param pIndTrans
	 *            Boolean whether the transmission would be indirect
	 * @param pGTSUse
	 *            Boolean whether gts will be used
	 * @param pSecUse
	 *            Boolean whether security will be used
	 * @param pAppPayload
	 *            String containing the application- payload
	 */
	public FCommand_DataReq(String pAddr, boolean pRequestAck, boolean pIndTrans, boolean pGTSUse, boolean pSecUse, String pAppPayload) {
		this.setCmdType(FCommandHeader.CMD_Data_REQ);
		// Only 4-character (short) or 16-character (extended) addresses are stored. Any other
		// length leaves both null, and the request is then marked invalid below. A null address
		// throws NullPointerException here.
		if (pAddr.length() == 4) {
			mShortAddr = pAddr;
			mExtAddressing = false;
		} else if (pAddr.length() == 16) {
			mExtAddr = pAddr;
			mExtAddressing = true;
		}
		mRequestAck = pRequestAck;
		mIndTrans = pIndTrans;
		mGTSUse = pGTSUse;
		mSecUse = pSecUse;
		// A null payload is allowed; the frame then carries "0" as its length field and no data.
		mAppPayload = pAppPayload;

		// a command-response is only expected if an acknowledgment is requested
		if (mRequestAck)
			this.setCommandResponseRequested(true);

		// Check for a valid Address-Information
		if ((mExtAddr == null) && (mShortAddr == null)) {
			setValid(false);
			System.out.println("Unvalid DataReq generated");
		} else
			setValid(true);
	}

	/**
	 * Method used to check whether the addressing-mode of this Frame is an
	 * extended address.
	 * 
	 * @return True if extended address is used, otherwise false is returned.
	 */
	public boolean extAdressingUsed() {
		return mExtAddressing;
	}

	/**
	 * Method used to access the target devices address.
	 * 
	 * @return the current <b>external data-target address</b> for this
	 *         DataReqCommand
	 */
	public String getAddr() {
		if (mExtAddressing)
			return mExtAddr;
		return mShortAddr;
	}

	/**
	 * Method used to check whether an ACK was requested by this transfer or
	 * not.
	 * 
	 * @return whether the ACK was requested by this Data-Request command or not
	 */
	public boolean isAckRequested() {
		return mRequestAck;
	}

	/**
	 * Method indicates, whether the transmission is an INDirect one or not.
	 * 
	 * @return If the transmission is an INDirect
	 */
	public boolean isIndTransRequested() {
		return mIndTrans;
	}

	/**
	 * Check if Security is to be used by the Api of the dongle-co-ordinator.
	 * 
	 * @return Returns true if Secuity is to be used, else returns false.
	 */
	public boolean isSecurityRequested() {
		return mSecUse;
	}

	/**
	 * Method allows applications to access if GTSs were requested by the
	 * transmission
	 * 
	 * @return whether GTSs were requested by the transmission
	 */
	public boolean areGTSrequested() {
		return mGTSUse;
	}

	/**
	 * Method allows access to the application-payload transmitted by this
	 * Data-Request-object.
	 * 
	 * @return application-payload to send in this frame
	 */
	public String getAppPayload() {
		return mAppPayload;
	}

	/**
	 * This method generates the full string-representation of the Data-Request
	 * defined above. It inserts the Sequence-Number and concatenates the String
	 * elements according to the specification to form the command-frames
	 * string.
	 * 
	 * @return String representation of the Data-Request.
	 */
	@Override
	public String getCommandString() {
		String tframe = "";
		// A short address takes precedence when building the frame.
		if (mShortAddr != null) {
			tframe = "$0D00:";
			tframe += getSeqNr() + ",";
			// The literal 0 has the same value as DEVICE_ADRESSING_MODE_SHORT.
			tframe += "0,";
			tframe += mShortAddr;
			// The flags are written in the order ack, security, indirect, GTS. This differs from
			// the constructor's parameter order (ack, indirect, GTS, security), so keep the two
			// mapped correctly.
			if (mRequestAck)
				tframe += ",1.";
			else
				tframe += ",0.";
			if (mSecUse)
				tframe += "1.";
			else
				tframe += "0.";
			if (mIndTrans)
				tframe += "1.";
			else
				tframe += "0.";
			if (mGTSUse)
				tframe += "1,";
			else
				tframe += "0,";
			if (mAppPayload != null) {
				// The length is the character count of the ASCII-hex payload, not its byte count.
				// For "0A0B" it is 4, although those characters encode 2 bytes.
				tframe += FConvTools.intToHexString(mAppPayload.length()) + ',';
				tframe += mAppPayload;
			} else
				tframe += "0";
			System.out.println(tframe);
		} else if (mExtAddr != null) {
			System.out.println("Data-Request: Extended Address not in use right now!");
		}
		return tframe;
	}
}
