/*
 * Base for OCR language settings; it fixes the parent's extra arguments and leaves the language id
 * to subclasses.
 */
package daltetec.extract;

import scanclient.util.translate.LangSetting;

public abstract class OCRLangSetting extends LangSetting {

    public OCRLangSetting(String name, String file, String lang, String country) {
        super(name, file, lang, country, null, null, false);
    }

    public abstract String getLanguageId();

}
