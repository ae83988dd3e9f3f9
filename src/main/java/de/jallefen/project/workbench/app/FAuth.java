/*
 * Shows on a toolbar item who is logged in, and switches between login and logout when the item is
 * pressed. The user name lives in the settings, so getUser reads it again on each press and each
 * label update instead of caching it; an empty name means nobody is logged in. setToolItem must be
 * called before anything else, because the listener and updateItem both use mAuthItem. login and
 * logout each write the settings, save them and then relabel the item.
 */
package de.jallefen.project.workbench.app;

import de.jallefen.app.FAppDb;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The login of the toolbar. No sign-in service is named by the program; the
 * login only records who works. The user name is kept in the settings node
 * "auth" (property "user"); the password is asked for but neither checked
 * nor stored.
 */
public class FAuth {

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private final Shell mShell;

	private ToolItem mAuthItem;

	private final FAppDb mAppDb;

	public FAuth(Shell pShell, FAppDb pAppDb) {
		mShell = pShell;
		mAppDb = pAppDb;
	}

	public void setToolItem(ToolItem pAuthItem) {
		mAuthItem = pAuthItem;
		// The action is chosen from the stored name at the moment of the press, so a name changed
		// elsewhere in the settings is honoured on the next press.
		mAuthItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event pEvent) {
				if (getUser().length() == 0) {
					login();
				} else {
					logout();
				}
			}
		});
		updateItem();
	}

	private String getUser() {
		return mAppDb.getSettings().property("auth", "user");
	}

	private void login() {
		FLoginDialog tDialog = new FLoginDialog(mShell);
		// Cancel, or a user name that is blank after trimming, leaves the settings untouched, so
		// blank input never counts as a login.
		if (tDialog.open() == Window.OK && tDialog.mUser.length() > 0) {
			mAppDb.getSettings().node("auth").putProperty("user", tDialog.mUser);
			mAppDb.save(4);
			mLogger.info("logged in: " + tDialog.mUser);
			updateItem();
		}
	}

	private void logout() {
		if (MessageDialog.openQuestion(mShell, "Logout", "Logged in: " + getUser() + "\nLog out?")) {
			// Logged before the property is removed, because getUser no longer gives the name
			// afterwards.
			mLogger.info("logged out: " + getUser());
			mAppDb.getSettings().node("auth").removeProperty("user");
			mAppDb.save(4);
			updateItem();
		}
	}

	private void updateItem() {
		String tUser = getUser();
		if (tUser.length() == 0) {
			mAuthItem.setText("Login");
			mAuthItem.setToolTipText("press to log in");
		} else {
			mAuthItem.setText("Logged in: " + tUser);
			mAuthItem.setToolTipText("press to log out");
		}
		// the item's width follows its text
		mAuthItem.getParent().pack();
		// The enclosing composite is laid out again so the toolbar's new size gets room among its
		// siblings.
		mAuthItem.getParent().getParent().layout();
	}

	/** Asks for user and password. */
	private static class FLoginDialog extends Dialog {

		private Text mUserText;
		private String mUser = "";

		FLoginDialog(Shell pParent) {
			super(pParent);
		}

		@Override
		protected void configureShell(Shell pShell) {
			super.configureShell(pShell);
			pShell.setText("Login");
		}

		@Override
		protected Control createDialogArea(Composite pParent) {
			Composite tArea = (Composite) super.createDialogArea(pParent);
			((GridLayout) tArea.getLayout()).numColumns = 2;

			new Label(tArea, SWT.NONE).setText("User:");
			mUserText = new Text(tArea, SWT.BORDER | SWT.SINGLE);
			GridData tData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			tData.widthHint = 200;
			mUserText.setLayoutData(tData);

			new Label(tArea, SWT.NONE).setText("Password:");
			// the password is not checked: there is no service to check it with
			Text tPassword = new Text(tArea, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
			tPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			return tArea;
		}

		@Override
		protected void okPressed() {
			// The name is read here while the text widget still exists; super.okPressed closes the
			// dialog and disposes its widgets, so login reads mUser instead.
			mUser = mUserText.getText().trim();
			super.okPressed();
		}
	}
}
