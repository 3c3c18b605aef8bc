package daltetec.abbyy;

import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import daltetec.abbyy.dto.v1.ABOcrDto;
import daltetec.extract.OcrException;
import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrParagraph;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.util.G2DHelper;
import daltetec.util.G2DUtils;

/**
 * ABBYY Results OCR Converter.
 * <p>Converts the response from applying the ABBYY OCR skill to text/image to {@link OcrPageInfo} pages.</p>
 */
class OcrConverter {

    /**
     * the 'canned' translation factor (to convert ABBYY 'baseline' to 'text top guess')
     */
    private static final float BASELINE_RATIO = 0.8f;

    /**
     * the raw OCR response from the ABBYY OCR skill.
     */
    private ABOcrDto.OcrResponse _resp;

    /**
     * Per text block id, the line indices at which a new paragraph begins.
     */
    private Map<String, List<Integer>> _splits;

    /**
     * a caching array. Only create the page when required, but store them once created.
     * This way repeated queries do not result in repeated creation of the same page.
     */
    private OcrPageInfo[] _pageCache;

    /**
     * Constructor.
     *
     * @param response the OCR response
     */
    OcrConverter(ABOcrDto.OcrResponse response) {
        this._resp = response;
        this._splits = Arrays.stream(this._resp.content.paragraphs).flatMap(
                p -> Arrays.stream(p.layoutReferences).filter(p2 -> p2.firstLine > 0)
        ).collect(
                Collectors.groupingBy(lr -> lr.blockId, Collectors.mapping(x -> x.firstLine, Collectors.toList()))
        );
        // There is one slot per layout page, and getPage fills a slot on first use.
        _pageCache = new OcrPageInfo[this._resp.layout.pages.length];
    }

    /**
     * Get number of pages.
     *
     * @return the number
     */
    int getPageCount() {
        return _resp.layout.pages.length;
    }

    /**
     * Gets the specified (zero-based) page - with the root entity represented by a {@link OcrPage}.
     *
     * @param pageNo the page index to apply this skill to (this may be 0 or higher)
     * @param ri     the page info for the page to (eventually) convert
     * @return the page
     * @throws OcrException if there is a more granular OCR specfic failure
     */
    OcrPageInfo getPage(int pageNo, RenditionInfo ri) throws OcrException {
        // A cached page is returned whatever ri is passed, so ri matters only on the first call
        // for a page. pageNo must be below getPageCount(), because the cache is indexed before
        // Page checks the range.
        if (null != _pageCache[pageNo]) {
            return _pageCache[pageNo];
        }
        Page p = new Page(pageNo, ri);
        OcrPageInfo opi = p.getOcrPage();
        _pageCache[pageNo] = opi;
        return opi;
    }

    /**
     * Create a confidence value.
     *
     * @param confidence the should-be confidence value
     * @return the corrected value
     */
    private double calcConf(float confidence) {
        // A negative confidence is treated as unknown and reported as certain. Otherwise the
        // percentage becomes a fraction: 87 gives 0.87.
        if (confidence < 0.f) {
            return 1;
        }
        return confidence / 100f;
    }

    /**
     * Sets the associated char parameters from the response.
     *
     * @param u the unit to set the properties of
     * @param p the char parameters to set
     */
    private void setFromCharParams(OcrUnit u, ABOcrDto.CharParams p) {
        // Without char params the unit keeps the attributes it already has, such as the SansSerif
        // font type set in makeChars.
        if (null == p) {
            return;
        }
        u.setLanguage(getLang(p.lang));
        u.setBold(p.bold);
        u.setItalic(p.italic);
        u.setSmallcaps(p.smallCaps);
        u.setStrikethrough(p.strikeout);
        u.setUnderline(p.underlined);
        u.setFontType(getFontType(p.fontName));
    }

    /**
     * NB Font detection is fairly loose, based on keywords, so the results are not necessarily guaranteed.
     * <p>We just want to get 'some kind of a feel' for the font type (at a top level).
     * Default to sans-serif if we cannot detect a likely font.</p>
     *
     * @param fontName the OCR'd font name
     * @return the (probable) class/category of font
     */
    private OcrUnit.FontType getFontType(String fontName) {
        // Default to sans serif (no other info - take a 'best guess')
        if (null == fontName || fontName.isEmpty()) {
            return OcrUnit.FontType.SansSerif;
        }
        // Checks run in order and the first match wins. A name ending in 'Sans Mono' is Monospaced
        // because 'mono' is tested before 'sans'. 'Sans Serif' is SansSerif because 'sans' is
        // tested before 'serif'.
        if ("Arial".equalsIgnoreCase(fontName)) {
            return OcrUnit.FontType.SansSerif;
        }
        if ("Courier New".equalsIgnoreCase(fontName)) {
            return OcrUnit.FontType.Monospaced;
        }

        // Generic font families, will translate to 'Serif' :)
        if (fontName.toLowerCase().contains("times")) {
            return OcrUnit.FontType.Serif;
        }
        if (fontName.toLowerCase().contains("roman")) {
            return OcrUnit.FontType.Serif;
        }
        // Generic font families, will translate to 'Monospaced' :)
        if (fontName.toLowerCase().contains("mono")) {
            return OcrUnit.FontType.Monospaced;
        }
        // Generic font families, will translate to 'Sans Serif' :)
        if (fontName.toLowerCase().contains("sans")) {
            return OcrUnit.FontType.SansSerif;
        }
        // Serif if the name contains 'serif'
        if (fontName.toLowerCase().contains("serif")) {
            return OcrUnit.FontType.Serif;
        }
        // If all else failed default to sans serif
        return OcrUnit.FontType.SansSerif;
    }


    /**
     * maps an ABBYY language code to the Nuance CSDK equivalent.
     *
     * @param lang the ABBYY language code
     * @return the Nuance CSDK equivalent (defaults to English)
     */
    private Integer getLang(String lang) {
        if (lang == null || lang.trim().isEmpty())
            return NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG.getCsdkId();
        // Only the part before the first '-' is looked up, so 'xx-YY' is looked up as 'xx'. An
        // unknown code falls back to English.
        int idxDash = lang.indexOf('-');
        if (idxDash < 0)
            idxDash = lang.length();
        NuanceOcrConfig.NuanceOcrLanguage l = NuanceOcrConfig.NuanceOcrLanguage.fromName(lang.substring(0, idxDash));
        if (l != NuanceOcrConfig.NuanceOcrLanguage.LANG_NO)
            return l.getCsdkId();
        return NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG.getCsdkId();
    }

    /**
     * determine page rotation.
     *
     * @param page the page get to its page rotation
     * @return the rotation (here assumed to be a multiple of 90 degrees)
     * @throws OcrException if the rotation value is invalid
     */
    private int getRot(ABOcrDto.PageLayout page) throws OcrException {
        String r = page.rotated;
        // A null rotation value throws NullPointerException from the string switch, not
        // OcrException.
        switch (r) {
            case "none":
                return 0;
            case "clockwise":
                return 90;
            case "upside-down":
                return 180;
            case "counterclockwise":
                return 270;
            default:
                throw new OcrException("Unknown page rotation: " + r);
        }
    }

    /**
     * The implementation class to represent a page entity.
     */
    private class Page {
        /**
         * the underlying response page (ABBYY definition).
         */
        private ABOcrDto.PageLayout rpage;
        /**
         * the OCR text blocks on the page.
         */
        private ABOcrDto.TextBlock[] texts;
        /**
         * the tables on the OCR pages.
         */
        private ABOcrDto.Table[] tables;

        /**
         * a map to directly access the text block IDs.
         */
        private Map<String, ABOcrDto.TextBlock> idmapZones;
        /**
         * this page's helper: to translate bounding box coordinates.
         */
        private G2DHelper helper;
        /**
         * the web-api equivalent representation of this page.
         */
        private final OcrPage page = new OcrPage();
        /**
         * the page rotation.
         */
        private int rot;

        /**
         * Page constructor.
         *
         * @param pageNo the page number (0-based)
         * @param ri     the page info for the page to convert
         * @throws OcrException if page info cannot be retrieved or the page size does not match
         */
        Page(int pageNo, RenditionInfo ri) throws OcrException {
            if (_resp.layout.pages.length < pageNo + 1) {
                throw new OcrException("Invalid page number");
            }
            rpage = _resp.layout.pages[pageNo];
            texts = rpage.texts;
            tables = rpage.tables;
            // Collectors.toMap throws IllegalStateException if two text blocks share an id.
            idmapZones = Arrays.stream(texts).collect(Collectors.toMap(t1 -> t1.id, t2 -> t2));
            rot = getRot(rpage);
            int q = rot / 90;
            int w = (int) G2DUtils.rotSwapQ(q, rpage.width, rpage.height);
            int h = (int) G2DUtils.rotSwapQ(q, rpage.height, rpage.width);
            helper = new G2DHelper(w, h, rot);
            // bounding box: the entire page in relative coordinates.
            page.setbBox(new Rectangle2D.Double(0.0, 0.0, 1, 1));

            // Check the dimensions against the renditioninfo
            if (rpage.width != ri.getWidth() || rpage.height != ri.getHeight()) {
                throw new OcrException("Page size (in pixels) mismatch between image and OCR data");
            }
            // Use the (rotated) page dimensions
            page.setWidth(w);
            // The page size comes from w and h. The check above compared the unrotated response
            // size with ri, so ri must describe the image before rotation.
            page.setHeight(h);
            page.setDpiX(ri.dpiXget());
            page.setDpiY(ri.dpiYget());
            page.setLanguage(NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG.getCsdkId()); // TODO select language based on characteristics
        }

        /**
         * set the bounding box of the specified unit (from the ABBYY response values).
         *
         * @param u the unit to set the bounding box for
         * @param r the rectangle describing the bounding box in absolute coordinates
         */
        void setBBox(OcrUnit u, ABOcrDto.Rect r) {
            Rectangle2D rel = getRelRect(r);
            u.setbBox(rel);
        }

        /**
         * get relative coordinates rectangle.
         *
         * @param r the rectangle is absolute pixel coordinates
         * @return a relative coordinates rectangle
         */
        Rectangle2D getRelRect(ABOcrDto.Rect r) {
            return helper.getRel(getAbsRect(r));
        }

        /**
         * get absolute coordinates rectangle.
         * <p>Absolute coordinates are pixel-positions over the entire page, but may be rotated.
         * This method applies any associated rotation angle, taking the result from the embedding helper,
         * regardless of the explicit absolute coordinates given, which may not have been rotated.</p>
         *
         * @param r the rectangle is absolute pixel coordinates
         * @return the rect
         */
        Rectangle2D getAbsRect(ABOcrDto.Rect r) {
            // Rect gives left, top, right and bottom. With l 100, t 50, r 300, b 80 the result is
            // x 100, y 50, width 200, height 30.
            Rectangle2D.Float rect = new Rectangle2D.Float(r.l, r.t, r.r - r.l, r.b - r.t);
            return helper.untranslateRect(rect);
        }

        /**
         * generates the extracted page information.
         *
         * @return the page
         */
        @SuppressWarnings("ConstantConditions")
        public OcrPageInfo getOcrPage() {
            // fixFontstuff runs after adjustBBoxes because it reads the final line boxes together
            // with the page height and dpi.
            mkZones(texts);
            // remove any zone and line, where all subsequent (descendant) units have empty descriptions (null or blank description)
            page.prune();
            // zones may not have been determined!
            page.determineBoxes(false);
            // determine (correct) final page size and modify bounding boxes, as necessary (for rotations)
            page.adjustBBoxes();
            // post-process font information (base line and point size)
            fixFontstuff();
            // after prune (otherwise modify text attributes everywhere...)
            page.determineTextAttrs();
            return new OcrPageInfo(() -> page, G2DUtils.fixRotationAngle(-rot));
        }

        /**
         * adds one or more {@link OcrZone} objects to this page, derived from the specified text blocks.
         *
         * @param blocks the text blocks (of {@link ABOcrDto.OcrResponse}) to process
         * @see #makeParagraphs(ABOcrDto.TextBlock, OcrZone)
         */
        private void mkZones(ABOcrDto.TextBlock[] blocks) {
            for (ABOcrDto.TextBlock t : blocks) {
                // One zone per block
                OcrZone zone = new OcrZone();
                zone.setConfidence(calcConf(t.confidence));
                setBBox(zone, t.position);
                // add the zone and recursively the zone's children to the page
                page.add(zone);
                makeParagraphs(t, zone);
            }
        }

        /**
         * add one or more new {@link OcrParagraph} objects to this zone, derived from the specified text block.
         *
         * @param t the text block to process
         * @param z the {@link OcrZone} to add the paragraphs to
         * @see #mkZones(ABOcrDto.TextBlock[])
         */
        @SuppressWarnings("ConstantConditions")
        private void makeParagraphs(ABOcrDto.TextBlock t, OcrZone z) {
            // The lines of the text block are split into paragraphs at the line indices
            // recorded for this block in the paragraph layout references.
            OcrParagraph para = null;
            ABOcrDto.Line[] lines = t.lines;
            // Split indices are positions in the block's full line list, so blank lines skipped
            // below still count. para is never null when i > 0, because the previous pass always
            // creates one.
            for (int i = 0; i < lines.length; i++) {
                // first check if a new paragraph has been detected at this position
                List<Integer> splits = _splits.get(t.id);
                // begin a new paragraph if line number is in list
                if (i > 0 && splits != null && splits.contains(i)) {
                    // do not add anything which would contain just whitespaces
                    if (!para.getAsString(false).trim().isEmpty()) {
                        z.add(para);
                    }
                    para = null; // cause generation of a new paragraph
                }
                if (null == para) {
                    para = new OcrParagraph();
                }
                // do not add anything which would contain just whitespaces
                if (!lines[i].text.trim().isEmpty()) {
                    makeLine(para, lines[i].words, lines[i].charParams);
                }
            }
            // do not add anything which would contain just whitespaces
            if (para != null && !para.getAsString(false).trim().isEmpty()) {
                z.add(para);
            }
        }

        /**
         * add a new {@link OcrLine}, which may contain one or more new words, to this paragraph.
         *
         * @param para the paragraph this line should be added to
         * @param words the words to process
         * @param charParams the character parameters of the word(s) and/or characters contained in the line
         */
        private void makeLine(OcrParagraph para, ABOcrDto.Word[] words, ABOcrDto.CharParams charParams) {
            OcrLine line = new OcrLine();
            for (ABOcrDto.Word word : words) {
                // Assuming if a word has charParams then all its chars have the same
                ABOcrDto.CharParams wordParams = charParams;
                if (word.charParams != null) {
                    // A word without its own params takes the line's.
                    wordParams = word.charParams;
                }
                OcrWord w = new OcrWord();
                setBBox(w, word.position);
                w.setConfidence(calcConf(word.confidence));
                setFromCharParams(w, wordParams);
                line.add(w);
                // adds its characters to the word
                makeChars(w, word.chars, wordParams);
            }
            // do not add anything which would contain just whitespaces
            if (!line.getAsString(false).trim().isEmpty()) {
                // The words were already added to the line. A blank line is simply not attached to
                // the paragraph.
                para.add(line);
            }
        }

        /**
         * add new {@link OcrChar} objects to this word.
         *
         * @param w the word to add this character to
         * @param chars the characters object (of {@link ABOcrDto.OcrResponse}) to convert
         * @param charParams the character parameters to apply
         */
        private void makeChars(OcrWord w, ABOcrDto.Char[] chars, ABOcrDto.CharParams charParams) {
            for (ABOcrDto.Char ch : chars) {
                // Only the first character of each char text is used. An empty text throws
                // StringIndexOutOfBoundsException.
                OcrChar c = new OcrChar(ch.text.charAt(0));
                setBBox(c, ch.position);
                c.setConfidence(calcConf(ch.confidence));
                // This is set before setFromCharParams, so it remains only when no char params
                // exist.
                c.setFontType(OcrUnit.FontType.SansSerif);
                setFromCharParams(c, charParams);
                w.add(c);
            }
        }

        /**
         * This page level method should be called <i>after</i> all OCR data has been collected!
         * Transfer missing (baseline and pointsize) values down the page tree
         */
        private void fixFontstuff() {
            // Lines are collected and removed after the loop so the list being iterated is not
            // changed during iteration.
            List<OcrLine> removeList = new ArrayList<>();
            List<OcrLine> lines = page.getLines();
            for (OcrLine l : lines) {
                Rectangle2D.Double bb = l.getbBox();
                // A zero point size means the line box is less than a quarter point high after
                // rounding.
                float pts = calcPoints(l.getbBox());
                if (pts == 0.0f) {
                    // lines with a point size of 0 are removed
                    removeList.add(l);
                    continue;
                }
                if (l.getPointSize() == null) {
                    // Might not be present!
                    l.setPointSize(pts);
                } else {
                    // A point size or baseline already on the line wins over the estimate. That
                    // value is the one pushed down to words and chars that lack their own.
                    pts = l.getPointSize();
                }
                // This guesses the baseline in relative coordinates, 80% of the way down the line
                // box: y 0.10 with height 0.02 gives 0.116.
                double baseline = bb.y + bb.height * BASELINE_RATIO;
                if (l.getBaseLine() == null) {
                    // Might not be present?
                    l.setBaseLine(baseline);
                } else {
                    baseline = l.getBaseLine();
                }
                List<OcrWord> words = l.getWords();
                for (OcrWord w : words) {
                    if (w.getBaseLine() == null) {
                        w.setBaseLine(baseline);
                    }
                    if (w.getPointSize() == null) {
                        w.setPointSize(pts);
                    }
                    List<OcrChar> chars = w.getChars();
                    for (OcrChar c : chars) {
                        if (c.getBaseLine() == null) {
                            c.setBaseLine(baseline);
                        }
                        if (c.getPointSize() == null) {
                            c.setPointSize(pts);
                        }
                    }
                }
                List<OcrChar> chars = l.getChars();
                for (OcrChar c : chars) {
                    if (c.getBaseLine() == null) {
                        c.setBaseLine(baseline);
                    }
                    if (c.getPointSize() == null) {
                        c.setPointSize(pts);
                    }
                }
            }
            if (!removeList.isEmpty()) {
                for (OcrLine l : removeList) {
                    l.removeFromParent();
                }
            }
        }

        /**
         * Given the values determined by te OCR process, this method (or a variant of it)
         * needs to be applied to determine the pointSize associated with the bounding box.
         * <p>Currently the calculation is based on an 'estimate' determined by the bounding box height.</p>
         * <p>Returns a point size (float value) to the nearest 0.5 pt.</p>
         *
         * @param bbox normally for a string of characters (a word), the bounding box
         * @return the calculate point size (or 0 if nothing was detected)
         */
        private float calcPoints(Rectangle2D bbox) {
            double dpi = page.getDpiY();
            int ph = page.getHeight();
            // bbox is relative, so multiplying by the page height gives pixels. For height 0.01 on
            // a 3300 px page at 300 dpi: 33 px, times 0.8 is 26.4 px. At 4.17 px per point that is
            // about 6.34 pt, rounded to 6.5.
            double pxHeight = bbox.getHeight() * ph;
            // only part of the bounding box height is taken as the text height
            pxHeight *= BASELINE_RATIO;
            // pixels per point (72 points per inch)
            double px = (dpi / 72d);
            double ptSize = (pxHeight / px);
            // round to nearest 0.5 pt
            ptSize = Math.round(ptSize * 2d) / 2f;
            return (float) ptSize;
        }
    }
}
