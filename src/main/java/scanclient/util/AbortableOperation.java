package scanclient.util;

/**
 * Handed to a long task so that it can poll whether the user asked to stop it.
 */
public interface AbortableOperation {

    boolean isAborted();
}
