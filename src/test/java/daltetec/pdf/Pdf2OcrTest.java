/*
 * Reads text PDFs built by SamplePdfs back through Pdf2Ocr.getData, which gives one OcrPageInfo
 * per page, and checks the words found, their page-relative boxes, their language and which page
 * they land on.
 */
package daltetec.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrWord;
import daltetec.pdf.examples.SamplePdfs;

class Pdf2OcrTest {

    @TempDir
    Path tmp;

    @Test
    void textPdfBecomesWordsWithBoxesAndLanguages() throws Exception {
        File pdf = SamplePdfs.textPdf(tmp.resolve("t.pdf").toFile(), new String[]{"Invoice 4711"});
        OcrPage page = new Pdf2Ocr().getData(pdf, null).get(0).getOcrPage();
        // Page width stays in PDF points: 612 pt is 8.5 in at 72 pt per inch.
        assertEquals(612, page.getWidth());
        List<OcrWord> words = page.getWords();
        assertEquals("Invoice", words.get(0).getAsString(false));
        assertEquals("4711", words.get(1).getAsString(false));
        // text starts at x = 72 pt on a 612 pt page, baseline at 700 pt from the bottom
        assertEquals(72.0 / 612, words.get(0).getbBox().getX(), 0.005);
        // Box coordinates are fractions of the page with y counted from the top, so a baseline 700
        // pt up a 792 pt page lies at 1 - 700/792 ≈ 0.116; the box bottom must reach that, less
        // 0.01 slack.
        assertTrue(words.get(0).getbBox().getMaxY() > 1 - 700.0 / 792 - 0.01);
        assertEquals(0, words.get(0).getEffectiveLanguage());
        assertEquals(0, words.get(1).getChars().get(0).getEffectiveLanguage());
    }

    @Test
    void linesAtTheSameHeightOnTwoPagesStayOnTheirPages() throws Exception {
        File pdf = SamplePdfs.textPdf(tmp.resolve("t2.pdf").toFile(), new String[]{"first"}, new String[]{"second"});
        List<OcrPageInfo> pages = new Pdf2Ocr().getData(pdf, null);
        assertEquals("first", pages.get(0).getOcrPage().getAsString().trim());
        assertEquals("second", pages.get(1).getOcrPage().getAsString().trim());
    }
}
