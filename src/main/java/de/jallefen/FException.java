package de.jallefen;

/**
 * A checked exception of the program.
 */
public class FException extends Exception {

	private static final long serialVersionUID = 4417328812295035261L;

	/**
	 * Carries only a message; no cause can be attached.
	 */
	public FException(String pMessage) {
		super(pMessage);
	}
}
