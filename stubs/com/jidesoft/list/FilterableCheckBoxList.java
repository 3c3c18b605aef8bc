/*
 * Stand-in for JIDE's com.jidesoft.list.FilterableCheckBoxList (commercial JIDE Grids, not on Maven
 * Central): a list with a check box per item; a click on an item checks or unchecks it. The model
 * is usually QuickListFilterField.getListModel(); checks are kept by unfiltered index.
 */
package com.jidesoft.list;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class FilterableCheckBoxList extends JList<Object> {

	private static final long serialVersionUID = 1L;

	private final CheckBoxListSelectionModelWithWrapper checks;

	@SuppressWarnings("unchecked")
	public FilterableCheckBoxList(ListModel model) {
		super(model);
		checks = new CheckBoxListSelectionModelWithWrapper(model);
		model.addListDataListener(new javax.swing.event.ListDataListener() {
			public void intervalAdded(javax.swing.event.ListDataEvent e) { checks.syncFromOriginal(); }
			public void intervalRemoved(javax.swing.event.ListDataEvent e) { checks.syncFromOriginal(); }
			public void contentsChanged(javax.swing.event.ListDataEvent e) { checks.syncFromOriginal(); }
		});
		final JCheckBox box = new JCheckBox();
		final ListCellRenderer<Object> r = getCellRenderer();
		setCellRenderer((list, value, index, isSelected, hasFocus) -> {
			Component c = r.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
			box.setText(String.valueOf(value));
			box.setSelected(checks.isSelectedIndex(index));
			box.setBackground(c.getBackground());
			box.setForeground(c.getForeground());
			return box;
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int i = locationToIndex(e.getPoint());
				if (i >= 0) {
					checks.toggle(i);
					repaint();
				}
			}
		});
	}

	public CheckBoxListSelectionModelWithWrapper getCheckBoxListSelectionModel() {
		return checks;
	}
}
