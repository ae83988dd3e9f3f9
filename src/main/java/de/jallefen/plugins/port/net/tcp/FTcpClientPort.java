/*
 * TCP client port that connects a MINA NioSocketConnector to a remote host and forwards data both
 * ways. The constructor configures socket options, a connection limit and the codec filter, then
 * registers the connector in the inherited FTcpServer under the instance number. setAddress sets
 * the connector's default remote address, and consume writes uplink data to each open session.
 * main sends a fixed login block to a host and prints the replies.
 */
package de.jallefen.plugins.port.net.tcp;

import de.jallefen.com.FDataConsumer;
import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.net.mina.filter.ConnectionLimitFilter;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetCodecFactory;
import de.jallefen.plugins.port.net.FNetPort;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class FTcpClientPort extends FNetPort
{
    private final NioSocketConnector         mConnector;

    /**
     * This field hides the inherited mHandler; the connector is given this client handler, not the
     * one built by FNetPort.
     */
    private final FTcpClientSessionHandler   mHandler = new FTcpClientSessionHandler(this);

    public FTcpClientPort()
    {
        super();

        mConnector = new NioSocketConnector();
        // The handler has to be set before the connector is used, since MINA requires one to open
        // sessions.
        mConnector.setHandler(mHandler);
        // Specifies whether calling KeepAlive option in
        // the underlying IP stack is enabled or not.
        mConnector.getSessionConfig().setKeepAlive(true);
        // Specifies whether the same port is bound
        // multiple number of times or not.
        mConnector.getSessionConfig().setReuseAddress(true);
        // Specifies whether Nagel's algorithm
        // is enabled or disabled.
        mConnector.getSessionConfig().setTcpNoDelay(true);
        // Specifies the send buffer size.
        mConnector.getSessionConfig().setSendBufferSize(1024);
        // Specifies the receive buffer size.
        mConnector.getSessionConfig().setReceiveBufferSize(1024);
        // Specifies the linger value.
        mConnector.getSessionConfig().setSoLinger(0);
        // Specifies whether Out of Band data is
        // enabled or disabled.
        mConnector.getSessionConfig().setOobInline(false);

        // Filters run in the order added, so the connection limit is checked before the codec
        // decodes data.
        mConnector.getFilterChain().addLast("CONNECTION_LIMITER", new ConnectionLimitFilter(100));
        mConnector.getFilterChain().addLast("CODECS",
                new ProtocolCodecFilter(new FNetCodecFactory()));

        try
        {
            // Registration failures are swallowed, so the port is still constructed but mServer
            // may not manage this connector.
            mServer.addConnector(Integer.toString(mId), mConnector);
        }
        catch (Exception e)
        {
            //TODO display a error dialog
        }
    }

    @Override
    public void setAddress(SocketAddress pAddress)
    {
        // This default address is where the connector connects when no explicit address is given.
        mConnector.setDefaultRemoteAddress(pAddress);
    }

    @Override
    public SocketAddress getAddress()
    {
        return mConnector.getDefaultRemoteAddress();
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
     * Consume data from uplink. Sends it to server.
     * 
     * @param pBytes
     */
    @Override
    public void consume(IoBuffer pBytes)
    {
        // Each managed session receives the same buffer; with no open session the data is dropped
        // without error.
        for (IoSession tSession : mConnector.getManagedSessions().values())
        {
            tSession.write(pBytes);
        }
    }

    @Override
    public EPortTypes getPortType()
    {
        return EPortTypes.TCP_CLIENT;
    }

    /**
     * Test main method
     * 
     * @param pArgs
     */
    public static void main(String[] pArgs)
    {
        FTcpClientPort tPort = new FTcpClientPort();
        // With no arguments, a default host and port 1999 are used; a non-numeric second argument
        // makes parseInt throw before the try block.
        String tHost = pArgs.length > 0 ? pArgs[0] : "device-server.example";
        int tPortNumber = pArgs.length > 1 ? Integer.parseInt(pArgs[1]) : 1999;

        try
        {
            // The same order as openPort: create with a prefixed name, set the address, then
            // connect.
            tPort.portCreate("tcp://" + tHost + ":" + tPortNumber);
            tPort.setAddress(new InetSocketAddress(tHost, tPortNumber));
            tPort.portConnect();
            FParserSeparator tParser = new FParserSeparator()
            {
                @Override
                public void useString(String pString)
                {
                    System.out.println("Received string " + pString);
                }
            };
            // Incoming data goes to both attached consumers: the parser prints separated strings
            // and the anonymous consumer prints each byte in hex.
            tPort.getUpLink().attach(tParser.getDownLink());
            tPort.getUpLink().attach(new FLink(new FDataConsumer()
            {
                @Override
                public void consume(IoBuffer pBytes)
                {
                    byte tByte = 0;
                    while (pBytes.hasRemaining())
                    {
                        tByte = pBytes.get();
                        System.out.format(" %X", tByte);
                    }
                }
            }));

            StringBuilder tCmd = new StringBuilder();
            tCmd.append("$<MSG.Info.ServerLogin>\r\n").append("$DeviceName=Virtual TCP Port\r\n")
                    .append("$Software=Workbench suite\r\n").append("$Hardware=Desktop PC\r\n")
                    .append("$LastValidPosition=$GPRMC,000000.000,V,0000.0000,N,00000.0000,E,0.0,0.0,000000,,\r\n")
                    .append("$IMEI=111111111111111\r\n")
                    .append("$LocalIP=0.0.0.0\r\n").append("$CmdVersion=0\r\n").append("$SUCCESS\r\n")
                    .append("$<end>\r\n");

            // The login block is sent through the uplink, which routes it down to consume and out
            // to the server.
            tPort.getUpLink().send(tCmd.toString().getBytes());

            try
            {
                // Waits ten seconds for replies before disconnecting; if the sleep is interrupted
                // the method returns without calling portDisconnect.
                Thread.sleep(10000);
            }
            catch (Exception e)
            {
                return;
            }

            tPort.portDisconnect();

        }
        catch (Exception e)
        {
            System.out.println("Port exception occured.");
            e.printStackTrace();
        }

    }
}
