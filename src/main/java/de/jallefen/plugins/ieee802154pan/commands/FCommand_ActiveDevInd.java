package de.jallefen.plugins.ieee802154pan.commands;

/**
 * Class for the Active-Device Indications when a new device was fully included
 * in the network
 */
public class FCommand_ActiveDevInd extends FCommand {
	/**
	 * String that contains the Extended-Address of the
	 * {@link FCommand_ActiveDevInd}.
	 */
	private String mExtAddr;
	/**
	 * String that contains the Short-Address of the
	 * {@link FCommand_ActiveDevInd}.
	 */
	private String mShortAddr;

	/**
	 * Constructor of the {@link FCommand_ActiveDevInd}-Command. This
	 * instantitates the object and parses the given command-string.
	 */
	public FCommand_ActiveDevInd(String tCmdString) {
		setCommandString(tCmdString);
		// "XXXX" stands in for a sequence number, which is not parsed from this indication.
		// generateSeqNr emits only 0-9 and A-F, so it never produces this key.
		setSeqNr("XXXX");
		// Must follow setCommandString, because parsing reads getCommandString.
		parse();
		setCmdType(FCommandHeader.CMD_ACTIVE_DEV_IND);
	}

	/**
	 * Method allows access to the {@link FCommand_ActiveDevInd}'s extended
	 * address
	 * 
	 * @return the current extended address of the
	 *         {@link FCommand_ActiveDevInd}.
	 */
	public String getExtAddr() {
		return mExtAddr;
	}

	/**
	 * Method allows access to the {@link FCommand_ActiveDevInd}'s short address
	 * 
	 * @return Access to the short address of the
	 *         {@link FCommand_ActiveDevInd}.
	 */
	public String getShortAddr() {
		return mShortAddr;
	}

	/**
	 * This method parses the String supplied in the Constructor for all
	 * necessary fields needed to be accessed by the object.
	 */
	private void parse() {
		parseExtAddr();
		parseShortAddr();
	}

	/**
	 * Parse the Extended-Address field.
	 */
	public void parseExtAddr() {
		// After "$0C02:" (6 characters), a 4-character sequence number and a comma, the
		// 16-character extended address occupies indices 11 to 26. Index 27 is the separator. A
		// string shorter than 27 characters throws.
		mExtAddr = getCommandString().substring(11, 27);
	}

	/**
	 * Parse the Short-Address field, which is the rest of the string.
	 */
	public void parseShortAddr() {
		// Everything after index 27 is taken as the short address, whatever its length.
		mShortAddr = getCommandString().substring(28);
	}
}
