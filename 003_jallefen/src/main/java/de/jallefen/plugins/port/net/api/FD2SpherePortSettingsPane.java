package de.jallefen.plugins.port.net.api;

import de.jallefen.plugins.port.FAbstractPort;
import de.jallefen.plugins.port.FAbstractSettingsPane;
import de.jallefen.plugins.port.FPortItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class FD2SpherePortSettingsPane extends FAbstractSettingsPane {

	Label mLblAddress;
	Text mAddress;
	Label mLbUser;
	Text mUser;
	Label mLbPass;
	Text mPass;

	FD2SpherePortSettings mSettings;

	public FD2SpherePortSettingsPane(Composite pContainer, FPortItem pItem, FAbstractPort pPort) {
		super(pContainer, pItem, pPort);
	}

	@Override
	protected void createContent() {
		mSettings = (FD2SpherePortSettings) mPort.getSettings();

		mLblAddress = addLabel("API URL");
		mAddress = addText(SWT.NONE, mSettings.getAddress());
		mLbUser = addLabel("User");
		mUser = addText(SWT.NONE, mSettings.getUser());
		mLbPass = addLabel("Password");
		mPass = addText(SWT.PASSWORD, mSettings.getPass());

		Listener tListener = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				if (pEvent.widget == mAddress) {
					mSettings.setAddress(mAddress.getText());
					setCaption();
				} else if (pEvent.widget == mUser) {
					mSettings.setUser(mUser.getText());
				} else {
					mSettings.setPass(mPass.getText());
				}
			}
		};
		mAddress.addListener(SWT.Modify, tListener);
		mUser.addListener(SWT.Modify, tListener);
		mPass.addListener(SWT.Modify, tListener);

		setCaption();

		mContainer.layout(true);
	}

	private Label addLabel(String pText) {
		Label tLabel = new Label(mContainer, SWT.NONE);
		tLabel.setText(pText);
		tLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		return tLabel;
	}

	private Text addText(int pStyle, String pValue) {
		Text tText = new Text(mContainer, pStyle | SWT.BORDER | SWT.SINGLE);
		tText.setText(pValue);
		GridData tGrid = new GridData(SWT.RIGHT, SWT.FILL, true, false);
		tGrid.widthHint = 120;
		tText.setLayoutData(tGrid);
		return tText;
	}

	@Override
	protected void deleteContent() {
		mLblAddress.dispose();
		mAddress.dispose();
		mLbUser.dispose();
		mUser.dispose();
		mLbPass.dispose();
		mPass.dispose();
	}

	void setCaption() {
		mPort.getUpLink().setCaption(mPort.getPortType().getReadableCaption() + "\nD2Sphere @ " + mSettings.getAddress());
		mPortItem.setCaption("D2Sphere @ " + mSettings.getAddress());
	}

	@Override
	protected void portConnected(boolean pIsConnected) {
		mAddress.setEnabled(!pIsConnected);
		mUser.setEnabled(!pIsConnected);
		mPass.setEnabled(!pIsConnected);
	}
}
