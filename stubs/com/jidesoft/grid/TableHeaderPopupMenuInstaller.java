/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.TableHeaderPopupMenuInstaller (commercial, not on
 * Maven Central): opens a popup menu on a table header, filled by the registered customizers
 * (e.g. TableColumnChooserPopupMenuCustomizer) in customizeMenuItems.
 */
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class TableHeaderPopupMenuInstaller {

	private final List<TableColumnChooserPopupMenuCustomizer> customizers = new ArrayList<>();

	public TableHeaderPopupMenuInstaller(final JTable table) {
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				show(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				show(e);
			}

			private void show(MouseEvent e) {
				if (!e.isPopupTrigger()) return;
				JTableHeader header = table.getTableHeader();
				JPopupMenu popup = createPopupMenu();
				customizeMenuItems(header, popup, header.columnAtPoint(e.getPoint()));
				if (popup.getComponentCount() > 0) popup.show(header, e.getX(), e.getY());
			}
		});
	}

	/**
	 * Accepts only TableColumnChooserPopupMenuCustomizer here, unlike JIDE, whose installer takes
	 * any TableHeaderPopupMenuCustomizer.
	 */
	public void addTableHeaderPopupMenuCustomizer(TableColumnChooserPopupMenuCustomizer customizer) {
		customizers.add(customizer);
	}

	protected JPopupMenu createPopupMenu() {
		return new JPopupMenu();
	}

	protected void customizeMenuItems(JTableHeader header, JPopupMenu popup, int clickingColumn) {
		for (TableColumnChooserPopupMenuCustomizer c : customizers) {
			c.customizePopupMenu(header, popup, clickingColumn);
		}
	}
}
