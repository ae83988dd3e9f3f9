// Stand-in for the commercial Serialio library, written from its callers
// (FSerialPort); it hands the real serial I/O on to jSerialComm.
package Serialio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a serial port; a write returns when all bytes were handed to the port.
 */
public class SerOutputStream extends OutputStream {

	private final SerialPortLocal mPort;
	private volatile boolean mClosed;

	public SerOutputStream(SerialPortLocal pPort) {
		mPort = pPort;
	}

	@Override
	public void write(int pByte) throws IOException {
		write(new byte[] { (byte) pByte }, 0, 1);
	}

	@Override
	public void write(byte[] pBytes, int pOffset, int pLength) throws IOException {
		if (mClosed)
			throw new IOException("Serial port closed");
		while (pLength > 0) {
			int tCount = mPort.mPort.writeBytes(pBytes, pLength, pOffset);
			if (tCount < 0)
				throw new IOException("Serial port write failed");
			pOffset += tCount;
			pLength -= tCount;
		}
		mPort.mSendSinceTxBufEmpty = true;
	}

	/** Closes the stream; the port stays open. */
	@Override
	public void close() throws IOException {
		mClosed = true;
	}
}
