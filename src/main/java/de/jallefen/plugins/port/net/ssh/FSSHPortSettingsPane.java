/*
 * Extends the net settings pane with user and password fields. They are added after the inherited
 * widgets, write to the port's SSH settings on every change, are disposed along with the rest, and
 * are locked while the port is connected.
 */
package de.jallefen.plugins.port.net.ssh;

import de.jallefen.plugins.port.FAbstractPort;
import de.jallefen.plugins.port.FPortItem;
import de.jallefen.plugins.port.net.FNetPortSettingsPane;
import de.jallefen.project.workbench.util.FColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The net pane (server and port) plus the user and the password.
 */
public class FSSHPortSettingsPane extends FNetPortSettingsPane {

	Label mLblUser;
	Text mTxtUser;
	Label mLblPassword;
	Text mTxtPassword;

	public FSSHPortSettingsPane(Composite pContainer, FPortItem pItem, FAbstractPort pPort) {
		super(pContainer, pItem, pPort);
	}

	@Override
	protected void createContent() {
		// The inherited widgets come first, so the new rows follow them in the container.
		super.createContent();
		// Precondition: the port's settings are SSH settings; otherwise this cast throws.
		final FSSHPortSettings tSettings = (FSSHPortSettings) mPort.getSettings();

		mLblUser = new Label(mContainer, SWT.NONE);
		mLblUser.setText("User");
		mLblUser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		mTxtUser = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
		mTxtUser.setBackground(FColors.WHITE);
		mTxtUser.setText(tSettings.getUser());
		mTxtUser.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));

		mLblPassword = new Label(mContainer, SWT.NONE);
		mLblPassword.setText("Password");
		mLblPassword.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// SWT.PASSWORD only masks the text on screen; the field still holds the plain password and
		// stores it.
		mTxtPassword = new Text(mContainer, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
		mTxtPassword.setBackground(FColors.WHITE);
		mTxtPassword.setText(tSettings.getPassword());
		mTxtPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));

		Listener tListener = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				// One listener serves both fields: any Modify event that does not come from the
				// user field is taken as coming from the password field.
				if (pEvent.widget == mTxtUser)
					tSettings.setUser(mTxtUser.getText());
				else
					tSettings.setPassword(mTxtPassword.getText());
			}
		};
		// The listeners are added after setText, so filling the fields from the settings does not
		// write the values back.
		mTxtUser.addListener(SWT.Modify, tListener);
		mTxtPassword.addListener(SWT.Modify, tListener);

		mContainer.layout(true);
	}

	@Override
	protected void deleteContent() {
		super.deleteContent();
		mLblUser.dispose();
		mTxtUser.dispose();
		mLblPassword.dispose();
		mTxtPassword.dispose();
	}

	@Override
	protected void portConnected(boolean pIsConnected) {
		super.portConnected(pIsConnected);
		// Edits are blocked while connected, because the open session was made with the old
		// values.
		mTxtUser.setEnabled(!pIsConnected);
		mTxtPassword.setEnabled(!pIsConnected);
	}
}
