/*
 * Builds and runs the settings form of a serial port: a port combo, five combos for the line
 * settings, and DTR and RTS check boxes. Each is written to the port's serial settings as soon as
 * the user changes it. Every widget, labels included, goes into mControls. deleteContent disposes
 * that list, and portConnected walks it to lock the inputs while the port is open. Choosing a port
 * name also updates the captions of the up-link and the port item.
 */
package de.jallefen.plugins.port.serial;

import de.jallefen.plugins.port.FAbstractSettingsPane;
import de.jallefen.plugins.port.FPortItem;
import de.jallefen.plugins.port.serial.FSerialPortSettings.EBaudRate;
import de.jallefen.plugins.port.serial.FSerialPortSettings.EDataBits;
import de.jallefen.plugins.port.serial.FSerialPortSettings.EFlowControl;
import de.jallefen.plugins.port.serial.FSerialPortSettings.EParity;
import de.jallefen.plugins.port.serial.FSerialPortSettings.EStopBits;
import de.jallefen.project.workbench.util.FColors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class FSerialPortSettingsPane extends FAbstractSettingsPane {

	Combo mCbPort;
	Combo mCbBaud;
	Combo mCbDataBits;
	Combo mCbStopBits;
	Combo mCbParity;
	Combo mCbFlowControl;
	Button mBtDtr;
	Button mBtRts;

	// all widgets of the pane; set in createContent(), which runs before field initialisers
	List<Control> mControls;

	public FSerialPortSettingsPane(Composite pContainer, FPortItem pItem, FSerialPort pPort) {
		super(pContainer, pItem, pPort);
	}

	@Override
	protected void createContent() {
		// Precondition: the port carries serial settings; the constructor only accepts an
		// FSerialPort.
		final FSerialPortSettings tSettings = (FSerialPortSettings) mPort.getSettings();
		mControls = new ArrayList<Control>();

		addLabel("Port");
		// editable, so a device the scan does not list (e.g. a pty) can be typed
		mCbPort = new Combo(mContainer, SWT.DROP_DOWN | SWT.BORDER);
		mCbPort.setBackground(FColors.WHITE);
		mCbPort.setLayoutData(rightGrid());
		// Lists the names FSerialPort reports. If none are listed and no name is stored, select(0)
		// is out of range and the combo stays empty.
		mCbPort.setItems(FSerialPort.getPortNames());
		if (tSettings.getPortName().equals("")) {
			mCbPort.select(0);
		} else {
			int tIndex = mCbPort.indexOf(tSettings.getPortName());
			// A stored name that the scan did not list is put first and selected, so the setting
			// is shown rather than lost.
			if (tIndex < 0) {
				mCbPort.add(tSettings.getPortName(), 0);
				tIndex = 0;
			}
			mCbPort.select(tIndex);
		}
		mControls.add(mCbPort);

		// the baud rates FSerialPort supports, as codes
		final int[] tBaudRates = FSerialPort.getBaudRates();
		// getBaudRates returns codes, which are EBaudRate ordinals; each is shown as its caption,
		// and the listener maps the combo index back through tBaudRates. Example: codes {7, 11}
		// with a stored BR_115200 give the items "9600" and "115200", with index 1 selected. If
		// the stored rate is not offered, the first entry is shown but the stored value is left as
		// is.
		String[] tItems = new String[tBaudRates.length];
		int tSelected = 0;
		for (int i = 0; i < tBaudRates.length; i++) {
			tItems[i] = EBaudRate.values()[tBaudRates[i]].getCaption();
			if (tBaudRates[i] == tSettings.getBaudRate().getValue())
				tSelected = i;
		}
		mCbBaud = addCombo("Baud rate", tItems, tSelected);

		// Here the combo index equals the ordinal, since every constant is listed in declaration
		// order. The same holds for the three combos below and for the listener's lookups.
		tItems = new String[EDataBits.values().length];
		for (EDataBits tValue : EDataBits.values())
			tItems[tValue.ordinal()] = tValue.getCaption();
		mCbDataBits = addCombo("Data bits", tItems, tSettings.getDataBits().ordinal());

		tItems = new String[EStopBits.values().length];
		for (EStopBits tValue : EStopBits.values())
			tItems[tValue.ordinal()] = tValue.getCaption();
		mCbStopBits = addCombo("Stop bits", tItems, tSettings.getStopBits().ordinal());

		tItems = new String[EParity.values().length];
		for (EParity tValue : EParity.values())
			tItems[tValue.ordinal()] = tValue.getCaption();
		mCbParity = addCombo("Parity", tItems, tSettings.getParity().ordinal());

		tItems = new String[EFlowControl.values().length];
		for (EFlowControl tValue : EFlowControl.values())
			tItems[tValue.ordinal()] = tValue.getCaption();
		mCbFlowControl = addCombo("Flow control", tItems, tSettings.getFlowControl().ordinal());

		mBtDtr = new Button(mContainer, SWT.CHECK);
		mBtDtr.setText("DTR");
		mBtDtr.setSelection(tSettings.isDtr());
		mBtDtr.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		mControls.add(mBtDtr);

		mBtRts = new Button(mContainer, SWT.CHECK);
		mBtRts.setText("RTS");
		mBtRts.setSelection(tSettings.isRts());
		mBtRts.setLayoutData(rightGrid());
		mControls.add(mBtRts);

		// Listener
		Listener tListener = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				if (pEvent.widget == mCbPort)
					setPortName(mCbPort);
				else if (pEvent.widget == mCbBaud)
					tSettings.setBaudRate(EBaudRate.values()[tBaudRates[mCbBaud.getSelectionIndex()]]);
				else if (pEvent.widget == mCbDataBits)
					tSettings.setDataBits(EDataBits.values()[mCbDataBits.getSelectionIndex()]);
				else if (pEvent.widget == mCbStopBits)
					tSettings.setStopBits(EStopBits.values()[mCbStopBits.getSelectionIndex()]);
				else if (pEvent.widget == mCbParity)
					tSettings.setParity(EParity.values()[mCbParity.getSelectionIndex()]);
				else if (pEvent.widget == mCbFlowControl)
					tSettings.setFlowControl(EFlowControl.values()[mCbFlowControl.getSelectionIndex()]);
				else if (pEvent.widget == mBtDtr)
					tSettings.setDtr(mBtDtr.getSelection());
				else if (pEvent.widget == mBtRts)
					tSettings.setRts(mBtRts.getSelection());
			}
		};

		// Modify fires on every keystroke as well as on a pick from the list, so typed device
		// names are stored as they are typed. The other widgets change only on Selection.
		mCbPort.addListener(SWT.Modify, tListener);
		for (Control tControl : new Control[] { mCbBaud, mCbDataBits, mCbStopBits, mCbParity, mCbFlowControl, mBtDtr,
				mBtRts })
			tControl.addListener(SWT.Selection, tListener);

		// Called once by hand because setItems and select ran before the listener was added. This
		// stores the shown port name and sets the captions.
		setPortName(mCbPort);

		mContainer.layout(true);
	}

	private void addLabel(String pText) {
		Label tLabel = new Label(mContainer, SWT.NONE);
		tLabel.setText(pText);
		tLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		mControls.add(tLabel);
	}

	/**
	 * Adds a label and a combo as one row. The combo is read-only, so only listed values can be
	 * picked and the selection index always points into the enum lookup used by the listener.
	 */
	private Combo addCombo(String pLabel, String[] pItems, int pSelected) {
		addLabel(pLabel);
		Combo tCombo = new Combo(mContainer, SWT.READ_ONLY);
		tCombo.setLayoutData(rightGrid());
		tCombo.setItems(pItems);
		tCombo.select(pSelected);
		mControls.add(tCombo);
		return tCombo;
	}

	/**
	 * Returns a new GridData on each call, because SWT layout data must not be shared between
	 * widgets. The 120-pixel width hint keeps the right-hand column at one width.
	 */
	private static GridData rightGrid() {
		GridData tGrid = new GridData(SWT.RIGHT, SWT.FILL, true, false);
		tGrid.widthHint = 120;
		return tGrid;
	}

	@Override
	protected void deleteContent() {
		// Labels are disposed along with the inputs, since every widget made in createContent is
		// in the list.
		for (Control tControl : mControls)
			tControl.dispose();
	}

	void setPortName(Combo pPort) {
		// An empty text, such as while the field is cleared before typing, keeps the last stored
		// name and captions.
		if (!pPort.getText().isEmpty()) {
			FSerialPortSettings tSettings = (FSerialPortSettings) mPort.getSettings();
			tSettings.setPortName(pPort.getText());
			// The up-link caption puts the type caption above the port name, on a second line.
			mPort.getUpLink().setCaption(mPort.getPortType().getReadableCaption() + "\n" + tSettings.getPortName());
			mPortItem.setCaption(tSettings.getPortName());
		}
	}

	@Override
	protected void portConnected(boolean pIsConnected) {
		for (Control tControl : mControls) {
			// Labels stay enabled. Every input, the port combo included, is locked while connected
			// and unlocked again on disconnect.
			if (!(tControl instanceof Label))
				tControl.setEnabled(!pIsConnected);
		}
	}
}
