/*
 * Gives the opening operation its type, inheriting the rest from ImageOperationGenericMorph.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

public class ImageOperationOpen extends ImageOperationGenericMorph{
	
	@Override
	public ImageOperationType getType() {
		return ImageOperationType.Opening;
	}
	
}
