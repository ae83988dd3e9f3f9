package de.jallefen.plugins.framework;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.project.workbench.app.profile.FProfileManager;
import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/** 
 * This Composite provides Settings and Information 
 * for managing profiles.
 */
public class FProfileManagerSettingsPane extends FAbstractSettingsPane
{
	/** Logger for this class */
	FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/** All profiles */
	private List<FAppProfile> mProfiles = FProfileManager.getInstance().getProfiles();

	/** The profile currently selected */
	@SuppressWarnings("unused")
	private FAppProfile mSelectedProfile = new FAppProfile();
	
	Table mTable;
	
	StyledText mTxtDescription;
	Button mBtnReadonly;
	Button mBtnHideProfileDialog;
	Button mBtnUseLastProfile;
	private String mUserProfileDir;

	/** 
	 * @param pParent the Parent-Composite on which this pane is added
	 *        on also.
	 */
	public FProfileManagerSettingsPane(Composite pParent)
	{
		super(pParent);

		createContent();
	}


	private void createContent()
	{

		// create Wrapper-Composite
		Composite tComp = new Composite(this,SWT.NONE);
		
		// create GridLayout for this Composite for 
		// rendering all child objects in separate rows
		GridLayout tGridLayout = new GridLayout(2,false);
		tGridLayout.marginWidth  = 5;
		tGridLayout.marginHeight = 5;
		tComp.setLayout(tGridLayout);
		GridData tGridData = new GridData(SWT.FILL,SWT.FILL,true,false);
		tGridData.grabExcessHorizontalSpace = true;
		tGridData.grabExcessVerticalSpace   = false;
		tComp.setLayoutData(tGridData);
		
		// create hide profile dialog button
		mBtnHideProfileDialog = new Button(tComp,SWT.CHECK);
		mBtnHideProfileDialog.setText("Hide profile dialog at startup");
		// Checked mirrors useAutoload(); the shared listener below writes changes back.
		mBtnHideProfileDialog.setSelection(FProfileManager.getInstance().useAutoload());
		tGridData = new GridData(SWT.LEFT,SWT.TOP,true,false);
		tGridData.horizontalSpan = 2;
		mBtnHideProfileDialog.setLayoutData(tGridData);
		
		// create "Use last Profile" button
		mBtnUseLastProfile = new Button(tComp,SWT.CHECK);
		mBtnUseLastProfile.setText("Use always last profile at startup");
		mBtnUseLastProfile.setSelection(FProfileManager.getInstance().useLastActive());
		tGridData = new GridData(SWT.LEFT,SWT.TOP,true,false);
		tGridData.horizontalSpan = 2;
		mBtnUseLastProfile.setLayoutData(tGridData);
		
		// create Table for profile overview
		int FIXEDWIDTH = 450;
		int FIXEDROWS  = 15;
		mTable = new Table (this, SWT.SINGLE | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.FLAT);
		mTable.setLinesVisible(true);
		mTable.setHeaderVisible(true);
		// The table can be used only while the last active profile is not forced. The listener
		// below keeps this in step with the checkbox.
		mTable.setEnabled(!FProfileManager.getInstance().useLastActive());
		
		// Create columns and size them
		
		String[] titles = { "Name", "Description", "Default", "Readonly" };
		TableColumn column = new TableColumn(mTable, SWT.NONE);
		column.setText(titles[0]);
		column.setWidth(100);
		column = new TableColumn(mTable, SWT.NONE);
		column.setText(titles[1]);
		column.setWidth(250);
		column = new TableColumn(mTable, SWT.CHECK);
		column.setText(titles[2]);
		column.setWidth(50);
		column = new TableColumn(mTable, SWT.NONE);
		column.setText(titles[3]);
		column.setWidth(50);

		// get default profile from manager 
		FAppProfile tDefaultProfile = FProfileManager.getInstance().getDefaultProfile();
		boolean tDefaultMatch = false;
		
		// define buttons
		Button[] tDefaultProfileButtons = new Button[mProfiles.size()];
		Button[] tReadonlyButtons       = new Button[mProfiles.size()];
		
		// define objects needed for editing Table inline
		final TableEditor tableeditor = new TableEditor (mTable);
		tableeditor.horizontalAlignment = SWT.LEFT;
		tableeditor.grabHorizontal      = true;
		tableeditor.minimumWidth        = 50;
		// Only the description column gets the inline text editor.
		final int EDITABLECOLUMN        = 1;
		//if editing description column, attach selectionListener
		mTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clean up any previous editor control
				Control oldEditor = tableeditor.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();

				// Identify the selected row
				TableItem item = (TableItem)e.item;
				// There is nothing to edit when the event carries no row.
				if (item == null) 
					return;

				// The control that will be the editor must be a child of the Table
				Text newEditor = new Text(mTable, SWT.NONE);
				newEditor.setText(item.getText(EDITABLECOLUMN));
				newEditor.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent me) {
						Text text = (Text)tableeditor.getEditor();
						tableeditor.getItem().setText(1, text.getText());
						// Rows were added in list order, so the table index is the profile index.
						// Sorting or removing rows would break this mapping.
						FAppProfile tEditedProfile = mProfiles.get(mTable.indexOf(tableeditor.getItem()));
						tEditedProfile.setLongDescription(text.getText());
						// Every keystroke updates the profile, but it is saved only when its
						// readonly level is below 2.
						if (tEditedProfile.getReadonly() < 2)
							tEditedProfile.save();
					}
				});
				newEditor.selectAll();
				newEditor.setFocus();
				tableeditor.setEditor(newEditor, item, EDITABLECOLUMN);
			}
		});
		
		// add data to Table
		for(int i=0;i<mProfiles.size();i++)
		{
			// get Profile
			FAppProfile tProfile = mProfiles.get(i);
			String tSDesc = tProfile.getShortDescription();
			String tLDesc = tProfile.getLongDescription();

			// create Item
			TableItem item = new TableItem(mTable, SWT.NONE);
			item.setText(0, tSDesc);
			item.setText(1, tLDesc);
			item.setText(2,"");
			item.setText(3,"");
			
			// add Button for default Profile
			TableEditor editor = new TableEditor (mTable);
			// All radio buttons share the table as parent, so SWT keeps only one of them selected.
			tDefaultProfileButtons[i] = new Button (mTable, SWT.RADIO);
			tDefaultProfileButtons[i].addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event pEvent)
				{
					switch(pEvent.type)
					{
						case SWT.Selection:
							updateDefaultProfile(tProfile);
							break;
						default:
							break;
					}
				}
			});			
			// mark Profile as default Profile if its an exact match
			// otherwise set first Profile as Profile by default
			// because we cannot expect that there will be a 
			// profile with given id
			if(tDefaultProfile != null && tProfile.getId().equals(tDefaultProfile.getId()))
			{
				tDefaultProfileButtons[i].setSelection(true);
				tDefaultMatch = true;
			}
			// Packed first so getSize() returns the preferred width used as the cell minimum.
			tDefaultProfileButtons[i].pack();
			editor.minimumWidth = tDefaultProfileButtons[i].getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(tDefaultProfileButtons[i], item, 2);
			
			// add Button for readonly 
			editor = new TableEditor (mTable);
			tReadonlyButtons[i] = new Button (mTable, SWT.CHECK);
			final Button tButton = tReadonlyButtons[i];
			tReadonlyButtons[i].addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event pEvent)
				{
					switch(pEvent.type)
					{
						case SWT.Selection:
							updateReadonly(tProfile,tButton);
							break;
						default:
							break;
					}
				}
			});
			// Any level above 0 shows as checked. Level 2 or more also disables the box, so such
			// profiles cannot be changed here.
			int tReadonly = tProfile.getReadonly();
			tReadonlyButtons[i].setSelection(tReadonly>0);
			tReadonlyButtons[i].setEnabled(tReadonly<2);
			tReadonlyButtons[i].pack();
			editor.minimumWidth = tReadonlyButtons[i].getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(tReadonlyButtons[i], item, 3);
		}		
		// check for default Profile; if no one found match, we than take the first one from list.
		if(!tDefaultMatch)
			tDefaultProfileButtons[0].setSelection(true);

		// size table to a fixed width and row count
		GC gc = new GC(mTable);
		FontMetrics fm = gc.getFontMetrics();
		// Height follows the font: 15 rows at 16 pixels per line give 240 pixels.
		mTable.setSize(FIXEDWIDTH, FIXEDROWS * fm.getHeight());
		tGridData = new GridData(SWT.LEFT,SWT.TOP,false,true);
		tGridData.heightHint = FIXEDROWS * fm.getHeight();
		// Ten pixels beyond the table width.
		tGridData.widthHint  = FIXEDWIDTH + 10;
		mTable.setLayoutData(tGridData);
		// The GC holds a native resource, so it is disposed once the metrics are read.
		gc.dispose();
		
		// add listener for both buttons
		Listener tListener = new Listener ()
		{
			public void handleEvent (Event pEvent)
			{
				switch(pEvent.type)
				{
					case SWT.Selection:
						if(pEvent.widget.equals(mBtnHideProfileDialog))
						{
							// update the database
							FProfileManager.getInstance().useAutoload(mBtnHideProfileDialog.getSelection());
							FApp.AppDb.save(4);
						}
						else if(pEvent.widget.equals(mBtnUseLastProfile))
						{
							FProfileManager.getInstance().useLastActive(mBtnUseLastProfile.getSelection());
							mTable.setEnabled(!FProfileManager.getInstance().useLastActive());

							// update the database
							FApp.AppDb.save(4);
						}
						break;
				}
			}
		};
		// Table selections reach this listener too, but they match neither checkbox and are
		// ignored.
		mTable.addListener(SWT.Selection, tListener);
		mBtnHideProfileDialog.addListener(SWT.Selection, tListener);
		mBtnUseLastProfile.addListener(SWT.Selection, tListener);
		
		// Now add  the modification of profile folder;
		// By Default user profile are saved in user's home
		// directory.
		Composite tWrapperLabel = new Composite(this, SWT.WRAP);
		GridData tData = new GridData(SWT.FILL,GridData.CENTER,true,false);
		tData.verticalIndent = 20;
		GridLayout tLabelLayout = new GridLayout();
		tLabelLayout.marginWidth      = 0;
		tLabelLayout.marginHeight     = 0;
		tLabelLayout.horizontalSpacing = 5;
		tLabelLayout.marginLeft       = 5;
		tLabelLayout.marginRight      = 5;
		tLabelLayout.verticalSpacing  = 0;
		tLabelLayout.marginTop        = 5;
		tWrapperLabel.setLayout(tLabelLayout);
		tWrapperLabel.setLayoutData(tData);
		
		// adding label explaining the profile location
		Label tLabel = new Label(tWrapperLabel, SWT.NONE);
		tLabel.setText("By Default, user Profiles are saved in User's Home Directory. \nIf you want to change the location for user profilse, please choose a directory.");
		tLabel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		// add wrapper for modification of profile path folder.
		Composite tWrapper = new Composite(this, SWT.WRAP);
		tData = new GridData(SWT.FILL,GridData.CENTER,true,true);
		tData.verticalIndent = 20;
		tLabelLayout = new GridLayout();
		tLabelLayout.marginWidth      = 0;
		tLabelLayout.marginHeight     = 0;
		tLabelLayout.horizontalSpacing = 5;
		tLabelLayout.marginLeft       = 5;
		tLabelLayout.marginRight      = 5;
		tLabelLayout.verticalSpacing  = 0;
		tLabelLayout.marginTop        = 5;
		tLabelLayout.numColumns        = 3;
		tWrapper.setLayout(tLabelLayout);
		tWrapper.setLayoutData(tData);
		
		// adding label for Profile path
		Label tProfileLabel = new Label(tWrapper, SWT.NONE);
		tProfileLabel.setText("Current Location");
		tData = new GridData(SWT.FILL,GridData.CENTER,false,false);
		tProfileLabel.setLayoutData(tData);
		
		// adding text field for Profile path
		final StyledText tText = new StyledText(tWrapper,SWT.BORDER | SWT.CENTER);
		tData = new GridData(SWT.FILL,GridData.CENTER,true,false);
		tText.setLayoutData(tData);
		
		String tProfilePath = FApp.AppDb.getSettings().property("details","path");
		// A null or empty stored path leaves the field blank.
		if(tProfilePath != null && !tProfilePath.equals(""))
		{
			tText.setText(tProfilePath);
		}

		// add button for choosing a directory for profiles
		Button tProfileButton = new Button(tWrapper,SWT.PUSH);
		tProfileButton.setText("Browse...");
		tProfileButton.setToolTipText("Choose a Directory to save your profiles");
		tData = new GridData(GridData.END,GridData.END,false,false);
		tProfileButton.setLayoutData(tData);

		tProfileButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event) 
			{
				DirectoryDialog tDlg = new DirectoryDialog(getShell());
				tDlg.setFilterPath(tText.getText());
				tDlg.setText("Choose a Directory to save your profiles");
				tDlg.setMessage("Select a directory");
				String tDir = tDlg.open();
				// open() returns null on cancel, which leaves the location unchanged.
				if (tDir != null) 
				{
					// setText fires the modify listener, which also calls setUserProfileDir, so
					// the chosen directory is written twice.
					tText.setText(tDir);
					setUserProfileDir(tDir);
				}
			}
		});
		

		// add ModifyListener for Styled Text
		tText.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent pModifyEvent)
			{
				// Every edit, even partial typing, rewrites the properties file and the settings.
				setUserProfileDir(tText.getText());
			}});
		
		pack();	
	}
	
	
	/** set the directory for user profiles
	 * 
	 * @param pUserProfileDir path to the directory
	 *        for user profiles
	 */
	public void setUserProfileDir(String pUserProfileDir)
	{
		mUserProfileDir = pUserProfileDir;
		saveConfiguration(pUserProfileDir);
	}
	
	
	private void saveConfiguration(String pUserProfileDir)
	{
		PropertiesConfiguration tConfig = null;
		
		try 
		{
			// load the profiles.properties
			tConfig = new PropertiesConfiguration(FApp.App.getPath("etc") + "profiles.properties");

			// setting property
			tConfig.setProperty("workbench.user.profile.location",pUserProfileDir+"/");

			// saving file
			tConfig.save();

			// the location shown when the pane opens again
			FApp.AppDb.getSettings().node("details").putProperty("path", pUserProfileDir);
			FApp.AppDb.save(4);
		}
		catch (ConfigurationException e) 
		{
			// On failure the trace is printed and the settings keep the old path, because they are
			// written only after the file is saved.
			e.printStackTrace();
		}
	}
	
	/** returns the path (without trailing "/") to the 
	 * directory where all user profiles are saved.
	 * 
	 * @return path to the directory
	 */
	public String getUserProfileDir()
	{
		return mUserProfileDir;
	}
	
	
	protected void updateProfileFromCombo()
	{
	}
	
	
	protected void deleteProfile()
	{
	}

	
	protected void updateProfileDescription(FAppProfile pProfile)
	{
		pProfile.setLongDescription(mTxtDescription.getText());
		pProfile.save();
	}
	
	
	protected void updateReadonly(FAppProfile pProfile,Button pButton)
	{
		// Writes only 0 or 1. A profile at level 2 never reaches here because its box is disabled.
		pProfile.setReadonly(pButton.getSelection()?1:0);
		pProfile.save();
	}
	
	
	protected void updateDefaultProfile(FAppProfile tProfile) 
	{
		FProfileManager.getInstance().setDefaultProfile(tProfile);
		FApp.AppDb.save(4);
	}

}
