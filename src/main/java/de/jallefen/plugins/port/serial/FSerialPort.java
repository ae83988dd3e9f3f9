/*
 * Drives one serial port, either real hardware opened through the Serialio library or a
 * file-backed loopback, and moves bytes between it and the port's up link. Port settings live in
 * one SerialConfig; each setter stores into it and reconfigures the device only once a port object
 * exists. Connecting creates the device streams and starts a reading thread, which polls the input
 * stream and hands each chunk to a helper thread that forwards it to the up link. Outgoing data
 * arrives through consume and is written straight to the output stream. Disconnecting sets a stop
 * flag, closes the streams and waits for the reading thread to clear its own reference.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.mina.core.buffer.IoBuffer;

/** Class for handling local serial port hardware. */
public class FSerialPort extends FAbstractPort implements
        Runnable {

    /**
     * Counts constructed instances; the current count forms the suffix of the loopback port name
     * and of its backing file name, so both depend on how many instances exist at the time they
     * are used.
     */
    private static int INSTANCE = 0;

    /** Supported baud rates (SerialConfig bit rate codes) */
    private static final int[] sBaudRates =
    {
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13
    };

    /***************************************************************************
     * Return supported baud rates.
     * 
     * @return Supported baud rates
     **************************************************************************/
    public static int[] getBaudRates ()
    {
        // Returns the shared array itself, so a caller that writes into it changes the list for
        // every later caller.
        return FSerialPort.sBaudRates;
    }

    /***************************************************************************
     * Probe the Linux system for available ports
     * @return The available ports
     **************************************************************************/
    private static String[] getLinuxPorts ()
    {
        // Entries from the dedicated folder come first, then the probed device nodes, keeping that
        // priority order in the returned array.
        List<String> tPorts = new ArrayList<> ();
        
        /*
         * First priority: use the readable nodes
         * in the /dev/jallefen/ folder
         */
        File tFolder = new File ("/dev/jallefen/");
        if (tFolder.exists ()) {
            // listFiles returns null when the path is not a readable directory, and requireNonNull
            // then throws a NullPointerException instead of skipping the folder.
            for (File tFile: Objects.requireNonNull(tFolder.listFiles())) {
                if (tFile.canRead()) {
                    tPorts.add (tFile.getAbsolutePath());
                }
            }
        }

        String[] tPossiblePorts =
        {
            "/dev/ttyACM",
            "/dev/ttyS",
            "/dev/ttyUSB",
            "/dev/rfcomm",

            // for uBlox GPS dongles:
            "/dev/tty_UBLOX",

            "/dev/tty_MAMBO2",
            "/dev/tty_FOX",
            "/dev/tty_SAMBA",
        };
        
        /*
         * Second priority: probe a wellknown list of ports
         */
        for (String tCheckPort: tPossiblePorts) {
            // Suffixes 0 to 254 are tried for each prefix, so eight prefixes cost 2040 existence
            // checks; a node is listed only if it both exists and is readable, e.g.
            // "/dev/ttyUSB0".
            for (int i=0;i<255;i++) {
                File tNode =  new File (tCheckPort + i);
                if (tNode.exists() && tNode.canRead()) {
                    tPorts.add (tCheckPort + i);
                }
            }
        }
        return tPorts.toArray (new String[] {});
    }

    /***************************************************************************
     * Return available serial ports on the system.
     * 
     * @return Array of serial ports available
     **************************************************************************/
    public static String[] getPortNames ()
    {
        // The loopback name is always the first entry, so the list is never empty even when no
        // hardware is found or probing fails.
        List<String> tPorts =  new ArrayList<> ();
        tPorts.add ("LOOPBACK"+ FSerialPort.INSTANCE);
        try {
            if (FApp.getPlatform () == EAppPlatform.LINUX) {
                // On Linux the device tree is probed directly; on other platforms the Serialio
                // library supplies the list.
                Collections.addAll (tPorts, FSerialPort.getLinuxPorts ());
            } else {
                Collections.addAll (tPorts, SerialPortLocal.getPortList ());
            }
        } catch (IOException tEx) {
            // ignore
            tEx.printStackTrace ();
        }
        // When the library call throws, the names gathered before the failure, at least the
        // loopback one, are still returned.
        return tPorts.toArray (new String[] {});
    }

    /** Own serial config object */
    private final SerialConfig mConfig;

    /** Serial port pointer */
    private SerialPortLocal    mPort;

    /** Thread reading output from this serial port */
    public Thread mThread;

    /**
     * Indicator if the thread should be stopped
     */
    public boolean mStopThread;

    /** Deivce input stream */
    protected InputStream  mDeviceInputStream;

    /** Device ouput stream */
    protected OutputStream mDeviceOutputStream;

    /** Logger pointer */
    FLogger mLogger = FLoggerFactory.getLogger (getClass ());

    /** Amount of data sent */
    long mSentDataCount;
    
    /** Amount of data received */
    long mReceivedDataCount;
    
    /**
     * State change check
     */
    private FSerialPortStateChangeCheck mStateChangeCheck = new FSerialPortStateChangeCheck ();

    /**
     * Constructs a new JALLEFEN Serial port object.
     */
    public FSerialPort ()
    {
        // Each instance owns its config; the port name is filled in later by portCreate, before
        // any device is opened.
        this.mConfig = new SerialConfig ();

        // default port configuration
        this.mConfig.setBitRate (11);
        this.mConfig.setParity (0);
        this.mConfig.setDataBits (3);
        this.mConfig.setStopBits (0);
        this.mConfig.setHandshake (0);
        // Transmit length is 1 << 10, that is 1024.
        this.mConfig.setTxLen (1 << 10);

        // Incremented after the config is set up, so this instance's number is the count including
        // itself.
        FSerialPort.INSTANCE++;
    }

    /**
     * Add state change listener
     * 
     * @param pListener
     *            Listener
     */
    @Override
    public void addStateChangeListener (final ISerialPortStateChangeListener pListener)
    {
        this.mStateChangeCheck.addStateChangeListener (pListener);
    }

    /**
     * Remove state change listener
     * 
     * @param pListener
     *            Listener
     */
    @Override
    public void removeStateChangeListener (final ISerialPortStateChangeListener pListener)
    {
        this.mStateChangeCheck.removeStateChangeListener (pListener);
    }

    /**
     * Get interval of checking for state change
     * 
     * @return Interval
     */
    @Override
    public long getStateChangeInterval ()
    {
        return this.mStateChangeCheck.getStateChangeInterval ();
    }

    /**
     * Set interval of checking for state change
     * 
     * @param pInterval
     *            Interval
     */
    @Override
    public void setStateChangeInterval (final long pInterval)
    {
        this.mStateChangeCheck.setStateChangeInterval (pInterval);
    }

    /**
     * @return Returns the config.
     */
    public SerialConfig getConfig ()
    {
        return this.mConfig;
    }

    /**
     * @return Returns the port (returns null if not yet connected).
     */
    public SerialPortLocal getPort ()
    {
        return this.mPort;
    }

    /**
     * @return Returns the device input stream.
     */
    protected InputStream getInputStream ()
    {
        return this.mDeviceInputStream;
    }

    /**
     * @return Returns the device output stream.
     */
    protected OutputStream getOutputStream ()
    {
        return this.mDeviceOutputStream;
    }

    /* ************************************************************************
     * PROTECTED METHODS
     * ***********************************************************************/

    @Override
    protected void doClosePort ()
    {
        try {
            if (this.mPort != null) {
                // mPort is cleared after a successful close so portIsConnected reports false and
                // the setters stop reconfiguring a dead device.
                this.mPort.close ();
                this.mPort = null;
                this.mStateChangeCheck.setPort (null);
            }
        } catch (final Exception tEx) {
            this.mLogger.error ("Exception occured: {e}",tEx);
            // On a failed close the state checker is still detached, but mPort keeps its old
            // reference.
            this.mStateChangeCheck.setPort (null);
        }
    }

    @Override
    protected void doCreatePort () throws IOException
    {
        try {
            // Loopback names never open hardware; mPort stays null and doCreateStreams falls back
            // to the temporary file.
            if (!this.getPortName ().startsWith ("LOOPBACK")) {
                this.mPort = new SerialPortLocal (this.mConfig);
                // The state checker is pointed at the new port before DTR is raised, so a failure
                // in setDTR still leaves it attached.
                this.mStateChangeCheck.setPort (this.mPort);

                this.mPort.setDTR (true);
            }
        } catch (IOException tEx) {
            this.mLogger.error ("Exception occured: {e}",tEx);

            // if we come here something failed; close the port if it was created
            try {
                if (this.mPort != null) {
                    this.mPort.close ();
                }
            } catch (IOException tEx1) {
                // A failure while closing the half-opened port is wrapped unchecked and replaces
                // the original IOException.
                throw new RuntimeException (tEx1);
            }
            throw tEx;
        }
    }

    /**
     * Hardware streams take priority; the loopback branch opens the same file for writing and
     * reading, so bytes written by consume are read back by the reading thread. If neither case
     * applies the stream fields keep their previous values.
     */
    protected void doCreateStreams () throws IOException
    {
        if (this.mPort != null) {
            // get output stream
            this.mDeviceOutputStream = new SerOutputStream (this.mPort);

            // get input stream for user thread
            this.mDeviceInputStream = new SerInputStream (this.mPort);
        } else if (this.getPortName ().startsWith ("LOOPBACK")) {
            this.mDeviceOutputStream = new FileOutputStream (".tmpfile."
                    + FSerialPort.INSTANCE);
            this.mDeviceInputStream = new FileInputStream (".tmpfile."
                    + FSerialPort.INSTANCE);
        }
    }

    /**
     * Close the streams.
     */
    private void doCloseStreams ()
    {
        // Set first so the reading loop ends, and so an IOException caused by closing its input
        // stream takes the quiet exit instead of disconnecting again.
        this.mStopThread = true;

        try {
            if (this.mDeviceOutputStream != null) {
                // Flushed before closing so buffered outgoing bytes reach the device.
                this.mDeviceOutputStream.flush ();
                this.mDeviceOutputStream.close ();

                this.mDeviceOutputStream = null;
            }

            if (this.mDeviceInputStream != null) {
                this.mDeviceInputStream.close ();

                this.mDeviceInputStream = null;
            }
        } catch (final Exception tEx) {
            this.mLogger.error ("Exception occured: {e}",tEx);
            // After a close failure the method returns without waiting for the reading thread.
            return;
        }

        // wait until thread disappeared
        synchronized (this) {
            // run clears mThread and calls notifyAll when it leaves; the interrupt wakes its
            // Thread.sleep, and the 10 ms wait re-checks in case the notify was missed. When run
            // itself calls this method it has already cleared mThread, so it never waits on
            // itself.
            while (this.mThread != null) {
                this.mThread.interrupt ();

                try {
                    this.wait (10);
                } catch (InterruptedException tEx) {
                    this.mLogger.error ("Exception occured: {e}",tEx);
                    return;
                }
            }
        }
    }

    /* ************************************************************************
     * PUBLIC METHODS
     * ***********************************************************************/

    @Override
    public void portCreate (final String pName) throws Exception
    {
        super.portCreate (pName);
        // The name is copied into the config so a later SerialPortLocal is built for that port.
        this.mConfig.setPortName (pName);
    }

    @Override
    public void portConnect () throws Exception
    {
        super.portConnect ();
    }

    @Override
    public void portDisconnect () throws Exception
    {
        super.portDisconnect ();
    }

    @Override
    public boolean portIsConnected ()
    {
        // Connection state follows only mPort, so a loopback port reports false even while its
        // streams are open.
        return this.mPort != null;
    }

    @Override
    public boolean closePort () throws Exception
    {
        this.portDisconnect ();
        // Returns whether the port is still connected after the disconnect attempt, so true means
        // it stayed open.
        return this.portIsConnected ();
    }

    @Override
    public boolean openPort () throws Exception
    {
        // The settings object must be an FSerialPortSettings, otherwise the cast throws
        // ClassCastException.
        final FSerialPortSettings tSettings =
                (FSerialPortSettings) this.getSettings ();
        this.portCreate (tSettings.getPortName ());
        // Settings are applied before portConnect; while mPort is null they only update mConfig,
        // and DTR and RTS are skipped.
        this.setBaudRate (tSettings.getBaudRate ().getValue ());
        this.setBaudRate (tSettings.getBaudRate ().getValue ());
        this.setDataBits (tSettings.getDataBits ().getValue ());
        this.setStopBits (tSettings.getStopBits ().getValue ());
        this.setParity (tSettings.getParity ().getValue ());
        this.setFlowControl (tSettings.getFlowControl ().getValue ());
        this.setDTR (tSettings.isDtr ());
        this.setRTS (tSettings.isRts ());
        this.portConnect ();
        return this.portIsConnected ();
    }

    public void setDTR (final boolean pDTR) throws IOException
    {
        if (this.mPort != null) {
            this.mPort.setDTR (pDTR);
        }
    }

    public void setRTS (final boolean pRTS) throws IOException
    {
        if (this.mPort != null) {
            this.mPort.setRTS (pRTS);
        }
    }

    public boolean getCD () throws IOException
    {
        if (this.mPort != null) {
            // Without an open port every signal query below reports false rather than throwing.
            return this.mPort.sigCD ();
        }

        return false;
    }

    public boolean getCTS () throws IOException
    {
        if (this.mPort != null) {
            return this.mPort.sigCTS ();
        }

        return false;
    }

    public boolean getDSR () throws IOException
    {
        if (this.mPort != null) {
            return this.mPort.sigDSR ();
        }

        return false;
    }

    public void clearReadSinceRxBufCheck ()
    {
        if (this.mPort != null) {
            this.mPort.clearReadSinceRxBufCheck ();
        }
    }

    public void clearSendSinceTxBufEmpty ()
    {
        if (this.mPort != null) {
            this.mPort.clearSendSinceTxBufEmpty ();
        }
    }

    public boolean readSinceRxBufCheck ()
    {
        if (this.mPort != null) {
            return this.mPort.readSinceRxBufCheck ();
        }

        return false;
    }

    public boolean sendSinceTxBufEmpty ()
    {
        if (this.mPort != null) {
            return this.mPort.sendSinceTxBufEmpty ();
        }

        return false;
    }

    public int getBaudRate ()
    {
        // Returns the library's bit rate code as stored, the same kind of value listed by
        // getBaudRates, not a rate in bits per second.
        return this.mConfig.getBitRate ();
    }

    public void setBaudRate (final int pBaudRate) throws IOException
    {
        this.mConfig.setBitRate (pBaudRate);

        if (this.mPort != null) {
            // The whole config is reapplied, so every setter also resends parity, data bits, stop
            // bits and handshake.
            this.mPort.configure (this.mConfig);
        }
    }

    public int getDataBits ()
    {
        return this.mConfig.getDataBits ();
    }

    public void setDataBits (final int pDataBits) throws IOException
    {
        this.mConfig.setDataBits (pDataBits);

        if (this.mPort != null) {
            this.mPort.configure (this.mConfig);
        }
    }

    public int getStopBits ()
    {
        return this.mConfig.getStopBits ();
    }

    public void setStopBits (final int pStopBits) throws IOException
    {
        this.mConfig.setStopBits (pStopBits);

        if (this.mPort != null) {
            this.mPort.configure (this.mConfig);
        }
    }

    public int getParity ()
    {
        return this.mConfig.getParity ();
    }

    public void setParity (final int pParity) throws IOException
    {
        this.mConfig.setParity (pParity);

        if (this.mPort != null) {
            this.mPort.configure (this.mConfig);
        }
    }

    public int getFlowControl ()
    {
        return this.mConfig.getHandshake ();
    }

    public void setFlowControl (final int pFlowControl) throws IOException
    {
        this.mConfig.setHandshake (pFlowControl);

        if (this.mPort != null) {
            this.mPort.configure (this.mConfig);
        }
    }

    @Override
    public EPortTypes getPortType ()
    {
        return EPortTypes.SERIAL;
    }

    @Override
    protected void doConnectPort () throws Exception
    {
        // Streams must exist before the reading thread starts, because run ends at once when the
        // input stream is null.
        this.doCreateStreams ();

        // Synchronized so doCloseStreams sees the new thread reference and flag together with its
        // own wait loop.
        synchronized (this) {
            // start reading thread
            this.mStopThread = false;
            this.mThread = new Thread (this, "READ_THREAD");
            this.mThread.start ();
        }
    }

    @Override
    protected void doDisconnectPort ()
    {
        this.doCloseStreams ();
    }

    /**
     * Writes the bytes between position and limit. For example position 4 and limit 10 send 6
     * bytes from arrayOffset + 4 of a heap buffer; without a backing array get copies them and
     * advances the position. With no output stream the data is dropped and no listener is told.
     */
    @Override
    public void consume (final IoBuffer pBytes) throws IOException
    {
        if (this.mDeviceOutputStream != null) {
            int tPos = pBytes.position ();
            int tLim = pBytes.limit ();
            int tCnt = tLim - tPos;

            if (pBytes.hasArray ()) {
                this.mDeviceOutputStream.write (pBytes.array (),
                        pBytes.arrayOffset () + tPos, tCnt);
                // The counter is cumulative, so listeners receive the running total sent since
                // construction, not the size of this write.
                this.mSentDataCount = this.mSentDataCount + tCnt;
            } else {
                // transform it to byte array
                byte[] tBytes = new byte[tLim - tPos];
                pBytes.get (tBytes);

                // write data
                this.mDeviceOutputStream.write (tBytes);
                this.mSentDataCount = this.mSentDataCount + tCnt;
            }

            for (IPortListener tListener : mListeners) {
                tListener.dataSent (this.mSentDataCount);
            }
        }
    }

    /**
     * The reading thread's body. It polls available on the input stream, reads that many bytes,
     * reports the running received total to listeners and queues the bytes on a helper thread, so
     * a slow up link does not stall reading.
     */
    @Override
    public void run ()
    {
        /** Passes received data to the up link outside of the read loop */
        class SendThread
                extends Thread
        {

            private final Object mLock = new Object ();

            /**
             * FIFO queue of received chunks guarded by mLock; each array is handed to the up link
             * whole, in arrival order.
             */
            private final LinkedList<byte[]> mBytes = new LinkedList<> ();

            private boolean mDone = false;

            public SendThread (String pName)
            {
                super (pName);
            }

            @Override
            public void run ()
            {
                while (true) {
                    byte[] tBytes;
                    synchronized (this.mLock) {

                        // wait until we have something to send
                        while (!this.mDone && this.mBytes.isEmpty ()) {
                            try {
                                this.mLock.wait ();
                            } catch (final InterruptedException tEx) {
                                // ignore
                            }
                        }

                        // if we're done, quit
                        if (this.mDone) return;

                        // otherwise, send the next set of data
                        tBytes = this.mBytes.remove ();
                    }

                    // actually send the next set of data
                    try {
                        // Sending happens outside the lock, so the reading thread can keep queuing
                        // while the up link is busy; a failed send is logged and the next chunk is
                        // tried.
                        FSerialPort.this.getUpLink ().send (tBytes);
                    } catch (IOException ex) {
                        FSerialPort.this.mLogger.error ("Exception occured: {e}", ex);
                    }
                }
            }

            public void send (byte[] pBytes)
            {
                synchronized (this.mLock) {
                    this.mBytes.add (pBytes);
                    this.mLock.notifyAll ();
                }
            }

            public void quit ()
            {
                synchronized (this.mLock) {
                    this.mDone = true;
                    this.mLock.notifyAll ();
                }
            }
        }

        SendThread tSendThread = new SendThread ("FPort-SendThread");
        tSendThread.start ();

        while (!this.mStopThread) {
            try {
                // check if anything is available
                final InputStream tIn = this.mDeviceInputStream;
                // The field is read once into a local so a concurrent doCloseStreams nulling it
                // cannot cause a NullPointerException mid-iteration; a null stream ends the loop.
                if (tIn == null) break;
                int tAvail = tIn.available ();

                if (tAvail > 0) {
                    // read available bytes
                    byte[] tBuffer = new byte[tAvail];
                    // read may return fewer bytes than available reported, so the count returned
                    // here, not tAvail, drives the counter and the copy.
                    int tByteCount = tIn.read (tBuffer);

                    // notify listeners
                    this.mReceivedDataCount = this.mReceivedDataCount + tByteCount;

                    for (IPortListener tListener : mListeners) {
                        tListener.dataReceived (this.mReceivedDataCount);
                    }

                    // create a buffer with the found size
                    byte[] tBytes = new byte[tByteCount];
                    // Trims the buffer to the bytes actually read, e.g. 5 available but 3 read
                    // gives a 3-byte chunk.
                    System.arraycopy (tBuffer, 0, tBytes, 0, tByteCount);

                    // Once stopping has begun, freshly read data is not forwarded.
                    if (!this.mStopThread) {
                        // hand the data to the send thread
                        tSendThread.send (tBytes);
                    }

                    // sleep some time not to waste too much cpu power
                    Thread.sleep (10);
                }
            } catch (final IOException tEx) {
                // in case of an error, disconnect the serial port!
                try {
                    // A read error while not stopping means the device failed, so the port is torn
                    // down from this thread; mThread is cleared first so doCloseStreams does not
                    // wait for the thread that is calling it.
                    if (!this.mStopThread) {
                        this.mLogger.error ("IOException occured: {e1}",tEx);
                        this.mThread = null;
                        tSendThread.quit ();

                        this.doCloseStreams ();
                        this.portDisconnect ();
                    }
                } catch (final Exception tEx1) {
                    this.mLogger.error ("Exception occured: {e2}",tEx1);
                }

                // Runs on every error exit, including the expected one when doCloseStreams closes
                // the stream, so the waiting loop there is released.
                synchronized (this) {
                    this.mThread = null;
                    tSendThread.quit ();
                    this.notifyAll ();
                }

                return;
            } catch (final InterruptedException tEx) {
                // An interrupt during the 10 ms sleep only logs; the loop then re-checks
                // mStopThread, which doCloseStreams set before interrupting.
                this.mLogger.error ("Exception occured: {e3}",tEx);
            }
        }

        // Normal exit: clears the thread reference, stops the helper and wakes doCloseStreams,
        // which is waiting on this object.
        synchronized (this) {
            this.mThread = null;
            tSendThread.quit ();
            this.notifyAll ();
        }
    }
}
