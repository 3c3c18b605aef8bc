package scanclient.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.Optional;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import scanclient.model.ImageManipulation;

import daltetec.graphics.CVUtils;

/**
 * Entry point for the OpenCV-based image functions, and the bridge between BufferedImages and
 * OpenCV Mats.
 */
public class ImageUtils_OpenCV {

	/**
	 * Loads the OpenCV native library (once) and offers OpenCV black-border removal to
	 * ImageManipulation unless another engine is registered there.
	 */
	public static synchronized void init() {
		CVUtils.init();
		if (!ImageManipulation.isBlackBorderRemovalAvailable())
			ImageManipulation.initBlackBorderRemoval(ImageUtils_OpenCV::removeBlackBorder);
	}

	/**
	 * Black-border removal on a BufferedImage.
	 * @param crop cut the border off (else paint it with {@code backgroundColor})
	 * @param bwCounts when given, receives the black/white pixel counts of the result
	 * @param maxDeviationAngle not used by this engine
	 * @return the new image, or null when no border was found
	 */
	public static BufferedImage removeBlackBorder(BufferedImage src, Color backgroundColor, boolean crop, Holder<int[]> bwCounts,
			double maxDeviationAngle) {
		Mat m = toMat(src);
		try {
			Optional<Mat> res = CVUtils.removeBlackBorder(m, backgroundColor, crop, 0, false);
			if (!res.isPresent())
				return null;
			BufferedImage out = toBufferedImage(res.get(), ImageUtils.isImageBinary(src));
			if (res.get() != m)
				res.get().release();
			if (bwCounts != null)
				bwCounts.set(ImageUtils.countBWpixels(out));
			return out;
		} finally {
			m.release();
		}
	}

	/** 8-bit Mat: one channel for grey and binary images, else three (B,G,R). */
	public static Mat toMat(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		if (ImageUtils.getImageColorMode(img) != com.miriria.tc.model.object.ImageColorMode.COLOR) {
			BufferedImage g = img.getType() == BufferedImage.TYPE_BYTE_GRAY ? img : ImageUtils.convertToGrayScale(img);
			Mat m = new Mat(h, w, CvType.CV_8UC1);
			m.put(0, 0, ((DataBufferByte) g.getRaster().getDataBuffer()).getData());
			return m;
		}
		BufferedImage c = img;
		if (img.getType() != BufferedImage.TYPE_3BYTE_BGR) {
			c = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
			c.getGraphics().drawImage(img, 0, 0, null);
		}
		Mat m = new Mat(h, w, CvType.CV_8UC3);
		m.put(0, 0, ((DataBufferByte) c.getRaster().getDataBuffer()).getData());
		return m;
	}

	/** The Mat as a grey, binary (values above 127 white) or BGR image. */
	public static BufferedImage toBufferedImage(Mat m, boolean binary) {
		int w = m.cols(), h = m.rows();
		BufferedImage img = new BufferedImage(w, h, m.channels() == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
		Mat c = m.isContinuous() ? m : m.clone();
		c.get(0, 0, ((DataBufferByte) img.getRaster().getDataBuffer()).getData());
		if (c != m)
			c.release();
		return binary && m.channels() == 1 ? ImageUtils.convertColorModeIfRequired(img, com.miriria.tc.model.object.ImageColorMode.BINARY, false) : img;
	}
}
