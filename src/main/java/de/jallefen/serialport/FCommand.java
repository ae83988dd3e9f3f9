package de.jallefen.serialport;

/**
 * A command sent to a device, with the id its answer carries.
 */
public class FCommand {

	private final String mCommand;
	/**
	 * Zero until FCommandManager sets it; the answer's end line must carry the same number.
	 */
	private long mId;

	public FCommand(String pCommand) {
		mCommand = pCommand;
	}

	public long getId() {
		return mId;
	}

	public void setId(long pId) {
		mId = pId;
	}

	@Override
	public String toString() {
		return mCommand;
	}
}
