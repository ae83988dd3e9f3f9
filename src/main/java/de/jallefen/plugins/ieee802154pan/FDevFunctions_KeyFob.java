/*
 * Builds and sends command frames to a key-fob device, and turns incoming application payloads
 * into readable system messages. drawMenu stores the target device and composite, shows a popup
 * menu whose items each carry a command key, and runs a nested event loop until the menu closes.
 * Selecting an item calls widgetSelected, which maps the key to numeric action, cluster, instance,
 * attribute and value codes. generateAppPayload encodes those codes, and sendFrame sends the
 * string on a new thread through the shared network object. Received payloads go through
 * CMD_DATA_IND_interpAppPayload, which decodes the same cluster and value codes and reports the
 * result with addSysMessage.
 */
package de.jallefen.plugins.ieee802154pan;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/*
 * Handling of different functions of a KeyFob device
 * Sending commands to peers (this device is controller)
 * and interpreting of received commands/data (this device is controlled)
 */

public class FDevFunctions_KeyFob implements SelectionListener {

	/**
	 * Shared network object: target of every outgoing frame and the place where every decoded or
	 * rejected payload message is reported.
	 */
	private final FNetwork mNetwork;
	/**
	 * Device the menu was last opened for; drawMenu sets it and sendFrame's thread reads it for
	 * the destination short address, so drawMenu must run before any frame is sent.
	 */
	private FDeviceObject mdo;
	/**
	 * Composite from the last drawMenu call; it supplies the shell that owns the popup and the
	 * display whose event loop runs it.
	 */
	private Composite mcomp;
	
	
	public FDevFunctions_KeyFob(FNetwork pNetwork) {
		mNetwork = pNetwork;
	}
	

	/**
	 * Concatenates five fields into one string. For action and cluster it keeps only the character
	 * at index 1 of FConvTools.intToHexString, so each adds a single character, while instance,
	 * attribute and value are appended in full. The order is action, cluster, instance, attribute,
	 * value, which is the order CMD_DATA_IND_interpAppPayload reads back.
	 */
	private String generateAppPayload(int tAction, int tPart, int tPartNr, int tAttribute, int tAttributeValue) {
		String tappframe = "";
		
		// ActionByte
		tappframe = tappframe + FConvTools.intToHexString(tAction).charAt(1);
		
		// ClusterID
		tappframe = tappframe + FConvTools.intToHexString(tPart).charAt(1);
		
		//Instance
		tappframe = tappframe + FConvTools.intToHexString(tPartNr);
		
		//AttributeID
		tappframe = tappframe + FConvTools.intToHexString(tAttribute);

		// Value
		tappframe = tappframe + FConvTools.intToHexString(tAttributeValue);

		return tappframe;
	}



		/**
		 * Decodes the payload by fixed character positions: index 0 is the message kind, index 1
		 * the cluster, 2..4 the instance and 6..8 the value, while 4..6 is never checked. The
		 * payload needs at least eight characters for the substring calls. Example: "61010101"
		 * becomes " => Event > Led1 (red) is switched on".
		 */
		public void CMD_DATA_IND_interpAppPayload(String tPayload, String tSeqNr) {
			// Prefix kept for valid payloads; each rejection branch replaces the whole message
			// instead of appending, so partial text is never shown.
			String tMessage = " => ";

			// Kind codes: 6 is an event, 5 a requested response, 3 a confirmation. Any other first
			// character is reported as nonconforming and nothing further is parsed.
			if(tPayload.startsWith("6")) tMessage = tMessage + "Event"+" > ";
			else if(tPayload.startsWith("5")) tMessage = tMessage + "Requested Response"+" > ";
			else if(tPayload.startsWith("3")) tMessage = tMessage + " Confirmation"+" > ";
			else {
				tMessage = "> data payload not conform with the Application-Protocol";
				mNetwork.addSysMessage(tMessage, true);
				return;
			}

			// Cluster codes match the ones widgetSelected sends: 1 LED, 4 beeper, 5 vibration,
			// plus 2 for buttons.
			switch (tPayload.charAt(1)) {
			case '1':
				// The LED number comes from the second instance character, so instance "02" shows
				// as Led2. The colour check below accepts only 01, 02 and 03, so any other
				// instance is rejected.
				tMessage = tMessage + "Led"+tPayload.charAt(3);
				if(tPayload.substring(2,4).equals("01")) tMessage = tMessage + " (red)";
				else if(tPayload.substring(2,4).equals("02")) tMessage = tMessage + " (orange)";
				else if(tPayload.substring(2,4).equals("03")) tMessage = tMessage + " (yellow)";
				else {
					tMessage = "> data payload not conform with the Application-Protocol";
					mNetwork.addSysMessage(tMessage, true);
					return;
				}
				// Value codes 00 to 03 mirror the values 0 to 3 that widgetSelected sends for off,
				// on, cyclic and once.
				if(tPayload.substring(6,8).equals("00")) tMessage = tMessage + " is switched off";
				else if(tPayload.substring(6,8).equals("01")) tMessage = tMessage + " is switched on";
				else if(tPayload.substring(6,8).equals("02")) tMessage = tMessage + " is cyclic flashing";
				else if(tPayload.substring(6,8).equals("03")) tMessage = tMessage + " is flashing once";
				else {
					tMessage = "> data payload not conform with the Application-Protocol";
					mNetwork.addSysMessage(tMessage, true);
					return;
				}
				break;

			case '2':
				// No menu command targets cluster 2, so buttons appear only in received payloads.
				// Their values start at 01, so 00 is rejected. The instance is shown with both
				// characters, e.g. "Button01".
				tMessage = tMessage + "Button" + tPayload.substring(2,4);
				if(tPayload.substring(6,8).equals("01")) tMessage = tMessage + " is pressed short";
				else if(tPayload.substring(6,8).equals("02")) tMessage = tMessage + " is pressed long";
				else if(tPayload.substring(6,8).equals("03")) tMessage = tMessage + " is double pressed";
				else {
					tMessage = "> data payload not conform with the Application-Protocol";
					mNetwork.addSysMessage(tMessage, true);
					return;
				}
				break;

			case '4':
				// Beeper and vibration do not look at the instance characters and decode only the
				// value.
				tMessage = tMessage + "Beeper";
				if(tPayload.substring(6,8).equals("00")) tMessage = tMessage + " is switched off";
				else if(tPayload.substring(6,8).equals("01")) tMessage = tMessage + " is switched on";
				else if(tPayload.substring(6,8).equals("02")) tMessage = tMessage + " is cyclic activated";
				else if(tPayload.substring(6,8).equals("03")) tMessage = tMessage + " is activated for 1 sec";
				else {
					tMessage = "> data payload not conform with the Application-Protocol";
					mNetwork.addSysMessage(tMessage, true);
					return;
				}
				break;

				case '5':
					tMessage = tMessage + "Vibration";
					if(tPayload.substring(6,8).equals("00")) tMessage = tMessage + " is switched off";
					else if(tPayload.substring(6,8).equals("01")) tMessage = tMessage + " is switched on";
					else if(tPayload.substring(6,8).equals("02")) tMessage = tMessage + " is cyclic activated";
					else if(tPayload.substring(6,8).equals("03")) tMessage = tMessage + " is activated for 1 sec";
					else {
						tMessage = "> data payload not conform with the Application-Protocol";
						mNetwork.addSysMessage(tMessage, true);
						return;
					}
					break;
				// An unknown cluster character sets a message without the leading "> ". Unlike the
				// other rejections, this case does not return, so it still reaches the final
				// addSysMessage below.
				default:
					tMessage = "data payload not conform with the Application-Protocol";
			}

			// Reached only when every check passed or the cluster character was unknown.
			mNetwork.addSysMessage(tMessage, true);
		}



	/**
	 * Opens a popup for one device and blocks until it closes. Each push item stores its command
	 * key with setData and registers this object as listener, so every selection goes to
	 * widgetSelected.
	 */
	public void drawMenu(Composite tcomp, FDeviceObject tdo) {
		// Stored before the menu appears so that sendFrame, triggered from inside the event loop
		// below, finds the target device.
		mdo = tdo; mcomp = tcomp;

		// menu for each device

		// Main Menu

		Menu tMenu = new Menu(mcomp.getShell(), SWT.POP_UP);

		// LED Main
		MenuItem tLED = new MenuItem(tMenu, SWT.CASCADE);
		tLED.setText("Led's");
		// The menus nest three deep: top menu, then the Led's submenu, then one submenu per LED
		// holding its four actions.
		Menu tLED1_SubMenu = new Menu(tMenu);
		tLED.setMenu(tLED1_SubMenu);

		MenuItem tLED1 = new MenuItem(tLED1_SubMenu, SWT.CASCADE);
		tLED1.setText("Led1 (red)");
		Menu subInSubMenu = new Menu(tLED1_SubMenu);
		tLED1.setMenu(subInSubMenu);

		MenuItem tReportEnable  = new MenuItem(subInSubMenu, SWT.PUSH);
		tReportEnable.setText("activate");
		// The data string is the only link between an item and its command; it must equal a key
		// checked in widgetSelected, or selecting the item sends nothing.
		tReportEnable.setData("SET_LED1_On");
		tReportEnable.addSelectionListener(this);

		MenuItem tReportRead = new MenuItem(subInSubMenu, SWT.PUSH);
		tReportRead.setText("flash cyclic");
		tReportRead.setData("SET_LED1_CycFlash");
		tReportRead.addSelectionListener(this);

		MenuItem tReportRead1 = new MenuItem(subInSubMenu, SWT.PUSH);
		tReportRead1.setText("flash once");
		tReportRead1.setData("SET_LED1_Flash");
		tReportRead1.addSelectionListener(this);

		MenuItem tReportDisable  = new MenuItem(subInSubMenu, SWT.PUSH);
		tReportDisable.setText("deactivate");
		tReportDisable.setData("SET_LED1_Off");
		tReportDisable.addSelectionListener(this);

		MenuItem tLED2 = new MenuItem(tLED1_SubMenu, SWT.CASCADE);
		tLED2.setText("Led2 (orange)");
		Menu subInSubMenu1 = new Menu(tLED1_SubMenu);
		tLED2.setMenu(subInSubMenu1);

		MenuItem tReportEnable1  = new MenuItem(subInSubMenu1, SWT.PUSH);
		tReportEnable1.setText("activate");
		tReportEnable1.setData("SET_LED2_On");
		tReportEnable1.addSelectionListener(this);

		MenuItem tReportReadf  = new MenuItem(subInSubMenu1, SWT.PUSH);
		tReportReadf.setText("flash cyclic");
		tReportReadf.setData("SET_LED2_CycFlash");
		tReportReadf.addSelectionListener(this);

		MenuItem tReportReadf1  = new MenuItem(subInSubMenu1, SWT.PUSH);
		tReportReadf1.setText("flash once");
		tReportReadf1.setData("SET_LED2_Flash");
		tReportReadf1.addSelectionListener(this);

		MenuItem tReportDisable1  = new MenuItem(subInSubMenu1, SWT.PUSH);
		tReportDisable1.setText("deactivate");
		tReportDisable1.setData("SET_LED2_Off");
		tReportDisable1.addSelectionListener(this);

		MenuItem tLED3 = new MenuItem(tLED1_SubMenu, SWT.CASCADE);
		tLED3.setText("Led3 (yellow)");
		Menu subInSubMenu2 = new Menu(tLED1_SubMenu);
		tLED3.setMenu(subInSubMenu2);

		MenuItem tReportEnable2  = new MenuItem(subInSubMenu2, SWT.PUSH);
		tReportEnable2.setText("activate");
		tReportEnable2.setData("SET_LED3_On");
		tReportEnable2.addSelectionListener(this);

		MenuItem tReportReadf2  = new MenuItem(subInSubMenu2, SWT.PUSH);
		tReportReadf2.setText("flash cyclic");
		tReportReadf2.setData("SET_LED3_CycFlash");
		tReportReadf2.addSelectionListener(this);

		MenuItem tReportReadf3  = new MenuItem(subInSubMenu2, SWT.PUSH);
		tReportReadf3.setText("flash once");
		tReportReadf3.setData("SET_LED3_Flash");
		tReportReadf3.addSelectionListener(this);

		MenuItem tReportDisable2  = new MenuItem(subInSubMenu2, SWT.PUSH);
		tReportDisable2.setText("deactivate");
		tReportDisable2.setData("SET_LED3_Off");
		tReportDisable2.addSelectionListener(this);

		// Beeper Main
		MenuItem tBuzz = new MenuItem(tMenu, SWT.CASCADE);
		tBuzz.setText("Beeper");
		Menu tBuzz_SubMenu = new Menu(tMenu);
		tBuzz.setMenu(tBuzz_SubMenu);

		// Beeper and vibration items hang directly under their cascade entry with no per-instance
		// level, matching the single instance 1 that widgetSelected sends for them.
		MenuItem tAction_BUZZER_On_Item = new MenuItem(tBuzz_SubMenu, SWT.FLAT);
		tAction_BUZZER_On_Item.setText("activate");
		tAction_BUZZER_On_Item.setData("SET_BUZZER_On");
		tAction_BUZZER_On_Item.addSelectionListener(this);

		MenuItem tAction_BUZZER_CycFlash_Item = new MenuItem(tBuzz_SubMenu, SWT.FLAT);
		tAction_BUZZER_CycFlash_Item.setText("activate cyclic");
		tAction_BUZZER_CycFlash_Item.setData("SET_BUZZER_CycFlash");
		tAction_BUZZER_CycFlash_Item.addSelectionListener(this);

		MenuItem tAction_BUZZER_FLash_Item = new MenuItem(tBuzz_SubMenu, SWT.FLAT);
		tAction_BUZZER_FLash_Item.setText("activate 1 sec");
		tAction_BUZZER_FLash_Item.setData("SET_BUZZER_Flash");
		tAction_BUZZER_FLash_Item.addSelectionListener(this);

		MenuItem tAction_BUZZER_Off_Item = new MenuItem(tBuzz_SubMenu, SWT.FLAT);
		tAction_BUZZER_Off_Item.setText("deactivate");
		tAction_BUZZER_Off_Item.setData("SET_BUZZER_Off");
		tAction_BUZZER_Off_Item.addSelectionListener(this);

		// Vibration Main
		MenuItem tVibra = new MenuItem(tMenu, SWT.CASCADE);
		tVibra.setText("Vibration");
		Menu tVibra_SubMenu = new Menu(tMenu);
		tVibra.setMenu(tVibra_SubMenu);

		MenuItem tAction_VIBRA_On_Item = new MenuItem(tVibra_SubMenu, SWT.FLAT);
		tAction_VIBRA_On_Item.setText("activate");
		tAction_VIBRA_On_Item.setData("SET_VIBRA_On");
		tAction_VIBRA_On_Item.addSelectionListener(this);

		MenuItem tAction_VIBRA_CycFlash_Item = new MenuItem(tVibra_SubMenu, SWT.FLAT);
		tAction_VIBRA_CycFlash_Item.setText("activate cyclic");
		tAction_VIBRA_CycFlash_Item.setData("SET_VIBRA_CycFlash");
		tAction_VIBRA_CycFlash_Item.addSelectionListener(this);

		MenuItem tAction_VIBRA_FLash_Item = new MenuItem(tVibra_SubMenu, SWT.FLAT);
		tAction_VIBRA_FLash_Item.setText("activate 1 sec");
		tAction_VIBRA_FLash_Item.setData("SET_VIBRA_Flash");
		tAction_VIBRA_FLash_Item.addSelectionListener(this);

		MenuItem tAction_VIBRA_Off_Item = new MenuItem(tVibra_SubMenu, SWT.FLAT);
		tAction_VIBRA_Off_Item.setText("deactivate");
		tAction_VIBRA_Off_Item.setData("SET_VIBRA_Off");
		tAction_VIBRA_Off_Item.addSelectionListener(this);


		// Nested event loop: readAndDispatch handles pending events, including this menu's
		// selections, and sleep waits when none are queued. The loop ends once the popup is hidden
		// or disposed, so drawMenu returns only after the user has chosen an item or dismissed the
		// menu.
		tMenu.setVisible(true);
		while (!tMenu.isDisposed() && tMenu.isVisible()) {
			if (!mcomp.getDisplay().readAndDispatch()){
				mcomp.getDisplay().sleep();
			}
		}

		// Released after the loop ends; the next drawMenu call builds a new menu.
		tMenu.dispose();


	}


	/*
	 * Action/Reaction for the selected menu item
	 */

		@Override
		public void widgetSelected(SelectionEvent pEvent) {

			   // Each branch calls generateAppPayload with action 2, attribute 1 and the item's
			   // cluster, instance and value; e.g. SET_LED2_CycFlash gives cluster 1, instance 2,
			   // value 2. Keys that match no branch send nothing. getData is compared without a
			   // null check, so every item using this listener needs its data set.
			   if(pEvent.widget.getData().equals("SET_LED1_On")){
				   sendFrame(generateAppPayload(2, 1, 1, 1, 1));
		   	}
		    else if(pEvent.widget.getData().equals("SET_LED1_Off")){
		    	sendFrame(generateAppPayload(2, 1, 1, 1, 0));
		    }
		    else if(pEvent.widget.getData().equals("SET_LED1_CycFlash")){
		    	sendFrame(generateAppPayload(2, 1, 1, 1, 2));
		    }
		    else if(pEvent.widget.getData().equals("SET_LED1_Flash")){
		    	sendFrame(generateAppPayload(2, 1, 1, 1, 3));
		    }
			else if(pEvent.widget.getData().equals("SET_LED2_On")){
				   sendFrame(generateAppPayload(2, 1, 2, 1, 1));
		   	}
		    else if(pEvent.widget.getData().equals("SET_LED2_Off")){
		    	sendFrame(generateAppPayload(2, 1, 2, 1, 0));
		    }
		    else if(pEvent.widget.getData().equals("SET_LED2_CycFlash")){
		    	sendFrame(generateAppPayload(2, 1, 2, 1, 2));
		    }
		    else if(pEvent.widget.getData().equals("SET_LED2_Flash")){
		    	sendFrame(generateAppPayload(2, 1, 2, 1, 3));
		    }
			else if(pEvent.widget.getData().equals("SET_LED3_On")){
				   sendFrame(generateAppPayload(2, 1, 3, 1, 1));
		   	}
		    else if(pEvent.widget.getData().equals("SET_LED3_Off")){
		    	sendFrame(generateAppPayload(2, 1, 3, 1, 0));
		    }
		    else if(pEvent.widget.getData().equals("SET_LED3_CycFlash")){
		    	sendFrame(generateAppPayload(2, 1, 3, 1, 2));
		    }
		    else if(pEvent.widget.getData().equals("SET_LED3_Flash")){
		    	sendFrame(generateAppPayload(2, 1, 3, 1, 3));
		    }
		    else if(pEvent.widget.getData().equals("SET_BUZZER_On")){
		    	   sendFrame(generateAppPayload(2, 4, 1, 1, 1));
		   	}
		    else if(pEvent.widget.getData().equals("SET_BUZZER_Off")){
		    	sendFrame(generateAppPayload(2, 4, 1, 1, 0));
		    }
		    else if(pEvent.widget.getData().equals("SET_BUZZER_CycFlash")){
		    	sendFrame(generateAppPayload(2, 4, 1, 1, 2));
		    }
			else if(pEvent.widget.getData().equals("SET_BUZZER_Flash")){
			    sendFrame(generateAppPayload(2, 4, 1, 1, 3));
			}
			 else if(pEvent.widget.getData().equals("SET_VIBRA_On")){
				   sendFrame(generateAppPayload(2, 5, 1, 1, 1));
			   }
		    else if(pEvent.widget.getData().equals("SET_VIBRA_Off")){
		    	sendFrame(generateAppPayload(2, 5, 1, 1, 0));
		    }
		    else if(pEvent.widget.getData().equals("SET_VIBRA_CycFlash")){
		    	sendFrame(generateAppPayload(2, 5, 1, 1, 2));
		    }
		    else if(pEvent.widget.getData().equals("SET_VIBRA_Flash")){
		    	sendFrame(generateAppPayload(2, 5, 1, 1, 3));
		   }
		}


	/*
	 * Send the application frame after building it
	 */

		private void sendFrame(final String pFrame) {
			// Sending runs on a separate thread so doSendData does not block the UI thread inside
			// drawMenu's event loop. mdo is read when the thread runs, so the frame goes to the
			// device stored by the most recent drawMenu.
			Thread tRun = new Thread() {
				@Override
				public void run() {
					// Any exception from the send is printed and dropped; nothing reaches the
					// caller or addSysMessage.
					try {
					mNetwork.doSendData(mdo.getShortAddr(), true, true, false, pFrame);
					} catch (Exception tEx) {
						tEx.printStackTrace();
					}
				}
			};
			tRun.start();
		}


	/**
	 * Default selection of an item is ignored; only widgetSelected sends commands.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent pEvent) {
	}
}
