/*
 * Wraps one TrueType font and its style, and records which code points the font maps and how many
 * of them fall in each language, Unicode block and script. The constructor fills the codepoints
 * bit set first and then derives the three count maps from it through FontUtils, so later queries
 * read these precomputed structures instead of the font's cmap. Lists of covered code points per
 * block are built on first request and then served from ucCoverage. equals, hashCode and the cache
 * key depend only on the style and the font name.
 */
package daltetec.pdf.pdfbox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FontInfo {

    private static final Logger LOG = LogManager.getLogger(FontInfo.class);

    /**
     * Font object
     */
    private final TrueTypeFont _font;

    private final FontServer.Style _style;

    /**
     * Keeps this placeholder when reading the font's name throws IOException.
     */
    private String _fname = "<unnamed>";

    // for each supported Unicode block keep list of unicodes supported by this font
    private final Map<Character.UnicodeBlock, List<Integer>> ucCoverage = new HashMap<Character.UnicodeBlock, List<Integer>>();

    /**
     * Keyed by csdk language id; each value is the sum of covered code points over that language's
     * scripts and may be zero. Ids without a script mapping are absent.
     */
    Map<Integer, Integer> langMap;
    /**
     * Holds only blocks with at least one covered code point, so containsKey means partial or full
     * support.
     */
    Map<Character.UnicodeBlock, Integer> blockMap;
    Map<Character.UnicodeScript, Integer> scriptMap;

    /**
     * Bit n is set when code point n passes FontUtils.isAcceptedCP and some cmap subtable maps it
     * to a glyph id above 0.
     */
    BitSet codepoints;

    FontInfo(TrueTypeFont font, FontServer.Style style) throws IOException {
        _font = font;
        _style = style;

        // Must run before the three coverage maps below, because each of them is computed from
        // this bit set.
        codepoints = FontUtils.getCodepointsFast(font);

        langMap = FontUtils.getLanguageCoverage(codepoints);
        blockMap = FontUtils.getBlockCoverage(codepoints);
        scriptMap = FontUtils.getScriptCoverage(codepoints);

        try {
            _fname = font.getName();
        } catch (IOException e) {

        }
    }

    /**
     * Reads only the precomputed bit set; a negative argument makes BitSet.get throw
     * IndexOutOfBoundsException.
     */
    public boolean supports(int c) {
        return codepoints.get(c);
    }

    /**
     * @return physical font (via fontbox)
     */
    public TrueTypeFont getFont() {
        return _font;
    }

    public FontServer.Style getStyle() {
        return _style;
    }

    public String getFname() {
        return _fname;
    }

    public boolean supportsBlock(Character.UnicodeBlock ub) {
        return blockMap.containsKey(ub);
    }

    public boolean supportsScript(Character.UnicodeScript us) {
        return scriptMap.containsKey(us);
    }

    /**
     * On a miss, filters the block's sorted code points against the bit set and caches the result,
     * so the list stays in ascending order. Callers get a read-only view of the cached list.
     */
    public List<Integer> getBlockCoverage(Character.UnicodeBlock ub) {
        List<Integer> covered;
        if (ucCoverage.containsKey(ub)) {
            covered = ucCoverage.get(ub);
        } else {
            List<Integer> codes = Arrays.stream(LangMapper.getBlockChars(ub)).boxed().collect(Collectors.toList());
            covered = new ArrayList<Integer>();
            for (int cp : codes) {
                if (supports(cp)) {
                    covered.add(cp);
                }
            }
            ucCoverage.put(ub, covered);
        }
        return Collections.unmodifiableList(covered);
    }

    public boolean hasCompleteSupport(Character.UnicodeBlock ub) {
        Integer cov = blockMap.get(ub);
        // A block is complete only when its count reaches the number of accepted code points in
        // the block. For example, 120 covered out of 128 gives false, and a block missing from
        // blockMap gives false.
        boolean incompleteBlockSupport = (cov == null || cov < LangMapper.getBlockCPs(ub));
        return !incompleteBlockSupport;
    }

    public String getCacheKey() {
        // A style constant S and font name F give the key "S::F".
        return _style.name() + "::" + _fname;
    }

    void cleanUp() {
        // Only the language map is cleared, so toString then reports zero languages while block
        // and script queries keep working.
        langMap.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FontInfo{");
        sb.append("name=").append(_fname);
        sb.append(", style=").append(_style);
        sb.append(", languages=").append(langMap.size());
        sb.append(", blocks=").append(blockMap.size());
        sb.append(", scripts=").append(scriptMap.size());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FontInfo fontInfo = (FontInfo) o;
        // The TrueTypeFont object is ignored, so two wrappers with the same style and name are
        // equal even if they hold different font objects.
        return _style == fontInfo._style &&
                Objects.equals(_fname, fontInfo._fname);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_style, _fname);
    }

    @SuppressWarnings("unused")
    private static void dumpBlockCoverage(Character.UnicodeBlock ub) throws IOException {
        List<FontInfo> fonts = FontRes.getFonts();
        for (Iterator<FontInfo> iterator = fonts.iterator(); iterator.hasNext(); ) {
            FontInfo fi = iterator.next();
            TrueTypeFont f = fi.getFont();
            Map<Character.UnicodeBlock, Integer> cvg = FontUtils.getBlockCoverage(f);
            Integer c = cvg.get(ub);
            System.out.printf("%s: %d%n", fi.getFname(), c);
        }
    }

}
