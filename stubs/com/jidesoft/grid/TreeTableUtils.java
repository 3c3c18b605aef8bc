/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.TreeTableUtils (commercial, not on Maven Central):
 * the rows of a grouped table (DefaultGroupTableModel, possibly inside other wrappers) as a tree.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

public class TreeTableUtils {

	static DefaultGroupTableModel groupModel(TableModel model) {
		while (model instanceof TableModelWrapper) {
			if (model instanceof DefaultGroupTableModel) return (DefaultGroupTableModel) model;
			model = ((TableModelWrapper) model).getActualModel();
		}
		return null;
	}

	/** The rows directly below parent; the top-level rows for a null parent. */
	public static List<Row> getChildren(TableModel model, Row parent) {
		if (parent instanceof DefaultGroupRow) return new ArrayList<>(((DefaultGroupRow) parent).getChildren());
		if (parent != null) return new ArrayList<>();
		DefaultGroupTableModel g = groupModel(model);
		return g != null ? new ArrayList<>(g.getTopRows()) : new ArrayList<>();
	}

	/** The Row shown at the row of model (mapped through the wrappers above the grouped model). */
	public static Row getRow(TableModel model, int row) {
		while (model instanceof TableModelWrapper && !(model instanceof DefaultGroupTableModel)) {
			row = ((TableModelWrapper) model).getActualRowAt(row);
			model = ((TableModelWrapper) model).getActualModel();
		}
		return model instanceof DefaultGroupTableModel && row >= 0 ? ((DefaultGroupTableModel) model).getRowAt(row) : null;
	}
}
