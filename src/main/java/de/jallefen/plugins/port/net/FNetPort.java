/*
 * Base class for MINA network ports that maps the port life cycle onto an FTcpServer. The
 * constructor sets up a session handler, a server object and a number for each instance.
 * Subclasses supply the socket address, the protocol prefix and the endpoint itself. openPort
 * checks the FNetPortSettings, builds a name from protocol, address and port, creates the port,
 * hands the address to the subclass and connects. The connect hook binds the server, the
 * disconnect hook unbinds it, and closePort only disconnects.
 */
package de.jallefen.plugins.port.net;

import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.server.host.FTcpServer;
import de.jallefen.plugins.port.FAbstractPort;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.buffer.SimpleBufferAllocator;

public abstract class FNetPort extends FAbstractPort
{
    /**
     * Counter shared by all instances; each constructor takes the current value and increments it,
     * so the first port gets 0, the next 1, and so on.
     */
    private static Integer mIdBase = 0;

    protected Integer mId;

    protected FTcpServer mServer;

    protected FNetSessionHandler mHandler;

    public FNetPort()
    {
        super();
        // These are static MINA settings, so they switch every IoBuffer allocated afterwards in
        // the process to heap buffers, not just this port's.
        IoBuffer.setUseDirectBuffer(false);
        IoBuffer.setAllocator(new SimpleBufferAllocator());
        mHandler = new FNetSessionHandler(this);
        mServer = new FTcpServer();
        // Subclasses register their connector or acceptor in mServer under this number converted
        // to a string.
        mId = mIdBase++;
    }

    public abstract void setAddress(SocketAddress pAddress);

    public abstract SocketAddress getAddress();

    /**
     * Returns the protocol type string
     * 
     * @return
     */
    public abstract String getProtocolType();

    /**
     * Returns the session handler.
     * 
     * @return
     */
    public FNetSessionHandler getSessionHandler()
    {
        return mHandler;
    }

    /**
     * Start port and connect.
     * 
     * @throws Exception
     */
    public synchronized void start() throws Exception
    {
        // Recreates the server only if the field was cleared; otherwise the instance built in the
        // constructor is bound.
        if (mServer == null) mServer = new FTcpServer();
        mServer.bind();
    }

    /**
     * Stop port and disconnect.
     * 
     * @throws Exception
     */
    public synchronized void stop() throws Exception
    {
        mServer.unbind(false);
    }

    @Override
    protected void doCreatePort() throws Exception
    {
    }

    @Override
    protected void doClosePort() throws IOException
    {
    }

    @Override
    protected void doConnectPort() throws Exception
    {
        start();
    }

    @Override
    protected void doDisconnectPort() throws Exception
    {
        stop();
    }

    /**
     * Close the port and all its linked ports.
     * 
     * @return
     * @throws Exception
     */
    @Override
    public boolean closePort() throws Exception
    {
        FLoggerFactory.getLogger(getClass()).debug("Port closePort()");
        // After disconnecting, the returned value is whatever portIsConnected reports at that
        // point.
        portDisconnect();
        return portIsConnected();
    }

    /**
     * Open port and all its sub port.
     * 
     * @return
     * @throws Exception
     */
    @Override
    public boolean openPort() throws Exception
    {
        FLoggerFactory.getLogger(getClass()).debug("Port openPort()");

        FNetPortSettings tSettings = (FNetPortSettings) getSettings();
        // An address must be present and its port non-zero; a null address and a zero port each
        // end with an FNetPortException before anything is created.
        if (tSettings.getAddress() != null && tSettings.getAddress() != "")
        {
            if (tSettings.getPortNumber() == 0)
            {
                throw new FNetPortException("Server port can't be zero");
            }
        }
        else
        {
            throw new FNetPortException("Server address can't be empty");
        }

        String tName = tSettings.getAddress() + ":" + tSettings.getPortNumber();
        if (!tName.toLowerCase().startsWith(getProtocolType()))
        {
            tName = getProtocolType() + tName;
        }

        portCreate(tName);

        // The address is handed to the subclass before portConnect so the endpoint knows where to
        // bind or connect when start runs.
        setAddress(new InetSocketAddress(tSettings.getAddress(), tSettings.getPortNumber()));

        portConnect();
        return portIsConnected();
    }
}
