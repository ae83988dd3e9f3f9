/*
 * Maps device types to behavior: it registers status-colored icons per type, picks the icon for a
 * view object, and routes right-click menus and incoming application payloads to a type-specific
 * handler. It also derives a type from the leading hex digits of an extended address. The type
 * strings returned by resolveDevType_byExtAddr are the same strings that the icon keys and
 * dispatch branches compare against, so a new type has to be added in each of these places.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.util.FImageRegistry;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * "DeviceSpecificFunctions"
 */
public class FDeviceSpecific {

	/**
	 * Handed to each handler, which is built fresh on every call.
	 */
	FNetwork mNetwork;

	FDeviceSpecific(FNetwork pNetwork) {
		this.mNetwork = pNetwork;
		FImageRegistry tRegistry = FImageRegistry.getInstance();
		// Registers three images per type under the type name plus a status digit; the file names
		// end in yellow for 0, green for 1 and red for 2, and no image is registered for status 4.
		String tPath = FApp.App.getPath("data") + "images/IEEE802154NC/";
		tRegistry.addImage("KeyFob1", tPath + "keyfob_green.png");
		tRegistry.addImage("KeyFob2", tPath + "keyfob_red.png");
		tRegistry.addImage("KeyFob0", tPath + "keyfob_yellow.png");
		tRegistry.addImage("IO-Box1", tPath + "iobox_green.png");
		tRegistry.addImage("IO-Box2", tPath + "iobox_red.png");
		tRegistry.addImage("IO-Box0", tPath + "iobox_yellow.png");
		tRegistry.addImage("unknown1", tPath + "unknown_green.png");
		tRegistry.addImage("unknown2", tPath + "unknown_red.png");
		tRegistry.addImage("unknown0", tPath + "unknown_yellow.png");
		tRegistry.addImage("KeyFobII1", tPath + "keyfob2_green.png");
		tRegistry.addImage("KeyFobII2", tPath + "keyfob2_red.png");
		tRegistry.addImage("KeyFobII0", tPath + "keyfob2_yellow.png");
		tRegistry.addImage("RFIDReader1", tPath + "rfid_green.png");
		tRegistry.addImage("RFIDReader2", tPath + "rfid_red.png");
		tRegistry.addImage("RFIDReader0", tPath + "rfid_yellow.png");
		tRegistry.addImage("Door-Bell1", tPath + "doorbell_green.png");
		tRegistry.addImage("Door-Bell2", tPath + "doorbell_red.png");
		tRegistry.addImage("Door-Bell0", tPath + "doorbell_yellow.png");
		tRegistry.addImage("Fire-Sensor1", tPath + "firesens_green.png");
		tRegistry.addImage("Fire-Sensor2", tPath + "firesens_red.png");
		tRegistry.addImage("Fire-Sensor0", tPath + "firesens_yellow.png");
		tRegistry.addImage("Power-Switch1", tPath + "powerswitch_green.png");
		tRegistry.addImage("Power-Switch2", tPath + "powerswitch_red.png");
		tRegistry.addImage("Power-Switch0", tPath + "powerswitch_yellow.png");
		tRegistry.addImage("Temperature-Humidity-Sensor1", tPath + "temphum_green.png");
		tRegistry.addImage("Temperature-Humidity-Sensor2", tPath + "temphum_red.png");
		tRegistry.addImage("Temperature-Humidity-Sensor0", tPath + "temphum_yellow.png");
	};
	
	/**
	 * Tells which plugin to call
	 * @param tcomp Composite the menu is created for
	 * @param tdo DeviceObject containing necessary information of the Node for which a menu should be created
	 */
	public void showPopupMenu(Composite tcomp,FDeviceObject tdo) {
		// Exact, case-sensitive match. Power-Switch and Temperature-Humidity-Sensor share the
		// IO-Box menu and KeyFobII uses the KeyFob menu, while RFIDReader, Door-Bell, Fire-Sensor
		// and unknown get no menu.
		if(tdo.getDeviceType().equals("KeyFob")) {
			FDevFunctions_KeyFob tdf = new FDevFunctions_KeyFob(mNetwork);
			tdf.drawMenu(tcomp,tdo);
		}else if(tdo.getDeviceType().equals("IO-Box")) {
			FDevFunctions_IOBox tdf = new FDevFunctions_IOBox(mNetwork);
			tdf.drawMenu(tcomp,tdo);
		}else if(tdo.getDeviceType().equals("Power-Switch")) {
			FDevFunctions_IOBox tdf = new FDevFunctions_IOBox(mNetwork);
			tdf.drawMenu(tcomp,tdo);
		}else if(tdo.getDeviceType().equals("KeyFobII")) {
			FDevFunctions_KeyFob tdf = new FDevFunctions_KeyFob(mNetwork);
			tdf.drawMenu(tcomp,tdo);
		}else if(tdo.getDeviceType().equals("Temperature-Humidity-Sensor")) {
			FDevFunctions_IOBox tdf = new FDevFunctions_IOBox(mNetwork);
			tdf.drawMenu(tcomp,tdo);
		}else if (tdo.getDeviceType().equals("unknown")) {
			// UN(K)NOWN - adding a new device type? --> add here
		}
	}
	
	/**
	 * Returns a Specific icon
	 * @param tdvo Device view object
	 */
	public Image getIcon(DeviceViewObject tdvo){
		FImageRegistry tRegistry = FImageRegistry.getInstance();
		// The key is type plus status, so "IO-Box" with status 2 gives "IO-Box2", the red iobox
		// image; a type without images falls back to "unknown" plus the status.
		Image tim = tRegistry.getImage(tdvo.mdo.getDeviceType() + tdvo.mdo.getDeviceStatus());
		return (tim != null) ? tim:tRegistry.getImage("unknown" + tdvo.mdo.getDeviceStatus());
	}
	
	/** Interprettes the payload of the commando used */
	public void interpAppPayload(FDeviceObject tdo,String tframe,String tSeqNr) {
		// Only the FDevFunctions handlers receive the sequence number. RFID and sensor payloads go
		// to panes of the network, Door-Bell and Fire-Sensor only post a fixed message, and any
		// other type, "unknown" included, posts the raw frame.
		if(tdo.getDeviceType().equals("KeyFob")) {
			FDevFunctions_KeyFob tdf = new FDevFunctions_KeyFob(mNetwork);
			tdf.CMD_DATA_IND_interpAppPayload(tframe,tSeqNr);
		}else if(tdo.getDeviceType().equals("IO-Box")) {
			FDevFunctions_IOBox tdf = new FDevFunctions_IOBox(mNetwork);
			tdf.CMD_DATA_IND_interpAppPayload(tframe,tSeqNr);
		}else if(tdo.getDeviceType().equals("KeyFobII")) {
			FDevFunctions_KeyFob tdf = new FDevFunctions_KeyFob(mNetwork);
			tdf.CMD_DATA_IND_interpAppPayload(tframe,tSeqNr);
		}else if(tdo.getDeviceType().equals("RFIDReader")) {
			mNetwork.getPane().getRFIDTagAccessComposite().interpAppPayload(tdo,tframe);
		}else if(tdo.getDeviceType().equals("Temperature-Humidity-Sensor")) {
			mNetwork.getPane().getSensorStatisticComposite().interpAppPayload(tdo, tframe);
		}else if(tdo.getDeviceType().equals("Power-Switch")) {
			FDevFunctions_IOBox tdf = new FDevFunctions_IOBox(mNetwork);
			tdf.CMD_DATA_IND_interpAppPayload(tframe,tSeqNr);
		}else if(tdo.getDeviceType().equals("Door-Bell")) {
			mNetwork.addSysMessage("Ring Ring",true);
		}else if(tdo.getDeviceType().equals("Fire-Sensor")) {
			mNetwork.addSysMessage("FIRE ALARM",true);
		}else{
			mNetwork.addSysMessage("Unknown Payload: " + tframe,true);
		}
	}
	
	/**
	 * The ExtAddress can be resolved to ID a device type, but currently only partially
	 * Resolves the ExtendedAddress of a device to determine the Type (assumption ID)
	 * @param textAddr
	 */
	public String resolveDevType_byExtAddr(String textAddr) {
		// startsWith is case-sensitive, so the hex letters must be uppercase to match. None of
		// these prefixes begins another, so the order of checks does not change the result; a new
		// prefix that overlaps an existing one must go before the shorter one. Example:
		// "0017920030A1B2C3" gives "IO-Box".
		if(textAddr.startsWith("0017920010")) {
			return "KeyFob";		
		}else if(textAddr.startsWith("0017920030")) {
			return "IO-Box";		
		}else if(textAddr.startsWith("001792004")) {
			return "KeyFobII";		
		}else if(textAddr.startsWith("0017920005")) {
			return "RFIDReader";		
		}else if(textAddr.startsWith("00179200010000FE")) {
			return "Door-Bell";		
		}else if(textAddr.startsWith("00179200010000FC")) {
			return "Door-Bell";
		}else if(textAddr.startsWith("00179200010000FB")) {
			return "Fire-Sensor";
		}else if(textAddr.startsWith("00179200F")) {
			return "Power-Switch";
		}else if(textAddr.startsWith("0017920001000FF")) {
			return "Temperature-Humidity-Sensor";
		}else{
			// UN(K)NOWN - adding a new device type? --> add here -->
			return "unknown";
		}
	}
}
