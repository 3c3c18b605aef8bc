/*
 * Finds where a single line, quadratic curve or cubic curve crosses the outline of an arbitrary
 * Shape. getIntersections walks the shape's path segment by segment and rebuilds each segment as a
 * Line2D, QuadCurve2D or CubicCurve2D that starts at the previous end point. It hands each pair to
 * the SegmentIntersector fixed for the curve type, which picks the matching G2DUtils routine. Hits
 * rejected by the intersector's valid check are dropped, and the rest pass through
 * G2DUtils.sortByTa to form the returned array. The shared instances LINE, QUAD and CUBIC hold no
 * mutable state; each wraps a singleton intersector.
 */
package daltetec.util;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;

import daltetec.util.G2DUtils.Intersection;

class ShapeIntersector<T extends Shape> {
    public static final ShapeIntersector<Line2D> LINE;
    public static final ShapeIntersector<QuadCurve2D> QUAD;
    public static final ShapeIntersector<CubicCurve2D> CUBIC;
    /**
     * Distance below which an intersection counts as touching an end point of curv. The valid
     * methods use this same value, written as a literal.
     */
    protected static final double MAX_POINT_DIST = 1.0E-11D;
    /**
     * Chosen per curve type; all curve-specific work is delegated to it.
     */
    private final SegmentIntersector<T> _i;

    private ShapeIntersector(SegmentIntersector<T> i) {
        this._i = i;
    }

    /**
     * Expects the path to begin with a move-to, because line, curve and close segments start from
     * lastPt, and close returns to lastMoveTo. Example: a rectangle gives a move-to, three
     * line-tos and a close, so curv is tested against four Line2D edges, the last running from the
     * fourth corner back to the first.
     */
    Intersection[] getIntersections(T curv, Shape shape) {
        ArrayList<Intersection> inters = new ArrayList<>();
        // The identity transform yields the path in the shape's own coordinates.
        PathIterator iter = shape.getPathIterator(new AffineTransform());

        try {
            // A shape with no segments has nothing to cross, so an empty array is returned.
            if (iter.isDone()) {
                return new Intersection[0];
            }
        } catch (IllegalStateException e) {
            throw passThrough(e);
        }

        Point2D.Double lastMoveTo = null;
        Point2D.Double lastPt = null;
        double[] pts = new double[6];
        iter.currentSegment(pts);

        while(!iter.isDone()) {
            // Codes 0 to 4 are the PathIterator constants SEG_MOVETO, SEG_LINETO, SEG_QUADTO,
            // SEG_CUBICTO and SEG_CLOSE. pts holds the control points first and the segment's end
            // point last.
            int cmd = iter.currentSegment(pts);
            Intersection[] segInters = null;
            switch(cmd) {
                case 0:
                    // A move-to starts a new subpath and produces no intersections. It is
                    // remembered so that a later close can return to it.
                    lastPt = lastMoveTo = new Point2D.Double(pts[0], pts[1]);
                    break;
                case 1:
                    Point2D.Double pt = new Point2D.Double(pts[0], pts[1]);
                    Line2D.Double l = new Line2D.Double(lastPt, pt);
                    segInters = this._i.getIntersections(curv, l);
                    lastPt = pt;
                    break;
                case 2:
                    pt = new Point2D.Double(pts[2], pts[3]);
                    QuadCurve2D.Double q = new QuadCurve2D.Double(lastPt.x, lastPt.y, pts[0], pts[1], pt.x, pt.y);
                    segInters = this._i.getIntersections(curv, q);
                    lastPt = pt;
                    break;
                case 3:
                    pt = new Point2D.Double(pts[4], pts[5]);
                    CubicCurve2D.Double c = new CubicCurve2D.Double(lastPt.x, lastPt.y, pts[0], pts[1], pts[2], pts[3], pt.x, pt.y);
                    segInters = this._i.getIntersections(curv, c);
                    lastPt = pt;
                    break;
                case 4:
                    Line2D.Double line = new Line2D.Double(lastPt, lastMoveTo);
                    segInters = this._i.getIntersections(curv, line);
                    // After a close, the current point is back at the subpath's start.
                    lastPt = lastMoveTo;
                    break;
                default:
                    throw new IllegalStateException("Unsupported path segment type");
            }

            try {
                if (segInters != null && segInters.length > 0) {
                    for (Intersection si : segInters) {
                        // Hits that lie on an end point of curv are rejected, so a crossing
                        // exactly at curv's start or end is never reported.
                        if (this._i.valid(curv, si)) {
                            inters.add(si);
                        }
                    }
                }

                iter.next();
            } catch (IllegalStateException e) {
                throw passThrough(e);
            }
        }

        return G2DUtils.sortByTa(inters);
    }

    private static IllegalStateException passThrough(IllegalStateException t) {
        return t;
    }

    static {
        // Each intersector's singleton is created when its class is first used here.
        LINE = new ShapeIntersector<>(LineIntersector.getInst());
        QUAD = new ShapeIntersector<>(QuadIntersector.getInst());
        CUBIC = new ShapeIntersector<>(CubicIntersector.getInst());
    }

    private interface SegmentIntersector<T extends Shape> {
        Intersection[] getIntersections(T curv, Shape shape);

        boolean valid(T curv, Intersection i);
    }

    private static class CubicIntersector implements SegmentIntersector<CubicCurve2D> {
        private static final CubicIntersector _INST = new CubicIntersector();

        static CubicIntersector getInst() {
            return _INST;
        }

        public Intersection[] getIntersections(CubicCurve2D curv, Shape shape) {
            if (shape instanceof Line2D) {
                // The line is passed first here, unlike the other branches where curv comes first,
                // so swapTaTb is applied to the result to match them.
                Intersection[] res = G2DUtils.lineCubicIntersect((Line2D)shape, curv);
                G2DUtils.swapTaTb(res);
                return res;
            } else if (shape instanceof QuadCurve2D) {
                return G2DUtils.cubicQuadIntersect(curv, (QuadCurve2D)shape);
            } else {
                if (shape instanceof CubicCurve2D) {
                    return G2DUtils.cubicCubicIntersect(curv, (CubicCurve2D)shape);
                } else {
                    throw new IllegalArgumentException("Unsupported shape");
                }
            }
        }

        /**
         * getP1 and getP2 are the curve's start and end points, not its control points.
         */
        public boolean valid(CubicCurve2D curv, Intersection i) {
            double d1 = curv.getP1().distance(i.p);
            double d2 = curv.getP2().distance(i.p);
            return d1 > 1.0E-11D && d2 > 1.0E-11D;
        }
    }

    private static class QuadIntersector implements SegmentIntersector<QuadCurve2D> {
        private static final QuadIntersector _INST = new QuadIntersector();

        static QuadIntersector getInst() {
            return _INST;
        }

        public Intersection[] getIntersections(QuadCurve2D curv, Shape shape) {
            if (shape instanceof Line2D) {
                // As in the cubic case, the result of this line-first call goes through swapTaTb.
                Intersection[] res = G2DUtils.lineQuadIntersect((Line2D)shape, curv);
                G2DUtils.swapTaTb(res);
                return res;
            } else if (shape instanceof QuadCurve2D) {
                return G2DUtils.quadQuadIntersect(curv, (QuadCurve2D)shape);
            } else if (shape instanceof CubicCurve2D) {
                return G2DUtils.quadCubicIntersect(curv, (CubicCurve2D)shape);
            } else {
                throw new IllegalArgumentException("Unsupported shape");
            }
        }

        public boolean valid(QuadCurve2D curv, Intersection i) {
            double d1 = curv.getP1().distance(i.p);
            double d2 = curv.getP2().distance(i.p);
            return d1 > 1.0E-11D && d2 > 1.0E-11D;
        }
    }

    private static class LineIntersector implements SegmentIntersector<Line2D> {
        private static final LineIntersector _INST = new LineIntersector();

        static LineIntersector getInst() {
            return _INST;
        }

        public Intersection[] getIntersections(Line2D curv, Shape shape) {
            if (shape instanceof Line2D) {
                // A null from G2DUtils.getIntersection becomes an empty array, so callers always
                // receive an array.
                Intersection i = G2DUtils.getIntersection(curv, (Line2D)shape);
                if (i != null) {
                    return new Intersection[]{i};
                } else {
                    return new Intersection[0];
                }
            } else if (shape instanceof QuadCurve2D) {
                // curv is already the first argument, so no swap is needed.
                return G2DUtils.lineQuadIntersect(curv, (QuadCurve2D)shape);
            } else if (shape instanceof CubicCurve2D) {
                return G2DUtils.lineCubicIntersect(curv, (CubicCurve2D)shape);
            } else {
                throw new IllegalArgumentException("Unsupported shape");
            }
        }

        /**
         * Example: for a line from (0,0) to (10,0), a hit at (10,0) gives d2 = 0 and is rejected,
         * while a hit at (5,0) gives distances of 5 and 5 and is kept.
         */
        public boolean valid(Line2D curv, Intersection i) {
            double d1 = curv.getP1().distance(i.p);
            double d2 = curv.getP2().distance(i.p);
            return d1 > 1.0E-11D && d2 > 1.0E-11D;
        }
    }
}
