/*
 * Drives one I/O view for a device reached over a downlink. Incoming text lines are matched by
 * substring: $GPIOP sentences are parsed into digital bit masks and analog readings, $GPGSM
 * sentences update the GSM info, and GPRS/TCP event texts become state labels on the view.
 * parseIoData resets every value, tokenizes the sentence, fills the fields and pushes them all to
 * FIoView in one step. toggleOutput and requestState write PFAL command lines to the first
 * downlink, and the replies come back through the same handler.
 */
package de.jallefen.plugins.io;

import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.gps.EGprsState;
import de.jallefen.object.gps.EGsmState;
import de.jallefen.object.gps.FGpsGpgsm;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.util.FGpsUtil;
import de.jallefen.util.FUtil;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Rectangle;

public class FIoControl
	extends FSingleViewControl {
	
	/** input and output values */
	private byte mInputs;
	/**
	 * Bit masks built from the digit strings of a $GPIOP sentence; the first character of the
	 * field ends up as the most significant bit that was read.
	 */
	private byte mOutputs;
	
	/**
	 * Analog readings start at 0.0 for each sentence, so a missing or unparsable field shows as
	 * 0.0 rather than the previous reading.
	 */
	private double mAnalogIn1;
	private double mAnalogIn2;
	private double mAnalogIn3;
	private double mAnalogIn4;
	private double mExternalPower;
	private double mBatteryVoltage1;
	
	private final FIoPlugin mPlugin;
	/**
	 * Filled in place by FGpsGpgsm.parse and handed to the view after each $GPGSM line.
	 */
	private FGpsGpgsm mGsmInfo;
	private EGprsState mGprsState;
	
	public FIoControl(FPlugin pPlugin, FNode pNode) {
		
		super(pPlugin, pNode);
		
		// initialize creates mGsmInfo before resetValues writes its fields, and it runs before the
		// view is set; the link callback only reads getView() when data arrives.
		initialize();
		
		this.mPlugin = (FIoPlugin) pPlugin;
		this.setView(new FIoView(this, pNode));
		
		final FView tView = this.getView();
		// The caption takes the counter value before it is incremented, e.g. a counter of 3 gives
		// "<caption> 3" and leaves the counter at 4 for the next view.
		tView.setCaption(tView.getCaption() + " " +
			this.mPlugin.getViewCounter());
		
		final Rectangle tBounds = this.getView().getBounds();
		this.mPlugin.setViewCounter(this.mPlugin.getViewCounter() + 1);

		// Without a node the view manager places the view itself; with a node the view is placed
		// at the bounds the new FIoView already holds.
		if (pNode == null) {
			
			FViewManager.getManager().addView(tView);
		}
		else {
			
			FViewManager.getManager().addView(this.getView(),
				tBounds.x, tBounds.y);
		}
		
	}
	
	private void initialize() {

		/*---- Set attributes to initial values */
		this.mGprsState = EGprsState.UNKNOWN;
		// Must come before resetValues, which writes fields of this object.
		this.mGsmInfo = new FGpsGpgsm();
		this.resetValues();

		this.addDownlink(new FLink(new FParserSeparator() {
			
			@Override
			public void useString(final String pString) {
				
				// The checks are case-insensitive substring tests and the first match wins, so a
				// line containing "$GPIOP" is never treated as a state message. Lines matching
				// none of the branches are ignored.
				if (pString.toUpperCase().contains("$GPIOP")) {

					/*---- Parse incoming data */
					FIoControl.this.parseIoData(pString);
				}
				else if (pString.toUpperCase().contains("$GPGSM")) {

					/*---- Parse incoming GPGSM string */
					FGpsGpgsm.parse(FIoControl.this.mGsmInfo,
						FUtil.getDelimitString(pString, ",", "*"));

					/*---- Move parsed values to view */
					((FIoView) FIoControl.this.getView()).updateValues(
						FIoControl.this.mGsmInfo);
				}
				else if (
					pString.toLowerCase().contains("gprs disabled")) {
					
					((FIoView) FIoControl.this.getView())
						.setGPRS("disabled");
				}	
				else if (
					pString.toLowerCase().contains("gprs disconnected") ||
					pString.toLowerCase().contains("gsm.gprs.edisconnected")
					) {
					
					((FIoView) FIoControl.this.getView())
						.setGPRS("disconnected");
				}
				else if (
					pString.toLowerCase().contains("gprs connected") ||
					pString.toLowerCase().contains("gsm.gprs.econnected")
					) {
					
					((FIoView) FIoControl.this.getView())
						.setGPRS("connected");
				}
				else if (
					pString.toLowerCase().contains("gsm.gprs.econnecting")
					) {
					
					((FIoView) FIoControl.this.getView())
						.setGPRS("connecting");
				}
				else if (pString.toLowerCase().contains(
					"gsm.gprs.edisconnecting")) {
					
					((FIoView) FIoControl.this.getView())
						.setGPRS("disconnecting");
				}
				else if (pString.toLowerCase().contains(
					"tcp.client.econnecting")) {
					
					((FIoView) FIoControl.this.getView())
						.setTCPstate("connecting");
				}
				else if (pString.toLowerCase().contains(
					"tcp.client.econnected") ||
						pString.toLowerCase().contains(
						"tcp state:connected")) {
					
					((FIoView) FIoControl.this.getView())
						.setTCPstate("connected");
					
				}
				else if (pString.toLowerCase().contains(
					"tcp.client.edisconnecting")) {
					
					((FIoView) FIoControl.this.getView())
						.setTCPstate("disconnecting");
					
				}
				else if (pString.toLowerCase().contains(
					"tcp.client.edisconnected") ||
						pString.toLowerCase().contains(
						"tcp state:disconnected")) {
					
					((FIoView) FIoControl.this.getView())
						.setTCPstate("disconnected");
					
				}
				else if ((pString.toLowerCase().contains("restart gsm") )||
					(pString.toLowerCase().contains("fboot"))) {
					
					((FIoView) FIoControl.this.getView())
						.setTCPstate("disconnected");
					((FIoView) FIoControl.this.getView())	
						.setGPRS("disconnected");
				}
				else if (pString.toLowerCase().contains(
						"$gpevent:tcp.client.epingsent")) {
					((FIoView) FIoControl.this.getView())
					.setTCPstate("connected");
					((FIoView) FIoControl.this.getView())
					.setGPRS("connected");
				}
			}
		}));
	}
	
	/**
	 * Sets an output of the device to high or low.
	 * 
	 * @param pChannel Channel number to toggle
	 * @param pSelection True to set the output high, false to set it low
	 */
	public void toggleOutput(final int pChannel, final boolean pSelection) {
		
		/*---- Get links attached to this node */
		final List<FLink> tLinks = this.getDownlinks();
		// Commands always go to the first downlink only.
		final FLink tLink = tLinks.get(0);
		
		if (tLink != null) {
			
			final StringBuffer tData = new StringBuffer();
			
			tData.append("$PFAL,IO");
			// Channel numbers are offset by 4, e.g. pChannel 1 with pSelection true sends
			// "$PFAL,IO5.set=high" followed by CR LF.
			tData.append(pChannel + 4);
			tData.append(".set=");
			tData.append(pSelection ? "high\r\n" : "low\r\n");
			
			try {
				
				// getBytes() encodes with the platform default charset.
				tLink.send(tData.toString().getBytes());
			}
			catch (final IOException e) {
				
				this.getLogger().error("Exception occured while sending PFal " +
					"command to device.", e);
			}
		}
	}
	
	/**
	 * This method parses an incoming I/O data sentence.
	 * 
	 * @param pSentence GPIOP sentence
	 */
	protected void parseIoData(final String pSentence) {
		
		/*---- Initialize some members */
		this.resetValues();
		
		final String tIO = FGpsUtil.extract_gps_data(pSentence);
		// StringTokenizer skips empty fields between adjacent delimiters, so padding each comma
		// with spaces keeps empty fields as blank tokens and the field positions stay aligned;
		// e.g. "a,,b" becomes "a ,  , b", which gives three tokens that are trimmed to "a", "" and
		// "b".
		final StringTokenizer tTokenizer = new StringTokenizer(
			FUtil.replace(tIO, ",", " , "), ",", false);
		
		// Counted before any token is consumed. Six fields are first, inputs, outputs, analog 1,
		// analog 2 and battery; more than six means analog 3, analog 4 and external power sit
		// between analog 2 and the battery.
		final boolean tExtended = tTokenizer.countTokens() > 6;
		
		/*---- 1st value */
		if (tTokenizer.hasMoreTokens()) {
			
			// The first field is read only to skip past it.
			tTokenizer.nextToken().trim();
		}
		
		/*---- 2nd value */
		if (tTokenizer.hasMoreTokens()) {
			
			final String tData = tTokenizer.nextToken().trim();
			
			// At most 8 characters are read. Each one shifts the mask left and sets the low bit,
			// and any character other than '0' counts as 1, e.g. "0101" gives 5. Eight characters
			// starting with '1' set the sign bit of the byte. The loop relies on resetValues
			// having cleared the mask first.
			for (int i = 0; i < 8 && i < tData.length(); i++) {
				
				this.mInputs <<= 1;
				this.mInputs |= tData.charAt(i) == '0' ? 0 : 1;
			}
		}
		
		/*---- 3rd value */
		if (tTokenizer.hasMoreTokens()) {
			
			final String tData = tTokenizer.nextToken().trim();
			
			for (int i = 0; i < 8 && i < tData.length(); i++) {
				
				this.mOutputs <<= 1;
				this.mOutputs |= tData.charAt(i) == '0' ? 0 : 1;
			}
		}
		
		/*---- 4th value */
		if (tTokenizer.hasMoreTokens()) {
			
			final String tData = tTokenizer.nextToken().trim();
			
			try {
				
				this.mAnalogIn1 = Double.parseDouble(tData);
			}
			catch (final NumberFormatException e) {
				
				// On a parse failure the field keeps the 0.0 set by resetValues.
				this.getLogger().error("Error while parsing numeric " +
					"value for analog input 1: {}", e.getCause());
			}
		}
		
		/*---- 5th value */
		if (tTokenizer.hasMoreTokens()) {
			
			final String tData = tTokenizer.nextToken().trim();
			
			try {
				
				this.mAnalogIn2 = Double.parseDouble(tData);
			}
			catch (final NumberFormatException e) {
				
				this.getLogger().error("Error while parsing numeric value " +
					"for analog input 2: {}", e.getCause());
			}
		}
		
		// parseExt reads from the same tokenizer, so it has to run here, after analog 2 and before
		// the battery field.
		if (tExtended) {
			
			this.parseExt(tTokenizer);
		}
		
		/*---- Last value: battery voltage */
		if (tTokenizer.hasMoreTokens()) {
			
			final String tData = tTokenizer.nextToken().trim();
			
			try {
				
				this.mBatteryVoltage1 = Double.parseDouble(tData);
			}
			catch (final NumberFormatException e) {
				
				this.getLogger().error("Error while parsing numeric value " +
					"for battery voltage: {}", e.getCause());
			}			
		}
		
		 // The view gets every value, including fields that were absent and so are still zero.
		 final FIoView tView = (FIoView) this.getView();
		 tView.setInputs(this.mInputs);
		 tView.setOutputs(this.mOutputs);
		 tView.setAnalogInputs(this.mAnalogIn1, this.mAnalogIn2,
			this.mAnalogIn3, this.mAnalogIn4);
		 tView.setAnalogPower(this.mExternalPower, this.mBatteryVoltage1);
		
	}
	
	/**
	 * This method parses extended I/O data.
	 * 
	 * @param pTokenizer String Tokenizer which contains incoming data
	 */
	private void parseExt(final StringTokenizer pTokenizer) {
		
		/*---- 6th value */
		if (pTokenizer.hasMoreTokens()) {
			
			final String tData = pTokenizer.nextToken().trim();
			
			try {
				
				this.mAnalogIn3 = Double.parseDouble(tData);
			}
			catch (final NumberFormatException e) {
				
				this.getLogger().error("Error while parsing numeric value " +
					"for analog input 3: {}", e.getCause());
			}
		}
		
		/*---- 7th value */
		if (pTokenizer.hasMoreTokens()) {
			
			final String tData = pTokenizer.nextToken().trim();
			
			try {
				
				this.mAnalogIn4 = Double.parseDouble(tData);
			}
			catch (final NumberFormatException e) {
				
				this.getLogger().error("Error while parsing numeric value for " +
					"analog input 4: {}", e.getCause());
			}
		}
		
		/*---- 8th value */
		if (pTokenizer.hasMoreTokens()) {
			
			final String tData = pTokenizer.nextToken().trim();
			
			try {
				
				this.mExternalPower = Double.parseDouble(tData);
			}
			catch (final NumberFormatException e) {
				
				this.getLogger().error("Error while parsing numeric value for " +
					"external power: {}", e.getCause());
			}
		}
	}
	
	/**
	 * This method requests the current GPRS/TCP state from device.
	 */
	public void requestState() {
		
		/*---- Get links attached to this node */
		final FLink tLink = this.getDownlinks().get(0);
		
		if (tLink != null) {
			
			try {
				
				// A single command asks for GPRS state, TCP client state and protocol info
				// together; the answers arrive as text lines that the downlink handler maps to
				// view states.
				tLink.send(("$PFAL,GSM.GPRS.State;TCP.Client.State;" +
					"MSG.Info.Protocol,ff,\"\"\r\n").getBytes());
			}
			catch (final IOException e) {
				
				this.getLogger().error("Exception occured while sending PFAL " +
					"command to device.", e);
			}
		}
	}
	
	/**
	 * This method resets all received values to 0.
	 */
	public void resetValues() {
		
		this.mAnalogIn1 = 0.0;
		this.mAnalogIn2 = 0.0;
		this.mExternalPower = 0.0;
		this.mAnalogIn3 = 0.0;
		this.mAnalogIn4 = 0.0;
		this.mBatteryVoltage1 = 0.0;
		this.mInputs = 0;
		this.mOutputs = 0;
		// Also clears the GSM info and GPRS state, so every $GPIOP sentence wipes these fields as
		// well, although parseIoData does not pass them to the view.
		this.mGsmInfo.mSignalQuality = 0;
		this.mGsmInfo.mOperator = "";
		this.mGsmInfo.mGsmState = EGsmState.UNKNOWN;
		this.mGprsState = EGprsState.UNKNOWN;
	}
}
