package de.jallefen.plugins.history;

import de.jallefen.com.FByteParser;

/**
 * Base for a thread that consumes history log items through its parser; the parser's callbacks are
 * forwarded to the subclass.
 */
public abstract class FWorkerThread extends Thread {

	/** byte parser object to parse the history log items. */
	private FByteParser mParser = new FByteParser() {
		// Callbacks run on whichever thread drives the parser, and their boolean results are
		// passed back to it unchanged.
		@Override
		public boolean useByte(final byte pByte) {
			return FWorkerThread.this.handleByte(pByte);
		}
	
		@Override
		public boolean useString(final String pString) {
			return FWorkerThread.this.handleString(pString);
		}
	};
	
	/** flag to stop the thread. */
	private boolean mCancel;

	protected abstract boolean handleByte(final byte pByte);
	protected abstract boolean handleString(final String pString);

	/**
	 * Cancels the {@link FWorkerThread}.
	 */
	public synchronized void cancel() {
		// Stopping is cooperative: this only sets the flag and does not interrupt, so run() has to
		// poll isCancel().
		setCancel(true);
	}

	/**
	 * @return the byte parser object to parse the history log items.
	 */
	protected final synchronized FByteParser getParser() {
		return mParser;
	}

	/**
	 * @param pParser
	 *            the byte parser object to set
	 */
	protected final synchronized void setParser(final FByteParser pParser) {
		mParser = pParser;
	}

	/**
	 * @return the {@link FWorkerThread} cancel flag.
	 */
	protected final synchronized boolean isCancel() {
		// Synchronized so a flag set from another thread is visible to the worker.
		return mCancel;
	}

	/**
	 * @param pCancel
	 *            the {@link FWorkerThread} cancel flag to set
	 */
	protected final synchronized void setCancel(final boolean pCancel) {
		mCancel = pCancel;
	}

}
