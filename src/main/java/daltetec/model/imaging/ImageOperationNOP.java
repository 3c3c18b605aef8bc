/*
 * Does nothing to the image: it wraps the same input wrapper in a result without copying it.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationNOP extends ImageOperation {

	@Override
	public ImageOperationType getType() {		
		return ImageOperationType.NOP;
	}
	
	@Override
	public GraphicsOpResult apply(MatWrapper image) {
		return new GraphicsOpResult(image);
	}
}
