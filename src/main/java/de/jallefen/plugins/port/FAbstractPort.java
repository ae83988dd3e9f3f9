package de.jallefen.plugins.port;

import de.jallefen.com.FDataConsumer;
import de.jallefen.com.FLink;
import de.jallefen.plugins.port.serial.ISerialPortStateChangeListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * A port to a device. What the device sends is sent on the port's up-link;
 * what views send to the up-link reaches the port through {@link #consume}.
 */
public abstract class FAbstractPort implements FDataConsumer {

	/**
	 * Copy-on-write, so a listener may be added while another thread fires an event and no
	 * ConcurrentModificationException occurs.
	 */
	protected List<IPortListener> mListeners = new CopyOnWriteArrayList<IPortListener>();

	private final FLink mUpLink;
	private FAbstractPortSettings mSettings;
	private String mPortName = "";
	/**
	 * Volatile, so portIsConnected sees a change made on another thread.
	 */
	private volatile boolean mConnected = false;

	public FAbstractPort() {
		super();

		mUpLink = new FLink(this);
	}

	public void addListener(IPortListener pListener) {
		mListeners.add(pListener);
	}

	public void fireDataReceived(long pCount) {
		for (IPortListener tListener : mListeners) {
			tListener.dataReceived(pCount);
		}
	}

	public void fireDataSent(long pCount) {
		for (IPortListener tListener : mListeners) {
			tListener.dataSent(pCount);
		}
	}

	public void firePortException(Throwable pCause) {
		for (IPortListener tListener : mListeners) {
			tListener.portException(this, pCause);
		}
	}

	public FLink getUpLink() {
		return mUpLink;
	}

	public void setSettings(FAbstractPortSettings pSettings) {
		mSettings = pSettings;
	}

	public FAbstractPortSettings getSettings() {
		return mSettings;
	}

	public String getPortName() {
		return mPortName;
	}

	/** Names the port; it is opened by {@link #portConnect()}. */
	public void portCreate(String pName) throws Exception {
		mPortName = pName;
	}

	/** Opens and connects the port, then tells the listeners. */
	public void portConnect() throws Exception {
		// If create or connect fails, the port is closed and the exception rethrown; the flag
		// stays false and no listener is told.
		try {
			doCreatePort();
			doConnectPort();
		} catch (Exception tException) {
			doClosePort();
			throw tException;
		}
		mConnected = true;
		for (IPortListener tListener : mListeners) {
			tListener.portConnected(this);
		}
	}

	/** Disconnects and closes the port; the listeners are told if it was connected. */
	public void portDisconnect() throws Exception {
		// The flag is cleared first, so the port reads as closed during teardown. Close runs even
		// if disconnect throws, and listeners are told only once, when it was connected.
		boolean tWasConnected = mConnected;
		mConnected = false;
		try {
			try {
				doDisconnectPort();
			} finally {
				doClosePort();
			}
		} finally {
			if (tWasConnected) {
				for (IPortListener tListener : mListeners) {
					tListener.portDisconnected(this);
				}
			}
		}
	}

	public boolean portIsConnected() {
		return mConnected;
	}

	public abstract boolean openPort() throws Exception;

	public abstract boolean closePort() throws Exception;

	protected abstract void doCreatePort() throws Exception;

	protected abstract void doClosePort() throws Exception;

	protected abstract void doConnectPort() throws Exception;

	protected abstract void doDisconnectPort() throws Exception;

	public abstract EPortTypes getPortType();

	/** Writes the bytes to the device. */
	@Override
	public abstract void consume(IoBuffer pBytes) throws IOException;

	/**
	 * The state-change methods do nothing here, and the interval is 0.
	 */
	public void addStateChangeListener(ISerialPortStateChangeListener pListener) {
	}

	public void removeStateChangeListener(ISerialPortStateChangeListener pListener) {
	}

	public long getStateChangeInterval() {
		return 0;
	}

	public void setStateChangeInterval(long pInterval) {
	}
}
