package de.jallefen.plugins;

import de.jallefen.com.FLink;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logic behind a view. Its down-links face the device: they are attached
 * to the up-links of ports. Its up-links are offered to views above it.
 */
public abstract class FControl {

	private final FPlugin mPlugin;
	private final FNode mNode;
	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/**
	 * Copy-on-write lists let detachLinks iterate a snapshot while other threads add links, with
	 * no ConcurrentModificationException.
	 */
	private final List<FLink> mDownlinks = new CopyOnWriteArrayList<FLink>();
	private final List<FLink> mUplinks = new CopyOnWriteArrayList<FLink>();

	public FControl(FPlugin pPlugin, FNode pNode) {
		super();

		mPlugin = pPlugin;
		mNode = pNode;
	}

	public FPlugin getPlugin() {
		return mPlugin;
	}

	public FNode getNode() {
		return mNode;
	}

	public FLogger getLogger() {
		return mLogger;
	}

	/**
	 * Null is accepted here; detachLinks skips null entries.
	 */
	public void addDownlink(FLink pLink) {
		mDownlinks.add(pLink);
	}

	public void addUplink(FLink pLink) {
		mUplinks.add(pLink);
	}

	public List<FLink> getDownlinks() {
		return mDownlinks;
	}

	public List<FLink> getUplinks() {
		return mUplinks;
	}

	/** Detaches all links of this control. */
	public void detachLinks() {
		// Down-links facing the device are detached first, then up-links offered to views above.
		for (FLink tLink : getDownlinks()) {
			if (tLink != null) {
				tLink.detachAll();
			}
		}
		for (FLink tLink : getUplinks()) {
			if (tLink != null) {
				tLink.detachAll();
			}
		}
	}
}
