package de.jallefen.com;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * A link pair with a filter between. Data arriving at the down link (from the device)
 * goes through {@link #filterUpstream(IoBuffer)} to the up link, data arriving at the
 * up link goes through {@link #filterDownstream(IoBuffer)} to the down link.
 */
public class FFilter {

	private final FLink mDownLink = new FLink();
	private final FLink mUpLink = new FLink();

	public FFilter() {
		// Each link's consumer forwards to the other link, so data only ever crosses through a
		// filter method.
		mDownLink.addConsumer(new FDataConsumer() {
			@Override
			public void consume(IoBuffer pBytes) throws IOException {
				IoBuffer tBytes = filterUpstream(pBytes);
				// A null result drops the data; nothing is sent.
				if (tBytes != null)
					mUpLink.send(tBytes);
			}
		});
		mUpLink.addConsumer(new FDataConsumer() {
			@Override
			public void consume(IoBuffer pBytes) throws IOException {
				IoBuffer tBytes = filterDownstream(pBytes);
				if (tBytes != null)
					mDownLink.send(tBytes);
			}
		});
	}

	/** @return the filtered data, or null to drop it */
	public IoBuffer filterUpstream(IoBuffer pInput) {
		// Passes data through unchanged; subclasses override either direction.
		return pInput;
	}

	/** @return the filtered data, or null to drop it */
	public IoBuffer filterDownstream(IoBuffer pInput) {
		return pInput;
	}

	public FLink getDownLink() {
		return mDownLink;
	}

	public FLink getUpLink() {
		return mUpLink;
	}
}
