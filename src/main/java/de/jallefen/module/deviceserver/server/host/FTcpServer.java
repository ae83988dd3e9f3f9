package de.jallefen.module.deviceserver.server.host;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;

/**
 * Binds a set of MINA acceptors to their default local addresses and
 * connects a set of connectors to their default remote addresses.
 * Nothing is bound before {@link #bind()}.
 */
public class FTcpServer {

	/**
	 * Wait per connector in milliseconds; with three connectors bind() can block for up to 30
	 * seconds in total.
	 */
	private static final long CONNECT_TIMEOUT = 10000;

	/**
	 * Insertion order is kept, so bind() and unbind() handle the services in the order they were
	 * added. Reusing an id replaces the earlier service.
	 */
	private final Map<String, IoAcceptor> mAcceptors = new LinkedHashMap<String, IoAcceptor>();
	private final Map<String, IoConnector> mConnectors = new LinkedHashMap<String, IoConnector>();

	public FTcpServer() {
		super();
	}

	public synchronized void addAcceptor(String pId, IoAcceptor pAcceptor) {
		mAcceptors.put(pId, pAcceptor);
	}

	public synchronized void addConnector(String pId, IoConnector pConnector) {
		mConnectors.put(pId, pConnector);
	}

	/** Binds the acceptors and connects the connectors; throws if a connection fails. */
	public synchronized void bind() throws Exception {
		for (IoAcceptor tAcceptor : mAcceptors.values()) {
			tAcceptor.bind();
		}
		for (IoConnector tConnector : mConnectors.values()) {
			ConnectFuture tFuture = tConnector.connect();
			// On timeout the pending connect is cancelled. Acceptors bound and connectors
			// connected before the failure stay that way until unbind() is called.
			if (tFuture.awaitUninterruptibly(CONNECT_TIMEOUT) == false) {
				tFuture.cancel();
				throw new IOException("Cannot connect to " + tConnector.getDefaultRemoteAddress() + ": timeout");
			}
			if (tFuture.isConnected() == false) {
				Throwable tCause = tFuture.getException();
				throw new IOException("Cannot connect to " + tConnector.getDefaultRemoteAddress() + ": "
						+ (tCause != null ? tCause.getMessage() : "failed"));
			}
		}
	}

	/** Unbinds the acceptors and closes the connectors' sessions; pDispose releases the services for good. */
	public synchronized void unbind(boolean pDispose) {
		for (IoAcceptor tAcceptor : mAcceptors.values()) {
			tAcceptor.unbind();
			if (pDispose) {
				tAcceptor.dispose();
			}
		}
		for (IoConnector tConnector : mConnectors.values()) {
			// A connector has nothing to unbind, so its open sessions are closed instead. Without
			// pDispose the services can be bound again.
			for (IoSession tSession : tConnector.getManagedSessions().values()) {
				tSession.closeNow();
			}
			if (pDispose) {
				tConnector.dispose();
			}
		}
	}
}
