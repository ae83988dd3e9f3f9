/*
 * Lets the user pick a serial port on a wizard page. The combo lists the port names from
 * FSerialPort except those starting with "LOOPBACK". It is prefilled with wizardData's
 * selectedComPort when the page is shown again, and otherwise with the first item. onNext checks
 * the text, closes any port already stored under that name and opens a new one. Only when opening
 * succeeds does it store the port in StorageObject's map and write selectedComPort into
 * wizardData, where PFALCommandsSender looks the port up.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.serial.FSerialPort;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The first page of the wizard: the user picks the serial port of the device (or
 * types its path); Next opens it and hands it to the next pages through
 * wizardData.selectedComPort and {@link StorageObject#dictInst()}.
 */
public class FPageComPortSelection extends BaseWizardPage {

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());
	private Combo mCbPort;

	public FPageComPortSelection(JsonNode pPageData, JsonNode pWizardData) {
		super(pPageData, pWizardData);
	}

	@Override
	public void createControls(Composite pParent) {
		super.createControls(pParent);

		Composite tContent = getmContentPane();
		tContent.setLayout(new GridLayout(2, false));

		new Label(tContent, SWT.NONE).setText("Serial port:");
		// DROP_DOWN lets the user type a path that is not in the list.
		mCbPort = new Combo(tContent, SWT.DROP_DOWN);
		mCbPort.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (String tName : FSerialPort.getPortNames()) {
			if (tName.startsWith("LOOPBACK") == false) {
				mCbPort.add(tName);
			}
		}
		// asText gives "" when the key is absent, so a first visit falls through to the first
		// item.
		String tSelected = wizardData.path("selectedComPort").asText();
		if (tSelected.length() > 0) {
			mCbPort.setText(tSelected);
		} else if (mCbPort.getItemCount() > 0) {
			mCbPort.select(0);
		}
	}

	/** Opens the chosen port; the page stays if it cannot be opened. */
	@Override
	public boolean onNext() {
		String tName = mCbPort.getText().trim();
		if (tName.length() == 0) {
			MessageDialog.openError(mCbPort.getShell(), "Serial port", "Choose the serial port of the device.");
			return false;
		}
		// A port stored earlier under the same name is closed before a new one is opened on that
		// device.
		FSerialPort tPort = StorageObject.dictInst().get(tName);
		try {
			if (tPort != null) {
				tPort.closePort();
			}
			tPort = new FSerialPort();
			tPort.portCreate(tName);
			tPort.portConnect();
		} catch (Exception tEx) {
			mLogger.error("cannot open " + tName, tEx);
			MessageDialog.openError(mCbPort.getShell(), "Serial port", "Cannot open " + tName + ": " + tEx.getMessage());
			return false;
		}
		StorageObject.dictInst().put(tName, tPort);
		((ObjectNode) wizardData).put("selectedComPort", tName);
		return true;
	}
}
