package scanclient.model.meta;

/**
 * Chooses the objects an ObjectScanner collects.
 */
public interface ObjectPicker {
    boolean pickObject(Object obj);
}
