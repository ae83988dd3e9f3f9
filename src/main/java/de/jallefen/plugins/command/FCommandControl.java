/*
 * Binds one command view to a downlink. The constructor first builds the command handler module
 * and a link whose parser hands each received string to that module. It then creates the view and
 * registers it with the view manager, giving its caption the plugin's running counter. Outgoing
 * commands go out through the same link, either as raw bytes or through the module with a CRC, and
 * nothing is sent unless the link is attached.
 */
package de.jallefen.plugins.command;

import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.editor.FCommandHandlerModule;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.IOException;

import org.eclipse.swt.graphics.Rectangle;

public class FCommandControl extends FSingleViewControl {

	private FCommandPlugin mPlugin;
	private FLink mDownLink;
	private FCommandHandlerModule mConfigModule;

	public FCommandControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);
		initialize();
		mPlugin = (FCommandPlugin) pPlugin;
		setView(new FCommandView(this, pNode));
		// Both branches append the counter and then increment it, so the first view of the plugin
		// gets " 1" and the next " 2". A new view is placed by the manager, while a restored one
		// is added at the x/y of its own bounds.
		if (pNode == null) {
			FView tView = getView();
			tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
			mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
			FViewManager.getManager().addView(tView);
		} else {
			FView tView = getView();
			tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
			Rectangle tBounds = getView().getBounds();
			mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
		}
	}

	private void initialize() {
		mConfigModule = new FCommandHandlerModule();
		
		// Every string the link's parser yields is handed to the handler module, which is how
		// device replies reach it.
		mDownLink = new FLink(new FParserSeparator() {

			@Override
			public void useString(String pString) {
				mConfigModule.parseAsciiData(pString);
			}

		});
		addDownlink(mDownLink);
		
	}

	/**
	 * Bytes are sent unchanged, and only while the link is attached. An IOException is printed and
	 * swallowed, and null is returned in every case.
	 */
	public FCmdObject writeBinCommand(byte[] pBytes) {
		if (mDownLink.isAttached()) {
			try {
				mDownLink.send(pBytes);
			} catch (IOException pEx) {

				pEx.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The module builds and sends the command over this link, with true as its third argument. The
	 * result is null when the link is not attached.
	 */
	public FCmdObject writeCrcCommand(String pCmd) {
		if (mDownLink.isAttached()) {
			return mConfigModule.writeCrcCommand(mDownLink, pCmd, true);
		}
		return null;
	}
}
