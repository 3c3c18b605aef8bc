/*
 * Builds static tables at class load time that link Unicode code points to their blocks and
 * scripts, scripts to the blocks they occur in, and OCR language ids to locales and scripts. The
 * static initializer first scans three code point ranges through mapRange. It then keeps only
 * language ids whose locale has a real display name and maps back to the same id, and finally
 * drops ids for which ICU lists no script. FontUtils iterates the keys of blockToCPs and
 * scriptToCPs and asks getBlockChars and getScriptChars for sorted int arrays, which are built on
 * first request and cached. The other methods are lookups over these maps or console dumps.
 */
package daltetec.pdf.pdfbox;

import com.ibm.icu.lang.UScript;
import com.ibm.icu.util.ULocale;
import com.miriria.tc.model.object.NuanceOcrConfig;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.fontbox.ttf.TrueTypeFont;

public class LangMapper {

    /**
     * Lists hold only code points accepted by FontUtils.isAcceptedCP, added in ascending order
     * because each range is scanned upward.
     */
    static final Map<Character.UnicodeBlock, List<Integer>> blockToCPs = new HashMap<Character.UnicodeBlock, List<Integer>>();
    /**
     * Leaves out UNKNOWN and INHERITED; a code point has one script, so the lists never share
     * entries.
     */
    static final Map<Character.UnicodeScript, List<Integer>> scriptToCPs = new HashMap<Character.UnicodeScript, List<Integer>>();

    /**
     * Each script lists its blocks once each, in the order their first code point was met.
     */
    private static final Map<Character.UnicodeScript, List<Character.UnicodeBlock>> scriptToBlocks = new HashMap<Character.UnicodeScript, List<Character.UnicodeBlock>>();
    /**
     * After class loading, holds only ids that passed the round-trip test and have at least one
     * script.
     */
    private static final Map<Integer, Locale> csdkToLocale = new HashMap<Integer, Locale>();
    /**
     * Keyed by the ISO 639-2/B code, which getLanguageToScripts uses to look entries up again.
     */
    private static final Map<String, Character.UnicodeScript[]> codeToScripts = new HashMap<String, Character.UnicodeScript[]>();

    // cache int[]...maps
    private static final Map<Character.UnicodeBlock, int[]> blockMapCache = new HashMap<Character.UnicodeBlock, int[]>();
    /**
     * The arrays handed out are the cached instances themselves, so writing into one changes it
     * for every later caller.
     */
    private static final Map<Character.UnicodeScript, int[]> scriptMapCache = new HashMap<Character.UnicodeScript, int[]>();

    static {
        mapRange(0x0020, 0xFFFF); // Basic Multilingual Plane
        mapRange(0x10000, 0x2F1AF); // Supplementary Multilingual and Ideographic Planes
        mapRange(0xE0000, 0xE01EF); // tags and variation selectors

        for (int i = 0; i < NuanceOcrConfig.NuanceOcrLanguage.LANG_SIZE.getCsdkId(); i++) {
            NuanceOcrConfig.NuanceOcrLanguage nuance = NuanceOcrConfig.NuanceOcrLanguage.getByCsdkId(i);
            Locale loc = LangUtils.getLanguageLocale(nuance);
            // A locale whose display name equals its own three-letter code has no name in the JDK,
            // and is treated as custom and skipped.
            boolean locIsCustom = loc.getDisplayLanguage().equals(loc.getISO3Language());
            // Requires the round trip id to locale to id to return the same id; a locale that
            // resolves to LANG_UD or to another id is left out.
            boolean twoWay = nuance.getCsdkId() == LangUtils.getOcrLanguage(loc).getCsdkId();
            if (!locIsCustom && twoWay) {
                csdkToLocale.put(i, loc);
            }
        }

        // language->script
        ArrayList<Integer> removeList = new ArrayList<Integer>();
        for (Integer integer : csdkToLocale.keySet()) {
            int lang = integer;
            String code = NuanceOcrConfig.NuanceOcrLanguage.getByCsdkId(lang).getISO639_2b();
            Character.UnicodeScript[] scripts = langToScripts(lang);
            if (scripts == null) {
                removeList.add(lang);
            } else {
                codeToScripts.put(code, scripts);
            }
        }
        for (Integer r : removeList) {
            csdkToLocale.remove(r);
        }
    }

    /**
     * The end is inclusive, and each accepted code point is filed under its block, its script, and
     * the script's block list.
     */
    private static void mapRange(int start, int end) {
        for (int cp = start; cp <= end; cp++) {

            if (!FontUtils.isAcceptedCP(cp))
                continue;

            // UnicodeBlock.of returns null for code points outside every block, so those code
            // points only reach the script map.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
            if (block != null) {
                List<Integer> l = blockToCPs.get(block);
                if (l == null) {
                    l = new ArrayList<Integer>();
                    blockToCPs.put(block, l);
                }
                l.add(cp);
            }

            Character.UnicodeScript script = Character.UnicodeScript.of(cp);

            // suppress Unknown and Inherited scripts
            if (Character.UnicodeScript.UNKNOWN.equals(script) ||
                    Character.UnicodeScript.INHERITED.equals(script))
                script = null;

            if (script != null) {
                List<Integer> l = scriptToCPs.get(script);
                if (l == null) {
                    l = new ArrayList<Integer>();
                    scriptToCPs.put(script, l);
                }
                l.add(cp);
            }

            if (script != null && block != null) {
                List<Character.UnicodeBlock> l = scriptToBlocks.get(script);
                if (l == null) {
                    l = new ArrayList<Character.UnicodeBlock>();
                    scriptToBlocks.put(script, l);
                }
                // The linear contains check keeps each block listed only once per script, even
                // though it is met once for every code point.
                if (!l.contains(block)) {
                    l.add(block);
                }
            }
        }
    }

    private static String[] langToScriptsCodes(int lang) {
        String[] scripts;
        // ICU returns the script codes used for the ISO 639-3 language code; when it returns null,
        // no scripts are listed and the language is removed later.
        int[] codes = UScript.getCode(NuanceOcrConfig.NuanceOcrLanguage.getByCsdkId(lang).getISO639_3());
        scripts = (codes != null) ? new String[codes.length] : null;
        if (codes != null) {
            for (int i = 0; i < codes.length; i++) {
                int code = codes[i];
                // Converts each ICU code to its long script name, which
                // Character.UnicodeScript.forName then resolves.
                scripts[i] = UScript.getName(code);
            }
        }
        return scripts;
    }

    private static Character.UnicodeScript[] langToScripts(int lang) {
        String[] codes = langToScriptsCodes(lang);
        Character.UnicodeScript[] scripts;
        scripts = (codes != null) ? new Character.UnicodeScript[codes.length] : null;
        if (codes != null) {
            for (int i = 0; i < codes.length; i++) {
                String code = codes[i];
                scripts[i] = Character.UnicodeScript.forName(code);
            }
        }

        return scripts;
    }

    /**
     * Returns a copy so callers cannot change the stored array, and returns null for ids with no
     * script entry.
     */
    static Character.UnicodeScript[] getLanguageToScripts(int lang) {
        String code = NuanceOcrConfig.NuanceOcrLanguage.getByCsdkId(lang).getISO639_2b();
        Character.UnicodeScript[] scripts = codeToScripts.get(code);
        Character.UnicodeScript[] ret = null;
        if (scripts != null)
            ret = Arrays.copyOf(scripts, scripts.length);
        return ret;
    }

    /**
     * On a miss, copies the block's code points into an array, sorts it and caches it; the
     * ascending order is what getSupportedBlocks relies on when it reads index 0.
     */
    static int[] getBlockChars(Character.UnicodeBlock block) {
        int[] chars = blockMapCache.get(block);

        // cache hit?
        if (chars != null)
            return chars;

        // cache miss - prepare data
        List<Integer> cps = blockToCPs.get(block);
        chars = new int[cps.size()];
        for (int i = 0; i < cps.size(); i++) {
            int cp = cps.get(i);
            chars[i] = cp;
        }
        Arrays.sort(chars);
        blockMapCache.put(block, chars);
        return chars;
    }

    static Set<Character.UnicodeBlock> getKnownBlocks() {
        return Collections.unmodifiableSet(blockToCPs.keySet());
    }

    static Set<Character.UnicodeScript> getKnownScripts() {
        return Collections.unmodifiableSet(scriptToCPs.keySet());
    }

    static int[] getScriptChars(Character.UnicodeScript script) {
        int[] chars = scriptMapCache.get(script);

        // cache hit?
        if (chars != null)
            return chars;

        // cache miss - prepare data
        List<Integer> cps = scriptToCPs.get(script);
        chars = new int[cps.size()];
        for (int i = 0; i < cps.size(); i++) {
            int cp = cps.get(i);
            chars[i] = cp;
        }
        Arrays.sort(chars);
        scriptMapCache.put(script, chars);
        return chars;
    }

    /**
     * Gives the number of accepted code points in the block, which FontInfo.hasCompleteSupport
     * compares against a font's count.
     */
    static int getBlockCPs(Character.UnicodeBlock block) {
        return getBlockChars(block).length;
    }

    /**
     * Returns null for ids without a locale entry, and otherwise the blocks of the script named by
     * the rebuilt locale's script subtag. The list is empty when there is no subtag.
     */
    static List<Character.UnicodeBlock> getLanguageBlocks(int lang) {
        Locale loc = csdkToLocale.get(lang);
        if (loc == null)
            return null;

        loc = LangUtils.getLanguageLocale(NuanceOcrConfig.NuanceOcrLanguage.getByCsdkId(lang));

        ArrayList<Character.UnicodeBlock> list = new ArrayList<Character.UnicodeBlock>();
        ULocale l = ULocale.forLocale(loc);
        if (!l.getScript().isEmpty()) {
            Character.UnicodeScript us = Character.UnicodeScript.UNKNOWN;
            try {
                // An unrecognized name leaves UNKNOWN, which scriptToBlocks never holds, so no
                // blocks are added.
                us = Character.UnicodeScript.forName(l.getScript());
            } catch (IllegalArgumentException e) {
            }
            List<Character.UnicodeBlock> blocks = scriptToBlocks.get(us);
            if (blocks != null)
                list.addAll(blocks);
        }
        return list;
    }

    static boolean langIsSupported(int csdkLangId) {
        return csdkToLocale.containsKey(csdkLangId);
    }

    static void dumpStats() {
        // Prints each block with its number of accepted code points, in HashMap order.
        for (Iterator<Map.Entry<Character.UnicodeBlock, List<Integer>>> iterator = blockToCPs.entrySet().iterator(); iterator
                .hasNext(); ) {
            Map.Entry<Character.UnicodeBlock, List<Integer>> entry = iterator.next();
            Character.UnicodeBlock key = entry.getKey();
            List<Integer> value = entry.getValue();
            System.out.printf("%s: %d%n", key, value.size());
        }

    }

    /**
     * Prints the Arabic script's blocks and code points, then compares the Arabic coverage and the
     * U+0600 glyph check for two bundled fonts loaded through FontRes.
     */
    private static void chkArabicCvg() throws IOException {

        List<Character.UnicodeBlock> scArabic = scriptToBlocks.get(Character.UnicodeScript.ARABIC);
        System.out.println("Blocks in Arabic script:");
        for (Character.UnicodeBlock sc : scArabic)
            System.out.println(sc);

        System.out.println("Codepoints in Arabic script blocks:");
        List<Integer> cpArabic = scriptToCPs.get(Character.UnicodeScript.ARABIC);
        int i = 0;
        for (Integer cp : cpArabic) {
            PrintStream out = System.out;
            // Prints a running index, the code point as six-digit hex, and its block.
            out.printf("%05d\t0x%06X\t%s%n", ++i, cp, Character.UnicodeBlock.of(cp));
        }

        TrueTypeFont fArabic = FontRes.loadFontRes("NotoSansArabic-Regular.ttf");
        int cvg = FontUtils.getScriptCoverage(fArabic, Character.UnicodeScript.ARABIC);
        boolean hasArabic = FontUtils.hasGlyph(fArabic, 0x600);
        System.out.printf("Arabic font coverage for the Arabic script is %d (%b)%n", cvg, hasArabic);

        TrueTypeFont fCJK = FontRes.loadFontRes("NotoSansCJKsc-Regular.otf");
        hasArabic = FontUtils.hasGlyph(fCJK, 0x600);
        cvg = FontUtils.getScriptCoverage(fCJK, Character.UnicodeScript.ARABIC);
        System.out.printf("CJK font coverage for the Arabic script is %d (%b)%n", cvg, hasArabic);
    }

    /**
     * Prints one tab-separated row per kept language: its display name, its Java script names and
     * its ICU script names.
     */
    private static void genTables() {
        for (Integer integer : csdkToLocale.keySet()) {
            int lang = integer;
            Locale l = csdkToLocale.get(lang);
            if (l == null)
                continue;
            String[] codeNames = langToScriptsCodes(lang);
            Character.UnicodeScript[] scriptArr = langToScripts(lang);
            String scriptList = StringUtils.join(scriptArr, ',');
            String codeList = StringUtils.join(codeNames, ',');
            System.out.printf("%s\t%s\t%s%n", l.getDisplayLanguage(), scriptList, codeList);
        }
    }

}
