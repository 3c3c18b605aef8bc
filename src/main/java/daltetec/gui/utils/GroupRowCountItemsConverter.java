/*
 * Renders cells as text only: a JIDE DefaultGroupRow becomes its value plus its child count, and
 * anything else uses its own toString.
 */
package daltetec.gui.utils;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.grid.DefaultGroupRow;

/**
 * Shows a group row of a grouped table as its value followed by its item count, e.g. "Invoices (12)".
 */
public class GroupRowCountItemsConverter implements ObjectConverter {

	public GroupRowCountItemsConverter() {
	}

	@Override
	public String toString(Object object, ConverterContext context) {
		if (object instanceof DefaultGroupRow) {
			DefaultGroupRow row = (DefaultGroupRow) object;
			// String.valueOf shows a null group value as null (3) rather than failing.
			return String.valueOf(row.getValue()) + " (" + row.getNumberOfChildren() + ")";
		}
		return object == null ? "" : object.toString();
	}

	@Override
	public boolean supportToString(Object object, ConverterContext context) {
		return true;
	}

	@Override
	public Object fromString(String string, ConverterContext context) {
		// Parsing is not supported, so the converter is for display only.
		return null;
	}

	@Override
	public boolean supportFromString(String string, ConverterContext context) {
		return false;
	}
}
