/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer (commercial,
 * not on Maven Central): only the members the code calls plus the header popup they serve. Adds
 * to a table header's popup menu "Hide this column" and "More columns...", which opens the
 * column chooser dialog made by createTableColumnChooserDialog. Hidden columns are kept on the
 * table (client property) so the chooser can show them again.
 */
package com.jidesoft.grid;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class TableColumnChooserPopupMenuCustomizer {

	static final String HIDDEN_COLUMNS = "TableColumnChooser.hiddenColumns";

	@SuppressWarnings("unchecked")
	static List<TableColumn> hiddenColumns(JTable table) {
		List<TableColumn> l = (List<TableColumn>) table.getClientProperty(HIDDEN_COLUMNS);
		if (l == null) {
			l = new ArrayList<>();
			table.putClientProperty(HIDDEN_COLUMNS, l);
		}
		return l;
	}

	/** Adds the column chooser items to the header popup opened over clickingColumn (view index). */
	public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
		final JTable table = header.getTable();
		JMenuItem hide = new JMenuItem(getResourceString("TableColumnChooser.hideColumn"));
		hide.setEnabled(clickingColumn >= 0 && table.getColumnCount() > 1);
		hide.addActionListener(e -> hideColumn(table, clickingColumn));
		JMenuItem more = new JMenuItem(getResourceString("TableColumnChooser.moreColumns"));
		more.addActionListener(e -> {
			TableColumnChooserDialog dlg = createTableColumnChooserDialog(SwingUtilities.getWindowAncestor(table),
					getResourceString("TableColumnChooser.dialogTitle"), table);
			dlg.pack();
			dlg.setLocationRelativeTo(table);
			dlg.setVisible(true);
		});
		popup.add(hide);
		popup.add(more);
	}

	protected TableColumnChooserDialog createTableColumnChooserDialog(Window owner, String title, JTable table) {
		return owner instanceof Dialog ? new TableColumnChooserDialog((Dialog) owner, title, table)
				: new TableColumnChooserDialog((Frame) owner, title, table);
	}

	/** Hides the column at the view index; the chooser dialog can show it again. */
	public void hideColumn(JTable table, int columnIndex) {
		TableColumn c = table.getColumnModel().getColumn(columnIndex);
		hiddenColumns(table).add(c);
		table.getColumnModel().removeColumn(c);
	}

	public String getResourceString(String key) {
		switch (key) {
			case "TableColumnChooser.hideColumn": return "Hide this column";
			case "TableColumnChooser.moreColumns": return "More columns...";
			case "TableColumnChooser.dialogTitle": return "Choose columns";
			case "TableColumnChooser.ok": return "OK";
			case "TableColumnChooser.cancel": return "Cancel";
			default: return key;
		}
	}
}
