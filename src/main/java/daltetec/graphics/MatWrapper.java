package daltetec.graphics;

import com.miriria.tc.model.object.ImageColorMode;

import java.io.File;
import java.nio.ByteBuffer;

import org.opencv.core.Mat;

import daltetec.model.cognition.FeatureRect;

/**
 * A Freeable container for Mat objects.
 * Manages DPI
 */
public class MatWrapper extends Freeable<Mat> {
	
	public static MatWrapper ofBinary(Mat mat) {
		// Dpi stays 0, so dpi() returns 0 until properties are copied in.
		return MatWrapper.of(mat, true);
	}
	
	public static MatWrapper of(Mat mat, boolean binary) {
		MatWrapper mw = new MatWrapper(mat);
		mw.binary = binary;
		return mw;
	}
	
	public static MatWrapper of(Mat mat, double dpix, double dpiy) {
		// Wrappers built with explicit dpi are binary unless the flag says otherwise.
		return of(mat, dpix, dpiy, true);
	}

	public static MatWrapper of(Mat mat, double dpix, double dpiy, boolean binary) {
		MatWrapper mw = new MatWrapper(mat);
		mw.dpix = dpix;
		mw.dpiy = dpiy;
		// tracks the original dpi the image was first read at.
		mw.origDpiX = dpix;
		mw.origDpiY = dpiy;
		
		mw.binary = binary;
		return mw;
	}

	public static MatWrapper of(Mat mat, MatWrapper mw) {
		MatWrapper mw2 = MatWrapper.of(mat, mw.binary);
		// The new wrapper owns the new mat but takes dpi, source and binary from mw.
		return mw2.copyPropertiesFrom(mw);
	}

	public static MatWrapper of(Freeable<Mat> mat, double dpix, double dpiy, boolean binary) {
		MatWrapper mw = new MatWrapper(mat);
		mw.dpix = dpix;
		mw.dpiy = dpiy;
		// tracks the original dpi the image was first read at.
		mw.origDpiX = dpix;
		mw.origDpiY = dpiy;
		
		mw.binary = binary;
		return mw;
	}

	public double dpi() {
		// The mean of both axes: 300 x and 200 y give 250.
		return (dpix+dpiy)/2;
	}
	
	public NImage toNImage() {
		return CVUtils.matToNImage(this);
	}

	public double dpix;
	public double dpiy;
	public double origDpiX;
	public double origDpiY;
	public boolean binary=true;
	public String sourceFilename;
	/**
	 * Transient, so only sourceFilename survives serialization.
	 */
	public transient File sourceFile;
	
	public MatWrapper(Freeable<Mat> matF) {
		super(matF.value, matF);
	}

	public MatWrapper(Mat mat) {
		// The release action frees this Mat's native memory.
		super (mat, ()-> { mat.release(); });
	}
	
	public Mat mat() { return value; }
	
	/**
	 * Callable interface to produce a MatWrapper
	 */
	@FunctionalInterface
	public static interface Supplier {
		MatWrapper get(String name, boolean isInverted);		
	}

	/** Copies everything but the actual image data from the
	 * supplied image wrapper into this object.
	 * @param other
	 * @return this
	 */
	public MatWrapper copyPropertiesFrom(MatWrapper other) {
		// The mat itself is not copied or shared here.
		dpix = other.dpix;
		dpiy = other.dpiy;
		origDpiX = other.origDpiX;
		origDpiY = other.origDpiY;
		binary = other.binary;
		sourceFile = other.sourceFile;
		sourceFilename = other.sourceFilename;
		return this;
	}
	
	/**
	 * Chain the freeable to this Freeable of the same generic type.
	 * @param freeable
	 * @return MatWrapper
	 */
	@Override
	public MatWrapper chain(IFreeable freeable) {
		MatWrapper mw = new MatWrapper(new Freeable<Mat>(mat(), super.chain(freeable)));
		// The chained wrapper keeps the same mat, so properties are copied to keep dpi and source.
		return mw.copyPropertiesFrom(this);
	}

	public static MatWrapper of(FeatureRect fr) {
		return CVUtils.tiffBufferToMat(ByteBuffer.wrap(fr.getImageCompressed()));
	}
	
	public ImageColorMode getColorMode() {
		// The binary flag wins over channel count. A one-channel mat that is not binary is
		// reported as gray.
		if (binary) return ImageColorMode.BINARY;
		return mat().channels() == 1 ? ImageColorMode.GRAY : ImageColorMode.COLOR;
	}
}
