/*
 * Builds the context menu and digital-output dialog for one IO-box device. Each menu choice
 * becomes a hex application payload sent to that device, and payloads received from such devices
 * are turned into readable system messages. drawMenu records the target device and parent
 * composite, then blocks in its own event loop while the popup is shown. Every push item carries a
 * string tag that widgetSelected matches to pick the payload, which generateAppPayload or its
 * 16-bit variant builds and sendFrame sends from a new thread. The output dialog keeps the chosen
 * output states in a shared four-character binary string that Apply turns into a port value.
 */
package de.jallefen.plugins.ieee802154pan;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Registers itself as listener on every tagged menu item, checkbox and button it creates, so the
 * single widgetSelected handles them all.
 */
public class FDevFunctions_IOBox implements SelectionListener
{
	/**
	 * Network through which frames are sent and to which decoded messages are posted with
	 * addSysMessage.
	 */
	private final FNetwork mNetwork;

	/**
	 * Target device, set by drawMenu; sendFrame's thread reads it only when it runs, not when
	 * sendFrame is called.
	 */
	private FDeviceObject mdo;

	/**
	 * Composite whose shell parents the popup and the output dialog and whose display drives the
	 * menu loop; set by drawMenu, so showConfigPane relies on drawMenu having run first.
	 */
	private Composite mcomp;

	/**
	 * Output dialog; each showConfigPane call creates a new one, and closing it only hides it.
	 */
	private Shell mDialog;
	/**
	 * Checkboxes for outputs 0 to 3; widgetSelected reads the one whose tag matches the event to
	 * set its character in mBuilder.
	 */
	private Button mDigOut1;
	private Button mDigOut2;
	private Button mDigOut3;
	private Button mDigOut4;

	/**
	 * Four '0'/'1' characters for outputs 3, 2, 1, 0 from left to right, so parsed in base 2 it is
	 * the output value; empty until showConfigPane first sizes it.
	 */
	private final StringBuilder mBuilder = new StringBuilder();

	public FDevFunctions_IOBox(FNetwork pNetwork)
	{
		mNetwork = pNetwork;
	}

	/**
	 * Builds a payload in the layout the decoder below reads: one hex character for the action,
	 * one for the part, then the hex strings of part number, attribute and value. Only the second
	 * character of the action and part strings is kept so each fills one position.
	 * GET_AN_PORT_MASK, for example, passes action 4, part 8, number 1, attribute 0, value 0, and
	 * the decoder finds the part at position 1, the port at 2-3 and the attribute at 4-5.
	 */
	private String generateAppPayload(int tAction, int tPart, int tPartNr, int tAttribute, int tAttributeValue)
	{
		String tappframe = "";
		tappframe += FConvTools.intToHexString(tAction).charAt(1); // action nibble
		tappframe += FConvTools.intToHexString(tPart).charAt(1); // part nibble

		tappframe += FConvTools.intToHexString(tPartNr);
		tappframe += FConvTools.intToHexString(tAttribute);
		tappframe += FConvTools.intToHexString(tAttributeValue);

		return tappframe;

	}

	/**
	 * Same layout with two values after the attribute. This matches the decoder, which reads
	 * analog cyclic periods at positions 10-11 and analog deltas at 8-11 but digital periods at
	 * 8-9.
	 */
	private String generateAppPayload_16bitAttrib(int tAction, int tPart, int tPartNr, int tAttribute, int tAttributeValue1, int tAttributeValue2)
	{
		String tappframe = "";
		tappframe += FConvTools.intToHexString(tAction).charAt(1); // action nibble
		tappframe += FConvTools.intToHexString(tPart).charAt(1); // part nibble

		tappframe += FConvTools.intToHexString(tPartNr);
		tappframe += FConvTools.intToHexString(tAttribute);
		tappframe += FConvTools.intToHexString(tAttributeValue1);
		// Only the analog part gets the "00" between the two values, moving the second value two
		// positions right of where digital payloads carry it.
		if (tPart == 8)
			tappframe += "00";
		tappframe += FConvTools.intToHexString(tAttributeValue2);
		return tappframe;
	}

	/**
	 * Turns one received payload into one system message. Position 0 selects the kind (6, 5 or 3),
	 * position 1 the part (6 digital out, 7 digital in, 8 analog, F management), 2-3 the port
	 * number, 4-5 the attribute, and the rest is the value. The payload needs at least two
	 * characters for the part switch, and port attributes are decoded only when position 4 is '0'.
	 */
	public void CMD_DATA_IND_interpAppPayload(String tPayload, String tSeqNr)
	{
		String tMessage = " => ";

		if (tPayload.startsWith("6"))
		{
			tMessage += " Event > ";
		} else if (tPayload.startsWith("5")) {
			tMessage += " Requested Response >";
		} else if (tPayload.startsWith("3")) {
			tMessage += " Confirmation >";
		} else {
			// Unknown kind: reported and returned at once, so the part is never examined.
			tMessage = "> data payload not conform with the Application-Protocol";
			mNetwork.addSysMessage(tMessage, true);
			return;
		}

		// Each nested default replaces the whole message with an error text, dropping the kind and
		// port prefix; only this outer default also appends the raw payload.
		switch (tPayload.charAt(1))
		{
		// DigOut-Part:
			case '6':
				// This switch has no default, so an unknown attribute leaves the message as just
				// the port prefix.
				tMessage += " DigOutput-Port" + tPayload.substring(2, 4) + " > ";
				if (tPayload.charAt(4) == '0')
				{
					switch (tPayload.charAt(5))
					{
						case '0':
							tMessage += "PortMask = " + tPayload.substring(6);
							break;

						case '1':
							tMessage += "PortValue = " + tPayload.substring(6);
							break;
					}
				}
				break;
			// AnPart:
			case '8':
				tMessage += " AnInputPort" + tPayload.substring(2, 4) + " > ";
				if (tPayload.charAt(4) == '0')
				{
					switch (tPayload.charAt(5))
					{
						case '0':
							tMessage += "PortMask = " + tPayload.substring(6);
							break;

						case '1':
							tMessage += "PortValue = ";
							// Splits the value into four-character channels and drops a shorter
							// tail: with 10 characters CH0 is 0-3 and CH1 is 4-7, then i = 2 needs
							// 12 > 10, so the last two are ignored.
							String tString = tPayload.substring(6);
							for (int i = 0; tString.length() >= (i * 4 + 4); i++)
								tMessage += "[CH" + i + ":" + tString.substring((i * 4), (i * 4) + 4) + "]";

							break;

						case '2':
							tMessage += "ReportIntervall = " + tPayload.substring(6);
							break;

						case '3':
							tMessage += "ReportChanges = " + tPayload.substring(6);
							break;

						case '4':
							tMessage += "current transmission mode: ";
							// Position 7 is the mode digit, the first value sent by
							// generateAppPayload_16bitAttrib (0 off, 1 cyclic, 2 on changes).
							// Because analog payloads carry the "00" padding, the period is read
							// from 10-11 and the delta from 8-11. An unknown mode leaves the text
							// ending after "mode: ".
							switch (tPayload.charAt(7))
							{
								case '0':
									tMessage += "no transmissions";
									break;

								case '1':
									tMessage += "cyclic transmission every " + tPayload.substring(10, 12) + " sec";
									break;

								case '2':
									tMessage += "report changes exceeding a delta of 0x" + tPayload.substring(8, 12) + "h";
									break;
							}
							break;

						default:
							tMessage = "> data payload not conform with the Application-Protocol";
					}
				}
				break;
			// DigIn-Part:
			case '7':

				tMessage += " DigInput-Port" + tPayload.substring(2, 4) + " > ";
				if (tPayload.charAt(4) == '0')
				{
					switch (tPayload.charAt(5))
					{
						case '0':
							tMessage += "PortMask = " + tPayload.substring(6);
							break;

						case '1':
							tMessage += "PortValue = " + tPayload.substring(6);
							break;

						case '2':
							tMessage += "ReportIntervall = " + tPayload.substring(6);
							break;

						case '3':
							tMessage += "ReportChanges = " + tPayload.substring(6);
							break;

						case '4':
							tMessage += "current transmission mode: ";
							// Digital payloads have no padding, so the period sits at 8-9; unlike
							// the analog branch, an unknown mode here replaces the whole message.
							switch (tPayload.charAt(7))
							{
								case '0':
									tMessage += "no transmissions";
									break;

								case '1':
									tMessage += "cyclic transmission every " + tPayload.substring(8, 10) + " sec";
									break;

								case '2':
									tMessage += "report changes";
									break;

								default:
									tMessage = "> data payload not conform with the Application-Protocol";
							}
							break;

						default:
							tMessage = "> data payload not conform with the Application-Protocol";
					}
				}
				break;

			// Management:
			case 'F':
				// Management is decoded only when positions 2-4 are all '0', that is, port number
				// 00 and an attribute whose high digit is 0; otherwise only the kind prefix is
				// posted.
				if (tPayload.charAt(2) == '0')
				{
					if (tPayload.charAt(3) == '0')
					{
						if (tPayload.charAt(4) == '0')
						{
							switch (tPayload.charAt(5))
							{
								// Attribute codes 1, 3 and F are the ones GET_BattLevel, the
								// POWER_MODE_* items and GET_FirmwareId send in widgetSelected.
								case '1':
									tMessage += " Battery-Level: ";

									// The level digit at position 7 is read only when position 6
									// is '0'; any other position 6 reports an error instead.
									if (tPayload.charAt(6) == '0')
									{
										switch (tPayload.charAt(7))
										{
											case '0':
												tMessage += "Critical";
												break;
											case '1':
												tMessage += "Low";
												break;
											case '2':
												tMessage += "Medium";
												break;
											case '3':
												tMessage += "High";
												break;
											case '4':
												tMessage += "External Powered";
												break;
											default:
												tMessage = "> data payload not conform to a management command";
												break;
										}
									} else {
										tMessage += "error occured";
									}
									break;
								case '3':
									tMessage += " Power mode: ";
									// Values 1, 3 and F are those POWER_MODE_RUN, POWER_MODE_SLEEP
									// and POWER_MODE_OFF send; a non-zero position 6 leaves "Power
									// mode: " with nothing after it.
									if (tPayload.charAt(6) == '0')
									{
										switch (tPayload.charAt(7))
										{
											case '1':
												tMessage += "connected run";
												break;
											case '3':
												tMessage += "connected sleep";
												break;
											case 'F':
												tMessage += "DEACTIVATION please remove external power";
												break;
											default:
												tMessage = "> data payload not conform to a management command";
												break;
										}
									}
									break;
								case 'F':
									tMessage += " Firmware Id: " + tPayload.substring(6);
									break;
								default:
									tMessage = "> data payload not conform to a management command";
									break;
							}
						}
					}
				}
				break;
			default:
				tMessage = "data payload not conform with the Application-Protocol: " + tPayload;
				break;
		}

		// Every path that does not return early posts exactly one message here.
		mNetwork.addSysMessage(tMessage, true);
	}

	/**
	 * Stores the device and composite for later handlers, builds the popup and blocks until it
	 * closes. Every push item gets a string tag and this listener; cascade items only open
	 * submenus and have neither. Tags must match the strings widgetSelected compares exactly, or
	 * the click sends nothing.
	 */
	public void drawMenu(Composite tcomp, FDeviceObject tdo)
	{
		mdo = tdo;
		mcomp = tcomp;

		Menu tMenu = new Menu(mcomp.getShell(), SWT.POP_UP);
		MenuItem tDig_out_Item = new MenuItem(tMenu, SWT.CASCADE);
		tDig_out_Item.setText("Digital Output");

		Menu tOut_SubMenu = new Menu(tMenu);
		tDig_out_Item.setMenu(tOut_SubMenu);

		MenuItem tPortMask = new MenuItem(tOut_SubMenu, SWT.PUSH);
		tPortMask.setText("Get Port Mask");
		tPortMask.setData("GET_OUT_PORT_MASK");
		tPortMask.addSelectionListener(this);

		MenuItem tPortVlaue = new MenuItem(tOut_SubMenu, SWT.PUSH);
		tPortVlaue.setText("Get Port Configuration");
		tPortVlaue.setData("GET_OUT_PORT_VALUE");
		tPortVlaue.addSelectionListener(this);

		new MenuItem(tOut_SubMenu, SWT.SEPARATOR);

		MenuItem tConfigPort = new MenuItem(tOut_SubMenu, SWT.PUSH);
		tConfigPort.setText("Set Port Configuration");
		// CONFIG_PORT opens the output dialog instead of sending a frame.
		tConfigPort.setData("CONFIG_PORT");
		tConfigPort.addSelectionListener(this);

	// Digital input -------------------------------------------------------------------------------
		MenuItem tDig_In_Item = new MenuItem(tMenu, SWT.CASCADE);
		tDig_In_Item.setText("Digital Input");

		Menu tIn_SubMenu = new Menu(tMenu);
		tDig_In_Item.setMenu(tIn_SubMenu);

		MenuItem tInPortMask = new MenuItem(tIn_SubMenu, SWT.PUSH);
		tInPortMask.setText("Get Port Mask");
		tInPortMask.setData("GET_IN_PORT_MASK");
		tInPortMask.addSelectionListener(this);

		MenuItem tInPortVlaue = new MenuItem(tIn_SubMenu, SWT.PUSH);
		tInPortVlaue.setText("Get Port Value");
		tInPortVlaue.setData("GET_IN_PORT_VALUE");
		tInPortVlaue.addSelectionListener(this);

		new MenuItem(tIn_SubMenu, SWT.SEPARATOR);

		MenuItem tInConfigPort = new MenuItem(tIn_SubMenu, SWT.CASCADE);
		tInConfigPort.setText("Transmission Configuration");

		Menu subInSubMenu = new Menu(tIn_SubMenu);
		tInConfigPort.setMenu(subInSubMenu);

		MenuItem tReport = new MenuItem(subInSubMenu, SWT.PUSH);
		tReport.setText("Activate reports on changes");
		tReport.setData("DIG_REPORT_CHANGES");
		tReport.addSelectionListener(this);

		// Each period item's tag ends in the number of seconds widgetSelected sends for it.
		MenuItem tCyclic = new MenuItem(subInSubMenu, SWT.CASCADE);
		tCyclic.setText("Cyclic Transmission");

		Menu tCyclic_SubMenu = new Menu(tCyclic);
		tCyclic.setMenu(tCyclic_SubMenu);

		MenuItem tOne = new MenuItem(tCyclic_SubMenu, SWT.PUSH);
		tOne.setText("every 1 Sec.");
		tOne.setData("DIG_REPORT_CYCLIC_1");
		tOne.addSelectionListener(this);

		MenuItem tFive = new MenuItem(tCyclic_SubMenu, SWT.PUSH);
		tFive.setText("every 5 Sec.");
		tFive.setData("DIG_REPORT_CYCLIC_5");
		tFive.addSelectionListener(this);

		MenuItem tTen = new MenuItem(tCyclic_SubMenu, SWT.PUSH);
		tTen.setText("every 10 Sec.");
		tTen.setData("DIG_REPORT_CYCLIC_10");
		tTen.addSelectionListener(this);

		MenuItem tFifteen = new MenuItem(tCyclic_SubMenu, SWT.PUSH);
		tFifteen.setText("every 15 Sec.");
		tFifteen.setData("DIG_REPORT_CYCLIC_15");
		tFifteen.addSelectionListener(this);

		MenuItem tTwenty = new MenuItem(tCyclic_SubMenu, SWT.PUSH);
		tTwenty.setText("every 20 Sec.");
		tTwenty.setData("DIG_REPORT_CYCLIC_20");
		tTwenty.addSelectionListener(this);

		MenuItem tTwentyFive = new MenuItem(tCyclic_SubMenu, SWT.PUSH);
		tTwentyFive.setText("every 25 Sec.");
		tTwentyFive.setData("DIG_REPORT_CYCLIC_25");
		tTwentyFive.addSelectionListener(this);

		MenuItem tNone = new MenuItem(subInSubMenu, SWT.PUSH);
		tNone.setText("Disable Transmissions");
		tNone.setData("DIG_REPORT_DISABLE");
		tNone.addSelectionListener(this);

		new MenuItem(subInSubMenu, SWT.SEPARATOR);

		MenuItem tReportRead = new MenuItem(subInSubMenu, SWT.PUSH);
		tReportRead.setText("Read Transmission Configuration");
		tReportRead.setData("DIG_GET_TRANSCONFIG");
		tReportRead.addSelectionListener(this);

	// Analog input
		MenuItem tAn_In_Item = new MenuItem(tMenu, SWT.CASCADE);
		tAn_In_Item.setText("Analog Input");

		Menu tAn_SubMenu = new Menu(tMenu);
		tAn_In_Item.setMenu(tAn_SubMenu);

		MenuItem tAnPortMask = new MenuItem(tAn_SubMenu, SWT.PUSH);
		tAnPortMask.setText("Get Port Mask");
		tAnPortMask.setData("GET_AN_PORT_MASK");
		tAnPortMask.addSelectionListener(this);

		MenuItem tAnPortVlaue = new MenuItem(tAn_SubMenu, SWT.PUSH);
		tAnPortVlaue.setText("Get Port Value");
		tAnPortVlaue.setData("GET_AN_PORT_VALUE");
		tAnPortVlaue.addSelectionListener(this);

		new MenuItem(tAn_SubMenu, SWT.SEPARATOR);

		MenuItem tAnConfigPort = new MenuItem(tAn_SubMenu, SWT.CASCADE);
		tAnConfigPort.setText("Transmission Configuration");

		Menu subAnSubMenu = new Menu(tAn_SubMenu);
		tAnConfigPort.setMenu(subAnSubMenu);

		MenuItem tAnReport = new MenuItem(subAnSubMenu, SWT.CASCADE);
		tAnReport.setText("Activate Report on Changes");

		Menu tAnReport_SubMenu = new Menu(tAnReport);
		tAnReport.setMenu(tAnReport_SubMenu);

		MenuItem tAnReportEnable = new MenuItem(tAnReport_SubMenu, SWT.PUSH);
		// The labels give the delta in hex: 0x32 is 50 and 0x64 is 100, the values widgetSelected
		// sends for these two tags.
		tAnReportEnable.setText("with Delta 0x32h");
		tAnReportEnable.setData("AN_REPORT_CHANGES_DELTA50");
		tAnReportEnable.addSelectionListener(this);

		MenuItem tAnReportEnable1 = new MenuItem(tAnReport_SubMenu, SWT.PUSH);
		tAnReportEnable1.setText("with Delta 0x64h");
		tAnReportEnable1.setData("AN_REPORT_CHANGES_DELTA100");
		tAnReportEnable1.addSelectionListener(this);

		MenuItem tAnCyclic = new MenuItem(subAnSubMenu, SWT.CASCADE);
		tAnCyclic.setText("Activate Cyclic Transmissions");

		Menu tAnCyclic_SubMenu = new Menu(tAnCyclic);
		tAnCyclic.setMenu(tAnCyclic_SubMenu);

		MenuItem tAnOne = new MenuItem(tAnCyclic_SubMenu, SWT.PUSH);
		tAnOne.setText("Every 1 Sec.");
		tAnOne.setData("AN_REPORT_CYCLIC_1");
		tAnOne.addSelectionListener(this);

		MenuItem tAnFive = new MenuItem(tAnCyclic_SubMenu, SWT.PUSH);
		tAnFive.setText("Every 5 Sec.");
		tAnFive.setData("AN_REPORT_CYCLIC_5");
		tAnFive.addSelectionListener(this);

		MenuItem tAnTen = new MenuItem(tAnCyclic_SubMenu, SWT.PUSH);
		tAnTen.setText("Every 10 Sec.");
		tAnTen.setData("AN_REPORT_CYCLIC_10");
		tAnTen.addSelectionListener(this);

		MenuItem tAnFifteen = new MenuItem(tAnCyclic_SubMenu, SWT.PUSH);
		tAnFifteen.setText("Every 15 Sec.");
		tAnFifteen.setData("AN_REPORT_CYCLIC_15");
		tAnFifteen.addSelectionListener(this);

		MenuItem tAnTwenty = new MenuItem(tAnCyclic_SubMenu, SWT.PUSH);
		tAnTwenty.setText("Every 20 Sec.");
		tAnTwenty.setData("AN_REPORT_CYCLIC_20");
		tAnTwenty.addSelectionListener(this);

		MenuItem tAnTwentyFive = new MenuItem(tAnCyclic_SubMenu, SWT.PUSH);
		tAnTwentyFive.setText("Every 25 Sec.");
		tAnTwentyFive.setData("AN_REPORT_CYCLIC_25");
		tAnTwentyFive.addSelectionListener(this);

		MenuItem tAnNone = new MenuItem(subAnSubMenu, SWT.PUSH);
		tAnNone.setText("Deactivate Transmissions");
		tAnNone.setData("AN_REPORT_DISABLE");
		tAnNone.addSelectionListener(this);

		new MenuItem(subAnSubMenu, SWT.SEPARATOR);

		MenuItem tAnGet = new MenuItem(subAnSubMenu, SWT.PUSH);
		tAnGet.setText("Get Transmission Configuration");
		tAnGet.setData("AN_GET_TRANSCONFIG");
		tAnGet.addSelectionListener(this);
	// ----------------------------------------------------------------------------------------------------
		new MenuItem(tMenu, SWT.SEPARATOR);

		MenuItem tPower_Mode_Item = new MenuItem(tMenu, SWT.CASCADE);
		tPower_Mode_Item.setText("Set Power Mode");

		Menu tPower_SubMenu = new Menu(tMenu);
		tPower_Mode_Item.setMenu(tPower_SubMenu);

		MenuItem tPower_Run = new MenuItem(tPower_SubMenu, SWT.PUSH);
		tPower_Run.setText("State Run");
		tPower_Run.setData("POWER_MODE_RUN");
		tPower_Run.addSelectionListener(this);

		MenuItem tPower_Sleep = new MenuItem(tPower_SubMenu, SWT.PUSH);
		tPower_Sleep.setText("State Sleep");
		tPower_Sleep.setData("POWER_MODE_SLEEP");
		tPower_Sleep.addSelectionListener(this);

		MenuItem tPower_Off = new MenuItem(tPower_SubMenu, SWT.PUSH);
		tPower_Off.setText("State Off");
		tPower_Off.setData("POWER_MODE_OFF");
		tPower_Off.addSelectionListener(this);

		// Battery and firmware entries sit directly in the top menu rather than in a submenu.
		MenuItem tAction_getbatterylevel_Item = new MenuItem(tMenu, SWT.FLAT);
		tAction_getbatterylevel_Item.setText("Get Battery Level");
		tAction_getbatterylevel_Item.setData("GET_BattLevel");
		tAction_getbatterylevel_Item.addSelectionListener(this);

		MenuItem tAction_getfirmwareid_Item = new MenuItem(tMenu, SWT.FLAT);
		tAction_getfirmwareid_Item.setText("Get Firmware Id");
		tAction_getfirmwareid_Item.setData("GET_FirmwareId");
		tAction_getfirmwareid_Item.addSelectionListener(this);

		// set menu visible
		tMenu.setVisible(true);

		// wait until menu is closed
		while (!tMenu.isDisposed() && tMenu.isVisible())
		{
			// Nested loop dispatches events, item selections included, while the menu is visible
			// and sleeps when none are pending, so drawMenu returns only once the menu is hidden
			// or disposed.
			if (!mcomp.getDisplay().readAndDispatch()) mcomp.getDisplay().sleep();
		}
		// A new menu is built on every call, so each one is disposed here once it closes.
		tMenu.dispose();

	} // public void drawMenu(.).

	/**
	 * Resets mBuilder to "0000" to match the four initially unchecked boxes, then builds and opens
	 * the modal output dialog. It returns right after opening and does not wait for Apply.
	 */
	private void showConfigPane()
	{
		Shell tShell = mcomp.getShell();

		// setLength pads with null characters or truncates, so the loop is needed to make all four
		// characters '0'.
		mBuilder.setLength(4);
		for (int i = 0; i < mBuilder.length(); i++)
		{
			mBuilder.setCharAt(i, '0');
		}

		mDialog = new Shell(tShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		// Layout of Shell
		GridLayout tLayout = new GridLayout();
		tLayout.marginWidth = 0;
		tLayout.marginHeight = 0;
		tLayout.horizontalSpacing = 0;
		tLayout.verticalSpacing = 0;
		tLayout.marginTop = 5;
		tLayout.marginBottom = 5;

		// Creation of Shell
		mDialog.setText("Digital output");
		mDialog.setLayout(tLayout);
		// pack below replaces this size with the preferred size of the contents.
		mDialog.setSize(100, 100);

		// Composite : Top
		Composite tInfoWrapper = new Composite(mDialog, SWT.BORDER);
		GridData tData = new GridData(GridData.FILL, GridData.CENTER, true, false);

		GridLayout tInfoWrapperLayout = new GridLayout();
		tInfoWrapperLayout.marginWidth = 0;
		tInfoWrapperLayout.marginHeight = 0;
		tInfoWrapperLayout.horizontalSpacing = 5;
		tInfoWrapperLayout.verticalSpacing = 5;
		tInfoWrapper.setLayout(tInfoWrapperLayout);
		tInfoWrapper.setLayoutData(tData);

		// Text
		Label tSelect = new Label(tInfoWrapper, SWT.FLAT);
		tSelect.setText("Set Digital outputs\n");

		tData = new GridData(GridData.FILL, GridData.CENTER, false, false);
		tSelect.setLayoutData(tData);

		// Composite: output check boxes
		Composite tWrapper = new Composite(mDialog, SWT.SHADOW_ETCHED_OUT);
		tData = new GridData(GridData.FILL, GridData.CENTER, true, false);

		GridLayout tWrapperLayout = new GridLayout();
		tWrapperLayout.marginWidth = 0;
		tWrapperLayout.marginHeight = 0;
		tWrapperLayout.horizontalSpacing = 5;
		tWrapperLayout.marginLeft = 5;
		tWrapperLayout.marginRight = 5;
		tWrapperLayout.verticalSpacing = 0;
		tWrapperLayout.marginTop = 5;
		// Four columns put the four checkboxes in one row.
		tWrapperLayout.numColumns = 4;
		tWrapper.setLayout(tWrapperLayout);
		tWrapper.setLayoutData(tData);

		// Out 0 is tagged OUT0, which widgetSelected maps to the rightmost character, the lowest
		// bit.
		mDigOut1 = new Button(tWrapper, SWT.CHECK);
		mDigOut1.setText("Out 0");
		mDigOut1.setData("OUT0");
		mDigOut1.addSelectionListener(this);
		mDigOut1.setLayoutData(tData);

		mDigOut2 = new Button(tWrapper, SWT.CHECK);
		mDigOut2.setText("Out 1");
		mDigOut2.setData("OUT1");
		mDigOut2.addSelectionListener(this);
		mDigOut2.setLayoutData(tData);

		mDigOut3 = new Button(tWrapper, SWT.CHECK);
		mDigOut3.setText("Out 2");
		mDigOut3.setData("OUT2");
		mDigOut3.addSelectionListener(this);
		mDigOut3.setLayoutData(tData);

		mDigOut4 = new Button(tWrapper, SWT.CHECK);
		mDigOut4.setText("Out 3");
		mDigOut4.setData("OUT3");
		mDigOut4.addSelectionListener(this);
		mDigOut4.setLayoutData(tData);

		// Composite: separator and apply button
		Composite tWrapper1 = new Composite(mDialog, SWT.SHADOW_ETCHED_OUT);
		tData = new GridData(GridData.FILL, GridData.CENTER, true, false);

		GridLayout tWrapperLayout1 = new GridLayout();
		tWrapperLayout1.marginWidth = 0;
		tWrapperLayout1.marginHeight = 0;
		tWrapperLayout1.horizontalSpacing = 5;
		tWrapperLayout1.marginLeft = 5;
		tWrapperLayout1.marginRight = 5;
		tWrapperLayout1.verticalSpacing = 0;
		tWrapperLayout1.marginTop = 5;
		tWrapper1.setLayout(tWrapperLayout1);
		tWrapper1.setLayoutData(tData);

		// separator 1
		Label tLabel = new Label(tWrapper1, SWT.HORIZONTAL | SWT.SEPARATOR);
		tLabel.setLayoutData(tData);
		// ---------------------------------------------------------------------
		tData = new GridData(GridData.END, GridData.CENTER, false, false);

		Button tApply = new Button(tWrapper1, SWT.PUSH);
		tApply.setText("Apply");
		tApply.setData("APPLY");
		tApply.setLayoutData(tData);
		tApply.addSelectionListener(this);

		// ---------------------------------------------------------------------

		mDialog.addShellListener(new ShellAdapter() // hide instead of closing
		{
			public void shellClosed(ShellEvent event)
			{
				// Cancelling the close and hiding keeps the dialog and its checkboxes alive for
				// later selection events.
				event.doit = false;
				mDialog.setVisible(false);
			}
		});

		// pack
		mDialog.setLocation(tShell.getBounds().x + 80, tShell.getBounds().y + 70);
		mDialog.pack();
		mDialog.open();
	} // private void showConfigPane()

	// SelectionListener
	public void widgetSelected(SelectionEvent pEvent)
	{
		// Output checkboxes update mBuilder first; then the else-if chain sends at most one frame
		// per event. getData is called without a null check, so every widget given this listener
		// must carry a string tag. Arguments follow a pattern: action 4 reads and 2 writes, part
		// number 1 for ports and 0 for management, attribute 0 mask, 1 value and 4 transmission
		// configuration. For attribute 4 the first value is the mode (0 off, 1 cyclic, 2 changes)
		// and the second the period in seconds or the delta.
		String tappFrame = null;
		System.out.println("Pressed " + pEvent.widget.getData());

		// OUT0 writes index 3 and OUT3 index 0; with Out 0 and Out 2 checked the string is "0101".
		if (pEvent.widget.getData().equals("OUT0"))
		{
			if (mDigOut1.getSelection())
				mBuilder.setCharAt(3, '1');
			else
				mBuilder.setCharAt(3, '0');
		}

		if (pEvent.widget.getData().equals("OUT1"))
		{
			if (mDigOut2.getSelection())
				mBuilder.setCharAt(2, '1');
			else
				mBuilder.setCharAt(2, '0');
		}

		if (pEvent.widget.getData().equals("OUT2"))
		{
			if (mDigOut3.getSelection())
				mBuilder.setCharAt(1, '1');
			else
				mBuilder.setCharAt(1, '0');
		}

		if (pEvent.widget.getData().equals("OUT3"))
		{
			if (mDigOut4.getSelection())
				mBuilder.setCharAt(0, '1');
			else
				mBuilder.setCharAt(0, '0');
		}

		if (pEvent.widget.getData().equals("CONFIG_PORT"))
		{
			showConfigPane();
		} else if (pEvent.widget.getData().equals("GET_AN_PORT_MASK")) {
			tappFrame = generateAppPayload(4, 0x8, 1, 0, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("GET_AN_PORT_VALUE")) {
			tappFrame = generateAppPayload(4, 0x8, 1, 1, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_REPORT_CHANGES_DELTA50")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x8, 1, 4, 2, 50);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_REPORT_CHANGES_DELTA100")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x8, 1, 4, 2, 100);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_REPORT_DISABLE")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x8, 1, 4, 0, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_REPORT_CYCLIC_1")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x8, 1, 4, 1, 1);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_REPORT_CYCLIC_5")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x8, 1, 4, 1, 5);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_REPORT_CYCLIC_10")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x8, 1, 4, 1, 10);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_REPORT_CYCLIC_15")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x8, 1, 4, 1, 15);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_REPORT_CYCLIC_20")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x8, 1, 4, 1, 20);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_REPORT_CYCLIC_25")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x8, 1, 4, 1, 25);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("AN_GET_TRANSCONFIG")) {
			tappFrame = generateAppPayload_16bitAttrib(4, 0x8, 1, 4, 0, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("GET_IN_PORT_MASK")) {
			tappFrame = generateAppPayload(4, 0x7, 1, 0, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("GET_IN_PORT_VALUE")) {
			tappFrame = generateAppPayload(4, 0x7, 1, 1, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("DIG_REPORT_CHANGES")) {
			System.out.println("REPORT_ENABLE");
			// Digital change reports send mode 2 with a second value of 1; the decoder shows
			// digital mode 2 without any value.
			tappFrame = generateAppPayload_16bitAttrib(2, 0x7, 1, 4, 2, 1);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("DIG_GET_TRANSCONFIG")) {
			tappFrame = generateAppPayload_16bitAttrib(4, 0x7, 1, 4, 0, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("DIG_REPORT_CYCLIC_1")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x7, 1, 4, 1, 1);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("DIG_REPORT_CYCLIC_5")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x7, 1, 4, 1, 5);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("DIG_REPORT_CYCLIC_10")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x7, 1, 4, 1, 10);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("DIG_REPORT_CYCLIC_15")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x7, 1, 4, 1, 15);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("DIG_REPORT_CYCLIC_20")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x7, 1, 4, 1, 20);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("DIG_REPORT_CYCLIC_25")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x7, 1, 4, 1, 25);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("DIG_REPORT_DISABLE")) {
			tappFrame = generateAppPayload_16bitAttrib(2, 0x7, 1, 4, 0, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("GET_OUT_PORT_MASK")) {
			tappFrame = generateAppPayload(4, 0x6, 1, 0, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("GET_OUT_PORT_VALUE")) {
			tappFrame = generateAppPayload(4, 0x6, 1, 1, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("APPLY")) {
			// Parses the checkbox string in base 2, so "0101" becomes 5, sent as attribute 1 of
			// digital output port 1; with no box changed since the dialog opened it sends 0. The
			// dialog is then hidden.
			tappFrame = generateAppPayload(2, 0x6, 1, 1, Integer.parseInt(mBuilder.toString(), 2));

			sendFrame(tappFrame);

			mDialog.setVisible(false);
		} else if (pEvent.widget.getData().equals("POWER_MODE_RUN")) {
			tappFrame = generateAppPayload(2, 0xF, 0, 3, 1);
			sendFrame(tappFrame);

		} else if (pEvent.widget.getData().equals("POWER_MODE_SLEEP")) {
			tappFrame = generateAppPayload(2, 0xF, 0, 3, 3);
			sendFrame(tappFrame);

		} else if (pEvent.widget.getData().equals("POWER_MODE_OFF")) {
			// Sends F, the power-mode value the decoder reports as deactivation.
			tappFrame = generateAppPayload(2, 0xF, 0, 3, 0xF);
			sendFrame(tappFrame);

		} else if (pEvent.widget.getData().equals("GET_BattLevel")) {
			tappFrame = generateAppPayload(4, 0xF, 0, 1, 0);
			sendFrame(tappFrame);
		} else if (pEvent.widget.getData().equals("GET_FirmwareId")) {
			tappFrame = generateAppPayload(4, 0xF, 0, 0xF, 0);
			sendFrame(tappFrame);
		}

	} // END public void widgetSelected(SelectionEvent pEvent)

	/**
	 * Default selection (for example pressing Enter) does nothing.
	 */
	public void widgetDefaultSelected(SelectionEvent pEvent)
	{}

	/**
	 * Sends each frame from its own thread so doSendData never blocks the UI thread; threads are
	 * not joined, so frames chosen in quick succession may go out in any order.
	 */
	private void sendFrame(final String pFrame)
	{
		Thread tRun = new Thread()
		{

			@Override
			public void run()
			{

				try
				{
					mNetwork.doSendData(mdo.getShortAddr(), true, true, false, pFrame);
				} catch (Exception tEx) {
					// A failed send is only printed; nothing is shown in the interface.
					tEx.printStackTrace();
				}
			}
		};
		tRun.start();
	}
}
