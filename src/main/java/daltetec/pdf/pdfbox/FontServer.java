/*
 * Gives callers font lookups that are passed straight to the static methods of FontRes, by style
 * with either a language number or a code point. It also reports whether a code point's Unicode
 * block is supported, and whether a block is one of five Arabic blocks.
 */
package daltetec.pdf.pdfbox;

import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class FontServer {

    private static final Logger LOG = LogManager.getLogger(FontServer.class);

    private static final String[] rtlScripts = {
            "Adlm",
            "Arab",
            "Armi",
            "Avst",
            "Cprt",
            "Elym",
            "Hatr",
            "Hebr",
            "Hung",
            "Khar",
            "Lydi",
            "Mand",
            "Mani",
            "Mend",
            "Merc",
            "Mero",
            "Narb",
            "Nbat",
            "Nkoo",
            "Orkh",
            "Palm",
            "Phli",
            "Phlp",
            "Phlv",
            "Phnx",
            "Prti",
            "Rohg",
            "Samr",
            "Sarb",
            "Sogd",
            "Sogo",
            "Syrc",
            "Thaa"
    };

    private static final String[] ttbScripts = {
            "Mong",
            "Phag",
            "Sgnw"
    };

    /**
     * Mode has a single constant, so every instance carries Resource.
     */
    private enum Mode {Resource}

    public enum Style {Serif, Sans, Mono}

    private final Mode mode;

    /**
     * Private, so fromResources is the only way to get an instance.
     */
    private FontServer(Mode mode) {
        this.mode = mode;
    }

    public static FontServer fromResources() {
        return new FontServer(Mode.Resource);
    }

    public Mode getMode() {
        return mode;
    }

    @Deprecated
    public TrueTypeFont getFontByLanguage(FontServer.Style style, int lang) {
        return FontRes.getFontByLang(style, lang);
    }

    public static FontInfo getFontByCodepoint(FontServer.Style style, int cp) {
        return FontRes.getFontByCodepoint(style, cp);
    }

    public static boolean isCodepointSupported(int cp) {
        // Character.UnicodeBlock.of throws IllegalArgumentException for an invalid code point and
        // returns null for one outside every block; support is decided per whole block, not per
        // code point.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
        return FontRes.supportsBlock(block);
    }

    static boolean isArabic(Character.UnicodeBlock ub){
        // A null block matches none of the five constants and gives false.
        return ub == Character.UnicodeBlock.ARABIC
                || ub == Character.UnicodeBlock.ARABIC_SUPPLEMENT
                || ub == Character.UnicodeBlock.ARABIC_EXTENDED_A
                || ub == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
                || ub == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B;
    }

}
