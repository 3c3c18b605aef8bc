package scanserver.released.rdpi;

/**
 * Log of the release server for a destination.
 */
public interface ReleaseLog
{
	public void debug( String msg );

	public void info( String msg );

	public void warn( String msg );

	public void error( String msg );

	public void error( String msg, Throwable t );

	public boolean isDebugEnabled();
}
