/*
 * Table column chooser popup customizer whose dialog title and other resource strings come from
 * GuiConfig's "Jide.Grid" bundle.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.TableColumnChooserDialog;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JTable;

import daltetec.gui.GuiConfig;

public class LocalizedTableColumnChooserPopupMenuCustomizer extends TableColumnChooserPopupMenuCustomizer {

	protected TableColumnChooserDialog createTableColumnChooserDialog(Window owner, String title, JTable table) {
		// The title passed in is replaced by the translated "TableColumnChooser.dialogTitle"; the
		// dialog needs a Frame or Dialog owner, and any other owner type throws RuntimeException.
		title = getResourceString("TableColumnChooser.dialogTitle");

		if (owner instanceof Frame) {
			return new LocalizedTableColumnChooserDialog((Frame) owner, title, table);
		}
		else if (owner instanceof Dialog) {
			return new LocalizedTableColumnChooserDialog((Dialog) owner, title, table);
		}
		else {
			throw new RuntimeException("Cannot create LocalizedTableColumnChooserPopupMenuCustomizer from owner " + owner.getClass());
		}
	}

	public String getResourceString(String key) {
		return GuiConfig.getTransMsg(key, "Jide.Grid");
	}

	@Override
	public void hideColumn(JTable table, int columnIndex) {
		super.hideColumn(table, columnIndex);
	}
}
