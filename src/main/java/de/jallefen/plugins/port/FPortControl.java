package de.jallefen.plugins.port;

import de.jallefen.com.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The control of a port view. Its up-links are the up-links of the view's
 * ports; it has no down-links.
 */
public class FPortControl extends FSingleViewControl {

	private FPortPlugin mPlugin;

	public FPortControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);

		mPlugin = (FPortPlugin) pPlugin;
		FPortView tView = new FPortView(this, pNode);
		setView(tView);
		// a restored view has its ports already, a new one gets its first port
		if (pNode == null)
			tView.addPort();
		// The caption takes the current number, and the counter is then raised for the next view.
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		Rectangle tBounds = tView.getBounds();
		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
		if (pNode == null)
			FViewManager.getManager().addView(tView);
		else
			FViewManager.getManager().addView(tView, tBounds.x, tBounds.y);
	}

	/** @return the up-links of the view's ports as they are now */
	@Override
	public List<FLink> getUplinks() {
		List<FLink> tLinks = new ArrayList<FLink>();
		// Ports without an up-link are skipped. The list is new on each call, so changing it does
		// not touch the view.
		for (FLink tLink : ((FPortView) getView()).getUplinks()) {
			if (tLink != null)
				tLinks.add(tLink);
		}
		return tLinks;
	}
}
