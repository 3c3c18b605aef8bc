package daltetec.engines;

/**
 * Signals that a precondition for an engine did not pass
 */
public class EnginePreconditionException extends Exception{

    public EnginePreconditionException() {
        super();
    }

    public EnginePreconditionException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying cause so callers can see why the precondition failed.
     */
    public EnginePreconditionException(String msg, Throwable t) {
        super(msg, t);
    }

    public EnginePreconditionException(Throwable t) {
        super(t);
    }
}
