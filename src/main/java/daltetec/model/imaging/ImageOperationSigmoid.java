/*
 * Applies a sigmoid contrast correction through CVUtils.sigmoidCorrect, using a threshold and a
 * gamma that are stored as plain settable fields. Equality compares the threshold exactly and the
 * gamma within 0.0001.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationSigmoid extends ImageOperation {
																																				
    
 				

    private double gamma = 1.0;

	
				public double getGamma() {
										return this.gamma;
								}

				
							public void setGamma(final double value) {
										this.gamma = value;
								}

				

    
 				

    private int threshold = 127;

	
				public int getThreshold() {
										return this.threshold;
								}

				
							public void setThreshold(final int value) {
										this.threshold = value;
								}

				
				@Override

    public ImageOperationType getType() {
        return ImageOperationType.SigmoidCorrection;
    }

    
 				@Override

    public GraphicsOpResult apply(final MatWrapper imgData) {
        // Both fields are read when the call runs, so changing them later does not affect results
        // already produced.
        return new GraphicsOpResult(CVUtils.sigmoidCorrect(imgData, this.threshold, this.gamma));
    }

    @Override
    public boolean equalsWithImageOperation(final ImageOperation o) {
        if (!super.equalsWithImageOperation(o)) return false;
        final ImageOperationSigmoid op2 = (ImageOperationSigmoid) o;
        if (threshold != op2.threshold) return false;
        
        // The negated form also rejects a NaN gamma, because any comparison with NaN is false.
        if (!(Math.abs(gamma - op2.gamma) < 0.0001)) return false;

        return true;
    }
}
