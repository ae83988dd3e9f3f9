package de.jallefen.plugins.port.net.tcp;

import de.jallefen.net.mina.filter.ConnectionLimitFilter;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetCodecFactory;
import de.jallefen.plugins.port.net.FNetPort;

import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * A TCP server on Apache MINA; every accepted client gets what the views send.
 */
public class FTcpServerPort extends FNetPort
{
    private final NioSocketAcceptor          mAcceptor;

    public FTcpServerPort()
    {
        super();

        mAcceptor = new NioSocketAcceptor();
        // Unbinding also closes all client sessions.
        mAcceptor.setCloseOnDeactivation(true);
        // mHandler is the one inherited from FNetPort.
        mAcceptor.setHandler(mHandler);
        
        // Specifies whether the same port is bound
        // multiple number of times or not.
        mAcceptor.setReuseAddress(true);
        
        // Specifies whether calling KeepAlive option in
        // the underlying IP stack is enabled or not.
        mAcceptor.getSessionConfig().setKeepAlive(true);
        // Specifies whether the same port is bound
        // multiple number of times or not.
        mAcceptor.getSessionConfig().setReuseAddress(true);
        // Specifies whether Nagel's algorithm
        // is enabled or disabled.
        mAcceptor.getSessionConfig().setTcpNoDelay(true);
        // Specifies the send buffer size.
        mAcceptor.getSessionConfig().setSendBufferSize(2048);
        // Specifies the receive buffer size.
        mAcceptor.getSessionConfig().setReceiveBufferSize(2048);
        // Specifies the linger value.
        mAcceptor.getSessionConfig().setSoLinger(0);
        // Specifies whether Out of Band data is
        // enabled or disabled.
        mAcceptor.getSessionConfig().setOobInline(false);

        // As in the client, the limiter sits ahead of the codec. Linger 0 makes a close reset the
        // connection and drop unsent bytes.
        mAcceptor.getFilterChain().addLast("CONNECTION_LIMITER", new ConnectionLimitFilter(100));
        mAcceptor.getFilterChain().addLast("CODECS",
        new ProtocolCodecFilter(new FNetCodecFactory()));
        
        try
        {
            mServer.addAcceptor(Integer.toString(mId), mAcceptor);
        }
        catch (Exception e)
        {
            //TODO display a error dialog
        }
    }

    @Override
    public void setAddress(SocketAddress pAddress)
    {
        // Takes effect at the next bind; an acceptor already bound stays where it is.
        mAcceptor.setDefaultLocalAddress(pAddress);
    }

    @Override
    public SocketAddress getAddress()
    {
        // Reports the bound address, not the default given to setAddress.
        return mAcceptor.getLocalAddress();
    }

    /**
     * Tcp protocol type
     * 
     * @see de.jallefen.plugins.port.net.FNetPort#getProtocolType()
     */
    @Override
    public String getProtocolType()
    {
        return "tcp://";
    }

    /**
     * Consume data from uplink. Sends it to all connected clients.
     * 
     * @param pBytes
     */
    @Override
    public void consume(IoBuffer pBytes)
    {
        for (IoSession tSession : mAcceptor.getManagedSessions().values())
        {
            // duplicate() gives each session its own position and limit over the same bytes, so
            // one session's write can't hand the next an already-read buffer. With no client
            // connected, the bytes are dropped.
            tSession.write(pBytes.duplicate());
        }
    }

    @Override
    public EPortTypes getPortType()
    {
        return EPortTypes.TCP_SERVER;
    }
}
