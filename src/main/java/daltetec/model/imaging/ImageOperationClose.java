/*
 * Morphological closing step that only supplies its type; the generic morph base does the kernel
 * work.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

@SuppressWarnings("serial")
public class ImageOperationClose extends ImageOperationGenericMorph {

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.Closing;
	}

}
