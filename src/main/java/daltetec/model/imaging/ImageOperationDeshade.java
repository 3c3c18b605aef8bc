/*
 * Deshade step with no settings; apply wraps the input image in the result untouched, so pixels
 * pass through as they were.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationDeshade extends ImageOperation {

	public ImageOperationDeshade() {
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.Deshade;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		// Placeholder: returns the image unchanged.
		return new GraphicsOpResult(in);
	}

}
