/*
 * Abstract map view that a subclass draws; FMapControl calls notifyPosition on the display thread
 * for each valid position it parses.
 */
package de.jallefen.plugins.map;

import de.jallefen.object.gnss.FGNSS;
import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FSimpleView;

import java.util.List;

/**
 * A view that shows the positions its control parses.
 */
public abstract class FMapView extends FSimpleView {

	public FMapView(FMapControl pControl, FNode pSaved, int pStyle) {
		super(pControl, pSaved, pStyle);
		setText(getWindowTitle());
		// Only a new view writes its plugin name and the "map_show" action into its config node; a
		// restored view's node is left as it is.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "map_show");
		}
	}

	protected abstract String getWindowTitle();

	/** Shows the position that has just arrived. */
	public abstract void notifyPosition(FGNSS pFGNSS);

	public abstract void showTrace(List<FGNSS> pGprmcList);

	protected abstract void showMultiPositions(List<FGNSS> pGprmcList);

	protected abstract void showSinglePosition(FGNSS pFGNSS);
}
