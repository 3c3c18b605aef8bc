/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.CellRendererManager (commercial, not on Maven
 * Central): a registry of table cell renderers by value type.
 */
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class CellRendererManager {

	private static final Map<Class<?>, TableCellRenderer> renderers = new HashMap<>();

	/** Registers the JTable's own renderers for the common types. */
	public static synchronized void initDefaultRenderer() {
		JTable t = new JTable();
		for (Class<?> c : new Class<?>[]{Object.class, Number.class, Boolean.class, java.util.Date.class}) {
			renderers.put(c, t.getDefaultRenderer(c));
		}
	}

	public static synchronized void registerRenderer(Class<?> type, TableCellRenderer renderer) {
		renderers.put(type, renderer);
	}

	/** The renderer of the type or of its nearest registered superclass. */
	public static synchronized TableCellRenderer getRenderer(Class<?> type) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			if (renderers.containsKey(c)) return renderers.get(c);
		}
		return new DefaultTableCellRenderer();
	}
}
