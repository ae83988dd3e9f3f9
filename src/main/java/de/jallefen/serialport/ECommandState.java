package de.jallefen.serialport;

/**
 * The outcome of a command sent to a device.
 */
public enum ECommandState {
	/** the device answered with $SUCCESS */
	SUCCESS,
	/** the device answered without $SUCCESS, e.g. $ERROR */
	ERROR,
	/** no answer came in time */
	TIMEOUT
}
