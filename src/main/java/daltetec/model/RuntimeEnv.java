package daltetec.model;

/**
 * The environment a script runs in.
 */
public enum RuntimeEnv {
	client,
	server,
	importd
}
