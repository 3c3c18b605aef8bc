package daltetec.freeimage;

/**
 * FreeImage could not load an image file.
 */
@SuppressWarnings("serial")
public class UnsupportedImageException extends RuntimeException {
	public UnsupportedImageException(String message) {
		super(message);
	}
}
