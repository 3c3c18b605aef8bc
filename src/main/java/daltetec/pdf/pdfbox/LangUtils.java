/*
 * Converts between OCR language constants and java.util.Locale, and recognizes the five Arabic
 * Unicode blocks.
 */
package daltetec.pdf.pdfbox;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.util.Locale;

class LangUtils {

    static Locale getLanguageLocale(NuanceOcrConfig.NuanceOcrLanguage ocrlang) {
        // Tries the ISO 639-3 code first and falls back to the ISO 639-2/B code when the JDK has
        // no display name for the three-letter code, that is, when the name equals the code.
        Locale loc = new Locale(ocrlang.getISO639_3());
        if (loc.getDisplayLanguage().equals(loc.getISO3Language()))
            loc = new Locale(ocrlang.getISO639_2b());
        return loc;
    }

    static NuanceOcrConfig.NuanceOcrLanguage getOcrLanguage(Locale loc) {
        NuanceOcrConfig.NuanceOcrLanguage nuance = NuanceOcrConfig.NuanceOcrLanguage.LANG_UD;
        try {
            // Looks up the language by the locale's three-letter code; an IllegalArgumentException
            // from an unmatched code yields LANG_UD.
            nuance = NuanceOcrConfig.NuanceOcrLanguage.fromName(loc.getISO3Language());
        } catch (IllegalArgumentException e) {
            nuance = NuanceOcrConfig.NuanceOcrLanguage.LANG_UD;
        }
        return nuance;
    }

    static boolean isArabic(Character.UnicodeBlock ub) {
        return (ub == Character.UnicodeBlock.ARABIC
                || ub == Character.UnicodeBlock.ARABIC_EXTENDED_A
                || ub == Character.UnicodeBlock.ARABIC_SUPPLEMENT
                || ub == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
                || ub == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B);
    }

}
