package de.jallefen.serialport;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer block of a PFAL command: "$&lt;cmd&gt;", data lines, a status line
 * and "$&lt;end:id&gt;".
 */
public class FCommandAnswer {

	/**
	 * Stays 0 when the end line holds no readable number.
	 */
	private long mId;
	/**
	 * Null until set. FCommandManager starts with TIMEOUT, and the parser sets SUCCESS or ERROR.
	 */
	private ECommandState mState;
	private String mCommand = "";
	private String mStatus = "";
	private final List<String> mLines = new ArrayList<String>();

	public FCommandAnswer() {
	}

	public long getId() {
		return mId;
	}

	public void setId(long pId) {
		mId = pId;
	}

	public ECommandState getState() {
		return mState;
	}

	public void setState(ECommandState pState) {
		mState = pState;
	}

	/** @return the command named in the answer's header */
	public String getCommand() {
		return mCommand;
	}

	public void setCommand(String pCommand) {
		mCommand = pCommand;
	}

	/** @return the status line, e.g. "$SUCCESS" */
	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String pStatus) {
		mStatus = pStatus;
	}

	/** @return the data lines between header and status */
	public List<String> getLines() {
		// The list itself is returned, not a copy; the parser adds lines to it.
		return mLines;
	}

	@Override
	public String toString() {
		return "<" + mCommand + ":" + mId + "> " + mState + " " + mLines;
	}
}
