package daltetec.gui.utils;

import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;

import scanclient.util.translate.Translator;

import daltetec.gui.GuiConfig;

/**
 * JIDE searchable bar whose texts come from the translation section "Jide.Searchable" (JIDE's own
 * text where that section has none).
 */
public class LocalizedSearchableBar extends SearchableBar {

	private static final long serialVersionUID = 1L;

	public LocalizedSearchableBar(Searchable searchable) {
		super(searchable);
	}

	@Override
	protected String getResourceString(String key) {
		String s = GuiConfig.getTransMsg(key, "Jide.Searchable");
		return s == Translator.NOT_FOUND ? super.getResourceString(key) : s;
	}
}
