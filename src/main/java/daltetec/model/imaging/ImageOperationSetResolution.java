/*
 * Stamps a new x and y resolution onto image data without resampling its pixels, using bit flags
 * in applyCondition to decide whether the existing DPI calls for it. apply sets the change if the
 * always bit is on, and otherwise tries the missing, low and high DPI tests in turn until one
 * matches. It then drops the change if the image already has the target values. When the change is
 * applied, the matrix is cloned into a new wrapper and the result is marked as having an explicit
 * resolution.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationSetResolution extends ImageOperation {
																																				@Override

    public ImageOperationType getType() {
        return ImageOperationType.SetResolution;
    }

    /** applyCondition values - can take multiple settings
     * 1 -> always apply resolution change
     * 2 -> apply if no existing resolution
     * 4 -> apply if lo-res (below "loDPILimit")
     * 8 -> apply if hi-res (above "hiDPILimit")
     */
    public static final int APPLY_COND_ALWAYS = 0b01;
    public static final int APPLY_COND_ON_NODPI = 0b10;
    public static final int APPLY_COND_ON_LODPI = 0b100;
    public static final int APPLY_COND_ON_HIDPI = 0b1000;



	/**
	 * 14 is 2|4|8: apply when the DPI is missing, low or high, but not always.
	 */
	private int applyCondition = 14;

	public int getApplyCondition() {
		return applyCondition;
	}


	public void setApplyCondition(final int value) {
		applyCondition = value;
	}


	private double loDPILimit = 72;

	public double getLoDPILimit() {
		return loDPILimit;
	}


	public void setLoDPILimit(final double value) {
		loDPILimit = value;
	}


	private double hiDPILimit = 1200;

	public double getHiDPILimit() {
		return hiDPILimit;
	}


	public void setHiDPILimit(final double value) {
		hiDPILimit = value;
	}


    private double xdpiValue = 200;

	public double getXdpiValue() {
		return xdpiValue;
	}


	public void setXdpiValue(final double value) {
		xdpiValue = value;
	}


	private double ydpiValue = 200;

	public double getYdpiValue() {
		return ydpiValue;
	}


	public void setYdpiValue(final double value) {
		ydpiValue = value;
	}


	/**
	 * When true, ydpiValue is ignored and xdpiValue is used for both axes, in apply and in
	 * equality.
	 */
	private boolean sameDpi = true;

	public boolean getSameDpi() {
		return sameDpi;
	}


	public void setSameDpi(final boolean value) {
		sameDpi = value;
	}

	@Override

    public GraphicsOpResult apply(final MatWrapper imgData) {
        final double xdpi = this.xdpiValue;
        final double ydpi = this.sameDpi ? this.xdpiValue : this.ydpiValue;
        boolean apply = false;
        final double DPI_TOL = 0.001;
        // The AND yields either the flag value or 0, so >= 1 tests whether that bit is set.
        if ((this.applyCondition & APPLY_COND_ALWAYS) >= 1)  apply = true;// always on
        if (!apply)
        {
            // check DPIs
            if ((this.applyCondition & APPLY_COND_ON_NODPI) >= 1) {
                // A DPI below 0.001 on either axis counts as missing.
                if (imgData.dpix < DPI_TOL || imgData.dpiy < DPI_TOL)
                    apply = true;
                 }
            if (!apply && ((this.applyCondition & APPLY_COND_ON_LODPI) >= 1)) {
                // One axis is enough. Example: with a limit of 72, an image at 300×50 dpi
                // qualifies because 50 < 72.
                if (imgData.dpix < this.loDPILimit || imgData.dpiy < this.loDPILimit) {
                    apply = true;
                     }
                }
            if (!apply && ((this.applyCondition & APPLY_COND_ON_HIDPI) >= 1)) {
                if (imgData.dpix > this.hiDPILimit || imgData.dpiy > this.hiDPILimit)
                    apply = true;
                 }
            }

        // Even after a condition matches, an image whose DPI already equals the target within
        // tolerance gets no change, and the input wrapper is returned as it is.
        if (apply && Math.abs(imgData.dpix - xdpi) < DPI_TOL && Math.abs(imgData.dpiy - ydpi) < DPI_TOL)
            apply = false;

        // The cloned matrix gives the new wrapper its own pixel data, carrying over the binary
        // flag.
        final MatWrapper output = apply ? MatWrapper.of(imgData.mat().clone(), xdpi, ydpi, imgData.binary) : imgData;

        final GraphicsOpResult ret = new GraphicsOpResult(output);
        if (apply) 
        {
            ret.setExplicitResolution(true);
            ret.setXdpi(xdpi);
            ret.setYdpi(ydpi);
        }
        
        return ret;
    }

    @Override
    public boolean equalsWithImageOperation(final ImageOperation o) {
        if (!super.equalsWithImageOperation(o)) return false;
        final ImageOperationSetResolution op2 = (ImageOperationSetResolution) o;
        if (this.applyCondition != op2.applyCondition) return false;
        final double DPI_TOL = 0.001;
        // The limits are compared only when their flags are set and the always bit is not, so
        // limits that apply never reads do not affect equality.
        if ((this.applyCondition & APPLY_COND_ALWAYS) < 1) {
            if ((this.applyCondition & APPLY_COND_ON_LODPI) >= 1) {
                if (Math.abs(this.loDPILimit - op2.loDPILimit) > DPI_TOL)
                 return false;
            }
            if ((this.applyCondition & APPLY_COND_ON_HIDPI) >= 1) {
                if (Math.abs(this.hiDPILimit - op2.hiDPILimit) > DPI_TOL)
                 return false;
            }
        }
        if (Math.abs(xdpiValue - op2.xdpiValue) > DPI_TOL)
                 return false;
        
        if (this.sameDpi != op2.sameDpi)
            return false;

        // ydpiValue matters only when sameDpi is false, and then only if it differs by more than
        // the tolerance.
        if (this.sameDpi || !(Math.abs(ydpiValue - op2.ydpiValue) > DPI_TOL)) 
            return true;

        
        return false;
    }
}
