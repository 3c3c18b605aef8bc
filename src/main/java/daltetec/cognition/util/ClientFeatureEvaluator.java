/*
 * Evaluates feature zones on a scanned image. Keyword zones are read with Tesseract OCR and
 * matched against the zone pattern; barcode zones are decoded with a platform-specific reader and
 * the decoded values are matched. evaluate dispatches on the zone type to one of the two locate
 * methods. Each locate method cuts the zone rectangle out of the image as an OpenCV submatrix,
 * registers it with a Freeable.Guard and frees it in a finally block. A shared instance holds a
 * designer-mode flag; when it is set, barcode matching returns a placeholder match instead of an
 * empty result.
 */
package daltetec.cognition.util;

import com.miriria.extract.tess.TesseractEngineHelper;
import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opencv.core.Core;
import org.opencv.core.Mat;

import scanclient.dtkbarcode.DTKBarcodeReader4;
import scanclient.model.BarcodeData;
import scanclient.model.BarcodeReaderConfiguration;
import scanclient.model.ExtractionData;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.BarcodeZone;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.KeywordZone;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.ImageUtils;
import scanclient.util.OsUtils;

import daltetec.bardecode.BardecodeHelper;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;
import daltetec.graphics.NImage;
import daltetec.model.cognition.FeatureZoneEvaluator;
import daltetec.model.cognition.Match;
import daltetec.tre.TreMatcher;

public class ClientFeatureEvaluator implements FeatureZoneEvaluator {

    private static Logger logger = LogManager.getLogger(ClientFeatureEvaluator.class);
    /**
     * Created on the first getInstance call. Every caller shares it, and with it the designerMode
     * flag.
     */
    private static ClientFeatureEvaluator instance;
    private boolean designerMode;

    public static ClientFeatureEvaluator getInstance() {
        if (instance == null) {
            instance = new ClientFeatureEvaluator();
        }
        return instance;
    }

    public void setDesignerMode(boolean designerMode) {
        this.designerMode = designerMode;
    }

    public boolean isDesignerMode() {
        return designerMode;
    }

    @Override
    public Optional<Match> evaluate(MatWrapper image, FeatureZone zone) {

        if (zone instanceof KeywordZone) {
            return locateKeywordInImageCallback(image, (KeywordZone) zone);
        }
        if (zone instanceof BarcodeZone) {
            return locateBarcodeInImageCallback(image, (BarcodeZone) zone);
        }
        // Only keyword and barcode zones are handled; any other FeatureZone subtype ends here.
        throw new RuntimeException("unsupported zone type: " + zone.getClass().getSimpleName());
    }

    /**
     * Returns empty when the zone has no recognition profile. Otherwise it decodes all barcodes
     * inside the zone, picks a match through matchBarcode, and then rewrites each barcode
     * rectangle from zone-relative to image-relative coordinates.
     */
    public Optional<Match> locateBarcodeInImageCallback(MatWrapper mat, BarcodeZone bcr) {

        Freeable.Guard g = Freeable.Guard.get();
        boolean flippedBack = false;
        Mat chunk = null;

        try {
            Optional<Match> result = Optional.empty();
            BarcodeRecognitionProfile rp = bcr.getRecognitionProfile();
            if (rp == null) {
                return result;
            }

            Mat mat0 = mat.mat();
            Rectangle rt = bcr.getRect(mat0.width(), mat0.height());

            logger.debug("Executing barcode recognition with profile {}, engine={}, rectangle={}", rp.getName(), rp.getEngine(), rt);

            List<BarcodeData> allDetectedBarcodes = new ArrayList<>();
            // An OpenCV submat shares pixel memory with mat0, so the flip below changes the
            // caller's image in place until the finally block flips it back.
            Mat sub = g.add(mat0.submat(CVUtils.toAbsolute(mat0, bcr.getRectD())));

            chunk = sub;
            Core.flip(sub, sub, 0); // barcodes are read from the vertically flipped chunk
            // Set only after the flip has run, so an exception thrown earlier does not make the
            // finally block flip a region that was never flipped.
            flippedBack = true;
            NImage img = CVUtils.matToNImage(MatWrapper.of(sub, mat));

            img.topDown = false; // always pass barcode image bottomup due to flip above

            // The DTK reader is used only when three things hold together: the profile asks for
            // the default reader, the platform is Windows, and the library reports it is
            // available. The Linux engine needs a Linux platform. Any other combination leaves the
            // list empty, so matchBarcode finds nothing.
            if (rp.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER
                    && OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)
                    && DTKBarcodeReader4.isAvailable()) {

                BarcodeReaderConfiguration bcrc = new BarcodeReaderConfiguration(rp.getTypes(), rp);
                allDetectedBarcodes = DTKBarcodeReader4.getInstance().readBarcodes(img, bcrc);

            } else if (rp.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER_LINUX && OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
                allDetectedBarcodes = BardecodeHelper.detectBarcodes(img, (short) 0, rp);
            } else {
                logger.debug(String.format("Cannot execute barcode recognition with engine %s on platform %s", rp.getEngine(), OsUtils.getPlatformStr()));
            }

            // Matching runs on the zone-relative rectangles. The conversion loop below then
            // changes those same BarcodeData objects, which the returned Match also references
            // through allDetectedBarcodes.
            result = matchBarcode(bcr, allDetectedBarcodes, new Dimension(img.width, img.height));
            // recalc absolute coordinates to image rect
            if (allDetectedBarcodes != null) {
                for (BarcodeData bc : allDetectedBarcodes) {
                    if (bc.getRect() != null) {
                        bc.setRect(ImageUtils.convertZoneRelativeRectToImageRelativeRect(bc.getRect(), bcr.getRectD(), new Dimension(mat0.width(), mat0.height())));
                    }
                }
            }
            return result;

        } finally {
            if (flippedBack) {
                // Flipping vertically a second time restores the original pixel order in the
                // shared region of the caller's image.
                Core.flip(chunk, chunk, 0); //chunk is still opened mat
            }
            g.free();
        }

    }

    /**
     * Runs OCR only inside the zone rectangle and matches the extracted text with matchKeyword.
     * Returns empty when there is no profile, the pattern is empty, or the extraction returns
     * null.
     */
    public Optional<Match> locateKeywordInImageCallback(MatWrapper mat, KeywordZone kwz) {

        Freeable.Guard g = Freeable.Guard.get();
        try {
            Optional<Match> result = Optional.empty();
            RecognitionProfile rp = kwz.getRecognitionProfile();
            if (rp == null) {
                return result;
            }

            Mat mat0 = mat.mat();
            Rectangle rt = kwz.getRect(mat0.width(), mat0.height());

            logger.debug("Executing ocr with profile {}, engine={}, rectangle={}", rp.getName(), rp.getEngine(), rt);

            NImage img = MatWrapper.of(g.add(mat0.submat(CVUtils.toAbsolute(mat0, kwz.getRectD()))), mat).toNImage();

            // Only Tesseract with an initialized helper is supported; any other engine, or an
            // uninitialized helper, throws.
            if (rp.getEngine() == RecognitionEngine.OCR_TESSERACT && TesseractEngineHelper.isTesseractInitialized()) {

                try {
                    if (!kwz.getPattern().isEmpty()) {
                        ExtractionData ed = TesseractEngineHelper.extract(img, null, rp.getParameter("languages"), rp.getAllParameters());
                        if (ed != null) {
                            result = matchKeyword(kwz, ed.getExtractedValue());
                        }
                    }
                } catch (Exception e) {
                    // Any exception from OCR or matching is rethrown unchecked, with the cause
                    // kept.
                    throw new RuntimeException(e);
                }

            } else {
                throw new RuntimeException("Cannot evaluate profile with engine: " + rp.getEngine().name());
            }
            return result;
        } finally {
            g.free();
        }

    }

    /**
     * Only the first barcode with a non-empty value is considered; the loop breaks after it
     * whether or not it matches. In regex mode with a pattern, the result holds a null rectangle
     * and the matcher's confidence, or stays empty if getBarcodeRegexMatch returns null. Otherwise
     * the barcode is accepted with confidence 1.0, and its rectangle is converted by
     * ImageUtils.toAbsolute using the zone image dimensions.
     */
    public Optional<Match> matchBarcode(
            BarcodeZone zone,
            List<BarcodeData> allDetectedBarcodes,
            Dimension imageDimensions) {

        Optional<Match> result = Optional.empty();

        for (BarcodeData currentBarcode : allDetectedBarcodes) {
            if ((currentBarcode.value != null)
                    && !currentBarcode.value.isEmpty()) {

                if (zone.getMatchType() == FeatureZone.MatchType.REGEX
                        && !zone.getPattern().isEmpty()) {

                    TreMatcher.TreMatch bestMatch = getBarcodeRegexMatch(zone, currentBarcode);
                    if (bestMatch != null) {
                        Match barcodeMatch = new Match(null, bestMatch.getConfidence());
                        barcodeMatch.bcData = currentBarcode;
                        barcodeMatch.allDetectedBarcodes = allDetectedBarcodes;
                        result = Optional.of(barcodeMatch);
                    }
                    break;
                }

                Match barcodeMatch = new Match(ImageUtils.toAbsolute(currentBarcode.getRect(),
                        imageDimensions.getWidth(),
                        imageDimensions.getHeight()).getBounds(), 1.0);
                barcodeMatch.bcData = currentBarcode;
                barcodeMatch.allDetectedBarcodes = allDetectedBarcodes;
                result = Optional.of(barcodeMatch);
                break;
            }
        }

        // In designer mode a failed match still returns a Match with confidence -1.0 that carries
        // all detected barcodes.
        if (this.isDesignerMode() && result.isEmpty()) {
            Match barcodeMatch = new Match(null, -1.0, null);
            barcodeMatch.allDetectedBarcodes = allDetectedBarcodes;
            result = Optional.of(barcodeMatch);
        }
        return result;
    }

    /**
     * Whole-word zones get their pattern rewritten by alterPatternToMatchPhrase. For
     * case-insensitive zones the value is lowercased and the cached matcher is requested with the
     * insensitive flag. The best match must reach the zone's minimum confidence; callers treat
     * null as no match.
     */
    public TreMatcher.TreMatch getBarcodeRegexMatch(BarcodeZone zone, BarcodeData bcData) {
        String pattern = zone.getPattern();
        if (zone.isWholeWord()) {
            pattern = TreMatcher.alterPatternToMatchPhrase(pattern);
        }
        TreMatcher tm = TreMatcher.fromCache(pattern, !zone.isCaseSensitive());
        String barcodeValue = bcData.value;
        if (!zone.isCaseSensitive()) {
            barcodeValue = barcodeValue.toLowerCase();
        }
        return tm.getBestMatch(barcodeValue, zone.getMinConfidence());
    }

    public Optional<Match> matchKeyword(KeywordZone zone, String text) {
        // find the best match and return the matched text as result
        Optional<Match> result = Optional.empty();

        if ((text == null) || (zone.getPattern() == null)) {
            return result;
        }

        String regex = zone.getPattern();

        // EXACT quotes the pattern so regex metacharacters match literally. For example, "A.B"
        // then matches only the text "A.B", not "AxB".
        if (zone.getMatchType() == FeatureZone.MatchType.EXACT) {
            regex = Pattern.quote(regex);
        }
        if (zone.isWholeWord()) {
            regex = TreMatcher.alterPatternToMatchPhrase(regex);
        }

        TreMatcher tm = TreMatcher.fromCache(regex, !zone.isCaseSensitive());

        String ocrValue = text;
        if (!zone.isCaseSensitive()) {
            ocrValue = ocrValue.toLowerCase();
        }
        TreMatcher.TreMatch bestMatch = tm.getBestMatch(ocrValue, zone.getMinConfidence());
        if (bestMatch != null) {
            // The Match carries the whole OCR text, lowercased when the zone is case-insensitive,
            // rather than only the matched part.
            result = Optional.of(new Match(null, bestMatch.getConfidence(), ocrValue));
        }
        return result;
    }
}
