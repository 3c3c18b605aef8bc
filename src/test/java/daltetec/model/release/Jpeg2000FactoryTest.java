/*
 * Writes a JPEG 2000 image from Jpeg2000Factory_PDFBox into a PDFBox document and checks the
 * result two ways. In one test the saved page is read back through PdfExplorer, and the image's
 * type and resolution are checked. In the other, a white image is read back from the PDF image
 * object itself, for both packed-int pixel layouts.
 */
package daltetec.model.release;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.pdf.PdfExplorer;
import daltetec.pdf.PdfImageInfo;
import daltetec.pdf.PdfPageInfo;

class Jpeg2000FactoryTest {

    @TempDir
    Path tmp;

    @Test
    void pageImageStoredAsJpeg2000IsReadBackAsJpx() throws Exception {
        // A 200x100 px image drawn over a 144x72 pt page covers 2x1 inches at 72 pt per inch,
        // which is where the expected 100 dpi comes from.
        BufferedImage bi = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 200, 100);
        g.dispose();
        File f = tmp.resolve("jpx.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(144, 72));
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.drawImage(Jpeg2000Factory_PDFBox.createFromImage(doc, bi, 0.8f), 0, 0, 144, 72);
            }
            doc.save(f);
        }
        try (PdfExplorer pe = new PdfExplorer(f, null)) {
            PdfPageInfo pi = pe.getPdfPageInfo(0);
            // The page holds only the drawn image, so it counts as image-only, and its first image
            // must be typed JPX.
            assertEquals(true, pi.isImageOnly());
            assertEquals(PdfImageInfo.ImageType.JPX, pi.getFirstImage().getType());
            assertEquals(100, pi.getFirstImage().getDpiX(), 0.5);
        }
    }

    @Test
    void whitePackedIntPageReadsBackWhite() throws Exception {
        // Both packed int layouts (RGB and BGR) must come back as white.
        for (int type : new int[] { BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_INT_BGR }) {
            BufferedImage bi = new BufferedImage(200, 100, type);
            Graphics2D g = bi.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 200, 100);
            g.dispose();
            try (PDDocument doc = new PDDocument()) {
                BufferedImage back = Jpeg2000Factory_PDFBox.createFromImage(doc, bi, 0.8f).getImage();
                // The 0xffffff mask drops the alpha byte; on a mismatch, the hex pixel value is
                // shown as the failure message.
                assertEquals(0xffffff, back.getRGB(100, 50) & 0xffffff, Integer.toHexString(back.getRGB(100, 50)));
            }
        }
    }
}
