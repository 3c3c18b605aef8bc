/*
 * Inherits all of its behaviour from the generic morphology operation and only reports the TopHat
 * operation type.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

public class ImageOperationTopHat extends ImageOperationGenericMorph {
																																				@Override
																								public ImageOperationType getType() {
										return ImageOperationType.TopHat;
								}

				
}
