/*
 * Removes a chosen color band from an image. A named color picks a hue range in degrees, and apply
 * samples that range in 20-degree steps and halves each value onto the 0..180 hue scale. It then
 * passes the hues and the aggressiveness to CVUtils.colorDropout. DC_AUTO passes a null hue array
 * instead.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import java.util.ArrayList;
import java.util.List;

import scanclient.util.translate.Translator;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationColorDropout extends ImageOperation {

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.ColorDropout;
	}

	public static enum DropoutColor {
		/**
		 * No hue range is passed to the dropout.
		 */
		DC_AUTO,
		DC_RED,
		DC_ORANGE_BROWN,
		DC_YELLOW,
		DC_GREEN,
		DC_CYAN,
		DC_BLUE,
		DC_VIOLET,
		DC_MAGENTA,
		;

		@Override
		public String toString() {
			// Uses the shared static translator when one is set, otherwise the constant name.
			if (translator != null)
				return translator.enumToString(this);
			return super.toString();
		}

		/**
		 * Static, so one translator serves every constant; while null, toString falls back to the
		 * constant name.
		 */
		public static Translator translator;
	}

	private DropoutColor dropoutColor;

	/**
	 * Default is {@link DropoutColor#DC_AUTO}
	 */
	public DropoutColor getDropoutColor() {
		return dropoutColor;
	}

	public void setDropoutColor(DropoutColor dropoutColor) {
		this.dropoutColor = dropoutColor;
	}

	private int aggressiveness;

	/**
	 * Default is 0
	 */
	public int getAggressiveness() {
		return aggressiveness;
	}

	public void setAggressiveness(int aggressiveness) {
		this.aggressiveness = aggressiveness;
	}

	public ImageOperationColorDropout() {
		dropoutColor = DropoutColor.DC_AUTO;
		aggressiveness = 0;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		Integer[] hsvHues = null;

		/* Define the range */
		if (dropoutColor != DropoutColor.DC_AUTO) {
			// generate hues
			int start;
			int end;
			switch (dropoutColor) {
			case DC_RED:
				// Red runs past 360, and the modulo below folds it back, e.g. 371 % 360 = 11,
				// halved to 5.
				start = 331;
				end = 375; // wrap around 0...
				break;
			case DC_ORANGE_BROWN:
				start = 16;
				end = 50;
				break;
			case DC_YELLOW:
				start = 51;
				end = 80;
				break;
			case DC_GREEN:
				start = 81;
				end = 155;
				break;
			case DC_CYAN:
				start = 156;
				end = 210;
				break;
			case DC_BLUE:
				start = 211;
				end = 250;
				break;
			case DC_VIOLET:
				start = 251;
				end = 290;
				break;
			case DC_MAGENTA:
			default:
				start = 291;
				end = 330;
				break;
			}
			List<Integer> hues = new ArrayList<>();
			int hue;
			// Example for green (81..155): hue takes the values 81, 101, 121 and 141, adding 40,
			// 50, 60 and 70; the loop exits with hue at 161.
			for (hue = start; hue <= end; hue += 20) {
				int h1 = hue % 360; // 0..360
				int h3 = h1 / 2; // 0..180
				hues.add(h3);
			}
			// hue - 20 is the last sampled value, so the end hue is added only when the steps
			// missed it. For green, 141 < 155 adds 77. For red, samples 331, 351 and 371 give 165,
			// 175 and 5, and end 375 adds 7. An end hit exactly by a step is not added twice.
			if (hue - 20 < end) {
				// add extra end color
				int h1 = end % 360; // 0..360
				int h3 = h1 / 2; // 0..180
				hues.add(h3); // 0..180
			}
			hsvHues = hues.toArray(new Integer[0]);
		}

		// hsvHues is still null here for DC_AUTO.
		return new GraphicsOpResult(CVUtils.colorDropout(in, hsvHues, aggressiveness));
	}

	@Override
	public boolean equalsWithImageOperation(ImageOperation op) {
		if (!super.equalsWithImageOperation(op))
			return false;
		ImageOperationColorDropout other = (ImageOperationColorDropout) op;
		if (dropoutColor != other.dropoutColor)
			return false;
		if (aggressiveness != other.aggressiveness)
			return false;
		return true;
	}

}
