/*
 * Holds a 3x3 projective matrix and maps points with it, dividing by the homogeneous coordinate w.
 * Composition in either order replaces the matrix with a fresh product. The inverse is built from
 * the adjugate and the determinant. The inverse is what the point and rectangle inverse mappings
 * use. guessRotationAngle maps the image's horizontal centre line and measures the angle of the
 * result.
 */
package daltetec.geom;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Arrays;

/**
 * A 3x3 projective transform of the plane: (x, y) maps to ((m00 x + m01 y + m02) / w,
 * (m10 x + m11 y + m12) / w) with w = m20 x + m21 y + m22. Matrices are indexed [row][column].
 */
public class PerspectiveTransform implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The singularity check is absolute: a uniform scale of 1e-4 gives a determinant of 1e-8 and
	 * is still inverted, while 1e-6 gives 1e-12 and is rejected.
	 */
	private static final double EPS = 1.0E-10;

	/**
	 * Never shares an array with callers: constructors and getMatrix copy, clone copies each row,
	 * and composition assigns a newly allocated product.
	 */
	private double[][] m;

	public PerspectiveTransform() {
		m = new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
	}

	/**
	 * Copies only the top-left 3x3; shorter rows or fewer than 3 rows throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public PerspectiveTransform(double[][] matrix) {
		m = new double[3][3];
		for (int r = 0; r < 3; r++)
			System.arraycopy(matrix[r], 0, m[r], 0, 3);
	}

	/**
	 * The bottom row is 0 0 1, so w is always 1 and points map exactly as they would through the
	 * AffineTransform.
	 */
	public PerspectiveTransform(AffineTransform at) {
		m = new double[][] { { at.getScaleX(), at.getShearX(), at.getTranslateX() },
				{ at.getShearY(), at.getScaleY(), at.getTranslateY() }, { 0, 0, 1 } };
	}

	public static PerspectiveTransform getScaleInstance(double sx, double sy) {
		return new PerspectiveTransform(new double[][] { { sx, 0, 0 }, { 0, sy, 0 }, { 0, 0, 1 } });
	}

	/**
	 * Writes into a new array, so a and b may be the same matrix as the one being replaced.
	 */
	private static double[][] multiply(double[][] a, double[][] b) {
		double[][] r = new double[3][3];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
		return r;
	}

	/**
	 * Applies tx after this transform.
	 */
	public void preConcatenate(PerspectiveTransform tx) {
		// With points as column vectors, tx·m maps a point through m first and then through tx.
		m = multiply(tx.m, m);
	}

	/**
	 * Applies tx before this transform.
	 */
	public void concatenate(PerspectiveTransform tx) {
		m = multiply(m, tx.m);
	}

	public double getDeterminant() {
		return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
				- m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
	}

	public PerspectiveTransform createInverse() throws NoninvertibleTransformException, CloneNotSupportedException {
		double det = getDeterminant();
		// Leaves the determinant below EPS uninverted, because dividing by it would give huge or
		// infinite entries.
		if (Math.abs(det) < EPS)
			throw new NoninvertibleTransformException("Determinant is " + det);
		double[][] inv = new double[3][3];
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				// adjugate: transposed cofactors
				int r1 = (c + 1) % 3, r2 = (c + 2) % 3, c1 = (r + 1) % 3, c2 = (r + 2) % 3;
				inv[r][c] = (m[r1][c1] * m[r2][c2] - m[r1][c2] * m[r2][c1]) / det;
			}
		}
		return new PerspectiveTransform(inv);
	}

	public void getMatrix(double[][] matrix) {
		for (int r = 0; r < 3; r++)
			System.arraycopy(m[r], 0, matrix[r], 0, 3);
	}

	/**
	 * Points are interleaved x, y pairs. Both coordinates are read before either is written, so
	 * the source and destination may be the same array and offset. When w is 0 the results are
	 * infinite or NaN.
	 */
	public void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) {
		for (int i = 0; i < numPts; i++) {
			double x = srcPts[srcOff + 2 * i];
			double y = srcPts[srcOff + 2 * i + 1];
			double w = m[2][0] * x + m[2][1] * y + m[2][2];
			dstPts[dstOff + 2 * i] = (m[0][0] * x + m[0][1] * y + m[0][2]) / w;
			dstPts[dstOff + 2 * i + 1] = (m[1][0] * x + m[1][1] * y + m[1][2]) / w;
		}
	}

	public Point2D transform(Point2D src, Point2D dst) {
		double[] p = { src.getX(), src.getY() };
		transform(p, 0, p, 0, 1);
		if (dst == null)
			dst = new Point2D.Double();
		dst.setLocation(p[0], p[1]);
		return dst;
	}

	/**
	 * Computes the inverse again on each call; dstPts must be at least as long as srcPts, and each
	 * slot receives a new point.
	 */
	public void inverseTransform(Point2D[] srcPts, Point2D[] dstPts) throws NoninvertibleTransformException {
		PerspectiveTransform inv;
		try {
			inv = createInverse();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < srcPts.length; i++)
			dstPts[i] = inv.transform(srcPts[i], null);
	}

	/**
	 * Bounds of the rectangle's corners mapped through the inverse.
	 */
	public Rectangle2D inverseTransform(Rectangle2D rect) {
		Point2D[] corners = { new Point2D.Double(rect.getMinX(), rect.getMinY()),
				new Point2D.Double(rect.getMaxX(), rect.getMinY()), new Point2D.Double(rect.getMaxX(), rect.getMaxY()),
				new Point2D.Double(rect.getMinX(), rect.getMaxY()) };
		Point2D[] res = new Point2D[4];
		try {
			inverseTransform(corners, res);
		} catch (NoninvertibleTransformException e) {
			throw new IllegalStateException(e);
		}
		// Starts from an empty rectangle at the first corner and grows it to the axis-aligned
		// bounds of all four mapped corners.
		Rectangle2D bounds = new Rectangle2D.Double(res[0].getX(), res[0].getY(), 0, 0);
		for (int i = 1; i < 4; i++)
			bounds.add(res[i]);
		return bounds;
	}

	/**
	 * Rotation in degrees (Java2D sense, y down) that this transform gives the horizontal centre
	 * line of a width x height image.
	 */
	public double guessRotationAngle(int width, int height) {
		// The left-middle and right-middle points of the image, mapped in place.
		double[] p = { 0, height / 2d, width, height / 2d };
		transform(p, 0, p, 0, 2);
		// For example, mapped points (0, 0) and (10, 10) give atan2(10, 10), which is 45°,
		// clockwise on screen; the identity gives 0.
		return Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
	}

	@Override
	public PerspectiveTransform clone() {
		try {
			PerspectiveTransform copy = (PerspectiveTransform) super.clone();
			// super.clone copies only the reference to m, so the rows are copied here to keep the
			// clone's later changes away from this transform.
			copy.m = new double[3][];
			for (int r = 0; r < 3; r++)
				copy.m[r] = m[r].clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		return "PerspectiveTransform" + Arrays.deepToString(m);
	}
}
