/*
 * A MINA codec factory that hands the same encoder and decoder to every session, so neither may
 * keep per-session state. Outgoing byte arrays are wrapped as they are, and any other object is
 * turned into bytes through its string form. Incoming bytes are copied into a fresh buffer before
 * they go on up the filter chain.
 */
package de.jallefen.plugins.port.net;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Passes the bytes through unchanged. Received bytes are copied, because MINA
 * reuses its read buffer.
 */
public class FNetCodecFactory implements ProtocolCodecFactory {

	private final ProtocolEncoder mEncoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession pSession, Object pMessage, ProtocolEncoderOutput pOut) throws Exception {
			// IoBuffer messages do not come here, the codec filter passes them on
			byte[] tBytes = (pMessage instanceof byte[]) ? (byte[]) pMessage
					: String.valueOf(pMessage).getBytes(StandardCharsets.ISO_8859_1);
			// ISO-8859-1 maps each char below 256 to one byte, so the string "AB" becomes the two
			// bytes 0x41 0x42; wrap shares the array with the buffer instead of copying it.
			pOut.write(IoBuffer.wrap(tBytes));
		}
	};

	private final ProtocolDecoder mDecoder = new ProtocolDecoderAdapter() {
		@Override
		public void decode(IoSession pSession, IoBuffer pIn, ProtocolDecoderOutput pOut) throws Exception {
			// Heap buffer sized to exactly the unread bytes. put drains pIn, so MINA sees the
			// input as consumed. flip then sets position 0 and limit to the copied length: 12
			// bytes in gives a buffer with position 0 and limit 12.
			IoBuffer tCopy = IoBuffer.allocate(pIn.remaining(), false);
			tCopy.put(pIn);
			tCopy.flip();
			pOut.write(tCopy);
		}
	};

	public FNetCodecFactory() {
		super();
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession pSession) throws Exception {
		return mEncoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession pSession) throws Exception {
		return mDecoder;
	}
}
