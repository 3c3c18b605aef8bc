/*
 * Starts a local Vision service that accepts the key "key" and returns the same two LINES for any
 * image. One test writes a one-page TIFF, loads it as an NImage through FreeImage, and runs
 * doMultiOCR for words and doOCR for a merged value before freeing it. It then reads the same file
 * through the engine's page interface. The other test checks authentication with the right key and
 * the error message for a wrong one.
 */
package daltetec.google;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.ExtractionData;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.NImage;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrWord;
import daltetec.ocr.OcrException;
import daltetec.util.resource.FileSystemResource;
import engines.SampleDocument;
import standin.GoogleVisionStandIn;

/**
 * Google Vision OCR of an image against the local stand-in (settings given as plain values: the
 * profile's key goes through EncryptUtils).
 */
class GoogleVisionTest {
    /**
     * These two lines come back as five words: "Invoice", "No.", "INV-7", "Total:", "1,101.50", so
     * index 2 is "INV-7".
     */
    static final List<String> LINES = List.of("Invoice No. INV-7", "Total: 1,101.50");

    static GoogleVisionStandIn service;

    @BeforeAll
    static void start() throws Exception {
        // Ignores its input and answers every request with LINES.
        service = new GoogleVisionStandIn("key", n -> LINES).start();
    }

    @AfterAll
    static void stop() {
        new GoogleOcrEngine().shutdown();
        service.close();
    }

    @Test
    void ocrOfAnImage(@TempDir Path dir) throws Exception {
        File img = SampleDocument.write(dir.resolve("page.tif").toFile(), 150, List.of(LINES));
        GoogleOcrConfig config = new GoogleOcrConfig(service.url(), "key");
        // The image is read with ImageIO and converted to a FreeImage bitmap, then to an NImage
        // that must be freed; the finally block frees it after both OCR calls.
        NImage nImg = FreeImageHelper.toNImage(FreeImageHelper.imageToFIBmp(ImageIO.read(img)), true);
        List<OcrWord> words;
        ExtractionData data;
        try {
            words = new GoogleOcrEngine().doMultiOCR(nImg, config);
            data = new GoogleOcrEngine().doOCR(nImg, config);
        } finally {
            nImg.free();
        }
        assertEquals(5, words.size());
        assertEquals("INV-7", words.get(2).getAsString(false));
        // words are merged without separators; the box spans all words
        assertEquals("InvoiceNo.INV-7Total:1,101.50", data.getExtractedValue());
        assertEquals(0.98f, data.getConfidence(), 1e-3);
        assertTrue(data.getRect().getWidth() > 0.1 && data.getRect().getHeight() > 0.02, String.valueOf(data.getRect()));

        // the same through the engine SPI: the page with its lines
        OcrPage page = new GoogleOcrEngine(config).getPage(new FileSystemResource(img), "h").getOcrPage();
        assertEquals("Invoice No. INV-7\nTotal: 1,101.50", page.getAsString(false).trim());
        assertEquals(1275, page.getWidth());
    }

    @Test
    void aWrongKeyIsReportedWithTheServiceMessage() throws Exception {
        // The right key returns normally; the wrong key must raise an OcrException whose message
        // ends with the service's own error text.
        new GoogleOcrEngine().authenticate(service.url(), "key");
        OcrException e = assertThrows(OcrException.class, () -> new GoogleOcrEngine().authenticate(service.url(), "wrong"));
        assertTrue(e.getMessage().endsWith("API key not valid. Please pass a valid API key."), e.getMessage());
    }
}
