/*
 * Measures which Unicode code points a TrueType font can render by looking them up in its cmap
 * subtables, and counts the matches per script, per block and per language using LangMapper's
 * tables. The deprecated TrueTypeFont overloads query the cmap for every code point on each call.
 * The BitSet overloads work on a set that getCodepointsFast builds once, as FontInfo does in its
 * constructor. Language counts are sums of script counts for each csdk id, and a separate overload
 * handles fonts already loaded as PDF Type 0 fonts.
 */
package daltetec.pdf.pdfbox;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.CmapTable;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import daltetec.pdf.UniCoverage;

public class FontUtils {

    /**
     * @param font font whose coverage is measured
     * @return {@link List} a list of supported blocks
     */
    static List<Character.UnicodeBlock> getSupportedBlocks(TrueTypeFont font) throws IOException {
        ArrayList<Character.UnicodeBlock> blocks = new ArrayList<Character.UnicodeBlock>();
        try (PDDocument doc = new PDDocument()) {
            PDType0Font fnt = PDType0Font.load(doc, font, true);
            for (Character.UnicodeBlock e : LangMapper.blockToCPs.keySet()) {

                int[] codepoints = LangMapper.getBlockChars(e);
                // Index 0 is the lowest code point because getBlockChars sorts its array, and
                // every block key has at least one code point because lists are created only when
                // a code point is added.
                if (hasGlyph(font, codepoints[0]))
                    blocks.add(e);
            }
        }
        return blocks;
    }

    /**
     * Returns true as soon as any subtable maps the code point to a glyph id above 0, since glyph
     * 0 is the TrueType missing-glyph entry.
     */
    static boolean hasGlyph(TrueTypeFont font, int codepoint) throws IOException {
        CmapTable cmap = font.getCmap();
        CmapSubtable[] maps = cmap.getCmaps();
        for (CmapSubtable map : maps) {
            int gid = map.getGlyphId(codepoint);
            if (gid > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param cp Unicode code point
     * @return <code>true</code> if character can appear in proper text
     */
    public static boolean isAcceptedCP(int cp) {
        // Rejects the surrogate range D800 to DFFF, invalid and unassigned code points, and ISO
        // controls. For example, 0x41 passes, while 0x09 (a control) and 0xD800 (a surrogate)
        // fail.
        return (cp < 0xD800 || cp > 0xDFFF) && Character.isValidCodePoint(cp) && Character.isDefined(cp)
                && !(Character.isISOControl(cp));
    }

    /**
     * Builds the union over all subtables, running the full stream of candidate code points once
     * per subtable; a code point found in several subtables is simply set again.
     */
    public static BitSet getCodepointsFast(TrueTypeFont font) throws IOException {
        CmapTable cmap = font.getCmap();
        CmapSubtable[] maps = cmap.getCmaps();
        BitSet cov = new BitSet();
        for (CmapSubtable map : maps) {
            UniCoverage.getCodepointsStream()
                    .filter(FontUtils::isAcceptedCP)
                    .filter(cp -> map.getGlyphId(cp) > 0)
                    .forEach(cov::set);
        }
        return cov;
    }

    @Deprecated
    static Map<Integer, Integer> getLanguageCoverage(TrueTypeFont font) throws IOException {
        Map<Integer, Integer> mapLangCP = new HashMap<Integer, Integer>();
        // Walks ids 0 up to LANG_SIZE exclusive; ids that LangMapper gives no scripts are skipped
        // and so are absent from the result.
        for (int i = 0; i < NuanceOcrConfig.NuanceOcrLanguage.LANG_SIZE.getCsdkId(); i++) {
            Character.UnicodeScript scripts[] = LangMapper.getLanguageToScripts(i);
            if (scripts == null)
                continue;
            int lc = 0;
            for (Character.UnicodeScript script : scripts) {
                lc += getScriptCoverage(font, script);
            }
            mapLangCP.put(i, lc);
        }
        return mapLangCP;
    }

    /**
     * Same walk as the deprecated overload, but each script count is a bit-set lookup instead of a
     * cmap query.
     */
    static Map<Integer, Integer> getLanguageCoverage(BitSet codepoints) {
        Map<Integer, Integer> mapLangCP = new HashMap<Integer, Integer>();
        for (int i = 0; i < NuanceOcrConfig.NuanceOcrLanguage.LANG_SIZE.getCsdkId(); i++) {
            Character.UnicodeScript scripts[] = LangMapper.getLanguageToScripts(i);
            if (scripts == null)
                continue;
            int lc = 0;
            for (Character.UnicodeScript script : scripts) {
                lc += getScriptCoverage(codepoints, script);
            }
            mapLangCP.put(i, lc);
        }
        return mapLangCP;
    }

    @Deprecated
    static Map<Character.UnicodeScript, Integer> getScriptCoverage(TrueTypeFont font) throws IOException {
        Map<Character.UnicodeScript, Integer> coverage = new HashMap<Character.UnicodeScript, Integer>();
        for (Character.UnicodeScript script : LangMapper.scriptToCPs.keySet()) {
            int c = FontUtils.getScriptCoverage(font, script);
            if (c > 0)
                coverage.put(script, c);
        }
        return coverage;
    }

    /**
     * Keeps only scripts with a positive count, which is what FontInfo.supportsScript relies on.
     */
    static Map<Character.UnicodeScript, Integer> getScriptCoverage(BitSet codepoints) {
        Map<Character.UnicodeScript, Integer> coverage = new HashMap<Character.UnicodeScript, Integer>();
        for (Character.UnicodeScript script : LangMapper.scriptToCPs.keySet()) {
            int c = FontUtils.getScriptCoverage(codepoints, script);
            if (c > 0)
                coverage.put(script, c);
        }
        return coverage;
    }

    @Deprecated
    static int getScriptCoverage(TrueTypeFont font, Character.UnicodeScript script) throws IOException {
        int[] codepoints = LangMapper.getScriptChars(script);
        int c = 0;
        for (int i = 0; i < codepoints.length; i++) {
            int cp = codepoints[i];
            if (hasGlyph(font, cp)) {
                c++;
            }
        }
        return c;
    }

    static int getScriptCoverage(BitSet cpList, Character.UnicodeScript script) {
        int[] codepoints = LangMapper.getScriptChars(script);
        // Counts the script's code points whose bit is set; for example, a script of 3 code points
        // with 2 set bits yields 2.
        return (int) Arrays.stream(codepoints).filter(cpList::get).count();
    }

    @Deprecated
    static Map<Character.UnicodeBlock, Integer> getBlockCoverage(TrueTypeFont font) throws IOException {
        Map<Character.UnicodeBlock, Integer> coverage = new HashMap<Character.UnicodeBlock, Integer>();
        for (Character.UnicodeBlock e : LangMapper.blockToCPs.keySet()) {
            int c = getBlockCoverage(font, e);
            if (c > 0)
                coverage.put(e, c);
        }
        return coverage;
    }

    /**
     * Keeps only blocks with a positive count, matching the FontInfo.supportsBlock test.
     */
    static Map<Character.UnicodeBlock, Integer> getBlockCoverage(BitSet codepoints) {
        Map<Character.UnicodeBlock, Integer> coverage = new HashMap<Character.UnicodeBlock, Integer>();
        for (Character.UnicodeBlock e : LangMapper.blockToCPs.keySet()) {
            int c = getBlockCoverage(codepoints, e);
            if (c > 0)
                coverage.put(e, c);
        }
        return coverage;
    }

    @Deprecated
    static int getBlockCoverage(TrueTypeFont font, Character.UnicodeBlock block) throws IOException {
        int[] codepoints = LangMapper.getBlockChars(block);
        int c = 0;
        for (int i = 0; i < codepoints.length; i++) {
            int cp = codepoints[i];
            if (hasGlyph(font, cp)) {
                c++;
            }
        }
        return c;
    }

    static int getBlockCoverage(BitSet cpList, Character.UnicodeBlock block) {
        int[] codepoints = LangMapper.getBlockChars(block);
        // Same counting as the script overload, over the block's sorted code point array.
        return (int) Arrays.stream(codepoints).filter(cpList::get).count();
    }

    /**
     * Maps code points through the cmap of the underlying TrueType font when there is one,
     * otherwise uses the PDFBox font's own glyph lookup.
     */
    static int getBlockCoverage(PDType0Font fnt, Character.UnicodeBlock block) throws IOException {
        int[] codepoints = LangMapper.getBlockChars(block);
        // Any descendant other than a CIDFontType2 leaves ttf null, and the loop then asks the
        // PDFBox font itself.
        TrueTypeFont ttf = fnt.getDescendantFont() instanceof PDCIDFontType2
                ? ((PDCIDFontType2) fnt.getDescendantFont()).getTrueTypeFont() : null;
        // An embedded subset may carry no cmap at all; it then maps no code point.
        if (ttf != null && ttf.getCmap() == null)
            return 0;
        int c = 0;
        for (int i = 0; i < codepoints.length; i++) {
            int cp = codepoints[i];
            // The choice between cmap lookup and the PDFBox lookup is fixed before the loop by
            // whether ttf is null.
            if (ttf != null ? hasGlyph(ttf, cp) : fnt.hasGlyph(cp)) {
                c++;
            }
        }
        return c;
    }

}
