package daltetec.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Redacts a source PDF page by replacing it with its rendered image, with the redaction area
 * painted black: no text, vector or image data of the original page remains in the output.
 */
public class PdfRedactor {

    public static class RedactionOptions {
        /** Resolution of the page image that replaces a redacted page. */
        public float dpi = 300f;
    }

    /**
     * Adds the redacted page to target and returns it. The new page has the displayed size of the
     * source page (rotation applied); areaAbs is in displayed page points, origin lower left.
     */
    static PDPage redactPage(PDDocument target, PDDocument src, int pageNo, Area areaAbs, boolean paint, RedactionOptions opts) throws IOException {
        PDPage srcPage = src.getPage(pageNo);
        PDRectangle crop = srcPage.getCropBox();
        boolean swap = srcPage.getRotation() % 180 != 0;
        float wPt = swap ? crop.getHeight() : crop.getWidth();
        float hPt = swap ? crop.getWidth() : crop.getHeight();

        BufferedImage bi = new PDFRenderer(src).renderImageWithDPI(pageNo, opts.dpi, ImageType.RGB);
        if (paint && areaAbs != null) {
            AffineTransform ptToPx = new AffineTransform(bi.getWidth() / wPt, 0, 0, -bi.getHeight() / hPt, 0, bi.getHeight());
            Graphics2D g = bi.createGraphics();
            try {
                g.setColor(Color.BLACK);
                g.fill(ptToPx.createTransformedShape(areaAbs));
            } finally {
                g.dispose();
            }
        }
        PDPage page = new PDPage(new PDRectangle(wPt, hPt));
        target.addPage(page);
        PDImageXObject img = LosslessFactory.createFromImage(target, bi);
        try (PDPageContentStream cs = new PDPageContentStream(target, page)) {
            cs.drawImage(img, 0, 0, wPt, hPt);
        }
        return page;
    }
}
