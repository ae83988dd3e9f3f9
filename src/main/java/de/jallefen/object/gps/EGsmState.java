package de.jallefen.object.gps;

/**
 * Registration of a device in the GSM network, in the order of the
 * registration numbers 0-5 of a $GPGSM sentence.
 */
public enum EGsmState {
	/**
	 * Order matters: FGpsGpgsm.parse picks values()[n] for registration number n.
	 */
	NOT_REGISTERED, REGISTERED, SEARCHING, DENIED, UNKNOWN, ROAMING
}
