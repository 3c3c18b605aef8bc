/*
 * Applies gamma correction by passing a double factor to CVUtils.gammaCorrect and wrapping the
 * output.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationGamma extends ImageOperation {

	private double gamma;

	/**
	 * @return the gamma
	 */
	public double getGamma() {
		return gamma;
	}

	/**
	 * @param gamma
	 *            the gamma to set
	 */
	public void setGamma(double gamma) {
		this.gamma = gamma;
	}

	public ImageOperationGamma() {
		// 1.0 is the default factor.
		gamma = 1.0;
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.GammaCorrection;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		return new GraphicsOpResult(CVUtils.gammaCorrect(in, gamma));
	}

	@Override
	public boolean equalsWithImageOperation(ImageOperation op) {
		if (!super.equalsWithImageOperation(op))
			return false;
		ImageOperationGamma other = (ImageOperationGamma) op;
		// Gammas within 0.0001 count as equal, so 1.0 and 1.00005 match while 1.0 and 1.0002 do
		// not; this avoids exact comparison of doubles.
		if (!(Math.abs(gamma - other.gamma) < 0.0001))
			return false;
		return true;
	}

}
