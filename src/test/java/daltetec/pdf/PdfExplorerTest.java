/*
 * Builds small PDFs with SamplePdfs and PDFBox and checks how PdfExplorer sees each page: visible
 * text, image-only scans, scans carrying an invisible OCR text layer and password-protected files.
 * It also counts images per page, including a page without resources and a form XObject listed
 * under two names. Each explorer is opened on a file with an optional password and closed after
 * use.
 */
package daltetec.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.model.ocr.OcrPageInfo;
import daltetec.pdf.examples.SamplePdfs;

class PdfExplorerTest {

    @TempDir
    Path tmp;

    File text() throws Exception {
        return SamplePdfs.textPdf(tmp.resolve("text.pdf").toFile(), new String[]{"Invoice 4711"});
    }

    @Test
    void classifiesTextImageOnlyAndProtectedPdfs() throws Exception {
        File text = text();
        // Renders the text page at 100 dpi into an image-only copy holding one image and no text.
        File image = SamplePdfs.imageOnlyPdf(tmp.resolve("image.pdf").toFile(), text, 100);
        File secret = SamplePdfs.encryptedPdf(tmp.resolve("secret.pdf").toFile(), text, "pw");

        try (PdfExplorer pe = new PdfExplorer(text, null)) {
            PdfPageInfo pi = pe.getPdfPageInfo(0);
            assertFalse(pi.isImageOnly());
            assertTrue(pi.isHasVisibleText());
            // Physical width is in inches: 612 pt / 72 = 8.5.
            assertEquals(8.5, pi.getPhysicalWidth(), 0.01);
        }
        try (PdfExplorer pe = new PdfExplorer(image, null)) {
            PdfPageInfo pi = pe.getPdfPageInfo(0);
            assertTrue(pi.isImageOnly());
            assertFalse(pi.isSearchablePdfPage());
            assertEquals(1, pi.getImageCount());
            assertTrue(pi.isImageCanBeExtractedWithoutRendering());
            // Width is in image pixels: 8.5 in at 100 dpi gives 850.
            assertEquals(850, pi.getWidth(), 1.0);
        }
        // An empty password does not open the encrypted copy; close() keeps a wrongly opened
        // explorer from staying open.
        assertThrows(InvalidPasswordException.class, () -> new PdfExplorer(secret, "").close());
        try (PdfExplorer pe = new PdfExplorer(secret, "pw")) {
            assertTrue(pe.isEncrypted());
            assertTrue(pe.getPdfPageInfo(0).isHasVisibleText());
        }
    }

    @Test
    void invisibleTextOverCoveringImageIsSearchableImageOnly() throws Exception {
        File text = text();
        File scan = SamplePdfs.imageOnlyPdf(tmp.resolve("scan.pdf").toFile(), text, 100);
        File out = tmp.resolve("searchable.pdf").toFile();
        OcrPageInfo ocr = new Pdf2Ocr().getData(text, null).get(0);
        // Lays the text page's OCR words as an invisible layer over the scan, producing a
        // searchable image page.
        PdfGen.overlayOcrData(scan.getPath(), out.getPath(), Collections.singletonList(ocr.getOcrPage()), new PdfEngOpts(null));

        try (PdfExplorer pe = new PdfExplorer(out, null)) {
            PdfPageInfo pi = pe.getPdfPageInfo(0);
            assertTrue(pi.isImageOnly());
            assertTrue(pi.isSearchablePdfPage());
            assertFalse(pi.isHasVisibleText());
            // hasText still reports text on the page although none of it is visible.
            assertTrue(pe.hasText(0));
        }
    }

    @Test
    void aPageWithoutResourcesHasNoImages() throws Exception {
        File f = tmp.resolve("blank.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            // The page is saved without setting any resources; counting must give zero rather than
            // fail.
            doc.addPage(new PDPage());
            doc.save(f);
        }
        try (PdfExplorer pe = new PdfExplorer(f, null)) {
            assertEquals(0, pe.getImageCountOnPage(0));
        }
    }

    @Test
    void formDrawnTwiceDoesNotDropImagesCountedBefore() throws Exception {
        File f = tmp.resolve("forms.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            // The same 8x8 image sits under Im0 on the page and Im1 inside the form, which is
            // listed twice as Fm1 and Fm2; the expected 2 is one page image plus one form image,
            // the second form entry adding none and removing none.
            PDImageXObject img = LosslessFactory.createFromImage(doc, new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB));
            PDFormXObject form = new PDFormXObject(doc);
            form.setBBox(new PDRectangle(10, 10));
            form.setResources(new PDResources());
            form.getResources().put(COSName.getPDFName("Im1"), img);
            PDResources res = new PDResources();
            res.put(COSName.getPDFName("Im0"), img);
            res.put(COSName.getPDFName("Fm1"), form);
            res.put(COSName.getPDFName("Fm2"), form);
            page.setResources(res);
            // The content stream is left empty, so the images are reachable only through the
            // resource dictionaries.
            new PDPageContentStream(doc, page).close();
            doc.save(f);
        }
        try (PdfExplorer pe = new PdfExplorer(f, null)) {
            assertEquals(2, pe.getImageCountOnPage(0));
        }
    }
}
