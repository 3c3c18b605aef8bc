/*
 * Equalizes an image's histogram through CVUtils, in either the plain or the adaptive mode chosen
 * by one flag. That flag is the only setting, so it is also what decides whether two such
 * operations count as equal.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationHistogramEqualization extends ImageOperation{
	
	@Override
	public ImageOperationType getType() {
		return ImageOperationType.HistogramEqualization;
	}
	
	/**
	 * Defaults to false, so a new instance asks for plain equalization until setAdaptive(true) is
	 * called.
	 */
	private boolean adaptive = false;
	public boolean isAdaptive() {
		return adaptive;
	}
	
	public void setAdaptive(boolean adaptive) {
		this.adaptive = adaptive;
	}
	
	@Override
	public GraphicsOpResult apply(MatWrapper im) {
		return new GraphicsOpResult(CVUtils.equalizeHistogram(im, adaptive));	
	}
	
	@Override
	public boolean equalsWithImageOperation(ImageOperation operation) {
		if(!super.equalsWithImageOperation(operation)) {
			return false;
		}
		ImageOperationHistogramEqualization op = (ImageOperationHistogramEqualization)operation;
		return adaptive == op.adaptive;
	}
}
