/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.SortableTableModel (commercial, not on Maven
 * Central): only the members the code calls. A wrapper model that shows the rows of the inner
 * model in the order of a javax.swing.table.TableRowSorter kept over it.
 */
package com.jidesoft.grid;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class SortableTableModel extends AbstractTableModel implements TableModelWrapper {

	private final TableModel model;
	private final TableRowSorter<TableModel> sorter;

	public SortableTableModel(TableModel model) {
		this.model = model;
		this.sorter = new TableRowSorter<>(model);
		model.addTableModelListener(e -> {
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				sorter.modelStructureChanged();
				fireTableStructureChanged();
			} else {
				sorter.allRowsChanged();
				fireTableDataChanged();
			}
		});
	}

	public TableModel getActualModel() {
		return model;
	}

	/** The row of the inner model shown at the given row of this model. */
	public int getActualRowAt(int row) {
		return row < 0 ? row : sorter.convertRowIndexToModel(row);
	}

	/** The row of this model that shows the given row of the inner model. */
	public int getVisualRowAt(int actualRow) {
		return actualRow < 0 ? actualRow : sorter.convertRowIndexToView(actualRow);
	}

	/** First call sorts the column ascending, the next descending, and so on. */
	public void toggleSortOrder(int column) {
		sorter.toggleSortOrder(column);
		fireTableDataChanged();
	}

	public void unsort() {
		sorter.setSortKeys(null);
		fireTableDataChanged();
	}

	/** SortOrder.UNSORTED when the column is not the sort column. */
	public SortOrder getSortOrder(int column) {
		for (RowSorter.SortKey k : sorter.getSortKeys()) {
			if (k.getColumn() == column) return k.getSortOrder();
			break;
		}
		return SortOrder.UNSORTED;
	}

	@Override
	public int getRowCount() {
		return sorter.getViewRowCount();
	}

	@Override
	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(getActualRowAt(row), column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(getActualRowAt(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, getActualRowAt(row), column);
	}
}
