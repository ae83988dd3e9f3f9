package de.jallefen.com;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Receives the data delivered by an {@link FLink}.
 */
public interface FDataConsumer {

	/**
	 * FByteParser reads the buffer to its end, leaving nothing remaining.
	 */
	void consume(IoBuffer pBytes) throws IOException;
}
