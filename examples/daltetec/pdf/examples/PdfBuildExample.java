/*
 * Builds one PDF from mixed inputs and then checks it by reading it back. makeInputs renders a
 * two-page text PDF into a JPEG page and a bilevel TIFF page and pairs each with the OCR data
 * Pdf2Ocr read from the matching source page. It then adds an encrypted copy and the text PDF
 * itself as PDF inputs. main passes that ordered list, with document info, to
 * PdfGeneratorImpl.generatePdf and prints the inputs the result reports as unsupported. It then
 * opens the output with PDFBox for page count, title and first outline entry, and reads each
 * page's text layer through Pdf2Ocr.
 */
package daltetec.pdf.examples;

import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;

import scanclient.model.annotations.Annotation;
import scanclient.util.FileType;

import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.release.ImageOutputUtils;
import daltetec.pdf.PDFAConformance;
import daltetec.pdf.PDF_Data;
import daltetec.pdf.Pdf2Ocr;
import daltetec.pdf.PdfGeneratorImpl;

/**
 * Builds a PDF the way the images release does: two scanned pages (a JPEG and a bilevel TIFF made
 * from a text PDF) each with its OCR data, a bookmark per input, document info, a PDF input whose
 * pages are taken over, and a password-protected PDF that is reported back as not added. Then
 * reads the text layer back
 * with Pdf2Ocr.
 * Run: java -cp ... daltetec.pdf.examples.PdfBuildExample [workdir]
 */
public class PdfBuildExample {

    /** An input of the PDF generator: a file with its rendition, OCR data and bookmark. */
    public static class FilePage implements ImageOutputUtils.IPdfGenerator.PageDescriptor {
        /**
         * All fields are set once by the constructor; for PDF inputs ri and ocr are null, since
         * such inputs carry no rendition or OCR data of their own.
         */
        final File file;
        final FileType type;
        final RenditionInfo ri;
        final OcrPageInfo ocr;
        final String bookmark;

        public FilePage(File file, FileType type, RenditionInfo ri, OcrPageInfo ocr, String bookmark) {
            this.file = file;
            this.type = type;
            this.ri = ri;
            this.ocr = ocr;
            this.bookmark = bookmark;
        }

        public File getImageFile() { return file; }
        public FileType getFileType() { return type; }
        public String getBookmark() { return bookmark; }
        public RenditionInfo getRenditionInfo() { return ri; }
        /**
         * Every input reports an empty annotation list, so the annotation mode given in main has
         * nothing to apply.
         */
        public List<Annotation> getAnnotations() { return Collections.emptyList(); }
        public OcrPageInfo getOcrPageInfo() { return ocr; }
    }

    public static FilePage imagePage(File img, FileType type, BufferedImage bi, float dpi, OcrPageInfo ocr, String bookmark) {
        // Physical size in inches is pixels divided by dpi: a Letter page rendered at 150 dpi is
        // 1275 x 1650 px, which gives 8.5 x 11 in.
        RenditionInfo ri = new RenditionInfo(bi.getWidth(), bi.getHeight(), bi.getWidth() / dpi, bi.getHeight() / dpi);
        ri.setFileType(type);
        return new FilePage(img, type, ri, ocr, bookmark);
    }

    /** Makes the inputs in dir and returns them: JPEG page, TIFF page, protected PDF, text PDF (2 pages). */
    public static List<ImageOutputUtils.IPdfGenerator.PageDescriptor> makeInputs(File dir) throws Exception {
        File text = SamplePdfs.textPdf(new File(dir, "scan-source.pdf"),
                new String[]{"Invoice 4711", "Total 12.50 EUR"}, new String[]{"Delivery note", "Parcel 0815"});
        // The list is indexed by page here, so entries 0 and 1 are taken as the OCR data of the
        // two pages rendered below.
        List<OcrPageInfo> ocr = new Pdf2Ocr().getData(text, null);
        float dpi = 150;
        BufferedImage p1 = SamplePdfs.renderPage(text, 0, dpi, ImageType.RGB);
        // Page two is rendered gray and then thresholded to one bit per pixel, which makes
        // writeTiff choose CCITT G4 for it.
        BufferedImage p2 = SamplePdfs.toBinary(SamplePdfs.renderPage(text, 1, dpi, ImageType.GRAY));
        File jpg = SamplePdfs.writeJpeg(p1, new File(dir, "page1.jpg"), 0.9f);
        File tif = SamplePdfs.writeTiff(p2, new File(dir, "page2.tif"));
        // The copy opens only with the user password, and no password is handed to the generator
        // for it.
        File secret = SamplePdfs.encryptedPdf(new File(dir, "protected.pdf"), text, "s3cret");

        List<ImageOutputUtils.IPdfGenerator.PageDescriptor> pages = new ArrayList<>();
        // The order of this list is the page order given to the generator, and each image page
        // carries the OCR data of the source page it was rendered from.
        pages.add(imagePage(jpg, FileType.JPEG, p1, dpi, ocr.get(0), "Invoice"));
        pages.add(imagePage(tif, FileType.TIF, p2, dpi, ocr.get(1), "Delivery note"));
        // PDF inputs get a null rendition and null OCR data, because their pages are taken over
        // from the file itself.
        pages.add(new FilePage(secret, FileType.PDF, null, null, "Protected"));
        pages.add(new FilePage(text, FileType.PDF, null, null, "Original"));
        return pages;
    }

    public static void main(String[] args) throws Exception {
        File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("pdfbuild").toFile();
        // mkdirs creates a given workdir that does not exist yet and does nothing for the fresh
        // temp directory.
        dir.mkdirs();
        List<ImageOutputUtils.IPdfGenerator.PageDescriptor> pages = makeInputs(dir);

        Map<String, String> info = new HashMap<>();
        info.put(PDF_Data.PDFDocInfo.KEY_TITLE, "Scanned batch 17");
        info.put(PDF_Data.PDFDocInfo.KEY_AUTHOR, "Capture station 2");
        File out = new File(dir, "batch.pdf");
        // Image pages are compressed as JPEG at quality 0.8, annotations are burned in and no
        // PDF/A conformance is requested; the document info comes from the title and author map
        // built above.
        ImageOutputUtils.IPdfGenerator.OpResult res = new PdfGeneratorImpl().generatePdf(out, pages,
                ImageOutputUtils.TifCompression.JPEG, ImageOutputUtils.AnnotationsOutput.BURN, 0.8f, false, false,
                PDFAConformance.NONE, PDF_Data.PDFDocInfo.createFromMap(info), null);

        System.out.println("Written " + out);
        // Only the inputs the generator could not take appear here, identified by their file name.
        for (ImageOutputUtils.IPdfGenerator.PageDescriptor pd : res.getUnsupportedPages()) {
            System.out.println("Not added: " + pd.getImageFile().getName());
        }
        try (PDDocument doc = PDDocument.load(out)) {
            System.out.println("Pages: " + doc.getNumberOfPages() + ", title: " + doc.getDocumentInformation().getTitle()
                    + ", first bookmark: " + doc.getDocumentCatalog().getDocumentOutline().getFirstChild().getTitle());
        }
        List<OcrPageInfo> back = new Pdf2Ocr().getData(out, null);
        for (int i = 0; i < back.size(); i++) {
            // Each page's text is trimmed and its line breaks are turned into '|', so every page
            // prints on one line.
            System.out.println("Text layer of page " + (i + 1) + ": " + back.get(i).getOcrPage().getAsString().trim().replace('\n', '|'));
        }
    }
}
