package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user choose the profile to work with. The chosen profile is
 * recorded as the last used one.
 */
public class FProfileLoadDialog extends Dialog {

	/**
	 * Runs parallel to mList: entry i of the list widget shows mProfiles.get(i), so both must
	 * always be added to together.
	 */
	private final List<FAppProfile> mProfiles = new ArrayList<FAppProfile>();
	private org.eclipse.swt.widgets.List mList;
	private FAppProfile mProfile = null;

	public FProfileLoadDialog(Shell pParent) {
		super(pParent);
	}

	@Override
	protected void configureShell(Shell pShell) {
		super.configureShell(pShell);
		pShell.setText("Load profile");
	}

	@Override
	protected Control createDialogArea(Composite pParent) {
		Composite tArea = (Composite) super.createDialogArea(pParent);

		Label tLabel = new Label(tArea, SWT.NONE);
		tLabel.setText("Choose a profile:");

		mList = new org.eclipse.swt.widgets.List(tArea, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tData.widthHint = 300;
		tData.heightHint = 200;
		mList.setLayoutData(tData);

		// Null entries are skipped in both collections, keeping the list index and the mProfiles
		// index on the same profile.
		for (FAppProfile tProfile : FProfileManager.getInstance().getProfiles()) {
			if (tProfile != null) {
				mProfiles.add(tProfile);
				mList.add(getCaption(tProfile));
			}
		}

		// the default profile may lie elsewhere, e.g. one set up by the wizard
		FAppProfile tDefault = FProfileManager.getInstance().getDefaultProfile();
		// Matching is by id, so a default profile with an empty id is always appended, even if it
		// is already listed.
		if (tDefault != null && indexOf(tDefault) < 0) {
			mProfiles.add(tDefault);
			mList.add(getCaption(tDefault));
		}

		// preselect the active profile, else the default one
		int tIndex = indexOf(FApp.AppDb.getProfile());
		if (tIndex < 0) {
			tIndex = indexOf(FProfileManager.getInstance().getDefaultProfile());
		}
		// If neither the active nor the default profile is listed, the first entry is taken; an
		// empty list stays unselected.
		if (tIndex < 0 && mProfiles.size() > 0) {
			tIndex = 0;
		}
		if (tIndex >= 0) {
			mList.select(tIndex);
		}

		// A double click or Enter on an entry accepts it, like OK.
		mList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent pEvent) {
				okPressed();
			}
		});
		return tArea;
	}

	/** Gets the short description, else the id, else the file of the profile. */
	private static String getCaption(FAppProfile pProfile) {
		if (pProfile.getShortDescription().length() > 0) {
			return pProfile.getShortDescription();
		}
		return (pProfile.getId().length() > 0 ? pProfile.getId() : pProfile.getFile());
	}

	/** Gets the index of the listed profile with the same id, or -1. */
	private int indexOf(FAppProfile pProfile) {
		// A profile without an id never matches, not even itself.
		if (pProfile == null || pProfile.getId().length() == 0) {
			return -1;
		}
		for (int i = 0; i < mProfiles.size(); i++) {
			if (mProfiles.get(i).getId().equals(pProfile.getId())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void okPressed() {
		int tIndex = mList.getSelectionIndex();
		// The list index maps straight into mProfiles because both were filled in the same order.
		mProfile = (tIndex < 0 ? null : mProfiles.get(tIndex));
		if (mProfile != null) {
			FProfileManager.getInstance().setLastUsedProfile(mProfile);
			// The recorded choice is saved before the dialog closes.
			FApp.AppDb.save(4);
		}
		super.okPressed();
	}

	/** Gets the chosen profile, null if none was chosen. */
	public FAppProfile getProfile() {
		return mProfile;
	}
}
