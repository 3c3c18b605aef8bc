package scanserver.released.rdpi;

/**
 * Initialization parameters of a release destination (the destination-level parameter values).
 */
public interface ReleaseDestinationConfiguration
{
	/** Value of the parameter, or null when it is not set. */
	public String getParameter( String name );
}
