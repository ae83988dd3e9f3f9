package de.jallefen.com;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Hands every byte to {@link #useByte(byte)}; bytes it does not take are collected
 * into lines, which go to {@link #useString(String)} at once at each "\n".
 */
public abstract class FByteParser implements FDataConsumer {

	private final StringBuilder mLine = new StringBuilder();

	/** @return true if the byte was consumed */
	public abstract boolean useByte(byte pByte);

	/** @param pString the line including its line end */
	public abstract boolean useString(String pString);

	@Override
	public void consume(IoBuffer pBytes) throws IOException {
		// Locks the line buffer so concurrent calls do not mix bytes within one line.
		synchronized (mLine) {
			while (pBytes.hasRemaining()) {
				byte tByte = pBytes.get();
				if (useByte(tByte))
					continue;
				// Each byte becomes one char from 0 to 255, so multi-byte UTF-8 characters are not
				// decoded.
				mLine.append((char) (tByte & 0xFF));
				// A line without "\n" stays buffered until a later call ends it.
				if (tByte == '\n') {
					String tLine = mLine.toString();
					mLine.setLength(0);
					useString(tLine);
				}
			}
		}
	}
}
