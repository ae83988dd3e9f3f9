/*
 * A wizard page that, while building its controls, asks the device on the COM port chosen earlier
 * for its version and shows the hardware name it reports. createControls calls start, which calls
 * portSetter to take the shared FSerialPort from StorageObject by wizardData "selectedComPort" and
 * route received lines to parseStringData, and then sends the version command. parseStringData
 * sets mHolder and the wizardData keys "hardware" and "PortInUse". After start returns, the label
 * shows whatever mHolder holds at that moment, and the same text is stored as "DetectedDevice".
 * The port is closed when the parent is disposed or when the user goes back.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.serial.FSerialPort;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.serialport.FCommandManager;
import de.jallefen.view.widgets.HtmlStyledText;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PageAutomaticDeviceDetection extends BaseWizardPage {

	private final JsonNode mWizardData;
	private FSerialPort mPort;
	private String mSelectedComPort;
	FLogger mLogger = FLoggerFactory.getLogger(getClass());
	private final Map<String, String> mDeviceNameToPortMap = new HashMap<String, String>();

	/**
	 * Shared map from COM port name to open port instance, fetched again in portSetter.
	 */
	private Map<String, FSerialPort> mPortsAndInstance = StorageObject.dictInst();
	/**
	 * Shown as the device text until a line containing "$Hardware:" has been parsed.
	 */
	public String mHolder = "None from Lantronix";
	
	public PageAutomaticDeviceDetection(JsonNode pPageData, JsonNode pWizardData) {
		super(pPageData, pWizardData);
		this.mWizardData = pWizardData;
	}

	@Override
	public void createControls(Composite pParent) {
		super.createControls(pParent);
		
		GridLayout tGridLayout = new GridLayout();
		tGridLayout.numColumns = 4;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.verticalSpacing = 15;

		final GridData tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tGridData.verticalIndent = 40;
		
		
		// You can access the controls available in BaseWizardPage.
		Composite tContainer = this.getmContentPane();
		tContainer.setLayout(tGridLayout);
		tContainer.setLayoutData(tGridData);

		// Add Device Name label
		HtmlStyledText tLabel = new HtmlStyledText(tContainer, SWT.NONE);
		tLabel.setHtmlText("Device :");
		tLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		
		// Query the device on the selected port
		start();
		// This is read right after start, so it holds either a parsed hardware name or the initial
		// text.
		String tDetectedDevice = mHolder;

		// Populate the STyledText field
		HtmlStyledText tDeviceLabel = new HtmlStyledText(tContainer, SWT.NONE);
		tDeviceLabel.setHtmlText(tDetectedDevice);
		tDeviceLabel.setForeground(FColors.BLACK);
		((ObjectNode) mWizardData).put("DetectedDevice", tDetectedDevice);
		tDeviceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		// Closing is tied to disposal of the parent, and any failure is rethrown unchecked.
		pParent.addDisposeListener(disposeEvent ->{
			try {
				mPort.closePort();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	
		
	}

	/**
	 * With Jackson, a missing "selectedComPort" key makes get return null, so asText throws.
	 */
	public String comportSelector() {
		final String tSelectedComPort = mWizardData.get("selectedComPort").asText();
		return tSelectedComPort;
	}

	/**
	 * Look up the port for the com port selected in the previous page and attach
	 * a consumer that passes received lines to parseStringData.
	 */

	public void portSetter() {
		mSelectedComPort = comportSelector();
		mPortsAndInstance = StorageObject.dictInst();
		// An instance must be stored under the selected name, because mPort is dereferenced a few
		// lines below.
		mPort = mPortsAndInstance.get(mSelectedComPort);

		FParserSeparator tStringParser = new FParserSeparator("\r\n") {
			@Override
			public void useString(String pString) {
				// The last two characters are removed as the "\r\n" separator, so
				// "$Hardware:ABC\r\n" becomes "$Hardware:ABC". A string shorter than two
				// characters would throw.
				parseStringData(pString.substring(0, pString.length() - 2));
			}
		};
		FLink tLink = new FLink();
		tLink.addConsumer(tStringParser);
		mLogger.debug(String.valueOf(mPort));
		// Earlier attachments are cleared before the new link is attached, so received lines go to
		// this parser.
		mPort.getUpLink().detachAll();
		mPort.getUpLink().attach(tLink);

	}

	/**
	 * Take the hardware name from a received line and store it for the selected
	 * com port.
	 */

	public void parseStringData(String pData) {
		try {
			if (pData.contains("$Hardware:")) {
				final int tIndex = pData.indexOf("$Hardware:");
				if (tIndex != -1) {
					// Everything after the marker is kept, so "OK $Hardware:XYZ-1" gives "XYZ-1".
					mHolder = pData.substring(tIndex + "$Hardware:".length());
					((ObjectNode) mWizardData).put("hardware", mHolder);
					final String tSelectedComPort = comportSelector();
					// The map is keyed by port name with the device as its value, and "PortInUse"
					// stores its toString, for example "{COM3=XYZ-1}".
					mDeviceNameToPortMap.put(tSelectedComPort, mHolder);
					((ObjectNode) mWizardData).put("PortInUse", String.valueOf(mDeviceNameToPortMap));
				}
			}
		} catch (Exception e) {
			// Any exception here, such as a non-ObjectNode wizardData or a missing port key,
			// replaces the shown text with this fallback.
			mHolder = "Device not a Lantronix Device";
		}
	}

	/**
	 * Start the work by calling portsetter send the $PFAL,msg.version.complete.ext
	 */

	public void start() {
		portSetter();
		final FCommandManager tCmdManager = new FCommandManager(mPort);
		final String tCmd = "$PFAL,msg.version.complete.ext";
		// The command is sent with a 5000 ms timeout, and replies reach parseStringData through
		// the link attached in portSetter.
		tCmdManager.send(tCmd, 5000L, TimeUnit.MILLISECONDS);
		// This stores mHolder as it stands when send returns, which may still be the initial text.
		StorageObject.setString(mSelectedComPort, mHolder);
		StorageObject.getcomPort(mSelectedComPort);
	}

	@Override 
	public boolean onPrevious() {
		final String tSelectedComPort = mWizardData.get("selectedComPort").asText();
		if (tSelectedComPort == null || tSelectedComPort.isEmpty()) {
			MessageDialog.openError(null, "Error ", "Initial COM port not found"); 
			return false;
		}
		else {
			try {
				mPort.closePort();
			} catch (Exception e) {
				MessageDialog.openError(null, "Tried closing open port ", tSelectedComPort + " System error unable to close the port");
				return false;
			}	
		}
		return true;
	}
	@Override
	public boolean onNext() {
		// Only checks that a port name exists; whether a device was detected is not checked.
		final String tSelectedComPort = mWizardData.get("selectedComPort").asText();
		if (tSelectedComPort == null || tSelectedComPort.isEmpty()) {
			// Handle the scenario where no COM port is selected
			MessageDialog.openError(null, "Error ", "Initial COM port not found"); 
			return false;
		}
		else 
			return true;
	}
}
