/*
 * Loads a fixed set of bundled Noto TrueType fonts into three style groups (Sans, Serif, Mono)
 * once, during class initialisation, and wraps each loaded font in a FontInfo. It then builds
 * lookup tables that pick, for each style and each language id, Unicode block or Unicode script,
 * the font with the highest coverage count. Callers ask for a font by language, code point, block
 * or script. Block and script lookups first override the requested style for the blocks and
 * scripts listed in them, and a code point lookup falls back to another font of the same style
 * when the chosen one lacks the glyph. All state is static; it is filled during initialisation and
 * only read afterwards.
 */
package daltetec.pdf.pdfbox;

import com.miriria.tc.model.object.NuanceOcrConfig.NuanceOcrLanguage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.Character.UnicodeBlock;
import java.lang.Character.UnicodeScript;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.pdf.pdfbox.FontServer.Style;

/**
 * Holds only static state and static methods, so all callers share the same font set and lookup
 * tables.
 */
final class FontRes {
    private static final Logger LOG = LogManager.getLogger(FontRes.class);

    /**
     * List order sets load order, and load order decides both tie-breaks between equally covering
     * fonts and which font findNextBest tries first.
     */
    private static final List<String> fontsSans = new ArrayList<>();
    private static final List<String> fontsSerif = new ArrayList<>();
    private static final List<String> fontsMono = new ArrayList<>();

    /**
     * Holds the fonts that loaded, in load order: the Sans list first, then Serif, then Mono. A
     * font whose resource is missing or fails to parse never appears here.
     */
    private static final List<FontInfo> fonts = new ArrayList<>();
    /**
     * Keyed by getLangMapKey, for example "Sans::12" for language id 12. The value is the font of
     * that style with the highest coverage count for the language.
     */
    private static final Map<String, FontInfo> langToFontMap = new HashMap<>();
    /**
     * Keyed by getBlockMapKey as style name, "::" and block name, for example "Serif::TIBETAN".
     * The value is the best-covering font of that style.
     */
    private static final Map<String, FontInfo> blockToFontMap = new HashMap<>();
    /**
     * Keyed by getScriptMapKey in the same way as the block map, using the Unicode script name in
     * place of the block name.
     */
    private static final Map<String, FontInfo> scriptToFontMap = new HashMap<>();

    // blocks and scripts covered by the loaded fonts
    private static final Set<Character.UnicodeBlock> supportedBlocks = new HashSet<>();
    private static final Set<Character.UnicodeScript> supportedScripts = new HashSet<>();

    static {
        //--- Sans fonts
        fontsSans.add("NotoSans-Regular.ttf");
        fontsSans.add("NotoSansCJK.ttf");
        fontsSans.add("NotoSansThai-Regular.ttf");
        fontsSans.add("NotoSansHebrew-Regular.ttf");
        fontsSans.add("NotoSansBalinese-Regular.ttf");
        fontsSans.add("NotoSansBengali-Regular.ttf");
        fontsSans.add("NotoSansArmenian-Regular.ttf");
        fontsSans.add("NotoSansDevanagari-Regular.ttf");
        fontsSans.add("NotoSansEthiopic-Regular.ttf");
        fontsSans.add("NotoSansGeorgian-Regular.ttf");
        fontsSans.add("NotoSansGrantha-Regular.ttf");
        fontsSans.add("NotoSansGujarati-Regular.ttf");
        fontsSans.add("NotoSansGurmukhi-Regular.ttf");
        fontsSans.add("NotoSansHanunoo-Regular.ttf");
        fontsSans.add("NotoSansJavanese-Regular.ttf");
        fontsSans.add("NotoSansLao-Regular.ttf");
        fontsSans.add("NotoSansOriya-Regular.ttf");
        fontsSans.add("NotoSansKannada-Regular.ttf");
        fontsSans.add("NotoSansKhmer-Regular.ttf");
        fontsSans.add("NotoSansMalayalam-Regular.ttf");
        fontsSans.add("NotoSansMyanmar-Regular.ttf");
        fontsSans.add("NotoSansSinhala-Regular.ttf");
        fontsSans.add("NotoSansTamil-Regular.ttf");
        fontsSans.add("NotoSansArabic-Regular.ttf");
        fontsSans.add("NotoSansCoptic-Regular.ttf");

        fontsSans.add("NotoSansAdlam-Regular.ttf");
        fontsSans.add("NotoSansAnatolianHieroglyphs-Regular.ttf");
        fontsSans.add("NotoSansAvestan-Regular.ttf");
        fontsSans.add("NotoSansBassaVah-Regular.ttf");
        fontsSans.add("NotoSansBatak-Regular.ttf");
        fontsSans.add("NotoSansBamum-Regular.ttf");
        fontsSans.add("NotoSansBhaiksuki-Regular.ttf");
        fontsSans.add("NotoSansBrahmi-Regular.ttf");
        fontsSans.add("NotoSansBuginese-Regular.ttf");
        fontsSans.add("NotoSansBuhid-Regular.ttf");
        fontsSans.add("NotoSansCarian-Regular.ttf");
        fontsSans.add("NotoSansChakma-Regular.ttf");
        fontsSans.add("NotoSansCham-Regular.ttf");
        fontsSans.add("NotoSansCherokee-Regular.ttf");
        fontsSans.add("NotoSansDeseret-Regular.ttf");
        fontsSans.add("NotoSansEgyptianHieroglyphs-Regular.ttf");
        fontsSans.add("NotoSansElbasan-Regular.ttf");
        fontsSans.add("NotoSansGlagolitic-Regular.ttf");
        fontsSans.add("NotoSansGothic-Regular.ttf");
        fontsSans.add("NotoSansGunjalaGondi-Regular.ttf");
        fontsSans.add("NotoSansHanifiRohingya-Regular.ttf");
        fontsSans.add("NotoSansHatran-Regular.ttf");
        fontsSans.add("NotoSansImperialAramaic-Regular.ttf");
        fontsSans.add("NotoSansIndicSiyaqNumbers-Regular.ttf");
        fontsSans.add("NotoSansInscriptionalParthian-Regular.ttf");
        fontsSans.add("NotoSansInscriptionalPahlavi-Regular.ttf");
        fontsSans.add("NotoSansKaithi-Regular.ttf");
        fontsSans.add("NotoSansKayahLi-Regular.ttf");
        fontsSans.add("NotoSansMongolian-Regular.ttf");
        fontsSans.add("NotoSansSundanese-Regular.ttf");
        fontsSans.add("NotoSansSyriac-Regular.ttf");
        fontsSans.add("NotoSansTagalog-Regular.ttf");
        fontsSans.add("NotoSansTaiLe-Regular.ttf");
        fontsSans.add("NotoSansTamilSupplement-Regular.ttf");
        fontsSans.add("NotoSansTaiTham-Regular.ttf");
        fontsSans.add("NotoSansTaiViet-Regular.ttf");
        fontsSans.add("NotoSansTelugu-Regular.ttf");
        fontsSans.add("NotoSansThaana-Regular.ttf");

        //--- Serif fonts
        fontsSerif.add("NotoSerif-Regular.ttf");
        fontsSerif.add("NotoSerifCJK.ttf");
        fontsSerif.add("NotoSerifThai-Regular.ttf");
        fontsSerif.add("NotoSerifHebrew-Regular.ttf");
        // Kept under Serif because getFontByBlock sends the musical-notation blocks to the Serif
        // style. A font registered under another style would never be reached for them by a block
        // lookup, nor by findNextBest.
        fontsSerif.add("NotoMusic-Regular.ttf");

        // These four match the AHOM, DOGRA, TIBETAN and YEZIDI entries that getFontByBlock and
        // getFontByScript force to Serif.
        fontsSerif.add("NotoSerifAhom-Regular.ttf");
        fontsSerif.add("NotoSerifDogra-Regular.ttf");
        fontsSerif.add("NotoSerifTibetan-Regular.ttf");
        fontsSerif.add("NotoSerifYezidi-Regular.ttf");

        //--- Mono fonts
        fontsMono.add("NotoSansMono-Regular.ttf");
        fontsMono.add("NotoSansMonoCJK.ttf");
        // Kept under Mono because getFontByBlock sends EMOTICONS and the pictograph blocks to the
        // Mono style.
        fontsMono.add("NotoEmoji-Regular.ttf");

        // Kept under Mono because getFontByBlock sends the math, arrow and symbol blocks to the
        // Mono style.
        fontsMono.add("NotoSansMath-Regular.ttf");
        fontsMono.add("NotoSansSymbols-Regular.ttf");
        fontsMono.add("NotoSansSymbols2-Regular.ttf");

        // Class initialization runs this once, and the JVM makes the result visible to every
        // thread, so the lists, maps and sets are only read afterwards. A font that fails to load
        // is skipped; the maps are built from the fonts that loaded.
        try {
            loadFonts();
        } catch (IOException ex) {
            LOG.error("Unable to initialize font resources", ex);
        }
    }

    /**
     * Every font is loaded before any map is built, because each populate step compares candidates
     * across the whole fonts list.
     */
    private static void loadFonts() throws IOException {
        LOG.debug("Processing 'Sans' fonts");
        for(String f : fontsSans) {
            loadAndProcessFont(f, Style.Sans);
        }
        LOG.debug("Processing 'Serif' fonts");
        for(String f : fontsSerif) {
            loadAndProcessFont(f, Style.Serif);
        }
        LOG.debug("Processing 'Mono' fonts");
        for(String f : fontsMono) {
            loadAndProcessFont(f, Style.Mono);
        }

        // The three maps are independent of each other, so their order here does not matter.
        populateBestLanguageToFontMap();
        populateBlockMap();
        populateScriptMap();
        // Runs last, after the populate steps have finished reading each FontInfo's langMap,
        // blockMap and scriptMap.
        cleanUp();
    }

    /**
     * A font that cannot be loaded is left out with a warning; the scripts only it covers get no
     * font.
     */
    private static void loadAndProcessFont(String f, Style style) {
        try {
            // loadFontRes wraps every failure with the file name, so the warning below names the
            // font that was left out.
            processFont(loadFontRes(f), style);
        } catch (IOException ex) {
            LOG.warn("Font resource left out: {}", ex.getMessage());
        }
    }

    private static void processFont(TrueTypeFont ttf, Style style) throws IOException {
        LOG.trace("Adding font {}", ttf.getName());
        // Reached only if the FontInfo constructor returns normally. If it throws IOException, the
        // font is not added and the caller logs it as left out.
        fonts.add(new FontInfo(ttf, style));
    }

    /**
     * For each (style, language) pair, keeps the font whose langMap count is highest. Fonts are
     * visited in load order and a later font must strictly exceed the current count, so ties go to
     * the earlier font.
     */
    private static void populateBestLanguageToFontMap() {
        LOG.debug("Populating style/language to font map");
        // find best matches
        for (FontInfo fi : fonts) {
            // HashMap<Integer, Integer>
            for (Map.Entry<Integer, Integer> entry : fi.langMap.entrySet()) {
                int lang = entry.getKey();
                int candidate = entry.getValue();
                Style style = fi.getStyle();
                String key = getLangMapKey(style, lang);
                // for each language we will get the font with
                // the highest coverage by using the Style
                FontInfo f = langToFontMap.get(key);
                // A first candidate with count 0 is not stored, so the key stays absent and
                // getFontByLang returns null for that pair until a font with a positive count is
                // seen.
                if (f == null) {
                    if (candidate > 0) {
                        //found candidate
                        langToFontMap.put(key, fi);
                        LOG.trace("Set {} default for {}/{} (lng: {}, cvg:{})%n", fi.getFname(), style, NuanceOcrLanguage.getByCsdkId(lang).name(), lang, candidate);
                    }
                } else {
                    // The unboxing cannot hit a missing entry. f was stored under this key only
                    // while iterating its own langMap entry for lang, and the style is part of the
                    // key.
                    int have = f.langMap.get(lang);
                    // Worked example: two Sans fonts with counts 80 and 80 leave the first in
                    // place; a third with 95 replaces it. A Serif font with 95 goes under its own
                    // "Serif::" key and does not compete.
                    if (candidate > have) {
                        langToFontMap.put(key, fi);
                        LOG.trace("Replaced {} default for {}/{} (lng: {}, cvg:{})%n", fi.getFname(), style, NuanceOcrLanguage.getByCsdkId(lang).name(), lang, candidate);
                    } else if (candidate > 0) {
                        LOG.trace("Rejected {} for {}/{} (lng: {}, cvg:{} < {})%n", fi.getFname(), style, NuanceOcrLanguage.getByCsdkId(lang).name(), lang, candidate, have);
                    }
                }
            }
        }
    }

    /**
     * Uses the same best-coverage rule as the language map, applied to each font's blockMap.
     */
    private static void populateBlockMap() {
        LOG.debug("Populating block to font map");
        // find best matches
        for (FontInfo fi : fonts) {
            // HashMap<UnicodeBlock, Integer>
            for (Map.Entry<UnicodeBlock, Integer> entry : fi.blockMap.entrySet()) {
                UnicodeBlock ub = entry.getKey();
                // if not already in the set of blocks we support, add it...
                supportedBlocks.add(ub);
                int candidate = entry.getValue();
                Style style = fi.getStyle();
                String key = getBlockMapKey(style, ub);
                // for each block we will get the font with
                // the highest coverage by using the Style
                FontInfo f = blockToFontMap.get(key);
                if (f == null) {
                    if (candidate > 0) {
                        //found candidate
                        blockToFontMap.put(key, fi);
                    }
                } else {
                    // The unboxing is safe for the same reason as in the language map: f entered
                    // this key only through its own blockMap entry for ub.
                    int have = f.blockMap.get(ub);
                    if (candidate > have) {
                        blockToFontMap.put(key, fi);
                    }
                }
            }
        }
    }

    /**
     * Uses the same best-coverage rule again, applied to each font's scriptMap.
     */
    private static void populateScriptMap() {
        LOG.debug("Populating script to font map");
        // find best matches
        for (FontInfo fi : fonts) {
            // HashMap<UnicodeScript, Integer>
            for (Map.Entry<UnicodeScript, Integer> entry : fi.scriptMap.entrySet()) {
                UnicodeScript us = entry.getKey();
                // if not already in the set of scripts we support, add it...
                supportedScripts.add(us);
                int candidate = entry.getValue();
                Style style = fi.getStyle();
                String key = getScriptMapKey(style, us);
                // for each script we will get the font with
                // the highest coverage by using the Style
                FontInfo f = scriptToFontMap.get(key);
                if (f == null) {
                    if (candidate > 0) {
                        //found candidate
                        scriptToFontMap.put(key, fi);
                    }
                } else {
                    int have = f.scriptMap.get(us);
                    if (candidate > have) {
                        scriptToFontMap.put(key, fi);
                    }
                }
            }
        }
    }

    /**
     * Called once, after all lookup maps are built.
     */
    private static void cleanUp() {
        fonts.forEach(p -> p.cleanUp());
    }

    /**
     * Answers from the set built during class initialisation. If no font loaded, the set is empty
     * and every call returns false.
     */
    public static boolean supportsBlock(Character.UnicodeBlock block) {
        return  supportedBlocks.contains(block);
    }

    public static boolean supportsScript(Character.UnicodeScript script) {
        return  supportedScripts.contains(script);
    }

    /**
     * Looks up the exact style and language key with no style override and no fallback, so it
     * returns null whenever that style has no font with a positive count for the language.
     */
    static TrueTypeFont getFontByLang(Style style, int lang) {
        FontInfo f = langToFontMap.get(getLangMapKey(style, lang));
        return f == null ? null : f.getFont();
    }

    /**
     * Resolves the code point's block, lets getFontByBlock apply any style override, and then
     * checks that the chosen font really has the code point.
     */
    static FontInfo getFontByCodepoint(Style style, int cp) {
        // get block for codepoint
        UnicodeBlock ub = Character.UnicodeBlock.of(cp);
        if (ub == null) {
            // unassigned codepoint, no block to look up
            return null;
        }
        FontInfo f = getFontByBlock(style, ub);
        if (f != null) {
            // Worked example: requesting Serif for a Devanagari code point is redirected to Sans.
            // If the Sans font chosen for DEVANAGARI lacks the code point, the search continues
            // among the other Sans fonts.
            return f.supports(cp) ? f : findNextBest(cp, f);
        }
        return null;
    }

    /**
     * Scans the fonts list in load order and returns the first match, so the result depends on the
     * order of the style lists at the top of the class.
     */
    private static FontInfo findNextBest(int cp, FontInfo f) {
        // try to find a replacement if the ones chosen by
        // the Style/Block does not supports the codepoint
        // return the first one found rather than the best
        for (FontInfo f2 : fonts) {
            // The identity check skips the font that already failed. Matching on f's style means
            // the search stays within the style chosen after getFontByBlock's override, not the
            // style the caller asked for.
            if (f != f2 && f2.getStyle() == f.getStyle() && f2.supports(cp)) {
                return f2;
            }
        }

        LOG.warn("Unable to find a valid backup font for {} style and codepoint {}", f.getStyle(), cp);
        return null;
    }

    /**
     * Some blocks have a fixed style whatever the caller asks for; every other block keeps the
     * requested style. The lookup is then a single exact-key read of blockToFontMap.
     */
    static FontInfo getFontByBlock(Style style, UnicodeBlock ub) {
        // override the requested style for blocks with a preferred style
        if (LangUtils.isArabic(ub)) {
            style = Style.Sans;
        } else if ((ub == UnicodeBlock.HEBREW  ||
                    ub == UnicodeBlock.THAI) && style == Style.Mono) {
            // no Mono font for these blocks
            style = Style.Sans;
        } else if (ub == UnicodeBlock.ADLAM  ||
                   // Script blocks
                   ub == UnicodeBlock.ANATOLIAN_HIEROGLYPHS  ||
                   ub == UnicodeBlock.ARMENIAN  ||
                   ub == UnicodeBlock.AVESTAN  ||
                   ub == UnicodeBlock.BALINESE  ||
                   ub == UnicodeBlock.BASSA_VAH  ||
                   ub == UnicodeBlock.BATAK  ||
                   ub == UnicodeBlock.BENGALI  ||
                   ub == UnicodeBlock.BAMUM  ||
                   ub == UnicodeBlock.BAMUM_SUPPLEMENT  ||
                   ub == UnicodeBlock.BHAIKSUKI  ||
                   ub == UnicodeBlock.BRAHMI  ||
                   ub == UnicodeBlock.BUGINESE  ||
                   ub == UnicodeBlock.BUHID  ||
                   ub == UnicodeBlock.CARIAN  ||
                   ub == UnicodeBlock.CHAKMA  ||
                   ub == UnicodeBlock.CHAM  ||
                   ub == UnicodeBlock.CHEROKEE  ||
                   ub == UnicodeBlock.CHEROKEE_SUPPLEMENT  ||
                   // numbers
                   ub == UnicodeBlock.COMMON_INDIC_NUMBER_FORMS  ||
                   ub == UnicodeBlock.COPTIC  ||
                   ub == UnicodeBlock.COPTIC_EPACT_NUMBERS  ||
                   ub == UnicodeBlock.DESERET  ||
                   ub == UnicodeBlock.DEVANAGARI  ||
                   ub == UnicodeBlock.DEVANAGARI_EXTENDED  ||
                   ub == UnicodeBlock.EGYPTIAN_HIEROGLYPHS  ||
                   ub == UnicodeBlock.EGYPTIAN_HIEROGLYPH_FORMAT_CONTROLS  ||
                   ub == UnicodeBlock.ELBASAN  ||
                   ub == UnicodeBlock.ETHIOPIC  ||
                   ub == UnicodeBlock.ETHIOPIC_EXTENDED  ||
                   ub == UnicodeBlock.ETHIOPIC_EXTENDED_A  ||
                   ub == UnicodeBlock.ETHIOPIC_SUPPLEMENT  ||
                   ub == UnicodeBlock.GEORGIAN  ||
                   ub == UnicodeBlock.GEORGIAN_EXTENDED  ||
                   ub == UnicodeBlock.GEORGIAN_SUPPLEMENT  ||
                   ub == UnicodeBlock.GLAGOLITIC  ||
                   ub == UnicodeBlock.GLAGOLITIC_SUPPLEMENT  ||
                   ub == UnicodeBlock.GOTHIC  ||
                   ub == UnicodeBlock.GRANTHA  ||
                   ub == UnicodeBlock.GUJARATI  ||
                   ub == UnicodeBlock.GUNJALA_GONDI  ||
                   ub == UnicodeBlock.GURMUKHI  ||
                   ub == UnicodeBlock.HANIFI_ROHINGYA  ||
                   ub == UnicodeBlock.HANUNOO  ||
                   ub == UnicodeBlock.HATRAN  ||
                   ub == UnicodeBlock.IMPERIAL_ARAMAIC  ||
                   // numbers
                   ub == UnicodeBlock.INDIC_SIYAQ_NUMBERS  ||
                   // more Script Blocks
                   ub == UnicodeBlock.INSCRIPTIONAL_PAHLAVI  ||
                   ub == UnicodeBlock.INSCRIPTIONAL_PARTHIAN  ||
                   ub == UnicodeBlock.JAVANESE  ||
                   ub == UnicodeBlock.KAITHI  ||
                   ub == UnicodeBlock.KANNADA  ||
                   ub == UnicodeBlock.KAYAH_LI  ||
                   ub == UnicodeBlock.KHMER  ||
                   ub == UnicodeBlock.LAO  ||
                   ub == UnicodeBlock.MALAYALAM  ||
                   ub == UnicodeBlock.MONGOLIAN  ||
                   ub == UnicodeBlock.MONGOLIAN_SUPPLEMENT  ||
                   ub == UnicodeBlock.MYANMAR  ||
                   ub == UnicodeBlock.MYANMAR_EXTENDED_A  ||
                   ub == UnicodeBlock.MYANMAR_EXTENDED_B  ||
                   ub == UnicodeBlock.ORIYA ||
                   ub == UnicodeBlock.SINHALA ||
                   ub == UnicodeBlock.SINHALA_ARCHAIC_NUMBERS ||
                   ub == UnicodeBlock.SUNDANESE  ||
                   ub == UnicodeBlock.SUNDANESE_SUPPLEMENT  ||
                   ub == UnicodeBlock.SYRIAC  ||
                   ub == UnicodeBlock.TAGALOG  ||
                   ub == UnicodeBlock.TAI_LE  ||
                   ub == UnicodeBlock.TAI_THAM  ||
                   ub == UnicodeBlock.TAI_VIET  ||
                   ub == UnicodeBlock.TAMIL  ||
                   ub == UnicodeBlock.TELUGU  ||
                   ub == UnicodeBlock.THAANA  ||
                   ub == UnicodeBlock.VEDIC_EXTENSIONS  ||
                   ub == UnicodeBlock.ALPHABETIC_PRESENTATION_FORMS) {
            // The blocks listed in this condition go to Sans for any requested style.
            style = Style.Sans;
        } else if (ub == UnicodeBlock.LATIN_EXTENDED_D  ||
                   ub == UnicodeBlock.ALCHEMICAL_SYMBOLS  ||  // 1F700–1F77F Symbols
                   ub == UnicodeBlock.ANCIENT_GREEK_NUMBERS  ||    // 10140–1018F Symbols
                   ub == UnicodeBlock.ANCIENT_SYMBOLS  ||          // 10190–101CF Symbols
                   ub == UnicodeBlock.BRAILLE_PATTERNS ||          //  2800–28FF Symbols
                   ub == UnicodeBlock.CHESS_SYMBOLS  ||            // 1FA00–1FA6F Symbols, Playing piece icons
                   ub == UnicodeBlock.COUNTING_ROD_NUMERALS  ||    // 1D360–1D37F Symbols
                   ub == UnicodeBlock.SYMBOLS_AND_PICTOGRAPHS_EXTENDED_A  || // 1FA70–1FAFF Symbols
                   ub == UnicodeBlock.VARIATION_SELECTORS  ||
                   ub == UnicodeBlock.TRANSPORT_AND_MAP_SYMBOLS  ||// 1F680–1F6FF Symbols, Vehicle and transport icons
                   ub == UnicodeBlock.PLAYING_CARDS  ||            // 1F0A0–1F0FF Symbols, Playing card images
                   ub == UnicodeBlock.DINGBATS  ||                 // 2700–27BF
                   ub == UnicodeBlock.DOMINO_TILES  ||             // 1F030–1F09F Symbols, Domino tile images
                   ub == UnicodeBlock.EMOTICONS  ||                // 1F600–1F64F Symbols, Smileys and people
                   ub == UnicodeBlock.MAYAN_NUMERALS  ||           // 1D2E0–1D2FF Symbols
                   ub == UnicodeBlock.MAHJONG_TILES  ||            // 1F000–1F02F Symbols, Mahjong tile images
                   ub == UnicodeBlock.MISCELLANEOUS_SYMBOLS  ||    //  2600–26FF Symbols
                   ub == UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_PICTOGRAPHS  ||// 1F300–1F5FF Symbols
                   ub == UnicodeBlock.OPTICAL_CHARACTER_RECOGNITION  || //  2440–245F Symbols, Optical character recognition
                   ub == UnicodeBlock.PHAISTOS_DISC  ||
                   ub == UnicodeBlock.RUMI_NUMERAL_SYMBOLS  ||     // 10E60–10E7F Symbols
                   ub == UnicodeBlock.SUPPLEMENTAL_ARROWS_C  ||    // 1F800–1F8FF Symbols
                   ub == UnicodeBlock.SUPPLEMENTAL_SYMBOLS_AND_PICTOGRAPHS  || // 1F900–1F9FF Symbols
                   ub == UnicodeBlock.SYMBOLS_FOR_LEGACY_COMPUTING ||// 1FB00–1FBFF Symbols
                   ub == UnicodeBlock.TAGS ||
                   ub == UnicodeBlock.TAI_XUAN_JING_SYMBOLS ||     // 1D300–1D35F Symbols
                   ub == UnicodeBlock.GEOMETRIC_SHAPES_EXTENDED ||
                   ub == UnicodeBlock.SUPPLEMENTAL_PUNCTUATION ||
                   ub == UnicodeBlock.COMBINING_DIACRITICAL_MARKS_SUPPLEMENT ||
                   ub == UnicodeBlock.COMBINING_DIACRITICAL_MARKS_EXTENDED ||
                   ub == UnicodeBlock.GEOMETRIC_SHAPES ||
                   ub == UnicodeBlock.MISCELLANEOUS_TECHNICAL ||
                   ub == UnicodeBlock.ORNAMENTAL_DINGBATS ||
                   // Math
                   ub == UnicodeBlock.ARABIC_MATHEMATICAL_ALPHABETIC_SYMBOLS ||
                   ub == UnicodeBlock.ARROWS ||
                   ub == UnicodeBlock.COMBINING_MARKS_FOR_SYMBOLS ||
                   ub == UnicodeBlock.MATHEMATICAL_ALPHANUMERIC_SYMBOLS ||
                   ub == UnicodeBlock.MATHEMATICAL_OPERATORS ||
                   ub == UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_A ||
                   ub == UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_B ||
                   ub == UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS ||
                   ub == UnicodeBlock.SUPPLEMENTAL_ARROWS_A ||
                   ub == UnicodeBlock.SUPPLEMENTAL_ARROWS_B ||
                   ub == UnicodeBlock.YIJING_HEXAGRAM_SYMBOLS ||
                   ub == UnicodeBlock.SUPPLEMENTAL_MATHEMATICAL_OPERATORS) {

            // Symbol, pictograph, math and arrow blocks go to Mono for any requested style.
            style = Style.Mono;

        } else if (ub == UnicodeBlock.AHOM  ||
                   ub == UnicodeBlock.ANCIENT_GREEK_MUSICAL_NOTATION  ||
                   ub == UnicodeBlock.BYZANTINE_MUSICAL_SYMBOLS  ||
                   ub == UnicodeBlock.MUSICAL_SYMBOLS  ||
                   ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS  ||
                   ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_F  ||
                   ub == UnicodeBlock.DOGRA  ||
                   ub == UnicodeBlock.TIBETAN  ||               // digits 0F20–0F29
                   ub == UnicodeBlock.YEZIDI  ||
                   ub == UnicodeBlock.BOPOMOFO) {

            // The following blocks are handled by Serif
            style = Style.Serif;
        }

        // Worked example: a Serif request for BASIC_LATIN matches no branch, so the key is
        // "Serif::BASIC_LATIN". Null is returned when no Serif font has a positive count for that
        // block.
        String key = getBlockMapKey(style, ub);
        return blockToFontMap.get(key);
    }

    // try to find font by Unicode script
    static FontInfo getFontByScript(Style style, UnicodeScript us) {
        // these scripts are handled by Sans
        if (us == UnicodeScript.ADLAM           ||
            us == UnicodeScript.ANATOLIAN_HIEROGLYPHS         ||
            us == UnicodeScript.ARABIC          ||
            us == UnicodeScript.ARMENIAN        ||
            us == UnicodeScript.AVESTAN         ||
            us == UnicodeScript.BALINESE        ||
            us == UnicodeScript.BAMUM           ||
            us == UnicodeScript.BASSA_VAH       ||
            us == UnicodeScript.BATAK           ||
            us == UnicodeScript.BENGALI         ||
            us == UnicodeScript.BHAIKSUKI       ||
            us == UnicodeScript.BRAHMI          ||
            us == UnicodeScript.BUGINESE        ||
            us == UnicodeScript.BUHID           ||
            us == UnicodeScript.CARIAN          ||
            us == UnicodeScript.CHAKMA          ||
            us == UnicodeScript.CHAM            ||
            us == UnicodeScript.CHEROKEE        ||
            us == UnicodeScript.COPTIC          ||
            us == UnicodeScript.DESERET         ||
            us == UnicodeScript.DEVANAGARI      ||
            us == UnicodeScript.EGYPTIAN_HIEROGLYPHS          ||
            us == UnicodeScript.ELBASAN         ||
            us == UnicodeScript.ETHIOPIC        ||
            us == UnicodeScript.GEORGIAN        ||
            us == UnicodeScript.GLAGOLITIC      ||
            us == UnicodeScript.GOTHIC          ||
            us == UnicodeScript.GRANTHA         ||
            us == UnicodeScript.GUJARATI        ||
            us == UnicodeScript.GUNJALA_GONDI   ||
            us == UnicodeScript.GURMUKHI        ||
            us == UnicodeScript.HANIFI_ROHINGYA ||
            us == UnicodeScript.HANUNOO         ||
            us == UnicodeScript.HATRAN          ||
            us == UnicodeScript.IMPERIAL_ARAMAIC          ||
            us == UnicodeScript.INSCRIPTIONAL_PAHLAVI     ||
            us == UnicodeScript.INSCRIPTIONAL_PARTHIAN    ||
            us == UnicodeScript.JAVANESE        ||
            us == UnicodeScript.KAITHI          ||
            us == UnicodeScript.KANNADA         ||
            us == UnicodeScript.KAYAH_LI        ||
            us == UnicodeScript.KHMER           ||
            us == UnicodeScript.LAO             ||
            us == UnicodeScript.MALAYALAM       ||
            us == UnicodeScript.MONGOLIAN       ||
            us == UnicodeScript.MYANMAR         ||
            us == UnicodeScript.ORIYA           ||
            us == UnicodeScript.SINHALA         ||
            us == UnicodeScript.SUNDANESE       ||
            us == UnicodeScript.SYRIAC          ||
            us == UnicodeScript.TAGALOG         ||
            us == UnicodeScript.TAI_LE          ||
            us == UnicodeScript.TAI_THAM        ||
            us == UnicodeScript.TAI_VIET        ||
            us == UnicodeScript.TAMIL           ||
            us == UnicodeScript.TELUGU          ||
            us == UnicodeScript.THAANA) {
            // ARABIC appears here as a script, while getFontByBlock handles Arabic through
            // LangUtils.isArabic.
            style = Style.Sans;

        } else if (us == UnicodeScript.AHOM     ||
                   us == UnicodeScript.DOGRA    ||
                   us == UnicodeScript.TIBETAN  ||
                   us == UnicodeScript.YEZIDI) {

            // these scripts use Serif
            style = Style.Serif;

        } else if (us == UnicodeScript.BRAILLE) {

            // Braille uses Mono
            style = Style.Mono;
        }

        // Scripts not listed keep the requested style, for example "Mono::LATIN" for a Mono
        // request.
        String key = getScriptMapKey(style, us);
        return scriptToFontMap.get(key);
    }

    // loads a font from the bundled resources
    static TrueTypeFont loadFontRes(String filename) throws IOException {
        try {
            // A relative name resolves against this class's package, so files are expected under
            // daltetec/pdf/pdfbox/resources on the class path.
            URL res = FontRes.class.getResource("resources/" + filename);
            if (res != null) {
                return loadFont(res);
            } else {
                // This exception is thrown inside the try, so the catch below wraps it as well.
                // Callers always receive the outer message naming the file, with the detail kept
                // as the cause.
                throw new IOException("Font resource not found: " + filename);
            }
        } catch (IOException ex) {
            throw new IOException(String.format("Failer to load font resource '%s'", filename), ex);
        }
    }

    /**
     * Returns a read-only view of the live list, not a copy.
     */
    static List<FontInfo> getFonts() {
        return Collections.unmodifiableList(fonts);
    }

    static FontInfo getFont(String name) {
        // Compares case-insensitively and returns the first match in load order, or null when no
        // loaded font has that name.
        return fonts.stream().filter(f -> f.getFname().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Parses one font from a URL, using the TTFParser settings explained below.
     */
    private static TrueTypeFont loadFont(final URL url) throws IOException {
        // tables are read when first used: FontBox 2.0 cannot read the GSUB table of some current Noto fonts
        TTFParser tp = new TTFParser(false, true);
        // try-with-resources closes the stream as soon as parse returns or throws.
        try (InputStream is = url.openStream()) {
            return tp.parse(is);
        }
    }

    private static String getLangMapKey(Style style, int lang) {
        // The style name is part of the key so that one language can map to a different font in
        // each style. Worked example: Mono and language id 3 give "Mono::3".
        return style.name() + "::" + lang;
    }

    private static String getBlockMapKey(Style style, UnicodeBlock ub) {
        return style.name() + "::" + ub.toString();
    }

    private static String getScriptMapKey(Style style, UnicodeScript us) {
        return style.name() + "::" + us.toString();
    }
}
