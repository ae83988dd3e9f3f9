package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * A control with one view. When the view is closed, the control's links are
 * detached.
 */
public abstract class FSingleViewControl extends FControl {

	private FView mView;

	public FSingleViewControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);
	}

	/**
	 * pView must not be null. Disposing the view detaches every link of this control.
	 */
	public void setView(FView pView) {
		mView = pView;
		mView.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent pEvent) {
				detachLinks();
			}
		});
	}

	public FView getView() {
		return mView;
	}
}
