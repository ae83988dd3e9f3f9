package de.jallefen.plugins.ieee802154pan.commands;

/**
 * Class for Creating a new Request for setting a Device on the Access Control
 * List
 */
public class FCommand_AclSetReq extends FCommand {
	/**
	 * String that contains the extended address of the device currently
	 * scanned.
	 */
	private String mExtAddr;
	/**
	 * String that contains the Short-Address th will get.
	 */
	private String mShortAddr;

	/**
	 * Constructor of the FCommand_AclSetReq-Command. This instantiates the
	 * object and handles all necessary information that are needed to perform
	 * an AclSetCommand, the definition of the protocol can be examined if need
	 * be, in the protocol-specification of the dongle
	 */
	public FCommand_AclSetReq(String pExtAddr, String pShortAddr) {
		// Both addresses are stored as given, and the command is marked valid without checking
		// them.
		mExtAddr = pExtAddr;
		mShortAddr = pShortAddr;
		setCmdType(FCommandHeader.CMD_ACL_SET_REQ);
		setCommandResponseRequested(true);
		setValid(true);
	}

	/**
	 * Method sets the extended Address of the device to add to the ACL-List.
	 * 
	 * @param pExtAddr
	 *            Extended Address of Device to add
	 */
	public void setExtAddr(String pExtAddr) {
		this.mExtAddr = pExtAddr;
	}

	/**
	 * Method sets the Short-Address of the device to add to the ACL-List.
	 * 
	 * @param pShortAddr
	 *            Short-Address of Device to add
	 */
	public void setShortAddr(String pShortAddr) {
		this.mShortAddr = pShortAddr;
	}

	/**
	 * Method allows access to the mExtAddr-field of the scanned Device.
	 * 
	 * @return Extended Address that will be added to the ACL
	 */
	public String getExtAddr() {
		return mExtAddr;
	}

	/**
	 * Method allows access to the mShortAddr-field of the scanned Device
	 * representing the Short-Address that will be added to the ACL.
	 * 
	 * @return Short-Address that will be added to the ACL
	 */
	public String getShortAddr() {
		return mShortAddr;
	}

	/**
	 * This method generates the full string-representation of the
	 * SetACL-Request defined above. It inserts the Sequence-Number and
	 * concatenates the String elements according to the specification to form
	 * the command-frames string.
	 * 
	 * @return String representation of the SetACL-Request.
	 */
	@Override
	public String getCommandString() {
		// Builds "$0110:" + sequence + "," + extended + "," + short, for example
		// "$0110:0003,0011223344556677,0001". An unset sequence number concatenates as "null".
		String tframe = "$0110:";
		tframe += getSeqNr() + ",";
		tframe += mExtAddr + "," + mShortAddr;
		return tframe;
	}
}
