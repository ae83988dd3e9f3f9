/*
 * An SWT pane that edits the settings of the PercepXion port. It has six label and text pairs: API
 * URL, user, password, portal, tenant and device. createContent fills the fields from the port's
 * settings object and adds a key-release listener to each field, which writes non-empty text back
 * into that same object and refreshes the captions. Because the port re-reads the settings in
 * start(), edits take effect at the next login or token refresh. The URL field is disabled while
 * the port is connected.
 */
package de.jallefen.plugins.port.net.api;

import de.jallefen.plugins.port.FAbstractPort;
import de.jallefen.plugins.port.FAbstractSettingsPane;
import de.jallefen.plugins.port.FPortItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FPercepXionPortSettingsPane extends FAbstractSettingsPane {

	Text mCbAddress;
	Text mUser;
	Text mPass;
	Label mLblAddress;
	Label mLbUser;
	Label mLbDevice;
	Label mLbPortal;
	Text mPortal;
	Label mLbTenant;
	Text mTenant;
	Label mLbPass;
	Text mDevice;
	
	/**
	 * The port's own settings object, the same instance that openPort and start read.
	 */
	FPercepXionPortSettings mSettings;
	
	public FPercepXionPortSettingsPane(Composite pContainer, FPortItem pItem, FAbstractPort pPort) {
		super(pContainer, pItem, pPort);
	}
	
	@Override
	protected void createContent() {
		mSettings = (FPercepXionPortSettings) mPort.getSettings();
		
		// All labels share one GridData and all text fields share another; the right column has a
		// width hint of 120 pixels.
		final GridData tLeftGrid = new GridData(GridData.FILL, GridData.FILL, true, false);
        final GridData tRightGrid = new GridData(SWT.RIGHT, GridData.FILL, true, false) ;
        tRightGrid.widthHint = 120;
		
		mLblAddress = new Label(mContainer,SWT.NONE);
		mLblAddress.setText("API URL");
		mLblAddress.setLayoutData(tLeftGrid);
		
		mCbAddress = new Text(mContainer,SWT.BORDER | SWT.SINGLE);
		mCbAddress.setText(String.valueOf(mSettings.getAddress()));
		mCbAddress.setLayoutData(tRightGrid);	
		
		mLbUser = new Label(mContainer,SWT.NONE);
		mLbUser.setText("User");
		mLbUser.setLayoutData(tLeftGrid);
		
		mUser = new Text(mContainer,SWT.BORDER | SWT.SINGLE);
		mUser.setText(String.valueOf(mSettings.getUser()));
		mUser.setLayoutData(tRightGrid);
		
		mLbPass = new Label(mContainer,SWT.NONE);
		mLbPass.setText("Password");
		mLbPass.setLayoutData(tLeftGrid);
		
		// SWT.PASSWORD masks the typed characters.
		mPass = new Text(mContainer,SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
		mPass.setText(String.valueOf(mSettings.getPass()));
		mPass.setLayoutData(tRightGrid);
		
		mLbPortal = new Label(mContainer,SWT.NONE);
		mLbPortal.setText("Portal");
		mLbPortal.setLayoutData(tLeftGrid);
		
		mPortal = new Text(mContainer,SWT.BORDER | SWT.SINGLE);
		mPortal.setText(String.valueOf(mSettings.getPortal()));
		mPortal.setLayoutData(tRightGrid);	
		
		mLbTenant = new Label(mContainer,SWT.NONE);
		mLbTenant.setText("Tenant");
		mLbTenant.setLayoutData(tLeftGrid);
		
		mTenant = new Text(mContainer,SWT.BORDER | SWT.SINGLE);
		mTenant.setText(String.valueOf(mSettings.getTenant()));
		mTenant.setLayoutData(tRightGrid);	
		
		mLbDevice = new Label(mContainer,SWT.NONE);
		mLbDevice.setText("Device ID");
		mLbDevice.setLayoutData(tLeftGrid);
		
		mDevice = new Text(mContainer,SWT.BORDER | SWT.SINGLE);
		mDevice.setText(String.valueOf(mSettings.getDevice()));
		mDevice.setLayoutData(tRightGrid);	
		
		// keyReleased runs after the key has changed the text, so getText returns the new value;
		// keyPressed would still see the old text.
		mCbAddress.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent pE) {
				setAddress(mCbAddress);
			}
			
			@Override
			public void keyPressed(KeyEvent pE) {
				
			}
		});
		
		mUser.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent pE) {
				setUser(mUser);
			}
			
			@Override
			public void keyPressed(KeyEvent pE) {
				
			}
		});
		
		mPass.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent pE) {
				setPass(mPass);
			}
			
			@Override
			public void keyPressed(KeyEvent pE) {
				
			}
		});
		
		mDevice.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent pE) {
				setDevice(mDevice);
			}
			
			@Override
			public void keyPressed(KeyEvent pE) {
				
			}
		});
		
		mPortal.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent pE) {
				setPortal(mPortal);
			}
			
			@Override
			public void keyPressed(KeyEvent pE) {
				
			}
		});
		
		mTenant.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent pE) {
				setTenant(mTenant);
			}
			
			@Override
			public void keyPressed(KeyEvent pE) {
				
			}
		});
		
		// Writes the shown values into the settings once, before any typing; an empty field leaves
		// its setting unchanged.
		setAddress(mCbAddress);
		setUser(mUser);
		setPass(mPass);
		setPortal(mPortal);
		setTenant(mTenant);
		setDevice(mDevice);
		// Called explicitly because each setter skips setCaption when its field is empty.
		setCaption();
		
		mContainer.layout(true);
	}
	
	@Override
	protected void deleteContent() {
		mCbAddress.dispose();
		mLblAddress.dispose();	
		mCbAddress.dispose();
		mLblAddress.dispose();
		
		mLbUser.dispose();
		mUser.dispose();
		mLbPass.dispose();
		mPass.dispose();
		mLbDevice.dispose();
		mDevice.dispose();
		mLbPortal.dispose();
		mPortal.dispose();
		mLbTenant.dispose();
		mTenant.dispose();
	}
	
	/**
	 * Updates two captions: the uplink caption gets the readable port type plus the address, and
	 * the port item gets the address only.
	 */
	void setCaption() {
		mPort.getUpLink().setCaption(mPort.getPortType().getReadableCaption() + "\n  Perceptxion @ " + mSettings.getAddress());
		mPortItem.setCaption("Perceptxion @ " + mSettings.getAddress());
	}
	
	/**
	 * Each setter ignores empty text, so clearing a field keeps the previous value in the
	 * settings.
	 */
	void setTenant(Text pTenant) {
		if (!pTenant.getText().isEmpty()) {
			mSettings.setTenant(pTenant.getText());
			setCaption();
		}
	}
	
	void setPortal(Text pPortal) {
		if (!pPortal.getText().isEmpty()) {
			mSettings.setPortal(pPortal.getText());
			setCaption();
		}
	}
	
	void setDevice(Text pDevice) {
		if (!pDevice.getText().isEmpty()) {
			mSettings.setDevice(pDevice.getText());
			setCaption();
		}
	}
	
	void setPass(Text pPass) {
		if (!pPass.getText().isEmpty()) {
			mSettings.setPass(pPass.getText());
			setCaption();
		}
	}
	
	void setUser(Text pUser) {
		if (!pUser.getText().isEmpty()) {
			mSettings.setUser(pUser.getText());
			setCaption();
		}
	}
	
	void setAddress(Text pAddress) {
		if (!pAddress.getText().isEmpty()) {
			mSettings.setAddress(pAddress.getText());
			setCaption();
		}
	}

	@Override
	protected void portConnected(boolean pIsConnected) {
		mCbAddress.setEnabled(!pIsConnected);	
	}
}
