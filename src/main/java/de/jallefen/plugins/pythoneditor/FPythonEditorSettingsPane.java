/*
 * Shows an empty settings pane: a one-column grid that fills its parent, with no child widgets,
 * sized by pack.
 */
package de.jallefen.plugins.pythoneditor;

import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class FPythonEditorSettingsPane extends FAbstractSettingsPane
{
	public FPythonEditorSettingsPane(Composite pParent)
	{
		super(pParent);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		pack();
	}
	
}
