package de.jallefen.serialport;

/**
 * Is given every complete answer a {@link FCommandParser} reads.
 */
public interface ICommandReceiver {

	/**
	 * Called once for each end line that closes an open block, on the thread that feeds the
	 * parser.
	 */
	void commandReceived(FCommandAnswer pAnswer);
}
