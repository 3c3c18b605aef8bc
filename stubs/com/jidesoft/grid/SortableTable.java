/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.SortableTable (commercial, not on Maven Central):
 * a JTable whose header click sorts a SortableTableModel (ascending, descending, ...), with the
 * sort direction shown by an arrow in the header.
 */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {

	public SortableTable() {
		super();
		installSorting();
	}

	public SortableTable(TableModel model) {
		super(sortableModel(model) != null ? model : new SortableTableModel(model));
		installSorting();
	}

	/** The SortableTableModel in the model's wrapper chain (e.g. under a grouped model), or null. */
	static SortableTableModel sortableModel(TableModel m) {
		while (m instanceof TableModelWrapper) {
			if (m instanceof SortableTableModel) return (SortableTableModel) m;
			m = ((TableModelWrapper) m).getActualModel();
		}
		return null;
	}

	private void installSorting() {
		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e) || sortableModel(getModel()) == null) return;
				int viewCol = columnAtPoint(e.getPoint());
				if (viewCol < 0) return;
				if (isEditing()) getCellEditor().stopCellEditing();
				sortableModel(getModel()).toggleSortOrder(convertColumnIndexToModel(viewCol));
				getTableHeader().repaint();
			}
		});
		final TableCellRenderer headerRenderer = getTableHeader().getDefaultRenderer();
		getTableHeader().setDefaultRenderer((table, value, isSelected, hasFocus, row, column) -> {
			Component c = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (c instanceof JLabel && sortableModel(getModel()) != null) {
				SortOrder o = sortableModel(getModel()).getSortOrder(convertColumnIndexToModel(column));
				Icon icon = o == SortOrder.ASCENDING ? UIManager.getIcon("Table.ascendingSortIcon")
						: o == SortOrder.DESCENDING ? UIManager.getIcon("Table.descendingSortIcon") : null;
				((JLabel) c).setIcon(icon);
				((JLabel) c).setHorizontalTextPosition(JLabel.LEADING);
			}
			return c;
		});
	}

	/** The row of the innermost model shown at the given view row (-1 for a group row). */
	public int getActualRowAt(int row) {
		return TableModelWrapperUtils.getActualRowAt(getModel(), row);
	}
}
