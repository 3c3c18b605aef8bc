/*
 * Straightens skewed scans along two separate paths that do not call each other. apply hands the
 * wrapped image to CVUtils.deskewOp and returns its result directly. applyOperation works on a
 * BufferedImage instead, measuring the skew angle and rotating by it.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import java.awt.image.BufferedImage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.ImageManipulation;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.ImageUtils_SkewDetector;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

@SuppressWarnings("serial")
public class ImageOperationDeskew extends ImageOperation {
	private static final Logger logger = LogManager.getLogger(ImageOperationDeskew.class);

	public ImageOperationDeskew() {
	}

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.Deskew;
	}

	/**
	 * Returns in itself when in is null or the angle is out of range. If detectionImg is given, it
	 * is measured instead, but in is what gets rotated. debugItems reaches only the
	 * ImageManipulation rotation.
	 */
	public BufferedImage applyOperation(BufferedImage in, BufferedImage detectionImg, String filename, Holder<int[]> debugItems) {
		BufferedImage ret = in;
		if (in != null) {
			long startTS = System.currentTimeMillis();
			double angle = ImageUtils_SkewDetector.findSkewInImage(detectionImg != null ? detectionImg : in);
			// Rotates only when 0.1 <= |angle| <= 10: an angle of 0.05 or 12 is logged and
			// skipped, while 3.2 rotates.
			if (!(Math.abs(angle) < 0.1f || Math.abs(angle) > 10)) {
				logger.warn("File {}, found skew angle {}", filename, angle);
				// The ImageManipulation rotation is used when available, otherwise ImageUtils
				// rotates.
				if (ImageManipulation.isImageRotationAvailable()) {
					ret = ImageManipulation.rotateImage(in, angle, debugItems);
				} else {
					ret = ImageUtils.rotateImage(in, angle);
				}
			} else {
				logger.warn("Skew angle is {} and does not fall in [{}, {}]. Deskew will not be performed for {}",
						angle, (double) 0.1f, 10.0, filename);
			}
			long endTS = System.currentTimeMillis();
			// Timing is formatted and logged only when debug logging is on.
			if (logger.isDebugEnabled()) logger.debug(String.format("deskew operation for %s took %d ms", filename, (endTS - startTS)));
		}
		return ret;
	}

	@Override
	public GraphicsOpResult apply(MatWrapper in) {
		return CVUtils.deskewOp(in);
	}

}
