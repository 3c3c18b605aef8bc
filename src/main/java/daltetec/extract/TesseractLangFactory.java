/*
 * Builds every language setting as a TesseractLangSetting; it uses only name, file, language and
 * country, and drops the variant, locale id and server-file flag.
 */
package daltetec.extract;

import scanclient.util.translate.LangSetting;
import scanclient.util.translate.LangSettingFactory;

public class TesseractLangFactory implements LangSettingFactory {

    @Override
    public LangSetting createLangSetting(String name, String file, String lang, String country, String variant, String localeId, boolean onServerFile) {
        return new TesseractLangSetting(name, file, lang, country);
    }

}
