package com.miriria.tc.model.object;

import java.util.List;

/**
 * Script view of a table field: its columns are fields, rows are value indices.
 */
public interface ITable {

	String getName();

	int getColumnCount();

	List<IField> getColumns();

	int getRowCount();

	String getValueAt(int row, int column);

	void setValueAt(int row, int column, String value);

	void addRow();

	void insertRow(int row);

	void deleteRow(int row);
}
