/*
 * Builds the console settings pane and binds each control to properties of one settings node. On
 * creation it lays out a two-column group with spinners for the line and char limits, a caption
 * field, a simple-mode checkbox and a font button, and fills them from stored properties. After
 * that, each edit writes its property and saves the settings right away. The font button opens a
 * dialog whose choice, or a fixed default on cancel, is stored the same way.
 */
package de.jallefen.plugins.console.settings;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Widget;

public class FOtherSettingsSetingsPane extends FAbstractSettingsPane{

	/* - Variables */
	
	private final FNode mNode;
	/**
	 * Upper bound of the line spinner and its value when no maxLines is stored; MAX_CHARS is only
	 * the default, as the char spinner's own maximum is 1000000.
	 */
	private final int MAX_LINES = 2500;
	private final int MAX_CHARS = 50000;
	
	/* - Constructor */
	
	public FOtherSettingsSetingsPane(Composite pParent) {
		super(pParent);
		
		// Every property this pane reads and writes lives under this node, so it must be assigned
		// before createContent reads stored values.
		mNode = FApp.AppDb.getSettings().node("plugins", "terminal");
		createContent();
		

	}

	/* - Intialize */
	
	private void createContent() {
		setLayout(new GridLayout(1, true));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridLayout tLayout = new GridLayout();
		tLayout.marginWidth = 0;
		tLayout.marginHeight = 0;
		tLayout.horizontalSpacing = 0;
		tLayout.verticalSpacing = 10;
		tLayout.marginTop = 0;
		tLayout.marginBottom = 0;

		/* Info Wrapper */
		
		Composite tInfoWrapper = new Composite(this, SWT.NONE);

		// One GridData variable is reused and reassigned for each later control.
		GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		GridLayout tInfoWrapperLayout = new GridLayout();
		tInfoWrapperLayout.marginWidth = 0;
		tInfoWrapperLayout.marginHeight = 0;
		tInfoWrapperLayout.horizontalSpacing = 5;
		tInfoWrapperLayout.verticalSpacing = 5;
		
		tInfoWrapper.setLayout(tInfoWrapperLayout);
		tInfoWrapper.setLayoutData(tData);
		
		/* Group */
		
		Group tGroup = new Group(tInfoWrapper, SWT.NONE);
		tGroup.setText("Content");
		GridLayout tGroupLayout = new GridLayout();
		tGroupLayout.marginWidth = 0;
		tGroupLayout.marginHeight = 0;
		tGroupLayout.horizontalSpacing = 5;
		tGroupLayout.verticalSpacing = 5;
		// Two columns give each row a label cell and an editor cell.
		tGroupLayout.numColumns = 2;
		tGroup.setLayout(tGroupLayout);
		tGroup.setLayoutData(tData);
		
		/* Max Text Data */
		final Label tLabel = new Label(tGroup,SWT.NONE);
		tLabel.setText("  Number of Lines: ");
		tData = new GridData(SWT.FILL,GridData.CENTER,false,false);
		tLabel.setLayoutData(tData);
		final Spinner tLineSpinner = new Spinner(tGroup, SWT.SINGLE | SWT.BORDER);
		tData = new GridData(SWT.FILL,GridData.CENTER,true,false);
		// Bounds are set before the selection so a stored value is held in the 100..2500 range,
		// e.g. a stored 5000 shows as 2500; a non-numeric stored value makes Integer.valueOf throw
		// and stops building the pane.
		tLineSpinner.setMaximum(MAX_LINES);
		tLineSpinner.setMinimum(100);
		if (mNode.containsPropertyName("maxLines")) {
			tLineSpinner.setSelection(Integer.valueOf(mNode.property("maxLines")));
		} else {
			tLineSpinner.setSelection(MAX_LINES);
		}
		tLineSpinner.setIncrement(10);
		tLineSpinner.setLayoutData(tData);
		
		final Label tCharLabel = new Label(tGroup,SWT.NONE);
		tCharLabel.setText("  Number of Chars: ");
		tData = new GridData(SWT.FILL,GridData.CENTER,false,false);
		tCharLabel.setLayoutData(tData);
		final Spinner mCharSpinner = new Spinner(tGroup, SWT.SINGLE | SWT.BORDER);
		tData = new GridData(SWT.FILL,GridData.CENTER,true,false);
		// Char limit ranges over 1000..1000000 in steps of 100, set before the stored value is
		// applied.
		mCharSpinner.setMaximum(1000000);
		mCharSpinner.setMinimum(1000);
		mCharSpinner.setIncrement(100);
		if (mNode.containsPropertyName("maxChars")) {
			mCharSpinner.setSelection(Integer.valueOf(mNode.property("maxChars")));
		} else {
			mCharSpinner.setSelection(MAX_CHARS);
		}
		mCharSpinner.setLayoutData(tData);
		
		/* Caption Data */
		
		final Label tConsoleLabel = new Label(tGroup,SWT.NONE);
		tConsoleLabel.setText("  Console Name: ");
		tData = new GridData(SWT.FILL,GridData.CENTER,false,false);
		tConsoleLabel.setLayoutData(tData);
		
		final StyledText tName = new StyledText(tGroup,SWT.SINGLE| SWT.BORDER);
		tData = new GridData(SWT.FILL,GridData.CENTER,true,false);
		tName.setLayoutData(tData);
		
		// Without a stored caption the field starts empty.
		if (mNode.containsPropertyName("caption")) {
			tName.setText(mNode.property("caption"));
		}
		
		// Each text change, one keystroke included, stores the caption and saves all settings.
		tName.addModifyListener(new ModifyListener() {
			public void modifyText (ModifyEvent arg0) {
				mNode.putProperty("caption", tName.getText());
				FApp.AppDb.getSettings().save();
			}
		});
		final Label temptyLabel = new Label(tGroup,SWT.NONE);
		tData = new GridData(SWT.FILL,GridData.CENTER,false,false);
		temptyLabel.setText("  Simple Mode: ");
		temptyLabel.setLayoutData(tData);
		
		final Button tConsoleMode = new Button(tGroup, SWT.CHECK);
		tData = new GridData(SWT.FILL,GridData.CENTER,true,false);
		tConsoleMode.setLayoutData(tData);
		if (mNode.containsPropertyName("consoleMode"))  {
			// Only the stored string "1" checks the box; any other value leaves it unchecked.
			tConsoleMode.setSelection(mNode.property("consoleMode").equals("1"));
		}
		
		/* Button Wrapper */
		
		Composite tButtonWrapper = new Composite(tGroup, SWT.BORDER);
		tData = new GridData(SWT.FILL,GridData.CENTER,true,false);
		GridLayout tButtonWrapperLayout = new GridLayout();
		tButtonWrapperLayout.marginWidth = 0;
		tButtonWrapperLayout.marginHeight = 0;
		tButtonWrapperLayout.horizontalSpacing = 5;
		tButtonWrapperLayout.verticalSpacing = 5;
		tInfoWrapperLayout.numColumns = 1;
		tButtonWrapper.setLayout(tButtonWrapperLayout);
		tButtonWrapper.setLayoutData(tData);
		
		final Button tFontButton = new Button(tButtonWrapper,SWT.PUSH);
		tFontButton.setText("Fonts");
		tData = new GridData(SWT.FILL,GridData.CENTER,true,false);
		tFontButton.setLayoutData(tData);
		
		tFontButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected (SelectionEvent event) {
				((FSwtApp)FApp.App).getDisplay().syncExec( new Runnable() {

				public void run() {
					showFontDialog();
				}
				});
			}
		});
		
		
		// One listener serves all three controls and tells them apart by comparing event.widget
		// with each reference.
		Listener tSelection = new Listener() {
			public void handleEvent (Event event) {
				Widget tComp = event.widget;
				if (tComp == tLineSpinner) {
					// A value above the maximum is cancelled and reset to the maximum before it is
					// stored.
					if (tLineSpinner.getSelection() > tLineSpinner.getMaximum()) {
						event.doit = false;
						tLineSpinner.setSelection(tLineSpinner.getMaximum());
					}
					mNode.putProperty("maxLines", tLineSpinner.getSelection());
					FApp.AppDb.getSettings().save();
				} 
				if (tComp == mCharSpinner) {
					mNode.putProperty("maxChars", mCharSpinner.getSelection());
					FApp.AppDb.getSettings().save();
				} 
				if (tComp == tConsoleMode) {
					boolean tSel = tConsoleMode.getSelection();
					// Stored as "1" or "0", the form read back when the pane is built.
					mNode.putProperty("consoleMode", tSel?"1":"0");
					FApp.AppDb.getSettings().save();
				}
			}
		};
		// Listeners are added only after the initial values are set.
		mCharSpinner.addListener(SWT.Selection, tSelection);
		tLineSpinner.addListener(SWT.Selection, tSelection);
		tConsoleMode.addListener(SWT.Selection, tSelection);

		pack();
	}
	
	private void showFontDialog () {
		FontDialog fd = new FontDialog(getShell(),SWT.NONE);
	    fd.setText("Select Font");
	    FontData newFont = fd.open();

	    // A cancelled dialog returns null; the default Monospaced 8 normal font then replaces and
	    // overwrites any earlier choice.
	    if (newFont == null) {
	    	FontData defaultFont = new FontData("Monospaced",8, SWT.NORMAL);
	    	setFont(new Font(((FSwtApp)FApp.App).getDisplay(),defaultFont));
	    	mNode.putProperty("consolefontname", defaultFont.getName());
	 		// Readers of the font height must use this exact key, "consolefontheigt".
	 		mNode.putProperty("consolefontheigt", defaultFont.getHeight());
	 		mNode.putProperty("consolefontstyle", defaultFont.getStyle());
	 		FApp.AppDb.getSettings().save();
	    } else {
	        // The chosen font is applied to this pane, and its name, height and style are stored
	        // for later use.
	        setFont(new Font(((FSwtApp)FApp.App).getDisplay(),newFont));
	        mNode.putProperty("consolefontname", newFont.getName());
			mNode.putProperty("consolefontheigt", newFont.getHeight());
			mNode.putProperty("consolefontstyle", newFont.getStyle());
			FApp.AppDb.getSettings().save();
	    }
	}
}
