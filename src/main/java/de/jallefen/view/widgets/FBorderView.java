package de.jallefen.view.widgets;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A view with a caption whose contents lie in a bordered composite.
 */
public class FBorderView extends FView {

	private Composite mComposite;

	public FBorderView(FControl pControl, String pCaption, FNode pSaved, int pStyle) {
		// FView's constructor calls createContents, so mComposite is set before this line returns.
		// An initializer on mComposite would reset it afterwards.
		super(pControl, pSaved, pStyle);

		// Setting the caption comes after super, because the shell only exists once super has
		// returned.
		setText(pCaption);
	}

	@Override
	protected void createContents() {
		GridLayout tLayout = new GridLayout(1, false);
		tLayout.marginWidth = 2;
		tLayout.marginHeight = 2;
		setLayout(tLayout);

		mComposite = new Composite(this, SWT.BORDER);
		mComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/** Gets the composite holding the view's contents. */
	public Composite getComposite() {
		return mComposite;
	}
}
