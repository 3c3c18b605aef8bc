/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.TableModelWrapper (commercial, not on Maven Central):
 * a table model that shows the rows of an inner model in another order or arrangement.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public interface TableModelWrapper extends TableModel {
	TableModel getActualModel();

	/** Row of the inner model shown at this row, or -1 (e.g. a group row). */
	int getActualRowAt(int row);

	/** Row of this model that shows the inner model's row, or -1. */
	int getVisualRowAt(int actualRow);
}
