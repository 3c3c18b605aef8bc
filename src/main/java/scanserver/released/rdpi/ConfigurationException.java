package scanserver.released.rdpi;

/**
 * The destination's initialization parameters are missing or invalid.
 */
public class ConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConfigurationException( String message )
	{
		super( message );
	}

	public ConfigurationException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
