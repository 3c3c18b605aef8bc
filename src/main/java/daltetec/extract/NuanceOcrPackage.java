/*
 * Decides which OCR languages each package level enables, sorting languages into Asian, Arabic and
 * basic groups. None enables nothing, every other level enables the basic group, and the Asian and
 * Arabic groups are on only for the levels that name them. getPackageLanguages filters the full
 * language list through isLanguageEnabled.
 */
package daltetec.extract;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public enum NuanceOcrPackage {

    None,

    BasicNoAsian,

    BasicWithAsian,

    BasicWithArabic,

    /**
     * Includes Basic + Asia + Arabic
     */
    BasicWithAsianArabic;


    private boolean isBasicEnabled() {
        return this != None;
    }

    private boolean isAsianEnabled() {
        return this == BasicWithAsian || this == BasicWithAsianArabic;
    }

    private boolean isArabicEnabled() {
        return this == BasicWithArabic || this == BasicWithAsianArabic;
    }

    @SuppressWarnings("unchecked")
    public List<NuanceOcrConfig.NuanceOcrLanguage> getPackageLanguages() {
        List<NuanceOcrConfig.NuanceOcrLanguage> languages = new ArrayList<>();

        // The cast through List<?> retypes the list from getAllLanguages; the unchecked warning it
        // causes is suppressed on the method.
        for (NuanceOcrConfig.NuanceOcrLanguage language : (List<NuanceOcrConfig.NuanceOcrLanguage>) (List<?>) NuanceOcrConfig.NuanceOcrLanguage.getAllLanguages()) {
            if (isLanguageEnabled(language)) languages.add(language);
        }

        return languages;
    }

    /**
     * The Asian test runs first, then the check for Arabic, and every other language counts as
     * basic. Example: BasicWithArabic gives true for LANG_ARA and false for an Asian language.
     */
    public boolean isLanguageEnabled(NuanceOcrConfig.NuanceOcrLanguage ocrLanguage) {
        if (ocrLanguage.isAsian()) {
            return isAsianEnabled();
        }
        else if (ocrLanguage == NuanceOcrConfig.NuanceOcrLanguage.LANG_ARA) {
            return isArabicEnabled();
        }
        else {
            // Basic language
            return isBasicEnabled();
        }
    }

    /**
     * Turns the numeric id into a language, then applies the same group rules.
     */
    public boolean isLanguageEnabled(int csdkLangId) {
        NuanceOcrConfig.NuanceOcrLanguage language = NuanceOcrConfig.NuanceOcrLanguage.getByCsdkId(csdkLangId);
        return isLanguageEnabled(language);
    }

}
