/*
 * Maps points, rectangles and shapes between an unrotated frame of width _w and height _h and a
 * frame turned by a quarter-turn orientation, with a further skew correction applied. setRotAngle
 * derives the angle, orientation and skew through G2DUtils, then builds a forward AffineTransform
 * and its inverse, which the translate and untranslate methods apply. The Rel variants take
 * coordinates normalized to 0..1: they scale up by one frame's dimensions, transform, then scale
 * down by the other frame's dimensions. For an odd number of quarter turns rotSwap exchanges width
 * and height, so the rotated frame of a 200x100 page is 100x200.
 */
package daltetec.util;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Helps with rotation of data used with Java2D
 *
 */
public class G2DHelper {

    private static final Logger LOG = LogManager.getLogger(G2DHelper.class);

    private double _w;
    private double _h;
    private double _angle;
    private double _skew;
    private int _rot;
    // Rotation in quarter turns (_rot / 90)
    private int _rotQ;
    /**
     * _at maps unrotated coordinates to rotated ones, and _atInv maps them back. If inversion
     * fails, _atInv keeps its previous value, which is null on the first call.
     */
    private AffineTransform _at;
    private AffineTransform _atInv;

    /**
     * Non-positive dimensions are rejected because the relative conversions divide by _w and _h.
     */
    public G2DHelper(double width, double height, double angle) {
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException(String.format("Dimension(s) <= 0 (W:%g, H:%g)", width, height));

        _w = width;
        _h = height;
        setRotAngle(angle);

    }

    public G2DHelper(double width, double height) {
        this(width, height, 0);
    }

    /**
     * _rot and _rotQ must be set before the transform is built, because calcRotationTransform and
     * rotSwap read them.
     */
    public final void setRotAngle(double angle) throws IllegalArgumentException {
        _angle = G2DUtils.fixRotationAngle(angle);
        _rot = G2DUtils.getOrientation(_angle);
        _rotQ = _rot / 90;
        _skew = G2DUtils.getSkew(_angle);

        // preConcatenate makes each added transform apply after the existing ones. A point is
        // therefore first turned by quarter turns, and then, when the skew exceeds 0.1 degree,
        // rotated by -skew about the centre of the rotated frame.
        AffineTransform tx = new AffineTransform();
        tx.preConcatenate(calcRotationTransform());
        // Correct for skew
        if (Math.abs(_skew) > 0.1)
            tx.preConcatenate(AffineTransform.getRotateInstance(Math.toRadians(-_skew), rotSwap(_w, _h) / 2d, rotSwap(_h, _w) / 2d));

        _at = tx;

        try {
            _atInv = tx.createInverse();
        } catch (NoninvertibleTransformException ex) {
            LOG.warn("Unexpected NoninvertibleTransformException", ex);
        }
    }

    public int getRotAngle() {
        return _rot;
    }

    public double getSkewAngle() {
        return _skew;
    }

    public double getWidth() {
        return _w;
    }

    public double getHeight() {
        return _h;
    }

    /**
     * Example: at orientation 90 or 270, a 200x100 frame gives a rotated width of 100.
     */
    public double getWidthRot() {
        return rotSwap(_w, _h);
    }

    public double getHeightRot() {
        return rotSwap(_h, _w);
    }

    public Point2D getRelativeCoords(Point2D p) {
        return new Point2D.Double(p.getX() / _w, p.getY() / _h);
    }

    /**
     * Only the centre goes through _at. The size is swapped for odd quarter turns but not skewed,
     * so the result stays axis-aligned.
     */
    @Deprecated
    public Rectangle2D translateRect(Rectangle2D rect) {
        Point2D p = new Point2D.Double(rect.getCenterX(), rect.getCenterY());
        Point2D p2 = translatePoint(p);
        return G2DUtils.rectFromCenterAndSize(p2, rotSwap(rect.getWidth(), rect.getHeight()), rotSwap(rect.getHeight(), rect.getWidth()));
    }

    @Deprecated
    public Rectangle2D untranslateRect(Rectangle2D rect) {
        Point2D p = new Point2D.Double(rect.getCenterX(), rect.getCenterY());
        Point2D p2 = untranslatePoint(p);
        return G2DUtils.rectFromCenterAndSize(p2, rotSwap(rect.getWidth(), rect.getHeight()), rotSwap(rect.getHeight(), rect.getWidth()));
    }

    // Relative version of translate and untranslate
    @Deprecated
    public Rectangle2D translateRelRect(Rectangle2D rect) {
        // Scales up by the unrotated dimensions, translates, then normalizes by the rotated
        // dimensions.
        Rectangle2D absRect = getAbs(rect);
        Point2D p = new Point2D.Double(absRect.getCenterX(), absRect.getCenterY());
        Point2D p2 = translatePoint(p);
        Rectangle2D absRectTran = G2DUtils.rectFromCenterAndSize(p2, rotSwap(absRect.getWidth(), absRect.getHeight()), rotSwap(absRect.getHeight(), absRect.getWidth()));
        return getRel(absRectTran, rotSwap(_w, _h), rotSwap(_h, _w));
    }

    @Deprecated
    public Rectangle2D untranslateRelRect(Rectangle2D rect) {
        // The reverse of translateRelRect: it scales up by the rotated dimensions, applies the
        // inverse, then normalizes by the unrotated dimensions.
        Rectangle2D absRect = getAbsRot(rect);
        Point2D p = new Point2D.Double(absRect.getCenterX(), absRect.getCenterY());
        Point2D p2 = untranslatePoint(p);
        return getRel(G2DUtils.rectFromCenterAndSize(p2, rotSwap(absRect.getWidth(), absRect.getHeight()), rotSwap(absRect.getHeight(), absRect.getWidth())));
    }

    /**
     * A quarter-turn mapping independent of any instance, with no skew; fixQuadrant first
     * normalizes quadrant into 0..3. Example: w 200, h 100, quadrant 1 maps (10, 20) to (h - 20,
     * 10) = (80, 10). Quadrant 0 returns a copy of p.
     */
    public static Point2D translatePoint(Point2D p, double w, double h, int quadrant) {
        quadrant = fixQuadrant(quadrant);
        if (quadrant == 0) return (Point2D) p.clone();
        final double xArr[] = new double[]{p.getX(), h - p.getY(), w - p.getX(), p.getY()};
        final double yArr[] = new double[]{p.getY(), p.getX(), h - p.getY(), w - p.getX()};
        return new Point2D.Double(xArr[quadrant], yArr[quadrant]);
    }

    public Point2D translatePoint(Point2D p) {
        return _at.transform(p, null);
    }

    public Point2D untranslatePoint(Point2D p) {
        return _atInv.transform(p, null);
    }

    public Shape translateShape(Shape shape) {
        return _at.createTransformedShape(shape);
    }

    public Shape untranslateShape(Shape shape) {
        return _atInv.createTransformedShape(shape);
    }

    /**
     * The Shape counterpart of translateRelRect: it scales up by the unrotated dimensions, applies
     * _at, and normalizes by the rotated dimensions.
     */
    public Shape translateRelShape(Shape shape) {
        Shape absShape = getAbs(shape);
        Shape absShapeTran = _at.createTransformedShape(absShape);
        return getRelRot(absShapeTran);
    }

    public Shape untranslateRelShape(Shape shape) {
        Shape absShape = getAbsRot(shape);
        Shape absShapeTran = _atInv.createTransformedShape(absShape);
        return getRel(absShapeTran);
    }

    /**
     * True for orientations 90 and 270, the only ones that exchange width and height.
     */
    private boolean swapsDims() {
        return _rotQ % 2 > 0;
    }

    public Rectangle2D getAbs(Rectangle2D rel) {
        return getAbs(rel, _w, _h);
    }

    public Rectangle2D getAbsRot(Rectangle2D rel) {
        return getAbs(rel, rotSwap(_w, _h), rotSwap(_h, _w));
    }

    /**
     * Scales both the origin and the size. Example: rel (0.1, 0.2, 0.5, 0.5) in a 200x100 frame
     * gives (20, 20, 100, 50).
     */
    public static Rectangle2D getAbs(Rectangle2D rel, double w, double h) {
        return new Rectangle2D.Double(rel.getMinX() * w, rel.getMinY() * h, rel.getWidth() * w, rel.getHeight() * h);
    }

    public Rectangle2D getRel(Rectangle2D abs) {
        return getRel(abs, _w, _h);
    }

    public Shape getRel(Shape abs) {
        return AffineTransform.getScaleInstance(1d / _w, 1d / _h).createTransformedShape(abs);
    }

    public Shape getRelRot(Shape absRot) {
        return AffineTransform.getScaleInstance(1d / rotSwap(_w, _h), 1d / rotSwap(_h, _w)).createTransformedShape(absRot);
    }


    public Shape getAbs(Shape rel) {
        return AffineTransform.getScaleInstance(_w, _h).createTransformedShape(rel);
    }

    public Shape getAbsRot(Shape rel) {
        return AffineTransform.getScaleInstance(rotSwap(_w, _h), rotSwap(_h, _w)).createTransformedShape(rel);
    }

    public Rectangle2D getRelRot(Rectangle2D absRot) {
        return getRel(absRot, rotSwap(_w, _h), rotSwap(_h, _w));
    }

    /**
     * The inverse of getAbs: it divides the origin and size by w and h.
     */
    public static Rectangle2D getRel(Rectangle2D abs, double w, double h) {
        return new Rectangle2D.Double(abs.getMinX() / w, abs.getMinY() / h, abs.getWidth() / w, abs.getHeight() / h);
    }

    public Point2D getAbs(Point2D rel) {
        return getAbs(rel, _w, _h);
    }

    public static Point2D getAbs(Point2D rel, double w, double h) {
        return new Point2D.Double(rel.getX() * w, rel.getY() * h);
    }

    public Point2D getRel(Point2D abs) {
        return getRel(abs, _w, _h);
    }

    public static Point2D getRel(Point2D abs, double w, double h) {
        return new Point2D.Double(abs.getX() / w, abs.getY() / h);
    }

    private double rotSwap(double unswapped, double swapped) {
        return swapsDims() ? swapped : unswapped;
    }

    /**
     * Wraps any int into 0..3. Example: 5 gives 1; -1 gives -1 % 4 = -1, then +4 = 3.
     */
    static int fixQuadrant(int quadrant) {
        if (quadrant > 3 || quadrant < 0) {
            quadrant %= 4;
            if (quadrant < 0)
                quadrant += 4;
        }
        return quadrant;
    }

    /**
     * Returns a copy so that callers cannot alter _at.
     */
    public AffineTransform getRotationTransform() {
        return new AffineTransform(_at);
    }

    private AffineTransform calcRotationTransform() {
        return calcRotationTransform(_rot, _w, _h);
    }


    /**
     * Example: at rot 90 with w 200, (10, 20) goes to (x - w, y) and then to (y, w - x) = (20,
     * 190). At rot 270 with h 100, it goes to (h - y, x) = (80, 10). At rot 180 a point maps to (w
     * - x, h - y). Any other rot gives the identity.
     */
    public static AffineTransform calcRotationTransform(int rot, double w, double h) {
        AffineTransform tx = new AffineTransform();
        switch (rot) {
            case 90:
                tx = AffineTransform.getTranslateInstance(-w, 0);
                tx.preConcatenate(AffineTransform.getRotateInstance(Math.toRadians(-90)));
                break;
            case 180:
                tx = AffineTransform.getRotateInstance(Math.toRadians(180), w / 2d, h / 2d);
                break;
            case 270:
                tx = AffineTransform.getRotateInstance(Math.toRadians(90));
                tx.preConcatenate(AffineTransform.getTranslateInstance(h, 0));
                break;
        }
        return tx;
    }

    /**
     * _skew is not included.
     */
    @Override
    public String toString() {
        return "G2DHelper{" +
                "_w=" + _w +
                ", _h=" + _h +
                ", _angle=" + _angle +
                ", _rot=" + _rot +
                ", _rotQ=" + _rotQ +
                '}';
    }
}
