/*
 * Builds one port row inside a port view and ties it to a live port object. The row has three
 * parts: a header with a clickable name, a start/stop icon and a close icon; a row showing sent
 * and received counts; and a collapsible settings group holding the port-type combo. Picking a
 * type calls setPortType, which builds the matching port and settings pane over the config node
 * "ports/<id>/porttype" and moves any attached links to the new port. Port callbacks may arrive
 * off the UI thread, so widget updates are queued with asyncExec. They also save a "connected"
 * flag, which the constructor reads to reopen the port.
 */
package de.jallefen.plugins.port;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.net.FNetPortSettings;
import de.jallefen.plugins.port.net.FNetPortSettingsPane;
import de.jallefen.plugins.port.net.api.FD2SphereClientPort;
import de.jallefen.plugins.port.net.api.FD2SpherePortSettings;
import de.jallefen.plugins.port.net.api.FD2SpherePortSettingsPane;
import de.jallefen.plugins.port.net.api.FPercepXionClientPort;
import de.jallefen.plugins.port.net.api.FPercepXionPortSettings;
import de.jallefen.plugins.port.net.api.FPercepXionPortSettingsPane;
import de.jallefen.plugins.port.net.ssh.FSSHClientPort;
import de.jallefen.plugins.port.net.ssh.FSSHPortSettings;
import de.jallefen.plugins.port.net.ssh.FSSHPortSettingsPane;
import de.jallefen.plugins.port.net.tcp.FTcpClientPort;
import de.jallefen.plugins.port.net.tcp.FTcpServerPort;
import de.jallefen.plugins.port.net.udp.FUdpClientPort;
import de.jallefen.plugins.port.net.udp.FUdpServerPort;
import de.jallefen.plugins.port.serial.FSerialPort;
import de.jallefen.plugins.port.serial.FSerialPortSettings;
import de.jallefen.plugins.port.serial.FSerialPortSettingsPane;
import de.jallefen.plugins.port.serial.ISerialPortStateChangeListener;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FBorderView;
import de.jallefen.view.widgets.FGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class FPortItem extends Composite implements IPortListener, ISerialPortStateChangeListener 	{
	/**
	 * Shared by all instances so the image files are registered only once per run.
	 */
	private static boolean sImagesInitialized = false;

	/**
	 * Static and reassigned by every constructor; loadImages reads it, so it must be set before
	 * createContent runs.
	 */
	static FImageRegistry mImageRegistry;

	public FPortView 		mView;
	public CLabel 			mLblPortname;
	public Label 			mLblUpGraph;
	public Label 			mLblDnGraph;

	protected FGroup mGroupSettings;

	String mId;

	Combo mPortTypeSelector;
	Label mLblStartStop;
	Label mLblClose;
	Label mLblUpSpeed;
	Label mLblDnSpeed;

	FAbstractPort mPort;
	FAbstractSettingsPane mSettingsPane;

	public FPortItem(FPortView pView, Composite pParent, int pStyle, String pId) {
		super(pParent, pStyle);

		mImageRegistry = FImageRegistry.getInstance();
		mView = pView;
		mId = pId;
		// Order matters: createContent calls setPortType, which creates mPort, and checkConnection
		// needs mPort to open it.
		createContent();
		checkConnection();
	}
	
	private static void loadImages() {
		// The lock and flag let only the first caller register images; the flag is set before the
		// additions, so later callers skip straight out.
		synchronized (FBorderView.class) {
			if (!sImagesInitialized) {
				sImagesInitialized = true;
				mImageRegistry.addImage("hideOptions", FApp.App.getPath("data") + "images/arrow_down_black.gif");
				mImageRegistry.addImage("showOptions", FApp.App.getPath("data") + "images/arrow_right_black.gif");
				mImageRegistry.addImage("startPort", FApp.App.getPath("data") + "images/upload/start.png");
				mImageRegistry.addImage("pausePort", FApp.App.getPath("data") + "images/upload/pause.png");
				mImageRegistry.addImage("closePort", FApp.App.getPath("data") + "images/upload/close.png");
				mImageRegistry.addImage("speedDown", FApp.App.getPath("data") + "images/speeddown.png");
				mImageRegistry.addImage("speedUp", FApp.App.getPath("data") + "images/speedup.png");
				mImageRegistry.addImage("speedDown_active", FApp.App.getPath("data") + "images/speeddown_active.png");
				mImageRegistry.addImage("speedUp_active", FApp.App.getPath("data") + "images/speedup_active.png");
			}
		}
	}

	protected void createContent() {
		loadImages();

		// Three columns hold the name (which takes the spare width), then the start/stop icon and
		// the close icon; the spacing of -2 draws the two icons closer together.
		GridLayout tGridLayout = new GridLayout(3, false);
		tGridLayout.horizontalSpacing = -2;
		tGridLayout.verticalSpacing = 0;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;

		this.setLayout(tGridLayout);

		GridData tGridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		this.setLayoutData(tGridData);

		// First row
		tGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);

		mLblPortname = new CLabel(this, SWT.NONE);
		mLblPortname.setText("Port");
		mLblPortname.setLayoutData(tGridData);

		tGridData = new GridData(SWT.END, SWT.CENTER, false, false);
		tGridData.horizontalIndent = 5;

		mLblStartStop = new Label(this, SWT.NONE);
		mLblStartStop.setImage(mImageRegistry.getImage("startPort"));
		mLblStartStop.setLayoutData(tGridData);

		mLblClose = new Label(this, SWT.NONE);
		mLblClose.setImage(mImageRegistry.getImage("closePort"));
		mLblClose.setLayoutData(tGridData);

		// second row
		Composite tComposite = new Composite(this, SWT.NONE);

		// Four columns: upload icon, sent count, download icon, received count.
		tGridLayout = new GridLayout(4, false);
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginBottom = 1;
		tGridLayout.horizontalSpacing = 0;	
		tComposite.setLayout(tGridLayout);

		tGridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		// Spans all three header columns so the counts row takes the full width.
		tGridData.horizontalSpan = 3;
		tComposite.setLayoutData(tGridData);

		tGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		tGridData.horizontalIndent = 12;

		mLblUpGraph = new Label(tComposite, SWT.NONE);
		mLblUpGraph.setImage(mImageRegistry.getImage("speedUp"));
		mLblUpGraph.setLayoutData(tGridData);

		tGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		tGridData.horizontalIndent = 3;

		mLblUpSpeed = new Label(tComposite, SWT.NONE);
		mLblUpSpeed.setText("0");
		mLblUpSpeed.setFont(FFonts.getDefaultFont(7, 0));
		mLblUpSpeed.setForeground(FColors.DARK_GRAY);
		mLblUpSpeed.setLayoutData(tGridData);

		tGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		tGridData.horizontalIndent = 10;

		mLblDnGraph = new Label(tComposite, SWT.NONE);
		mLblDnGraph.setImage(mImageRegistry.getImage("speedDown"));
		mLblDnGraph.setLayoutData(tGridData);

		tGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		tGridData.horizontalIndent = 3;

		mLblDnSpeed = new Label(tComposite, SWT.NONE);
		mLblDnSpeed.setText("0");
		mLblDnSpeed.setFont(FFonts.getDefaultFont(7, 0));
		mLblDnSpeed.setForeground(FColors.DARK_GRAY);
		mLblDnSpeed.setLayoutData(tGridData);

		// third row

		mGroupSettings = new FGroup(this, SWT.SHADOW_IN);
		mGroupSettings.setBackground(FColors.modify(this.getBackground(), 12, 12, 12));
		// INHERIT_FORCE makes the type label, combo and pane controls take the group's altered
		// background.
		mGroupSettings.setBackgroundMode(SWT.INHERIT_FORCE);

		tGridLayout = new GridLayout(2, false);	
		tGridLayout.verticalSpacing = 2;
		tGridLayout.horizontalSpacing = 5;
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		mGroupSettings.setLayout(tGridLayout);

		tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tGridData.horizontalSpan = 3;
		mGroupSettings.setLayoutData(tGridData);
		mGroupSettings.layout();
		mGroupSettings.pack();

		// The settings group has two columns: captions stretch on the left, and controls sit
		// right-aligned with a width hint of 120.
		GridData tLeftGrid = new GridData(SWT.FILL, SWT.FILL, true, false);
		GridData tRightGrid = new GridData(SWT.END, SWT.FILL, true, false);
		tRightGrid.widthHint = 120;

		Label tLabel = new Label(mGroupSettings, SWT.NONE);
		tLabel.setText("Type");
		tLabel.setLayoutData(tLeftGrid);

		FNode tNode = mView.getConfigNode().node("ports").node(mId);
		// Yields null when nothing is stored or the stored text is not a known caption; serial is
		// then used as the default.
		EPortTypes tPortType = EPortTypes.value(tNode.property("porttype"));	
		
		mPortTypeSelector = new Combo(mGroupSettings, SWT.READ_ONLY | SWT.FLAT);
		mPortTypeSelector.setLayoutData(tRightGrid);
		mPortTypeSelector.setItems(EPortTypes.valuesAsString());
		mPortTypeSelector.select(tPortType != null ? mPortTypeSelector.indexOf(tPortType.getCaption()) : mPortTypeSelector.indexOf(EPortTypes.SERIAL.getCaption()));
		mPortTypeSelector.setLayoutData(tRightGrid);

		// Called before the selection listener is added, so building the first port does not go
		// through the listener.
		this.setPortType(tPortType != null ? tPortType : EPortTypes.SERIAL);

		mPortTypeSelector.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				// The combo items are the first captions, which equal the constant names, so
				// valueOf can resolve the selected text directly.
				setPortType(EPortTypes.valueOf(mPortTypeSelector.getText()));
			}
		});

		// The stored value "1" means collapsed. No repack happens here because the view is still
		// being laid out.
		collapseOptions(mView.getConfigNode().node("ports").node(this.getId()).node("porttype").property("collapsed").equals("1"), false);

		// Listener
		Listener tListener = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				Widget tComp = pEvent.widget;

				if(tComp == mLblClose) {
					mView.removePort(FPortItem.this);
				}
				else if(tComp == mLblStartStop) {
					if(isOpened())
						closePort();
					else
						openPort();
				}
				else if(tComp == mLblPortname) {
					// A visible group gets collapsed and a hidden one expanded; the stored flag is
					// then set from the new visibility, so visible saves "0".
					collapseOptions(mGroupSettings.isVisible(), true);
					mView.getConfigNode().node("ports").node(getId()).node("porttype").putProperty("collapsed", mGroupSettings.isVisible() ? "0" : "1");
				}
			}
		};

		// Closing the port on dispose stops the connection from outliving its row.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent pE) {
				closePort();
			}
		});

		mLblStartStop.addListener(SWT.MouseDown, tListener);
		mLblClose.addListener(SWT.MouseDown, tListener);
		mLblPortname.addListener(SWT.MouseDown, tListener);
	}

	/**
	 * Switches the row to a new port kind. Links attached to the current up link are copied and
	 * detached first, the old pane's content is removed, and a port plus pane of the chosen kind
	 * are built over the same config node. Finally the saved links are attached to the new port's
	 * up link, so connected consumers follow the type change.
	 */
	void setPortType(EPortTypes pType) {
		List<FLink> tLinks = null;

		if(this.getUpLink() != null && this.getUpLink().getAttachedLinks().size() > 0) {
			// Copied before detachAll so the list still holds the links after they are detached.
			tLinks = new ArrayList<FLink>(this.getUpLink().getAttachedLinks());
			this.getUpLink().detachAll();
		}

		if(mSettingsPane != null)
			mSettingsPane.deleteContent();

		switch(pType) {
			case SERIAL: {
				mPort = new FSerialPort();
				// Only serial ports get this row as a state-change listener, and only they get a
				// polling interval of 100.
				mPort.addStateChangeListener(this);
				mPort.setStateChangeInterval(100);
				mPort.setSettings(new FSerialPortSettings(mView.getConfigNode().node("ports").node(this.getId()).node("porttype")));
				mSettingsPane = new FSerialPortSettingsPane(mGroupSettings, this, (FSerialPort)mPort);
				break;
			}
			case TCP_CLIENT: {
				mPort = new FTcpClientPort();
				mPort.setSettings(new FNetPortSettings(mView.getConfigNode().node("ports").node(this.getId()).node("porttype")));
				mSettingsPane = new FNetPortSettingsPane(mGroupSettings, this, mPort);
				break;
			}
			case TCP_SERVER: {
				mPort = new FTcpServerPort();
				mPort.setSettings(new FNetPortSettings(mView.getConfigNode().node("ports").node(this.getId()).node("porttype")));
				mSettingsPane = new FNetPortSettingsPane(mGroupSettings, this, mPort);
				break;
			}
			case UDP_CLIENT: {
				mPort = new FUdpClientPort();
				mPort.setSettings(new FNetPortSettings(mView.getConfigNode().node("ports").node(this.getId()).node("porttype")));
				mSettingsPane = new FNetPortSettingsPane(mGroupSettings, this, mPort);
				break;
			}
			case UDP_SERVER: {
				mPort = new FUdpServerPort();
				mPort.setSettings(new FNetPortSettings(mView.getConfigNode().node("ports").node(this.getId()).node("porttype")));
				mSettingsPane = new FNetPortSettingsPane(mGroupSettings, this, mPort);
				break;
			}
			case SSH_CLIENT: {
				mPort = new FSSHClientPort();
				mPort.setSettings(new FSSHPortSettings(mView.getConfigNode().node("ports").node(this.getId()).node("porttype")));
				mSettingsPane = new FSSHPortSettingsPane(mGroupSettings, this, mPort);
				break;
			}
			case API_D2SPHERE: {
				mPort = new FD2SphereClientPort();
				mPort.setSettings(new FD2SpherePortSettings(mView.getConfigNode().node("ports").node(this.getId()).node("porttype")));
				mSettingsPane = new FD2SpherePortSettingsPane(mGroupSettings, this, mPort);
				break;
			}
			case API_PERCEPXION: {
				mPort = new FPercepXionClientPort();
				mPort.setSettings(new FPercepXionPortSettings(mView.getConfigNode().node("ports").node(this.getId()).node("porttype")));
				mSettingsPane = new FPercepXionPortSettingsPane(mGroupSettings, this, mPort);
				break;
			}
			default:
				// Kinds without a case return here, before the listener, the saved type or the
				// link restore is applied.
				return;	
		}

		mPort.addListener(this);
		// Stored on the id node, so the next construction of this row restores the same type; the
		// port settings themselves live in the "porttype" child.
		mView.getConfigNode().node("ports").node(mId).putProperty("porttype", pType);
		// Repacks the view because the new pane may need a different size.
		mView.pack();

		if(tLinks != null) {
			for(FLink tLink : tLinks)
				this.getUpLink().attach(tLink);
		}			
	}

	/**
	 * The "connected" flag is written by portConnected and portDisconnected, so a port left open
	 * last time is reopened at construction.
	 */
	private void checkConnection() {
		if(mView.getConfigNode().node("ports").node(this.getId()).node("porttype").property("connected").equals("1"))
			openPort();
	}

	public void collapseOptions(boolean pCollapse, boolean pUpdateView) {
		mLblPortname.setImage(mImageRegistry.getImage(pCollapse ? "showOptions" : "hideOptions"));
		((GridData)mGroupSettings.getLayoutData()).exclude = pCollapse;
		mGroupSettings.setVisible(!pCollapse);

		if(pUpdateView) {
			mView.pack();
		}
	}

	/**
	 * Returns the port's own result; any exception is shown in an error dialog titled "Port" and
	 * reported as false.
	 */
	public boolean openPort() {
		try {
			return mPort.openPort();
		} catch (Exception e) {
			MessageDialog.openError(this.getShell(), "Port", e.getMessage());
			return false;
		}
	}

	/**
	 * Also called from the dispose listener and FPortView.removePort; failures are shown in a
	 * dialog and reported as false rather than thrown.
	 */
	public boolean closePort() {

		try {
			return mPort.closePort();
		}
		catch(Exception e) {
			MessageDialog.openError(this.getShell(), "Port", e.getMessage());
			return false;
		}
	}

	public boolean isOpened() {
		// Reports false when no port has been built yet.
		return mPort != null ? mPort.portIsConnected() : false;
	}

	public FLink getDownLink() {
		// Always null, so every entry of FPortView.getDownlinks is null.
		return null;
	}

	public FLink getUpLink() {
		// Tracks the current port, so it returns a different link after setPortType.
		return mPort != null ? mPort.getUpLink() : null;
	}

	public final synchronized String getId() {
		return mId;
	}

	public void setId(String pId) {
		this.mId = pId;
	}

	public void setCaption(String pCaption) {
		mLblPortname.setText(pCaption);
	}

	@Override
	public void dataReceived(final long pCount) {
		// The widget update is queued on the UI thread, and the isDisposed check covers a row that
		// was disposed before the task ran.
		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {			
			@Override
			public void run() {
				if(!isDisposed()) {
					// Shows the raw count passed by the port, e.g. 1024 appears as "1024".
					mLblDnSpeed.setText(Long.toString(pCount));
					mLblDnSpeed.getParent().layout(true);
				}
			}
		});
	}

	@Override
	public void dataSent(final long pCount) {
		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {			
			@Override
			public void run() {
				if(!isDisposed()) {
					mLblUpSpeed.setText(Long.toString(pCount));
					mLblUpSpeed.getParent().layout(true);
				}
			}
		});
	}

	@Override
	public void portConnected(FAbstractPort pPort) {

		try {
			// Sends a text notice ending in CR LF through the up link to its attached links; an
			// IOException is only printed.
			getUpLink().send(("Connected at " + pPort.getPortName() + "\r\n").getBytes());
		} catch(IOException tEx) {
			tEx.printStackTrace();
		}

		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {			
			@Override
			public void run() {
				if(!isDisposed()) {
					mLblStartStop.setImage(FImageRegistry.getInstance().getImage("pausePort"));
					// The type combo stays disabled while the port is open, so the type cannot be
					// switched under a live connection.
					mPortTypeSelector.setEnabled(false);
					mSettingsPane.portConnected(true);
				}	
			}
		});

		// Saving "1" makes checkConnection reopen this port when the row is next built.
		mView.getConfigNode().node("ports").node(getId()).node("porttype").putProperty("connected", "1");
		collapseOptions(true, true);
	}

	@Override
	public void portDisconnected(FAbstractPort pPort) {
		try {
			// Mirrors portConnected: it sends a notice, re-enables the type combo and pane, and
			// saves "0" so the port is not reopened later.
			getUpLink().send(("Disconnected from " + pPort.getPortName() + "\r\n").getBytes());
		} catch(IOException tEx) {
			tEx.printStackTrace();
		}

		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {			
			@Override
			public void run() {
				if(!isDisposed()) {
					mLblStartStop.setImage(FImageRegistry.getInstance().getImage("startPort"));
					mPortTypeSelector.setEnabled(true);
					mSettingsPane.portConnected(false);
				}
			}
		});
		mView.getConfigNode().node("ports").node(getId()).node("porttype").putProperty("connected", "0");
	}

	/**
	 * This and the remaining listener callbacks are accepted and ignored.
	 */
	@Override
	public void portException(FAbstractPort pPort, Throwable pCause) {
	}

	@Override
	public void sigCD() {
	}

	@Override
	public void sigRx(boolean pActive) {
	}

	@Override
	public void sigTx(boolean pActive) {
	}

	@Override
	public void sigRxOverflow() {
	}

	@Override
	public void sigOverrun() {
	}

	@Override
	public void sigParityErr() {
	}

	@Override
	public void sigFrameErr() {
	}

	@Override
	public void sigBreak() {
	}

	@Override
	public void sigRing() {
	}

	@Override
	public void sigCTS() {
	}

	@Override
	public void sigDSR() {
	}

	@Override
	public void dataSentSpeed(double pSpeed) {
	}

	@Override
	public void dataReceivedSpeed(double pSpeed) {
	}
}
