/*
 * Converts the image to grayscale through CVUtils.toGrayScale and wraps the output. A color mode
 * change is recorded on the result only when the output's mode differs from the input's.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationConvertToGS extends ImageOperation {

	public ImageOperationConvertToGS() {
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.ConvertToGS;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		// The mode is read before conversion; when it is unchanged, no color mode is set on the
		// result.
		ImageColorMode oldColorMode = in.getColorMode();
		MatWrapper out = CVUtils.toGrayScale(in);
		ImageColorMode newColorMode = out.getColorMode();
		GraphicsOpResult result = new GraphicsOpResult(out);
		if (oldColorMode != newColorMode) {
			result.setColorMode(newColorMode);
		}
		return result;
	}

}
