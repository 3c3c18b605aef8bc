package scanclient.util.translate;

import java.util.Locale;

/**
 * One available language: its display name, the file holding its texts and its locale.
 */
public class LangSetting {

	protected String name;
	protected String file;
	protected Locale locale;
	protected boolean onServerFile;

	/**
	 * localeId (a language tag such as "pt-BR") wins over lang/country/variant when given.
	 * onServerFile: the file is fetched from the server rather than read locally.
	 */
	public LangSetting(String name, String file, String lang, String country, String variant, String localeId, boolean onServerFile) {
		this.name = name;
		this.file = file;
		this.locale = localeId != null && !localeId.isEmpty() ? Locale.forLanguageTag(localeId)
				: new Locale(lang != null ? lang : "", country != null ? country : "", variant != null ? variant : "");
		this.onServerFile = onServerFile;
	}

	public String getName() {
		return name;
	}

	public String getFile() {
		return file;
	}

	public Locale getLocale() {
		return locale;
	}

	@Override
	public String toString() {
		return name;
	}
}
