package scanclient.model.meta;

/**
 * Applies a previously read state to a picked object.
 */
public interface ObjectStateSetter {
    void setObjectState(Object obj);
}
