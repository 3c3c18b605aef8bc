/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.TableUtils (commercial, not on Maven Central): keeps a
 * table's selection over a model refresh, by rows of the innermost model.
 */
package com.jidesoft.grid;

import javax.swing.JTable;

public class TableUtils {

	public static int[] saveSelection(JTable table) {
		return TableModelWrapperUtils.getActualRowsAt(table.getModel(), table.getSelectedRows(), false);
	}

	public static void loadSelection(JTable table, int[] selection) {
		table.clearSelection();
		if (selection == null) return;
		for (int actual : selection) {
			int row = actual < 0 ? -1 : TableModelWrapperUtils.getRowAt(table.getModel(), actual);
			if (row >= 0 && row < table.getRowCount()) table.addRowSelectionInterval(row, row);
		}
	}
}
