package scanclient.util.translate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import scanclient.util.PropertiesEx;

/**
 * The available languages and the current one. Each language's texts are read from its file in
 * the language folder; the optional section "Language" of that file may give "font" and
 * "font_size" for the language. Changing the language fires "language" with the new Translator.
 */
public class LangSelector {

	public static final String LANGUAGE_PROPERTY = "language";

	private final File langDir;
	private final List<LangSetting> langs;
	private final GlobalVariableEvaluator globals;
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private LangSetting current = null;
	private Translator translator = null;

	public LangSelector(File langDir, List<LangSetting> langs, GlobalVariableEvaluator globals) {
		this.langDir = langDir;
		this.langs = new ArrayList<>(langs);
		this.globals = globals;
	}

	public void setCurrentLang(LangSetting lang) throws IOException {
		PropertiesEx texts = new PropertiesEx();
		try (InputStream in = new FileInputStream(new File(langDir, lang.getFile()))) {
			texts.load(in);
		}
		Translator old = translator;
		current = lang;
		translator = new Translator(texts, globals);
		pcs.firePropertyChange(LANGUAGE_PROPERTY, old, translator);
	}

	public void addLanguageChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(LANGUAGE_PROPERTY, l);
	}

	public Translator getCurrentTranslator() {
		return translator;
	}

	public List<LangSetting> getAvailableLangs() {
		return Collections.unmodifiableList(langs);
	}

	public String getCurrentLangName() {
		return current.getName();
	}

	public String getCurrentLangEnglishName() {
		return current.getLocale().getDisplayName(Locale.ENGLISH);
	}

	public String getCurrentLangNativeName() {
		return current.getLocale().getDisplayName(current.getLocale());
	}

	public Locale getCurrentLangLocale() {
		return current.getLocale();
	}

	/**
	 * Null when the language names no font.
	 */
	public String getCurrentLangFont() {
		String font = translator.getTransMsg("font", "Language");
		return font == Translator.NOT_FOUND ? null : font;
	}

	/**
	 * Null when the language names no (valid) font size.
	 */
	public Integer getCurrentLangFontSize() {
		String size = translator.getTransMsg("font_size", "Language");
		try {
			return size == Translator.NOT_FOUND ? null : Integer.valueOf(size.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
