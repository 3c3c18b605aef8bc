package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import java.awt.geom.Rectangle2D;

import scanclient.util.GUtil;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationCrop extends ImageOperation {

	private Rectangle2D rect;

	/**
	 * The area is specified as 4 doubles (between 0.0 and 1.0) for the (x, y, width, height) components.
	 * <p>
	 * Values partly outside that range are clamped; a null rectangle or one lying wholly outside the range
	 * resets to the default.
	 * <p>
	 * Returns {@link Rectangle2D} in form x, y, width, height
	 * <p>
	 * Default is (0.0, 0.0, 1.0, 1.0)
	 */
	public Rectangle2D getRect() {
		return rect;
	}

	public void setRect(Rectangle2D r) {
		double x, y, w, h;
		if (r == null) {
			x = y = 0.0;
			w = h = 1.0;
		} else {
			x = r.getX();
			y = r.getY();
			w = r.getWidth();
			h = r.getHeight();
			// A rectangle lying wholly outside the unit square, even one only touching an edge,
			// resets to the full image.
			if (!(x + w <= 0d || x >= 1d || y + h <= 0d || y >= 1d)) {
				if (x < 0d) {
					x = 0.0;
				} else if (x > 0.99) {
					x = 0.99;
				}
				if (w < 0.0 || x + w > 1.0) {
					w = 1.0 - x;
				}
				if (y < 0.0) {
					y = 0.0;
				} else if (y > 0.99) {
					y = 0.99;
				}
				if (h < 0.0 || y + h > 1.0) {
					h = 1.0 - y;
				}
			} else {
				x = y = 0.0;
				w = h = 1.0;
			}
		}
		rect = new Rectangle2D.Double(x, y, w, h);
	}

	public ImageOperationCrop() {
		rect = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.Crop;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		final Rectangle2D aFullRect = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);
		// A full-image rect skips cropping and returns the input without a crop rect.
		// Rectangle2D.equals compares coordinates.
		if (rect != null && !rect.equals(aFullRect)) {
			GraphicsOpResult result = new GraphicsOpResult(
					CVUtils.cropImage(in, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
			result.setCropRect(rect);
			return result;
		}
		return new GraphicsOpResult(in);
	}

	@Override
	public boolean equalsWithImageOperation(ImageOperation op) {
		if (!super.equalsWithImageOperation(op))
			return false;
		ImageOperationCrop other = (ImageOperationCrop) op;
		if (!GUtil.objectEquals(rect, other.rect))
			return false;
		return true;
	}

}
