package scanserver.released.rdpi;

/**
 * A release item could not be released.
 */
public class ReleaseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ReleaseException( String message )
	{
		super( message );
	}

	public ReleaseException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
