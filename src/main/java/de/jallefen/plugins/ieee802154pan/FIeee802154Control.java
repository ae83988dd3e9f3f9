/*
 * Bridges a text link to an IEEE 802.15.4 scan view. Incoming data is split into \r\n-terminated
 * lines by a parser on the filter's downlink, and each line is handed to the SWT display thread.
 * There, scan results between a "ScanChannelsConfirm:Starting" and a
 * "ScanChannelsConfirm:Finished" line become FDevice entries, and "Config.SetConfirm" lines record
 * item numbers in the success or error list. The device, MAC and result lists, the latest line and
 * the append flag are written only from runnables on the display thread. Commands go out either as
 * raw bytes on the first downlink or through the down separator.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FFilter;
import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.plugins.ieee802154pan.scanner.FDevice;
import de.jallefen.view.FViewManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Rectangle;

public class FIeee802154Control extends FSingleViewControl {
	private String mSeparator;
	private FFilter mLinkFilter;
	private FParserSeparator mDownSeparator;
	private FParserSeparator mUpSeparator;
	private StringBuilder mInBuffer;
	private boolean mResult;
	private Thread mThread;
	/**
	 * True only between a Starting and a Finished scan line, and decides whether incoming lines
	 * are parsed as devices.
	 */
	boolean mCanAppend = false;
	private String mIncomming;
	private List<FDevice> mDevices = new ArrayList<FDevice>();
	private List<String> mMacs = new ArrayList<String>();
	private List<Integer> mSuccess = new ArrayList<Integer>();
	private List<Integer> mErrors = new ArrayList<Integer>();

	public FIeee802154Control(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);
		initialize();
		setView(new IEEE802154ncView(this, pNode));
		// With no node the view manager picks the position; with a node the view is placed at the
		// x and y of its own bounds.
		if (pNode == null) {
			FViewManager.getManager().addView(getView());
		} else {
			Rectangle tBounds = getView().getBounds();

			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
		}
	}

	private void initialize() {
		mLinkFilter = new FFilter();
		mSeparator = "\r\n";
		mInBuffer = new StringBuilder();
		mDownSeparator = new FParserSeparator(mSeparator) {
			public void useString(final String pString) {

				((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {
					// Runs later on the display thread through asyncExec, so lines are handled in
					// arrival order but only after useString has returned.
					public void run() {
						setIncomming(pString);
						// The append check runs before the Starting check, so the Starting line
						// itself is not parsed. The Finished line is excluded here because
						// mCanAppend is still true when it arrives.
						if (mCanAppend) {
							if (!pString.contains("ScanChannelsConfirm:Finished"))
								parseIncomming(pString);
						}
						if (pString.contains("ScanChannelsConfirm:Starting")) {
							mCanAppend = true;
							// Only the MAC list is cleared, so duplicates are suppressed per scan
							// while mDevices keeps the entries of earlier scans.
							mMacs.clear();
						}
						if (pString.contains("ScanChannelsConfirm:Finished"))
							mCanAppend = false;

						if (pString.contains("Config.SetConfirm"))
							parseSuccess(pString);
					}
				});
			}
		};
		// Each line passing upward is sent again through this same separator on the display
		// thread; a failed send is only printed.
		mUpSeparator = new FParserSeparator(mSeparator) {
			public void useString(final String pString) {

				((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {
					public void run() {
						try {
							mUpSeparator.send(pString);
						} catch (IOException tEx) {
							tEx.printStackTrace();
						}
					}
				});
			}
		};

		// Both parsers consume the links of the filter created above, and those same links are
		// then registered with this control.
		getLinkFilter().getDownLink().addConsumer(mDownSeparator);
		getLinkFilter().getUpLink().addConsumer(mUpSeparator);

		this.addDownlink(getLinkFilter().getDownLink());
		this.addUplink(getLinkFilter().getUpLink());
	}

	private void parseSuccess(String pString) {
		// Splits on ':' and takes the second token, whose first three characters are dropped to
		// leave the item number; e.g. "Config.SetConfirm:abc5:Success" adds 5 to mSuccess. A token
		// shorter than three characters, or a non-numeric remainder, throws.
		StringTokenizer tTokenizer = new StringTokenizer(pString, ":", false);
		if (tTokenizer.hasMoreTokens())
			tTokenizer.nextToken();
		if (tTokenizer.hasMoreTokens()) {
			String tId = tTokenizer.nextToken();
			String tItemNum = tId.substring(3);
			// A line containing neither ":Success" nor ":Fail:" records nothing.
			if (pString.contains(":Success"))
				mSuccess.add(Integer.valueOf(tItemNum));
			else if (pString.contains(":Fail:"))
				mErrors.add(Integer.valueOf(tItemNum));
		}
	}

	private void setIncomming(String pString) {

		mIncomming = pString;

	}

	public String getIncomming() {
		return mIncomming;
	}

	/**
	 * Sends the command bytes, in the platform default charset, on the first registered downlink
	 * and bypasses the separators; an IOException is rethrown with the command in its message.
	 */
	public void doCommand(String pCmd) throws Exception {
		try {
			((FLink) getDownlinks().get(0)).send(pCmd.getBytes());
		} catch (IOException e) {
			throw new Exception("Cannot send command " + pCmd
					+ " to device.", e);
		}
	}

	public void resetValues() {
	}

	public synchronized FFilter getLinkFilter() {
		return mLinkFilter;
	}

	/**
	 * Only swaps the reference: the parsers built in initialize stay attached to the old filter's
	 * links.
	 */
	public synchronized void setLinkFilter(FFilter linkFilter) {
		mLinkFilter = linkFilter;
	}

	public synchronized String getSeparator() {
		return mSeparator;
	}

	/**
	 * The parsers keep the separator they were built with, so changing it here does not change how
	 * lines are split.
	 */
	public synchronized void setSeparator(String separator) {
		mSeparator = separator;
	}

	public synchronized FParserSeparator getDownSeparator() {
		return mDownSeparator;
	}

	public synchronized void setDownSeparator(FParserSeparator downSeparator) {
		mDownSeparator = downSeparator;
	}

	public synchronized FParserSeparator getUpSeparator() {
		return mUpSeparator;
	}

	public synchronized void setUpSeparator(FParserSeparator upSeparator) {
		mUpSeparator = upSeparator;
	}

	/**
	 * Unlike doCommand, this goes through the down separator, and an IOException is caught without
	 * telling the caller.
	 */
	public void sendCommand(String pCommand) {
		try {
			mDownSeparator.send(pCommand);
		} catch (IOException e1) {
		}

	}

	public StringBuilder getInBuffer() {
		return mInBuffer;
	}

	public boolean isCanAppend() {
		return mCanAppend;
	}

	public void setCanAppend(boolean pCanAppend) {
		mCanAppend = pCanAppend;
	}

	/**
	 * Parses a scan result line of the form "prefix:mac:pan,channel,length,text"
	 * and adds the resulting device.
	 */
	private synchronized void parseIncomming(final String pString) {
		// Fields that are missing stay null; e.g. "X:0011:1A2B,11,5,name" gives MAC 0011, pan
		// 1A2B, channel 11, length 5 and text name. The length is parsed but not passed to
		// FDevice, and anything after a third ':' or a fourth ',' is dropped.
		StringTokenizer tToken = new StringTokenizer(pString, ":", false);
		String tMac = null;
		String tPan = null;
		String tChanel = null;
		String tText = null;
		String tLength = null;
		if (tToken.hasMoreElements())
			tToken.nextToken();
		if (tToken.hasMoreElements()) {
			tMac = tToken.nextToken();
		}
		if (tToken.hasMoreElements()) {
			StringTokenizer tNextTokenizer = new StringTokenizer(
					tToken.nextToken(), ",", false);

			if (tNextTokenizer.hasMoreElements())
				tPan = tNextTokenizer.nextToken();
			if (tNextTokenizer.hasMoreElements())
				tChanel = tNextTokenizer.nextToken();
			if (tNextTokenizer.hasMoreElements())
				tLength = tNextTokenizer.nextToken();
			if (tNextTokenizer.hasMoreElements())
				tText = tNextTokenizer.nextToken();

		}
		// Deduplicates by MAC within a scan; a line with no colon gives a null MAC, so it adds one
		// all-null device per scan.
		if (!mMacs.contains(tMac)) {
			mMacs.add(tMac);
			FDevice tDevice = new FDevice(tMac, tPan, tChanel, tText);
			mDevices.add(tDevice);

		}

	}
	

	/**
	 * Returns the live list, which the display thread appends to.
	 */
	public List<FDevice> getDevices() {
		return mDevices;
	}

	public void setDevices(List<FDevice> pDevices) {
		mDevices = pDevices;
	}

	public List<Integer> getSuccess() {
		return mSuccess;
	}

	public void setSuccess(List<Integer> pSuccess) {
		mSuccess = pSuccess;
	}

	public List<Integer> getErrors() {
		return mErrors;
	}

	public void setErrors(List<Integer> pErrors) {
		mErrors = pErrors;
	}

}
