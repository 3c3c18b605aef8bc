package scanclient.model.meta;

import java.util.Map;

/**
 * Reads the state of a picked object as a name/value map.
 */
public interface ObjectStateGetter {
    Map<String, Object> getObjectState(Object obj);
}
