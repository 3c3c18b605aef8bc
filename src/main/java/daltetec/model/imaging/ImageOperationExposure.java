/*
 * Adjusts image exposure by handing an integer level to CVUtils.adjustExposure and wrapping the
 * result. Equality checks the base fields, then the level.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationExposure extends ImageOperation {
	private int level;

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public ImageOperationExposure() {
		// Starts at -1 rather than 0; the value passes through unchanged, so any meaning of -1
		// lies with CVUtils.adjustExposure.
		level = -1;
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.Exposure;
	}

	/**
	 * @return the exposure adjusted image.
	 */
	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		return new GraphicsOpResult(CVUtils.adjustExposure(in, this.level));
	}

	@Override
	public boolean equalsWithImageOperation(ImageOperation op) {
		if (!super.equalsWithImageOperation(op))
			return false;
		ImageOperationExposure other = (ImageOperationExposure) op;
		if (level != other.level)
			return false;
		return true;
	}

}
