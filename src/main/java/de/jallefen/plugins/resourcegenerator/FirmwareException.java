/*
 * Checked exception built from a message alone, or from a message plus the underlying cause that
 * getCause then returns.
 */
package de.jallefen.plugins.resourcegenerator;

public class FirmwareException extends Exception {
	
	private static final long serialVersionUID = -5322205371619110041L;

	public FirmwareException(final String pMessage) {
		super(pMessage);
	}
	
	public FirmwareException(final String pMessage, final Throwable pCause) {
		super(pMessage, pCause);
	}

}
