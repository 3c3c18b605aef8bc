package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

/**
 * Holds the raw slider values; apply rescales both before they reach CVUtils.
 */
@SuppressWarnings("serial")
public class ImageOperationBrightnessContrast extends ImageOperation {

	private double brightness;

	private double contrast;

	/**
	 * @return the brightness
	 */
	public double getBrightness() {
		return brightness;
	}

	/**
	 * @param brightness
	 *            the brightness to set
	 */
	public void setBrightness(double brightness) {
		this.brightness = brightness;
	}

	/**
	 * @return the contrast
	 */
	public double getContrast() {
		return contrast;
	}

	/**
	 * @param contrast
	 *            the contrast to set
	 */
	public void setContrast(double contrast) {
		this.contrast = contrast;
	}

	public ImageOperationBrightnessContrast() {
		brightness = 0;
		contrast = 0;
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.BrightnessContrast;
	}

	/**
	 * Formula: Va1 = ((Va0 - Vimin) / (Vimax - Vimin)) * (Vomax - Vomin) + Vomin
	 */
	private static double translateRange(double Va0, double Vimin, double Vimax, double Vomin, double Vomax) {
		/* Getting Va1 from Va0 */
		double Va1 = Vomin + (((Vomax - Vomin) * (Va0 - Vimin)) / (Vimax - Vimin));
		return Va1;
	}

	/**
	 * Performs brightness and contrast adjustment. Brightness varies from -150 to +150 and is mapped to the
	 * range (-70, 70).
	 * <p>
	 * Contrast varies from -100 to +100 and is mapped to the range (-40, 40).
	 * 
	 * @param in
	 * @return the adjusted image, not null.
	 */
	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		// Brightness -150..150 maps linearly onto -70..70, so 75 becomes -70 + 140 * 225 / 300 =
		// 35, and 0 stays 0. Values outside the range are not clamped and extend past the ends.
		double varMotivBrightness = translateRange(brightness, -150, 150, -70, 70);
		// Contrast -100..100 maps onto -40..40, so 50 becomes -40 + 80 * 150 / 200 = 20.
		double varMotivContrast = translateRange(contrast, -100, 100, -40, 40);
		return new GraphicsOpResult(CVUtils.adjustBrightnessContrast(in, varMotivBrightness, varMotivContrast));
	}

	@Override
	public boolean equalsWithImageOperation(ImageOperation op) {
		if (!super.equalsWithImageOperation(op))
			return false;
		ImageOperationBrightnessContrast other = (ImageOperationBrightnessContrast) op;
		// Raw settings are compared exactly, with no tolerance.
		if (brightness != other.brightness)
			return false;
		if (contrast != other.contrast)
			return false;
		return true;
	}

}
