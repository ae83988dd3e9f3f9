/*
 * Builds the logic of one console window. A down-link carries a parser whose `useString` hands
 * each received string to the console view on the SWT display thread. The constructor then creates
 * the view, gives its caption the plugin's running number and registers it with the view manager.
 * `send` puts typed commands onto the same link.
 */
package de.jallefen.plugins.console;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * The control of a console view. Its down-link faces the device: received lines
 * go to the view, commands go out through it.
 */
public class FConsoleControl extends FSingleViewControl {
	private final FLink mDownLink;

	public FConsoleControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);

		// `useString` may run off the UI thread, so the view is touched only inside the
		// `asyncExec` below.
		mDownLink = new FLink(new FParserSeparator() {
			@Override
			public void useString(final String pString) {
				Display tDisplay = FSwtApp.SwtApp.getDisplay();
				// `asyncExec` on a disposed display throws, so strings arriving during shutdown
				// are dropped.
				if (tDisplay.isDisposed()) return;
				tDisplay.asyncExec(new Runnable() {
					@Override
					public void run() {
						FView tView = getView();
						// The view can still be null before `setView`, or closed by the time the
						// runnable runs.
						if (tView != null && !tView.isDisposed()) ((FConsoleView) tView).addIncoming(pString);
					}
				});
			}
		});
		// The link is registered before `setView`, so the view's dispose listener can detach it
		// with the others.
		addDownlink(mDownLink);

		FConsolePlugin tPlugin = (FConsolePlugin) pPlugin;
		setView(new FConsoleView(this, pNode));
		FView tView = getView();
		// Example: caption "Console" and counter 1 give "Console 1", and the counter becomes 2.
		// Closed consoles never give their numbers back.
		tView.setCaption(tView.getCaption() + " " + tPlugin.getViewCounter());
		tPlugin.setViewCounter(tPlugin.getViewCounter() + 1);
		Rectangle tBounds = tView.getBounds();
		// A new console is placed by the view manager, a restored one at the x and y of its
		// bounds.
		if (pNode == null)
			FViewManager.getManager().addView(tView);
		else
			FViewManager.getManager().addView(tView, tBounds.x, tBounds.y);
	}

	/** Sends the text to the device, one byte per char (ISO-8859-1). */
	public void send(String pText) throws IOException {
		// Chars above 255 cannot be encoded and go out as '?'.
		mDownLink.send(pText.getBytes(StandardCharsets.ISO_8859_1));
	}
}
