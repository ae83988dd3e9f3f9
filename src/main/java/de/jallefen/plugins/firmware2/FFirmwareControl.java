package de.jallefen.plugins.firmware2;

import de.jallefen.com.FLink;
import de.jallefen.module.deviceserver.upload.FUpload;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The resource upload: its down-link is wired to the port of the device, the
 * upload sends on it and reports to the view.
 */
public class FFirmwareControl extends FSingleViewControl {

	/**
	 * Must stay declared before mUpload, which is built from it in its field initializer.
	 */
	private final FLink mLink = new FLink();
	private final FUpload mUpload = new FUpload(mLink);

	public FFirmwareControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);

		FFirmwarePlugin tPlugin = (FFirmwarePlugin) pPlugin;
		// The link is added as a down-link before the view exists; the view then observes the
		// upload for progress and messages.
		addDownlink(mLink);
		FFirmwareView tView = new FFirmwareView(this, pNode);
		setView(tView);
		mUpload.addObserver(tView);

		// Views are numbered per plugin: the first gets suffix 1, the next 2, and so on.
		tView.setCaption(tView.getCaption() + " " + tPlugin.getViewCounter());
		tPlugin.setViewCounter(tPlugin.getViewCounter() + 1);
		Rectangle tBounds = tView.getBounds();
		// A new view is placed by the manager; a restored view keeps its saved position.
		if (pNode == null)
			FViewManager.getManager().addView(tView);
		else
			FViewManager.getManager().addView(tView, tBounds.x, tBounds.y);
	}

	/** Gets the link to the device. */
	public FLink getLink() {
		return mLink;
	}

	public FUpload getUpload() {
		return mUpload;
	}
}
