/*
 * UDP server port built on a MINA datagram acceptor. Datagrams from any client arrive through the
 * inherited handler, and consume sends outgoing bytes to every client session the acceptor still
 * manages.
 */
package de.jallefen.plugins.port.net.udp;

import de.jallefen.net.mina.filter.ConnectionLimitFilter;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetCodecFactory;
import de.jallefen.plugins.port.net.FNetPort;

import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

/**
 * Receives datagrams on a local port; every client that sent one gets what
 * the views send.
 */
public class FUdpServerPort extends FNetPort {

	private final NioDatagramAcceptor mAcceptor;

	public FUdpServerPort() {
		super();

		mAcceptor = new NioDatagramAcceptor();
		// Unbinding also closes the client sessions, so none of them outlive the port's bound
		// address.
		mAcceptor.setCloseOnDeactivation(true);
		mAcceptor.setHandler(mHandler);
		mAcceptor.getSessionConfig().setReuseAddress(true);
		mAcceptor.getFilterChain().addLast("CONNECTION_LIMITER", new ConnectionLimitFilter(100));
		mAcceptor.getFilterChain().addLast("CODECS", new ProtocolCodecFilter(new FNetCodecFactory()));

		mServer.addAcceptor(Integer.toString(mId), mAcceptor);
	}

	@Override
	public void setAddress(SocketAddress pAddress) {
		// Sets the address that a later bind without arguments uses.
		mAcceptor.setDefaultLocalAddress(pAddress);
	}

	@Override
	public SocketAddress getAddress() {
		// Reads the address actually bound, not the default set in setAddress, so the result can
		// differ from it or be missing while unbound.
		return mAcceptor.getLocalAddress();
	}

	@Override
	public String getProtocolType() {
		return "udp://";
	}

	/** Sends the bytes to every client. */
	@Override
	public void consume(IoBuffer pBytes) {
		for (IoSession tSession : mAcceptor.getManagedSessions().values()) {
			// Each client gets its own duplicate so every write sees the full range of bytes; with
			// no client sessions, nothing is sent.
			tSession.write(pBytes.duplicate());
		}
	}

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.UDP_SERVER;
	}
}
