package de.jallefen.plugins.logger;

import de.jallefen.com.FDataConsumer;
import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.mina.core.buffer.IoBuffer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The control of a logger view. It sits between a port (down-link) and the
 * views (up-link) and passes the data both ways. While logging, it writes the
 * lines received from the device (RX) and sent by the views (TX) to the log
 * file, one a line, optionally after a timestamp and an RX/TX mark.
 */
public class FLoggerControl extends FSingleViewControl {

	/**
	 * Prefix of each logged line when mLogTime is set; the pattern keeps millisecond precision.
	 */
	static final DateTimeFormatter	TIME		= DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private FLink					mDownLink;
	private FLink					mUpLink;
	private File					mLogFile;
	private Writer					mWriter;
	private boolean					mLogging;
	private boolean					mLogTime	= true;
	private boolean					mLogRxTx	= true;
	private boolean					mAppend		= true;

	public FLoggerControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);

		// Bytes from the port are logged as RX, bytes from the views as TX.
		final FParserSeparator tRx = new FParserSeparator() {
			@Override
			public void useString(String pString) {
				log("RX", pString);
			}
		};
		final FParserSeparator tTx = new FParserSeparator() {
			@Override
			public void useString(String pString) {
				log("TX", pString);
			}
		};
		mDownLink = new FLink(new FDataConsumer() {
			@Override
			public void consume(IoBuffer pBytes) throws IOException {
				// The bytes go on before lines() reads them, because lines() moves the buffer's
				// position to its limit and a later send would find nothing left.
				mUpLink.send(pBytes);
				tRx.consume(lines(pBytes));
			}
		});
		mUpLink = new FLink(new FDataConsumer() {
			@Override
			public void consume(IoBuffer pBytes) throws IOException {
				mDownLink.send(pBytes);
				tTx.consume(lines(pBytes));
			}
		});
		addDownlink(mDownLink);
		addUplink(mUpLink);

		// pPlugin must be an FLoggerPlugin, since the view counter lives there.
		FLoggerPlugin tPlugin = (FLoggerPlugin) pPlugin;
		setView(new FLoggerView(this, pNode));
		FView tView = getView();
		tView.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent pEvent) {
				// Closing the view stops logging, which closes the log file.
				setLogging(false);
			}
		});
		// The caption takes the plugin's counter, which then goes up by one, so the first view
		// ends in " 1" and the second in " 2".
		tView.setCaption(tView.getCaption() + " " + tPlugin.getViewCounter());
		tPlugin.setViewCounter(tPlugin.getViewCounter() + 1);
		Rectangle tBounds = tView.getBounds();
		// The manager places a new view; a restored one goes to its saved position.
		if (pNode == null)
			FViewManager.getManager().addView(tView);
		else
			FViewManager.getManager().addView(tView, tBounds.x, tBounds.y);
	}

	/** @return the bytes with each CR as LF: a line ends at either, a CRLF leaves an empty line */
	static IoBuffer lines(IoBuffer pBytes) {
		byte[] tBytes = new byte[pBytes.remaining()];
		pBytes.get(tBytes);
		// ISO-8859-1 maps each byte to one char and back, so only CR bytes change: "a\r\nb"
		// becomes "a\n\nb".
		return IoBuffer.wrap(new String(tBytes, StandardCharsets.ISO_8859_1).replace('\r', '\n').getBytes(StandardCharsets.ISO_8859_1));
	}

	/** @return true if the line holds one of the filter's words, or the filter has none */
	static boolean passes(String pLine, String[] pFilter) {
		for (String tWord : pFilter) {
			if (pLine.contains(tWord))
				return true;
		}
		// Reached only without a match, so an empty filter passes every line and a non-empty one
		// rejects it.
		return pFilter.length == 0;
	}

	private void log(String pMark, String pLine) {
		FLoggerView tView = (FLoggerView) getView();
		if (!isLogging() || (tView.isFilterEnabled() && !passes(pLine, tView.getFilter())))
			return;
		// Trailing CR and LF are dropped; a line left empty, such as the one a CRLF leaves, is not
		// written.
		String tLine = pLine.replaceAll("[\r\n]+$", "");
		if (tLine.isEmpty())
			return;
		// Same monitor as setLogging, so the writer cannot be closed or swapped during a write.
		synchronized (this) {
			if (mWriter == null)
				return;
			try {
				mWriter.write((mLogTime ? LocalDateTime.now().format(TIME) + " " : "")
					+ (mLogRxTx ? pMark + ": " : "") + tLine + "\n");
				// Flushed per line, so the size and line count the view reads next are current.
				mWriter.flush();
			} catch (IOException tException) {
				getLogger().error("cannot write the log file " + mLogFile, tException);
				// A failed write skips the view update.
				return;
			}
		}
		// Outside the lock; the view only queues the update on the UI thread.
		tView.updateLoggedLines();
	}

	private synchronized boolean isLogging() {
		return mLogging;
	}

	/** Starts (opening the log file unless a writer is set) or stops logging. */
	public synchronized void setLogging(boolean pLogging) {
		mLogging = pLogging;
		try {
			// A writer given through setWriter is kept instead of opening the file. Without a log
			// file no writer opens, and log() stops at the null check.
			if (pLogging && mWriter == null && mLogFile != null) {
				mWriter = new FileWriter(mLogFile, mAppend);
			} else if (!pLogging && mWriter != null) {
				mWriter.close();
				mWriter = null;
			}
		} catch (IOException tException) {
			// mLogging keeps the requested value even when the file cannot be opened.
			getLogger().error("cannot open the log file " + mLogFile, tException);
		}
	}

	/** Sets the writer the next logging writes to. */
	public synchronized void setWriter(FileWriter pWriter) {
		mWriter = pWriter;
	}

	/** Sets the log file; a running logging stops. */
	public synchronized void setLogFile(File pLogFile) {
		// The writer of the old file closes before the file changes.
		setLogging(false);
		mLogFile = pLogFile;
	}

	public synchronized File getLogFile() {
		return mLogFile;
	}

	public synchronized void setAppend(boolean pAppend) {
		mAppend = pAppend;
	}

	public synchronized void setLogTime(boolean pLogTime) {
		mLogTime = pLogTime;
	}

	public synchronized void setLogRxTx(boolean pLogRxTx) {
		mLogRxTx = pLogRxTx;
	}

	/** @return true if a port or a view is attached */
	public boolean isConnected() {
		return mDownLink.isAttached() || mUpLink.isAttached();
	}

	public FLink getDownLink() {
		return mDownLink;
	}

	public FLink getUpLink() {
		return mUpLink;
	}

	/** Clear all: the logger keeps no values to clear, the log file stays. */
	public void resetValues() {
	}
}
