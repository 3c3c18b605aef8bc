/*
 * Renders a 1000 x 700 grey page with the word "INVOICE" and a Code 128 barcode, then evaluates a
 * keyword zone and a barcode zone on it with `ClientFeatureEvaluator`. Each zone is a rectangle
 * given as fractions of the page plus a recognition profile. OpenCV is loaded once for the class.
 * The test is skipped when Tesseract is not initialised.
 */
package daltetec.cognition.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.miriria.extract.tess.TesseractEngineHelper;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.BarcodeZone;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.KeywordZone;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.Zone.RectD;
import scanclient.util.ImageUtils_OpenCV;

import daltetec.graphics.CVUtils;
import daltetec.graphics.MatWrapper;
import daltetec.model.cognition.Match;

class ClientFeatureEvaluatorTest {

	/**
	 * `CVUtils.init` runs before any test, because `page` and the evaluator both use OpenCV
	 * matrices.
	 */
	@BeforeAll
	static void loadOpenCV() {
		CVUtils.init();
	}

	/** A 1000 x 700 page: "INVOICE" at the top, a Code 128 barcode "ABC-12345" in the lower half. */
	static MatWrapper page() {
		BufferedImage bi = new BufferedImage(1000, 700, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1000, 700);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
		g.drawString("INVOICE", 60, 120);
		// The writer returns a 600 x 120 module bitmap. The loop copies its set modules as black
		// pixels at offset (200, 480), so the barcode covers y 480-599 in the lower half.
		BitMatrix bm = new Code128Writer().encode("ABC-12345", BarcodeFormat.CODE_128, 600, 120);
		for (int y = 0; y < bm.getHeight(); y++)
			for (int x = 0; x < bm.getWidth(); x++)
				if (bm.get(x, y))
					bi.setRGB(200 + x, 480 + y, 0);
		g.dispose();
		// Wraps the image with 200 for both resolution arguments.
		return MatWrapper.of(ImageUtils_OpenCV.toMat(bi), 200, 200, false);
	}

	@Test
	void evaluatesKeywordAndBarcodeZones() {
		assumeTrue(TesseractEngineHelper.isTesseractInitialized(), "tesseract command needed");
		MatWrapper page = page();

		RecognitionProfile ocr = new RecognitionProfile();
		ocr.setEngine(RecognitionEngine.OCR_TESSERACT);
		ocr.addParameter("languages", "eng");
		KeywordZone kw = new KeywordZone();
		// The zone covers 600 x 210 pixels from the top left, which contains "INVOICE" drawn with
		// its baseline at y 120.
		kw.setRectD(new RectD(0, 0, 0.6, 0.3));
		kw.setRecognitionProfile(ocr);
		// The pattern is lower case while the page says "INVOICE". The expected confidence of 1.0
		// shows that the keyword comparison ignores case here.
		kw.setPattern("invoice");
		kw.setMinConfidence(0.8f);
		Optional<Match> k = ClientFeatureEvaluator.getInstance().evaluate(page, kw);
		assertTrue(k.isPresent());
		assertEquals(1.0, k.get().confidence);

		BarcodeRecognitionProfile bp = new BarcodeRecognitionProfile();
		bp.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER_LINUX);
		bp.setTypes(EnumSet.of(BarcodeType.Code128));
		BarcodeZone bz = new BarcodeZone();
		// The zone covers the lower half, y 350-700, which holds the whole barcode.
		bz.setRectD(new RectD(0, 0.5, 1, 0.5));
		bz.setRecognitionProfile(bp);
		bz.setMatchType(FeatureZone.MatchType.REGEX);
		// A lower-case regex matches the upper-case "ABC-12345", so the REGEX match also ignores
		// case.
		bz.setPattern("abc-[0-9]+");
		Optional<Match> b = ClientFeatureEvaluator.getInstance().evaluate(page, bz);
		assertTrue(b.isPresent());
		assertEquals("ABC-12345", b.get().bcData.value);
		// the barcode's rectangle is made relative to the whole page, inside the zone
		assertTrue(b.get().bcData.getRect().getY() > 0.68 && b.get().bcData.getRect().getY() < 0.86,
				"" + b.get().bcData.getRect());
	}
}
