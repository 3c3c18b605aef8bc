package scanserver.released.rdpi;

/**
 * A destination failed to start or stop.
 */
public class LifecycleException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LifecycleException( String message )
	{
		super( message );
	}

	public LifecycleException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
