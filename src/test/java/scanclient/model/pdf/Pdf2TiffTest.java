/*
 * Renders the first page of a generated two-page text PDF through the Pdf2Tiff singleton and
 * checks the reported page count, page sizes and XFA flag, the rendered width at the import DPI,
 * and the TIFF written to the supplied file. initialize() runs before getInstance(). close() sits
 * in finally so the shared instance is closed even when an assertion fails.
 */
package scanclient.model.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import com.miriria.tc.model.object.RenditionInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.pdf.examples.SamplePdfs;

class Pdf2TiffTest {

    @TempDir
    Path tmp;

    @Test
    void rasterizesPagesAndSavesTiff() throws Exception {
        File pdf = SamplePdfs.textPdf(tmp.resolve("t.pdf").toFile(), new String[]{"one"}, new String[]{"two"});
        File tif = tmp.resolve("p1.tif").toFile();
        Pdf2Tiff_PDFium.initialize();
        Pdf2Tiff p2t = Pdf2Tiff.getInstance();
        assertEquals(true, p2t.open(pdf.getPath()));
        try {
            assertEquals(2, p2t.getNumOfPages());
            List<RenditionInfo> sizes = p2t.getPageSizes();
            // The second page's physical height is expected as 11.0 with a tolerance of 0.01.
            assertEquals(11.0, sizes.get(1).getPhysicalHeight(), 0.01);
            assertFalse(p2t.isXFA());
            BufferedImage bi = p2t.get(0, () -> tif, true);
            int dpi = p2t.getPdfImportOptions().getDpi();
            // Expected width is 8.5 times the import DPI, rounded, with one pixel of slack; at 200
            // dpi, for example, that is 1700 px.
            assertEquals(Math.round(8.5 * dpi), bi.getWidth(), 1);
            assertEquals(dpi, p2t.getDpiX(), 0.5);
            // The file handed in through the supplier must hold an image of the same width as the
            // returned one.
            assertEquals(bi.getWidth(), ImageIO.read(tif).getWidth());
        } finally {
            p2t.close();
        }
    }
}
