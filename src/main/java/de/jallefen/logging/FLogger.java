package de.jallefen.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger with slf4j-like calls, written to java.util.logging.
 * Each "{}" in a message is replaced by the next argument.
 */
public class FLogger {

	private final Logger mLogger;

	FLogger(String pName) {
		mLogger = Logger.getLogger(pName);
	}

	public boolean isDebugEnabled() {
		return mLogger.isLoggable(Level.FINE);
	}

	public void trace(String pMessage) {
		log(Level.FINEST, pMessage, null);
	}

	public void debug(String pMessage) {
		log(Level.FINE, pMessage, null);
	}

	public void debug(String pFormat, Object pArg) {
		log(Level.FINE, pFormat, null, pArg);
	}

	public void debug(String pFormat, Object pArg1, Object pArg2) {
		log(Level.FINE, pFormat, null, pArg1, pArg2);
	}

	public void info(String pMessage) {
		log(Level.INFO, pMessage, null);
	}

	public void error(String pMessage) {
		log(Level.SEVERE, pMessage, null);
	}

	public void error(String pFormat, Object pArg) {
		log(Level.SEVERE, pFormat, null, pArg);
	}

	public void error(String pFormat, Object pArg1, Object pArg2) {
		log(Level.SEVERE, pFormat, null, pArg1, pArg2);
	}

	/** Logs the message as it is, followed by the stack trace of pThrown. */
	public void error(String pMessage, Throwable pThrown) {
		log(Level.SEVERE, pMessage, pThrown);
	}

	private void log(Level pLevel, String pFormat, Throwable pThrown, Object... pArgs) {
		// Checked first so a disabled level costs no formatting.
		if (mLogger.isLoggable(pLevel) == false) {
			return;
		}
		// Passing the names keeps java.util.logging from looking up the caller, which would be
		// this class.
		mLogger.logp(pLevel, mLogger.getName(), null, format(pFormat, pArgs), pThrown);
	}

	/** Replaces the "{}" placeholders in order; surplus ones stay as they are. */
	private static String format(String pFormat, Object... pArgs) {
		// Without arguments the text is logged as it is, so "{}" stays literal and the Throwable
		// overload is never formatted.
		if (pFormat == null || pArgs.length == 0) {
			return pFormat;
		}
		StringBuilder tBuilder = new StringBuilder();
		int tStart = 0;
		for (Object tArg : pArgs) {
			// E.g. "a {} b {}" with only 1 gives "a 1 b {}"; arguments beyond the placeholders are
			// dropped.
			int tPos = pFormat.indexOf("{}", tStart);
			if (tPos < 0) {
				break;
			}
			// A null argument is written as "null".
			tBuilder.append(pFormat, tStart, tPos).append(String.valueOf(tArg));
			tStart = tPos + 2;
		}
		tBuilder.append(pFormat, tStart, pFormat.length());
		return tBuilder.toString();
	}
}
