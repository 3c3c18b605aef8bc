package daltetec.pdf;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Builds the current path of a content stream in PDF user space, the way the path operators
 * (m, l, c, h, re) describe it.
 */
class PdfPath2D {
    private final Path2D.Double _path = new Path2D.Double();

    /**
     * The re operator: a closed subpath through the four corners, starting a new subpath.
     */
    void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {
        _path.moveTo(p0.getX(), p0.getY());
        _path.lineTo(p1.getX(), p1.getY());
        _path.lineTo(p2.getX(), p2.getY());
        _path.lineTo(p3.getX(), p3.getY());
        _path.closePath();
    }

    void moveTo(float x, float y) {
        _path.moveTo(x, y);
    }

    void lineTo(float x, float y) {
        _path.lineTo(x, y);
    }

    void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        _path.curveTo(x1, y1, x2, y2, x3, y3);
    }

    void closePath() {
        _path.closePath();
    }

    /**
     * Null while the path is empty.
     */
    Point2D getCurrentPoint() {
        return _path.getCurrentPoint();
    }

    Path2D getPathCopy() {
        return (Path2D) _path.clone();
    }
}
