package de.jallefen.plugins.ieee802154pan.commands;

/**
 * Class for Creating a new Request for removing a Device from the Access
 * Control List
 */
public class FCommand_AclRemReq extends FCommand {
	/**
	 * String that contains the extended address of the device to remove.
	 */
	private String mExtAddr;

	/**
	 * Constructor of the FCommand_AclRemReq-Command. This instantiates the
	 * object and handles all necessary information that are needed to perform
	 * an AclRemCommand, answered by the dongle with an AclRem-Confirm (0131)
	 */
	public FCommand_AclRemReq(String pExtAddr) {
		mExtAddr = pExtAddr;
		setCmdType(FCommandHeader.CMD_ACL_REM_REQ);
		// The dongle answers this request with an AclRem-Confirm.
		setCommandResponseRequested(true);
		setValid(true);
	}

	/**
	 * This method generates the full string-representation of the
	 * RemACL-Request defined above.
	 * 
	 * @return String representation of the RemACL-Request.
	 */
	@Override
	public String getCommandString() {
		// The frame is "$0130:<seq>,<address>"; with sequence number 5 it reads "$0130:5,"
		// followed by the address. The extended address is inserted exactly as given.
		String tframe = "$0130:";
		tframe += getSeqNr() + ",";
		tframe += mExtAddr;
		return tframe;
	}
}
