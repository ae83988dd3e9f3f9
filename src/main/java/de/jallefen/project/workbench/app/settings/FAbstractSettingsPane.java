package de.jallefen.project.workbench.app.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A page of the preferences dialog. A pane is created by reflection with its
 * parent composite and stores its settings itself.
 */
public abstract class FAbstractSettingsPane extends Composite {

	/**
	 * Subclasses must keep a public constructor taking only the parent Composite, because the
	 * dialog looks it up by reflection.
	 */
	public FAbstractSettingsPane(Composite pParent) {
		super(pParent, SWT.NONE);
		setLayout(new GridLayout(1, false));
	}
}
