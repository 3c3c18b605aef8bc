/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.Row (commercial, not on Maven Central): a row of a
 * grouped table (DefaultGroupTableModel), a group row or a data row.
 */
package com.jidesoft.grid;

public interface Row {
	Object getValueAt(int columnIndex);
}
