package de.jallefen.com;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * End point of a data pipe. Data sent on a link is delivered synchronously to the
 * consumers of every attached peer link, never to the link's own consumers.
 */
public class FLink {

	/**
	 * Copy-on-write lists let send iterate over a snapshot while other threads add or remove links
	 * and consumers.
	 */
	private final CopyOnWriteArrayList<FDataConsumer> mConsumers = new CopyOnWriteArrayList<FDataConsumer>();
	private final CopyOnWriteArrayList<FLink> mLinks = new CopyOnWriteArrayList<FLink>();
	private volatile String mCaption = "";
	/** the link this link exclusively accepts data from, or null */
	private volatile FLink mOnlySender;

	public FLink() {
	}

	public FLink(FDataConsumer pConsumer) {
		addConsumer(pConsumer);
	}

	public void addConsumer(FDataConsumer pConsumer) {
		// A consumer added twice is kept once and gets each buffer once.
		mConsumers.addIfAbsent(pConsumer);
		// a parser sends through the first link it was given to
		if (pConsumer instanceof FParserSeparator)
			((FParserSeparator) pConsumer).bind(this);
	}

	public void removeConsumer(FDataConsumer pConsumer) {
		mConsumers.remove(pConsumer);
	}

	/** Attaches both links to each other. */
	public void attach(FLink pLink) {
		// Both sides are updated so either link can send to the other; attaching again adds no
		// duplicates.
		mLinks.addIfAbsent(pLink);
		pLink.mLinks.addIfAbsent(this);
	}

	public void detachAll() {
		for (FLink tLink : mLinks) {
			tLink.mLinks.remove(this);
			// Exclusive holds between the two links are cleared in both directions, so a detached
			// link blocks nobody.
			if (tLink.mOnlySender == this)
				tLink.mOnlySender = null;
			if (mOnlySender == tLink)
				mOnlySender = null;
		}
		mLinks.clear();
	}

	/** @return a snapshot of the attached links */
	public List<FLink> getAttachedLinks() {
		return new ArrayList<FLink>(mLinks);
	}

	public boolean isAttached() {
		return !mLinks.isEmpty();
	}

	public void send(byte[] pBytes) throws IOException {
		send(IoBuffer.wrap(pBytes));
	}

	/** Each consumer gets its own duplicate of the buffer. */
	public void send(IoBuffer pBytes) throws IOException {
		for (FLink tLink : mLinks) {
			FLink tOnlySender = tLink.mOnlySender;
			// Data for a peer held by another link are dropped without an error.
			if (tOnlySender != null && tOnlySender != this)
				continue;
			// Duplicates share the bytes but have their own position, so one consumer reading does
			// not empty the buffer for the next.
			for (FDataConsumer tConsumer : tLink.mConsumers)
				tConsumer.consume(pBytes.duplicate());
		}
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String pCaption) {
		mCaption = pCaption;
	}

	/** @return false if an attached link is exclusively held by another link */
	public boolean canMakeOnlySender() {
		for (FLink tLink : mLinks) {
			FLink tOnlySender = tLink.mOnlySender;
			if (tOnlySender != null && tOnlySender != this)
				return false;
		}
		return true;
	}

	/** Makes every attached link accept data only from this link. */
	public void makeOnlySender() {
		// Overwrites any existing hold; call canMakeOnlySender first to respect another link's
		// hold.
		for (FLink tLink : mLinks)
			tLink.mOnlySender = this;
	}

	public void unsetOnlySender() {
		for (FLink tLink : mLinks) {
			if (tLink.mOnlySender == this)
				tLink.mOnlySender = null;
		}
	}
}
