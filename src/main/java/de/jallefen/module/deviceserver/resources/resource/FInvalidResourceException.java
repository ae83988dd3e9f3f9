package de.jallefen.module.deviceserver.resources.resource;

import de.jallefen.module.deviceserver.FDeviceServerException;

/**
 * A resource of a package whose data are missing or do not match their checksum.
 */
public class FInvalidResourceException extends FDeviceServerException {

	/**
	 * Kept fixed so serialized exceptions still deserialize after the class changes.
	 */
	private static final long serialVersionUID = -2322563985336409410L;

	public FInvalidResourceException(String pMessage) {
		super(pMessage);
	}
}
