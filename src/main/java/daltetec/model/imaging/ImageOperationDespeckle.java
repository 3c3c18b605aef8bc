/*
 * Removes speckle noise by passing the input and an integer aggressiveness to CVUtils.despeckle
 * and wrapping the output. Two instances are equal only when the base check passes and their
 * aggressiveness values match.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationDespeckle extends ImageOperation {

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.Despeckle;
	}

	/**
	 * Defaults to 0 in the constructor; no range is checked before it reaches CVUtils.
	 */
	private int aggressiveness;

	public int getAggressiveness() {
		return aggressiveness;
	}

	public void setAggressiveness(int aggressiveness) {
		this.aggressiveness = aggressiveness;
	}

	public ImageOperationDespeckle() {
		aggressiveness = 0;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		return new GraphicsOpResult(CVUtils.despeckle(in, aggressiveness));
	}

	@Override
	public boolean equalsWithImageOperation(ImageOperation op) {
		if (!super.equalsWithImageOperation(op))
			return false;
		ImageOperationDespeckle other = (ImageOperationDespeckle) op;
		if (aggressiveness != other.aggressiveness)
			return false;
		return true;
	}

}
