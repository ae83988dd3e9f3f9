package de.jallefen.plugins.port.net;

/**
 * A net port cannot be opened; the message is shown to the user.
 */
public class FNetPortException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by openPort when a required setting is empty.
	 */
	public FNetPortException(String pMessage) {
		super(pMessage);
	}
}
