package daltetec.licensing;

/**
 * Thrown when a license cannot be used, e.g. by {@link License#checkExpiration()} for an expired
 * license.
 */
public class LicensingException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicensingException(String message) {
		super(message);
	}
}
