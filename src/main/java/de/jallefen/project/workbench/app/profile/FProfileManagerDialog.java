/*
 * Lists the profiles that FProfileManager finds in a table and lets the user delete a profile's
 * file or make a profile the default. refresh rebuilds the table whenever the set of profiles or
 * the default changes. Each row carries its profile as item data, which getSelectedProfile reads
 * back. Profiles are compared by their absolute files, so the default and active profiles are
 * recognised by location, not by id.
 */
package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the profiles; a profile may be deleted or set as default here.
 */
public class FProfileManagerDialog extends Dialog {

	/**
	 * Offset from CLIENT_ID so these ids do not collide with the standard button ids JFace
	 * handles.
	 */
	private static final int DELETE_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int DEFAULT_ID = IDialogConstants.CLIENT_ID + 2;

	private Table mTable;

	public FProfileManagerDialog(Shell pParent) {
		super(pParent);
	}

	@Override
	protected void configureShell(Shell pShell) {
		super.configureShell(pShell);
		pShell.setText("Manage profiles");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite pParent) {
		Composite tArea = (Composite) super.createDialogArea(pParent);

		mTable = new Table(tArea, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		mTable.setHeaderVisible(true);
		mTable.setLinesVisible(true);
		GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tData.widthHint = 650;
		tData.heightHint = 250;
		mTable.setLayoutData(tData);

		String[] tTitles = { "Description", "Id", "Location", "Read-only", "Default" };
		int[] tWidths = { 160, 100, 250, 70, 60 };
		for (int i = 0; i < tTitles.length; i++) {
			TableColumn tColumn = new TableColumn(mTable, SWT.NONE);
			tColumn.setText(tTitles[i]);
			tColumn.setWidth(tWidths[i]);
		}
		refresh();
		return tArea;
	}

	/** Fills the table with the profiles the manager finds. */
	private void refresh() {
		// Clearing first keeps rows from doubling when refresh runs again after a delete or a new
		// default.
		mTable.removeAll();
		File tDefault = getFile(FProfileManager.getInstance().getDefaultProfile());
		for (FAppProfile tProfile : FProfileManager.getInstance().getProfiles()) {
			if (tProfile == null) {
				continue;
			}
			File tFile = getFile(tProfile);
			int tReadonly = tProfile.getReadonly();
			TableItem tItem = new TableItem(mTable, SWT.NONE);
			// The columns follow tTitles. The location falls back to path plus file when no
			// absolute file can be formed; read-only 2 or higher shows "system" and 1 shows "yes".
			// A row is marked as default only when both files are known and equal.
			tItem.setText(new String[] {
					tProfile.getShortDescription(),
					tProfile.getId(),
					(tFile == null ? tProfile.getPath() + tProfile.getFile() : tFile.getPath()),
					(tReadonly >= 2 ? "system" : (tReadonly == 1 ? "yes" : "")),
					(tFile != null && tFile.equals(tDefault) ? "yes" : "") });
			tItem.setData(tProfile);
		}
	}

	/** Gets the profile's file, null if its location is unknown. */
	private static File getFile(FAppProfile pProfile) {
		if (pProfile == null) {
			return null;
		}
		String tPath = FAppDb.getAbsolutePath(pProfile.getPath(), pProfile.getFile());
		// An empty absolute path stands for an unknown location, which callers receive as null.
		return (tPath.length() == 0 ? null : new File(tPath).getAbsoluteFile());
	}

	private FAppProfile getSelectedProfile() {
		TableItem[] tItems = mTable.getSelection();
		return (tItems.length == 0 ? null : (FAppProfile) tItems[0].getData());
	}

	/** Deletes the profile's file after asking, unless the profile is read-only by the system or active. */
	private void deleteProfile(FAppProfile pProfile) {
		File tFile = getFile(pProfile);
		File tActive = getFile(FApp.AppDb.getProfile());
		// the empty profile is the program's template in the etc directory
		File tEtc = new File(FApp.App.getPath("etc")).getAbsoluteFile();
		// Deletion is refused when the location is unknown, the profile is read-only 2 or higher,
		// it is the active profile, or its file lies directly in the etc directory; a file in a
		// subdirectory of etc passes that last test.
		if (tFile == null || pProfile.getReadonly() >= 2 || tFile.equals(tActive) || tEtc.equals(tFile.getParentFile())) {
			MessageDialog.openInformation(getShell(), "Delete profile",
					"This profile cannot be deleted: it belongs to the program or is in use.");
			return;
		}
		if (MessageDialog.openConfirm(getShell(), "Delete profile", "Delete the profile file " + tFile.getPath() + "?")) {
			// A failed delete is reported, but the table is still refreshed so it shows the
			// profiles the manager finds after the attempt.
			if (tFile.delete() == false) {
				MessageDialog.openError(getShell(), "Delete profile", "The file " + tFile.getPath() + " could not be deleted.");
			}
			refresh();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite pParent) {
		createButton(pParent, DELETE_ID, "Delete", false);
		createButton(pParent, DEFAULT_ID, "Set as default", false);
		// Close is the default button and no OK or Cancel is made, so buttonPressed handles all
		// three ids itself.
		createButton(pParent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int pButtonId) {
		FAppProfile tProfile = getSelectedProfile();
		// Delete and Set as default do nothing without a selected row.
		if (pButtonId == DELETE_ID && tProfile != null) {
			deleteProfile(tProfile);
		} else if (pButtonId == DEFAULT_ID && tProfile != null) {
			FProfileManager.getInstance().setDefaultProfile(tProfile);
			// The new default is saved at once, and the table is refreshed to move the Default
			// mark.
			FApp.AppDb.save(4);
			refresh();
		} else if (pButtonId == IDialogConstants.CLOSE_ID) {
			close();
		}
	}
}
