/*
 * Rotates image data by a stored angle in degrees, passing it to CVUtils.rotateImg. setDegrees
 * normalises the angle into the range [0, 360), and equality accepts angles within 0.0001.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationRotate extends ImageOperation {
																																				@Override
																								public ImageOperationType getType() {
										return ImageOperationType.Rotate;
								}

				

    /**
     * The default is assigned directly without normalising, but 180 is already in range.
     */
    private double degrees = 180.0;

																																									
    
 				
    public double getDegrees() {
        return this.degrees;
    }

    public void setDegrees(final double value) {
        // normalise here to 0 to < 360
        double v = value;
        // Java's % keeps the sign, so -90 stays -90 and the next line turns it into 270; 450
        // becomes 90.
        v %= 360;  // make sure abs(v) below 360
        if (v < 0.0) v = 360 + v;
        this.degrees = v;
    }
				

    @Override
    public GraphicsOpResult apply(final MatWrapper imgData) {
        return CVUtils.rotateImg(imgData, degrees);
    }

    @Override
    public boolean equalsWithImageOperation(final ImageOperation o) {
        if (!super.equalsWithImageOperation(o)) return false;
        final ImageOperationRotate op2 = (ImageOperationRotate) o;
        if (Math.abs(degrees - op2.degrees) < 0.0001)
            return true;
        return false;
    }
}
