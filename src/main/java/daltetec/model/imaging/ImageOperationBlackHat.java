/*
 * Reports BlackHat as its type and adds nothing else to ImageOperationGenericMorph.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

public class ImageOperationBlackHat extends ImageOperationGenericMorph {

    @Override
    public ImageOperationType getType() {
        return ImageOperationType.BlackHat;
    }
}
