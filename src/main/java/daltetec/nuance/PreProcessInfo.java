/*
 * Read-only view of the engine's preprocessing results built from a PREPROC_INFO: rotation, slope,
 * a bit-flag word and a transformation matrix. Each flag getter tests one bit of the stored flags.
 * The matrix is turned into an AffineTransform once, at construction.
 */
package daltetec.nuance;

import java.awt.geom.AffineTransform;

import daltetec.nuance.NuanceKernelLib.IMG_ROTATE;
import daltetec.nuance.NuanceKernelLib.PREPROC_INFO;

public class PreProcessInfo {

	private static final int PREPROC_INFO_FAXCORRECTION = 0x0001;
	private static final int PREPROC_INFO_INVERSION = 0x0002;
	private static final int PREPROC_INFO_3DDESKEW = 0x0004;
	private static final int PREPROC_INFO_STRAIGHTENED = 0x0008;
	private static final int PREPROC_INFO_HALFTONE = 0x0010;

	private final IMG_ROTATE _rot;
	private final AffineTransform _tm;
	private final int _slope;
	private final int _flags;
	private final double[] _om;

	PreProcessInfo(PREPROC_INFO info) {

		_rot = IMG_ROTATE.fromValue(info.Rotation);
		_om = info.Matrix;
		// The six-argument constructor takes m00, m10, m01, m11, m02, m12, so entries 3 and 5
		// become the translation and entries 2 and 4 the off-diagonal terms.
		_tm = new AffineTransform(_om[0], _om[2], _om[4], _om[1], _om[3], _om[5]);
		_slope = info.Slope;

		_flags = info.Flags;
	}

	public int getRotation() {
		return _rot.getAngle();
	}

	public int getSlope() {
		return _slope;
	}

	public AffineTransform getTransformation() {
		// A clone is returned so callers cannot alter the stored transform.
		return (AffineTransform) _tm.clone();
	}

	public boolean isMirrored() {
		return _rot.isMirrored();
	}
	
	public boolean isFaxCorrected() {
		return (_flags & PREPROC_INFO_FAXCORRECTION) != 0;
	}

	public boolean is3DDeskewed() {
		return (_flags & PREPROC_INFO_3DDESKEW) != 0;
	}

	public boolean isHalftone() {
		return (_flags & PREPROC_INFO_HALFTONE) != 0;
	}

	public boolean isBWInverted() {
		return (_flags & PREPROC_INFO_INVERSION) != 0;
	}

	public boolean isStraightened() {
		return (_flags & PREPROC_INFO_STRAIGHTENED) != 0;
	}
	
	private double[][] convertToArray(double[] matrix){
		
		double[][] mArray = {
				{ matrix[0], matrix[1], matrix[2] },
				{ matrix[3], matrix[4], matrix[5] },
				{ matrix[6], matrix[7], 1 }};
		return mArray;
				
	}
}
