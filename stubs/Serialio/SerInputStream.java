// Stand-in for the commercial Serialio library, written from its callers
// (FSerialPort); it hands the real serial I/O on to jSerialComm.
package Serialio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from a serial port. {@link #available()} does not block; a read blocks
 * until at least one byte came.
 */
public class SerInputStream extends InputStream {

	private final SerialPortLocal mPort;
	private volatile boolean mClosed;

	public SerInputStream(SerialPortLocal pPort) throws IOException {
		mPort = pPort;
	}

	@Override
	public int available() throws IOException {
		int tCount = mClosed ? -1 : mPort.mPort.bytesAvailable();
		if (tCount < 0)
			throw new IOException("Serial port closed");
		return tCount;
	}

	@Override
	public int read() throws IOException {
		byte[] tByte = new byte[1];
		return read(tByte, 0, 1) < 0 ? -1 : tByte[0] & 0xff;
	}

	@Override
	public int read(byte[] pBytes, int pOffset, int pLength) throws IOException {
		if (mClosed)
			throw new IOException("Serial port closed");
		if (pLength == 0)
			return 0;
		int tCount = mPort.mPort.readBytes(pBytes, pLength, pOffset);
		if (tCount < 0)
			throw new IOException("Serial port read failed");
		mPort.mReadSinceRxBufCheck = true;
		return tCount;
	}

	/** Closes the stream; the port stays open. */
	@Override
	public void close() throws IOException {
		mClosed = true;
	}
}
