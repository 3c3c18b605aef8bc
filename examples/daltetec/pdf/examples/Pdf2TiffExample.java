package daltetec.pdf.examples;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import com.miriria.tc.model.object.RenditionInfo;

import scanclient.model.pdf.Pdf2Tiff;
import scanclient.model.pdf.Pdf2Tiff_PDFium;

/**
 * Rasterizes PDF pages for import the way the PDF reader does: page count, page sizes, the first
 * page as image saved as TIFF, XFA check.
 * Run: java -cp ... daltetec.pdf.examples.Pdf2TiffExample [file.pdf] [out.tif]
 */
public class Pdf2TiffExample {

    public static void main(String[] args) throws Exception {
        File pdf = args.length > 0 ? new File(args[0])
                : SamplePdfs.textPdf(Files.createTempFile("text", ".pdf").toFile(), new String[]{"Page one"}, new String[]{"Page two"});
        File tif = args.length > 1 ? new File(args[1]) : Files.createTempFile("page", ".tif").toFile();
        Pdf2Tiff_PDFium.initialize();
        Pdf2Tiff p2t = Pdf2Tiff.getInstance();
        p2t.open(pdf.getPath());
        try {
            System.out.println("pages: " + p2t.getNumOfPages() + ", XFA: " + p2t.isXFA());
            for (RenditionInfo ri : p2t.getPageSizes()) {
                System.out.printf("  %.2f x %.2f in%n", ri.getPhysicalWidth(), ri.getPhysicalHeight());
            }
            BufferedImage bi = p2t.get(0, () -> tif, true);
            System.out.printf("page 1: %dx%d px at %.0f dpi, saved %s%n", bi.getWidth(), bi.getHeight(), p2t.getDpiX(), p2t.getSaveFile());
        } finally {
            p2t.close();
        }
    }
}
