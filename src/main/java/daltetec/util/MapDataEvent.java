/*
 * Carries one change of an observable map to its listeners: a type code, ITEM_PUT or ITEM_REMOVED,
 * and the entry concerned.
 */
package daltetec.util;

import java.util.EventObject;
import java.util.Map;

/**
 * Change of an {@link ObservableHashMap}: one entry put or removed.
 */
public class MapDataEvent extends EventObject {

	public static final int ITEM_PUT = 0;
	public static final int ITEM_REMOVED = 1;

	private final int type;
	/**
	 * Raw Map.Entry, so listeners cast its key and value themselves.
	 */
	private final Map.Entry entry;

	public MapDataEvent(Object source, int type, Map.Entry entry) {
		super(source);
		this.type = type;
		this.entry = entry;
	}

	public int getType() {
		return type;
	}

	public Map.Entry getEntry() {
		return entry;
	}
}
