// Stand-in for the LBS server, a separate program that is not in the tree. It only
// opens a TCP port on 127.0.0.1 while started and logs what clients send; it serves
// no location or AGPS data, as the server's protocol is unknown.
package de.jallefen.project.lbs.server;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * A local LBS server. Its port is the system property "lbs.server.port",
 * by default 4447.
 */
public class FLbsServer {

	public static final String PORT_PROPERTY = "lbs.server.port";
	public static final int DEFAULT_PORT = 4447;

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private NioSocketAcceptor mAcceptor;

	public FLbsServer() {
		super();
	}

	/** Opens the port; does nothing while the server runs. */
	public synchronized void startServer() {
		if (mAcceptor != null)
			return;

		int tPort = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		NioSocketAcceptor tAcceptor = new NioSocketAcceptor();
		tAcceptor.setReuseAddress(true);
		tAcceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void sessionOpened(IoSession pSession) {
				mLogger.info("lbs client " + pSession.getRemoteAddress());
			}

			@Override
			public void messageReceived(IoSession pSession, Object pMessage) {
				mLogger.debug("lbs {} received {}", pSession.getRemoteAddress(), pMessage);
			}
		});
		try {
			tAcceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tPort));
			mAcceptor = tAcceptor;
			mLogger.info("lbs server started on port " + tPort);
		} catch (IOException tException) {
			tAcceptor.dispose();
			mLogger.error("lbs server cannot open port " + tPort, tException);
		}
	}

	/** Closes the port and the clients' connections. */
	public synchronized void stopServer() {
		if (mAcceptor == null)
			return;

		mAcceptor.unbind();
		mAcceptor.dispose();
		mAcceptor = null;
		mLogger.info("lbs server stopped");
	}
}
