/*
 * Shared base for kernel-based morphology steps. Subclasses supply only getType, and apply
 * switches on that type to pick the matching CVUtils morph call with the common kernel size.
 * Equality adds a kernel size comparison to the base check.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public abstract class ImageOperationGenericMorph extends ImageOperation {
	private static final Logger logger = LogManager.getLogger(ImageOperationGenericMorph.class);

	/**
	 * Defaults to 3 and is passed as-is to each CVUtils morph call without a check.
	 */
	private int kernelSize;

	@Override
	public abstract ImageOperationType getType();

	/**
	 * Default is 3
	 */
	public int getKernelSize() {
		return kernelSize;
	}

	public void setKernelSize(int kernelSize) {
		this.kernelSize = kernelSize;
	}

	public ImageOperationGenericMorph() {
		kernelSize = 3;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		MatWrapper processed = null;
		// Dispatch depends only on getType, so a subclass must return one of the seven listed
		// types for any processing to happen.
		switch (this.getType()) {
		case Erosion:
			processed = CVUtils.morphErode(in, kernelSize);
			break;

		case Dilation:
			processed = CVUtils.morphDilate(in, kernelSize);
			break;

		case Opening:
			processed = CVUtils.morphOpen(in, kernelSize);
			break;

		case Closing:
			processed = CVUtils.morphClose(in, kernelSize);
			break;

		case MorphologicalGradient:
			processed = CVUtils.morphGradient(in, kernelSize);
			break;

		case TopHat:
			processed = CVUtils.morphTopHat(in, kernelSize);
			break;

		case BlackHat:
			processed = CVUtils.morphBlackHat(in, kernelSize);
			break;

		// Any other type yields the input unchanged rather than an error.
		default:
			processed = in;
		}

		return new GraphicsOpResult(processed);
	}

	@Override
	public boolean equalsWithImageOperation(ImageOperation op) {
		if (!super.equalsWithImageOperation(op))
			return false;
		ImageOperationGenericMorph other = (ImageOperationGenericMorph) op;
		if (kernelSize != other.kernelSize)
			return false;
		return true;
	}

}
