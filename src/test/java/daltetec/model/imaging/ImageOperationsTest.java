/*
 * Checks the Mat-based image operations: deskew followed by binarize in a profile, Otsu and manual
 * thresholds, the resize size rules, colour dropout and crop clamping. OpenCV is loaded once in
 * loadOpenCV() before any Mat is built. textPage() wraps a synthetic skewed page in a MatWrapper,
 * and each operation returns a GraphicsOpResult whose getResult() gives the next MatWrapper, so
 * the steps chain.
 */
package daltetec.model.imaging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

class ImageOperationsTest {

	@BeforeAll
	static void loadOpenCV() {
		// Creating a Mat needs the native OpenCV library, so loading must come before every test.
		CVUtils.init();
	}

	/** White page with rows of black "words", turned clockwise by {@code deg}. */
	static MatWrapper textPage(double deg) {
		// Mat takes rows first, so this page is 500 wide and 700 tall, white, with three channels.
		Mat m = new Mat(700, 500, CvType.CV_8UC3, Scalar.all(255));
		for (int y = 60; y < 640; y += 30)
			for (int x = 40; x < 440; x += 70)
				Imgproc.rectangle(m, new Point(x, y), new Point(x + 55, y + 12), Scalar.all(0), -1);
		// OpenCV treats a positive angle as counter-clockwise, so -deg turns the page clockwise,
		// matching the BufferedImage page.
		Mat r = Imgproc.getRotationMatrix2D(new Point(250, 350), -deg, 1);
		// The corners uncovered by the warp are filled white, so no dark wedges enter the skew
		// measurement.
		Imgproc.warpAffine(m, m, r, m.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, Scalar.all(255));
		// The wrapper is tagged 200 dpi in both directions; the resize test shows these values
		// scaling together with the pixels.
		return MatWrapper.of(m, 200, 200, false);
	}

	@Test
	void profileOperationsRunInOrder() {
		ImageEnhancementProfile profile = new ImageEnhancementProfile();
		profile.addOperation(ImageOperation.create(ImageOperationType.Deskew));
		profile.addOperation(ImageOperation.create(ImageOperationType.Binarize));
		List<GraphicsOpResult> results = new ArrayList<>();
		MatWrapper cur = textPage(3);
		// Each operation is applied to the previous result, in profile order, and every
		// GraphicsOpResult is kept so that per-step data can be checked afterwards.
		for (ImageOperation op : profile.getOperations()) {
			GraphicsOpResult r = op.apply(cur);
			results.add(r);
			cur = r.getResult();
		}
		// The deskew step reports the correcting angle, about -3 for a page turned 3 degrees.
		assertEquals(-3.0, results.get(0).getRotAngle(), 0.3);
		assertEquals(ImageColorMode.BINARY, results.get(1).getColorMode());
		// The binarized output of the last step must still measure as straight.
		assertEquals(0.0, CVUtils.findSkew(cur.mat()), 0.2);
	}

	@Test
	void otsuSplitsBetweenTheTwoLevelsAndManualUsesThreshold() {
		// Columns 0-9 hold 60 and columns 10-19 hold 180, so an Otsu threshold between the two
		// levels sends the left half to 0 and the right half to 255.
		Mat m = new Mat(10, 20, CvType.CV_8UC1, new Scalar(60));
		m.submat(new Rect(10, 0, 10, 10)).setTo(new Scalar(180));
		ImageOperationBinarize op = new ImageOperationBinarize();
		Mat otsu = op.apply(MatWrapper.of(m, 200, 200, false)).getResult().mat();
		assertEquals(0, otsu.get(5, 2)[0]);
		assertEquals(255, otsu.get(5, 15)[0]);
		op.setBinarizationMethod(ImageOperationBinarize.BinarizationMethod.BM_MANUAL);
		// A manual threshold of 200 is above both grey levels, so every pixel becomes 0.
		op.setThreshold(200);
		assertEquals(0, Core.countNonZero(op.apply(MatWrapper.of(m, 200, 200, false)).getResult().mat()));
	}

	@Test
	void resizeFactorRules() {
		ImageOperationResize op = new ImageOperationResize();
		op.setPixelValue(1000);
		op.setPixelType(ImageOperationResize.DimType.DT_LONGEST);
		op.setPixelRel(ImageOperationResize.RelationType.RT_AT_LEAST);
		// getOutputSizes returns width, height and dpi. The longest side 400 must reach at least
		// 1000, a factor of 2.5, which gives 1000x750 at 500 dpi.
		assertArrayEquals(new double[] { 1000, 750, 500 }, op.getOutputSizes(400, 300, 200), 1e-9);
		// 1200 already meets "at least 1000", so the size and dpi are unchanged.
		assertArrayEquals(new double[] { 1200, 900, 200 }, op.getOutputSizes(1200, 900, 200), 1e-9);

		// An equal-to 300 dpi target from 150 dpi is a factor of 2. The 500 px cap then lowers the
		// factor to 1.25, giving 500x250 at 187.5 dpi.
		ImageOperationResize dpi = new ImageOperationResize();
		dpi.setDpiValue(300);
		dpi.setDpiRel(ImageOperationResize.RelationType.RT_EQUAL_TO);
		dpi.setRestrictLongest(500);
		// 300/150 would give 800 px; the cap keeps the longest side at 500
		assertArrayEquals(new double[] { 500, 250, 187.5 }, dpi.getOutputSizes(400, 200, 150), 1e-9);

		// This image is 40 wide and 30 tall at 100 dpi. The longest side goes 40 to 1000, a factor
		// of 25, so the dpi becomes 2500.
		GraphicsOpResult r = op.apply(MatWrapper.of(new Mat(30, 40, CvType.CV_8UC1, Scalar.all(255)), 100, 100, true));
		assertEquals(1000, r.getResult().mat().cols());
		assertEquals(25.0, r.getDpiScaleFactor(), 1e-9);
		assertEquals(2500, r.getResult().dpix, 1e-9);
	}

	@Test
	void redDropoutRemovesRedAndKeepsBlueAndBlack() {
		Mat m = new Mat(20, 30, CvType.CV_8UC3, Scalar.all(255));
		m.submat(new Rect(0, 0, 10, 20)).setTo(new Scalar(40, 40, 220)); // red (B,G,R)
		m.submat(new Rect(10, 0, 10, 20)).setTo(new Scalar(220, 60, 40)); // blue
		m.submat(new Rect(20, 0, 10, 20)).setTo(Scalar.all(0)); // black
		// Red dropout turns the red stripe white and keeps blue and black; blue dropout turns the
		// blue stripe white and keeps red. Mat values are in B,G,R order.
		ImageOperationColorDropout op = new ImageOperationColorDropout();
		op.setDropoutColor(ImageOperationColorDropout.DropoutColor.DC_RED);
		Mat out = op.apply(MatWrapper.of(m, 200, 200, false)).getResult().mat();
		assertArrayEquals(new double[] { 255, 255, 255 }, out.get(10, 5), 0);
		assertArrayEquals(new double[] { 220, 60, 40 }, out.get(10, 15), 0);
		assertArrayEquals(new double[] { 0, 0, 0 }, out.get(10, 25), 0);
		op.setDropoutColor(ImageOperationColorDropout.DropoutColor.DC_BLUE);
		out = op.apply(MatWrapper.of(m, 200, 200, false)).getResult().mat();
		assertArrayEquals(new double[] { 40, 40, 220 }, out.get(10, 5), 0);
		assertArrayEquals(new double[] { 255, 255, 255 }, out.get(10, 15), 0);
	}

	@Test
	void cropRectIsClampedAndApplied() {
		ImageOperationCrop op = new ImageOperationCrop();
		// The rectangle is in fractions of the image. x -0.2 is clamped to 0 while the width stays
		// 0.5, and the height is cut from 0.8 to 0.5 so that y + height stays at 1.
		op.setRect(new Rectangle2D.Double(-0.2, 0.5, 0.5, 0.8));
		assertEquals(new Rectangle2D.Double(0, 0.5, 0.5, 0.5), op.getRect());
		// On a 200x100 image, the clamped 0.5x0.5 rectangle gives 100 columns and 50 rows.
		GraphicsOpResult r = op.apply(MatWrapper.of(new Mat(100, 200, CvType.CV_8UC1, Scalar.all(255)), 200, 200, true));
		assertEquals(100, r.getResult().mat().cols());
		assertEquals(50, r.getResult().mat().rows());
		assertEquals(op.getRect(), r.getCropRect());
		// x = 1.0 leaves no width, so the rectangle falls back to the full image (0,0,1,1).
		op.setRect(new Rectangle2D.Double(1.0, 0.2, 0.3, 0.3));
		assertEquals(new Rectangle2D.Double(0, 0, 1, 1), op.getRect());
	}
}
