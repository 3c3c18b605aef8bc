/*
 * Generates the PDFs and images the examples need, using PDFBox and ImageIO, so no stored binaries
 * are required. textPdf writes pages of Helvetica text, and that file is then the source for the
 * other helpers: imageOnlyPdf and renderPage rasterize it, and encryptedPdf protects a copy.
 * writeJpeg, writeTiff and toBinary turn rendered pages into image files. Every PDDocument a
 * method opens is closed by try-with-resources, and the file methods return the output file they
 * were given.
 */
package daltetec.pdf.examples;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Makes the sample PDFs and page images the PDF examples and tests work on (no binary test data).
 */
public class SamplePdfs {

    /** A Letter-size PDF, one page per entry, each entry's lines in 14 pt Helvetica. */
    public static File textPdf(File out, String[]... pages) throws IOException {
        // Each varargs entry becomes one page, holding that entry's lines in order.
        try (PDDocument doc = new PDDocument()) {
            for (String[] lines : pages) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 14);
                    // Text starts one inch (72 pt) from the left edge and 700 pt up on the 792 pt
                    // high Letter page. Each line moves the baseline 24 pt down, so the second
                    // line sits at 676 pt.
                    cs.newLineAtOffset(72, 700);
                    for (String l : lines) {
                        cs.showText(l);
                        cs.newLineAtOffset(0, -24);
                    }
                    cs.endText();
                }
            }
            doc.save(out);
        }
        return out;
    }

    /** The text PDF's pages rendered and put back as full-page images only. */
    public static File imageOnlyPdf(File out, File textPdf, float dpi) throws IOException {
        // The source must stay open until the copy is saved, because every page is rendered from
        // it inside the loop.
        try (PDDocument src = PDDocument.load(textPdf); PDDocument doc = new PDDocument()) {
            for (int i = 0; i < src.getNumberOfPages(); i++) {
                BufferedImage bi = render(src, i, dpi, ImageType.GRAY);
                PDRectangle box = src.getPage(i).getMediaBox();
                // The new page keeps the source's media box and the image is stretched across it,
                // so a 150 dpi render of 1275 x 1650 px fills 612 x 792 pt.
                PDPage page = new PDPage(box);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // LosslessFactory stores the gray raster without JPEG loss.
                    cs.drawImage(LosslessFactory.createFromImage(doc, bi), 0, 0, box.getWidth(), box.getHeight());
                }
            }
            doc.save(out);
        }
        return out;
    }

    /** A copy of the PDF that opens only with the user password (AES 128). */
    public static File encryptedPdf(File out, File src, String password) throws IOException {
        try (PDDocument doc = PDDocument.load(src)) {
            // The owner password is the user password with -owner appended, and the default
            // AccessPermission is used, so the copy opens with the user password alone.
            StandardProtectionPolicy spp = new StandardProtectionPolicy(password + "-owner", password, new AccessPermission());
            spp.setEncryptionKeyLength(128);
            doc.protect(spp);
            doc.save(out);
        }
        return out;
    }

    /**
     * The page index is zero-based, as in PDFBox.
     */
    public static BufferedImage renderPage(File pdf, int page, float dpi, ImageType type) throws IOException {
        try (PDDocument doc = PDDocument.load(pdf)) {
            return render(doc, page, dpi, type);
        }
    }

    private static BufferedImage render(PDDocument doc, int page, float dpi, ImageType type) throws IOException {
        // renderImageWithDPI scales from 72 page units per inch: at 150 dpi a 612 pt wide page
        // becomes 1275 px.
        return new PDFRenderer(doc).renderImageWithDPI(page, dpi, type);
    }

    public static File writeJpeg(BufferedImage bi, File out, float quality) throws IOException {
        return write(bi, out, "jpeg", "JPEG", quality);
    }

    /** TIFF, CCITT G4 for bilevel images, else LZW. */
    public static File writeTiff(BufferedImage bi, File out) throws IOException {
        // An image from toBinary (TYPE_BYTE_BINARY) has a pixel size of 1 and gets CCITT T.6, that
        // is G4; gray or colour images get LZW.
        boolean bw = bi.getColorModel().getPixelSize() == 1;
        return write(bi, out, "tiff", bw ? "CCITT T.6" : "LZW", 1f);
    }

    private static File write(BufferedImage bi, File out, String format, String compression, float quality) throws IOException {
        Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(format);
        // Takes the first writer registered for the format; next throws NoSuchElementException if
        // there is none.
        ImageWriter w = it.next();
        // the image stream writes over the file in place, so an older, longer file is removed first
        java.nio.file.Files.deleteIfExists(out.toPath());
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            w.setOutput(ios);
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionType(compression);
            // Quality is set only for compressions other than the two lossless TIFF ones, so
            // writeJpeg's 0.9 reaches the JPEG writer while writeTiff's 1f is never applied.
            if (!"CCITT T.6".equals(compression) && !"LZW".equals(compression)) {
                p.setCompressionQuality(quality);
            }
            // The image is written without thumbnails or metadata.
            w.write(null, new IIOImage(bi, null, null), p);
        } finally {
            // The writer is disposed even when writing fails, after the try has closed the stream.
            w.dispose();
        }
        return out;
    }

    /** A bilevel copy (threshold 50%). */
    public static BufferedImage toBinary(BufferedImage bi) {
        BufferedImage bw = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < bi.getHeight(); y++) {
            for (int x = 0; x < bi.getWidth(); x++) {
                Color c = new Color(bi.getRGB(x, y));
                // The threshold is the plain mean of the three channels: (120+130+140)/3 = 130 is
                // 128 or more and becomes white, while a mean of 127 or less becomes black.
                bw.setRGB(x, y, (c.getRed() + c.getGreen() + c.getBlue()) / 3 < 128 ? 0 : 0xFFFFFF);
            }
        }
        return bw;
    }
}
