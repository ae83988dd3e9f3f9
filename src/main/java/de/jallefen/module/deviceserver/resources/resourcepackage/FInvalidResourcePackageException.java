package de.jallefen.module.deviceserver.resources.resourcepackage;

import de.jallefen.module.deviceserver.FDeviceServerException;

/**
 * A file that is no readable resource package, or whose content.xml is not understood.
 */
public class FInvalidResourcePackageException extends FDeviceServerException {

	/**
	 * Kept fixed so serialized exceptions still deserialize after the class changes.
	 */
	private static final long serialVersionUID = 2950287452009337412L;

	public FInvalidResourcePackageException(String pMessage) {
		super(pMessage);
	}
}
