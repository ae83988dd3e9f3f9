package de.jallefen.module.deviceserver;

import de.jallefen.FException;

/**
 * A failure of the device server's parts (resources, uploads, devices).
 */
public class FDeviceServerException extends FException {

	/**
	 * Kept fixed so serialized exceptions still deserialize after the class changes.
	 */
	private static final long serialVersionUID = 6510950470871196046L;

	public FDeviceServerException(String pMessage) {
		super(pMessage);
	}
}
