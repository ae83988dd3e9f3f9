package de.jallefen.com;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Splits the received bytes (one char per byte) into lines and hands every
 * complete line, including its separator, to {@link #useString(String)}.
 */
public abstract class FParserSeparator implements FDataConsumer {

	private final String mSeparator;
	private final StringBuilder mBuffer = new StringBuilder();
	/** the link this parser sends through */
	private FLink mLink;

	public FParserSeparator() {
		this("\n");
	}

	public FParserSeparator(String pSeparator) {
		mSeparator = pSeparator;
	}

	public abstract void useString(String pString);

	@Override
	public void consume(IoBuffer pBytes) throws IOException {
		byte[] tBytes = new byte[pBytes.remaining()];
		pBytes.get(tBytes);
		List<String> tLines = new ArrayList<String>();
		synchronized (mBuffer) {
			// Starts early enough to find a separator split across chunks: with "\r\n" and "ab\r"
			// buffered, the search starts at 2.
			int tFrom = Math.max(0, mBuffer.length() - mSeparator.length() + 1);
			// ISO-8859-1 maps each byte to one char, so send turns lines back into the same bytes.
			mBuffer.append(new String(tBytes, StandardCharsets.ISO_8859_1));
			int tPos;
			// Text after the last separator stays buffered for the next chunk.
			while ((tPos = mBuffer.indexOf(mSeparator, tFrom)) >= 0) {
				int tEnd = tPos + mSeparator.length();
				tLines.add(mBuffer.substring(0, tEnd));
				mBuffer.delete(0, tEnd);
				tFrom = 0;
			}
		}
		// lines are handed on outside the lock, useString may wait for other threads
		for (String tLine : tLines)
			useString(tLine);
	}

	/** Sends the string through the link this parser is bound to. */
	public void send(String pString) throws IOException {
		getDownLink().send(pString.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** @return the bound link; a new one is created if there is none */
	public synchronized FLink getDownLink() {
		if (mLink == null)
			mLink = new FLink(this);
		return mLink;
	}

	/** Binds this parser to the link, unless it is bound already. */
	synchronized void bind(FLink pLink) {
		// The first link wins; later links still feed this parser but are not sent through.
		if (mLink == null)
			mLink = pLink;
	}
}
