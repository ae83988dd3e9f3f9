/*
 * Holds the integer codes of an application message: an action type, a part, an attribute of that
 * part and a data value for that attribute. Codes are unique only inside their own group, and
 * attribute and data codes often only inside one part, so the same number, such as 1, means
 * different things depending on which field it is read from.
 */
package de.jallefen.plugins.ieee802154pan;

public class FAppActions {

	// Action Types
	static public final int Action_SET = 1;
	/**
	 * Actions come as families: a plain request, the same request asking for a reply, and the
	 * reply, e.g. SET=1, SET_withResponse=2, SET_Response=3; GET has only a request and a
	 * response.
	 */
	static public final int Action_SET_withResponse = 2;
	static public final int Action_SET_Response = 3;
	static public final int Action_GET = 4;
	static public final int Action_GET_Response = 5;
	static public final int Action_EVENT = 6;
	static public final int Action_EVENT_withResponse = 7;
	static public final int Action_EVENT_Response = 8;

	// Parts
	static public final int Part_LED = 1;
	/**
	 * Part codes skip 3 and jump from 8 to 15 for management.
	 */
	static public final int Part_BUTTON = 2;
	static public final int Part_BUZZER = 4;
	static public final int Part_VIBRA = 5;
	static public final int Part_DIGOUTPUT = 6;
	static public final int Part_DIGINPUT = 7;
	static public final int Part_ANINPUT = 8;
	static public final int Part_MGMT = 15;

	// Attributes
	static public final int Attribute_LEDState = 1;
	static public final int Attribute_ButtonPress = 1;
	static public final int Attribute_BuzzerState = 1;
	static public final int Attribute_VibraState = 1;
	/**
	 * The port attributes form their own set numbered 0 to 4, while battery level, power state and
	 * firmware id reuse the numbers 1, 3 and 15 from other sets.
	 */
	static public final int Attribute_PortMask = 0;
	static public final int Attribute_Port = 1;
	static public final int Attribute_TransmitIntervall = 2;
	static public final int Attribute_ReportChanges = 3;
	static public final int Attribute_TransmitMode = 4;
	static public final int Attribute_BattLevel = 1;
	static public final int Attribute_PowerState = 3;
	static public final int Attribute_FirmwareId = 15;

	/**
	 * LED, buzzer and vibration share the same state numbers: 0 off, 1 on, 2 cyclic flash, 3
	 * flash.
	 */
	static public final int LED_On = 1;
	static public final int LED_Off = 0;
	static public final int LED_Cyclic_Flash = 2;
	static public final int LED_Flash = 3;
	// Buzzer_Cyclic_Flash;Buzzer_Flash die selben wie LED...
	static public final int Buzzer_Off = 0;
	static public final int Buzzer_On = 1;
	static public final int Buzzer_Cyclic_Flash = 2;
	static public final int Buzzer_Flash = 3;

	static public final int Vibra_Off = 0;
	static public final int Vibra_On = 1;
	static public final int Vibra_Cyclic_Flash = 2;
	static public final int Vibra_Flash = 3;
	// Vibra_Cyclic_Flash;Vibra_Flash die selben wie LED...

	static public final int AttrData_Off = 0;
	static public final int AttrData_On = 1;
	/**
	 * Transmit interval values equal the number in their name, with 0 meaning none.
	 */
	static public final int AttrData_TransIntervall_None = 0;
	static public final int AttrData_TransIntervall_1 = 1;
	static public final int AttrData_TransIntervall_5 = 5;
	static public final int AttrData_TransIntervall_10 = 10;
	static public final int AttrData_TransIntervall_15 = 15;
	static public final int AttrData_TransIntervall_20 = 20;
	static public final int AttrData_TransIntervall_25 = 25;

	static public final int AttrData_TransMode_None = 0;
	static public final int AttrData_TransMode_Cyclic = 1;
	static public final int AttrData_TransMode_Changes = 2;
	/**
	 * Digital output values 15 and 0 set all four low bits or none of them.
	 */
	static public final int AttrData_DOPort_0xF = 15;
	static public final int AttrData_DOPort_0x0 = 0;

	/**
	 * Power state values 1, 3 and 15 are not contiguous.
	 */
	static public final int AttrData_Powerstate_Run = 1;
	static public final int AttrData_Powerstate_Sleep = 3;
	static public final int AttrData_Powerstate_Off = 15;

	static public final int AttrData_None = 0;

}
