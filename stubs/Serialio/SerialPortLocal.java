// Stand-in for the commercial Serialio library, written from its callers
// (FSerialPort, FSerialPortStateChangeCheck); it hands the real serial I/O on to jSerialComm.
package Serialio;

import java.io.IOException;

import com.fazecast.jSerialComm.SerialPort;

/**
 * A local serial port, opened with the settings of a {@link SerialConfig}.
 * Ports without modem lines (ptys) read the lines as false and ignore DTR/RTS.
 */
public class SerialPortLocal {

	private static final int[] sStopBits = { SerialPort.ONE_STOP_BIT, SerialPort.TWO_STOP_BITS };
	private static final int[] sFlowControl = { SerialPort.FLOW_CONTROL_DISABLED,
			SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED,
			SerialPort.FLOW_CONTROL_CTS_ENABLED | SerialPort.FLOW_CONTROL_RTS_ENABLED,
			SerialPort.FLOW_CONTROL_DSR_ENABLED | SerialPort.FLOW_CONTROL_DTR_ENABLED };

	final SerialPort mPort;
	volatile boolean mReadSinceRxBufCheck;
	volatile boolean mSendSinceTxBufEmpty;

	/** Opens the port named in the config. */
	public SerialPortLocal(SerialConfig pConfig) throws IOException {
		try {
			mPort = SerialPort.getCommPort(pConfig.getPortName());
		} catch (RuntimeException tEx) {
			throw new IOException("Cannot open serial port " + pConfig.getPortName() + ": " + tEx.getMessage());
		}
		apply(pConfig);
		if (!mPort.openPort(0, pConfig.getTxLen(), 4096))
			throw new IOException("Cannot open serial port " + pConfig.getPortName() + " (error "
					+ mPort.getLastErrorCode() + ")");
		mPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
	}

	/** @return the names of the serial ports of the system */
	public static String[] getPortList() throws IOException {
		SerialPort[] tPorts = SerialPort.getCommPorts();
		String[] tNames = new String[tPorts.length];
		for (int i = 0; i < tPorts.length; i++)
			tNames[i] = tPorts[i].getSystemPortName();
		return tNames;
	}

	/** Applies the settings to the open port. */
	public void configure(SerialConfig pConfig) throws IOException {
		if (!apply(pConfig))
			throw new IOException("Cannot configure serial port " + pConfig.getPortName());
	}

	private boolean apply(SerialConfig pConfig) {
		boolean tOk = mPort.setComPortParameters(pConfig.getBitRateValue(), pConfig.getDataBits() + 5,
				sStopBits[pConfig.getStopBits()], pConfig.getParity());
		return mPort.setFlowControl(sFlowControl[pConfig.getHandshake()]) && tOk;
	}

	public void setDTR(boolean pOn) throws IOException {
		if (pOn)
			mPort.setDTR();
		else
			mPort.clearDTR();
	}

	public void setRTS(boolean pOn) throws IOException {
		if (pOn)
			mPort.setRTS();
		else
			mPort.clearRTS();
	}

	public boolean sigCD() throws IOException {
		return mPort.getDCD();
	}

	public boolean sigCTS() throws IOException {
		return mPort.getCTS();
	}

	public boolean sigDSR() throws IOException {
		return mPort.getDSR();
	}

	/** @return true if bytes were read since the last clear */
	public boolean readSinceRxBufCheck() {
		return mReadSinceRxBufCheck;
	}

	public void clearReadSinceRxBufCheck() {
		mReadSinceRxBufCheck = false;
	}

	/** @return true if bytes were sent since the last clear */
	public boolean sendSinceTxBufEmpty() {
		return mSendSinceTxBufEmpty;
	}

	public void clearSendSinceTxBufEmpty() {
		mSendSinceTxBufEmpty = false;
	}

	public void close() throws IOException {
		mPort.closePort();
	}
}
