package daltetec.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * HashMap with {@code MapDataListener} linkage for change notifications.
 * 
 *
 * @param <K> Generic type parameter for the keys.
 * @param <V> Generic type parameter for the values.
 */
public class ObservableHashMap<K, V> extends HashMap<K, V> 
										implements Map<K, V>, Serializable {
	private static final long serialVersionUID = 5216450098712654028L;
	
	protected transient EventListenerList listenerList;
	
	public ObservableHashMap(){
		super();
		listenerList = new EventListenerList();
	}
	
	public ObservableHashMap(Map m){
		super(m);
		listenerList = new EventListenerList();
	}

	protected Object readResolve() throws ObjectStreamException {
		// Deserialization leaves the transient listener list null, so an empty one is created here
		// before any event can fire. Listeners registered before serialization are not restored.
		this.listenerList = new EventListenerList();

		return this;
	}	
	
	@Override
	public V remove(Object key) {
		// The value is read before removal so that both the event and the return value carry it.
		V v = get(key);
		Map.Entry<K, V> removedEntry =
					new AbstractMap.SimpleEntry<K, V>((K)key, v);		
		super.remove(key);
		// notify for only the removed entry
		fireItemsRemoved(this, removedEntry);
		
		return v;
	}
	
	@Override
	public V put(K key, V value) {
		// This fires on every put, including when an existing key is replaced. The event carries
		// only the new value, while the old value is returned to the caller.
		V prevValue = super.put(key, value);
		
		Map.Entry<K, V> insertedEntry = new AbstractMap.SimpleEntry<K, V>(key, value);
		// notify for only the inserted entry
		fireItemsPut(this, insertedEntry);		
		
		return prevValue;
	} 
	
	/**
	 * The entry set is copied first because the live view is empty after super.clear(). Listeners
	 * get one removal event per entry, and the map is already empty when they run.
	 */
	@Override
	public void clear() {
		// copy entry-set
		Set<Map.Entry<K, V>> clearedSet = new HashSet<Map.Entry<K, V>>(entrySet());
		// clear the map
		super.clear();
		// notify for each removed entry
		for (Map.Entry<K, V> e : clearedSet) {
			fireItemsRemoved(this, e);
		}
	}	
	
	Set<Map.Entry<? extends K, ? extends V>> toSet(Map.Entry<? extends K, ? extends V> e) {
		Set s = new HashSet();
		s.add(e);
		return s;
	}
	
	public void fireItemsPut(Object source, Map.Entry<K, V> entry) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		MapDataEvent mapDataEvent = null;
		// The listener array holds class/listener pairs, so the loop steps by two from the last
		// pair and calls the most recently added listener first. All matching listeners share one
		// event object.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == MapDataListener.class) {
				// Lazily create the event:
				if (mapDataEvent == null)
					mapDataEvent = new MapDataEvent(source,
						MapDataEvent.ITEM_PUT, entry);
				
				((MapDataListener)listeners[i + 1]).itemsPut(mapDataEvent);
			}
		}
	}
	
	public void fireItemsRemoved(Object source, Map.Entry<K, V> entry) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		MapDataEvent mapDataEvent = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == MapDataListener.class) {
				// Lazily create the event:
				if (mapDataEvent == null)
					mapDataEvent = new MapDataEvent(source,
						MapDataEvent.ITEM_REMOVED, entry);
				
				((MapDataListener)listeners[i + 1]).itemsRemoved(mapDataEvent);
			}
		}
	}
	
	public void addMapDataListener(MapDataListener l) {
		listenerList.add(MapDataListener.class, l);
	}
	
	public void removeMapDataListener(MapDataListener l) {
		listenerList.remove(MapDataListener.class, l);
	}
}
