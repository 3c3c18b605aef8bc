package daltetec.ocr;

/**
 * Unchecked failure of an OCR request (engines whose methods declare no exceptions).
 */
public class OcrException extends RuntimeException {

    public OcrException(String message) {
        super(message);
    }

    public OcrException(String message, Throwable cause) {
        super(message, cause);
    }

}
