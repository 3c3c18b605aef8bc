/*
 * Pads an image with white borders whose sizes are given in millimetres, turning each millimetre
 * value into pixels with the image's own resolution.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

/**
 * Adds a white margin of the given width (in millimetres) around the image.
 */
@SuppressWarnings("serial")
public class ImageOperationEnlargeCanvas extends ImageOperation {

	/**
	 * 0 means no margin on that side; negative values are clamped to 0 when the border is added.
	 */
	private double leftMM = 0;
	private double topMM = 0;
	private double rightMM = 0;
	private double bottomMM = 0;

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.EnlargeCanvas;
	}

	public double getLeftMM() {
		return leftMM;
	}

	public void setLeftMM(double leftMM) {
		this.leftMM = leftMM;
	}

	public double getTopMM() {
		return topMM;
	}

	public void setTopMM(double topMM) {
		this.topMM = topMM;
	}

	public double getRightMM() {
		return rightMM;
	}

	public void setRightMM(double rightMM) {
		this.rightMM = rightMM;
	}

	public double getBottomMM() {
		return bottomMM;
	}

	public void setBottomMM(double bottomMM) {
		this.bottomMM = bottomMM;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper src) {
		// Without a resolution, millimetres are taken at 200 dpi.
		double dx = src.dpix > 10 ? src.dpix : 200, dy = src.dpiy > 10 ? src.dpiy : 200;
		// Converts millimetres to pixels as mm × dpi / 25.4, rounded; for example 5 mm at 300 dpi
		// gives 59.06, so 59 px, and at the 200 dpi fallback gives 39.37, so 39 px. A resolution
		// of 10 or less counts as missing.
		int l = (int) Math.round(leftMM * dx / 25.4), r = (int) Math.round(rightMM * dx / 25.4);
		int t = (int) Math.round(topMM * dy / 25.4), b = (int) Math.round(bottomMM * dy / 25.4);
		// If every margin rounds to zero or less, the source wrapper is returned as it is and no
		// new Mat is allocated.
		if (l <= 0 && r <= 0 && t <= 0 && b <= 0)
			return new GraphicsOpResult(src);
		Mat dst = new Mat();
		// Scalar.all(255) fills every channel of the new border with 255, which is white in both
		// grey and colour images.
		Core.copyMakeBorder(src.mat(), dst, Math.max(0, t), Math.max(0, b), Math.max(0, l), Math.max(0, r),
				Core.BORDER_CONSTANT, Scalar.all(255));
		return new GraphicsOpResult(MatWrapper.of(dst, src));
	}

	@Override
	public boolean equalsWithImageOperation(ImageOperation another) {
		if (!super.equalsWithImageOperation(another))
			return false;
		ImageOperationEnlargeCanvas o = (ImageOperationEnlargeCanvas) another;
		// Compares the doubles exactly, so 5.0 and 5.0000001 make the two operations different.
		return leftMM == o.leftMM && topMM == o.topMM && rightMM == o.rightMM && bottomMM == o.bottomMM;
	}
}
