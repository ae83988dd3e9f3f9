package de.jallefen.xml;

import de.jallefen.FException;

/**
 * An XML document that cannot be written or read.
 */
public class FXmlException extends FException {

	private static final long serialVersionUID = -3125533317460893021L;

	/**
	 * Carries only a message; no cause is kept.
	 */
	public FXmlException(String pMessage) {
		super(pMessage);
	}
}
