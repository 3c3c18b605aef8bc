/*
 * Fills punch holes near the page edges. It collects its settings into a name-keyed map and runs
 * CVUtils.fillPunchHoles on a copy of the input. The settings are a diameter range in millimetres,
 * a margin width, a white percentage, four edge switches and two optional circularity checks with
 * their tolerances. On success the result wraps the copy with the input's resolution and binary
 * flag. On any exception the warning is logged and the untouched input comes back instead.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opencv.core.Mat;

import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationPunchHoleRemoval  extends  ImageOperation {
	private static final Logger logger = LogManager.getLogger(ImageOperationPunchHoleRemoval.class);
	@Override
	public ImageOperationType getType() {
		return ImageOperationType.PunchHoleRemoval;
	}
	
	private float maxWhitePerc = 0.1f;
	private double minHoleDiameterMM = 5.0;
	private double maxHoleDiameterMM = 10.0;
	private double marginWidthMM = 25.0;
	
	private boolean checkLeftEdge = true;
	private boolean checkRightEdge = true;
	private boolean checkTopEdge = true;
	private boolean checkBottomEdge = true;

	private boolean circularBoundingRectOnly = true;
	private double circularBoundingRectMaxDiff = 0.1;

	private boolean circularContourOnly = true;
	private double circularContourMaxDiffFromRadius = 0.15;


	@Override
	public GraphicsOpResult apply(MatWrapper image) {
		// A fresh map is built on each call from the current field values, so setter changes take
		// effect on the next apply; the keys are the exact strings fillPunchHoles receives.
		Map<String,Object> params = new HashMap<>();
		params.put("maxWhitePerc",maxWhitePerc);
		params.put("minHoleDiameterMM",minHoleDiameterMM);
		params.put("maxHoleDiameterMM",maxHoleDiameterMM);
		params.put("marginWidthMM",marginWidthMM);				
		params.put("circularBoundingRectMaxDiff", circularBoundingRectMaxDiff);
		params.put("circularContourMaxDiffFromRadius", circularContourMaxDiffFromRadius);
		params.put("checkLeftEdge", checkLeftEdge);
		params.put("checkRightEdge", checkRightEdge);
		params.put("checkTopEdge", checkTopEdge);
		params.put("checkBottomEdge", checkBottomEdge);
		params.put("circularBoundingRectOnly", circularBoundingRectOnly);
		params.put("circularContourOnly", circularContourOnly);

		Freeable.Guard g = new Freeable.Guard();
		Mat resIM = null;
		try {
			// The clone is the Mat that gets passed to fillPunchHoles and then returned, so the
			// input Mat is left as it was.
			resIM = image.mat().clone();			
			// Only the horizontal resolution is passed, narrowed from the wrapper's dpix to float.
			CVUtils.fillPunchHoles(resIM, (float)image.dpix, params);
			return new GraphicsOpResult(MatWrapper.of(resIM, image.dpix, image.dpiy, image.binary));
		}
		catch(Exception e) {
			logger.warn("ImageOperationPunchHoleRemoval.apply: exception {}", e);
			// the clone is only released when it is not handed back
			if(resIM != null) {
				g.add(resIM);
			}
			return new GraphicsOpResult(image);
		}
		finally {
			// Runs on both paths; on success nothing was added to the guard, so the returned clone
			// stays alive for the caller.
			g.free();
		}
	}
	
	@Override
	public boolean equalsWithImageOperation(ImageOperation operation) {
		if(!super.equalsWithImageOperation(operation)) {
			return false;
		}
		ImageOperationPunchHoleRemoval op = (ImageOperationPunchHoleRemoval)operation;
		// Every setting takes part: the six flags must match exactly, and the six numbers must
		// each lie within EPSILON.
		if(checkLeftEdge != op.checkLeftEdge) { return false; }
		if(checkRightEdge != op.checkRightEdge) { return false; }
		if(checkTopEdge != op.checkTopEdge) { return false; }
		if(checkBottomEdge != op.checkBottomEdge) { return false; }
		if(circularBoundingRectOnly != op.circularBoundingRectOnly) { return false; }
		if(circularContourOnly != op.circularContourOnly) { return false; }
		// maxWhitePerc is a float, so its difference is taken in float before the comparison; for
		// example, 0.1f and 0.10005f still count as equal.
		if(!(Math.abs(maxWhitePerc - op.maxWhitePerc) <= EPSILON)) { return false; }
		if(!(Math.abs(minHoleDiameterMM - op.minHoleDiameterMM) <= EPSILON)) { return false; }
		if(!(Math.abs(maxHoleDiameterMM - op.maxHoleDiameterMM) <= EPSILON)) { return false; }
		// For example, a margin of 25.0 and 25.00005 differ by 0.00005, which is within EPSILON,
		// so they match; 25.0 and 25.001 do not.
		if(!(Math.abs(marginWidthMM - op.marginWidthMM) <= EPSILON)) { return false; }
		if(!(Math.abs(circularBoundingRectMaxDiff - op.circularBoundingRectMaxDiff) <= EPSILON)) { return false; }
		if(!(Math.abs(circularContourMaxDiffFromRadius - op.circularContourMaxDiffFromRadius) <= EPSILON)) { return false; }
		return true;
	}
	
	public float getMaxWhitePerc() {
		return maxWhitePerc;
	}
	public void setMaxWhitePerc(float maxWhitePerc) {
		this.maxWhitePerc = maxWhitePerc;
	}
	public double getMinHoleDiameterMM() {
		return minHoleDiameterMM;
	}
	public void setMinHoleDiameterMM(double minHoleDiameterMM) {
		this.minHoleDiameterMM = minHoleDiameterMM;
	}
	public double getMaxHoleDiameterMM() {
		return maxHoleDiameterMM;
	}
	public void setMaxHoleDiameterMM(double maxHoleDiameterMM) {
		this.maxHoleDiameterMM = maxHoleDiameterMM;
	}
	public double getMarginWidthMM() {
		return marginWidthMM;
	}
	public void setMarginWidthMM(double marginWidthMM) {
		this.marginWidthMM = marginWidthMM;
	}
		
	
	public boolean isCheckLeftEdge() {
		return checkLeftEdge;
	}

	public void setCheckLeftEdge(boolean checkLeftEdge) {
		this.checkLeftEdge = checkLeftEdge;
	}

	public boolean isCheckRightEdge() {
		return checkRightEdge;
	}

	public void setCheckRightEdge(boolean checkRightEdge) {
		this.checkRightEdge = checkRightEdge;
	}

	public boolean isCheckTopEdge() {
		return checkTopEdge;
	}

	public void setCheckTopEdge(boolean checkTopEdge) {
		this.checkTopEdge = checkTopEdge;
	}

	public boolean isCheckBottomEdge() {
		return checkBottomEdge;
	}

	public void setCheckBottomEdge(boolean checkBottomEdge) {
		this.checkBottomEdge = checkBottomEdge;
	}

	public boolean isCircularBoundingRectOnly() {
		return circularBoundingRectOnly;
	}

	public void setCircularBoundingRectOnly(boolean circularBoundingRectOnly) {
		this.circularBoundingRectOnly = circularBoundingRectOnly;
	}

	public double getCircularBoundingRectMaxDiff() {
		return circularBoundingRectMaxDiff;
	}

	public void setCircularBoundingRectMaxDiff(double circularBoundingRectMaxDiff) {
		this.circularBoundingRectMaxDiff = circularBoundingRectMaxDiff;
	}
	
	

	public boolean isCircularContourOnly() {
		return circularContourOnly;
	}

	public void setCircularContourOnly(boolean circularContourOnly) {
		this.circularContourOnly = circularContourOnly;
	}

	public double getCircularContourMaxDiffFromRadius() {
		return circularContourMaxDiffFromRadius;
	}

	public void setCircularContourMaxDiffFromRadius(double circularContourMaxDiffFromRadius) {
		this.circularContourMaxDiffFromRadius = circularContourMaxDiffFromRadius;
	}

	/**
	 * Tolerance shared by all six numeric comparisons in equalsWithImageOperation, in the same
	 * units as each field.
	 */
	private static final double EPSILON = 0.0001;
	
	
	
}
