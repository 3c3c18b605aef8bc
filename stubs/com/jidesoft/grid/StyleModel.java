/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.StyleModel (commercial, not on Maven Central): a
 * table model that gives each cell a CellStyle.
 */
package com.jidesoft.grid;

public interface StyleModel {
	CellStyle getCellStyleAt(int rowIndex, int columnIndex);

	boolean isCellStyleOn();
}
