package de.jallefen.plugins.framework;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;

/** 
 * This Composite provides Settings for Appearance of the Framework.
 */
public class FAppearanceSettingsPane extends FAbstractSettingsPane
{

	private Combo mCombo;

	/** 
	 * @param pParent the Parent-Composite on which this pane is added
	 *        on also.
	 */
	public FAppearanceSettingsPane(Composite pParent)
	{
		super(pParent);

		createContent();
		// Runs after createContent, so opening the pane writes the shown selection back to the
		// settings and saves them.
		updateContent();
	}


	private void createContent()
	{

		// layout this object to be a simple "wrapper"
		this.setLayout(new GridLayout(1,false));
		this.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));

		GridLayout tGridLayout = new GridLayout(2,false);
		tGridLayout.marginBottom  = 0;
		tGridLayout.marginRight   = 1;
		tGridLayout.marginLeft    = 1;
		tGridLayout.marginWidth   = 0;
		tGridLayout.verticalSpacing   = 3;
		tGridLayout.horizontalSpacing = 20;
		GridData tGridData = new GridData(SWT.LEFT,SWT.TOP,true,true);
		tGridData.horizontalIndent = 0;
		tGridData.verticalIndent   = 0;
		tGridData.verticalIndent   = 0;

		// create Wrapper-Composite
		Composite tWrapper = new Composite(this,SWT.NONE);
		tWrapper.setLayout(tGridLayout);
		tWrapper.setLayoutData(tGridData);

		// create label for combo
		Label tLabel = new Label(tWrapper, SWT.FLAT);
		tLabel.setText("Use Monitor");

		// create Combo
		mCombo = new Combo(tWrapper, SWT.FLAT|SWT.READ_ONLY);

		// fill combo with system properties (monitors)
		Monitor [] tMonitors = FSwtApp.SwtApp.getDisplay().getMonitors();
		for(Monitor tMonitor:tMonitors)
		{
			// The item count before adding is the new item's index, so entries read like "0
			// (1920x1080)", "1  (1280x1024)".
			mCombo.add(mCombo.getItemCount()+"  ("+tMonitor.getBounds().width+"x"+tMonitor.getBounds().height+")");
		}

		// size combo and select the stored item
		mCombo.setLayoutData(tGridData);
		String tNumber = FApp.AppDb.getSettings().property("appearance","monitor","number");
		// An empty stored value selects monitor 0. A non-numeric value makes parseInt throw. SWT
		// ignores an index past the last monitor.
		mCombo.select(tNumber.length() > 0 ? Integer.parseInt(tNumber) : 0);

		// add listener for combo
		Listener tListener = new Listener ()
		{
			public void handleEvent (Event pEvent)
			{
				switch(pEvent.type)
				{
					case SWT.Selection:
						if(pEvent.widget.equals(getCombo()))
						{
							// update the database
							updateContent();
						}
						break;
				}
			}
		};
		getCombo().addListener(SWT.Selection, tListener);

		pack();
	}

	protected void updateContent()
	{
		// The stored number is the selection index, or -1 when nothing is selected.
		FApp.AppDb.getSettings().node("appearance","monitor").putProperty("number", getCombo().getSelectionIndex());
		FApp.AppDb.save(4);
	}


	/** Returns the mCombo.
	 * 
	 * @return the mCombo.
	 */
	public final synchronized Combo getCombo()
	{
		return mCombo;
	}




}
