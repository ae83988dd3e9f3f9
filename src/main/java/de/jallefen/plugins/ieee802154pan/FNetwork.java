/*
 * Drives a PAN coordinator device reached over a down link. It sends text commands, pairs replies
 * with requests, keeps a device table and an access list, and mirrors every change into the
 * plugin's GUI composites and its profile configuration node. Lines reaching mDownParser are
 * appended to mInBuffer, dispatched by their "$" prefix through deliverMessage into mainTask, and
 * relayed up through mUpParser, while lines arriving at mUpParser are passed down. The do...
 * methods send through doCommand and block in getResponse on mInBuffer's monitor until
 * processString appends a matching reply; sendCommandToPort instead queues the command in
 * mCommands, so mainTask can later match its confirmation by sequence number. Devices are keyed by
 * 16-character extended address, mAddressMap resolves 4-character short addresses to them, and
 * device status 4 marks a device without access.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FDataConsumer;
import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.ieee802154pan.commands.FCommand;
import de.jallefen.plugins.ieee802154pan.commands.FCommandQueue;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_AclRemReq;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_AclSetCnf;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_AclSetReq;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_ActiveDevInd;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_AssocDeviceInd;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_DataCnf;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_DataInd;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_DataReq;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_DevReadyInd;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_EDScanCnf;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_EDScanReq;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_OrphDeviceInd;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_ResetCnf;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_ResetReq;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_StartCnf;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_StartReq;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_UnactiveDevInd;
import de.jallefen.ui.swt.FMessageBox;
import de.jallefen.util.FUtil;

import org.eclipse.swt.SWT;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class FNetwork
{
	FLogger			mLogger			= FLoggerFactory.getLogger(getClass());
	// Device Stuff

	// The Extended address is the key for the Device-Table
	private final Hashtable<String, FDeviceObject>	mDevices;							// <extAddr,
																						// FDeviceObject>

	// the short Address is key of the Addressmap Table. The Value is the
	// Extended Address.
	// With this Table one can find any device with only knowing the short
	// Address, which could be changed by the Coordinator!
	private final Hashtable<String, String>			mAddressMap;						// <shortaddr, extAddr>

	// Network relevant stuff
	private final FCommandQueue						mCommands;
	/**
	 * Holds the PAN settings last confirmed by the coordinator, plus the reset, profile-read and
	 * ACL-differs flags. createNetwork, a successful start confirmation and doStartNetwork
	 * overwrite its fields, and setNetworkConfig replaces the whole object.
	 */
	private FNetworkConfigData						mNwConfig;

	// Plugin and Session specific stuff
	private final FIEEE802154ncPane					mPane;
	/**
	 * Device-type helper built with this network: it resolves a type name from an extended address
	 * and interprets the application payload of data indications.
	 */
	private final FDeviceSpecific					mDevSpecific;
	/**
	 * Holds the parts of a system message passed to addSysMessage without a newline, until a call
	 * with tNewLine true flushes them.
	 */
	private String									mSysMsgString	= "";

	// DI and Links related stuff

	private final FParserSeparator					mDownParser;
	/**
	 * mDownParser and mUpParser reference each other, and a string accepted by one is sent through
	 * the other, so the pair relays traffic both ways while mDownParser also taps the incoming
	 * lines.
	 */
	private final FParserSeparator					mUpParser;
	/**
	 * CR LF, given to both parsers and appended to every command that doCommand and
	 * sendCommandToPort send; getResponse uses the same sequence as its end marker.
	 */
	private final String							mTermination;

	// GUI stuff

	private boolean									pDialog_active	= false;
	/**
	 * Result of the last ask_autoadd dialog, written on the SWT display thread and read by the
	 * calling thread once syncExec has returned.
	 */
	private int										buttonID		= 0;
	/**
	 * Static, so it is shared by every FNetwork instance; mainTask sets it when it handles the
	 * coordinator's ready indication.
	 */
	private static boolean							mReady			= false;

	private Thread									mThread;
	private boolean									mResult;
	/**
	 * Accumulates incoming lines and is guarded by its own monitor, which processString notifies
	 * and getResponse waits on. doCommand empties it before each request, so a reply is only
	 * searched for in text that arrived after the clear.
	 */
	private final StringBuilder						mInBuffer;
	private String									mError;

	/**
	 * Last status decoded by parseResponse and read by the status accessors. A status string that
	 * parseResponse does not recognize leaves the previous value in place.
	 */
	private int										mStatus;
	private final boolean							mHasSuccess		= false;
	/**
	 * True while preloadAlowedProfileDevices replays the profile; doAclSet and doAclRem then skip
	 * their own profile save, so the profile is written once at the end.
	 */
	private boolean									mConfigInProgress= false;

	/**
	 * Thread started by forceInitialCoordinatorReset. stopThreads dereferences it, so that method
	 * must have run first.
	 */
	private Thread									mtRun;
	private IEEE802154ncView						mParentView;

	// ------------------------------------------------------------------------
	// --------------------------- Constructor --------------------------------
	// ------------------------------------------------------------------------

	public FNetwork(IEEE802154ncView pParentView, FIEEE802154ncPane pPane)
	{

		mDevices = new Hashtable<String, FDeviceObject>();
		mAddressMap = new Hashtable<String, String>();
		mNwConfig = new FNetworkConfigData();

		mCommands = new FCommandQueue();
		mPane = pPane;
		mParentView = pParentView;
		mDevSpecific = new FDeviceSpecific(this);
		mInBuffer = new StringBuilder();

		// Initialisation of the FParserSeparators

		mTermination = "\r\n";

		// processString runs before deliverMessage, so a thread blocked in getResponse is woken
		// with the reply even while mainTask is still handling the same line on this thread.
		mDownParser = new FParserSeparator(mTermination) {

			@Override
			public void useString(String pCommand)
			{
				FNetwork.this.processString(pCommand);
				// deliverMessage gets the trimmed line, because it matches on a leading "$"
				// prefix; mInBuffer and mUpParser get the line unchanged.
				FNetwork.this.deliverMessage(pCommand.trim());
				try {
					// A failure to relay upward is only logged; by then the line has already
					// reached mInBuffer and mainTask.
					FNetwork.this.mUpParser.send(pCommand);
					System.out.println("Incomming " + pCommand);
				}
				catch (IOException e) {
					FNetwork.this.mLogger.error("Exception occured: {}", e);
				}
			}

		};

		mUpParser = new FParserSeparator(mTermination) {

			@Override
			public void useString(String pString)
			{
				try {
					System.out.println("Outgoing " + pString);
					// Strings arriving at mUpParser go down to the device through mDownParser; any
					// exception is logged and the string is dropped.
					FNetwork.this.mDownParser.send(pString);
				}
				catch (Exception e) {
					FNetwork.this.mLogger.error("Exception occured: {}", e);
				}
			}
		};

	}

	// ------------------------------------------------------------------------
	// --------------------------- Public Methods -----------------------------
	// ------------------------------------------------------------------------

	public void sendCommand(String pCommand)
	{
		// Send the data over one of the Downlinks to the comPort
		try {
			// Sends pCommand as given: no sequence number, no mTermination and no queueing, so
			// mainTask cannot pair any confirmation with it. A send failure is only printed.
			mDownParser.send(pCommand);
		}
		catch (IOException tEx) {
			tEx.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------

	private void eraseInBuffer()
	{

		// Holds mInBuffer's monitor, so the clear cannot interleave with processString appending
		// or with getResponse scanning.
		synchronized (mInBuffer) {
			mInBuffer.delete(0, mInBuffer.length());
		}

	} // end of eraseInBuffer()

	// ------------------------------------------------------------------------

	// the following method has:
	// * full serial output
	// * wait for response

	public String doCommand(FCommand pCmd, String pAnsCmd, int pTimeout)
			throws Exception
	{

		// Sends pCmd with a fresh sequence number and blocks up to pTimeout ms for the first text
		// in mInBuffer that starts with "$" + pAnsCmd. It returns that line without its
		// terminator, or null on timeout. The command is not added to mCommands. Clearing the
		// buffer first keeps an older reply of the same kind from being returned.
		eraseInBuffer();

		pCmd.setSeqNr(mCommands.generateSeqNr());
		System.out.println(pCmd.getCommandString());
		try {
			// A send failure is rethrown as a generic Exception carrying the cause; every do...
			// caller catches it and only prints the stack trace.
			mDownParser.send(pCmd.getCommandString() + mTermination);
		}
		catch (IOException e) {
			throw new Exception("Cannot send command " + pCmd.getCommandString()
					+ " to device.", e);
		}
		// The reply is matched on its command code only, not on the sequence number just assigned.
		final String tStart = "$" + pAnsCmd;
		final String tEnd = "\r\n";
		String tResponse = getResponse(tStart, tEnd, pTimeout);
		System.out.println("RESPONCE " + tResponse);

		return tResponse;

	} // end of doCommand()

	/**
	 * Searches case-insensitively but returns the original text. With mInBuffer holding
	 * "$0F01:05,00\r\n" and pStart "$0F01", i becomes 0+5=5 and j is the index of "\r\n" from 5,
	 * which is 11. i-5 is 0, so substring(0, 11) yields "$0F01:05,00". A pTimeout of 0 or below
	 * returns null without searching.
	 */
	private String getResponse(String pStart, String pEnd, int pTimeout)
	{

		// catch silly behaviour...
		if (pTimeout == 0) { return null; }

		String tStart;
		String tEnd;
		int i;
		int j;
		long tTimeout;
		long tRemain;
		String tUpper;

		// enforce upper case for search of start and end
		tStart = pStart.toUpperCase();
		tEnd = null;
		if (pEnd != null) {
			tEnd = pEnd.toUpperCase();
		}
		i = -1;
		j = -1;

		// The whole search runs under mInBuffer's monitor. wait releases the monitor so
		// processString can append, and each wake-up rescans the full buffer.
		synchronized (mInBuffer) {
			// set the timeout
			tTimeout = System.currentTimeMillis() + pTimeout;
			// tRemain is recomputed from the absolute deadline after every wake-up, so unrelated
			// notifications do not stretch the total wait beyond pTimeout.
			for (tRemain = pTimeout; tRemain > 0L; tRemain = tTimeout
					- System.currentTimeMillis()) {
				// try to find the result
				tUpper = mInBuffer.toString().toUpperCase();
				i = tUpper.indexOf(tStart);
				if (i >= 0) {
					// i moves past the start marker so the end marker is searched for only after
					// it; a terminator earlier in the buffer is ignored.
					i += tStart.length();
					j = tUpper.indexOf(tEnd, i);
				}
				else {
					j = -1;
				}

				// Only a start marker followed by a terminator counts; a start marker whose line
				// is still incomplete keeps the loop waiting.
				if (j >= 0) {
					mResult = true;
					System.out.println("Buffer " + mInBuffer.toString());
					return mInBuffer.substring(i - pStart.length(), j);
				}

				// wait for some new input
				// if somebody processes the InBuffer we get signalled by
				// processString() and carefully check our time
				try {
					// An interrupt is printed and the loop goes on until the deadline passes.
					mInBuffer.wait(tRemain);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// timed out without a response
			return null;
		} // synchronized (mInBuffer)

	} // end of getResponse()

	// ------------------------------------------------------------------------

	public void parseResponse(String pResponse)
	{

		// Filter unwanted characters
		String tRes = FUtil.replace(pResponse, ":", "");
		// Colons are removed and commas padded so the tokens can be trimmed. "05,C0" becomes "05 ,
		// C0"; its second token " C0" trims to "C0" and sets mStatus to 1, so extAddrInAcl()
		// becomes true. Only the first two tokens are read.
		tRes = FUtil.replace(tRes, ",", " , ");
		StringTokenizer tToken = new StringTokenizer(tRes, ",", false);

		// The Sequence Number
		if (tToken.hasMoreTokens()) {
			String tSeqNum = tToken.nextToken().trim();
			System.out.println("Sequence Number " + tSeqNum);
		}

		// The Status: The Status has only one byte!
		if (tToken.hasMoreTokens()) {
			String tStatus = tToken.nextToken().trim();
			if (tStatus.equals("00"))
				mStatus = 0;
			else if (tStatus.equals("C0"))
				mStatus = 1;
			else if (tStatus.equals("C1"))
				mStatus = 3;
			else if (tStatus.equals("C3")) mStatus = 4;
		}
	}

	/**
	 * hasSuccess, extAddrInAcl, shortAddrInUse, aclFull and panConflict each compare mStatus with
	 * one code; parseResponse maps "00", "C0", "C1" and "C3" to 0, 1, 3 and 4.
	 */
	public boolean hasSuccess()
	{
		return mStatus == 0;
	}

	public boolean extAddrInAcl()
	{
		return mStatus == 1;
	}

	public boolean shortAddrInUse()
	{
		return mStatus == 3;
	}

	public boolean aclFull()
	{
		return mStatus == 4;
	}

	public boolean panConflict()
	{
		return mStatus == 5;
	}

	public int getStatus()
	{
		return mStatus;
	}

	// ------------------------------------------------------------------------

	public void processString(String pString)
	{
		// Append Data to respond Buffer
		synchronized (mInBuffer) {
			// Called for every incoming line. It appends with no separator and wakes all threads
			// waiting in getResponse.
			mInBuffer.append(pString);
			mInBuffer.notifyAll();
		}
	}

	/**
	 * Returns true if the execution of the worker thread has terminated
	 */
	public synchronized boolean isReady()
	{
		return mThread == null;
	}

	/**
	 * Returns true, if the connection could be established and the data send -
	 * and false it the thread timed out.
	 * 
	 * @throws IllegalStateException
	 *             if worker thread is still running
	 */
	public synchronized boolean success()
	{
		if (!isReady()) { throw new IllegalStateException(); }
		return mResult;
	}

	/**
	 * Gets the error cause in case <tt>success</tt> returns false.
	 * 
	 * @throws IllegalStateException
	 *             if worker thread is still running
	 */
	public synchronized String getError()
	{
		if (!isReady()) { throw new IllegalStateException(); }
		return mError;
	}

	/**
	 * Waits until the worker thread has terminated.
	 */
	public synchronized void waitReady()
	{
		while (!isReady()) {
			try {
				wait();
			}
			catch (InterruptedException e) {}
		}
	}

	/**
	 * Unlike waitReady(), this waits only once, for up to pTimeout ms (0 waits without limit, as
	 * Object.wait does). An interrupt ends the wait early, and the result is rechecked afterwards.
	 */
	public synchronized boolean waitReady(long pTimeout)
	{
		if (!isReady()) {
			try {
				wait(pTimeout);
			}
			catch (InterruptedException e) {}
		}
		return isReady();
	}

	/**
	 * Records the parameters of pCmdSen as the started network without sending anything or waiting
	 * for a confirmation.
	 */
	public void createNetwork(FCommand_StartReq pCmdSen)
	{
		mNwConfig.setPANID(pCmdSen.getPanId());
		mNwConfig.setBO(pCmdSen.getBo());
		mNwConfig.setSO(pCmdSen.getSo());
		mNwConfig.setChannel(pCmdSen.getChannel());
		mNwConfig.setSecuritySetting(pCmdSen.getSecurityUse());
		mNwConfig.setNWstarted();
	}

	public void deliverMessage(String tMessage)
	{
		// Picks the command class by the five-character prefix of the trimmed line and hands the
		// parsed object to mainTask on the calling thread. Any other prefix, including the "$0011"
		// and "$0131" replies that doCommand waits for, is only printed; those lines still reach
		// getResponse through mInBuffer.
		if (tMessage.startsWith("$0D02")) {
			mainTask(new FCommand_DataInd(tMessage));
		}
		else if (tMessage.startsWith("$0D01")) {
			mainTask(new FCommand_DataCnf(tMessage));
		}
		else if (tMessage.startsWith("$0222")) {
			mainTask(new FCommand_OrphDeviceInd(tMessage));
		}
		else if (tMessage.startsWith("$0C02")) {
			mainTask(new FCommand_ActiveDevInd(tMessage));
		}
		else if (tMessage.startsWith("$0C12")) {
			mainTask(new FCommand_UnactiveDevInd(tMessage));
		}
		else if (tMessage.startsWith("$0111")) {
			mainTask(new FCommand_AclSetCnf(tMessage));
		}
		else if (tMessage.startsWith("$0021")) {
			mainTask(new FCommand_StartCnf(tMessage));
		}

		else if (tMessage.startsWith("$0102")) {
			mainTask(new FCommand_AssocDeviceInd(tMessage));
		}
		else if (tMessage.startsWith("$0F01")) {
			mainTask(new FCommand_ResetCnf(tMessage));
		}
		else if (tMessage.startsWith("$0032")) {
			mainTask(new FCommand_DevReadyInd(tMessage));
		}
		else {
			System.out.println("Unknown Command recieved: " + tMessage);
		}

	}

	public void updateView()
	{
		mPane.getDeviceViewComposite().updateDevView();
	}

	/**
	 * Handles one parsed incoming command. Its sequence number is looked up in mCommands, which
	 * holds only commands sent by sendCommandToPort that asked for a response. A hit is treated as
	 * that command's confirmation in the second switch, a miss as an unsolicited indication in the
	 * first. Each case casts to a fixed class, so a command type must match the class that
	 * deliverMessage built for its prefix.
	 */
	public void mainTask(FCommand pCmdReceived)
	{

		// the given command has only be checked as "is formal correct", but not
		// for its contents...therefore the validcheck:
		if (!pCmdReceived.isValid()) {
			// An invalid command is only reported and is never looked up, so a queued request with
			// the same sequence number stays in mCommands.
			addSysMessage(
					"Invalid command received " + pCmdReceived.getCommandString(),
					true);
		}
		else // the command is valid:
		{
			// Look up the sent command with the same SequenceNr
			FCommand tCmdRetrieved = mCommands.getAndRemoveCmd(pCmdReceived
					.getSeqNr());

			// These are the commands which are not a direct responcse to a
			// command
			// which was send before, so they don't exist in the CommandQueue
			if (tCmdRetrieved == null) {
				// Replies to doCommand requests also arrive here, because doCommand never queues
				// its command. Types without a case here, such as 2, 4, 16 and 19, pass with no
				// action.
				switch (pCmdReceived.getCmdType()) {
					// Association indication from a device

				case 11:
				{
					// Association indication. An unknown device is offered to the user only when
					// the coordinator reports it outside the ACL and with short address FFFF;
					// other unknown combinations are only printed. A known device counts as
					// granted only when it is in the ACL and its short address is already mapped
					// locally.
					FCommand_AssocDeviceInd tCmdRec = (FCommand_AssocDeviceInd) pCmdReceived;
					FDeviceObject tDO = getDevice(tCmdRec.getExtAddr());
					// The device is unknown. There exists no device table
					// entry for this device
					if (tDO == null) {
						if (!tCmdRec.registeredInAcl()&&tCmdRec.getShortAddr().equals("FFFF")){
						addSysMessage(
								"Association request from unknown device "
										+ tCmdRec.getExtAddr(), true);
						// Blocks this thread until the dialog is answered. A YES only sends the
						// ACL request; the device entry is created when its confirmation reaches
						// the ACL case below, which saves the profile again.
						ask_autoadd(tCmdRec.getExtAddr());
						saveProfileDevices();
						}else System.out.println("Fehler in Association");
					}
					// There is a device table entry. A deviceObject exists
					else {

						// It is in ACL. But is there an address mapping??
						if (tCmdRec.registeredInAcl()
								&& existsAddressMapping(tCmdRec.getShortAddr())) {
							// State = ACL
							addSysMessage("Association request from device "
									+ tCmdRec.getExtAddr()
									+ " with granted network-access", true);
							// Status 1 is the same value an active-device indication sets; an LQI
							// of -1 clears the last link quality until the next data indication
							// supplies one.
							tDO.setDeviceStatus(1);
							tDO.setLastLQI(-1);
							mPane.getACLComposite().updateDevice(tDO);
							mPane.getDeviceViewComposite().updateDevView();

						}
						// It is not in ACL
						else {
							// State = Unlisted
							addSysMessage("Association request from device "
									+ tCmdRec.getExtAddr()
									+ " with denied network-access", true);
						}
					}
				}
					break;

				// An unknown orphaned device is added to the Deny-List
				case 12:
				{
					// Orphan indication: the same checks as for an association, except that an
					// unknown device goes straight onto the deny list without asking.
					FCommand_OrphDeviceInd tCmdRec = (FCommand_OrphDeviceInd) pCmdReceived;
					FDeviceObject tDO = getDevice(tCmdRec.getExtAddr());
					// the device is unknown
					if (tDO == null) {
						if (!tCmdRec.registeredInAcl()&&tCmdRec.getShortAddr().equals("FFFF")){
							addSysMessage(
									"Unlisted orphaned "
											+ getDeviceSpecificFunctions()
													.resolveDevType_byExtAddr(tCmdRec
															.getExtAddr()) + " "
											+ tCmdRec.getExtAddr(), true);
								tDO = addDevice(tCmdRec.getExtAddr());
								// State = denied
								mPane.getDenyListComposite().addDevice(tDO);
								addSysMessage(
										tDO.getDeviceType() + " " + tCmdRec.getExtAddr()
												+ " is added to the Deny-List",
										true);
								// Saves only after preloadProfileDevices has read the profile; an
								// earlier save would replace the stored entries with the current,
								// smaller device table.
								if (getNetworkConfig().ProfileConfigIsRed())
									saveProfileDevices();
						
						}else System.out.println("Fehler in Orphaning");
					}
					// There is a DeviceTable entry. A deviceObject exists
					else {
						// It is in ACL. But is there an address mapping??
						if (tCmdRec.registeredInAcl()
								&& existsAddressMapping(tCmdRec.getShortAddr())) {
							// State = ACL
							addSysMessage("Orphaned "+tDO.getDeviceType()+" "
									+ tCmdRec.getExtAddr()
									+ " has granted network-access with Short-Address "
									+ tDO.getShortAddr(), true);
							tDO.setDeviceStatus(1);
							tDO.setLastLQI(-1);
							mPane.getACLComposite().updateDevice(tDO);
							mPane.getDeviceViewComposite().updateDevView();

						}
						// It is not in ACL
						else {
							// State = Unlisted
							addSysMessage("Orphaned "+tDO.getDeviceType()+" "
									+ tCmdRec.getExtAddr()
									+ " has denied network-access", true);
						}
					}
				}
					break;

				// A device is reported as active
				case 13:
				{
					// Active-device indication. The device is found through its short address, so
					// it must already be mapped in mAddressMap; a missing short address or mapping
					// is only printed.
					FCommand_ActiveDevInd tCmdRec = (FCommand_ActiveDevInd) pCmdReceived;
					// Get the device by its ShortAddr
					FDeviceObject tDO = null;
					String tShortAddr = tCmdRec.getShortAddr();

					if (tShortAddr != null) {
						tDO = getDevice(tShortAddr);
					}
					// the device is presumably in the device table
					if (tDO != null) {
						addSysMessage(
								tDO.getDeviceType()+" " + tCmdRec.getExtAddr()
										+ " is reported as active", true);
						tDO.setDeviceStatus(1);
						mPane.getACLComposite().updateDevice(tDO);
						mPane.getDeviceViewComposite().updateDevView();
					}

					// The device is not in the device table
					else {
						System.out.println("Err in Active Dev Ind");
					}
				}
					break;

				case 14:
				{
					FCommand_UnactiveDevInd tCmdRec = (FCommand_UnactiveDevInd) pCmdReceived;
					// Get the device by its ShortAddr
					FDeviceObject tDO = null;
					String tShortAddr = tCmdRec.getShortAddr();

					if (tShortAddr != null) {
						tDO = getDevice(tShortAddr);
					}
					// the device is presumably in the device table
					if (tDO != null) {
						addSysMessage(
								tDO.getDeviceType()+" " + tCmdRec.getExtAddr()
										+ " is reported as unactive", true);
						// Status 2 is set for an inactive device. Like 0 and 1, it still counts as
						// having access and keeps its short address when the profile is saved.
						tDO.setDeviceStatus(2);
						tDO.setLastLQI(-1);
						mPane.getACLComposite().updateDevice(tDO);
						mPane.getDeviceViewComposite().updateDevView();

					}
					else {
						System.out.println("Err in Unactive Dev Ind");
					}
				}
					break;

				// App Payload Data received. Pass it to the DeviceTypeSpecific
				// Functions
				case 17:
				{
					FCommand_DataInd tCmdRec = (FCommand_DataInd) pCmdReceived;
					// Data indication: getAddr may be a short or an extended address, since
					// getDevice accepts both lengths. LQI and timestamp are stored before the
					// payload is passed on with the sequence number; unknown senders are only
					// printed.
					FDeviceObject tDO = getDevice(tCmdRec.getAddr());
					if (tDO != null) {
						tDO.setLastLQI(tCmdRec.getLQI());
						tDO.setTimestampLastSent(System.currentTimeMillis());
						mPane.getACLComposite().updateDevice(tDO);
						mPane.getDeviceViewComposite().updateDevView();
						addSysMessage(tDO.getDeviceType()+" (Addr:" + tCmdRec.getAddr()
								+ ") LQI: " + tDO.getLastLQI() + " ", false);
						getDeviceSpecificFunctions().interpAppPayload(tDO,
								tCmdRec.getAppPayload(), tCmdRec.getSeqNr());
					}
					else {
						 System.out.println("DataInd: tDO is null!! "+tCmdRec.getAddr());
					}
				}
					break;

				// The Coordinator reports that it is ready
				case 20:
				{
					// The coordinator-reset flag set next is what ends the retry loop of
					// forceInitialCoordinatorReset.
					mReady = true;
					System.out.println("###COORD READY");
					getNetworkConfig().setCoordisResetted(true);
					addSysMessage("Coordinator is ready", true);
				}
					break;

				}
			}
			else // This command is in response to another tCmdRetrieved
			{
				// Confirmations of requests queued by sendCommandToPort. The sent command is
				// available as tCmdRetrieved, so its parameters are used rather than any values in
				// the reply.
				switch (pCmdReceived.getCmdType()) {

				// Received Command is a response on a StartNetwork Request
				case 2:
				{
					FCommand_StartReq tCmdSen = (FCommand_StartReq) tCmdRetrieved;
					FCommand_StartCnf tCmdRec = (FCommand_StartCnf) pCmdReceived;
					// Only statuses 0 and 5 are reported; any other status leaves mNwConfig
					// unchanged and prints nothing.
					switch (tCmdRec.getStatus()) {
					case 0:
						if (mNwConfig.NWisstarted())
							addSysMessage("Network configuration is changed",
									true);
						else
							addSysMessage("Network is created", true);

						// On success the requested parameters are copied from the sent request,
						// the same steps as createNetwork, followed by a refresh of the
						// configuration composite.
						mNwConfig.setPANID(tCmdSen.getPanId());
						mNwConfig.setBO(tCmdSen.getBo());
						mNwConfig.setSO(tCmdSen.getSo());
						mNwConfig.setChannel(tCmdSen.getChannel());
						mNwConfig.setSecuritySetting(tCmdSen.getSecurityUse());
						mNwConfig.setNWstarted();
						mPane.getNwConfigComposite().forceNWCFGComp_Update();
						break;
					case 5:
						if (mNwConfig.NWisstarted()) {
							addSysMessage(
									"Network configuration cannot be changed to the chosen parameters,"
											+ " because there is a PAN conflict",
									true);

						}
						else
							addSysMessage(
									"Network cannot be started with the chosen parameters,"
											+ " because there is a PAN conflict",
									true);
						break;
					}
				}
					break;

				// Received Command is a response on a ACL Set Request
				case 4:
				{
					// ACL set confirmation, such as the one for the request ask_autoadd sends
					// after a YES. Status 0 grants local access and saves the profile, 3 reports
					// the short address as taken, and 4 puts an unknown device on the deny list.
					FCommand_AclSetReq tCmdSen = (FCommand_AclSetReq) tCmdRetrieved;
					FCommand_AclSetCnf tCmdRec = (FCommand_AclSetCnf) pCmdReceived;
					switch (tCmdRec.getStatus()) {
					case 0:
						allowNetworkAccess(tCmdSen.getExtAddr(),
								tCmdSen.getShortAddr());
						saveProfileDevices();
						addSysMessage(
								"Device " + tCmdSen.getExtAddr()
										+ " is added to the ACL with Short-Address "
										+ tCmdSen.getShortAddr(), true);
						mPane.getDeviceViewComposite().updateDevView();

						break;
					case 3:
						addSysMessage(
								"Device "
										+ tCmdSen.getExtAddr()
										+ " cannot be added to the ACl, because the ShortAddress "
										+ tCmdSen.getShortAddr()
										+ " is already in use", true);
						break;
					// The first part of the message is buffered by addSysMessage with tNewLine
					// false and completed by one of the two following calls, so it shows as one
					// line.
					case 4:
						addSysMessage("Device " + tCmdSen.getExtAddr()
								+ " is not added to the ACL,"
								+ " because the ACL is full ", false);
						if (getDevice(tCmdSen.getExtAddr()) == null) {
							FDeviceObject tDO = addDevice(tCmdSen.getExtAddr());
							// State = denied
							mPane.getDenyListComposite().addDevice(tDO);
							addSysMessage(" .. device is added tho the Deny-List",
									true);
						}

						else {
							// An empty string with a newline flushes the pending ACL-full message
							// when the device already exists.
							addSysMessage("", true);
						}

						break;
					}
				}
					break;

				// Received Command is a response on a DataReq
				case 16:
				{
					// Data confirmation. The destination device must still be known, or nothing is
					// reported; statuses not listed fall to the default message.
					FCommand_DataReq tCmdSen = (FCommand_DataReq) tCmdRetrieved;
					FCommand_DataCnf tCmdRec = (FCommand_DataCnf) pCmdReceived;

					FDeviceObject tDO = getDevice(tCmdSen.getAddr());
					if (tDO != null) {

						switch (tCmdRec.getStatus()) {

						case -1:
							addSysMessage(
									"Error happend while delivering a packet to device "
											+ tCmdSen.getAddr()
											+ " with sequence-number: "
											+ tCmdRec.getSeqNr(), true);
							break;

						case 8:

							addSysMessage(
									"Error happend while delivering a packet to device "
											+ tCmdSen.getAddr()
											+ " with sequence-number: "
											+ tCmdRec.getSeqNr()
											+ " -> Reason: no acknowledgement ",
									true);
							break;

						case 6:
							addSysMessage(
									"Error happend while delivering a packet to device "
											+ tCmdSen.getAddr()
											+ " with sequence-number: "
											+ tCmdRec.getSeqNr()
											+ " -> Reason: beacon-loss ", true);
							break;
						case 9:
							addSysMessage(
									"Transaction to " + tDO.getDeviceType()+" "
											+ tCmdSen.getAddr()
											+ " with sequence-number: "
											+ tCmdRec.getSeqNr()
											+ " is expired", true);
							break;

						case 10:
							addSysMessage(
									"Transaction to " + tDO.getDeviceType()+" "
											+ tCmdSen.getAddr()
											+ " with sequence-number: "
											+ tCmdRec.getSeqNr()
											+ " could not be queued", true);
							break;

						case 7:
							addSysMessage(
									"Error happend while delivering a packet to device "
											+ tCmdSen.getAddr()
											+ " with sequence-number: "
											+ tCmdRec.getSeqNr()
											+ " -> Reason: channel-access-failure ",
									true);
							break;
						case 0:
							addSysMessage(
									tDO.getDeviceType()+" " +tCmdSen.getAddr()
											+ " has acknowledged the data-reception"
											+ " with sequence-number: "
											+ tCmdRec.getSeqNr(), true);
							break;

						default:
							addSysMessage("Sonst was", true);
							break;
						}
					}

				}
					break;

				// Received Command is a response on an Coordinator Reset
				// Request
				case 19:
				{
					// Only a status of 0 is reported; tCmdSen is not used further.
					FCommand_ResetReq tCmdSen = (FCommand_ResetReq) tCmdRetrieved;
					FCommand_ResetCnf tCmdRec = (FCommand_ResetCnf) pCmdReceived;
					if (tCmdRec.getStatus() == 0) addSysMessage(
							"Coordinator is resetting", true);
				}
					break;

				}
			}
		}
	}

	public FLink getUpLink()
	{
		return null;
	}

	public String getTermination()
	{
		return mTermination;
	}

	public FDataConsumer getDownParser()
	{
		return mDownParser;
	}

	public FLink getDownLink()
	{
		return mDownParser.getDownLink();
	}

	/**
	 * Overwrites any extended address previously mapped to the same short address; an older short
	 * address of the same device is not removed here.
	 */
	private void registerAddressMapping(String pExtAddr, String pShortAddr)
	{
		mAddressMap.put(pShortAddr, pExtAddr);
	}

	/**
	 * Accepts either key form. A 4-character short address is removed directly; for a 16-character
	 * extended address the values are scanned and the first matching mapping is removed. Any other
	 * length throws FBadAddressException.
	 */
	private void unregisterAddressMapping(String pAddr)
			throws FBadAddressException
	{
		if (pAddr.length() == 4) {
			mAddressMap.remove(pAddr);
		}
		else if (pAddr.length() == 16) {
			Iterator<String> tIter = mAddressMap.values().iterator();
			String ts;
			while (tIter.hasNext()) {
				ts = tIter.next();
				if (ts.equals(pAddr)) {
					tIter.remove();
					return; // there can only be one single entry for this
							// address
				}
			}
		}
		else { throw new FBadAddressException("wrong address size: " + pAddr); }
	}

	private boolean existsAddressMapping(String pShortAddr)
	{
		return mAddressMap.containsKey(pShortAddr);
	}

	/**
	 * Reads the short address from the device object rather than from mAddressMap; returns null
	 * for an unknown extended address.
	 */
	private String mapExtToShort(String pExtAddr)
	{
		FDeviceObject tDO;
		String tsa = null;

		tDO = mDevices.get(pExtAddr);
		if (tDO != null) {
			tsa = tDO.getShortAddr();
		}
		return tsa;
	}

	private String mapShortToExt(String pShortAddr)
	{
		return mAddressMap.get(pShortAddr);
	}

	/**
	 * Grants access locally after the coordinator has confirmed it. It creates the device if
	 * needed, or takes an existing one off the deny list, then maps pShortAddr to it and marks
	 * access. The device is added to the ACL composite only if its status was 4; the status itself
	 * is left as it is.
	 */
	public void allowNetworkAccess(String pExtAddr, String pShortAddr)
	{
		FDeviceObject tDev = mDevices.get(pExtAddr);
		// if there is no device entry yet - generate one
		if (tDev == null) {
			tDev = addDevice(pExtAddr);
			registerAddressMapping(pExtAddr, pShortAddr);
		}
		// there is a device. if no access remove from deny list and add to the
		// access list
		else {
			mPane.getDenyListComposite().removeDevice(tDev);
		}
		// status 4: no access, the device is not in the access list yet
		boolean tHadAccess = (tDev.getDeviceStatus() != 4);
		registerAddressMapping(pExtAddr, pShortAddr);
		tDev.setShortAddr(pShortAddr);
		tDev.setAccess(true);
		if (!tHadAccess)
			mPane.getACLComposite().addDevice(tDev);
	}

	/**
	 * Reverse of allowNetworkAccess: it drops the mapping, resets the short address to FFFF and
	 * the status to 4, and moves the device from the ACL composite to the deny list. pAddr must be
	 * 4 or 16 characters long, or unregisterAddressMapping throws before anything else changes.
	 */
	private void denyNetworkAccess(String pAddr)
	{
		FDeviceObject tDO = getDevice(pAddr);
		unregisterAddressMapping(pAddr);

		if (tDO != null) {
			tDO.setShortAddr("FFFF");
			tDO.setDeviceStatus(4);
			tDO.setAccess(false);
			// Remove the Device from the alloewd Devices List
			mPane.getACLComposite().removeDevice(tDO);
			// Add this device to the Deny-List
			mPane.getDenyListComposite().addDevice(tDO);
		}
	}

	/**
	 * Resolves either address form. A 4-character string such as "1A2B" goes through mAddressMap
	 * to the extended key, and a 16-character string is used as the key directly. Any other
	 * length, or an unmapped short address, yields null.
	 */
	public FDeviceObject getDevice(String pAddr)
	{
		if (pAddr.length() == 4) {
			String tExtAddr = mapShortToExt(pAddr);
			if (tExtAddr != null) { return mDevices.get(tExtAddr); }
		}
		else if (pAddr.length() == 16) {
			return mDevices.get(pAddr);
		}
		return null;

	}

	/**
	 * True only for a known device whose status is not 4.
	 */
	private boolean existsNetworkAccessForDevice(String pAddr)
	{
		FDeviceObject tDO = getDevice(pAddr);
		return (tDO != null ? tDO.getDeviceStatus() != 4 : false);
	}

	/**
	 * Creates a fresh entry with the resolved device type, replacing any existing entry for
	 * pExtAddr; no short-address mapping is registered.
	 */
	public FDeviceObject addDevice(String pExtAddr)
	{
		FDeviceObject mDO = new FDeviceObject(pExtAddr);
		mDO.setDeviceType(mDevSpecific.resolveDevType_byExtAddr(pExtAddr));
		mDevices.put(pExtAddr, mDO);
		return mDO;
	}

	/**
	 * Same as addDevice(String), but also registers the short-address mapping.
	 */
	private FDeviceObject addDevice(String pExtAddr, String pShortAddr)
	{
		FDeviceObject mDO = new FDeviceObject(pExtAddr, pShortAddr);
		mDO.setDeviceType(mDevSpecific.resolveDevType_byExtAddr(pExtAddr));
		mDevices.put(pExtAddr, mDO);
		registerAddressMapping(pExtAddr, pShortAddr);
		return mDO;
	}

	/**
	 * Takes a 4- or 16-character address, like getDevice; any other length makes the first
	 * unregisterAddressMapping call throw.
	 */
	private void removeDevice(String pAddr)
	{
		unregisterAddressMapping(pAddr);

		if (pAddr.length() == 4) {
			String textAddr = mapShortToExt(pAddr);
			if (textAddr != null) {
				unregisterAddressMapping(pAddr);
				mDevices.remove(textAddr);
			}
		}
		else if (pAddr.length() == 16) {
			unregisterAddressMapping(pAddr);
			mDevices.remove(pAddr);
		}
	}

	// Returns the first hex ShortAddress that is not yet in the address
	// mapping
	public String findUnusedShortAddr()
	{
		// Tries candidates in ascending hex order, 0001, 0002 and so on, and returns the first
		// unmapped one. The innermost digit starts at index 1, so every candidate ending in 0 is
		// skipped and 000F is followed by 0011. With all 16*16*16*15 = 61440 candidates mapped, it
		// returns null.
		char[] pPseudo = {
				'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'
		};
		String tSAddr = null;
		for (int i = 0; i < pPseudo.length; i++) {
			for (int j = 0; j < pPseudo.length; j++) {
				for (int k = 0; k < pPseudo.length; k++) {
					// Do not use 0000 as ShortAddress
					for (int l = 1; l < pPseudo.length; l++) {
						if (!existsAddressMapping("" + pPseudo[i]
								+ pPseudo[j] + pPseudo[k] + pPseudo[l])) {
							tSAddr = "" + pPseudo[i] + pPseudo[j] + pPseudo[k]
									+ pPseudo[l];
							// Each break leaves only one loop level, so the null checks below
							// carry the exit outward.
							break;
						}
					}
					if (tSAddr != null) break;
				}
				if (tSAddr != null) break;
			}
			if (tSAddr != null) break;
		}
		return tSAddr;

	}

	public FNetworkConfigData getNetworkConfig()
	{
		return mNwConfig;
	}

	public FDeviceSpecific getDeviceSpecificFunctions()
	{
		return mDevSpecific;
	}

	public void setNetworkConfig(FNetworkConfigData pNwConfig)
	{
		this.mNwConfig = pNwConfig;
	}

	/**
	 * Draws from the same sequence-number generator that doCommand and sendCommandToPort use.
	 */
	public String getSeqNr()
	{
		return mCommands.generateSeqNr();
	}

	/**
	 * Asynchronous counterpart of doCommand: it returns right after sending. A command that was
	 * sent and asks for a response is queued under its new sequence number, so mainTask can match
	 * the confirmation; a command whose send failed is not queued.
	 */
	public void sendCommandToPort(FCommand pCmd)
	{
		boolean tSent = true;
		pCmd.setSeqNr(mCommands.generateSeqNr());

		try {
			mDownParser.send(pCmd.getCommandString() + mTermination);
		}
		catch (Exception e) {
			tSent = false;
			e.printStackTrace();
		}

		// Add the command to the list if the CNF message needs to be taken care
		// of
		// otherwise it is dereferenced to the garbage collector
		if (tSent && pCmd.isCommandResponseRequested()) {
			mCommands.addCmd(pCmd);
		}
		System.out.println("COMMAND XXXXXX " + pCmd.getCommandString());

	}

	/**
	 * Walks the extended addresses stored as mapping values, so only devices with a short-address
	 * mapping are considered, then drops those with status 4. The result is a snapshot in a new
	 * Vector.
	 */
	public Enumeration<FDeviceObject> getDeviceswithNetworkAccess()
	{
		Vector<FDeviceObject> tDOV = new Vector<FDeviceObject>();

		FDeviceObject tDO;
		Enumeration<String> tE = mAddressMap.elements();

		while (tE.hasMoreElements()) {
			tDO = getDevice(tE.nextElement());
			if ((tDO != null) && (tDO.getDeviceStatus() != 4)) {
				tDOV.add(tDO);
			}
		}

		return tDOV.elements();

	}

	/**
	 * Walks the whole device table, so it also finds status-4 devices that have no mapping.
	 */
	public Enumeration<FDeviceObject> getDeviceswithoutNetworkAccess()
	{
		Vector<FDeviceObject> tDOV = new Vector<FDeviceObject>();

		FDeviceObject tDO;
		Enumeration<FDeviceObject> tE = mDevices.elements();

		while (tE.hasMoreElements()) {
			tDO = tE.nextElement();
			if (tDO.getDeviceStatus() == 4) {
				tDOV.add(tDO);
			}
		}

		return tDOV.elements();
	}

	/**
	 * Shows a yes/no dialog on the SWT display thread; syncExec blocks until the user answers, so
	 * buttonID holds the choice when the switch reads it. YES sends an ACL set request with the
	 * first unused short address, NO puts the device on the deny list at once, and any other
	 * result does nothing. pDialog_active stays true from opening the dialog until the choice is
	 * handled.
	 */
	private void ask_autoadd(final String pExtAddr)
	{
		try {
			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

				@Override
				public void run()
				{
					pDialog_active = true;
					FMessageBox messageBox = new FMessageBox(((FSwtApp) FApp.App)
							.getMonitor(), ((FSwtApp) FApp.App).getShell(),
							SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					messageBox.setText("Allow Access for "
							+ getDeviceSpecificFunctions()
									.resolveDevType_byExtAddr(pExtAddr) + " "
							+ pExtAddr + " ?");
					messageBox
							.setMessage("Should the following Device be added to the Access-List?\r\n"
									+ "Device-Type: "
									+ getDeviceSpecificFunctions().resolveDevType_byExtAddr(pExtAddr)
									+ "\r\n" + "Extended Address: " + pExtAddr);

					buttonID = messageBox.open();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		switch (buttonID) {

		case SWT.YES:
			sendCommandToPort(new FCommand_AclSetReq(pExtAddr,
					findUnusedShortAddr()));
			break;
		case SWT.NO:
				FDeviceObject tDO = addDevice(pExtAddr);
				mPane.getDenyListComposite().addDevice(tDO);
				addSysMessage(
						"Device" + pExtAddr + " is added to the Deny-List", true);
			break;
		}

		pDialog_active = false;

	}

	/**
	 * Builds lines from several parts: addSysMessage("A", false) followed by addSysMessage("B",
	 * true) pushes "AB\r\n" to the message composite and empties the buffer. Being synchronized,
	 * one call's append and flush never interleave with another call.
	 */
	public synchronized void addSysMessage(String tString, boolean tNewLine)
	{

		if (tNewLine) {
			mSysMsgString = mSysMsgString + tString + "\r\n";
			mPane.getMessageComposite().addString(mSysMsgString);
			mSysMsgString = "";
		}
		else {
			mSysMsgString += tString;
		}
	}

	public FIEEE802154ncPane getPane()
	{
		return mPane;
	}

	/**
	 * Debug dump to standard output. The mapping section shows each mapped extended address next
	 * to the short address stored in its device object.
	 */
	private void dumpTables()
	{
		int i = 0;

		System.out.println("----------------------------------------------");
		System.out.println("Dump Device-Table");
		FDeviceObject tDO;
		Enumeration<FDeviceObject> te = mDevices.elements();
		while (te.hasMoreElements()) {
			i++;
			tDO = te.nextElement();
			System.out.println("Ext: " + tDO.getExtAddr() + " Short: "
					+ tDO.getShortAddr() + " Status: " + tDO.getDeviceStatus());
		}

		System.out.println(i + " Devices");

		System.out.println("----------------------------------------------");
		System.out.println("Dump Mapping-Table");
		Enumeration<String> tm = mAddressMap.elements();
		String ts;
		i = 0;
		while (tm.hasMoreElements()) {
			i++;
			ts = tm.nextElement();
			System.out.println("Short: " + mapExtToShort(ts) + " Ext: " + ts);
		}
		System.out.println(i + " Devices");

		System.out.println("----------------------------------------------");
	}

	/**
	 * Starts a thread that sends a reset request, waits up to 1 s for its confirmation, sleeps 2 s
	 * and repeats until mNwConfig reports the coordinator as reset. That flag is set by mainTask
	 * when the ready indication arrives, not by the reset confirmation.
	 */
	public void forceInitialCoordinatorReset()
	{

		mtRun = new Thread() {
			@Override
			public void run()
			{
				try {
					System.out.println("Coord-Reset-THREAD tick");

					while (!getNetworkConfig().coordIsResetted()) {

						System.out.println("Coord-Reset-THREAD l\ufffduft");
						doCoordinatorReset();
						Thread.sleep(2000);
					}

					mtRun.stop();

				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		};

		mtRun.start();

	}

	public void stopThreads()
	{
		mtRun.stop();

	}

	/**
	 * Synchronous reset: doCommand waits up to 1000 ms for a "$0F01" line. Only status 0 is
	 * reported, and a null reply is reported as no response.
	 */
	public void doCoordinatorReset()
	{
		FCommand tCmdSen = new FCommand_ResetReq();

		try {
			addSysMessage("Coordinator-Reset requested", true);
			System.out.println("Coordinator-Reset requested");
			String tCmdReceived = doCommand(tCmdSen, "0F01", 1000);
			if (tCmdReceived != null) {
				FCommand_ResetCnf tCmdRec = new FCommand_ResetCnf(tCmdReceived);
				if (tCmdRec.getStatus() == 0) {
					addSysMessage("Coordinator is resetting, please wait...", true);
				}
			}
			else addSysMessage("Error: Coordinator did not respond!", true);
		}
		catch (Exception tEx) {
			tEx.printStackTrace();
		}

	}

	/**
	 * Sends FCommand_EDScanReq with all sixteen flags set and waits up to 10 s. It returns the
	 * scan result array only for status 0, and null for any other status, a timeout or an
	 * exception.
	 */
	public int[] doMeasureLinkQuality()
	{
		FCommand tCmdSen = new FCommand_EDScanReq(true, true, true, true, true,
				true, true, true, true, true, true, true, true, true, true, true, 5);

		try {
			addSysMessage(
					"Coordinator is requested to measure link quality on channels, please wait...",
					true);
			String tCmdReceived = doCommand(tCmdSen, "0011", 10000);
			if (tCmdReceived != null) {
				FCommand_EDScanCnf tCmdRec = new FCommand_EDScanCnf(tCmdReceived);
				if (tCmdRec.getStatus() == 0) {
					addSysMessage("Coordinator has measured link quality", true);
					return tCmdRec.getEdScanResult();
				}
			}
			else addSysMessage("Error: Coordinator did not respond!", true);
		}
		catch (Exception tEx) {
			tEx.printStackTrace();
		}
		return null;
	}

	/**
	 * Synchronous variant of mainTask's start handling. Besides storing the confirmed parameters,
	 * status 0 resets every device with access to status 0 and refreshes the ACL and device views.
	 * Status 5 reports a PAN conflict; other statuses are not reported.
	 */
	public void doStartNetwork(String tPanId, int tChannel, int tBO, int tSO,
			boolean tSecurityUse)
	{
		FCommand_StartReq tCmdSen = new FCommand_StartReq(tPanId, tChannel, tBO,
				tSO, tSecurityUse);
		try {
			String tCmdReceived = doCommand(tCmdSen, "0021", 5000);
			if (tCmdReceived != null) {
				FCommand_StartCnf tCmdRec = new FCommand_StartCnf(tCmdReceived);
				{
					switch (tCmdRec.getStatus()) {
					case 0:
						if (mNwConfig.NWisstarted())
							addSysMessage("Network configuration is changed",
									true);
						else
							addSysMessage("Network is created", true);

						mNwConfig.setPANID(tCmdSen.getPanId());
						mNwConfig.setBO(tCmdSen.getBo());
						mNwConfig.setSO(tCmdSen.getSo());
						mNwConfig.setChannel(tCmdSen.getChannel());
						mNwConfig.setSecuritySetting(tCmdSen.getSecurityUse());
						mNwConfig.setNWstarted();
						mPane.getNwConfigComposite().forceNWCFGComp_Update();
						Enumeration<FDeviceObject> tE = getDeviceswithNetworkAccess();
						FDeviceObject tdo;
						while (tE.hasMoreElements()) {
							tdo = tE.nextElement();
							tdo.setDeviceStatus(0);
							mPane.getACLComposite().updateDevice(tdo);
						}
						mPane.getDeviceViewComposite().updateDevView();

						break;
					case 5:
						if (mNwConfig.NWisstarted()) {
							addSysMessage(
									"Network configuration cannot be changed to the chosen parameters,"
											+ " because there is a PAN conflict",
									true);

						}
						else
							addSysMessage(
									"Network cannot be started with the chosen parameters,"
											+ " because there is a PAN conflict",
									true);
						break;
					}
				}
			}
			else addSysMessage(
					"Network could not be started, because the Coordinator did not respond!",
					true);
		}
		catch (Exception tEx) {
			tEx.printStackTrace();
		}
	}

	/**
	 * Sets one ACL entry and waits up to 5 s. On status 0 the device gets local access and the
	 * configuration is marked as differing from the profile; statuses 3 and 4 are reported as in
	 * mainTask. Any reply, whatever its status, leads to a profile save unless a profile replay is
	 * in progress.
	 */
	public void doAclSet(String tExtAddr, String tShortAddr)
	{
		FCommand_AclSetReq tCmdSen = new FCommand_AclSetReq(tExtAddr, tShortAddr);

		try {
			String tCmdReceived = doCommand(tCmdSen, "0111", 5000);
			if (tCmdReceived != null) {
				FCommand_AclSetCnf tCmdRec = new FCommand_AclSetCnf(tCmdReceived);
				switch (tCmdRec.getStatus()) {
				case 0:
					allowNetworkAccess(tCmdSen.getExtAddr(), tCmdSen
							.getShortAddr());
					addSysMessage("Device " + tCmdSen.getExtAddr()
							+ " is added to the ACL with Short-Address "
							+ tCmdSen.getShortAddr(), true);
					mPane.getDeviceViewComposite().updateDevView();
					getNetworkConfig().setAclDiffersToProfileConfig(true);
					getPane().getACLComposite().updateGuiButtons();
					break;
				case 3:
					addSysMessage("Device " + tCmdSen.getExtAddr()
							+ " cannot be added to the ACl, because the ShortAddress "
							+ tCmdSen.getShortAddr() + " is already in use", true);
					break;
				case 4:
					addSysMessage("Device " + tCmdSen.getExtAddr()
							+ " is not added to the ACL,"
							+ " because the ACL is full ", false);

					if (getDevice(tCmdSen.getExtAddr()) == null) {
						FDeviceObject tDO = addDevice(tCmdSen.getExtAddr());
						// State = denied
						mPane.getDenyListComposite().addDevice(tDO);
						addSysMessage(" .. device is added tho the Deny-List",
								true);
					}

					else {
						addSysMessage("", true);
					}
					break;

				}
				if (!mConfigInProgress) saveProfileDevices();
			}
			else addSysMessage(
					"Error: Could not add Device  " + tCmdSen.getExtAddr()
							+ " to ACL," + " because the Coordinator did not respond!",
					true);
		}
		catch (Exception tEx) {
			tEx.printStackTrace();
		}
	}

	public void doAclRem(String pExtAddr)
	{
		try {
			// The removal confirmation is parsed with FCommand_AclSetCnf. Only status 0 revokes
			// local access through denyNetworkAccess and saves the profile.
			String tCmdReceived = doCommand(new FCommand_AclRemReq(pExtAddr), "0131", 5000);
			if (tCmdReceived == null) addSysMessage(
					"Error: Could not remove Device " + pExtAddr
							+ " from the ACL, because the Coordinator did not respond!",
					true);
			// the AclRem-Confirm has the form of the AclSet-Confirm
			else if (new FCommand_AclSetCnf(tCmdReceived).getStatus() == 0) {
				denyNetworkAccess(pExtAddr);
				addSysMessage("Device " + pExtAddr
						+ " is removed from the ACL and added to the Deny-List", true);
				if (!mConfigInProgress) saveProfileDevices();
			}
			else addSysMessage("Error: Device " + pExtAddr
					+ " is not removed from the ACL", true);
		}
		catch (Exception tEx) {
			tEx.printStackTrace();
		}
	}

	/**
	 * Sends application data and waits up to 50 s for the data confirmation; statuses are reported
	 * as in mainTask's data confirmation. With pIndTrans set, the enqueueing is announced first.
	 * The fourth constructor argument is fixed to false.
	 */
	public void doSendData(String pAddr, boolean pAckReq, boolean pIndTrans,
			boolean pUseSec, String pPayload)
	{
		FCommand_DataReq tCmdSen = new FCommand_DataReq(pAddr, pAckReq,
				pIndTrans, false, pUseSec, pPayload);
		if (pIndTrans) addSysMessage("Enqueuing data packet for Device "
				+ tCmdSen.getAddr(), true);

		try {
			String tCmdReceived = doCommand(tCmdSen, "0D01", 50000);
			if (tCmdReceived != null) {
				FCommand_DataCnf tCmdRec = new FCommand_DataCnf(tCmdReceived);
				FDeviceObject tDO = getDevice(tCmdSen.getAddr());
				if (tDO != null) {

					switch (tCmdRec.getStatus()) {

					case -1:
						addSysMessage("Error while packet delivery to device "
								+ tCmdSen.getAddr() + " with sequence-number: "
								+ tCmdRec.getSeqNr(), true);
						break;

					case 8:

						addSysMessage("Error while packet delivery to device "
								+ tCmdSen.getAddr() + " with sequence-number: "
								+ tCmdRec.getSeqNr() + " -> Reason: no acknowledgement ",
								true);
						break;

					case 6:
						addSysMessage("Error while packet delivery to device "
								+ tCmdSen.getAddr() + " with sequence-number: "
								+ tCmdRec.getSeqNr() + " -> Reason: beacon-loss ", true);
						break;
					case 9:
						addSysMessage("Transaction to " + tDO.getDeviceType()+" "
								+ tCmdSen.getAddr() + " with sequence-number: "
								+ tCmdRec.getSeqNr() + " is expired", true);
						break;

					case 10:
						addSysMessage("Transaction to " + tDO.getDeviceType()+" "
								+ tCmdSen.getAddr() + " with sequence-number: "
								+ tCmdRec.getSeqNr() + " could not be queued", true);
						break;

					case 7:
						addSysMessage("Error while packet delivery to device "
								+ tCmdSen.getAddr() + " with sequence-number: "
								+ tCmdRec.getSeqNr()
								+ " -> Reason: channel-access-failure ", true);
						break;
					case 0:
						addSysMessage(tDO.getDeviceType()+" " +
								tCmdSen.getAddr()
										+ " has acknowledged the data-reception"
										+ " with sequence-number: "
										+ tCmdRec.getSeqNr(), true);
						break;

					default:
						addSysMessage("Sonst was", true);
						break;
					}
				}
			}
			else addSysMessage(
					"Error: Coordinator did not respond on data transmission request!",
					true);
		}
		catch (Exception tEx) {
			tEx.printStackTrace();
		}
	}

	/**
	 * On a new thread, reads dev_count and extAddr0, extAddr1 and so on from the config node, adds
	 * each extended address to the device table and the deny list, then marks the profile as read.
	 * Missing indices are skipped, but the final message reports dev_count rather than the number
	 * of devices added.
	 */
	public void preloadProfileDevices()
	{
		final FNode tConfigNode = mParentView.getConfigNode();
		Thread tRun = new Thread() {
			@Override
			public void run()
			{
				String tExtID;
				int u = 0;
				// A non-numeric dev_count makes Integer.parseInt throw NumberFormatException,
				// which ends this thread.
				if (tConfigNode.containsPropertyName("dev_count")) u = Integer
						.parseInt(tConfigNode.property("dev_count"));

				for (int i = 0; i < u; i++) {
					if (tConfigNode.containsPropertyName("extAddr" + i)) {
						tExtID = tConfigNode.property("extAddr" + i);
						System.out.println("Deny-add " + i + " " + tExtID);
						FDeviceObject tDO;
						try {
							tDO = addDevice(tExtID);
							mPane.getDenyListComposite().addDevice(tDO);
						}
						catch (Exception tEx1) {
							tEx1.printStackTrace();
						}

					}

				}
				addSysMessage(" " + u + " devices preloaded to deny list", true);
				getNetworkConfig().setProfileConfigIsRed(true);
			}
		};
		tRun.start();
	}

	/**
	 * Replays the profile's ACL on a new thread. Each entry whose shortAddr is not FFFF is sent
	 * with doAclSet, one after another, each waiting up to 5 s. mConfigInProgress suppresses
	 * doAclSet's own saves, and a single save follows at the end.
	 */
	public void preloadAlowedProfileDevices()
	{
		final FNode tConfigNode = mParentView.getConfigNode();
		Thread tRun = new Thread() {
			@Override
			public void run()
			{
				String tExtAddr;
				String tShortAddr;

				int u = 0;
				mConfigInProgress = true;
				if (tConfigNode.containsPropertyName("dev_count")) u = Integer
						.parseInt(tConfigNode.property("dev_count"));

				int i;
				for (i = 0; i < u; i++) {
					if (tConfigNode.containsPropertyName("extAddr" + i)) {
						tExtAddr = tConfigNode.property("extAddr" + i);
						tShortAddr = tConfigNode.property("shortAddr" + i);
						if (!tShortAddr.equals("FFFF")) {
							System.out.println("Allow " + i + " " + tExtAddr + " "
									+ tShortAddr);
							doAclSet(tExtAddr, tShortAddr);
						}

					}

				}

				// After the loop i equals dev_count, so this writes back the same count, as an
				// int, before saveProfileDevices recomputes it.
				tConfigNode.putProperty("dev_count", i);
				mConfigInProgress = false;
				saveProfileDevices();
				System.out.println("##SPEICHERUNG");

			}
		};
		tRun.start();
	}

	/**
	 * Rewrites the profile on a new thread. It first removes extAddrN and shortAddrN for N from 0
	 * up to and including the old dev_count, then writes one pair per device in mDevices's
	 * enumeration order, and finally the new count, so indices can change between saves. Devices
	 * with status 0, 1 or 2 keep their short address; all others are stored as FFFF, which
	 * preloadAlowedProfileDevices skips. With three devices enumerated with statuses 1, 4 and 2,
	 * dev_count becomes 3 and shortAddr1 is FFFF.
	 */
	public void saveProfileDevices()
	{
		System.out.println("##PRFDEVSAVE with ConfigInProgress: "+mConfigInProgress);
		final FNode tConfigNode = mParentView.getConfigNode();
		Thread tRun = new Thread() {
			@Override
			public void run()
			{
				int i = 0;
				String ts;
				int u = 0;
				if (tConfigNode.containsPropertyName("dev_count")) {
					ts = tConfigNode.property("dev_count");
					// An empty dev_count is treated as 0.
					if (!"".equals(ts)) {
						u = Integer.parseInt(ts);
						System.out.println("## TS: " + u);
					}
				}

				for (i = 0; i <= u; i++) {
					if (tConfigNode.containsPropertyName("extAddr" + i)) {
						System.out.println("History-remove "
								+ i
								+ " ExtAddr:"
								+ tConfigNode.property("extAddr" + i)
								+ " ShortAddr: "
								+ tConfigNode.property("shortAddr" + i));
						tConfigNode.removeProperty("extAddr" + i);
						tConfigNode.removeProperty("shortAddr" + i);

					}
				}

				FDeviceObject tDo;
				Enumeration<FDeviceObject> te = mDevices.elements();
				i = 0;
				while (te.hasMoreElements()) {
					tDo = te.nextElement();
					System.out.println("History-add " + i + " ExtAddr: "
							+ tDo.getExtAddr() + " ShortAddr: " + tDo.getShortAddr());
					tConfigNode.putProperty("extAddr" + i, tDo.getExtAddr());
					if ((tDo.getDeviceStatus() == 0) || (tDo.getDeviceStatus() == 1)
							|| (tDo.getDeviceStatus() == 2))
						tConfigNode.putProperty("shortAddr" + i, tDo.getShortAddr());

					else tConfigNode.putProperty("shortAddr" + i, "FFFF");
					i++;
				}
				tConfigNode.putProperty("dev_count", String.valueOf(i));
				addSysMessage(" " + i + " Devices saved in Profile", true);

			}
		};
		tRun.start();
	}

}
