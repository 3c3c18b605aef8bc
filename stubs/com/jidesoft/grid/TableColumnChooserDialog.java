/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.TableColumnChooserDialog (commercial, not on Maven
 * Central): only the constructors the code calls. A modal dialog with one check box per column
 * of the table (shown and hidden ones); OK shows the checked and hides the unchecked columns.
 */
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TableColumnChooserDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTable table;
	private final Map<TableColumn, JCheckBox> boxes = new LinkedHashMap<>();

	public TableColumnChooserDialog(Frame owner, String title, JTable table) {
		super(owner, title, true);
		this.table = table;
		build();
	}

	public TableColumnChooserDialog(Dialog owner, String title, JTable table) {
		super(owner, title, true);
		this.table = table;
		build();
	}

	/** Texts of the dialog's buttons; subclasses translate them. */
	protected String getResourceString(String key) {
		// Returns fixed English text for every locale, unlike JIDE, which reads these button texts
		// from its localized resources.
		return key.endsWith("cancel") ? "Cancel" : "OK";
	}

	private void build() {
		List<TableColumn> all = new ArrayList<>(Collections.list(table.getColumnModel().getColumns()));
		all.addAll(TableColumnChooserPopupMenuCustomizer.hiddenColumns(table));
		all.sort((a, b) -> a.getModelIndex() - b.getModelIndex());
		JPanel list = new JPanel(new GridLayout(0, 1));
		for (TableColumn c : all) {
			JCheckBox cb = new JCheckBox(String.valueOf(c.getHeaderValue()), !TableColumnChooserPopupMenuCustomizer.hiddenColumns(table).contains(c));
			boxes.put(c, cb);
			list.add(cb);
		}
		JButton ok = new JButton(getResourceString("TableColumnChooser.ok"));
		ok.addActionListener(e -> {
			apply();
			setVisible(false);
		});
		JButton cancel = new JButton(getResourceString("TableColumnChooser.cancel"));
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
	}

	private void apply() {
		List<TableColumn> hidden = TableColumnChooserPopupMenuCustomizer.hiddenColumns(table);
		for (Map.Entry<TableColumn, JCheckBox> e : boxes.entrySet()) {
			TableColumn c = e.getKey();
			boolean show = e.getValue().isSelected();
			if (show && hidden.remove(c)) {
				table.getColumnModel().addColumn(c);
			} else if (!show && !hidden.contains(c) && table.getColumnCount() > 1) {
				hidden.add(c);
				table.getColumnModel().removeColumn(c);
			}
		}
	}
}
