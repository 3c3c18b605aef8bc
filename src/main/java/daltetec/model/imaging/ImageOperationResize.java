/*
 * Computes one resize factor for an image from one of three settings, checked in order: a target
 * DPI, a target pixel size on a chosen side, or a fixed scale factor. Both getOutputSizes and
 * apply go through deriveScaleFactor, which returns the factor paired with a flag saying whether
 * the DPI should stay as it is. A factor within 0.001 of 1 leaves the input untouched. The two
 * enums name how a measured value must relate to its target and which side is measured; their
 * toString uses a shared static translator once one is set.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import scanclient.util.Pair;
import scanclient.util.translate.Translator;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationResize extends ImageOperation {
																																				@Override

    public ImageOperationType getType() {
        return ImageOperationType.Resize;
    }

    public static enum RelationType {
        RT_AT_LEAST, RT_EQUAL_TO, RT_AT_MOST;

        /**
         * Static, so setting it changes toString for every RelationType constant at once.
         */
        public static Translator translator = null;

        // falls back to the constant name when no translator is set
        @Override
        public String toString() {
            if (translator == null) {
                return super.toString();
            }
            return translator.enumToString(this);
        }
    }

    public static enum DimType {
        DT_LONGEST, DT_WIDTH, DT_HEIGHT;

        public static Translator translator = null;

        // falls back to the constant name when no translator is set
        @Override
        public String toString() {
            if (translator == null) {
                return super.toString();
            }
            return translator.enumToString(this);
        }
    }

    
    private RelationType dpiRel;
    /**
     * A value above 10 selects DPI mode ahead of the pixel and scale-factor modes; the default 0
     * leaves it off.
     */
    private double dpiValue = 0;
    
																																									
    
 				public double getDpiValue() {
										return this.dpiValue;
								}

				
							public void setDpiValue(final double value) {
										this.dpiValue = value;
								}

				
							public RelationType getDpiRel() {
										return this.dpiRel;
								}

				
							public void setDpiRel(final RelationType value) {
										this.dpiRel = value;
								}

				

	/**
	 * Above 10 it selects pixel mode, but only when dpiValue is not above 10.
	 */
	private int pixelValue = 0;

	
				public int getPixelValue() {
										return this.pixelValue;
								}

				
							public void setPixelValue(final int value) {
										this.pixelValue = value;
								}

				
	
				public RelationType getPixelRel() {
										return this.pixelRel;
								}

				
							public void setPixelRel(final RelationType value) {
										this.pixelRel = value;
								}

				
	private RelationType pixelRel;

	
				public DimType getPixelType() {
										return this.pixelType;
								}

				
							public void setPixelType(final DimType value) {
										this.pixelType = value;
								}

				
	private DimType pixelType;

    /**
     * Used only when neither dpiValue nor pixelValue is above 10, and only if it is at least 0.1.
     */
    private double scaleFactor = 1.0;

	
				public double getScaleFactor() {
										return this.scaleFactor;
								}

				
							public void setScaleFactor(final double value) {
										this.scaleFactor = value;
								}

				

    /**
     * When positive, it caps the longest side after scaling in DPI and scale-factor modes; pixel
     * mode ignores it.
     */
    private int restrictLongest = 0;

	
				public int getRestrictLongest() {
										return this.restrictLongest;
								}

				
							public void setRestrictLongest(final int value) {
										this.restrictLongest = value;
								}

				

    /**
     * Nonzero means the output keeps the input DPI, but only pixel and scale-factor modes read it;
     * DPI mode always returns false.
     */
    private int preserveDpi = 0;

	
				public int getPreserveDpi() {
										return this.preserveDpi;
								}

				
							public void setPreserveDpi(final int value) {
										this.preserveDpi = value;
								}

				

    /**
     * Returns the factor and the preserve-DPI flag; every case it cannot resolve falls back to
     * 1.0, which the callers treat as no change.
     */
    private Pair<Double, Boolean> deriveScaleFactor(final int width, final int height, final double dpi) {
        int target = 0;
        double ret = 1.0;
        if (dpiValue > 10) {
            // A source DPI below 10 counts as unknown, so no DPI target can be reached from it.
            if (dpi < 10) {
                // cannot determine dpi
                return new Pair<>(1.0, false);
            }
            // Example: with RT_AT_LEAST, a dpiValue of 300 and a dpi of 150 give 2.0, while a dpi
            // of 400 leaves 1.0; RT_EQUAL_TO scales in both directions.
            switch (this.dpiRel) {
            case RT_AT_LEAST: {
                if (dpi < dpiValue) {
                    ret = dpiValue / dpi;
                }
            }
            break;
            case RT_EQUAL_TO: {
                ret = dpiValue / dpi;
            }
            break;
            case RT_AT_MOST: {
                if (dpi > dpiValue) {
                    ret = dpiValue / dpi;
                }
            }
            break;
            default:
                return new Pair<>(1.0, false);    
            }

            // The DPI is left free to scale so that the output reaches the target, for example 150
            // × 2.0 = 300.
            final boolean preserveDpi = false;
            if (restrictLongest > 0) {
                // check post-scale size
                final int longest = Math.max(width, height);
                // Example: ret 2.0 with a longest side of 3000 gives 6000, which is over a
                // restrictLongest of 4000, so ret becomes 4000/3000 ≈ 1.333.
                if (Math.round(ret * longest) > restrictLongest) {
                    ret = (double) restrictLongest / (double) longest;
                }
            }           

            return new Pair<>(ret, preserveDpi);
        } else if (pixelValue > 10) {
            switch (pixelType) {
            case DT_LONGEST: {
                target = Math.max(width, height);
            }
            break;
            case DT_HEIGHT: {
                target = height;
            }
            break;
            case DT_WIDTH: {
                target = width;
            }
            break;
            default:
                return new Pair<>(1.0, false);
            }
            // Example: with RT_AT_MOST, a pixelValue of 1000 and a measured side of 2000 give 0.5;
            // a side of 800 leaves 1.0.
            switch (this.pixelRel) {
            case RT_AT_LEAST: {
                if (target < pixelValue) {
                    ret = (double) pixelValue / (double) target;
                }
            }
            break;
            case RT_AT_MOST: {
                if (target > pixelValue) {
                    ret = (double) pixelValue / (double) target;
                }
            }
            break;
            case RT_EQUAL_TO: {
                ret = (double) pixelValue / (double) target;
            }
            break;
            }
            return new Pair<>(ret, preserveDpi != 0);
        } else if (scaleFactor >= 0.1) {
            ret = scaleFactor;
            if (restrictLongest > 0) {
                // check post-scale size
                final int longest = Math.max(width, height);
                if (Math.round(ret * longest) > restrictLongest)
                    ret = (double) restrictLongest / (double) longest;
            }

            return new Pair<>(ret, preserveDpi != 0);

        }
        return new Pair<>(1.0, false);

    }

    /* 
    * getOutputSizes(width, height, dpi) = new double[] { newWidth, newHeight, newDpi }
    */
    public double[] getOutputSizes(final int width, final int height, final double dpi) {
        int newWidth = width;
        int newHeight = height;
        double newDpi = dpi;

        final Pair<Double, Boolean> ret = deriveScaleFactor(width, height, dpi);
        final double sf = ret.getA();
        // The tolerance keeps floating-point noise near 1.0 from causing a needless resize.
        if (Math.abs(sf - 1.0) < 0.001) 
            return new double[] { newWidth, newHeight, newDpi};

        final boolean preserveDpi = ret.getB();
        // Each side is rounded to the nearest int.
        newWidth = (int) Math.round(width * sf);
        newHeight = (int) Math.round(height * sf);
        if (!preserveDpi) 
            newDpi *= sf;
        return new double[] { newWidth, newHeight, newDpi };
    }

    @Override
    public GraphicsOpResult apply(final MatWrapper imgData) {
        // Takes the size from the matrix and the DPI from the wrapper, so it makes the same
        // decision that getOutputSizes predicts for those values.
        final Pair<Double, Boolean> ret = deriveScaleFactor(imgData.mat().width(), imgData.mat().height(), imgData.dpi());
        final double sf = ret.getA();
        if (Math.abs(sf - 1.0) < 0.001) 
            return new GraphicsOpResult(imgData);
        
        final boolean preserveDpi = ret.getB();
        // Both axes get the same factor, so the aspect ratio holds.
        final GraphicsOpResult result = new GraphicsOpResult(CVUtils.resizeScale(imgData, sf, sf, preserveDpi));
        // Records the factor on the result so that its DPI can be scaled to match the new pixel
        // count.
        if (!preserveDpi)
            result.setDpiScaleFactor(sf);

        return result;
    }

    @Override
    public boolean equalsWithImageOperation(final ImageOperation o) {
        if (!super.equalsWithImageOperation(o)) return false;
        final ImageOperationResize op2 = (ImageOperationResize) o;
        // Every setting, including the doubles, must match exactly, even the ones the active mode
        // ignores.
        if (dpiRel != op2.dpiRel
        || dpiValue != op2.dpiValue
        || pixelType!=op2.pixelType
        || pixelRel != op2.pixelRel
        || pixelValue != op2.pixelValue
        || scaleFactor != op2.scaleFactor
        || restrictLongest != op2.restrictLongest
        || preserveDpi != op2.preserveDpi) return false;
        return true;
    }
}
