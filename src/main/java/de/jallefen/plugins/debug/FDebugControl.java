/*
 * Creates one debug window per construction. It builds an FDebugView, numbers its caption from the
 * plugin's counter, advances that counter and registers the view with the view manager.
 */
package de.jallefen.plugins.debug;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

public class FDebugControl extends FSingleViewControl {
	private FDebugPlugin mPlugin;
	
	public FDebugControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);

		mPlugin = (FDebugPlugin) pPlugin;
		setView(new FDebugView(this, pNode));
		FView tView = getView();								
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		Rectangle tBounds = getView().getBounds();
		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
		// A non-null node means the view is being restored, so it is added at the position its
		// bounds hold; a fresh view is added without coordinates.
		if (pNode == null)
			FViewManager.getManager().addView(tView);
		else
			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
	}
}
