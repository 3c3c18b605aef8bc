package daltetec.scripting;

/**
 * A user script failed (did not compile, threw, or returned an unusable result).
 */
public class ScriptingException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScriptingException(String message) {
		super(message);
	}

	public ScriptingException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScriptingException(Throwable cause) {
		super(cause);
	}
}
