/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.TableModelWrapperUtils (commercial, not on Maven
 * Central): maps rows through chains of TableModelWrapper models (SortableTableModel,
 * DefaultGroupTableModel).
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public class TableModelWrapperUtils {

	/** The row of the innermost model shown at the row of model, or -1. */
	public static int getActualRowAt(TableModel model, int row) {
		while (model instanceof TableModelWrapper && row >= 0) {
			row = ((TableModelWrapper) model).getActualRowAt(row);
			model = ((TableModelWrapper) model).getActualModel();
		}
		return row;
	}

	public static int[] getActualRowsAt(TableModel model, int[] rows, boolean sort) {
		int[] res = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			res[i] = getActualRowAt(model, rows[i]);
		}
		if (sort) java.util.Arrays.sort(res);
		return res;
	}

	/** The row of model that shows the innermost model's row, or -1. */
	public static int getRowAt(TableModel model, int actualRow) {
		if (!(model instanceof TableModelWrapper)) return actualRow;
		int inner = getRowAt(((TableModelWrapper) model).getActualModel(), actualRow);
		return inner < 0 ? -1 : ((TableModelWrapper) model).getVisualRowAt(inner);
	}

	/** The model inside the wrapper; the model itself when it wraps nothing. */
	public static TableModel getNextInnerTableModel(TableModel model) {
		return model instanceof TableModelWrapper ? ((TableModelWrapper) model).getActualModel() : model;
	}
}
