/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.CellEditorManager (commercial, not on Maven
 * Central): a registry of table cell editors by value type.
 */
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CellEditorManager {

	private static final Map<Class<?>, TableCellEditor> editors = new HashMap<>();

	/** Registers the JTable's own editors for the common types. */
	public static synchronized void initDefaultEditor() {
		JTable t = new JTable();
		for (Class<?> c : new Class<?>[]{Object.class, Number.class, Boolean.class}) {
			editors.put(c, t.getDefaultEditor(c));
		}
	}

	public static synchronized void registerEditor(Class<?> type, TableCellEditor editor) {
		editors.put(type, editor);
	}

	/** The editor of the type or of its nearest registered superclass, or null. */
	public static synchronized TableCellEditor getEditor(Class<?> type) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			if (editors.containsKey(c)) return editors.get(c);
		}
		return null;
	}
}
