/*
 * Automatic rotation that delegates entirely to CVUtils.autoRotate, which builds the
 * GraphicsOpResult itself.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationAutoRotate extends ImageOperation {

    @Override
    public ImageOperationType getType() {
        return ImageOperationType.AutoRotate;
    }

    @Override
    public GraphicsOpResult apply(MatWrapper src) {
        return CVUtils.autoRotate(src);
    }
}
