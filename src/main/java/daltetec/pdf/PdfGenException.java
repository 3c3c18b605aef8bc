/*
 * Checked exception for PDF generation failures, carrying only the standard message and cause.
 */
package daltetec.pdf;

public class PdfGenException extends Exception {

	public PdfGenException() {
	}

	public PdfGenException(String message) {
		super(message);
	}

	public PdfGenException(String message, Throwable cause) {
		super(message, cause);
	}

	public PdfGenException(Throwable cause) {
		super(cause);
	}

}
