package daltetec.google.documentai;

import com.google.cloud.documentai.v1.Document;
import com.google.cloud.documentai.v1.NormalizedVertex;
import com.google.cloud.documentai.v1.Vertex;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;

/**
 * Builds the OCR page of one page of a Document AI Document from its tokens: each registered token
 * becomes a word of the Document line whose text range holds it. Token boxes are read in the page
 * image's normalized coordinates and turned into the upright page (the layout orientation tells
 * where the text's top points) that the OCR page describes, whose pixel size the caller gives.
 */
public class OcrPageAssemblerV1 {

    private final Document doc;
    private final Document.Page page;
    private final OcrPage ocrPage;
    /** image (normalized) to upright page (normalized) */
    private final AffineTransform toUpright;
    private final double rotation;
    private final List<long[]> lineRanges = new ArrayList<>();
    private final List<OcrLine> lines = new ArrayList<>();

    public OcrPageAssemblerV1(Document doc, int pageNo, int pxWidth, int pxHeight, double dpiX, double dpiY) throws NoninvertibleTransformException {
        this.doc = doc;
        this.page = doc.getPages(pageNo);
        this.ocrPage = getOcrPage(pxWidth, pxHeight, dpiX, dpiY, 0);
        // upright page to image: the turn of the text's top from the image's top, clockwise
        AffineTransform toImage = new AffineTransform();
        switch (page.getLayout().getOrientation()) {
            case PAGE_RIGHT:
                rotation = 90;
                toImage.setTransform(0, 1, -1, 0, 1, 0);    // (u,v) -> (1-v, u)
                break;
            case PAGE_DOWN:
                rotation = 180;
                toImage.setTransform(-1, 0, 0, -1, 1, 1);   // (u,v) -> (1-u, 1-v)
                break;
            case PAGE_LEFT:
                rotation = 270;
                toImage.setTransform(0, -1, 1, 0, 0, 1);    // (u,v) -> (v, 1-u)
                break;
            default:
                rotation = 0;
        }
        this.toUpright = toImage.createInverse();
        for (Document.Page.Line line : page.getLinesList()) {
            lineRanges.add(range(line.getLayout().getTextAnchor()));
            lines.add(new OcrLine());
        }
    }

    /**
     * An empty OCR page of the given pixel size and resolution.
     */
    public static OcrPage getOcrPage(int pxWidth, int pxHeight, double dpiX, double dpiY, int language) {
        OcrPage p = new OcrPage();
        p.setbBox(new Rectangle2D.Double(0, 0, 1, 1));
        p.setWidth(pxWidth);
        p.setHeight(pxHeight);
        p.setDpiX(dpiX);
        p.setDpiY(dpiY);
        p.setLanguage(language);
        return p;
    }

    public void registerToken(Document.Page.Token token) {
        long[] r = range(token.getLayout().getTextAnchor());
        String text = r == null ? "" : doc.getText().substring((int) r[0], (int) r[1]).trim();
        if (text.isEmpty())
            return;
        OcrWord word = OcrWord.createOcrWordFromText(text);
        word.setbBox(box(token.getLayout().getBoundingPoly()));
        word.setConfidence(token.getLayout().getConfidence());
        word.generateChildren();
        OcrLine line = null;
        for (int i = 0; i < lineRanges.size() && line == null; i++)
            if (lineRanges.get(i) != null && r[0] >= lineRanges.get(i)[0] && r[0] < lineRanges.get(i)[1])
                line = lines.get(i);
        if (line == null) {
            // a token outside every line gets a line of its own
            line = new OcrLine();
            lines.add(line);
            lineRanges.add(null);
        }
        line.add(word);
    }

    public OcrPageInfo getPage() {
        OcrZone zone = new OcrZone();
        zone.setOrientation(OcrZone.ZoneOrientation.Normal);
        ocrPage.add(zone);
        for (OcrLine l : lines)
            if (l.getChildCount() > 0)
                zone.add(l);
        if (ocrPage.hasLines()) {
            ocrPage.determineBoxes(false);
            ocrPage.addMissingSpaces();
            ocrPage.determineTextAttrs();
        }
        return new OcrPageInfo(() -> ocrPage, rotation);
    }

    /** start and end of the text anchor's segments, null without segments */
    private static long[] range(Document.TextAnchor anchor) {
        if (anchor.getTextSegmentsCount() == 0)
            return null;
        return new long[]{anchor.getTextSegments(0).getStartIndex(), anchor.getTextSegments(anchor.getTextSegmentsCount() - 1).getEndIndex()};
    }

    /** the upright page-relative bounds of a polygon (normalized vertices, else pixel vertices over the page dimension) */
    private Rectangle2D box(com.google.cloud.documentai.v1.BoundingPoly poly) {
        List<Point2D> pts = new ArrayList<>();
        if (poly.getNormalizedVerticesCount() > 0) {
            for (NormalizedVertex v : poly.getNormalizedVerticesList())
                pts.add(new Point2D.Double(v.getX(), v.getY()));
        } else {
            double w = page.getDimension().getWidth(), h = page.getDimension().getHeight();
            for (Vertex v : poly.getVerticesList())
                pts.add(new Point2D.Double(v.getX() / w, v.getY() / h));
        }
        Rectangle2D r = null;
        for (Point2D p : pts) {
            Point2D u = toUpright.transform(p, null);
            if (r == null)
                r = new Rectangle2D.Double(u.getX(), u.getY(), 0, 0);
            else
                r.add(u);
        }
        return r == null ? new Rectangle2D.Double() : r;
    }
}
