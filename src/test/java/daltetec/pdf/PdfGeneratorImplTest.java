/*
 * Drives PDF generation from scanned pages, both through PdfGeneratorImpl.generatePdf with page
 * descriptors and through PdfGen.generate with PdfPage objects and PdfEngOpts, and reads the
 * output back with PDFBox, Pdf2Ocr and PdfExplorer. It covers bookmarks, document info, skipping
 * an input that cannot be used, PDF/A metadata, whether a JPEG scan is embedded as is or
 * re-encoded, and redaction. Scans are made by rendering a one-line text PDF to JPEG, so that
 * PDF's OCR data lines up with the image.
 */
package daltetec.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.util.FileType;

import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.release.ImageOutputUtils;
import daltetec.pdf.examples.PdfBuildExample;
import daltetec.pdf.examples.SamplePdfs;

class PdfGeneratorImplTest {

    @TempDir
    Path tmp;

    private ImageOutputUtils.IPdfGenerator.OpResult generate(File out, List<ImageOutputUtils.IPdfGenerator.PageDescriptor> pages,
            PDFAConformance pdfa) throws Exception {
        // Every call uses JPEG compression, burns annotations into the image, quality 0.8 and the
        // document title 'Batch 17'; only the page list, the output file and the PDF/A level vary.
        return new PdfGeneratorImpl().generatePdf(out, pages, ImageOutputUtils.TifCompression.JPEG,
                ImageOutputUtils.AnnotationsOutput.BURN, 0.8f, false, false, pdfa,
                PDF_Data.PDFDocInfo.createFromMap(Collections.singletonMap(PDF_Data.PDFDocInfo.KEY_TITLE, "Batch 17")), null);
    }

    @Test
    void buildsSearchablePdfFromScansWithBookmarksAndSkipsProtectedPdf() throws Exception {
        File out = tmp.resolve("batch.pdf").toFile();
        List<ImageOutputUtils.IPdfGenerator.PageDescriptor> pages = PdfBuildExample.makeInputs(tmp.toFile());
        ImageOutputUtils.IPdfGenerator.OpResult res = generate(out, pages, PDFAConformance.NONE);

        // Only the third descriptor comes back as unsupported; it is left out and the other inputs
        // yield four pages.
        assertEquals(Collections.singletonList(pages.get(2)), res.getUnsupportedPages());
        try (PDDocument doc = PDDocument.load(out)) {
            assertEquals(4, doc.getNumberOfPages());
            assertEquals("Batch 17", doc.getDocumentInformation().getTitle());
            assertEquals("Invoice", doc.getDocumentCatalog().getDocumentOutline().getFirstChild().getTitle());
            assertEquals("Original", doc.getDocumentCatalog().getDocumentOutline().getLastChild().getTitle());
            // Without PDF/A no XMP metadata stream is written.
            assertNull(doc.getDocumentCatalog().getMetadata());
        }
        List<OcrPageInfo> back = new Pdf2Ocr().getData(out, null);
        assertEquals("Invoice 4711 Total 12.50 EUR", back.get(0).getOcrPage().getAsString().replaceAll("\\s+", " ").trim());
        assertEquals("Delivery note Parcel 0815", back.get(1).getOcrPage().getAsString().replaceAll("\\s+", " ").trim());
        assertEquals("Delivery note Parcel 0815", back.get(3).getOcrPage().getAsString().replaceAll("\\s+", " ").trim());
        try (PdfExplorer pe = new PdfExplorer(out, null)) {
            assertTrue(pe.getPdfPageInfo(0).isSearchablePdfPage());
            assertEquals(PdfImageInfo.ImageType.TIFF, pe.getPdfPageInfo(1).getFirstImage().getType());
        }
    }

    @Test
    void pdfaOptionWritesIdentificationAndOutputIntent() throws Exception {
        File out = tmp.resolve("pdfa.pdf").toFile();
        List<ImageOutputUtils.IPdfGenerator.PageDescriptor> pages = PdfBuildExample.makeInputs(tmp.toFile());
        // One descriptor is enough to check the PDF/A-2b metadata.
        generate(out, pages.subList(0, 1), PDFAConformance.PDFA2B);
        try (PDDocument doc = PDDocument.load(out)) {
            String xmp = new String(doc.getDocumentCatalog().getMetadata().toByteArray(), StandardCharsets.UTF_8);
            assertTrue(xmp.contains("<pdfaid:part>2</pdfaid:part>"));
            assertTrue(xmp.contains("<pdfaid:conformance>B</pdfaid:conformance>"));
            assertTrue(xmp.contains("Batch 17"));
            // PDF/A needs an output intent to define the colour space of device colours, and
            // exactly one is written.
            assertEquals(1, doc.getDocumentCatalog().getOutputIntents().size());
        }
    }

    /** A JPEG scan of a one-line text page, its OCR data and rendition. */
    private static class Scan {
        File jpg;
        RenditionInfo ri;
        OcrPageInfo ocr;
    }

    private Scan scan(float quality) throws Exception {
        Scan s = new Scan();
        File text = SamplePdfs.textPdf(tmp.resolve("src.pdf").toFile(), new String[]{"Invoice 4711"});
        BufferedImage bi = SamplePdfs.renderPage(text, 0, 100, ImageType.RGB);
        s.jpg = SamplePdfs.writeJpeg(bi, tmp.resolve("scan.jpg").toFile(), quality);
        // The page is 8.5 by 11 in, matching the 100 dpi render of 850 x 1100 pixels.
        s.ri = new RenditionInfo(bi.getWidth(), bi.getHeight(), 8.5, 11);
        s.ri.setFileType(FileType.JPEG);
        // OCR comes from the source text PDF, not from the JPEG, so word boxes match the text
        // exactly.
        s.ocr = new Pdf2Ocr().getData(text, null).get(0);
        return s;
    }

    /**
     * Returns the raw, still encoded stream of the first XObject on the first page, so a
     * passed-through JPEG can be compared byte for byte with its file.
     */
    private static byte[] firstImageStream(File pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDResources r = doc.getPage(0).getResources();
            COSName n = r.getXObjectNames().iterator().next();
            try (InputStream in = ((PDImageXObject) r.getXObject(n)).getCOSObject().createRawInputStream()) {
                return IOUtils.toByteArray(in);
            }
        }
    }

    @Test
    void jpegIsPassedThroughUnlessRecompressionIsAllowed() throws Exception {
        Scan s = scan(0.95f);
        PdfEngOpts opts = new PdfEngOpts(null);
        opts.colorImagesCompression = ImageOutputUtils.TifCompression.JPEG;
        opts.jpegQuality = 0.5f;
        File kept = tmp.resolve("kept.pdf").toFile();
        opts.allowJpegRecompress = false;
        // With recompression off, the JPEG goes into the PDF unchanged although the options ask
        // for quality 0.5.
        new PdfGen().generate(kept, Collections.singletonList(new PdfPage(s.jpg, 0, s.ri, null, 0, null, null)), PdfGen.PdfGenEngine.PDFBOX, opts);
        assertArrayEquals(Files.readAllBytes(s.jpg.toPath()), firstImageStream(kept));

        File recompressed = tmp.resolve("recompressed.pdf").toFile();
        opts.allowJpegRecompress = true;
        new PdfGen().generate(recompressed, Collections.singletonList(new PdfPage(s.jpg, 0, s.ri, null, 0, null, null)), PdfGen.PdfGenEngine.PDFBOX, opts);
        // With recompression on, quality 0.5 must give a smaller stream than the 0.95 source file.
        assertTrue(firstImageStream(recompressed).length < s.jpg.length());
    }

    @Test
    void redactionRemovesTextAndPixelsUnderTheArea() throws Exception {
        Scan s = scan(0.9f);
        // "4711" sits at x 0.196..0.247, y 0.103..0.120 of the page
        Annotation red = new RectangleAnnotation();
        // The box is in page fractions like the word positions above; it must take out '4711'
        // while 'Invoice' survives.
        red.setRedaction(true);
        red.setX(0.222);
        red.setY(0.111);
        red.setWidth(0.07);
        red.setHeight(0.03);
        File out = tmp.resolve("redacted.pdf").toFile();
        // The OCR supplier gives the page a text layer, from which the redacted word has to be
        // dropped.
        PdfPage page = new PdfPage(s.jpg, 0, s.ri, s.ocr::getOcrPage, 0, null, Collections.singletonList(red));
        new PdfGen().generate(out, Collections.singletonList(page), PdfGen.PdfGenEngine.PDFBOX, new PdfEngOpts(null));

        String text = new Pdf2Ocr().getData(out, null).get(0).getOcrPage().getAsString();
        assertTrue(text.contains("Invoice"));
        assertFalse(text.contains("4711"));
        try (PDDocument doc = PDDocument.load(out)) {
            BufferedImage img = ((PDImageXObject) doc.getPage(0).getResources().getXObject(
                    doc.getPage(0).getResources().getXObjectNames().iterator().next())).getImage();
            // The embedded image itself must be pure black at (0.222, 0.111), so the redaction is
            // burned into the pixels; masking with 0xFFFFFF ignores alpha.
            assertEquals(0, img.getRGB((int) (0.222 * img.getWidth()), (int) (0.111 * img.getHeight())) & 0xFFFFFF);
            BufferedImage shown = new PDFRenderer(doc).renderImageWithDPI(0, 50);
            // The page rendered at 50 dpi must be black at (0.205, 0.105) too, a point inside the
            // '4711' span.
            assertEquals(0, shown.getRGB((int) (0.205 * shown.getWidth()), (int) (0.105 * shown.getHeight())) & 0xFFFFFF);
        }
    }
}
