/*
 * Models one output PDF page whose content comes from either an image file or a page of an
 * existing PDF, holding its size in points, its annotations, its redactions and a lazily supplied
 * OCR page. The constructors split incoming annotations into plain annotations and cloned
 * redactions, and rotate the redactions to match a rotated PDF page. The redactions are merged
 * into one cached Area in page points with y pointing up. That Area is used to redact the OCR data
 * through a transform that maps relative, top-down OCR coordinates onto the page, deskewing them
 * when needed. The remaining helpers convert relative image and OCR coordinates into PDF points
 * for placing text.
 */
package daltetec.pdf;

import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.annotations.Annotation;
import scanclient.util.FileType;

import daltetec.geom.Dimension2dDouble;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrUnit;
import daltetec.util.G2DHelper;
import daltetec.util.G2DUtils;

public class PdfPage {
    /**
     * Skew in degrees below which shouldSkew reports that no deskewing is needed; the absolute
     * value is compared, so -0.05 and 0.05 are both ignored.
     */
    private static final double SKEW_THRESHOLD = 0.1;

    public enum SourceType {Image, PdfPage}

    public enum AnnotationsRenderMode {InContent, Native}

    private static final Logger LOG = LogManager.getLogger(PdfPage.class);
    private SourceType _srcType;
    /**
     * Stays Native unless setAnnRdrMode changes it.
     */
    private AnnotationsRenderMode _annRdrMode = AnnotationsRenderMode.Native;
    private double _wPt;
    private double _hPt;
    private RenditionInfo _imageRendInfo;
    private File _sourceFile;
    private String _pdfSourcePassword;
    private int _sourcePageNo;
    private List<Annotation> _annotations;
    private List<Annotation> _redactions;
    private final Supplier<OcrPage> _ocrPageSupplier;
    private OcrPage _redactedOCR;
    private double _imageRotation = 0.0;                    //in degrees
    private int _imageOrientationAngle = 0;                 //in degrees
    private double _imageSkewAngle = 0.0;                   //in degrees
    private G2DHelper _pdfHelper;
    /**
     * Cached union of all redaction shapes in page points, built on the first call to
     * getRedactionsAreaAbs.
     */
    private Area _redAreaAbs;
    /**
     * Mark shapes grouped by line style; null until the first addMarkShapes call.
     */
    Map<LineStyle, List<Shape>> _markShapes;

    public PdfPage(File imageFile, int pageNo, RenditionInfo imageRendInfo, Supplier<OcrPage> ocrPage, double imageRotation, List<Annotation> annotations, List<Annotation> redactions) throws PdfGenException {
        this(imageRendInfo, ocrPage);
        this._srcType = SourceType.Image;
        this._sourceFile = imageFile;
        this._sourcePageNo = pageNo;

        // The rotation is normalized first, then G2DUtils splits it into an integer orientation
        // and a leftover skew; only the skew is checked against SKEW_THRESHOLD.
        this._imageRotation = G2DUtils.fixRotationAngle(imageRotation);
        this._imageOrientationAngle = G2DUtils.getOrientation(_imageRotation);
        this._imageSkewAngle = G2DUtils.getSkew(_imageRotation);


        this._annotations = getAnnotations(annotations);
        // Redactions on an image page are never rotated, so a page rotation of 0 is passed.
        _redactions = getRedactions(redactions, 0);
    }

    /**
     * Shared setup: takes the page size in points from the rendition and throws a RuntimeException
     * when either dimension is zero, so every page has a non-zero size for the relative-to-point
     * conversions.
     */
    private PdfPage(RenditionInfo imageRendInfo, Supplier<OcrPage> ocrPageSupplier) {
        this._imageRendInfo = imageRendInfo;
        if (imageRendInfo.getWidthInPt() == 0 || imageRendInfo.getHeightInPt() == 0) {
            throw new RuntimeException("require physical dimensions for image to put in PDF");
        }
        _ocrPageSupplier = ocrPageSupplier;

        this._wPt = imageRendInfo.getWidthInPt();
        this._hPt = imageRendInfo.getHeightInPt();
    }

    /**
     * This constructor leaves _imageOrientationAngle and _imageSkewAngle at 0, so shouldSkew is
     * false for PDF sources even when pdfPageRotation is given.
     */
    public PdfPage(File pdfDoc, String password, int pageNo, RenditionInfo ri, Supplier<OcrPage> ocrPageSupplier, double pdfPageRotation, List<Annotation> annotations, List<Annotation> redactions) throws PdfGenException {
        this(ri, ocrPageSupplier);
        this._srcType = SourceType.PdfPage;
        this._sourceFile = pdfDoc;
        this._imageRotation = G2DUtils.fixRotationAngle(pdfPageRotation);
        this._pdfSourcePassword = password;
        this._sourcePageNo = pageNo;
        this._annotations = getAnnotations(annotations);

        int pagerot = 0;

        // For a PdfPageInfo with a page rotation of 90 or 270, width and height are swapped, so
        // 612x792 at rotation 90 becomes 792x612; other renditions keep the size set by the
        // private constructor and a pagerot of 0.
        if (ri instanceof PdfPageInfo pi) {
            boolean swap = pi.getPageRotation() % 180 != 0;
            this._wPt = swap ? pi.getHeightInPt() : pi.getWidthInPt();
            this._hPt = swap ? pi.getWidthInPt() : pi.getHeightInPt();
            pagerot = pi.getPageRotation();
        }
        // This must run after the swap above, because each redaction is rotated within the final
        // _wPt by _hPt page.
        _redactions = getRedactions(redactions, pagerot);
    }

    public PdfPage(File pdfDoc, String password, int pageNo, RenditionInfo ri, List<Annotation> annotations, List<Annotation> redactions) throws PdfGenException {
        // A null supplier makes getOcrPage return null, so this page gets no OCR redaction and no
        // deskewing.
        this(pdfDoc, password, pageNo, ri, null, 0.0, annotations, redactions);
    }

    public PdfPage(File pdfDoc, String password, int pageNo, RenditionInfo ri) throws PdfGenException {
        this(pdfDoc, password, pageNo, ri, null, 0.0, null, null);
    }

    /**
     * Shapes accumulate per style: the first list for a style is stored as given, and each later
     * list is concatenated with it into a new ArrayList by mergeShapeLists.
     */
    public void addMarkShapes(LineStyle style, List<Shape> shapes) {
        if (null == _markShapes) {
            _markShapes = new HashMap<>();
        }
        _markShapes.merge(style, shapes, PdfPage::mergeShapeLists);
    }

    /**
     * Returns a new list with the items of o followed by those of n; neither input list is
     * modified.
     */
    public static List<Rectangle2D> mergeRectLists(List<Rectangle2D> o, List<Rectangle2D> n) {
        List<Rectangle2D> n2 = new ArrayList<>(o);
        n2.addAll(n);
        return n2;
    }

    public static List<Path2D> mergePathLists(List<Path2D> o, List<Path2D> n) {
        List<Path2D> n2 = new ArrayList<>(o);
        n2.addAll(n);
        return n2;
    }

    public static List<Shape> mergeShapeLists(List<Shape> o, List<Shape> n) {
        List<Shape> n2 = new ArrayList<>(o);
        n2.addAll(n);
        return n2;
    }

    SourceType getSourceType() {
        return _srcType;
    }

    public void setAnnRdrMode(AnnotationsRenderMode mode) {
        this._annRdrMode = mode;
    }

    public AnnotationsRenderMode getAnnRdrMode() {
        return _annRdrMode;
    }

    public FileType getFileType() {
        if (_srcType == SourceType.PdfPage) {
            return FileType.PDF;
        }
        return _imageRendInfo.getFileType();
    }

    File getSourceFile() {
        return _sourceFile;
    }

    String getSourcePassword() {
        return _pdfSourcePassword;
    }

    int getSourcePageNo() {
        return _sourcePageNo;
    }

    List<Annotation> getAnnotations() {
        return _annotations;
    }

    List<Annotation> getRedactions() {
        return _redactions;
    }

    /**
     * Calls the supplier again on every invocation; nothing is cached here, unlike in
     * getRedactedOCR.
     */
    OcrPage getOcrPage() {
        return _ocrPageSupplier == null ? null : _ocrPageSupplier.get();
    }

    OcrPage getRedactedOCR() {
        if (getOcrPage() == null) {
            return null;
        }
        // Computed only once, so later changes to the redactions or to what the supplier returns
        // do not affect the cached copy.
        if (_redactedOCR == null) {
            _redactedOCR = redactOcrData(calcOcrSkewTransform());
        }
        return _redactedOCR;
    }

    Area getRedactionsAreaAbs() {
        if (_redAreaAbs == null) {
            _redAreaAbs = calcRedactionsAreaAbs();
        }
        return _redAreaAbs;
    }

    double getWidthPt() {
        return _wPt;
    }

    double getHeightPt() {
        return _hPt;
    }

    @Deprecated
    double getOcrWidthPt() {
        // Pixel size divided by DPI, times 72: 2550 px at 300 dpi gives 612 pt, and the result is
        // 0 when there is no OCR page.
        return getOcrPage() != null ? toPoints(getOcrPage().getWidth(), getOcrPage().getDpiX()) : 0;
    }

    @Deprecated
    double getOcrHeightPt() {
        return getOcrPage() != null ? toPoints(getOcrPage().getHeight(), getOcrPage().getDpiY()) : 0;
    }

    double getOcrRotation() {
        return _imageRotation;
    }

    int getImageOrientationAngle() {
        return _imageOrientationAngle;
    }

    /**
     * Return true if this page requires skewing.
     *
     * @return true if document was determined to have skew of at least {@link #SKEW_THRESHOLD}.
     */
    boolean shouldSkew() {
        // Without an OCR page, no deskewing happens, whatever the stored skew.
        OcrPage ocr = getOcrPage();
        if (ocr == null) {
            return false;
        }
        return Math.abs(_imageSkewAngle) >= SKEW_THRESHOLD;
    }

    /**
     * Get OCR skew angle in degrees.
     *
     * @return skew angle in degrees.
     */
    double getOcrSkewDeg() {
        return getOcrPage() != null ? _imageSkewAngle : 0.0;
    }

    boolean hasRedactions() {
        return _redactions != null && !_redactions.isEmpty();
    }

    boolean hasAnnotations() {
        return _annotations != null && !_annotations.isEmpty();
    }

    private OcrPage redactOcrData() {
        AffineTransform at = AffineTransform.getScaleInstance(_wPt, -_hPt);
        at.translate(0, -1);
        return getOcrPage().redact(getRedactionsAreaAbs(), at, true);
    }

    /**
     * In the combined transform, translate(0,-1) acts on a point first, then the scale, then the
     * deskew rotation; on a 612x792 page, relative (0.5, 0.2) becomes (306, 633.6) before
     * rotation, turning top-down OCR y into bottom-up page y.
     */
    private OcrPage redactOcrData(AffineTransform atOcrToImage) {
        AffineTransform at = new AffineTransform(atOcrToImage);
        at.scale(_wPt, -_hPt);
        at.translate(0, -1);
        return getOcrPage().redact(getRedactionsAreaAbs(), at, true);
    }

    AffineTransform calcOcrSkewTransform() {

        AffineTransform at = new AffineTransform(); // identity
        if (shouldSkew()) {
            double deskewAngle = getOcrSkewDeg();
            double hw = _wPt / 2;
            double hh = _hPt / 2;
            // Rotates by the skew angle about the page centre, which is (306, 396) for a 612x792
            // page; when no skew is needed the identity is returned.
            at.rotate(Math.toRadians(deskewAngle), hw, hh);
        }

        return at;
    }

    @Deprecated
    AffineTransform calcOcrDeskewTransform() {
        AffineTransform at = new AffineTransform();  //identity
        if (shouldSkew()) {
            // Uses the opposite sign to calcOcrSkewTransform.
            double deskewAngle = -getOcrSkewDeg();
            at.rotate(Math.toRadians(deskewAngle), _wPt / 2, _hPt / 2);
        }

        return at;
    }

    /**
     * Unions every redaction shape in page points; the result is an empty Area when there are
     * none, and only entries that still report isRedaction are added.
     */
    private Area calcRedactionsAreaAbs() {
        Dimension2D dims = getPageDims();
        double pWidth = dims.getWidth();
        double pHeight = dims.getHeight();

        Area redaction = new Area();
        if (_redactions != null && !_redactions.isEmpty()) {
            for (Annotation a : _redactions) {
                if (a.isRedaction()) {
                    redaction.add(new Area(getRedactionShapeAbs(a, pWidth, pHeight)));
                }
            }
            return redaction;
        } else {
            return redaction;
        }
    }

    /**
     * Turns a relative, centre-based annotation into a page-point shape: on a 612x792 page, x 0.5,
     * y 0.2, width 0.1 and height 0.05 give centre (306, 633.6), size 61.2 by 39.6 and lower-left
     * corner (275.4, 613.8).
     */
    private static Shape getRedactionShapeAbs(Annotation a, double pWidth, double pHeight) {
        double centerX = a.getX() * pWidth;
        double centerY = (1 - a.getY()) * pHeight;  //rect centre will be rotation centre- y needs to be inverted here as that's how the OCR/annotation page data orientation works

        double rectWidth = a.getWidth() * pWidth;
        double rectHeight = a.getHeight() * pHeight;

        // lower left corner of the unrotated rectangle
        double llCornerX = centerX - rectWidth / 2;
        double llCornerY = centerY - rectHeight / 2;
        Rectangle2D rect = new Rectangle2D.Double(llCornerX, llCornerY, rectWidth, rectHeight);

        // getRotateInstance takes radians, so the annotation's rotation is used as radians,
        // negated and applied about the rectangle's centre.
        double rot = -a.getRotation();

        AffineTransform pos = AffineTransform.getRotateInstance(rot, centerX, centerY);
        return pos.createTransformedShape(rect);
    }

    /**
     * Uses the same geometry as getRedactionShapeAbs but returns the four corners as separate
     * points, rotated in place about the centre; a zero rotation leaves them axis-aligned.
     */
    List<Point2D> getRedactionCorners(Annotation a) {
        Dimension2D dims = getPageDims();
        double pWidth = dims.getWidth();
        double pHeight = dims.getHeight();

        double centerX = a.getX() * pWidth;
        double centerY = (1 - a.getY()) * pHeight;  //rect centre will be rotation centre- y needs to be inverted here as that's how the OCR/annotation page data orientation works

        double rectWidth = a.getWidth() * pWidth;
        double rectHeight = a.getHeight() * pHeight;

        // lower left corner of the unrotated rectangle
        double llCornerX = centerX - rectWidth / 2;
        double llCornerY = centerY - rectHeight / 2;
        Rectangle2D rect = new Rectangle2D.Double(llCornerX, llCornerY, rectWidth, rectHeight);

        /*
            0 ----- 1
            |       |
            |       |
            |       |
            3 ----- 2
         */
        ArrayList<Point2D> points = new ArrayList<>(4);
        points.add(new Point2D.Double(rect.getMinX(), rect.getMinY()));
        points.add(new Point2D.Double(rect.getMaxX(), rect.getMinY()));
        points.add(new Point2D.Double(rect.getMaxX(), rect.getMaxY()));
        points.add(new Point2D.Double(rect.getMinX(), rect.getMaxY()));

        double rot = -a.getRotation();
        if (rot != 0) {
            AffineTransform pos = AffineTransform.getRotateInstance(rot, centerX, centerY);
            for (Point2D p : points) {
                pos.transform(p, p);
            }
        }

        return points;
    }

    Dimension2D getPageDims() {
        double pWidth = _wPt;
        double pHeight = _hPt;
        return new Dimension2dDouble(pWidth, pHeight);
    }

    /**
     * Non-redaction annotations are kept as the same objects, unlike redactions; a null list gives
     * an empty list.
     */
    private List<Annotation> getAnnotations(List<Annotation> annotations) {
        List<Annotation> annots = new ArrayList<>();
        if (annotations != null) {

            for (Annotation a : annotations) {
                if (!a.isRedaction()) {

                    annots.add(a);
                }
            }
        }
        return annots;
    }

    /**
     * Each redaction is cloned before Annotation.rotate, so the page rotation does not change the
     * caller's objects.
     */
    private List<Annotation> getRedactions(List<Annotation> annotations, int pageRotation) {
        List<Annotation> reds = new ArrayList<>();
        if (annotations != null) {

            for (Annotation a : annotations) {
                if (a.isRedaction()) {

                    a = (Annotation) a.clone(); //don't mess with the original

                    if (pageRotation != 0) {

                        a.rotate(_wPt, _hPt, pageRotation);
                    }

                    reds.add(a);
                }
            }
        }
        return reds;
    }

    /**
     * Built once, on first use: its size comes from the OCR page's pixel size and DPI when OCR
     * exists, otherwise from the page size in points, and whichever applies at that first call
     * stays cached.
     */
    private G2DHelper getPdfHelper() throws PdfGenException {
        if (_pdfHelper == null) {
            OcrPage ocr = getOcrPage();
            if (ocr == null) {

                _pdfHelper = new G2DHelper((float) _wPt, (float) _hPt, _imageRotation);
            } else {

                _pdfHelper = new G2DHelper(getOcrWidthPt(), getOcrHeightPt(), _imageRotation);
            }
        }

        return _pdfHelper;
    }

    /**
     * For example, 300 px at 150 dpi gives 2 * 72 = 144 pt.
     */
    private double toPoints(double pixels, double dpi) {
        return pixels / dpi * 72.0;
    }

    double imgToPageXRel(double xRel) throws PdfGenException {
        return imgToPageXRel(xRel, _imageRendInfo);
    }

    /**
     * For PDF sources ri must be a PdfPageInfo or the cast throws; a 90 or 270 page rotation uses
     * the height as the horizontal extent. With a dpi of 1.0, toPoints only multiplies by 72, so
     * 0.5 of 8.5 gives 306.
     */
    double imgToPageXRel(double xRel, RenditionInfo ri) throws PdfGenException {
        double inWidth = ri.getPhysicalWidth();
        if (_srcType == SourceType.PdfPage) {

            int rot = ((PdfPageInfo) ri).getPageRotation();
            if (rot % 180 != 0) {
                //PDF Page rotate; reverse:
                inWidth = ri.getPhysicalHeight();
            }
        }

        return toPoints(relToImgDim(xRel, inWidth), 1.0);
    }

    double imgToPageYRel(double yRel) throws PdfGenException {
        return imgToPageYRel(yRel, _imageRendInfo);
    }

    // points are given from the bottom, pixels from the top. i.e. 0,0 = bottom left
    //so inFromTop is basically complementary to yRel
    double imgToPageYRel(double yRel, RenditionInfo ri) throws PdfGenException {
        // For example, yRel 0.25 with a height of 11 gives inFromTop 11 - 2.75 = 8.25, which
        // becomes 594 pt.
        double inHeight = ri.getPhysicalHeight();
        double inFromTop = inHeight - (inHeight * yRel);
        if (_srcType == SourceType.PdfPage) {

            int rot = ((PdfPageInfo) ri).getPageRotation();
            if (rot % 180 != 0) {
                inHeight = ri.getPhysicalWidth();
                inFromTop = inHeight - (inHeight * yRel);
            }
        }


        return toPoints(inFromTop, 1.0);
    }

    private double relToImgDim(double rel, double imgDim) {
        return imgDim * rel;
    }

    /**
     * Requires a non-null OCR page; the relative x is scaled by the OCR width in pixels and
     * converted at the horizontal DPI.
     */
    double relOcrRelToPdfXDimPt(double rel) {

        return toPoints(relToImgDim(rel, getOcrPage().getWidth()), getOcrPage().getDpiX());
    }

    double relOcrRelToPdfYDimPt(double rel) {

        // 1 - rel flips y: rel 0.25 on a page 2200 px tall at 200 dpi gives 1650 / 200 * 72 = 594
        // pt.
        return toPoints(relToImgDim(1 - rel, getOcrPage().getHeight()), getOcrPage().getDpiY());
    }

    AffineTransform getTextTransformation() throws PdfGenException {
        // Returns the rotation transform of the lazily built helper, so it reflects the sizes
        // chosen at that helper's first use.
        return getPdfHelper().getRotationTransform();
    }

    /**
     * Returns null when the unit has no box. Because y is flipped, the top edge maps to the larger
     * point value, so the height is top minus bottom and the rectangle's origin is its lower-left
     * corner in page points.
     */
    Rectangle2D getPdfRectPt(OcrUnit u) {
        Rectangle2D.Double b = u.getbBox();
        if (b == null) {
            // OCR without charbox/dictionary
            return null;
        }

        double left = relOcrRelToPdfXDimPt(b.getX());
        double right = relOcrRelToPdfXDimPt(b.getX() + b.getWidth());

        double top = relOcrRelToPdfYDimPt(b.getY());
        double bottom = relOcrRelToPdfYDimPt(b.getY() + b.getHeight());

        double ptLeft = left;
        double ptBottom = bottom; // bottom
        double ptHeight = top - bottom;
        double ptWidth = right - left;
        return new Rectangle2D.Double(ptLeft, ptBottom, ptWidth, ptHeight);
    }
}
