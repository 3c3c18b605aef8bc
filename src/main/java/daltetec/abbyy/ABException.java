package daltetec.abbyy;

/**
 * Failure reported by the ABBYY service or found in its results (checked, no IOException).
 */
public class ABException extends Exception {

    public ABException(String message) {
        super(message);
    }
}
