/*
 * Converts one page of a Microsoft read result into an OcrPage holding a single zone of lines and
 * words, and wraps it in an OcrPageInfo together with the detected angle. initPage builds the page
 * first, swapping width, height and DPI when the page is turned sideways. Every line and word box
 * then goes through setBBoxV3, which undoes the rotation with one shared G2DHelper and stores the
 * box relative to the page. Words that are too short in pixels or in points are dropped. Lines
 * left empty are pruned before the page-level box and attribute passes run.
 */
package daltetec.microsoft;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import daltetec.extract.OcrException;
import daltetec.microsoft.dto.MicrosoftOcrLine;
import daltetec.microsoft.dto.MicrosoftOcrReadResult;
import daltetec.microsoft.dto.MicrosoftOcrWord;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.util.G2DHelper;
import daltetec.util.G2DUtils;

public final class ConverterV3 {

    private static final float BASELINE_RATIO = 0.75f;
    /**
     * Share of a word box's height taken as the character height in calcPointsV3, which shrinks
     * the box height before it becomes a point size.
     */
    private static final float CHAR_HEIGHT_RATIO_V3 = 0.96f;

    public static final int ANGLE_MARGIN = 10;

    public static OcrPageInfo convert(final MicrosoftOcrReadResult result, final int width, final int height, final double dpiX,
            final double dpiY)
        throws OcrException {
        // The page may have width and height swapped, so the helper is built from the page's
        // values and not from the raw arguments.
        final OcrPage page = initPage(result, width, height, dpiX, dpiY);

        // used to undo the page rotation on the bounding boxes
        final G2DHelper helper = new G2DHelper(page.getWidth(), page.getHeight(), -result.angle);

        // Every line goes into this single zone with normal orientation.
        final OcrZone zone = new OcrZone();
        zone.setOrientation(OcrZone.ZoneOrientation.Normal);
        page.add(zone);

        // Loop through all lines ONLY once and at the same time:
        // create lines, words
        for (MicrosoftOcrLine l : result.lines) {
            OcrLine line = new OcrLine();
            setBBoxV3(line, helper, l.boundingBox);
            Rectangle2D bb = line.getbBox();
            // This point lies 75% of the way down the line box, in the same relative units as the
            // box. Every kept word in the line gets it as its baseline.
            double lineBaseLine = bb.getY() + (bb.getHeight() * BASELINE_RATIO);
            zone.add(line);

            for (MicrosoftOcrWord w: l.words) {
                OcrWord word = OcrWord.createOcrWordFromText(w.text, true); // We need to set this to true to get the rejectChar set here.
                setBBoxV3(word, helper, w.boundingBox);
                // The relative height times the page height gives pixels. For example, 0.002 *
                // 3300 = 6.6, which is at most 7, so the word is dropped.
                double pxHeight = word.getbBox().getHeight() * page.getHeight();
                if (pxHeight <= 7) {
                    // Words which have tiny height should not be put into the final document, exclude them and continue to next word.
                    continue;
                }
                float ptSize = calcPointsV3(word.getbBox(), page);
                if (ptSize <= 4) {
                    // Words which have tiny pointsize should not be put into the final document, exclude them and continue to next word.
                    continue;
                }
                
                // A word joins the line only after passing both size filters, so a line can end up
                // with no words and is pruned later.
                line.add(word);

                word.setBaseLine(lineBaseLine);
                word.setPointSize(ptSize);
                word.setConfidence(w.confidence);
                
                // Microsoft never sends us this information, so we set most of it to false :-(.
                word.setFontType(OcrUnit.FontType.Serif);
                word.setLanguage(page.getLanguage());
                word.setBold(false);
                word.setItalic(false);
                word.setSmallcaps(false);
                word.setStrikethrough(false);
                word.setUnderline(false);

                word.generateChildren();
            }
        }

        if (page.hasLines()) {
            // get rid of empty lines
            for (OcrLine l : page.getLines()) {
                // This removes lines whose words were all filtered out above, so they don't affect
                // the box and attribute passes that follow.
                l.removeIfNoChildrenRecursively();
            }
            
            // Calculate bboxes
            page.determineBoxes(false);

            // postprocessing
            page.adjustBBoxes();
            page.adjustConfidences();
            page.addMissingSpaces();
            page.determineTextAttrs();
        }        

        // The page is handed over through a supplier, together with the original detection angle
        // rather than the rotation step derived in initPage.
        return new OcrPageInfo(() -> page, result.angle);
    }

    private static OcrPage initPage(final MicrosoftOcrReadResult msPage, final int width, final int height, final double dpiX,
        final double dpiY) {

        // When no language is reported, the language id stays 0.
        final int plang = msPage.language != null ? getLang(msPage.language) : 0;
        
        int rot = G2DUtils.getOrientation(msPage.angle);
        // A 90 or 270 degree orientation gives a non-zero remainder, so width, height and DPI are
        // swapped. For 0 or 180 they are kept.
        boolean swapDims = rot % 180 > 0;

        OcrPage page = new OcrPage();
        // The page box is the unit square because all child boxes are stored relative to the page.
        page.setbBox(new Rectangle2D.Double(0, 0, 1, 1));
        page.setWidth(swapDims ? height : width);
        page.setHeight(swapDims ? width : height);
        page.setDpiX(swapDims ? dpiY : dpiX);
        page.setDpiY(swapDims ? dpiX : dpiY);
        page.setLanguage(plang);
        // U+FFFD is the Unicode replacement character. It serves as the page's reject character.
        page.setRejectChar('\uFFFD');

        return page;
    }

    private static int getLang(final String lang) {
        // Azure OCR "likes" to send language codes like "en-US". We only need the "en" part.
        String lang_iso639_1 = lang;
        // Only the part before the first hyphen is kept, for example "en-US" becomes "en". A code
        // without a hyphen is used whole.
        if (lang.contains("-")) {
            lang_iso639_1 = lang.substring(0, lang.indexOf('-'));
        }
        // Missing languages will always fallback to English during lookup
        return NuanceOcrConfig.NuanceOcrLanguage.fromISO639_1(lang_iso639_1).getCsdkId();
    }
    
    // Sets the unit's relative bbox from the unrotated pixel coordinates
    private static void setBBoxV3(final OcrUnit u, final G2DHelper helper, final int[] bbox) {
        Path2D p;
        Shape r;
        // Only 4-value boxes (two corners) and 8-value boxes (four points) are accepted. Any other
        // length throws and aborts the conversion.
        if (bbox.length == 4) {
            // 1 box = 4 values
            p = bboxToPath2Points(bbox);
        } else if (bbox.length == 8) {
            // 4 points = 8 values
            p = bboxToPath4Points(bbox);
        } else {
            throw new IllegalArgumentException("Bbox can only support either 2 points (4 values in array) or 4 points (8 values in array)");
        }
        // need trans points here:
        r = helper.untranslateShape(p);

        // After rotation the shape may be tilted, so its axis-aligned bounding rectangle is what
        // gets stored.
        Rectangle2D box = r.getBounds2D();
        u.setbBox(helper.getRel(box));
    }

    private static Path2D bboxToPath4Points(int[] bbox) {
        Path2D p = new Path2D.Double();
        // The four points are joined in the given order. Only their bounds are used later, so the
        // path is never closed.
        p.moveTo(bbox[0], bbox[1]);
        p.lineTo(bbox[2], bbox[3]);
        p.lineTo(bbox[4], bbox[5]);
        p.lineTo(bbox[6], bbox[7]);

        return p;
    }

    private static Path2D bboxToPath2Points(int[] bbox) {
        Path2D p = new Path2D.Double();
        // Corners (x1,y1) and (x2,y2) are expanded into the four rectangle corners so that
        // rotation can act on all of them.
        p.moveTo(bbox[0], bbox[1]);
        p.lineTo(bbox[2], bbox[1]);
        p.lineTo(bbox[2], bbox[3]);
        p.lineTo(bbox[0], bbox[3]);

        return p;
    }

    private static float calcPointsV3(final Rectangle2D.Double bbox, final OcrPage page) {
        final double dpi = page.getDpiY();
        final int ph = page.getHeight();
        double pxHeight = bbox.getHeight() * ph;
        pxHeight = pxHeight * CHAR_HEIGHT_RATIO_V3;
        final double pixelsPerPoint = dpi / 72.0;
        double ptSize = pxHeight / pixelsPerPoint;
        // The size is rounded to the nearest half point. For example, a relative height of 0.02 on
        // a 3300-pixel page at 300 DPI gives 66 * 0.96 = 63.36 px. At 4.1667 px per point that is
        // 15.21 pt, which rounds to 15.0.
        ptSize = Math.round(ptSize * 2) / 2.0f;
        return (float) ptSize;
    }
}
