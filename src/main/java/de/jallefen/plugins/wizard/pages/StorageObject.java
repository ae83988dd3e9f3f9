package de.jallefen.plugins.wizard.pages;

import de.jallefen.plugins.port.serial.FSerialPort;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of the wizard, shared by its pages: the opened ports, the device found
 * on each port and the configurator's values. A value "false" means not set; every
 * configurator key starts with it. The get...Node methods store a value.
 */
public class StorageObject {

	/**
	 * These maps live as long as the class and are shared by all pages; nothing here resets them,
	 * so values stay for the rest of the run.
	 */
	private static final Map<String, FSerialPort> sPorts = new HashMap<String, FSerialPort>();
	private static final Map<String, String> sHardware = new HashMap<String, String>();

	private static final Map<String, String> sAPNsetup = create("GPRSAutostart", "Network", "MNO", "APN");
	/**
	 * A comma inside a key is part of that one key.
	 */
	private static final Map<String, String> sTCP = create("firstTCPserverIP_DNS,PORT", "mainTCPserverIP_DNS,PORT",
			"Send_Mode_1", "Send_Mode_1_Value", "Send_Mode_2", "Send_Mode_2_Value", "LoginFirstServer",
			"PingFirstServer", "TimeoutFirstServer", "LoginSecondServer", "PingSecondServer", "TimeoutSecondServer");
	private static final Map<String, String> sPerceptionSetup = create("ConnectToPerception", "PerceptionForEmployees",
			"CONTENT_CHECK_INTERVAL", "CONTENT_CHECK_INTERVAL_Value", "STATUS_UPDATE_INTERVAL",
			"STATUS_UPDATE_INTERVAL_Value");
	private static final Map<String, String> sPowerSetup = create("IGN", "RING", "Motion", "Motion_Value", "Timer",
			"Timer_Date", "Wakeup", "Wakeup_Date", "LowBat", "LowBat_Value");
	private static final Map<String, String> sPowerExtraSetup = create("ExtPwrDetect", "ExtPwrDrop");

	private StorageObject() {
	}

	/**
	 * LinkedHashMap keeps the keys in the order given, so each section iterates in its declared
	 * order. A key given twice appears once.
	 */
	private static Map<String, String> create(String... pKeys) {
		Map<String, String> tMap = new LinkedHashMap<String, String>();
		for (String tKey : pKeys) {
			tMap.put(tKey, "false");
		}
		return tMap;
	}

	/** @return the opened ports by name */
	public static Map<String, FSerialPort> dictInst() {
		// The dict methods hand out the live maps, so a caller's changes go straight into the
		// wizard state.
		return sPorts;
	}

	/** Stores the hardware found on a port. */
	public static void setString(String pComPort, String pHardware) {
		sHardware.put(pComPort, pHardware);
	}

	/** @return the hardware found on the port, null if none was stored */
	public static Object getcomPort(String pComPort) {
		// Typed Object though only Strings are stored; callers cast.
		return sHardware.get(pComPort);
	}

	public static Map<String, String> dictAPNsetupMap() {
		return sAPNsetup;
	}

	public static void getAPNsetupNode(String pKey, String pValue) {
		// put also accepts keys outside the initial ones; such keys never had the "false" default.
		sAPNsetup.put(pKey, pValue);
	}

	public static Map<String, String> dictgetTCPNode() {
		return sTCP;
	}

	public static void getTCPNode(String pKey, String pValue) {
		sTCP.put(pKey, pValue);
	}

	public static Map<String, String> dictgetPerceptionSetupNode() {
		return sPerceptionSetup;
	}

	public static void getPerceptionSetupNode(String pKey, String pValue) {
		sPerceptionSetup.put(pKey, pValue);
	}

	public static Map<String, String> dictgetPowerSetupNode() {
		return sPowerSetup;
	}

	public static void getPowerSetupNode(String pKey, String pValue) {
		sPowerSetup.put(pKey, pValue);
	}

	public static Map<String, String> dictgetPowerExtraSetupNode() {
		return sPowerExtraSetup;
	}

	public static void getPowerExtraSetupNode(String pKey, String pValue) {
		sPowerExtraSetup.put(pKey, pValue);
	}
}
