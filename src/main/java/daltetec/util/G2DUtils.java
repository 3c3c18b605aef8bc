package daltetec.util;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Static Java2D helpers: rotation angles, rectangles, paths and the crossings of lines and
 * quadratic/cubic Bezier curves. Angles are in degrees.
 */
public class G2DUtils {

	/**
	 * A crossing of two curves a and b: the point, and the curve parameters (0..1) at which a
	 * and b pass through it.
	 */
	public static class Intersection {
		public Point2D p;
		public double ta;
		public double tb;

		public Intersection(Point2D p, double ta, double tb) {
			this.p = p;
			this.ta = ta;
			this.tb = tb;
		}

		@Override
		public String toString() {
			return "Intersection{p=" + p + ", ta=" + ta + ", tb=" + tb + "}";
		}
	}

	private static final double EPS = 1.0E-12;
	// curve pieces flatter than this (squared distance) are treated as their chords
	private static final double FLATNESS_SQ = 1.0E-14;
	private static final int MAX_DEPTH = 48;

	/**
	 * Normalises an angle to [0, 360).
	 */
	public static double fixRotationAngle(double angle) {
		double a = angle % 360d;
		if (a < 0)
			a += 360d;
		return a == 360d ? 0d : a;
	}

	/**
	 * The quarter turn (0, 90, 180 or 270) nearest to the angle.
	 */
	public static int getOrientation(double angle) {
		return (int) (Math.round(fixRotationAngle(angle) / 90d) % 4) * 90;
	}

	/**
	 * What is left of the angle after its orientation, in [-45, 45].
	 */
	public static double getSkew(double angle) {
		double skew = fixRotationAngle(angle) - getOrientation(angle);
		return skew > 180d ? skew - 360d : skew;
	}

	/**
	 * A rotation plus a skew, normalised; a null skew counts as 0.
	 */
	public static double calcAngle(double rotation, Double skew) {
		return fixRotationAngle(rotation + (skew != null ? skew : 0d));
	}

	/**
	 * For an odd number of quarter turns width and height swap: returns swapped, else unswapped.
	 */
	public static double rotSwapQ(int quarters, double unswapped, double swapped) {
		return quarters % 2 != 0 ? swapped : unswapped;
	}

	/**
	 * Rotation angle of a transform, in (-180, 180].
	 */
	public static double extractAngleDeg(AffineTransform at) {
		return Math.toDegrees(Math.atan2(at.getShearY(), at.getScaleX()));
	}

	/**
	 * Affine transform from a matrix indexed [row][column] (2x3 or 3x3).
	 */
	public static AffineTransform getAffineTransformation(double[][] m) {
		return new AffineTransform(m[0][0], m[1][0], m[0][1], m[1][1], m[0][2], m[1][2]);
	}

	/**
	 * The transform that maps rectangle from onto rectangle to.
	 */
	public static AffineTransform getTranslator(Rectangle2D from, Rectangle2D to) {
		AffineTransform at = AffineTransform.getTranslateInstance(to.getX(), to.getY());
		at.scale(to.getWidth() / from.getWidth(), to.getHeight() / from.getHeight());
		at.translate(-from.getX(), -from.getY());
		return at;
	}

	public static Rectangle2D rectFromCenterAndSize(Point2D center, double width, double height) {
		return new Rectangle2D.Double(center.getX() - width / 2d, center.getY() - height / 2d, width, height);
	}

	public static Rectangle2D rectFromOppositeCorners(Point2D p1, Point2D p2) {
		Rectangle2D r = new Rectangle2D.Double();
		r.setFrameFromDiagonal(p1, p2);
		return r;
	}

	/**
	 * The points the shape's outline passes through (curves flattened), in path order.
	 */
	public static List<Point2D> getPathPoints(Shape shape) {
		List<Point2D> points = new ArrayList<>();
		double[] c = new double[6];
		for (PathIterator it = shape.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO)
				points.add(new Point2D.Double(c[0], c[1]));
		}
		return points;
	}

	/**
	 * A closed polygon through the points.
	 */
	public static Path2D toPath(List<Point2D> points) {
		Path2D path = new Path2D.Double();
		for (int i = 0; i < points.size(); i++) {
			Point2D p = points.get(i);
			if (i == 0)
				path.moveTo(p.getX(), p.getY());
			else
				path.lineTo(p.getX(), p.getY());
		}
		if (!points.isEmpty())
			path.closePath();
		return path;
	}

	/**
	 * Number of drawing segments (lines and curves; moves and closes not counted).
	 */
	public static int segmentCount(Shape shape) {
		int n = 0;
		double[] c = new double[6];
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			if (type != PathIterator.SEG_MOVETO && type != PathIterator.SEG_CLOSE)
				n++;
		}
		return n;
	}

	/**
	 * The parts of an outline (taken as a stroke, not as an area) that lie inside clip. Each
	 * segment is cut where it crosses the clip's outline; the pieces whose middle is inside clip
	 * are kept.
	 */
	public static Path2D intersect(Shape path, Shape clip) {
		Path2D res = new Path2D.Double();
		double[] c = new double[6];
		Point2D moveTo = null, last = null, penAt = null;
		for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			Shape seg;
			switch (type) {
				case PathIterator.SEG_MOVETO:
					last = moveTo = new Point2D.Double(c[0], c[1]);
					continue;
				case PathIterator.SEG_LINETO:
					seg = new Line2D.Double(last.getX(), last.getY(), c[0], c[1]);
					break;
				case PathIterator.SEG_QUADTO:
					seg = new QuadCurve2D.Double(last.getX(), last.getY(), c[0], c[1], c[2], c[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					seg = new CubicCurve2D.Double(last.getX(), last.getY(), c[0], c[1], c[2], c[3], c[4], c[5]);
					break;
				default:
					if (moveTo == null || last.equals(moveTo)) {
						last = moveTo;
						continue;
					}
					seg = new Line2D.Double(last, moveTo);
					break;
			}
			Intersection[] cuts;
			if (seg instanceof Line2D)
				cuts = ShapeIntersector.LINE.getIntersections((Line2D) seg, clip);
			else if (seg instanceof QuadCurve2D)
				cuts = ShapeIntersector.QUAD.getIntersections((QuadCurve2D) seg, clip);
			else
				cuts = ShapeIntersector.CUBIC.getIntersections((CubicCurve2D) seg, clip);
			double t0 = 0;
			for (int i = 0; i <= cuts.length; i++) {
				double t1 = i < cuts.length ? cuts[i].ta : 1d;
				if (t1 - t0 > EPS && clip.contains(pointAt(seg, (t0 + t1) / 2d))) {
					double[] piece = subSegment(seg, t0, t1);
					Point2D start = new Point2D.Double(piece[0], piece[1]);
					if (penAt == null || penAt.distance(start) > EPS)
						res.moveTo(piece[0], piece[1]);
					if (seg instanceof Line2D)
						res.lineTo(piece[2], piece[3]);
					else if (seg instanceof QuadCurve2D)
						res.quadTo(piece[2], piece[3], piece[4], piece[5]);
					else
						res.curveTo(piece[2], piece[3], piece[4], piece[5], piece[6], piece[7]);
					penAt = new Point2D.Double(piece[piece.length - 2], piece[piece.length - 1]);
				}
				t0 = t1;
			}
			last = type == PathIterator.SEG_CLOSE ? moveTo : endPoint(seg);
		}
		return res;
	}

	public static Intersection[] sortByTa(ArrayList<Intersection> intersections) {
		intersections.sort(Comparator.comparingDouble(i -> i.ta));
		return intersections.toArray(new Intersection[0]);
	}

	public static void swapTaTb(Intersection[] intersections) {
		for (Intersection i : intersections) {
			double t = i.ta;
			i.ta = i.tb;
			i.tb = t;
		}
	}

	/**
	 * Crossing of two line segments, or null (also for parallel segments).
	 */
	public static Intersection getIntersection(Line2D a, Line2D b) {
		double dax = a.getX2() - a.getX1(), day = a.getY2() - a.getY1();
		double dbx = b.getX2() - b.getX1(), dby = b.getY2() - b.getY1();
		double den = dax * dby - day * dbx;
		if (Math.abs(den) < EPS)
			return null;
		double ex = b.getX1() - a.getX1(), ey = b.getY1() - a.getY1();
		double ta = (ex * dby - ey * dbx) / den;
		double tb = (ex * day - ey * dax) / den;
		if (ta < 0 || ta > 1 || tb < 0 || tb > 1)
			return null;
		return new Intersection(new Point2D.Double(a.getX1() + ta * dax, a.getY1() + ta * day), ta, tb);
	}

	public static Intersection[] lineQuadIntersect(Line2D line, QuadCurve2D quad) {
		return lineCurveIntersect(line, bezier(quad));
	}

	public static Intersection[] lineCubicIntersect(Line2D line, CubicCurve2D cubic) {
		return lineCurveIntersect(line, bezier(cubic));
	}

	public static Intersection[] quadQuadIntersect(QuadCurve2D a, QuadCurve2D b) {
		return curveCurveIntersect(bezier(a), bezier(b));
	}

	public static Intersection[] quadCubicIntersect(QuadCurve2D a, CubicCurve2D b) {
		return curveCurveIntersect(bezier(a), bezier(b));
	}

	public static Intersection[] cubicQuadIntersect(CubicCurve2D a, QuadCurve2D b) {
		return curveCurveIntersect(bezier(a), bezier(b));
	}

	public static Intersection[] cubicCubicIntersect(CubicCurve2D a, CubicCurve2D b) {
		return curveCurveIntersect(bezier(a), bezier(b));
	}

	// --- Bezier helpers: a curve is its control points x0,y0,x1,y1,... (2, 3 or 4 points) ---

	private static double[] bezier(Shape s) {
		if (s instanceof Line2D) {
			Line2D l = (Line2D) s;
			return new double[] { l.getX1(), l.getY1(), l.getX2(), l.getY2() };
		}
		if (s instanceof QuadCurve2D) {
			QuadCurve2D q = (QuadCurve2D) s;
			return new double[] { q.getX1(), q.getY1(), q.getCtrlX(), q.getCtrlY(), q.getX2(), q.getY2() };
		}
		CubicCurve2D c = (CubicCurve2D) s;
		return new double[] { c.getX1(), c.getY1(), c.getCtrlX1(), c.getCtrlY1(), c.getCtrlX2(), c.getCtrlY2(), c.getX2(), c.getY2() };
	}

	/**
	 * De Casteljau: the point at t and, in left/right, the control points of the two halves.
	 */
	private static double[] split(double[] b, double t, double[] left, double[] right) {
		int n = b.length / 2;
		double[] w = b.clone();
		for (int k = 0; k < n; k++) {
			if (left != null) {
				left[2 * k] = w[0];
				left[2 * k + 1] = w[1];
			}
			if (right != null) {
				right[2 * (n - 1 - k)] = w[2 * (n - 1 - k)];
				right[2 * (n - 1 - k) + 1] = w[2 * (n - 1 - k) + 1];
			}
			for (int i = 0; i < n - 1 - k; i++) {
				w[2 * i] += t * (w[2 * i + 2] - w[2 * i]);
				w[2 * i + 1] += t * (w[2 * i + 3] - w[2 * i + 1]);
			}
		}
		return new double[] { w[0], w[1] };
	}

	private static double[] sub(double[] b, double t0, double t1) {
		double[] right = new double[b.length];
		split(b, t0, null, right);
		if (t1 >= 1d)
			return right;
		double[] left = new double[b.length];
		split(right, (t1 - t0) / (1d - t0), left, null);
		return left;
	}

	private static Point2D pointAt(Shape seg, double t) {
		double[] p = split(bezier(seg), t, null, null);
		return new Point2D.Double(p[0], p[1]);
	}

	private static double[] subSegment(Shape seg, double t0, double t1) {
		return sub(bezier(seg), t0, t1);
	}

	private static Point2D endPoint(Shape seg) {
		double[] b = bezier(seg);
		return new Point2D.Double(b[b.length - 2], b[b.length - 1]);
	}

	/**
	 * Roots in [0,1] of the distance of the curve from the line, then kept where the line segment
	 * passes.
	 */
	private static Intersection[] lineCurveIntersect(Line2D line, double[] b) {
		double dx = line.getX2() - line.getX1(), dy = line.getY2() - line.getY1();
		double len2 = dx * dx + dy * dy;
		int n = b.length / 2;
		// distances of the control points from the line, then the power-basis coefficients
		double[] d = new double[n];
		for (int i = 0; i < n; i++)
			d[i] = (b[2 * i] - line.getX1()) * dy - (b[2 * i + 1] - line.getY1()) * dx;
		double[] eqn;
		if (n == 3)
			eqn = new double[] { d[0], 2 * (d[1] - d[0]), d[0] - 2 * d[1] + d[2] };
		else
			eqn = new double[] { d[0], 3 * (d[1] - d[0]), 3 * (d[0] - 2 * d[1] + d[2]), -d[0] + 3 * d[1] - 3 * d[2] + d[3] };
		double[] roots = new double[3];
		int count = n == 3 ? QuadCurve2D.solveQuadratic(eqn, roots) : CubicCurve2D.solveCubic(eqn, roots);
		List<Intersection> res = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			double t = roots[i];
			if (t < -EPS || t > 1 + EPS)
				continue;
			t = Math.min(1d, Math.max(0d, t));
			double[] p = split(b, t, null, null);
			double ta = len2 > 0 ? ((p[0] - line.getX1()) * dx + (p[1] - line.getY1()) * dy) / len2 : 0;
			if (ta < -EPS || ta > 1 + EPS)
				continue;
			res.add(new Intersection(new Point2D.Double(p[0], p[1]), Math.min(1d, Math.max(0d, ta)), t));
		}
		return res.toArray(new Intersection[0]);
	}

	private static Intersection[] curveCurveIntersect(double[] a, double[] b) {
		List<Intersection> res = new ArrayList<>();
		curveCurve(a, 0, 1, b, 0, 1, 0, res);
		// a crossing at a piece border can be found from both pieces
		List<Intersection> unique = new ArrayList<>();
		for (Intersection i : res) {
			boolean dup = false;
			for (Intersection u : unique)
				dup |= u.p.distance(i.p) < 1.0E-7;
			if (!dup)
				unique.add(i);
		}
		return unique.toArray(new Intersection[0]);
	}

	private static void curveCurve(double[] a, double a0, double a1, double[] b, double b0, double b1, int depth, List<Intersection> res) {
		if (!bounds(a).intersects(bounds(b)) && !touching(bounds(a), bounds(b)))
			return;
		boolean aFlat = flatnessSq(a) < FLATNESS_SQ, bFlat = flatnessSq(b) < FLATNESS_SQ;
		if ((aFlat && bFlat) || depth >= MAX_DEPTH) {
			int na = a.length, nb = b.length;
			Intersection i = getIntersection(new Line2D.Double(a[0], a[1], a[na - 2], a[na - 1]), new Line2D.Double(b[0], b[1], b[nb - 2], b[nb - 1]));
			if (i != null)
				res.add(new Intersection(i.p, a0 + i.ta * (a1 - a0), b0 + i.tb * (b1 - b0)));
			return;
		}
		if (!aFlat && (bFlat || size(a) >= size(b))) {
			double[] l = new double[a.length], r = new double[a.length];
			split(a, 0.5, l, r);
			double am = (a0 + a1) / 2;
			curveCurve(l, a0, am, b, b0, b1, depth + 1, res);
			curveCurve(r, am, a1, b, b0, b1, depth + 1, res);
		} else {
			double[] l = new double[b.length], r = new double[b.length];
			split(b, 0.5, l, r);
			double bm = (b0 + b1) / 2;
			curveCurve(a, a0, a1, l, b0, bm, depth + 1, res);
			curveCurve(a, a0, a1, r, bm, b1, depth + 1, res);
		}
	}

	private static boolean touching(Rectangle2D r1, Rectangle2D r2) {
		return r1.getMinX() <= r2.getMaxX() && r2.getMinX() <= r1.getMaxX() && r1.getMinY() <= r2.getMaxY() && r2.getMinY() <= r1.getMaxY();
	}

	private static Rectangle2D bounds(double[] b) {
		Rectangle2D r = new Rectangle2D.Double(b[0], b[1], 0, 0);
		for (int i = 2; i < b.length; i += 2)
			r.add(b[i], b[i + 1]);
		return r;
	}

	private static double size(double[] b) {
		Rectangle2D r = bounds(b);
		return Math.max(r.getWidth(), r.getHeight());
	}

	/**
	 * Largest squared distance of a control point from the chord.
	 */
	private static double flatnessSq(double[] b) {
		int n = b.length;
		double max = 0;
		for (int i = 2; i < n - 2; i += 2)
			max = Math.max(max, Line2D.ptSegDistSq(b[0], b[1], b[n - 2], b[n - 1], b[i], b[i + 1]));
		return max;
	}
}
