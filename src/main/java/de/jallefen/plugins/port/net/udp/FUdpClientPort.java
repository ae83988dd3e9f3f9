/*
 * UDP client port built on a MINA datagram connector. It uses the TCP client's session handler, so
 * a session close disconnects the port. The address set here becomes the connector's default
 * remote address, and consume writes each outgoing buffer to every session the connector manages.
 */
package de.jallefen.plugins.port.net.udp;

import de.jallefen.net.mina.filter.ConnectionLimitFilter;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetCodecFactory;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.tcp.FTcpClientSessionHandler;

import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;

/**
 * Sends datagrams to a server and receives its answers.
 */
public class FUdpClientPort extends FNetPort {

	private final NioDatagramConnector mConnector;

	public FUdpClientPort() {
		super();

		mConnector = new NioDatagramConnector();
		// the session is closed when no one listens at the server's port
		mConnector.setHandler(new FTcpClientSessionHandler(this));
		mConnector.getSessionConfig().setReuseAddress(true);
		// Added before the codec filter, so it runs ahead of the codec on received data.
		mConnector.getFilterChain().addLast("CONNECTION_LIMITER", new ConnectionLimitFilter(100));
		mConnector.getFilterChain().addLast("CODECS", new ProtocolCodecFilter(new FNetCodecFactory()));

		mServer.addConnector(Integer.toString(mId), mConnector);
	}

	@Override
	public void setAddress(SocketAddress pAddress) {
		// Sets the target for later connects; sessions that are already open keep their remote
		// address.
		mConnector.setDefaultRemoteAddress(pAddress);
	}

	@Override
	public SocketAddress getAddress() {
		return mConnector.getDefaultRemoteAddress();
	}

	@Override
	public String getProtocolType() {
		return "udp://";
	}

	/** Sends the bytes to the server. */
	@Override
	public void consume(IoBuffer pBytes) {
		for (IoSession tSession : mConnector.getManagedSessions().values()) {
			// Each session gets its own duplicate, which shares the bytes but has its own position
			// and limit. That way one write draining its view does not leave the next session an
			// empty buffer. With no session, the bytes are dropped.
			tSession.write(pBytes.duplicate());
		}
	}

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.UDP_CLIENT;
	}
}
