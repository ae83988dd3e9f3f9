package de.jallefen.object.gps;

/**
 * State of a device's GPRS connection.
 */
public enum EGprsState {
	/**
	 * Declaration order fixes ordinal(); reordering changes it for every constant.
	 */
	UNKNOWN, DISABLED, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
}
