package de.jallefen.plugins.logger;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Replays the lines of a log file: RX lines (and lines without a mark) go up
 * to the views as if the device had sent them, TX lines go down to the device.
 * Line n of the file is slider position n of the view; playing goes on from the
 * slider's position.
 */
public class FPlayer {

	// the view's player mode that waits the delay between lines (fast forward, 5, does not)
	private static final int		PLAY			= 1;

	/** an optional timestamp and RX/TX mark, as FLoggerControl writes them */
	private static final Pattern	LINE			= Pattern
		.compile("(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} )?(?:(RX|TX): )?(.*)");

	private final FLogger			mLogger			= FLoggerFactory.getLogger(getClass());
	private final FLoggerView		mView;
	private File					mLogFile;
	private volatile int			mDelay			= 1000;
	/** counts the starts and stops; a playing thread runs while its run is the last */
	private volatile int			mRun;

	// the lines of the file last read, with its length and time
	private List<String>			mLines			= new ArrayList<String>();
	private String					mLinesPath		= "";
	private long					mLinesLength	= -1;
	private long					mLinesModified	= -1;

	public FPlayer(FLoggerView pView) {
		mView = pView;
		pView.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent pEvent) {
				// Disposing the view ends any playing thread at its next check.
				stop();
			}
		});
	}

	public synchronized File getLogFile() {
		return mLogFile;
	}

	public synchronized void setLogFile(File pLogFile) {
		mLogFile = pLogFile;
	}

	public void setDelay(int pDelay) {
		mDelay = pDelay;
	}

	/** @return the number of lines of the file, 0 if it cannot be read */
	public int countLine(File pFile) {
		return readLines(pFile).size();
	}

	private synchronized List<String> readLines(File pFile) {
		if (pFile == null)
			return new ArrayList<String>();
		// The cached lines are kept while path, length and modification time all match, so a log
		// that grows while it is recorded is read again on the next call.
		if (!pFile.getPath().equals(mLinesPath) || pFile.length() != mLinesLength
			|| pFile.lastModified() != mLinesModified) {
			mLinesPath = pFile.getPath();
			mLinesLength = pFile.length();
			mLinesModified = pFile.lastModified();
			try {
				mLines = Files.readAllLines(pFile.toPath(), Charset.defaultCharset());
			} catch (IOException tException) {
				mLines = new ArrayList<String>();
			}
		}
		return mLines;
	}

	/**
	 * Sends line pLineNo (from 1) of the log file, without its timestamp and
	 * mark, unless the view's filter holds it back.
	 */
	public void getTransactionLine(int pLineNo) {
		List<String> tLines = readLines(getLogFile());
		// Line numbers start at 1. A number outside the file sends nothing, so playing past the
		// end is harmless.
		if (pLineNo < 1 || pLineNo > tLines.size())
			return;
		Matcher tMatcher = LINE.matcher(tLines.get(pLineNo - 1));
		// Groups 1 and 2 are null for a line without a timestamp or mark, and such a line goes up
		// like RX.
		tMatcher.matches();
		String tLine = tMatcher.group(3);
		// The filter sees only the text after the mark, the same text that is sent.
		if (mView.isFilterEnabled() && !FLoggerControl.passes(tLine, mView.getFilter()))
			return;
		try {
			if ("TX".equals(tMatcher.group(2)))
				mView.getDownLink().send((tLine + "\r\n").getBytes(Charset.defaultCharset()));
			else
				mView.getUpLink().send((tLine + "\r\n").getBytes(Charset.defaultCharset()));
		} catch (IOException tException) {
			mLogger.error("cannot send line " + pLineNo, tException);
		}
	}

	/**
	 * Plays the lines after the slider's position, with the delay between them
	 * (PLAY) or without (FAST_FORWARD), until the end of the file or a stop.
	 */
	public void play(final int pMode) {
		// Each play takes the next run number. Its loop ends once a later play, pause, record or
		// stop raises mRun.
		final int tRun = ++mRun;
		Thread tThread = new Thread("logger player") {
			@Override
			public void run() {
				int tLine = mView.getSliderPosition();
				// The lines are counted again on every step, so lines appended while playing are
				// played too.
				while (tRun == mRun && ++tLine <= countLine(getLogFile())) {
					getTransactionLine(tLine);
					// The slider moves only after the line is sent. After a pause it shows the
					// last sent line, and play goes on from the line after it.
					mView.setScalPosition(tLine);
					if (pMode == PLAY) {
						try {
							// mDelay is read on each pass, so setDelay takes effect from the next
							// line.
							Thread.sleep(mDelay);
						} catch (InterruptedException tException) {
							return;
						}
					}
				}
			}
		};
		// A daemon thread, so a running replay does not keep the application alive.
		tThread.setDaemon(true);
		tThread.start();
	}

	/** Ends a playing, the log file is being written. */
	public void record() {
		mRun++;
	}

	/** Ends a playing at the line reached; play goes on from there. */
	public void pause() {
		mRun++;
	}

	public void stop() {
		mRun++;
	}
}
