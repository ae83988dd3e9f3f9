package de.jallefen.plugins.help;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The control of a help view: it opens the view, new or saved in the profile.
 */
public class FHelpControl extends FSingleViewControl {

	public FHelpControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);

		setView(new FHelpView(this, pNode));
		FView tView = getView();
		Rectangle tBounds = tView.getBounds();
		// A new view gets default placement; a restored one is added at its current position.
		if (pNode == null)
			FViewManager.getManager().addView(tView);
		else
			FViewManager.getManager().addView(tView, tBounds.x, tBounds.y);
	}
}
