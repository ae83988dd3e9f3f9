/*
 * Unchecked exception for a bad address; each of its four constructors passes the message and
 * cause unchanged to RuntimeException.
 */
package de.jallefen.plugins.ieee802154pan;

public class FBadAddressException extends RuntimeException
{
	private static final long serialVersionUID = 4105921581200301291L;

	public FBadAddressException()
	{
		super();
	}

	public FBadAddressException(String message)
	{
		super(message);
	}

	public FBadAddressException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public FBadAddressException(Throwable cause)
	{
		super(cause);
	}
}
