/*
 * Passes the owner, title and table straight to JIDE's TableColumnChooserDialog and changes only
 * where its texts come from.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.TableColumnChooserDialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JTable;

import scanclient.util.translate.Translator;

import daltetec.gui.GuiConfig;

/**
 * Column chooser dialog whose texts come from the translation section "Jide.Grid".
 */
public class LocalizedTableColumnChooserDialog extends TableColumnChooserDialog {

	private static final long serialVersionUID = 1L;

	public LocalizedTableColumnChooserDialog(Frame owner, String title, JTable table) {
		super(owner, title, table);
	}

	public LocalizedTableColumnChooserDialog(Dialog owner, String title, JTable table) {
		super(owner, title, table);
	}

	@Override
	protected String getResourceString(String key) {
		// Each key is looked up in Jide.Grid first. The translator's NOT_FOUND marker, compared by
		// identity, falls back to JIDE's own resource string.
		String s = GuiConfig.getTransMsg(key, "Jide.Grid");
		return s == Translator.NOT_FOUND ? super.getResourceString(key) : s;
	}
}
