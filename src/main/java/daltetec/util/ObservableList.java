package daltetec.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * List with {@code ListDataListener} linkage for change notifications.
 * 
 *
 * @param <E> Generic type parameter for the list.
 */
@SuppressWarnings("serial")
public class ObservableList<E> extends ArrayList<E> 
								implements List<E>, Serializable {
	private static final long serialVersionUID = 6765655347556154978L;

	// the listener list
	protected transient EventListenerList listenerList =
			new EventListenerList();
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		listenerList = new EventListenerList();
	}
	
	public void addListDataListener(ListDataListener l){
		listenerList.add(ListDataListener.class, l);
	}
	
	public void removeListDataListener(ListDataListener l){
		listenerList.remove(ListDataListener.class, l);
	}
	
	public ObservableList(){
		super();
	}
	
	/**
	 * Create an {@code ObservableList} that contains the elements of the
	 * specified {@code Collection}.
	 * 
	 * @param c the elements to insert
	 */
	public ObservableList(Collection<? extends E> c){
		// No event fires for the copied elements, since no listener can be registered before
		// construction ends.
		super(c);
	}
	
	public ObservableList(int initialCapacity) {
		super(initialCapacity);
	}
	
	@Override
	public boolean add(E e) {
		boolean modified = super.add(e);
		// trigger event for the inserted element
		int index = size()-1;
		// The index is read after the append, so adding to a three-element list reports the
		// interval 3 to 3.
		fireIntervalAdded(this, index, index);
		
		return modified;
	}
	
	@Override
	public void add(int index, E element) {
		super.add(index, element);
		
		fireIntervalAdded(this, index, index);
	}	
	
	@Override
	public boolean addAll(Collection<? extends E> c) {
		// The size is captured before appending: with two elements and three added, the event
		// covers 2 to 4. An empty collection leaves modified false, so no event with an inverted
		// range is sent.
		int index = size();
		boolean modified = super.addAll(c);
		
		if (modified) {
			fireIntervalAdded(this, index, size()-1);
		}
		return modified;
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		boolean modified = super.addAll(index, c);
		
		if (modified) {
			// Inserting three elements at index 1 reports the interval 1 to 3.
			fireIntervalAdded(this, index, index+c.size()-1);
		}
		return modified;
	}
	
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean modified = false;
		// Each removal goes through remove(Object), so listeners get one single-index event per
		// removed element rather than one combined interval.
		for(Object e: c) {
			while (this.remove(e)) { //trigger event for each occurrence of an element of c
				modified = true;
			}
		}
		
		return modified;
	}

	@Override
	public boolean remove(Object o) {
		// Removal is routed through remove(int) so it fires exactly one event at the index where
		// the element was found. An element that is not present fires nothing.
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}	
	
	@Override
	public E remove(int index) {
		E res = super.remove(index);
		
		fireIntervalRemoved(this, index, index);
		return res;
	}	
	
	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
		
		// toIndex is exclusive, the event range is inclusive
		if (toIndex > fromIndex)
			fireIntervalRemoved(this, fromIndex, toIndex-1);
	}
	
	@Override
	public void clear() {
		// The size is read before clearing: clearing five elements reports 0 to 4, and an empty
		// list sends no event.
		int index = size();
		super.clear();
		if(index > 0)
			fireIntervalRemoved(this, 0, index-1);
	}
	
	@Override
	public E set(int index, E element) {
		// The size is unchanged, so this is reported as a content change rather than a removal
		// followed by an insertion.
		E res = super.set(index, element);
		
		fireContentsChanged(this, index, index);
		return res;
	}
	
	public ListDataListener[] getListDataListeners() {
		return listenerList.getListeners(ListDataListener.class);
	}	
	
	/**
	 * Notify all {@link ListDataListener}s that the range of the specified list
	 * has been inserted.
	 *
	 * @param source  the list containing the range
	 * @param index0  index that's the lower of the two in the range
	 * @param index1  index that's the higher of the two in the range
	 *
	 */
	public void fireIntervalAdded(Object source, int index0, int index1) {

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// The listener array holds class/listener pairs. Stepping by two from the end notifies the
		// most recently added listener first, and all listeners share one event created on the
		// first match.
		ListDataEvent ldEvent = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListDataListener.class) {
				// Lazily create the event:
				if (ldEvent == null) {
					ldEvent = new ListDataEvent(source,
							ListDataEvent.INTERVAL_ADDED,
							index0, index1);
				}

				((ListDataListener)listeners[i + 1]).intervalAdded(ldEvent);
			}
		}
	}


	/**
	 * Notify all {@link ListDataListener}s that the range of the specified list
	 * has been removed.
	 *
	 * @param source  the list containing the range
	 * @param index0  index that's the lower of the two in the range
	 * @param index1  index that's the higher of the two in the range
	 *
	 */
	public void fireIntervalRemoved(Object source, int index0, int index1) {

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		ListDataEvent ldEvent = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListDataListener.class) {
				if (ldEvent == null) {
					ldEvent = new ListDataEvent(source,
							ListDataEvent.INTERVAL_REMOVED,
							index0, index1);
				}

				((ListDataListener)listeners[i + 1]).intervalRemoved(ldEvent);
			}
		}
	}


	/**
	 * Notify all {@link ListDataListener}s that the range of the specified list
	 * has been modified in place.
	 *
	 * @param source  the list containing the range
	 * @param index0  index that's the lower of the two in the range
	 * @param index1  index that's the higher of the two in the range
	 *
	 */
	public void fireContentsChanged(Object source, int index0, int index1) {

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		ListDataEvent ldEvent = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListDataListener.class) {
				// Lazily create the event:
				if (ldEvent == null) {
					ldEvent = new ListDataEvent(source,
							ListDataEvent.CONTENTS_CHANGED,
							index0, index1);
				}
				((ListDataListener)listeners[i + 1]).contentsChanged(ldEvent);
			}
		}
	}


	/**
	 * Returns an array of all the objects currently registered
	 * of the given type for this list.
	 * @param listenerType the type of listeners requested; this parameter
	 *          should specify an interface that descends from
	 *          {@code java.util.EventListener}
	 * @return an array of all objects registered as
	 *          {@code listenerType} listeners on this list,
	 *          or an empty array if no such listeners have been added
	 * @throws ClassCastException if {@code listenerType}
	 *                doesn't specify a class or interface that implements
	 *                {@code java.util.EventListener}
	 *
	 * @see #getListDataListeners
	 */
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		// Works for any listener type stored in the shared list; getListDataListeners is the
		// ListDataListener case.
		return listenerList.getListeners(listenerType);
	}	
}
