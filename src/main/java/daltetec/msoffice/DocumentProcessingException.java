package daltetec.msoffice;

/**
 * Raised when an Office document or e-mail cannot be loaded, converted or rendered.
 */
public class DocumentProcessingException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DocumentProcessingException(final String message)
    {
        super(message);
    }

    public DocumentProcessingException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
