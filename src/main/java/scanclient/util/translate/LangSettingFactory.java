package scanclient.util.translate;

/**
 * Makes the LangSetting subtype of a language list (GUI languages, OCR languages, ...).
 */
public interface LangSettingFactory {

	LangSetting createLangSetting(String name, String file, String lang, String country, String variant, String localeId, boolean onServerFile);
}
