/*
 * Parameterless operation that hands the whole image to CVUtils.componentStretch and wraps the
 * returned image; with no fields of its own it keeps the inherited equality check.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationComponentStretch extends ImageOperation {

	public ImageOperationComponentStretch() {
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.ComponentStretch;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		return new GraphicsOpResult(CVUtils.componentStretch(in));
	}

}
