package daltetec.pdf.pdfbox;

import java.io.Serializable;

/**
 * Result of a signature check on a PDF, as a readable message.
 */
public class PdfSigInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _message;

    public PdfSigInfo(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return "PdfSigInfo{" + _message + '}';
    }
}
