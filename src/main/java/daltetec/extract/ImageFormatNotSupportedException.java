package daltetec.extract;

/**
 * An exception that indicates when the images send used for document extractions are not of a supported file type
 */
public class ImageFormatNotSupportedException extends RuntimeException {
    /**
     * Unchecked, so methods that throw it need not declare it.
     */
    public ImageFormatNotSupportedException(Throwable cause) {
        super(cause);
    }

    public ImageFormatNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ImageFormatNotSupportedException(String message) {
        super(message);
    }
}
