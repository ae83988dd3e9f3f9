package de.jallefen.view.widgets;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.IView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A view: a window above the main window, whose state lives in its node of
 * the profile. The node keeps the view's bounds.
 */
public abstract class FView extends Shell implements IView {

	private final FControl mControl;
	private final FNode mConfigNode;

	/**
	 * @param pControl the control the view belongs to
	 * @param pSaved the view's node in the profile, or null for a new view
	 * @param pStyle the shell's style
	 */
	public FView(FControl pControl, FNode pSaved, int pStyle) {
		super(FSwtApp.SwtApp.getShell(), pStyle);

		mControl = pControl;
		// A new view gets a fresh node named by FViewManager.
		mConfigNode = (pSaved != null ? pSaved : FViewManager.getManager().createConfigNode());

		try {
			// A new node has no bounds. parseInt throws NumberFormatException on null, so the
			// default bounds are kept.
			setBounds(Integer.parseInt(mConfigNode.property("x")), Integer.parseInt(mConfigNode.property("y")),
					Integer.parseInt(mConfigNode.property("width")), Integer.parseInt(mConfigNode.property("height")));
		} catch (NumberFormatException tException) {
			// a new view
		}

		// Runs inside this constructor, before the subclass's field initializers, so
		// createContents must not rely on them.
		createContents();

		Listener tListener = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				// Every move and resize writes the bounds into the node, so the view reopens in
				// the same place.
				Rectangle tBounds = getBounds();
				mConfigNode.putProperty("x", tBounds.x);
				mConfigNode.putProperty("y", tBounds.y);
				mConfigNode.putProperty("width", tBounds.width);
				mConfigNode.putProperty("height", tBounds.height);
			}
		};
		addListener(SWT.Move, tListener);
		addListener(SWT.Resize, tListener);
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				// removeView deletes the node, unless FViewManager.closeViews is running.
				FViewManager.getManager().removeView(FView.this);
			}
		});
	}

	/**
	 * SWT forbids subclassing Shell unless checkSubclass is overridden.
	 */
	@Override
	protected void checkSubclass() {
		// views are shells
	}

	protected abstract void createContents();

	public FNode getConfigNode() {
		return mConfigNode;
	}

	public FControl getControl() {
		return mControl;
	}

	public String getCaption() {
		return getText();
	}

	public void setCaption(String pCaption) {
		setText(pCaption);
	}

	/**
	 * Does nothing by default; views that show data override it.
	 */
	@Override
	public void clear() {
	}
}
