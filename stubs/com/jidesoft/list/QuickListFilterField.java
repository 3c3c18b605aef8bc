/*
 * Stand-in for JIDE's com.jidesoft.list.QuickListFilterField (commercial JIDE Grids, not on Maven
 * Central): a text field that filters a list model; getListModel is the filtered model (elements
 * whose text contains the typed text, ignoring case) for the list to show.
 */
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class QuickListFilterField extends JTextField {

	private static final long serialVersionUID = 1L;

	private final FilteredModel filtered;

	@SuppressWarnings("rawtypes")
	class FilteredModel extends AbstractListModel implements ListModelWrapper {
		private static final long serialVersionUID = 1L;
		final ListModel<?> model;
		final List<Integer> shown = new ArrayList<>();

		FilteredModel(ListModel<?> model) {
			this.model = model;
		}

		void refilter() {
			shown.clear();
			// Typed text is matched only as a plain substring, ignoring case, whereas JIDE's
			// QuickListFilterField also accepts wildcards in it.
			String f = getText().toLowerCase();
			for (int i = 0; i < model.getSize(); i++) {
				if (String.valueOf(model.getElementAt(i)).toLowerCase().contains(f)) shown.add(i);
			}
			fireContentsChanged(this, 0, Integer.MAX_VALUE);
		}

		public int getSize() { return shown.size(); }
		public Object getElementAt(int index) { return model.getElementAt(shown.get(index)); }
		public ListModel getActualModel() { return model; }
		public int getActualIndexAt(int index) { return shown.get(index); }
		public int getVisualIndexAt(int actualIndex) { return shown.indexOf(actualIndex); }
	}

	public QuickListFilterField(ListModel<?> model) {
		filtered = new FilteredModel(model);
		filtered.refilter();
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { filtered.refilter(); }
			public void removeUpdate(DocumentEvent e) { filtered.refilter(); }
			public void changedUpdate(DocumentEvent e) { filtered.refilter(); }
		});
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { filtered.refilter(); }
			public void intervalRemoved(ListDataEvent e) { filtered.refilter(); }
			public void contentsChanged(ListDataEvent e) { filtered.refilter(); }
		});
	}

	public ListModel getListModel() {
		return filtered;
	}
}
