package de.jallefen.serialport;

/**
 * Collects the lines of PFAL answer blocks ("$&lt;cmd&gt;", data lines, "$SUCCESS" or
 * "$ERROR...", "$&lt;end:id&gt;") and hands each complete answer to the receiver.
 * Lines outside a block are not taken.
 */
public class FCommandParser {

	private final ICommandReceiver mReceiver;
	private FCommandAnswer mAnswer;

	public FCommandParser(ICommandReceiver pReceiver) {
		mReceiver = pReceiver;
	}

	/** The parser reads text only. */
	public boolean handleByte(byte pByte) {
		return false;
	}

	/**
	 * @param pLine a received line, with or without its line end
	 * @return true if the line belongs to an answer block
	 */
	public boolean handleString(String pLine) {
		// Trimming drops the line end, so lines arrive the same with or without "\r\n".
		String tLine = pLine.trim();
		// Must be checked before the header test below, because "$<end:id>" would also match
		// "$<...>".
		if (tLine.startsWith("$<end")) {
			if (mAnswer == null) {
				// An end line with no open block is not taken.
				return false;
			}
			FCommandAnswer tAnswer = mAnswer;
			mAnswer = null;
			int tColon = tLine.indexOf(':');
			int tClose = tLine.indexOf('>');
			// "$<end:42>" gives id 42; without a colon before the ">", the id stays 0.
			if (tColon > 0 && tClose > tColon) {
				try {
					tAnswer.setId(Long.parseLong(tLine.substring(tColon + 1, tClose).trim()));
				} catch (NumberFormatException tEx) {
					// an id that is no number matches no command
				}
			}
			// Any status other than $SUCCESS, including none at all, counts as ERROR.
			tAnswer.setState(tAnswer.getStatus().startsWith("$SUCCESS") ? ECommandState.SUCCESS : ECommandState.ERROR);
			mReceiver.commandReceived(tAnswer);
			return true;
		}
		if (tLine.startsWith("$<") && tLine.endsWith(">")) {
			// A new header drops any block that was not finished.
			mAnswer = new FCommandAnswer();
			mAnswer.setCommand(tLine.substring(2, tLine.length() - 1));
			return true;
		}
		if (mAnswer == null) {
			return false;
		}
		if (tLine.startsWith("$SUCCESS") || tLine.startsWith("$ERROR")) {
			mAnswer.setStatus(tLine);
		} else {
			mAnswer.getLines().add(tLine);
		}
		return true;
	}
}
