/*
 * Runs one daemon polling thread per port given to setPort. Each pass compares the CD, CTS and DSR
 * lines and the receive and send activity flags with their last seen values, notifies the
 * listeners only when one changed, then sleeps for the interval. The listener list is
 * copy-on-write, so listeners can be added or removed while a pass is notifying.
 */
package de.jallefen.plugins.port.serial;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Polls the state lines and the buffer activity of an open serial port and tells
 * the listeners what changed. Runs while a port is set.
 */
public class FSerialPortStateChangeCheck implements Runnable {

	private final List<ISerialPortStateChangeListener> mListeners = new CopyOnWriteArrayList<ISerialPortStateChangeListener>();
	/**
	 * Milliseconds between passes; volatile, so a change takes effect from the next sleep.
	 */
	private volatile long mInterval = 100;
	private volatile SerialPortLocal mPort;
	private Thread mThread;

	public FSerialPortStateChangeCheck() {
	}

	public void addStateChangeListener(ISerialPortStateChangeListener pListener) {
		mListeners.add(pListener);
	}

	public void removeStateChangeListener(ISerialPortStateChangeListener pListener) {
		mListeners.remove(pListener);
	}

	public long getStateChangeInterval() {
		return mInterval;
	}

	public void setStateChangeInterval(long pInterval) {
		mInterval = pInterval;
	}

	/** Starts checking pPort; null stops it. */
	public synchronized void setPort(SerialPortLocal pPort) {
		// Set before the old thread is interrupted, so that thread sees a different port at its
		// loop check and stops even if the interrupt misses its sleep.
		mPort = pPort;
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		if (pPort != null) {
			mThread = new Thread(this, "SerialStateCheck");
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	@Override
	public void run() {
		boolean tCD = false, tCTS = false, tDSR = false, tRx = false, tTx = false;

		// The tPort == mPort check ends the loop as soon as setPort installs another port or null.
		for (SerialPortLocal tPort = mPort; tPort != null && tPort == mPort; tPort = mPort) {
			try {
				// ptys have no modem lines: their reads fail or stay false
				try {
					// All lines start as false, so a line that is already high is reported once on
					// the first pass. These listener calls only signal that a line flipped; the
					// listener has to read the new state itself.
					if (tPort.sigCD() != tCD) {
						tCD = !tCD;
						for (ISerialPortStateChangeListener tListener : mListeners)
							tListener.sigCD();
					}
					if (tPort.sigCTS() != tCTS) {
						tCTS = !tCTS;
						for (ISerialPortStateChangeListener tListener : mListeners)
							tListener.sigCTS();
					}
					if (tPort.sigDSR() != tDSR) {
						tDSR = !tDSR;
						for (ISerialPortStateChangeListener tListener : mListeners)
							tListener.sigDSR();
					}
				} catch (IOException tEx) {
				}

				// The Rx and Tx listeners get the new state. The flags are cleared after each
				// check, so a pass with activity reads true and an idle pass reads false: a burst
				// of reads gives one sigRx(true), then sigRx(false) one idle pass later.
				if (tPort.readSinceRxBufCheck() != tRx) {
					tRx = !tRx;
					for (ISerialPortStateChangeListener tListener : mListeners)
						tListener.sigRx(tRx);
				}
				tPort.clearReadSinceRxBufCheck();

				if (tPort.sendSinceTxBufEmpty() != tTx) {
					tTx = !tTx;
					for (ISerialPortStateChangeListener tListener : mListeners)
						tListener.sigTx(tTx);
				}
				tPort.clearSendSinceTxBufEmpty();

				Thread.sleep(mInterval);
			} catch (InterruptedException tEx) {
				// An interrupt from setPort during the sleep ends the thread at once.
				return;
			}
		}
	}
}
