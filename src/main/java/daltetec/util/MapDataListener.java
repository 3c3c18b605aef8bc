package daltetec.util;

import java.util.EventListener;

/**
 * Listener of an {@link ObservableHashMap}.
 */
public interface MapDataListener extends EventListener {

	void itemsPut(MapDataEvent e);

	void itemsRemoved(MapDataEvent e);
}
