/*
 * Builds an SWT window with login fields above a tab folder holding PFAL and Binary tabs. One
 * shared listener turns clicks into calls to action, keyed by the widget's label text, and action
 * sends the matching command through the owning FCommandControl. Pressing Enter in the password
 * field hashes the entered text and compares it with a fixed list. On a match, a Security tab with
 * upload and stop buttons is added. The button labels set when building tabs must equal the
 * strings tested in action, or the click does nothing.
 */
package de.jallefen.plugins.command;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.widgets.FView;

import java.security.MessageDigest;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * View for sending PFAL and binary commands to a device.
 */
public class FCommandView extends FView {

	/**
	 * Set at the end of the constructor and used by action to send commands.
	 */
	private FCommandControl mControl;
	/**
	 * Shared by every button. It is created at the start of intiGUI, before any widget registers
	 * it.
	 */
	private Listener mListener;
	private CTabFolder mTabFolder;
	private CTabItem mPFALTab;
	private CTabItem mBinTab;
	private CTabItem mSecTab;
	private Text mTextLoginLogin;
	private Text mTextLoginPassword;
	/**
	 * When true, login prints each compared pair of hashes.
	 */
	private boolean tShowHash = false;

	/**
	 * Set to true only by login on a match and never reset here. initSectab checks it.
	 */
	boolean mLoginOK = false;
	/**
	 * Base64 text of the last digest computed by login.
	 */
	String mLoginHash = null;		
	/**
	 * Accepted digests as Base64 text. login compares each entry as a plain string with the
	 * freshly encoded digest.
	 */
	String[] sLoginData = { "t2FR5R8Zdyl+mmoYn9XgQHN1rf+Irf2cFuX7b90iJe/AVZul+sMnGfHJAZVCrfk7aqI3eDIO4MCzMhj0tJ2eCQ==",
			"7CEOJcGOsQtlMKOiiIL0XeH/P7RbVR24JkQOhw8Xruckp97yaP5fR1FzyEF3XmayLzOS1FKT06fMO50JXxRSTQ==",
			"27z1Npq98IKFrszQPa+pQ5NRUECnJIsQQ3SPGo5gG2fBsc3OYzWYW29VFLzuW2fzgVfUb9ES0M8fZd65kI1Efw==",
			"AynxgK7sI9eo4jU3ZfXy5UNRXoTuNitI7WBz+JCKuDAx0WO6rrnx+VSXxiDEnPHvbxK6IiEuQNbFqiKiHs0Ltw==",
			"+w27RCfaSD2y1nQ5hefrEX4AEHagrtC/QsSixj5A6FL+pLGZmqNvJwJ2E0V2Mmq2BzAWtTf/BsCSFlWPo0cZ0A==",
			"DpQ/UdlBtmep65zzdowpTF/ZptmIKknf0NkExxjOPTtxGXG2AAUed3Wy2gLkT/fDgqA96v6hZdz8yQPYPGkPWw==" };


	/**
	 * Initializes and opens a new command view.
	 * 
	 * @param pControl
	 *            is controller the view belongs to
	 * @param pSaved
	 *            is the tree node associated with this view
	 */
	public FCommandView(FControl pControl, FNode pSaved) {
		super(pControl, pSaved, SWT.SHELL_TRIM);
		setText("PFAL command View");
		// A new view records its plugin and the "command_show" action in its config node. That is
		// the action name FCommandPlugin registers.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "command_show");
		}
		setSize(400, 800);
		setMinimumSize(400, 800);
		// intiGUI sizes widgets from getSize, so the size must be set first.
		intiGUI();
		((FSwtApp) FApp.App).getShell().forceFocus();
		((FSwtApp) FApp.App).getShell().forceActive();
		
		FNode tTree = new FNode();
		String tDataDir = FApp.App.getPath("data");
		tTree.load(tDataDir + "device_configuration/commands.xml", false);

		// Assigned last. Widgets only reach action through user events, which come after
		// construction.
		mControl = (FCommandControl) getControl();
	}

	protected void intiGUI() {
		// Add Linstener
		mListener = new Listener() {

			@Override
			public void handleEvent(Event event) {

				// Events that carry no widget are ignored.
				if (event.widget == null)
					return;

				// The visible text of a tool item, button or combo is passed as the action key. A
				// Spinner is checked by its tooltip instead.
				if (event.widget instanceof ToolItem) {
					action(((ToolItem) event.widget).getText());
				} else if (event.widget instanceof Button) {
					action(((Button) event.widget).getText());
				} else if (event.widget instanceof Combo) {
					action(((Combo) event.widget).getText());
				} else if (event.widget instanceof Spinner) {
					String tToolTipText = ((Spinner) event.widget).getToolTipText();

					if (tToolTipText.equalsIgnoreCase("position")) {
						((Spinner) event.widget).getSelection();

					}

				}
			}
		};

		// Create GUI
		// Create toolbar canvas holding the login group
		Canvas tToolBar = new Canvas(getShell(), SWT.BORDER);
		// With the 400x800 window, the toolbar is 390 wide and 80 high, and the tab folder below
		// starts at y=82.
		tToolBar.setBounds(1, 1, getSize().x - 10, 80);
		GridLayout tGridLayout = new GridLayout();
		tGridLayout.numColumns = 2;
		tToolBar.setLayout(tGridLayout);
		tToolBar.setVisible(true);

		Group tGroup = new Group(tToolBar, SWT.NONE);
		tGroup.setText("Login");
		tGridLayout = new GridLayout();
		// Six columns hold both label/field pairs in a single row.
		tGridLayout.numColumns = 6;
		tGroup.setLayout(tGridLayout);

		Label tLabelLogin = new Label(tGroup, SWT.NONE);
		tLabelLogin.setText("Login");
		mTextLoginLogin = new Text(tGroup, SWT.SINGLE | SWT.BORDER);
		mTextLoginLogin.setText("");
		GridData tGridData = new GridData();
		tGridData.widthHint = 100;
		tGridData.heightHint = 20;
		mTextLoginLogin.setLayoutData(tGridData);

		Label tLabelPass = new Label(tGroup, SWT.NONE);
		tLabelPass.setText("Password");
		// SWT.PASSWORD masks the typed characters.
		mTextLoginPassword = new Text(tGroup, SWT.PASSWORD | SWT.BORDER);
		mTextLoginPassword.setText("");
		GridData tGridData2 = new GridData();
		tGridData2.widthHint = 100;
		tGridData2.heightHint = 20;
		mTextLoginPassword.setLayoutData(tGridData2);

		
		// Enter in a Text fires DefaultSelection. The listener matches no branch for a Text
		// widget, so login is driven by the key listener below.
		mTextLoginPassword.addListener(SWT.DefaultSelection, mListener);

		// Enter in the password field tries to log in
		mTextLoginPassword.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Runs login and then initSectab. A successful login disables both fields, which
				// stops further key events, so the Security tab is added at most once.
				if (e.keyCode == SWT.CR) {
					login();
					initSectab();
				}
			}
		});

		tToolBar.pack();

		mTabFolder = new CTabFolder(getShell(), SWT.BORDER);
		// Fills the window below the toolbar: 800 - 84 = 716 pixels high.
		mTabFolder.setBounds(1, 82, getSize().x - 10, getSize().y - 84);
		mTabFolder.setVisible(true);
		mTabFolder.setSelection(0);
		mTabFolder.setSimple(false);
		mTabFolder.setUnselectedImageVisible(false);
		mTabFolder.setUnselectedCloseVisible(false);

		// initTabs ends by selecting the Binary tab.
		initTabs();

		pack();

	}

//	******************************************************
//	*                   SECTAB
//	******************************************************
	
	public void initSectab() {
		// After a failed login this only repacks the window.
		if (mLoginOK) {
			mSecTab = new CTabItem(mTabFolder, SWT.CLOSE);
			mSecTab.setText("Security");
			Composite tSeccomposite = new Composite(mTabFolder, SWT.CENTER);
			GridLayout tGridLayout = new GridLayout();
			tGridLayout.numColumns = 2;
			tSeccomposite.setLayout(tGridLayout);
			mSecTab.setControl(tSeccomposite);

			// Each label is also the key that action matches. The two columns put each upload
			// button beside its stop button.
			Button tButton = new Button(tSeccomposite, SWT.PUSH);
			tButton.setText("Acme Decrypt");
			tButton.addListener(SWT.Selection, mListener);

			Button tButtonDummy = new Button(tSeccomposite, SWT.PUSH);
			tButtonDummy.setText("Acme TEST DUMMY");
			tButtonDummy.addListener(SWT.Selection, mListener);

			Button tButton0 = new Button(tSeccomposite, SWT.PUSH);
			tButton0.setText("Acme Upload 0 512k");
			tButton0.addListener(SWT.Selection, mListener);

			Button tButton0stop = new Button(tSeccomposite, SWT.PUSH);
			tButton0stop.setText("Stop Upload Slot 0");
			tButton0stop.addListener(SWT.Selection, mListener);

			Button tButton1 = new Button(tSeccomposite, SWT.PUSH);
			tButton1.setText("Acme Upload 1 128k");
			tButton1.addListener(SWT.Selection, mListener);

			Button tButton1stop = new Button(tSeccomposite, SWT.PUSH);
			tButton1stop.setText("Stop Upload Slot 1");
			tButton1stop.addListener(SWT.Selection, mListener);

			Button tButton2 = new Button(tSeccomposite, SWT.PUSH);
			tButton2.setText("Acme Upload 2 128k");
			tButton2.addListener(SWT.Selection, mListener);

			Button tButton2stop = new Button(tSeccomposite, SWT.PUSH);
			tButton2stop.setText("Stop Upload Slot 2");
			tButton2stop.addListener(SWT.Selection, mListener);

			Button tButton3 = new Button(tSeccomposite, SWT.PUSH);
			tButton3.setText("Acme Upload 3 512k");
			tButton3.addListener(SWT.Selection, mListener);

			Button tButton3stop = new Button(tSeccomposite, SWT.PUSH);
			tButton3stop.setText("Stop Upload Slot 3");
			tButton3stop.addListener(SWT.Selection, mListener);

			Button tButton4 = new Button(tSeccomposite, SWT.PUSH);
			tButton4.setText("Acme Upload 4 512k");
			tButton4.addListener(SWT.Selection, mListener);

			Button tButton4stop = new Button(tSeccomposite, SWT.PUSH);
			tButton4stop.setText("Stop Upload Slot 4");
			tButton4stop.addListener(SWT.Selection, mListener);

			// Brings the new Security tab to the front.
			mTabFolder.setSelection(mSecTab);
		}
		pack();
	}

//	******************************************************
//	*                      PFAL and Binary
//	******************************************************
	
	public void initTabs() {

		// Create PFAL-Tab for PFAL-Commands
		mPFALTab = new CTabItem(mTabFolder, SWT.CLOSE);
		// Each tab gets its own composite, set as that tab's control.
		mPFALTab.setText("PFAL");
		Composite tPFALcomposite = new Composite(mTabFolder, SWT.CENTER);
		GridLayout tGridLayout = new GridLayout();
		tGridLayout.numColumns = 3;
		tPFALcomposite.setLayout(tGridLayout);
		mPFALTab.setControl(tPFALcomposite);

		Button tButton = new Button(tPFALcomposite, SWT.PUSH);
		tButton.setText("PFAL TEST");
		tButton.addListener(SWT.Selection, mListener);

		// Create Bin-Tab for Binary-Commands
		mBinTab = new CTabItem(mTabFolder, SWT.CLOSE);
		mBinTab.setText("Binary");
		Composite tBinarycomposite = new Composite(mTabFolder, SWT.CENTER);
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 3;
		tBinarycomposite.setLayout(tGridLayout);
		mBinTab.setControl(tBinarycomposite);

		// Reuses tButton. The label "Binary TEST" is matched by no branch in action.
		tButton = new Button(tBinarycomposite, SWT.PUSH);
		tButton.setText("Binary TEST");
		tButton.addListener(SWT.Selection, mListener);

		// Setting the default selected item
		mTabFolder.setSelection(mBinTab);

	}

//	******************************************************
//	*                    ACTION HANDLER
//	******************************************************	
	
	public void action(String pAction) {
				
		// Every action is logged to stdout, matched or not.
		System.out.println("action : " + pAction);

		// Labels that no branch matches send nothing. This covers "PFAL TEST", "Binary TEST" and
		// the dummy button.
		if (!pAction.equals("PFAL TEST")) {
			if (pAction.equals("Acme Decrypt")) {
				// These bytes go to the link unchanged, without the CRC step.
				mControl.writeBinCommand(new byte[] { 18, 16, 0, -50, 16, -50, -94, -76, 20, 102, 54, -89, -101, 62,
						115, 115, -4, 27, 4, 46, 50 });
			} else if (pAction.equals("Acme Upload 0 512k")) {
				// Start and stop commands carry the slot number as the last field and go through
				// writeCrcCommand. That method sends only while the downlink is attached.
				mControl.writeCrcCommand("$PFAL,File.Startupload,0");
			} else if (pAction.equals("Acme Upload 1 128k")) {
				mControl.writeCrcCommand("$PFAL,File.Startupload,1");
			} else if (pAction.equals("Acme Upload 2 128k")) {
				mControl.writeCrcCommand("$PFAL,File.Startupload,2");
			} else if (pAction.equals("Acme Upload 3 512k")) {
				mControl.writeCrcCommand("$PFAL,File.Startupload,3");
			} else if (pAction.equals("Acme Upload 4 512k")) {
				mControl.writeCrcCommand("$PFAL,File.Startupload,4");
			} else if (pAction.equals("Stop Upload Slot 0")) {
				mControl.writeCrcCommand("$PFAL,File.Stopupload,0");
			} else if (pAction.equals("Stop Upload Slot 1")) {
				mControl.writeCrcCommand("$PFAL,File.Stopupload,1");
			} else if (pAction.equals("Stop Upload Slot 2")) {
				mControl.writeCrcCommand("$PFAL,File.Stopupload,2");
			} else if (pAction.equals("Stop Upload Slot 3")) {
				mControl.writeCrcCommand("$PFAL,File.Stopupload,3");
			} else if (pAction.equals("Stop Upload Slot 4")) {
				mControl.writeCrcCommand("$PFAL,File.Stopupload,4");
			}
		}
	}

	protected void drawOnFront(GC pGC) {
	}

	@Override
	protected void createContents() {

	}

	/////////////////////////////// SECURITY ///////////////////////////////////

	public void login() {

		// Both fields are trimmed, joined, and the result trimmed again.
		String tLogin = mTextLoginLogin.getText().trim();
		String tPass = mTextLoginPassword.getText().trim();

		String tkey = (tLogin + tPass).trim();

		try {
			MessageDigest tMessageDigest = MessageDigest.getInstance("SHA-512");
			tMessageDigest.reset();
			// The joined text is decoded as Base64, and those bytes are hashed with SHA-512. The
			// digest is then Base64-encoded again so it can be compared as a string with
			// sLoginData.
			byte[] tHash = tMessageDigest.digest(DatatypeConverter.parseBase64Binary(tkey));
			mLoginHash = DatatypeConverter.printBase64Binary(tHash);

			// Every entry is checked, even after a match. A match sets mLoginOK and disables both
			// fields, while no match changes nothing but mLoginHash.
			for (String tData : sLoginData) {

				if (tData.equals(mLoginHash)) {
					mLoginOK = true;
					if (tShowHash) {
						System.out.println("OK ==> " + tData + " : " + mLoginHash);
					}
					System.out.println("Login granted !");

					mTextLoginLogin.setEditable(false);
					mTextLoginLogin.setEnabled(false);
					mTextLoginPassword.setEditable(false);
					mTextLoginPassword.setEnabled(false);

				} else {
					if (tShowHash) {
						System.out.println("FALSE ==> " + tData + " : " + mLoginHash);
					}
				}

			}

		} catch (Exception tEx) {
			// Any exception is printed, and mLoginOK keeps its previous value.
			tEx.printStackTrace();
		}

	}

}
