package de.jallefen.plugins.port.serial;

/**
 * Is told when the state lines or the buffers of a serial port change.
 */
public interface ISerialPortStateChangeListener {

	void sigCD();

	void sigCTS();

	void sigDSR();

	void sigRing();

	void sigBreak();

	/**
	 * pActive is the new state; the line signals pass none.
	 */
	void sigRx(boolean pActive);

	void sigTx(boolean pActive);

	void sigRxOverflow();

	void sigOverrun();

	void sigParityErr();

	void sigFrameErr();
}
