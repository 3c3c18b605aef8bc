/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.DefaultGroupRow (commercial, not on Maven Central):
 * the row heading one group of a DefaultGroupTableModel, with the rows below it.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

public class DefaultGroupRow implements Row {

	private final int column;
	private final Object value;
	private final List<Row> children = new ArrayList<>();

	public DefaultGroupRow(int column, Object value) {
		this.column = column;
		this.value = value;
	}

	/** The grouped value in the grouped column, nothing elsewhere. */
	@Override
	public Object getValueAt(int columnIndex) {
		return columnIndex == column ? value : null;
	}

	public Object getValue() {
		return value;
	}

	public List<Row> getChildren() {
		return children;
	}

	/** Number of data rows below this group, nested groups included. */
	public int getNumberOfChildren() {
		int n = 0;
		for (Row r : children) {
			n += r instanceof DefaultGroupRow ? ((DefaultGroupRow) r).getNumberOfChildren() : 1;
		}
		return n;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
