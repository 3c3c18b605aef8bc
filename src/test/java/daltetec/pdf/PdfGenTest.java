/*
 * Checks two PdfGen operations by reading the results back with Pdf2Ocr: mergePDFs joins the pages
 * of several PDFs in list order, and overlayOcrData lays OCR pages over an image-only scan so its
 * text can be extracted again.
 */
package daltetec.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.model.ocr.OcrPageInfo;
import daltetec.pdf.examples.SamplePdfs;

class PdfGenTest {

    @TempDir
    Path tmp;

    /**
     * Collapses whitespace runs and trims, so comparisons ignore how the text layer spaced its
     * words.
     */
    private static List<String> texts(File pdf) throws Exception {
        return new Pdf2Ocr().getData(pdf, null).stream()
                .map(p -> p.getOcrPage().getAsString().replaceAll("\\s+", " ").trim()).collect(Collectors.toList());
    }

    @Test
    void mergesPdfsAndOverlaysOcrTextOnScans() throws Exception {
        File a = SamplePdfs.textPdf(tmp.resolve("a.pdf").toFile(), new String[]{"alpha"});
        File b = SamplePdfs.textPdf(tmp.resolve("b.pdf").toFile(), new String[]{"beta"}, new String[]{"gamma"});
        File merged = tmp.resolve("merged.pdf").toFile();
        PdfGen.mergePDFs(Arrays.asList(a, b), merged);
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), texts(merged));

        File scan = SamplePdfs.imageOnlyPdf(tmp.resolve("scan.pdf").toFile(), b, 100);
        File out = tmp.resolve("searchable.pdf").toFile();
        List<OcrPageInfo> ocr = new Pdf2Ocr().getData(b, null);
        // OCR pages go in the scan's page order; the expected list shows each landing on the page
        // with the same index.
        PdfGen.overlayOcrData(scan.getPath(), out.getPath(),
                Arrays.asList(ocr.get(0).getOcrPage(), ocr.get(1).getOcrPage()), new PdfEngOpts(null));
        assertEquals(Arrays.asList("beta", "gamma"), texts(out));
    }
}
