/*
 * Checked exception for OCR failures, with constructors for a message, a cause, both, or neither.
 */
package daltetec.extract;

public class OcrException extends Exception {

    public OcrException() {
    }

    public OcrException(String message) {
        super(message);
    }

    public OcrException(String message, Throwable cause) {
        super(message, cause);
    }

    public OcrException(Throwable cause) {
        super(cause);
    }

}
