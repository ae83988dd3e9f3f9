/*
 * Wraps a Serialio serial port as a port plugin. Static helpers list candidate device names, and
 * each instance keeps a SerialConfig that every setter updates and pushes to the open native port.
 * Connecting creates the streams and starts a read thread. That thread polls the input, counts
 * bytes, notifies listeners and hands each chunk to a helper thread that forwards it to the up
 * link. Outgoing data arrives through consume and is written to the output stream. Disconnecting
 * sets a stop flag, closes the streams and waits until the read thread clears mThread.
 */
package de.jallefen.plugins.port.serial;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import de.jallefen.app.EAppPlatform;
import de.jallefen.app.FApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.FAbstractPort;
import de.jallefen.plugins.port.IPortListener;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class FSerialPort extends FAbstractPort implements Runnable {

    /**
     * Returned as is by getBaudRates, so every caller shares this one array and a change to an
     * element is seen by all.
     */
    private static final int[] sBaudRates = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };

    public static int[] getBaudRates() {
        return sBaudRates;
    }

    /**
     * Collects readable entries of a vendor folder first, then probes numbered nodes 0 to 254 for
     * each standard prefix in the order listed, keeping only nodes that exist and are readable;
     * for example "/dev/ttyUSB0" is added only if that node is present.
     */
    private static String[] getLinuxPorts() {
        // Vendor specific ports
        List<String> tPorts = new ArrayList<String>();
        File tFolder = new File("/dev/jallefen/");

        if (tFolder.exists()) {
            for (File tFile : tFolder.listFiles()) {
                if (tFile.canRead())
                    tPorts.add(tFile.getAbsolutePath());
            }
        }

        // Standard ports
        String[] tPossiblePorts = new String[] { "/dev/ttyACM", "/dev/ttyS", "/dev/ttyUSB", "/dev/rfcomm",
                                      "/dev/tty_UBLOX", "/dev/tty_MAMBO2", "/dev/tty_FOX",
                                      "/dev/tty_SAMBA" };

        for (String tCheckPort : tPossiblePorts) {
            for (int i = 0; i < 255; i++) {
                File tNode = new File(tCheckPort + i);

                if (tNode.exists() && tNode.canRead())
                    tPorts.add(tCheckPort + i);
            }
        }

        return tPorts.toArray(new String[tPorts.size()]);
    }

    /**
     * Linux scans device nodes directly; other platforms ask Serialio, and if that throws, the
     * error is printed and an empty array is returned instead of propagating.
     */
    public static String[] getPortNames() {
        // On Linux the device nodes are scanned directly
        if (FApp.getPlatform() == EAppPlatform.LINUX) {
            return getLinuxPorts();
        }

        try {
            return SerialPortLocal.getPortList();
        } catch (IOException tException) {
            // TODO log exception
            tException.printStackTrace();
        }

        return new String[0];
    }

    private final SerialConfig mConfig;
    /**
     * Non-null while a read thread is running; the read thread sets it to null on exit, and
     * doCloseStreams waits for that.
     */
    public Thread mThread;
    /**
     * Set to ask the read loop to end; doConnectPort resets it before starting a new thread.
     */
    public boolean mStopThread;
    protected InputStream mDeviceInputStream;
    protected OutputStream mDeviceOutputStream;
    FLogger mLogger = FLoggerFactory.getLogger(getClass());
    /**
     * Running byte totals passed to listeners; no method here resets them.
     */
    long mSentDataCount;
    long mReceivedDataCount;
    private SerialPortLocal mPort;
    private FSerialPortStateChangeCheck mStateChangeCheck = new FSerialPortStateChangeCheck();

    /**
     * Defaults are library codes written straight into the config; openPort overwrites all of them
     * except the transmit length from the settings.
     */
    public FSerialPort() {
        mConfig = new SerialConfig();
        mConfig.setBitRate(11);
        mConfig.setParity(0);
        mConfig.setDataBits(3);
        mConfig.setStopBits(0);
        mConfig.setHandshake(0);
        mConfig.setTxLen(1024);
    }

    @Override
    public void addStateChangeListener(ISerialPortStateChangeListener pListener) {
        mStateChangeCheck.addStateChangeListener(pListener);
    }

    @Override
    public void removeStateChangeListener(ISerialPortStateChangeListener pListener) {
        mStateChangeCheck.removeStateChangeListener(pListener);
    }

    @Override
    public long getStateChangeInterval() {
        return mStateChangeCheck.getStateChangeInterval();
    }

    @Override
    public void setStateChangeInterval(long pInterval) {
        mStateChangeCheck.setStateChangeInterval(pInterval);
    }

    public SerialConfig getConfig() {
        return mConfig;
    }

    public SerialPortLocal getPort() {
        return mPort;
    }



    protected InputStream getInputStream() {
        return mDeviceInputStream;
    }



    protected OutputStream getOutputStream() {
        return mDeviceOutputStream;
    }



    @Override
    protected void doClosePort() throws IOException {
        // The null check makes a repeated close a no-op, and the state checker is detached
        // together with the port.
        if (mPort != null) {
            mPort.close();
            mPort = null;

            mStateChangeCheck.setPort(null);
        }
    }



    @Override
    protected void doCreatePort() throws IOException {
        // The native port is built from mConfig, so the port name and line settings must already
        // be stored there.
        mPort = new SerialPortLocal(mConfig);
        mPort.setDTR(true);
        mStateChangeCheck.setPort(mPort);
    }



    /**
     * Streams are created only when a native port exists; if the input stays null, the read loop
     * exits at once.
     */
    protected void doCreateStreams() throws IOException {
        if (mPort != null) {
            mDeviceOutputStream = new SerOutputStream(mPort);
            mDeviceInputStream = new SerInputStream(mPort);
        }
    }



    /**
     * The order matters: the flag and the closed streams make the read loop leave, then the thread
     * is interrupted and polled every 10 ms. wait releases the monitor, so the read thread can
     * enter its synchronized block to clear mThread. If closing a stream throws, the method
     * returns without waiting.
     */
    private void doCloseStreams() {
        mStopThread = true;

        try {
            if (mDeviceOutputStream != null) {
                mDeviceOutputStream.flush();
                mDeviceOutputStream.close();
                mDeviceOutputStream = null;
            }

            if (mDeviceInputStream != null) {
                mDeviceInputStream.close();
                mDeviceInputStream = null;
            }

        } catch (Exception tException) {
            tException.printStackTrace();
            return;
        }

        // Wait until the read thread has finished
        synchronized (this) {
            while (mThread != null) {
                mThread.interrupt();

                try {
                    wait(10);
                } catch (InterruptedException tException) {
                    tException.printStackTrace();
                    return;
                }
            }
        }
    }



    @Override
    public void portCreate(String pName) throws Exception {
        super.portCreate(pName);

        // Stored in mConfig so that doCreatePort opens the device under this name.
        mConfig.setPortName(pName);
    }



    @Override
    public void portConnect() throws Exception {
        super.portConnect();
    }



    @Override
    public void portDisconnect() throws Exception {
        super.portDisconnect();
    }



    /**
     * Reports only that a native port exists, not that the streams or the read thread are running.
     */
    @Override
    public boolean portIsConnected() {
        return mPort != null;
    }



    @Override
    public boolean closePort() throws Exception {
        portDisconnect();
        return portIsConnected();
    }



    @Override
    public boolean openPort() throws Exception {
        // The settings must be an FSerialPortSettings, or the cast throws ClassCastException.
        FSerialPortSettings tSettings = (FSerialPortSettings) getSettings();

        portCreate(tSettings.getPortName());
        // Each setter stores its value in mConfig and reconfigures the port only when one already
        // exists, so values set before connecting take effect when the port is built from mConfig.
        setBaudRate(tSettings.getBaudRate().getValue());
        setBaudRate(tSettings.getBaudRate().getValue());
        setDataBits(tSettings.getDataBits().getValue());
        setStopBits(tSettings.getStopBits().getValue());
        setParity(tSettings.getParity().getValue());
        setFlowControl(tSettings.getFlowControl().getValue());
        setDTR(tSettings.isDtr());
        setRTS(tSettings.isRts());

        portConnect();
        return portIsConnected();
    }



    public void setDTR(boolean pDTR) throws IOException {
        if (mPort != null)
            mPort.setDTR(pDTR);
    }



    public void setRTS(boolean pRTS) throws IOException {
        if (mPort != null)
            mPort.setRTS(pRTS);
    }



    public boolean getCD() throws IOException {
        if (mPort != null)
            return mPort.sigCD();

        return false;
    }



    public boolean getCTS() throws IOException {
        if (mPort != null)
            return mPort.sigCTS();

        return false;
    }



    public boolean getDSR() throws IOException {
        if (mPort != null)
            return mPort.sigDSR();

        return false;
    }



    public void clearReadSinceRxBufCheck() {
        if (mPort != null)
            mPort.clearReadSinceRxBufCheck();
    }



    public void clearSendSinceTxBufEmpty() {
        if (mPort != null)
            mPort.clearSendSinceTxBufEmpty();
    }

    public boolean readSinceRxBufCheck() {
        if (mPort != null)
            return mPort.readSinceRxBufCheck();

        return false;
    }

    public boolean sendSinceTxBufEmpty() {
        if (mPort != null)
            return mPort.sendSinceTxBufEmpty();

        return false;
    }



    public int getBaudRate() {
        return mConfig.getBitRate();
    }



    /**
     * The whole config is re-applied to a live port, so a change to one field also re-sends the
     * others.
     */
    public void setBaudRate(int pBaudRate) throws IOException {
        mConfig.setBitRate(pBaudRate);

        if (mPort != null)
            mPort.configure(mConfig);
    }



    public int getDataBits() {
        return mConfig.getDataBits();
    }



    public void setDataBits(int pDataBits) throws IOException {
        mConfig.setDataBits(pDataBits);

        if (mPort != null)
            mPort.configure(mConfig);
    }



    public int getStopBits() {
        return mConfig.getStopBits();
    }



    public void setStopBits(int pStopBits) throws IOException {
        mConfig.setStopBits(pStopBits);

        if (mPort != null)
            mPort.configure(mConfig);
    }



    public int getParity() {
        return mConfig.getParity();
    }



    public void setParity(int pParity) throws IOException {
        mConfig.setParity(pParity);

        if (mPort != null)
            mPort.configure(mConfig);
    }



    public int getFlowControl() {
        return mConfig.getHandshake();
    }



    public void setFlowControl(int pFlowControl) throws IOException {
        mConfig.setHandshake(pFlowControl);

        if (mPort != null)
            mPort.configure(mConfig);
    }



    @Override
    public EPortTypes getPortType() {
        return EPortTypes.SERIAL;
    }



    @Override
    protected void doConnectPort() throws Exception {
        doCreateStreams();

        // Synchronized with the wait loop in doCloseStreams. The flag is reset before start, so a
        // flag left true by an earlier disconnect does not end the new loop immediately.
        synchronized (this) {
            mStopThread = false;
            mThread = new Thread(this, "READ_THREAD");
            mThread.start();
        }
    }



    @Override
    protected void doDisconnectPort() throws Exception {
        doCloseStreams();
    }



    @Override
    public void consume(IoBuffer pBytes) throws IOException {
        if (mDeviceOutputStream != null) {
            int tPos = pBytes.position();
            int tLim = pBytes.limit();
            int tCnt = tLim - tPos;

            if (pBytes.hasArray()) {
                mDeviceOutputStream.write(pBytes.array(), pBytes.arrayOffset() + tPos, tCnt);
                mSentDataCount += tCnt;
            } else {
                byte[] tBytes = new byte[tLim - tPos];
                pBytes.get(tBytes);
                mDeviceOutputStream.write(tBytes);
                mSentDataCount += tCnt;
            }

            for (IPortListener tListener : mListeners) {
                tListener.dataSent(mSentDataCount);
            }
        }

    }



    @Override
    public void run() {
        // Passes received data to the up link without blocking the read loop
        class SendThread extends Thread {
            private final Object mLock = new Object();
            private final LinkedList<byte[]> mBytes = new LinkedList<byte[]>();
            private boolean mDone = false;

            public SendThread(String pName) {
                super(pName);
            }

            @Override
            public void run() {
                while (true) {
                    byte[] tBytes = null;

                    synchronized (mLock) {
                        // Re-checks the condition after each wakeup; interrupts are ignored and
                        // waiting resumes.
                        while (!mDone && mBytes.isEmpty()) {
                            try {
                                mLock.wait();
                            } catch (InterruptedException tException) {
                                continue;
                            }
                        }

                        if (mDone)
                            return;

                        tBytes = mBytes.remove();
                    }

                    try {
                        // A failed send is printed and the loop goes on with the next chunk.
                        getUpLink().send(tBytes);
                    } catch (IOException tException) {
                        // TODO log exception
                        tException.printStackTrace();
                    }
                }
            }

            public void send(byte[] pBytes) {
                synchronized (mLock) {
                    mBytes.add(pBytes);
                    mLock.notifyAll();
                }
            }

            public void quit() {
                synchronized (mLock) {
                    mDone = true;
                    mLock.notifyAll();
                }
            }
        };

        int tByteCount = 0;
        SendThread tSendThread = new SendThread("FPort-SendThread");

        tSendThread.start();

        byte[] tBuffer = new byte[1024];
        int tAvail = 0;
        while (!mStopThread) {
            try {
                // Copied locally because doCloseStreams may null the field from another thread;
                // null means the streams were closed.
                InputStream tInput = mDeviceInputStream;

                if (tInput == null)
                    break;

                tAvail = tInput.available();

                if (tAvail > 0) {
                    // Sized to the available count, for example 37 bytes gives a 37-byte buffer.
                    // read may return fewer, so the exact count is copied out below.
                    tBuffer = new byte[tAvail];
                    tByteCount = tInput.read(tBuffer);

                    if (tByteCount < 0)
                        throw new EOFException();

                    mReceivedDataCount += tByteCount;

                    for (IPortListener tListener : mListeners) {
                        tListener.dataReceived(mReceivedDataCount);
                    }

                    byte[] tBytes = new byte[tByteCount];
                    System.arraycopy(tBuffer, 0, tBytes, 0, tByteCount);

                    // Chunks read after a stop was requested are not forwarded.
                    if (!mStopThread)
                        tSendThread.send(tBytes);

                    // Only runs after data was read; an interrupt from doCloseStreams during this
                    // sleep lands in the InterruptedException handler below.
                    Thread.sleep(10);
                }
            } catch (IOException tException1) {
                try {
                    // An error during a requested stop is expected and skipped. Otherwise the port
                    // is torn down here, and mThread is cleared first so that doCloseStreams' wait
                    // loop does not wait for this very thread.
                    if (!mStopThread) {
                        mLogger.error("IOException occured: {e1}", tException1);
                        mThread = null;
                        tSendThread.quit();

                        doCloseStreams();
                        doDisconnectPort();
                    }
                } catch (Exception tException2) {
                    mLogger.error("Exception occured: {e2}", tException2);
                    tException2.printStackTrace();
                }

                // On every error path, mThread is cleared, the helper is stopped and waiters are
                // woken before returning.
                synchronized (this) {
                    mThread = null;
                    tSendThread.quit();
                    notifyAll();
                }

                return;

            } catch (InterruptedException tException) {
                // The interrupt is printed and the loop re-checks the stop flag.
                tException.printStackTrace();
            }
        }

        // Normal exit after a stop request or closed input, with the same cleanup as the error
        // path.
        synchronized (this) {
            mThread = null;
            tSendThread.quit();
            notifyAll();
        }
    }
}
