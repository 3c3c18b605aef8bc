/*
 * Renders page 0 of a one-line text PDF at 100 dpi, embeds that image as JPEG 2000 stretched over
 * a new Letter-size page, saves the PDF and prints what PdfExplorer reports as the first image on
 * its page 0.
 */
package daltetec.pdf.examples;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;

import daltetec.model.release.Jpeg2000Factory_PDFBox;
import daltetec.pdf.PdfExplorer;

/**
 * Puts a page image into a PDF as JPEG 2000 (Jpeg2000Factory_PDFBox) and inspects the result.
 * Run: java -cp ... daltetec.pdf.examples.Jpeg2000Example [out.pdf]
 */
public class Jpeg2000Example {

    public static void main(String[] args) throws Exception {
        // Without an argument the output goes to a new temporary file.
        File out = args.length > 0 ? new File(args[0]) : Files.createTempFile("jpx", ".pdf").toFile();
        File text = SamplePdfs.textPdf(Files.createTempFile("text", ".pdf").toFile(), new String[]{"JPEG 2000 page"});
        BufferedImage bi = SamplePdfs.renderPage(text, 0, 100, ImageType.RGB);
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            doc.addPage(page);
            PDImageXObject img = Jpeg2000Factory_PDFBox.createFromImage(doc, bi, 0.8f);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                // Drawn from (0, 0) at the full 612 x 792 point page size, so the image fills the
                // page whatever its pixel size.
                cs.drawImage(img, 0, 0, PDRectangle.LETTER.getWidth(), PDRectangle.LETTER.getHeight());
            }
            doc.save(out);
        }
        // The saved file is reopened from disk, so the printed image is what actually went into
        // the PDF.
        try (PdfExplorer pe = new PdfExplorer(out, null)) {
            System.out.println(out + ": " + pe.getPdfPageInfo(0).getFirstImage());
        }
    }
}
