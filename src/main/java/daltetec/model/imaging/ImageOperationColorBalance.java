/*
 * Holds one integer temperature and hands it, unchanged, to CVUtils.adjustColorBalance when
 * applied to an image wrapper, wrapping the output in a result. Equality first defers to the base
 * class check and then compares the temperature.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationColorBalance extends ImageOperation {
	/**
	 * Starts at 0 from the constructor; no range is enforced here.
	 */
	private int temperature;

	/**
	 * @return the temperature
	 */
	public int getTemperature() {
		return temperature;
	}

	/**
	 * @param temperature
	 *            the temperature to set
	 */
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public ImageOperationColorBalance() {
		temperature = 0;
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.ColorBalance;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		return new GraphicsOpResult(CVUtils.adjustColorBalance(in, this.temperature));
	}

	@Override
	public boolean equalsWithImageOperation(ImageOperation op) {
		if (!super.equalsWithImageOperation(op))
			return false;
		// The cast assumes op is of this class; any other class throws ClassCastException unless
		// the base check has already returned false.
		ImageOperationColorBalance other = (ImageOperationColorBalance) op;
		if (temperature != other.temperature)
			return false;
		return true;
	}

}
