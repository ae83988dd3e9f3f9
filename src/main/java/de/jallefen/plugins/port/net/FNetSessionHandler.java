/*
 * A MINA handler shared by all sessions of one net port. Each received buffer is counted and
 * forwarded to the port's up-link, and each sent buffer is counted. A session that fails is
 * logged, reported to the port and closed at once.
 */
package de.jallefen.plugins.port.net;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Hands what the sessions of a net port receive to the port's up-link and
 * counts the bytes received and sent.
 */
public class FNetSessionHandler extends IoHandlerAdapter {

	private static final FLogger sLogger = FLoggerFactory.getLogger(FNetSessionHandler.class);

	protected final FNetPort mPort;

	/**
	 * Running totals over all sessions of this handler. They are atomic because sessions may be
	 * served on different I/O threads, and nothing in this class resets them.
	 */
	private final AtomicLong mReceived = new AtomicLong();
	private final AtomicLong mSent = new AtomicLong();

	public FNetSessionHandler(FNetPort pPort) {
		super();

		mPort = pPort;
	}

	@Override
	public void messageReceived(IoSession pSession, Object pMessage) throws Exception {
		IoBuffer tBuffer = (IoBuffer) pMessage;
		// The total is raised before the up-link sees the buffer, so listeners get the new sum:
		// 100 bytes earlier plus a 28-byte buffer reports 128.
		mPort.fireDataReceived(mReceived.addAndGet(tBuffer.remaining()));
		mPort.getUpLink().send(tBuffer);
	}

	@Override
	public void messageSent(IoSession pSession, Object pMessage) throws Exception {
		// Messages that are not buffers are not counted.
		if (pMessage instanceof IoBuffer) {
			mPort.fireDataSent(mSent.addAndGet(((IoBuffer) pMessage).remaining()));
		}
	}

	@Override
	public void exceptionCaught(IoSession pSession, Throwable pCause) throws Exception {
		sLogger.error("session " + pSession.getRemoteAddress() + " of " + mPort.getPortName() + " failed", pCause);
		mPort.firePortException(pCause);
		pSession.closeNow();
	}
}
