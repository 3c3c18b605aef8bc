/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.DefaultGroupTableModel (commercial, not on Maven
 * Central): shows the inner model's rows grouped by the group columns (in the order added), each
 * group headed by a DefaultGroupRow and always expanded. Without group columns it shows the inner
 * rows as they are.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DefaultGroupTableModel extends AbstractTableModel implements TableModelWrapper {

	private static final long serialVersionUID = 1L;

	/** A data row: a row of the inner model. */
	class DataRow implements Row {
		final int actualRow;

		DataRow(int actualRow) {
			this.actualRow = actualRow;
		}

		@Override
		public Object getValueAt(int columnIndex) {
			return model.getValueAt(actualRow, columnIndex);
		}
	}

	private final TableModel model;
	private final List<Integer> groupColumns = new ArrayList<>();
	private final List<Row> topRows = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();

	public DefaultGroupTableModel(TableModel model) {
		this.model = model;
		model.addTableModelListener(e -> groupAndRefresh());
		groupAndRefresh();
	}

	public void addGroupColumn(int column) {
		groupColumns.add(column);
	}

	public void removeAllGroupColumns() {
		groupColumns.clear();
	}

	public boolean hasGroupColumns() {
		return !groupColumns.isEmpty();
	}

	/** Rebuilds the groups from the inner model. */
	public void groupAndRefresh() {
		topRows.clear();
		List<Row> data = new ArrayList<>();
		for (int i = 0; i < model.getRowCount(); i++) {
			data.add(new DataRow(i));
		}
		topRows.addAll(group(data, 0));
		rows.clear();
		flatten(topRows);
		fireTableDataChanged();
	}

	private List<Row> group(List<Row> data, int level) {
		if (level >= groupColumns.size()) return data;
		int col = groupColumns.get(level);
		Map<Object, DefaultGroupRow> groups = new LinkedHashMap<>();
		Map<Object, List<Row>> members = new LinkedHashMap<>();
		for (Row r : data) {
			Object v = r.getValueAt(col);
			groups.computeIfAbsent(v, k -> new DefaultGroupRow(col, k));
			members.computeIfAbsent(v, k -> new ArrayList<>()).add(r);
		}
		List<Row> res = new ArrayList<>();
		for (Map.Entry<Object, DefaultGroupRow> e : groups.entrySet()) {
			e.getValue().getChildren().addAll(group(members.get(e.getKey()), level + 1));
			res.add(e.getValue());
		}
		return res;
	}

	private void flatten(List<Row> list) {
		for (Row r : list) {
			rows.add(r);
			if (r instanceof DefaultGroupRow) flatten(((DefaultGroupRow) r).getChildren());
		}
	}

	List<Row> getTopRows() {
		return topRows;
	}

	public Row getRowAt(int row) {
		return rows.get(row);
	}

	@Override
	public TableModel getActualModel() {
		return model;
	}

	@Override
	public int getActualRowAt(int row) {
		if (row < 0 || row >= rows.size()) return -1;
		Row r = rows.get(row);
		return r instanceof DataRow ? ((DataRow) r).actualRow : -1;
	}

	@Override
	public int getVisualRowAt(int actualRow) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) instanceof DataRow && ((DataRow) rows.get(i)).actualRow == actualRow) return i;
		}
		return -1;
	}

	@Override
	public int getRowCount() {
		return rows.size();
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
		return hasGroupColumns() ? Object.class : model.getColumnClass(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		Row r = rows.get(row);
		// a group row shows itself in the first column
		return r instanceof DefaultGroupRow ? (column == 0 ? r : null) : r.getValueAt(column);
	}
}
