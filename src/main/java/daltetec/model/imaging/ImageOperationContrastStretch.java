/*
 * Parameterless operation that hands the whole image to CVUtils.contrastStretch and wraps the
 * returned image; with no fields of its own it keeps the inherited equality check.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationContrastStretch extends ImageOperation {

	public ImageOperationContrastStretch() {
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.ContrastStretch;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		return new GraphicsOpResult(CVUtils.contrastStretch(in));
	}

}
