/*
 * Checked exception for PDF processing failures, with the four usual message and cause
 * constructors.
 */
package daltetec.pdf;

public class PdfException extends Exception {
	public PdfException() { super(); }
	public PdfException(String message) { super(message); }
	public PdfException(String message, Throwable cause) { super(message, cause); }
	public PdfException(Throwable cause) { super(cause); }
}
