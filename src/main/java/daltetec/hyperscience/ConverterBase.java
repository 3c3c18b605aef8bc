/*
 * Maps boxes from OCR page results back onto the unrotated, unwarped page image, in coordinates
 * normalized to 0..1. initializeHelpers must run first. It picks a perspective, affine or
 * rotation-only mode from what the page data holds, and builds the shared transforms and the
 * source and target G2DHelper objects. getBBox, getCharBBoxes and getEntityBBox then read that
 * shared state on each call. The static helpers rebuild the page's normalizing transform by
 * chaining a corner-point warp, a skew rotation and a quarter-turn rotation, tracking the image
 * size after each step.
 */
package daltetec.hyperscience;

import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

import daltetec.geom.Dimension2dDouble;
import daltetec.geom.PerspectiveTransform;
import daltetec.graphics.CVUtils;
import daltetec.model.ocr.OcrUtils;
import daltetec.util.G2DHelper;
import daltetec.util.G2DUtils;

public class ConverterBase {
  /**
   * A page's rotation_class is used only when rotation_confidence is strictly above this value;
   * otherwise no quarter turn is assumed.
   */
  private static final double MIN_ROT_CONF = 0.97;
  protected AffineTransform _at,_sourceDenormalizer,_targetNormalizer,_deskew,_deRotate;
  protected G2DHelper _hs,_ht;
  /**
   * Factor applied to character boundaries: 2 minus the target's rotated width over the source
   * width. A 1000-wide source and an 800-wide rotated target give 1.2; equal widths give 1.0.
   */
  protected double _wr = 1.0;
  protected int _rotQ = 0;
  protected double _rot = 0;
  protected TransformInfo _ti;
  private TransformType _tt;

  protected void initializeHelpers(OCRDTO.Page page, RenditionInfo ri, boolean forEntitiesOnly) {
    int sw,sh, // current width, height
        pw = ri.getWidth(), // needed only for the detected rotation
        ph = ri.getHeight();

    // The branches are tried in this priority: a corner-point transform, then a transformation
    // matrix, then a rotation confidence. The first match sets _tt, which later decides how
    // getBBox and getEntityBBox undo the mapping.
    if (hasComplexTransformation(page)) { // perspective transform required
      _tt = TransformType.Perspective;
      _ti = getTransformInfo(page,ri.getWidth(),ri.getHeight());

      sw = (int)_ti.newShape.getWidth();
      sh = (int)_ti.newShape.getHeight();

      _rot = G2DUtils.fixRotationAngle(-_ti.pt.guessRotationAngle(pw, ph)); // from perspective

      // _rotQ is the quarter-turn count of the detected angle; a non-zero count adds a de-rotation
      // step to getBBox.
      _rotQ = G2DUtils.getOrientation(_rot) / 90;
      _hs = new G2DHelper(sw, sh, 0.0);
      _ht = new G2DHelper(pw, ph, _rot);
      if (_rotQ != 0) {
        final G2DHelper h = new G2DHelper(pw, ph, _rot);
        _deRotate = h.getRotationTransform();
      }
      // Skew below one degree is ignored, so no deskew step is added.
      if (Math.abs(_ht.getSkewAngle()) >= 1.0) {
        _deskew = AffineTransform.getRotateInstance(Math.toRadians(-_ht.getSkewAngle()), _ht.getWidth()/2.0, _ht.getHeight()/2.0);
      }
    }
    else if (page.transformation_matrix!=null && page.transformation_matrix.length>0) { // affine transform required
      _tt = TransformType.Affine;

      // page.image_width, page.image_height and template_image_shapes values may vary;
      // the template_image_shapes of the original template is used as fallback
      pw = page.image_width!=null ? page.image_width.intValue() : (int)page.template_image_shapes[1][1];
      ph = page.image_height!=null ? page.image_height.intValue() : (int)page.template_image_shapes[1][0];

      final PerspectiveTransform pt = getPerspectiveTransform(page,pw,ph);
      _rot = G2DUtils.fixRotationAngle(-pt.guessRotationAngle(pw,ph));
      _rotQ = G2DUtils.getOrientation(_rot) / 90;


      // The guessed angle is snapped to a whole quarter turn, so the helpers only ever rotate by
      // multiples of 90 degrees.
      _rot = _rotQ*90;
      _ti = new TransformInfo(pt,new Dimension(pw,ph));

      sw = (int)_ti.newShape.getWidth();
      sh = (int)_ti.newShape.getHeight();

      _hs = new G2DHelper(G2DUtils.rotSwapQ(_rotQ,sw,sh),G2DUtils.rotSwapQ(_rotQ,sh,sw),-_rot);
      _ht = new G2DHelper(pw,ph,_rot);
    }
    else if (page.rotation_confidence!=null) { // only rotation needs to be retro-applied to page entities

      _tt = TransformType.Rotation;

      // A null rotation_class counts as 0. For example, class 1 with confidence 0.99 gives _rotQ
      // 1, while confidence 0.97 gives 0.
      _rotQ = page.rotation_confidence>MIN_ROT_CONF ? (int)ObjectUtils.defaultIfNull(page.rotation_class,0) : 0;
      _rot = G2DUtils.calcAngle(_rotQ*90,ObjectUtils.defaultIfNull(page.skew_angle,0.0d));
      final double _antirot = G2DUtils.calcAngle(-_rotQ*90,-ObjectUtils.defaultIfNull(page.skew_angle,0.0d));
      _hs = new G2DHelper(G2DUtils.rotSwapQ(_rotQ,ri.getWidth(),ri.getHeight()),G2DUtils.rotSwapQ(_rotQ,ri.getHeight(),ri.getWidth()),_antirot);
      _ht = new G2DHelper(pw,ph,_rot);
    }
    else {
      // Without recognition transforms, source and target share one unrotated helper, so getBBox's
      // size comparison is true and boxes pass through unchanged.
      if (forEntitiesOnly) // will not have transformed reference images
        _ht = _hs = new G2DHelper(pw,ph);
      else
        throw new RuntimeException(String.format("Unable to detect type of recognition data (hasComplexTransformation: %B, has transformation: %B, has rotation: %B)",hasComplexTransformation(page),page.transformation_matrix!=null,page.rotation_confidence!=null));
    }

    // width correction factor applied to character boundaries
    _wr = 2.0 - _ht.getWidthRot()/_hs.getWidth();

    // _at is the transform that undoes the page mapping. In perspective mode it stays identity,
    // because getBBox and getEntityBBox invert _ti.pt directly instead.
    try {
      if (_tt==TransformType.Perspective)
        _at = new AffineTransform(); // there is nothing to undo
      else if (_tt==TransformType.Affine)
        _at = _ti.getInverseAT();
      else if (page.transformation_matrix!=null)
        _at = G2DUtils.getAffineTransformation(page.transformation_matrix).createInverse();
      else
        _at = new AffineTransform(); // there is nothing to undo
    } catch (NoninvertibleTransformException | CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
    // Normalized source points are scaled to source pixels by this, and results are scaled back to
    // 0..1 by the reciprocal of the target's rotated size.
    _sourceDenormalizer = AffineTransform.getScaleInstance(_hs.getWidth(),_hs.getHeight());
    _targetNormalizer = AffineTransform.getScaleInstance(1/_ht.getWidthRot(),1/_ht.getHeightRot());
  }

  // de-normalize, de-transform & re-normalize
  protected Rectangle2D getBBox(final double[] d) {

    // Shortcut when source and target sizes match and there is no perspective warp: the normalized
    // corners are returned as a rectangle with no mapping.
    if (_tt!=TransformType.Perspective && _hs.getWidth()==_ht.getWidthRot() && _hs.getHeight()==_ht.getHeightRot())
      return getRect(d);

    double[] d2 = new double[4];

    // d holds two corner points (x1,y1,x2,y2); both are scaled into d2, and every later step works
    // in place on d2.
    _sourceDenormalizer.transform(d,0,d2,0,2);

    if (_tt==TransformType.Perspective) {
      try {
        PerspectiveTransform pt = _ti.pt.createInverse();
        pt.transform(d2, 0, d2, 0, 2);
      } catch (NoninvertibleTransformException | CloneNotSupportedException ex) {
        System.out.println("Perspective transform non-invertible!?");
        _ti.pt.transform(d2, 0, d2, 0, 2);
      }
    }
    else
      _at.transform(d2,0,d2,0,2);

    // De-rotation is applied before deskew, matching the order in which the helpers were built in
    // initializeHelpers.
    if (_deRotate!=null)
      _deRotate.transform(d2,0,d2,0,2);

    // apply deskew
    if (_deskew!=null)
      _deskew.transform(d2,0,d2,0,2);
    Rectangle2D r = getRect(d2);

    // After the rotations, the corners may no longer be opposite corners of an axis-aligned box,
    // so the bounds of the scaled shape are returned.
    Shape newShape = _targetNormalizer.createTransformedShape(r);

    final Rectangle2D bounds = newShape.getBounds2D();

    return bounds;

  }

  static Rectangle2D getRect(double[] d) {
    return G2DUtils.rectFromOppositeCorners(new Point2D.Double(d[0],d[1]),new Point2D.Double(d[2],d[3]));
  }

  /**
   * n boundaries produce n-1 character boxes, one between each adjacent pair; an array with fewer
   * than two entries gives an empty list.
   */
  protected List<Rectangle2D> getCharBBoxes(OCRDTO.Segment seg) {
    final double[] arr = seg.char_boundaries;
    List<Rectangle2D> l = new ArrayList<>(arr.length);
    final Rectangle2D bbSeg = getBBox(seg.bounding_box);
    // Boundaries are scaled by _wr before use, so character widths follow the ratio between the
    // rotated target and the source.
    for (int i=0;i<arr.length-1;i++)
      l.add(getCharBB(bbSeg, arr[i] * _wr, arr[i + 1] * _wr));
    return l;
  }

  /**
   * Each character spans the full segment height and is offset from the segment's left edge. For
   * example, a segment at minX 0.2 with start 0.1 and end 0.15 gives x 0.3 and width 0.05.
   */
  protected static Rectangle2D getCharBB(final Rectangle2D bbSeg, double start, double end) {
    final double cx = bbSeg.getMinX() + start;
    final double cy = bbSeg.getMinY();
    final double cw = end - start;
    final double ch = bbSeg.getHeight();
    return new Rectangle2D.Double(cx,cy,cw,ch);
  }

  // de-normalize, de-transform, untranslate & re-normalize with rotation
  protected Rectangle2D getEntityBBox(Rectangle2D bbox) {
    // The box is made absolute against the source size, inverse-mapped, stripped of the target
    // helper's translation and then made relative to the rotated target size.
    final Rectangle2D b2 = _hs.getAbs(bbox);
    final Rectangle2D b3;
    if (_tt==TransformType.Perspective)
      b3 = _ti.pt.inverseTransform(b2);
    else
      b3 = _at.createTransformedShape(b2).getBounds2D();
    final Rectangle2D b4 = _ht.untranslateShape(b3).getBounds2D(); // undo translation
    return _ht.getRelRot(b4);
  }

  /**
   * Builds the transform from actual image pixels into the template: each point is scaled by
   * precomputed/image, then mapped by the page matrix, then scaled by template/precomputed.
   * preConcatenate appends each step after the earlier ones.
   */
  private static PerspectiveTransform getPerspectiveTransform(OCRDTO.Page p, int imgWidth, int imgHeight){

    final double[][] ta = p.transformation_matrix;
    final double[][] tis = p.template_image_shapes;
    final double[] precomputed_image_shape = tis[0];
    final double[] original_template_shape = tis[1];
    final PerspectiveTransform t =
        PerspectiveTransform.getScaleInstance(
            original_template_shape[1] / precomputed_image_shape[1],
            original_template_shape[0] / precomputed_image_shape[0]
        );
    t.preConcatenate(new PerspectiveTransform(ta));
    t.preConcatenate(PerspectiveTransform.getScaleInstance(
        precomputed_image_shape[1] / imgWidth,
        precomputed_image_shape[0] / imgHeight
        )
    );

    return t;
  }

  /**
   * Because each step is preConcatenated, points go through the corner warp first, then the skew
   * rotation, then the quarter turn. Each step receives the image size produced by the one before,
   * and any step whose data is absent is skipped.
   */
  static TransformInfo getTransformInfo(OCRDTO.Page page, int srcWidth, int srcHeight) {
    /* Return the transformation and resulting shape that normalize an image based on the perspective, skew and
    rotation information. */
    PerspectiveTransform pt = new PerspectiveTransform();
    Dimension2dDouble current_shape = new Dimension2dDouble(srcWidth,srcHeight);
    final TransformInfo ti = transform_image(page,srcWidth,srcHeight);
    if (ti!=null) {
      current_shape = ti.getD2D();
      pt.preConcatenate(ti.pt);
    }
    final TransformInfo ti1 = rotate_image(page, (int) current_shape.getWidth(), (int) current_shape.getHeight());
    if (ti1!=null) {
      current_shape = ti1.getD2D();
      pt.preConcatenate(ti1.pt);
    }
    // This step is joined with preConcatenate like the steps before it.
    final TransformInfo ti2 = finalRotation(page, current_shape);
    if (ti2!=null) {
      current_shape = ti2.getD2D();
      pt.preConcatenate(ti2.pt);
    }
    return new TransformInfo(pt, new Dimension((int) current_shape.getWidth(), (int) current_shape.getHeight()));
  }

  private static TransformInfo transform_image(OCRDTO.Page page, int srcWidth, int srcHeight) {
    /* Return the perspective transformation to warp an image based on the transformation information, or null. */
    final OCRDTO.ApplPerspTransform pt = getPT(page);
    if (pt!=null){
      final double[][] relative_corner_points = pt.relative_corner_points;
      return transform_image(relative_corner_points, srcWidth, srcHeight);
    }
    return null;

  }

  private static TransformInfo rotate_image(OCRDTO.Page page, int w, int h) {
    // Both a null and a zero skew angle skip this step.
    if (page.skew_angle!=null && page.skew_angle!=0) {
      final double theta = Math.toRadians(-page.skew_angle); // the skew angle is stored in degrees
      return rotate_image(theta, w, h);
    }
    return null;
  }

  private static TransformInfo finalRotation(OCRDTO.Page page, Dimension2dDouble current_shape) {
    // Only a non-null, non-zero rotation_class adds a quarter turn, by rotation_class times 90
    // degrees.
    if (((int)ObjectUtils.defaultIfNull(page.rotation_class,0))!=0) {
      final G2DHelper h = new G2DHelper(current_shape.getWidth(),current_shape.getHeight(),((int)ObjectUtils.defaultIfNull(page.rotation_class,0))*90);
      final Dimension2dDouble newShape = new Dimension2dDouble(h.getWidthRot(),h.getHeightRot());
      final AffineTransform rt = h.getRotationTransform();
      final PerspectiveTransform pt = new PerspectiveTransform(rt);
      return new TransformInfo(pt,new Dimension( (int)newShape.getWidth(),(int)newShape.getHeight()));
    }
    return null;
  }

  private static TransformInfo transform_image(double[][] relative_corner_points, int srcWidth, int srcHeight) {
    // Corner points come normalized and are scaled to pixels. The destination corners are listed
    // top-left, bottom-left, bottom-right, top-right, so the input corners must follow that order.
    double[][] transformed_corner_points = denormalizePoints(relative_corner_points,srcWidth,srcHeight);
    final Dimension2dDouble target_cv_shape = _get_target_shape(transformed_corner_points);
    double[][] original_corner_points = new double[][] { {0,0}, {0,1}, {1,1}, {1,0} };

    original_corner_points = denormalizePoints(original_corner_points,target_cv_shape.getWidth(),target_cv_shape.getHeight());

    final List<Point> ltcp = Arrays.stream(transformed_corner_points).map(p -> new Point(p[0], p[1])).collect(Collectors.toList());
    final List<Point> locp = Arrays.stream(original_corner_points).map(p -> new Point(p[0], p[1])).collect(Collectors.toList());

    final Mat tcp= Converters.vector_Point2f_to_Mat(ltcp);
    final Mat ocp= Converters.vector_Point2f_to_Mat(locp);

    final Mat perspective_matrix;

    // The OpenCV Mats hold native memory and are released in finally blocks, even if computing or
    // converting the matrix throws.
    try {
      perspective_matrix = Imgproc.getPerspectiveTransform(tcp, ocp);
    } finally {
      tcp.release();
      ocp.release();
    }

    final PerspectiveTransform pt;
    try {
      pt = CVUtils.toPerspectiveTransform(perspective_matrix);
    }
    finally {
      perspective_matrix.release();
    }

    return new TransformInfo(pt, new Dimension( (int)target_cv_shape.getWidth(),(int)target_cv_shape.getHeight()));
  }

  private static TransformInfo rotate_image(double theta, double w, double h) {
    /*Return the transformation for normalizing an image using the rotation specified by theta.*/
    double center_w = w / 2;
    double center_h = h / 2;
    AffineTransform rm = AffineTransform.getRotateInstance(theta, center_w, center_h);

    final Dimension2dDouble newShape = getNewShape(rm, (int) w, (int) h);
    // Rotating about the centre can push the image outside its bounds, so a shift moves the old
    // centre to the centre of the enlarged canvas. For example, 100x50 turned 90 degrees gives a
    // 50x100 canvas and a shift of (-25, 25).
    rm.preConcatenate(AffineTransform.getTranslateInstance(newShape.getWidth() / 2 - center_w, newShape.getHeight() / 2 - center_h));

    return new TransformInfo(new PerspectiveTransform(rm), new Dimension( (int)newShape.getWidth(),(int)newShape.getHeight()));
  }

  // predictable image size
  private static Dimension2dDouble getNewShape(AffineTransform rotation_matrix, int w, int h) {

    // The new size is the width and height of the axis-aligned bounds of the transformed image
    // rectangle.
    Rectangle2D.Double rect = new Rectangle2D.Double(0,0,w,h);
    final Shape rrect = rotation_matrix.createTransformedShape(rect);
    final Rectangle2D bounds = rrect.getBounds2D();
    return new Dimension2dDouble(bounds.getWidth(),bounds.getHeight());
  }

  static OCRDTO.ApplPerspTransform getPT(OCRDTO.Page page) {
    // applied_transform takes precedence; applied_perspective_transform is used only when it is
    // null.
    if (page.applied_transform!=null)
      return page.applied_transform;
    return page.applied_perspective_transform;
  }

  private static Dimension2dDouble _get_target_shape(double[][] corner_points) {
    final MatOfPoint2f s2 = new MatOfPoint2f( Arrays.stream(corner_points).map(p -> new Point(p[0],p[1])).toArray(Point[]::new));
    RotatedRect b;
    try {
      b = Imgproc.minAreaRect(s2);
    } finally {
      s2.release();
    }
    // The size is taken from the axis-aligned bounding box of the minimum-area rectangle, and its
    // sides are then ordered by the page orientation.
    final Rect bounds = b.boundingRect();

    final double min_dim = Math.min(bounds.width, bounds.height);
    final double max_dim = Math.max(bounds.width, bounds.height);

    if (_is_landscape(corner_points))
      return new Dimension2dDouble(max_dim, min_dim);
    return new Dimension2dDouble(min_dim, max_dim);
  }

  private static boolean _is_landscape(double[][] corner_points) {
    // Height is the longer of the left and right edges, and width the longer of the bottom and top
    // edges. A tie counts as portrait.
    final double height = Math.max(
        Point2D.distance(corner_points[0][0], corner_points[0][1], corner_points[1][0], corner_points[1][1]),
        Point2D.distance(corner_points[2][0], corner_points[2][1],corner_points[3][0], corner_points[3][1])
    ); // top left to bottom left, top right to bottom right
    final double width = Math.max(
        Point2D.distance( corner_points[1][0], corner_points[1][1],corner_points[2][0], corner_points[2][1]),
        Point2D.distance( corner_points[3][0], corner_points[3][1], corner_points[0][0], corner_points[0][1])
    );
    return width>height;
  }

  private static double[][] denormalizePoints(double[][] points, double w, double h) {
    // Scales the x of each pair by w and its y by h, working on the array returned by
    // OcrUtils.cloneDouble2D.
    final double[][] p2 = OcrUtils.cloneDouble2D(points);
    for (double[] pair : p2) {
      pair[0]*=w;
      pair[1]*=h;
    }
    return p2;
  }

  private static boolean hasComplexTransformation(OCRDTO.Page page) {
    return getPT(page)!=null;
  }

  public TransformInfo getTransformInfo() {
    return _ti;
  }

  private enum TransformType {Rotation,Affine,Perspective}

  static class TransformInfo {
    PerspectiveTransform pt;
    Dimension newShape;

    public TransformInfo(PerspectiveTransform pt, Dimension newShape) {
      this.pt=pt;
      this.newShape=newShape;
    }

    /**
     * Only the first two rows of the inverted 3x3 matrix are used, in AffineTransform's m00, m10,
     * m01, m11, m02, m12 order, so the projective third row is dropped.
     */
    public AffineTransform getInverseAT() throws NoninvertibleTransformException, CloneNotSupportedException {
      double[][] arr = new double[3][3];
      pt.createInverse().getMatrix(arr);
      return new AffineTransform(arr[0][0],arr[1][0],arr[0][1],arr[1][1],arr[0][2],arr[1][2]);
    }

    public Dimension2dDouble getD2D() {
      return new Dimension2dDouble(newShape.getWidth(),newShape.getHeight());
    }

  }
}
