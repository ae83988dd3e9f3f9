package de.jallefen.plugins.port.net.tcp;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetSessionHandler;

import org.apache.mina.core.session.IoSession;

/**
 * The session handler of a client port: when the other side closes the
 * session, the port is disconnected.
 */
public class FTcpClientSessionHandler extends FNetSessionHandler {

	private static final FLogger sLogger = FLoggerFactory.getLogger(FTcpClientSessionHandler.class);

	/**
	 * Also used as the handler of FUdpClientPort.
	 */
	public FTcpClientSessionHandler(FNetPort pPort) {
		super(pPort);
	}

	@Override
	public void sessionClosed(IoSession pSession) throws Exception {
		// a close by the port itself has reset the connected flag already
		if (mPort.portIsConnected()) {
			try {
				// A failing disconnect is logged rather than thrown out of sessionClosed.
				mPort.portDisconnect();
			} catch (Exception tException) {
				sLogger.error("cannot disconnect " + mPort.getPortName(), tException);
			}
		}
	}
}
