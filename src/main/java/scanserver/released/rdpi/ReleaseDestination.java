package scanserver.released.rdpi;

/**
 * Release destination plug-in, loaded by the release server by class name. Lifecycle: configure
 * with the destination's initialization parameters, start, release once per release item (from up
 * to getMaxConcurrentThreads() threads at a time), stop.
 */
public interface ReleaseDestination
{
	public void configure( ReleaseDestinationConfiguration config, ReleaseLog log ) throws ConfigurationException;

	public int getMaxConcurrentThreads();

	public void start() throws LifecycleException;

	public void release( ReleaseContext ctx ) throws ReleaseException;

	public void stop() throws LifecycleException;
}
