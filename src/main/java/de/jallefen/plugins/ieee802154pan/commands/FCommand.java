package de.jallefen.plugins.ieee802154pan.commands;

/**
 * This class is the Base command that contains all mandatory fields for the use
 * in the Command-Queue. It also provides methods for parsing the SequenceNumber
 * from the Command-String.
 */
public class FCommand {
	/**
	 * This field represents the command-type which is encoded as described in
	 * {@link FCommandHeader}
	 */
	private int mCmdType;
	/**
	 * This field represents the sequence-number of the command as a string of
	 * 4 Characters
	 */
	private String mSeqNr;
	/**
	 * Variable storing the number of Cycles until a command times out if no
	 * Confirm is received
	 */
	private int mTimeLeft;
	/**
	 * String representing the command in its current form
	 */
	private String mCmdString;
	/**
	 * Represents whether or not the command is valid.
	 */
	private boolean mValid = true;
	/**
	 * This field indicates whether or not a command responce is requested for
	 * this command
	 */
	private boolean mCmdRespReq = false;

	/**
	 * Placeholder for parsing information from the given command-string. It is
	 * not used; extending classes provide their own parsing.
	 */
	private void parse() {
	}

	/**
	 * Return the command Type
	 * 
	 * @return the command-type one of the constants defined in
	 *         {@link FCommandHeader}
	 */
	public int getCmdType() {
		// Defaults to 0 until setCmdType is called. 0 matches none of the FCommandHeader type
		// constants, which start at 0x01.
		return mCmdType;
	}

	/**
	 * Method sets the Type of the command-frame. It represents one of the
	 * command-Types described in {@link FCommandHeader}
	 * 
	 * @param pCmdType
	 *            the CommandType of the command one of the constants defined in
	 *            {@link FCommandHeader}
	 */
	public void setCmdType(int pCmdType) {
		this.mCmdType = pCmdType;
	}

	/**
	 * Return the SequenceNumber of the command
	 */
	public String getSeqNr() {
		return mSeqNr;
	}

	/**
	 * Method sets the Sequence-Number of the command
	 * 
	 * @param pCmdId
	 *            String representing the 4 digit sequence number of the
	 *            command.
	 */
	public void setSeqNr(String pCmdId) {
		this.mSeqNr = pCmdId;
	}

	/**
	 * Return the number of cycles left
	 * 
	 * @return Number of cycles until the command times out.
	 */
	public int getTimeLeft() {
		return mTimeLeft;
	}

	/**
	 * Method sets the amount of cycles until the command times out.
	 * 
	 * @param pTimeLeft
	 *            Amount of timer-ticks until the command times out.
	 */
	public void setTimeLeft(int pTimeLeft) {
		this.mTimeLeft = pTimeLeft;
	}

	/**
	 * Method decrements the timeout-counter if the amount of cycles until the
	 * command times out is more than 0, otherwise nothing is done
	 */
	public void decreaseTimeLeft() {
		// The counter stops at 0 and never goes negative. FCommandQueue treats a value of 0 or
		// less as timed out.
		if (mTimeLeft > 0)
			mTimeLeft--;
	}

	/**
	 * Return the command String
	 * 
	 * @return String representing the current state of the
	 *         command-string-object
	 */
	public String getCommandString() {
		// Subclasses that build their frame override this method. Here it returns whatever was
		// set, or null if nothing was.
		return mCmdString;
	}

	/**
	 * Method sets the command-string of the command
	 * 
	 * @param pCmdString
	 *            Representing the full-string of a command
	 */
	public void setCommandString(String pCmdString) {
		this.mCmdString = pCmdString;
	}

	/**
	 * Method sets whether or not the command is deemed as valid
	 * 
	 * @param pValid
	 *            indicating whether or not the command is valid.
	 */
	public void setValid(boolean pValid) {
		// mValid starts as true, so a command counts as valid until it is marked otherwise.
		this.mValid = pValid;
	}

	/**
	 * Method returns whether or not the command is valid.
	 * 
	 * @return whether the command is valid or not
	 */
	public boolean isValid() {
		return mValid;
	}

	/**
	 * Method allows to set whether or not a command-response is to be expected
	 * when sending this command to the dongle or not.
	 * 
	 * @param pReq
	 *            Whether or not a command-response is requested when sending
	 *            this command to the dongle.
	 */
	public void setCommandResponseRequested(boolean pReq) {
		mCmdRespReq = pReq;
	}

	/**
	 * Method allows access to the mCmdRespReq-field indicating whether a
	 * Command-response is requested or not.
	 * 
	 * @return Whether or not a command-response is requested when sending this
	 *         command to the dongle.
	 */
	public boolean isCommandResponseRequested() {
		return mCmdRespReq;
	}

	/**
	 * Method parses the SequenceNumber-field of the command. This is only
	 * needed when parsing from String to an FCommand
	 */
	public void parseSeqNr() {
		// The first six characters are "$", the four-character identifier and ":". Indices 6 to 9
		// are therefore the sequence number; for "$0D01:0012,..." it is "0012". A string shorter
		// than 10 characters throws StringIndexOutOfBoundsException.
		mSeqNr = mCmdString.substring(6, 10);
	}

}
