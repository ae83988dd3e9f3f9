// Stand-in for the commercial Serialio library, written from its callers
// (FSerialPort); it hands the real serial I/O on to jSerialComm.
package Serialio;

/**
 * The settings of a serial port, kept as Serialio codes: bit rate 0..13 (110 ..
 * 460800 bit/s), parity 0..4 (none, odd, even, mark, space), data bits 0..3 (5..8),
 * stop bits 0..1 (1, 2), handshake 0..3 (none, XON/XOFF, CTS/RTS, DSR/DTR).
 */
public class SerialConfig {

	private static final int[] sBitRates = { 110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600,
			115200, 230400, 460800 };

	private String mPortName = "";
	private int mBitRate = 7;
	private int mParity = 0;
	private int mDataBits = 3;
	private int mStopBits = 0;
	private int mHandshake = 0;
	private int mTxLen = 4096;

	public SerialConfig() {
	}

	String getPortName() {
		return mPortName;
	}

	public void setPortName(String pName) {
		mPortName = pName;
	}

	public int getBitRate() {
		return mBitRate;
	}

	public void setBitRate(int pCode) {
		mBitRate = pCode;
	}

	/** @return the bit rate in bits per second */
	int getBitRateValue() {
		return sBitRates[mBitRate];
	}

	public int getParity() {
		return mParity;
	}

	public void setParity(int pCode) {
		mParity = pCode;
	}

	public int getDataBits() {
		return mDataBits;
	}

	public void setDataBits(int pCode) {
		mDataBits = pCode;
	}

	public int getStopBits() {
		return mStopBits;
	}

	public void setStopBits(int pCode) {
		mStopBits = pCode;
	}

	public int getHandshake() {
		return mHandshake;
	}

	public void setHandshake(int pCode) {
		mHandshake = pCode;
	}

	int getTxLen() {
		return mTxLen;
	}

	/** Sets the size of the transmit buffer. */
	public void setTxLen(int pLen) {
		mTxLen = pLen;
	}
}
