/*
 * Rebuilds a detected table as per-column lists of cells indexed by row, so callers can read a
 * cell by row and column. Spanned cells are copied into each row and column they cover, gaps left
 * by spans are filled with null, and the first row that is a column header in every column is
 * lifted out into columnHeaders. All of this happens once in the constructor, and the getters then
 * only read the stored lists.
 */
package daltetec.microsoft;

import com.azure.ai.formrecognizer.documentanalysis.models.DocumentTable;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentTableCell;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentTableCellKind;

import java.util.ArrayList;
import java.util.List;

public class FormRecognizerGenericTable {
	private final DocumentTable tbl;
	/**
	 * Holds the data rows of each column in row order, after the header row is removed. A null
	 * entry stands for a row that has no cell in that column.
	 */
	private List<List<WrappedCell>> columns;
	/**
	 * Null when no full header row was found.
	 */
	private ArrayList<WrappedCell> columnHeaders;

	public FormRecognizerGenericTable(DocumentTable table) {
		this.tbl = table;
		internalize(table);
	}

	private void internalize(DocumentTable table) {
		int columnCount = table.getColumnCount();
		List<List<WrappedCell>> cols = new ArrayList<>();

		for (int col = 0; col < table.getColumnCount(); col++) {
			cols.add (new ArrayList<>());
		}

		for (DocumentTableCell cell : table.getCells()) {
			// put into appropriate row (it's possible to span multiple)
			int cellColSpan = cell.getColumnSpan() != null ? cell.getColumnSpan().intValue() : 1;
			int cellRowSpan = cell.getRowSpan() != null ? cell.getRowSpan().intValue() : 1;

			for (int colSpan = 0; colSpan < cellColSpan; ++colSpan) {
				int columnIndex = cell.getColumnIndex() + colSpan;
				if (columnIndex >= columnCount)
					continue;

				for (int rowSpan = 0; rowSpan < cellRowSpan; ++rowSpan) {
					cols.get(columnIndex).add(new WrappedCell(cell, rowSpan, colSpan));
				}
			}
		}

		cols.forEach( column -> {
			// Orders each column by effective row index, which is the origin row plus the span
			// offset, so gaps can be found by position.
			column.sort((c1,c2) -> c1.getRowIndex() - c2.getRowIndex());

			for (int row = 0; row < column.size(); ++row) {
				WrappedCell cell = column.get(row);
				// After sorting, a cell whose row lies past its position marks a missing row, so a
				// null is inserted before it: cells at rows 0 and 2 give [r0, null, r2]. Missing
				// rows after the last cell are not padded.
				if (cell != null && cell.getRowIndex() > row) {
					// need to add a space in this column because of a rowSpan
					column.add(row, null);
				}
			}
		});

		// find header row
		if (cols.size() > 0) {
			List<WrappedCell> column = cols.get(0);
			int headerRow = -1;
			// Scans as many rows as column 0 holds and takes the first row whose cells are column
			// headers in every column.
			for (int r = 0; r < column.size(); ++r) {
				if (isHeaderRow(r, cols)) {
					headerRow = r;
					break;
				}
			}

			if (headerRow != -1) {
				this.columnHeaders = extractColumnHeaders(headerRow, cols);
			}
		}

		this.columns = cols;
	}

	private boolean isHeaderRow(int index, List<List<WrappedCell>> columns) {
		for (List<WrappedCell> col : columns) {
			WrappedCell cell = index < col.size() ? col.get(index) : null;
			if (cell != null && cell.isColumnHeader())
				continue;
			return false;
		}

		return true;
	}

	private ArrayList<WrappedCell> extractColumnHeaders(int headerRow, List<List<WrappedCell>> columns) {
		ArrayList<WrappedCell> headers = new ArrayList<>();
		for (List<WrappedCell> column : columns) {
			// Removing the header row from each column shifts the data rows up, so row 0 of the
			// getters is the first row after the header.
			WrappedCell headerCell = column.remove(headerRow);
			headers.add(headerCell);
		}

		return headers;
	}

	/**
	 * The row count is the length of column 0 after the header is removed, while
	 * getReportedRowCount still includes the header.
	 */
	public int getRowCount() { return columns.get(0).size(); }
	public int getColumnCount() { return columns.size(); }

	public boolean hasColumnHeaders() { return columnHeaders != null; }
	public DocumentTableCell getHeaderCell(int column) { return columnHeaders.get(column).getWrappedCell(); }
	public DocumentTableCell getCellAt(int row, int column) {
		List<WrappedCell> cells = columns.get(column);
		if (row >= cells.size() || cells.get(row) == null)
			return null;
		return cells.get(row).getWrappedCell();
	}

	public int getReportedRowCount() { return tbl.getRowCount(); }
	public int getReportedColumnCount() { return tbl.getColumnCount(); }

	public static class WrappedCell {
		private final DocumentTableCell wrappedCell;
		private final int spanX;
		private final int spanY;

		public WrappedCell(DocumentTableCell cell, int spanX, int spanY) {
			this.wrappedCell = cell;
			this.spanX = spanX;
			this.spanY = spanY;
		}

		public DocumentTableCell getWrappedCell() { return wrappedCell; }
		public int getSpanX() { return spanX; }
		public int getSpanY() { return spanY; }

		/**
		 * spanX holds the row offset and spanY the column offset, in the order internalize passes
		 * them.
		 */
		public int getRowIndex() { return wrappedCell.getRowIndex() + getSpanX(); }
		public int getColumnIndex() { return wrappedCell.getColumnIndex() + getSpanY(); }

		public boolean isColumnHeader() { return wrappedCell.getKind().equals(DocumentTableCellKind.COLUMN_HEADER); }
		public boolean isRowHeader() { return wrappedCell.getKind().equals(DocumentTableCellKind.ROW_HEADER); }
	}
}
