package de.jallefen.plugins.ieee802154pan.commands;

/**
 * Class for the Device-Ready Indications sent when the coordinator is ready to
 * be used
 */
public class FCommand_DevReadyInd extends FCommand {

	/**
	 * Constructor of the {@link FCommand_DevReadyInd}. This instantiates the
	 * object and handles strings that denote driver-originated indications
	 */
	public FCommand_DevReadyInd(String pCmdString) {
		setCommandString(pCmdString);
		// Same "XXXX" placeholder as the other indications, since no sequence number is parsed.
		setSeqNr("XXXX");
		// There is nothing to extract; the received string is kept as it is.
		parse();
		setCmdType(FCommandHeader.CMD_DevReady_IND);
	}

	/**
	 * This method parses the String supplied in the Constructor for all
	 * necessary fields needed to be accessed by the object. As this command
	 * carries no further fields there is nothing to parse
	 */
	private void parse() {
	}
}
