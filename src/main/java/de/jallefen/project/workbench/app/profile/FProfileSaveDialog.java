/*
 * Collects an id, a location, a file name, a read-only flag and two descriptions for saving the
 * active profile, with the fields prefilled from that profile. The location combo shows captions,
 * while mLocations holds the matching path key or directory at the same index, so the combo index
 * picks the stored location. Listeners on the id and file fields keep the file name in step with
 * the id and enable OK only while both fields are non-blank. okPressed builds a new FAppProfile
 * from the fields for the caller to read with getProfile; this dialog writes no file itself.
 */
package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks where and as what to save the active profile. The answer is a new
 * profile carrying the entered values.
 */
public class FProfileSaveDialog extends Dialog {

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/** The locations of the combo: path keys or a directory */
	private final List<String> mLocations = new ArrayList<String>();

	private Text mId;
	private Combo mLocation;
	private Text mFile;
	private Button mReadonly;
	private Text mShortDescription;
	private Text mLongDescription;

	/** The id the file name was made from */
	private String mFileId = "";

	private FAppProfile mProfile = null;

	public FProfileSaveDialog(Shell pParent) {
		super(pParent);
	}

	@Override
	protected void configureShell(Shell pShell) {
		super.configureShell(pShell);
		pShell.setText("Save profile as");
	}

	@Override
	protected Control createDialogArea(Composite pParent) {
		Composite tArea = (Composite) super.createDialogArea(pParent);
		((GridLayout) tArea.getLayout()).numColumns = 2;

		mId = createText(tArea, "Id:", SWT.SINGLE);

		new Label(tArea, SWT.NONE).setText("Location:");
		mLocation = new Combo(tArea, SWT.READ_ONLY);
		mLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Order matters: the user directory is index 0, which is the fallback selection further
		// down.
		addLocation("user_app", "User directory");
		addLocation("prof", "Program profiles");
		// The custom entry is added only when one is configured, so the combo has two or three
		// entries.
		String tCustom = getCustomLocation();
		if (tCustom.length() > 0) {
			addLocation(tCustom, "Custom location");
		}

		mFile = createText(tArea, "File:", SWT.SINGLE);

		mReadonly = new Button(tArea, SWT.CHECK);
		mReadonly.setText("Read-only");
		GridData tData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		tData.horizontalSpan = 2;
		mReadonly.setLayoutData(tData);

		mShortDescription = createText(tArea, "Short description:", SWT.SINGLE);
		mLongDescription = createText(tArea, "Long description:", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		((GridData) mLongDescription.getLayoutData()).heightHint = 60;

		// prefill from the active profile
		FAppProfile tActive = FApp.AppDb.getProfile();
		mId.setText(tActive.getId());
		mFileId = tActive.getId();
		// a profile read-only by the system keeps its file: the new one is named by the id
		mFile.setText(tActive.getFile().length() > 0 && tActive.getReadonly() < 2 ? tActive.getFile()
				: (mFileId.length() > 0 ? mFileId + ".xml" : ""));
		// Only level 1 checks the box; a system level 2 is not carried over, so the copy is at
		// most plain read-only.
		mReadonly.setSelection(tActive.getReadonly() == 1);
		mShortDescription.setText(tActive.getShortDescription());
		mLongDescription.setText(tActive.getLongDescription());

		// a profile read-only by the system is not saved over; offer the user directory
		int tIndex = 0;
		if (tActive.getReadonly() < 2) {
			// The last matching location wins, and index 0 stays when none match. For example, an
			// active profile in the program profiles directory selects index 1.
			for (int i = 0; i < mLocations.size(); i++) {
				if (isSameDirectory(mLocations.get(i), tActive.getPath())) {
					tIndex = i;
				}
			}
		}
		mLocation.select(tIndex);

		// Added after the prefill, so setting the id above does not run this listener. Example:
		// with id "demo" and file "demo.xml", changing the id to "demo2" turns the file into
		// "demo2.xml"; had the file been edited to "mine.xml", it would stay.
		mId.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent pEvent) {
				// the file name follows the id until the user changes it
				if (mFile.getText().length() == 0 || mFile.getText().equals(mFileId + ".xml")) {
					mFile.setText(mId.getText().trim() + ".xml");
				}
				mFileId = mId.getText().trim();
				updateButtons();
			}
		});
		mFile.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent pEvent) {
				updateButtons();
			}
		});
		return tArea;
	}

	private Text createText(Composite pParent, String pLabel, int pStyle) {
		new Label(pParent, SWT.NONE).setText(pLabel);
		Text tText = new Text(pParent, SWT.BORDER | pStyle);
		GridData tData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tData.widthHint = 300;
		tText.setLayoutData(tData);
		return tText;
	}

	private void addLocation(String pLocation, String pCaption) {
		mLocations.add(pLocation);
		// The caption shows the resolved directory, computed by FAppDb.getAbsolutePath with an
		// empty file name.
		mLocation.add(pCaption + " (" + FAppDb.getAbsolutePath(pLocation, "") + ")");
	}

	/** Gets the user's profile directory from etc/profiles.properties, "" if none is set. */
	private String getCustomLocation() {
		try {
			String tLocation = new PropertiesConfiguration(FApp.App.getPath("etc") + "profiles.properties")
					.getString("workbench.user.profile.location");
			// A missing key gives null from getString, which is returned as "" so the caller skips
			// the custom entry.
			return (tLocation == null ? "" : tLocation);
		} catch (ConfigurationException tException) {
			// A properties file that is absent or unreadable only means there is no custom
			// location, so it is logged at debug level.
			mLogger.debug("no custom profile location: {}", tException.getMessage());
			return "";
		}
	}

	private static boolean isSameDirectory(String pPath1, String pPath2) {
		String tDir1 = FAppDb.getAbsolutePath(pPath1, "");
		String tDir2 = FAppDb.getAbsolutePath(pPath2, "");
		// Both paths must resolve to something, so two unresolvable locations never count as the
		// same directory.
		return tDir1.length() > 0 && tDir2.length() > 0
				&& new File(tDir1).getAbsoluteFile().equals(new File(tDir2).getAbsoluteFile());
	}

	private boolean isComplete() {
		return mId.getText().trim().length() > 0 && mFile.getText().trim().length() > 0;
	}

	private void updateButtons() {
		Button tOk = getButton(IDialogConstants.OK_ID);
		// Null while createDialogArea runs, because JFace builds the button bar after the dialog
		// area; createButtonsForButtonBar then sets the initial state.
		if (tOk != null) {
			tOk.setEnabled(isComplete());
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite pParent) {
		super.createButtonsForButtonBar(pParent);
		updateButtons();
	}

	@Override
	protected void okPressed() {
		// Checked again so OK never builds a profile from a blank id or file name.
		if (isComplete() == false) {
			return;
		}
		// only ".xml" files are listed as profiles
		String tFile = mFile.getText().trim();
		mProfile = new FAppProfile();
		mProfile.setId(mId.getText().trim());
		mProfile.setPath(mLocations.get(mLocation.getSelectionIndex()));
		// For example, "work" becomes "work.xml", while "work.xml" stays as it is.
		mProfile.setFile(tFile.endsWith(".xml") ? tFile : tFile + ".xml");
		mProfile.setReadonly(mReadonly.getSelection() ? 1 : 0);
		mProfile.setShortDescription(mShortDescription.getText());
		mProfile.setLongDescription(mLongDescription.getText());
		super.okPressed();
	}

	/** Gets the profile carrying the entered values, null unless OK was pressed. */
	public FAppProfile getProfile() {
		return mProfile;
	}
}
