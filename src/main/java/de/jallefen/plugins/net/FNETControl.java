/*
 * Creates one network-status view per instance and wires a downlink whose received lines are
 * routed by sentence tag into one shared FGPNET object. After every received line the view is
 * refreshed from that object. The constructor numbers the view caption with the plugin's counter,
 * then increments it. writeCrcCommand sends a command through the config module only while the
 * downlink is attached and returns null otherwise.
 */
package de.jallefen.plugins.net;

import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.net.FGPNET;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.editor.FCommandHandlerModule;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.util.FUtil;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

public class FNETControl extends FSingleViewControl {

	private final FNETPlugin			mPlugin;
	private FGPNET						mGPNET;
	public FLink						mDownLink;
	private FCommandHandlerModule		mConfigModule;

	public FNETControl (final FPlugin pPlugin, final FNode pNode) {
		super(pPlugin, pNode);
		// initialize runs before mPlugin and the view are set; it only stores a listener, which
		// reaches the view when lines arrive.
		initialize();
		mPlugin = (FNETPlugin) pPlugin;
		setView(new FNETView(this, pNode));
		final FView tView = getView();
		// With caption "X" and counter 3 the caption becomes "X 3" and the counter becomes 4.
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		final Rectangle tBounds = getView().getBounds();
		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
		// Without a node the view is added at its default place; with one, at the x and y of its
		// current bounds.
		if (pNode == null) {
			FViewManager.getManager().addView(tView);
		} else {
			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
		}
	}

	public FCmdObject writeCrcCommand (final String pCmd) {
		if (mDownLink.isAttached()) {
			return (mConfigModule.writeCrcCommand(mDownLink, pCmd, true));
		}
		return (null);
	}

	private void initialize () {
		mGPNET = new FGPNET(this);
		mConfigModule = new FCommandHandlerModule();
		// Handle all FLink receive events
		mDownLink = new FLink(new FParserSeparator() {
			@Override
			public void useString (final String pString) {
				// Tags are matched case-insensitively and the first match wins; the part that
				// FUtil.getDelimitString extracts using "," and "*" is passed to the parser.
				if (pString.toUpperCase().contains("$GPNET")) {
					FGPNET.parse(mGPNET, FUtil.getDelimitString(pString, ",", "*"));
				} else if (pString.toUpperCase().contains("$GPGSM")) {
					FGPNET.parseGSM(mGPNET, FUtil.getDelimitString(pString, ",", "*"));
				} else if (pString.toUpperCase().contains("$GPEVENT")) {
					FGPNET.parseEVENT(mGPNET, FUtil.getDelimitString(pString, ",", "*"));
				} else if (pString.toUpperCase().contains("$GPSTATE")) {
					FGPNET.parseSTATE(mGPNET, FUtil.getDelimitString(pString, ",", "*"));
				}
				((FNETView) getView()).updateValues(mGPNET);
			}
		});
		addDownlink(mDownLink);
	}

}
