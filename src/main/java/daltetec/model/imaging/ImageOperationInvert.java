/*
 * Inverts an image by handing it to CVUtils and wrapping the returned image in a result; it has no
 * settings.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationInvert extends ImageOperation{

	@Override
	public ImageOperationType getType() { 
		return ImageOperationType.Invert;
	}	
	
	@Override
	public GraphicsOpResult apply(MatWrapper image) {
		return new GraphicsOpResult(CVUtils.invertImage(image));
	}
}
