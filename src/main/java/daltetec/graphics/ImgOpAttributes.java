package daltetec.graphics;

import com.miriria.tc.model.object.ImageColorMode;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Keeps track of what operations have been performed on an image,
 * i.e. rotated, cropped, scaled for dpi
 */
public class ImgOpAttributes {
	
    /**
     * Mutable and handed out as-is by getTransform, so callers must not change it in place.
     */
    protected AffineTransform transform = null;
    
    /**
     * 1.0 means no dpi scaling has been applied.
     */
    protected double dpiScaleFactor = 1.0;
    protected double rotAngle = 0.0;
    protected Rectangle2D cropRect = null;
    protected boolean explicitResolution = false;
	/**
	 * Zero until set.
	 */
	protected double xdpi = 0;

    protected double ydpi = 0;
	/**
	 * Null until set.
	 */
	protected ImageColorMode colorMode = null; 

    

    
    /** Constructs a new Attributes object; method <b>getTransform()</b>
     *  will return the identity transform. */
    public ImgOpAttributes() {
        transform = new AffineTransform();
    }
	
	public ImgOpAttributes(AffineTransform transform) {
        // Stored as given, with no copy. A null here makes getTransform return null.
        this.transform = transform;
	}

    /** Copy constructor; constructs a new Attributes object based on
        the supplied attributes object. */
    public ImgOpAttributes(ImgOpAttributes attr) {
        // Transform and crop rectangle are shared references, so a change through either object
        // shows in both.
        transform = attr.transform;
        dpiScaleFactor = attr.dpiScaleFactor;
        rotAngle = attr.rotAngle;
        cropRect = attr.cropRect;
        explicitResolution = attr.explicitResolution;
        xdpi = attr.xdpi;
        ydpi = attr.ydpi;
        colorMode = attr.colorMode;
    }


    /** Returns the amount that an image was rotated */
    public double getRotAngle() {
        return rotAngle;
    }

    /** sets the Rotation angle that was applied to the page. */
    public void setRotAngle(double rotAngle) {
        this.rotAngle = rotAngle;
    }

    /** Returns the cropRectangle that was used to crop the page.*/
    public Rectangle2D getCropRect() {
        return cropRect;
    }

    /** sets the rectangle to use for cropping an image.
      * @param newcrop - new cropping rectangle */
    public void setCropRect(Rectangle2D newcrop) {
        cropRect = newcrop;
    }

    /** Returns the dpi scale factor. */
    public double getDpiScaleFactor() {
        return dpiScaleFactor;
    }

    /** Sets the explicit resolution;  the initial setting is "false" */
    public void setExplicitResolution(boolean explicit) {
        explicitResolution = explicit;
    }

    /** Returns whether explicit
        resolution settings should be honored. */
    public boolean getExplicitResolution() {
        return explicitResolution;
    }

    /** Returns the image color mode (B&W, gray, color) **/
    public ImageColorMode getColorMode() {
        return colorMode;
    }

    /** Sets the image color mode  (B&W, gray, color) **/
    public void setColorMode(ImageColorMode imageColorMode) {
        this.colorMode = imageColorMode;
    }

    /**
     * Sets the dpi scale factor.
     */
    public void setDpiScaleFactor(double scaleFactor) {
        dpiScaleFactor = scaleFactor;
    }

    /**
     * Sets Xdpi value
     */
    public void setXdpi(double dpi) {
        xdpi = dpi;
    }
    
    /**
     * Return Xdpi value
     */
    public double getXdpi() {
        return xdpi;
    }
    
    /**
     * Sets Ydpi value
     */
    public void setYdpi(double dpi) {
        ydpi = dpi;
    }
    
    /**
     * Return Ydpi value
     */
    public double getYdpi() {
        return ydpi;
    }
    
	/**
	 * Returns a reference to the coordinate transform being maintained by these
	 * attributes. This method should be used only for read-only operations, such as
	 * getting inverses.
	 */
	public AffineTransform getTransform() {
		// The live object, not a copy.
		return transform;
	}
}
