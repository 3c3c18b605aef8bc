package scanclient.model.meta;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Called by ObjectScanner for every object reached, with the fields scanned on it.
 */
public interface ObjectVisitor {
    void visitObject(Object obj, Set<Field> fields);
}
