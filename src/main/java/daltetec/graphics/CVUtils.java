package daltetec.graphics;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opencv.core.CvType;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.CLAHE;
import org.opencv.imgproc.Imgproc;

import com.sun.jna.Memory;

import scanclient.util.ImageUtils_SkewDetector;

import daltetec.geom.PerspectiveTransform;

/**
 * Image processing on OpenCV Mats (8-bit, 1 channel gray/binary or 3 channels B,G,R).
 * Binary images hold 0 (black) and 255 (white). Operations return a new MatWrapper and leave
 * the input untouched unless they say otherwise.
 */
public class CVUtils {

	private static final Logger logger = LogManager.getLogger(CVUtils.class);

	static {
		init();
	}

	private static boolean loaded;

	/** Loads the OpenCV native library once (bundled for Linux x86_64/ARMv8, Windows, macOS). */
	public static synchronized void init() {
		if (!loaded) {
			nu.pattern.OpenCV.loadLocally();
			loaded = true;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static MatWrapper result(Mat m, MatWrapper src, boolean binary) {
		MatWrapper mw = MatWrapper.of(m, src);
		mw.binary = binary;
		return mw;
	}

	/** An 8-bit single channel copy of the image. */
	static Mat gray(Mat src) {
		Mat g = new Mat();
		switch (src.channels()) {
		case 1:
			src.copyTo(g);
			break;
		case 4:
			Imgproc.cvtColor(src, g, Imgproc.COLOR_BGRA2GRAY);
			break;
		default:
			Imgproc.cvtColor(src, g, Imgproc.COLOR_BGR2GRAY);
		}
		if (g.depth() != CvType.CV_8U) {
			Mat g8 = new Mat();
			g.convertTo(g8, CvType.CV_8U);
			g.release();
			g = g8;
		}
		return g;
	}

	private static Mat bgr(Mat src) {
		Mat c = new Mat();
		if (src.channels() == 4)
			Imgproc.cvtColor(src, c, Imgproc.COLOR_BGRA2BGR);
		else
			src.copyTo(c);
		return c;
	}

	private static Mat lut(Mat src, double[] table) {
		Mat lut = new Mat(1, 256, CvType.CV_8U);
		byte[] b = new byte[256];
		for (int i = 0; i < 256; i++)
			b[i] = (byte) Math.max(0, Math.min(255, Math.round(table[i])));
		lut.put(0, 0, b);
		Mat dst = new Mat();
		Core.LUT(src, lut, dst);
		lut.release();
		return dst;
	}

	private static double dpiOr(MatWrapper mw, double dflt) {
		double d = mw.dpi();
		return d > 10 ? d : dflt;
	}

	/** Value below which {@code perc} of the pixels of an 8-bit single channel image lie. */
	private static int percentile(Mat gray1, double perc) {
		byte[] px = new byte[(int) gray1.total()];
		gray1.get(0, 0, px);
		int[] hist = new int[256];
		for (byte p : px)
			hist[p & 0xff]++;
		long want = Math.round(perc * px.length);
		long acc = 0;
		for (int i = 0; i < 256; i++) {
			acc += hist[i];
			if (acc >= want && acc > 0)
				return i;
		}
		return 255;
	}

	private static int oddAtLeast3(double v) {
		int k = Math.max(3, (int) Math.round(v));
		return k % 2 == 0 ? k + 1 : k;
	}

	// ---------------------------------------------------------------- colour mode

	public static MatWrapper toGrayScale(MatWrapper src) {
		if (src.mat().channels() == 1)
			return src;
		return result(gray(src.mat()), src, false);
	}

	/** Otsu's global threshold. */
	public static MatWrapper toBinary(MatWrapper src) {
		Mat g = gray(src.mat());
		Mat dst = new Mat();
		Imgproc.threshold(g, dst, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
		g.release();
		return result(dst, src, true);
	}

	/** Pixels above {@code threshold} become white, the others black. */
	public static MatWrapper toBinaryThreshold(MatWrapper src, int threshold) {
		Mat g = gray(src.mat());
		Mat dst = new Mat();
		Imgproc.threshold(g, dst, threshold, 255, Imgproc.THRESH_BINARY);
		g.release();
		return result(dst, src, true);
	}

	/** Local threshold over a window of about 1/6 inch, for unevenly lit pages. */
	public static MatWrapper toBinaryAdaptive(MatWrapper src) {
		Mat g = gray(src.mat());
		Mat dst = new Mat();
		int block = oddAtLeast3(dpiOr(src, 200) / 6);
		Imgproc.adaptiveThreshold(g, dst, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, block, 10);
		g.release();
		return result(dst, src, true);
	}

	/** Floyd-Steinberg error diffusion, which keeps the grey levels of photos as dot density. */
	public static MatWrapper toBinaryDithered(MatWrapper src) {
		Mat g = gray(src.mat());
		int w = g.cols(), h = g.rows();
		byte[] px = new byte[w * h];
		g.get(0, 0, px);
		g.release();
		int[] cur = new int[w + 2], next = new int[w + 2];
		byte[] out = new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++)
				cur[x + 1] += px[y * w + x] & 0xff;
			for (int x = 0; x < w; x++) {
				int old = cur[x + 1];
				int nv = old < 128 ? 0 : 255;
				out[y * w + x] = (byte) nv;
				int err = old - nv;
				cur[x + 2] += err * 7 / 16;
				next[x] += err * 3 / 16;
				next[x + 1] += err * 5 / 16;
				next[x + 2] += err / 16;
			}
			int[] t = cur;
			cur = next;
			next = t;
			Arrays.fill(next, 0);
		}
		Mat dst = new Mat(h, w, CvType.CV_8UC1);
		dst.put(0, 0, out);
		return result(dst, src, true);
	}

	// ---------------------------------------------------------------- automatic enhancement

	/** Text page: flattens the background to white and stretches the ink to black. */
	public static MatWrapper autoMagicText(MatWrapper src) {
		Mat g = gray(src.mat());
		Mat bg = new Mat();
		int k = oddAtLeast3(dpiOr(src, 200) / 10);
		// the background is what remains after closing away the (dark) text strokes
		Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(k, k));
		Imgproc.morphologyEx(g, bg, Imgproc.MORPH_CLOSE, kernel);
		Imgproc.medianBlur(bg, bg, 5);
		Mat g32 = new Mat(), bg32 = new Mat(), norm = new Mat();
		g.convertTo(g32, CvType.CV_32F);
		bg.convertTo(bg32, CvType.CV_32F);
		Core.add(bg32, new Scalar(1), bg32);
		Core.divide(g32, bg32, norm, 255.0);
		Mat out = new Mat();
		norm.convertTo(out, CvType.CV_8U);
		Mat res = stretch(out, 0.01, 0.0);
		for (Mat m : new Mat[] { g, bg, kernel, g32, bg32, norm, out })
			m.release();
		return result(res, src, false);
	}

	/** Photo: grey-world white balance and contrast-limited equalisation of the lightness. */
	public static MatWrapper autoMagicPhoto(MatWrapper src) {
		if (src.mat().channels() == 1) {
			return equalizeHistogram(src, true);
		}
		Mat c = bgr(src.mat());
		Scalar mean = Core.mean(c);
		double avg = (mean.val[0] + mean.val[1] + mean.val[2]) / 3;
		List<Mat> ch = new ArrayList<>();
		Core.split(c, ch);
		for (int i = 0; i < 3; i++) {
			double f = mean.val[i] > 1 ? avg / mean.val[i] : 1.0;
			ch.get(i).convertTo(ch.get(i), -1, f, 0);
		}
		Core.merge(ch, c);
		for (Mat m : ch)
			m.release();
		MatWrapper balanced = result(c, src, false);
		MatWrapper res = equalizeHistogram(balanced, true);
		c.release();
		return res;
	}

	/**
	 * Text when most pixels are either near white or dark (a document), else photo.
	 */
	public static MatWrapper autoMagicAuto(MatWrapper src) {
		Mat g = gray(src.mat());
		Mat mid = new Mat();
		Core.inRange(g, new Scalar(60), new Scalar(190), mid);
		double midShare = Core.countNonZero(mid) / (double) Math.max(1, g.total());
		g.release();
		mid.release();
		return midShare < 0.25 ? autoMagicText(src) : autoMagicPhoto(src);
	}

	// ---------------------------------------------------------------- geometry

	/**
	 * Rotates clockwise by {@code degrees}; right angles are exact, other angles enlarge the
	 * canvas and fill the new corners with white.
	 */
	public static GraphicsOpResult rotateImg(MatWrapper src, double degrees) {
		double d = degrees % 360;
		if (d < 0)
			d += 360;
		GraphicsOpResult res;
		if (Math.abs(d) < 1e-6 || Math.abs(d - 360) < 1e-6) {
			res = new GraphicsOpResult(src);
		} else if (Math.abs(d % 90) < 1e-6) {
			Mat dst = new Mat();
			int q = (int) Math.round(d / 90);
			Core.rotate(src.mat(), dst, q == 1 ? Core.ROTATE_90_CLOCKWISE : q == 2 ? Core.ROTATE_180 : Core.ROTATE_90_COUNTERCLOCKWISE);
			MatWrapper mw = result(dst, src, src.binary);
			if (q != 2) {
				mw.dpix = src.dpiy;
				mw.dpiy = src.dpix;
			}
			res = new GraphicsOpResult(mw);
		} else {
			res = new GraphicsOpResult(result(rotateFree(src.mat(), d, src.binary), src, src.binary));
		}
		res.setRotAngle(d);
		return res;
	}

	private static Mat rotateFree(Mat src, double clockwiseDeg, boolean binary) {
		int w = src.cols(), h = src.rows();
		double rad = Math.toRadians(clockwiseDeg);
		int nw = (int) Math.round(Math.abs(w * Math.cos(rad)) + Math.abs(h * Math.sin(rad)));
		int nh = (int) Math.round(Math.abs(w * Math.sin(rad)) + Math.abs(h * Math.cos(rad)));
		// OpenCV angles are counter-clockwise
		Mat m = Imgproc.getRotationMatrix2D(new Point(w / 2.0, h / 2.0), -clockwiseDeg, 1.0);
		m.put(0, 2, m.get(0, 2)[0] + (nw - w) / 2.0);
		m.put(1, 2, m.get(1, 2)[0] + (nh - h) / 2.0);
		Mat dst = new Mat();
		Imgproc.warpAffine(src, dst, m, new Size(nw, nh), binary ? Imgproc.INTER_NEAREST : Imgproc.INTER_LINEAR,
				Core.BORDER_CONSTANT, Scalar.all(255));
		m.release();
		return dst;
	}

	/** Straightens a skew of 0.1 to 10 degrees found from the text lines. */
	public static GraphicsOpResult deskewOp(MatWrapper src) {
		double angle = findSkew(src.mat());
		if (Math.abs(angle) < 0.1 || Math.abs(angle) > ImageUtils_SkewDetector.MAX_ANGLE) {
			logger.debug("deskew: angle {} not corrected", angle);
			return new GraphicsOpResult(src);
		}
		GraphicsOpResult res = new GraphicsOpResult(result(rotateFree(src.mat(), angle, src.binary), src, src.binary));
		res.setRotAngle(angle);
		return res;
	}

	/** Clockwise correction angle in degrees, see {@link ImageUtils_SkewDetector#findSkew}. */
	public static double findSkew(Mat src) {
		Mat g = gray(src);
		double f = Math.min(1.0, 1200.0 / Math.max(g.cols(), g.rows()));
		if (f < 1.0)
			Imgproc.resize(g, g, new Size(), f, f, Imgproc.INTER_AREA);
		byte[] px = new byte[(int) g.total()];
		g.get(0, 0, px);
		double a = ImageUtils_SkewDetector.findSkew(px, g.cols(), g.rows());
		g.release();
		return a;
	}

	/**
	 * Turns a page lying on its side or upside down upright. Text lines are found along the axis
	 * whose projection profile is the more uneven; up and down are told apart by the ink above the
	 * x-height band of the lines (ascenders and capitals), which outweighs the ink below it
	 * (descenders) in upright Latin text.
	 */
	public static GraphicsOpResult autoRotate(MatWrapper src) {
		Mat g = gray(src.mat());
		double f = Math.min(1.0, 1500.0 / Math.max(g.cols(), g.rows()));
		if (f < 1.0)
			Imgproc.resize(g, g, new Size(), f, f, Imgproc.INTER_AREA);
		// straighten first, so skewed lines still give a sharp profile
		double skew = findSkew(g);
		if (Math.abs(skew) >= 0.1) {
			Mat s = rotateFree(g, skew, false);
			g.release();
			g = s;
		}
		Mat ink = new Mat();
		Imgproc.threshold(g, ink, 0, 1, Imgproc.THRESH_BINARY_INV | Imgproc.THRESH_OTSU);
		g.release();
		int w = ink.cols(), h = ink.rows();
		byte[] px = new byte[w * h];
		ink.get(0, 0, px);
		// only glyph-sized blobs count; borders, pictures and rules would hide the lines
		Mat labels = new Mat(), stats = new Mat(), cents = new Mat();
		int n = Imgproc.connectedComponentsWithStats(ink, labels, stats, cents, 8, CvType.CV_32S);
		int big = Math.max(w, h) / 25;
		boolean[] glyph = new boolean[n];
		for (int i = 1; i < n; i++) {
			double cw = stats.get(i, Imgproc.CC_STAT_WIDTH)[0], ch = stats.get(i, Imgproc.CC_STAT_HEIGHT)[0];
			glyph[i] = cw <= big && ch <= big && stats.get(i, Imgproc.CC_STAT_AREA)[0] >= 3;
		}
		int[] lab = new int[w * h];
		labels.get(0, 0, lab);
		for (int i = 0; i < px.length; i++)
			px[i] = (byte) (glyph[lab[i]] ? 1 : 0);
		for (Mat m : new Mat[] { ink, labels, stats, cents })
			m.release();
		double[] rows = new double[h], cols = new double[w];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (px[y * w + x] != 0) {
					rows[y]++;
					cols[x]++;
				}
		boolean sideways = unevenness(cols) > unevenness(rows) * 1.2;
		int angle;
		if (sideways) {
			// transpose so the lines run horizontally: column x becomes row x
			byte[] t = new byte[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					t[x * h + y] = px[y * w + x];
			// a page turned clockwise becomes, after transposing, a vertical mirror image (lines
			// upside down); one turned counter-clockwise becomes a horizontal mirror image
			int ud = upsideDown(t, h, w);
			angle = ud < 0 ? 0 : ud > 0 ? 270 : 90;
		} else {
			angle = upsideDown(px, w, h) > 0 ? 180 : 0;
		}
		logger.debug("autoRotate: rotating by {}", angle);
		return rotateImg(src, angle);
	}

	private static double unevenness(double[] profile) {
		double mean = 0;
		for (double v : profile)
			mean += v;
		mean /= Math.max(1, profile.length);
		double var = 0;
		for (int i = 1; i < profile.length; i++)
			var += (profile[i] - profile[i - 1]) * (profile[i] - profile[i - 1]);
		return mean > 0 ? var / profile.length / (mean * mean) : 0;
	}

	/**
	 * @param ink 1 for ink, rows of w bytes
	 * @return 1 upside down, 0 upright, -1 too few text lines to tell
	 */
	private static int upsideDown(byte[] ink, int w, int h) {
		int[] rows = new int[h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				rows[y] += ink[y * w + x];
		long above = 0, below = 0;
		int y = 0, lines = 0;
		while (y < h) {
			while (y < h && rows[y] == 0)
				y++;
			int start = y, max = 0;
			while (y < h && rows[y] > 0) {
				max = Math.max(max, rows[y]);
				y++;
			}
			int end = y; // exclusive
			if (end - start < 4)
				continue;
			lines++;
			// the x-height band: rows holding at least half of the line's densest row
			int cs = start, ce = end - 1;
			while (cs < end && rows[cs] < max / 2)
				cs++;
			while (ce > cs && rows[ce] < max / 2)
				ce--;
			for (int i = start; i < cs; i++)
				above += rows[i];
			for (int i = ce + 1; i < end; i++)
				below += rows[i];
		}
		if (lines < 3)
			return -1;
		return below > above * 1.1 ? 1 : 0;
	}

	/**
	 * Relative rectangle to pixel rectangle inside the image (at least 1x1).
	 */
	public static Rect toAbsolute(Mat mat, Rectangle2D rel) {
		int w = mat.cols(), h = mat.rows();
		int x = (int) Math.round(Math.max(0, Math.min(1, rel.getX())) * w);
		int y = (int) Math.round(Math.max(0, Math.min(1, rel.getY())) * h);
		int x2 = (int) Math.round(Math.max(0, Math.min(1, rel.getX() + rel.getWidth())) * w);
		int y2 = (int) Math.round(Math.max(0, Math.min(1, rel.getY() + rel.getHeight())) * h);
		x = Math.min(x, w - 1);
		y = Math.min(y, h - 1);
		return new Rect(x, y, Math.max(1, x2 - x), Math.max(1, y2 - y));
	}

	public static Rectangle toJavaRect(Rect r) {
		return new Rectangle(r.x, r.y, r.width, r.height);
	}

	/** A 3x3 perspective matrix (as from Imgproc.getPerspectiveTransform). */
	public static PerspectiveTransform toPerspectiveTransform(Mat m) {
		double[][] a = new double[3][3];
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				a[r][c] = m.get(r, c)[0];
		return new PerspectiveTransform(a);
	}

	/** Crops to a rectangle given relative to the image size, clamped to the image. */
	public static MatWrapper cropImage(MatWrapper src, double x, double y, double w, double h) {
		Rect r = toAbsolute(src.mat(), new Rectangle2D.Double(x, y, w, h));
		Mat sub = src.mat().submat(r);
		Mat dst = sub.clone();
		sub.release();
		return result(dst, src, src.binary);
	}

	/**
	 * Scales by sx, sy. The dpi scales along unless {@code preserveDpi}, so the physical size
	 * stays the same; binary images stay binary.
	 */
	public static MatWrapper resizeScale(MatWrapper src, double sx, double sy, boolean preserveDpi) {
		Mat dst = new Mat();
		int nw = Math.max(1, (int) Math.round(src.mat().cols() * sx));
		int nh = Math.max(1, (int) Math.round(src.mat().rows() * sy));
		int interp = sx * sy < 1 ? Imgproc.INTER_AREA : Imgproc.INTER_CUBIC;
		Imgproc.resize(src.mat(), dst, new Size(nw, nh), 0, 0, interp);
		if (src.binary)
			Imgproc.threshold(dst, dst, 127, 255, Imgproc.THRESH_BINARY);
		MatWrapper mw = result(dst, src, src.binary);
		if (!preserveDpi) {
			mw.dpix = src.dpix * sx;
			mw.dpiy = src.dpiy * sy;
		}
		return mw;
	}

	// ---------------------------------------------------------------- tone

	/**
	 * @param brightness added to every value (-70..70)
	 * @param contrast percent of slope change around mid-grey (-40..40)
	 */
	public static MatWrapper adjustBrightnessContrast(MatWrapper src, double brightness, double contrast) {
		double alpha = (100.0 + contrast) / 100.0;
		double beta = 127.5 * (1 - alpha) + brightness;
		Mat dst = new Mat();
		src.mat().convertTo(dst, -1, alpha, beta);
		return result(dst, src, false);
	}

	/**
	 * Exposure gain. {@code level} below 0 is automatic: the brightest 0.5% of pixels are brought
	 * to white. Otherwise the gain is level/50 (50 leaves the image as it is, 100 doubles it).
	 */
	public static MatWrapper adjustExposure(MatWrapper src, int level) {
		double gain;
		if (level < 0) {
			Mat g = gray(src.mat());
			int hi = percentile(g, 0.995);
			g.release();
			gain = Math.min(4.0, 255.0 / Math.max(1, hi));
		} else {
			gain = level / 50.0;
		}
		Mat dst = new Mat();
		src.mat().convertTo(dst, -1, gain, 0);
		return result(dst, src, false);
	}

	/**
	 * Colour temperature shift: positive warms (more red, less blue), negative cools; 100 changes
	 * the red and blue channels by half. Grey images are returned as they are.
	 */
	public static MatWrapper adjustColorBalance(MatWrapper src, int temperature) {
		if (src.mat().channels() < 3 || temperature == 0)
			return src;
		Mat c = bgr(src.mat());
		List<Mat> ch = new ArrayList<>();
		Core.split(c, ch);
		double t = temperature / 200.0;
		ch.get(2).convertTo(ch.get(2), -1, 1 + t, 0);
		ch.get(0).convertTo(ch.get(0), -1, 1 - t, 0);
		Core.merge(ch, c);
		for (Mat m : ch)
			m.release();
		return result(c, src, false);
	}

	/** out = 255 * (in/255)^(1/gamma): gamma above 1 lightens the mid-tones. */
	public static MatWrapper gammaCorrect(MatWrapper src, double gamma) {
		double[] t = new double[256];
		double g = gamma <= 0 ? 1.0 : gamma;
		for (int i = 0; i < 256; i++)
			t[i] = 255.0 * Math.pow(i / 255.0, 1.0 / g);
		return result(lut(src.mat(), t), src, src.binary);
	}

	/**
	 * Sigmoidal contrast around {@code threshold} (0..255); {@code gamma} sets the steepness
	 * (1.0 = gain 10). 0 and 255 stay in place.
	 */
	public static MatWrapper sigmoidCorrect(MatWrapper src, int threshold, double gamma) {
		double c = 10.0 * gamma, th = threshold / 255.0;
		double s0 = 1 / (1 + Math.exp(c * th)), s1 = 1 / (1 + Math.exp(c * (th - 1)));
		double[] t = new double[256];
		for (int i = 0; i < 256; i++) {
			double s = 1 / (1 + Math.exp(c * (th - i / 255.0)));
			t[i] = 255.0 * (s - s0) / (s1 - s0);
		}
		return result(lut(src.mat(), t), src, src.binary);
	}

	/** Histogram equalisation of the lightness; adaptive uses CLAHE (clip 2, 8x8 tiles). */
	public static MatWrapper equalizeHistogram(MatWrapper src, boolean adaptive) {
		if (src.binary)
			return src;
		Mat in = src.mat().channels() == 1 ? src.mat() : bgr(src.mat());
		Mat luma = new Mat();
		List<Mat> ch = new ArrayList<>();
		Mat ycc = null;
		if (in.channels() == 1) {
			in.copyTo(luma);
		} else {
			ycc = new Mat();
			Imgproc.cvtColor(in, ycc, Imgproc.COLOR_BGR2YCrCb);
			Core.split(ycc, ch);
			luma = ch.get(0);
		}
		Mat eq = new Mat();
		if (adaptive) {
			CLAHE clahe = Imgproc.createCLAHE(2.0, new Size(8, 8));
			clahe.apply(luma, eq);
		} else {
			Imgproc.equalizeHist(luma, eq);
		}
		Mat dst;
		if (ycc == null) {
			dst = eq;
			luma.release();
		} else {
			eq.copyTo(ch.get(0));
			Core.merge(ch, ycc);
			dst = new Mat();
			Imgproc.cvtColor(ycc, dst, Imgproc.COLOR_YCrCb2BGR);
			for (Mat m : ch)
				m.release();
			ycc.release();
			eq.release();
			in.release();
		}
		return result(dst, src, false);
	}

	/** Linear map of [low percentile, high percentile] onto 0..255 for all channels alike. */
	private static Mat stretch(Mat src, double lowPerc, double highPerc) {
		Mat g = gray(src);
		int lo = percentile(g, lowPerc), hi = percentile(g, 1.0 - highPerc);
		g.release();
		Mat dst = new Mat();
		if (hi <= lo) {
			src.copyTo(dst);
		} else {
			double a = 255.0 / (hi - lo);
			src.convertTo(dst, -1, a, -lo * a);
		}
		return dst;
	}

	/** Stretches the brightness range (0.5% clipped at each end) to full scale. */
	public static MatWrapper contrastStretch(MatWrapper src) {
		return result(stretch(src.mat(), 0.005, 0.005), src, src.binary);
	}

	/** Stretches each colour channel on its own (0.5% clipped at each end), which also balances colour casts. */
	public static MatWrapper componentStretch(MatWrapper src) {
		if (src.mat().channels() == 1)
			return contrastStretch(src);
		Mat c = bgr(src.mat());
		List<Mat> ch = new ArrayList<>();
		Core.split(c, ch);
		for (int i = 0; i < ch.size(); i++) {
			Mat s = stretch(ch.get(i), 0.005, 0.005);
			ch.get(i).release();
			ch.set(i, s);
		}
		Core.merge(ch, c);
		for (Mat m : ch)
			m.release();
		return result(c, src, false);
	}

	public static MatWrapper invertImage(MatWrapper src) {
		Mat dst = new Mat();
		Core.bitwise_not(src.mat(), dst);
		return result(dst, src, src.binary);
	}

	// ---------------------------------------------------------------- morphology

	private static MatWrapper morph(MatWrapper src, int op, int k) {
		Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(Math.max(1, k), Math.max(1, k)));
		Mat dst = new Mat();
		Imgproc.morphologyEx(src.mat(), dst, op, kernel);
		kernel.release();
		return result(dst, src, src.binary);
	}

	public static MatWrapper morphErode(MatWrapper src, int k) {
		return morph(src, Imgproc.MORPH_ERODE, k);
	}

	public static MatWrapper morphDilate(MatWrapper src, int k) {
		return morph(src, Imgproc.MORPH_DILATE, k);
	}

	public static MatWrapper morphOpen(MatWrapper src, int k) {
		return morph(src, Imgproc.MORPH_OPEN, k);
	}

	public static MatWrapper morphClose(MatWrapper src, int k) {
		return morph(src, Imgproc.MORPH_CLOSE, k);
	}

	public static MatWrapper morphGradient(MatWrapper src, int k) {
		return morph(src, Imgproc.MORPH_GRADIENT, k);
	}

	public static MatWrapper morphTopHat(MatWrapper src, int k) {
		return morph(src, Imgproc.MORPH_TOPHAT, k);
	}

	public static MatWrapper morphBlackHat(MatWrapper src, int k) {
		return morph(src, Imgproc.MORPH_BLACKHAT, k);
	}

	// ---------------------------------------------------------------- cleaning

	/**
	 * Removes specks. Binary: black specks whose area is at most (aggressiveness+1)^2 pixels at
	 * 200 dpi (scaled with the resolution) turn white. Other images: median filter 3, 5 or 7
	 * pixels wide as aggressiveness rises (0-3, 4-6, 7 and more).
	 */
	public static MatWrapper despeckle(MatWrapper src, int aggressiveness) {
		int aggr = Math.max(0, aggressiveness);
		if (!src.binary) {
			Mat dst = new Mat();
			Imgproc.medianBlur(src.mat(), dst, aggr <= 3 ? 3 : aggr <= 6 ? 5 : 7);
			return result(dst, src, false);
		}
		double scale = dpiOr(src, 200) / 200.0;
		double maxArea = (aggr + 1) * (aggr + 1) * scale * scale;
		Mat ink = new Mat();
		Imgproc.threshold(src.mat(), ink, 127, 255, Imgproc.THRESH_BINARY_INV);
		Mat labels = new Mat(), stats = new Mat(), cents = new Mat();
		int n = Imgproc.connectedComponentsWithStats(ink, labels, stats, cents, 8, CvType.CV_32S);
		Mat dst = src.mat().clone();
		int w = labels.cols(), h = labels.rows();
		int[] lab = new int[w * h];
		labels.get(0, 0, lab);
		boolean[] small = new boolean[n];
		boolean any = false;
		for (int i = 1; i < n; i++) {
			small[i] = stats.get(i, Imgproc.CC_STAT_AREA)[0] <= maxArea;
			any |= small[i];
		}
		if (any) {
			byte[] px = new byte[w * h];
			dst.get(0, 0, px);
			for (int i = 0; i < px.length; i++)
				if (small[lab[i]])
					px[i] = (byte) 255;
			dst.put(0, 0, px);
		}
		for (Mat m : new Mat[] { ink, labels, stats, cents })
			m.release();
		return result(dst, src, true);
	}

	/**
	 * Turns coloured pixels white. {@code hues} are OpenCV hues (0..180) to drop, each with a
	 * tolerance of 5 + aggressiveness; null drops the dominant hue of the saturated pixels.
	 * Pixels count as coloured when their saturation reaches 64 - 4*aggressiveness (at least 16).
	 */
	public static MatWrapper colorDropout(MatWrapper src, Integer[] hues, int aggressiveness) {
		if (src.mat().channels() < 3)
			return src;
		Mat c = bgr(src.mat());
		Mat hsv = new Mat();
		Imgproc.cvtColor(c, hsv, Imgproc.COLOR_BGR2HSV);
		int w = c.cols(), h = c.rows();
		byte[] hp = new byte[w * h * 3];
		hsv.get(0, 0, hp);
		hsv.release();
		int satMin = Math.max(16, 64 - 4 * aggressiveness);
		int tol = 5 + Math.max(0, aggressiveness);
		if (hues == null) {
			int[] hist = new int[180];
			for (int i = 0; i < w * h; i++)
				if ((hp[i * 3 + 1] & 0xff) >= satMin && (hp[i * 3 + 2] & 0xff) >= 40)
					hist[(hp[i * 3] & 0xff) % 180]++;
			int best = -1, bestCount = 0;
			for (int i = 0; i < 180; i++)
				if (hist[i] > bestCount) {
					bestCount = hist[i];
					best = i;
				}
			if (best < 0) {
				c.release();
				return src;
			}
			hues = new Integer[] { best };
		}
		boolean[] drop = new boolean[180];
		for (Integer hue : hues)
			for (int d = -tol; d <= tol; d++)
				drop[Math.floorMod(hue + d, 180)] = true;
		byte[] px = new byte[w * h * 3];
		c.get(0, 0, px);
		for (int i = 0; i < w * h; i++) {
			int hh = (hp[i * 3] & 0xff) % 180, s = hp[i * 3 + 1] & 0xff, v = hp[i * 3 + 2] & 0xff;
			if (s >= satMin && v >= 40 && drop[hh]) {
				px[i * 3] = px[i * 3 + 1] = px[i * 3 + 2] = (byte) 255;
			}
		}
		c.put(0, 0, px);
		return result(c, src, false);
	}

	/**
	 * Removes straight dark lines at least {@code lineInMM} long (horizontal and/or vertical) by
	 * painting them white.
	 */
	public static GraphicsOpResult removeLinesOp(MatWrapper src, boolean horizontal, boolean vertical, double lineInMM) {
		if (!horizontal && !vertical)
			return new GraphicsOpResult(src);
		Mat g = gray(src.mat());
		Mat ink = new Mat();
		Imgproc.threshold(g, ink, 0, 255, Imgproc.THRESH_BINARY_INV | Imgproc.THRESH_OTSU);
		g.release();
		int len = Math.max(3, (int) Math.round(lineInMM * dpiOr(src, 200) / 25.4));
		Mat lines = Mat.zeros(ink.size(), CvType.CV_8UC1);
		for (int dir = 0; dir < 2; dir++) {
			if ((dir == 0 && !horizontal) || (dir == 1 && !vertical))
				continue;
			Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, dir == 0 ? new Size(len, 1) : new Size(1, len));
			Mat found = new Mat();
			Imgproc.morphologyEx(ink, found, Imgproc.MORPH_OPEN, kernel);
			Core.bitwise_or(lines, found, lines);
			kernel.release();
			found.release();
		}
		// take in the anti-aliased edge of the lines
		Mat k3 = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3));
		Imgproc.dilate(lines, lines, k3);
		Mat dst = src.mat().clone();
		dst.setTo(Scalar.all(255), lines);
		for (Mat m : new Mat[] { ink, lines, k3 })
			m.release();
		return new GraphicsOpResult(result(dst, src, src.binary));
	}

	/**
	 * Finds the dark border a scanner leaves around a page: rows and columns from each edge that are
	 * mostly dark (>= 50% below grey 80), plus dark areas touching the edge.
	 *
	 * @param fill colour the border is painted with when not cropping
	 * @param crop true to cut the border off instead of painting it
	 * @param dpi resolution, for the size of what counts as border
	 * @param debug log the border found
	 * @return the changed image (the same Mat when painted in place), empty when there is no border
	 */
	public static Optional<Mat> removeBlackBorder(Mat src, Color fill, boolean crop, double dpi, boolean debug) {
		Mat g = gray(src);
		Mat dark = new Mat();
		Imgproc.threshold(g, dark, 80, 255, Imgproc.THRESH_BINARY_INV);
		g.release();
		int w = dark.cols(), h = dark.rows();
		byte[] px = new byte[w * h];
		dark.get(0, 0, px);
		int top = 0, bottom = h, left = 0, right = w;
		while (top < bottom && rowDark(px, w, top, left, right) >= 0.5)
			top++;
		while (bottom > top && rowDark(px, w, bottom - 1, left, right) >= 0.5)
			bottom--;
		while (left < right && colDark(px, w, left, top, bottom) >= 0.5)
			left++;
		while (right > left && colDark(px, w, right - 1, top, bottom) >= 0.5)
			right--;
		// the strips found may be uneven; go on while a third of the line is still dark
		while (top < bottom && rowDark(px, w, top, left, right) >= 0.3)
			top++;
		while (bottom > top && rowDark(px, w, bottom - 1, left, right) >= 0.3)
			bottom--;
		while (left < right && colDark(px, w, left, top, bottom) >= 0.3)
			left++;
		while (right > left && colDark(px, w, right - 1, top, bottom) >= 0.3)
			right--;
		if (debug)
			logger.debug("black border: top={} bottom={} left={} right={} of {}x{}", top, h - bottom, left, w - right, w, h);
		boolean border = top > 0 || left > 0 || bottom < h || right < w;
		if (!border || right - left < w / 10 || bottom - top < h / 10) {
			dark.release();
			return Optional.empty();
		}
		if (crop) {
			dark.release();
			Mat sub = src.submat(new Rect(left, top, right - left, bottom - top));
			Mat res = sub.clone();
			sub.release();
			return Optional.of(res);
		}
		Scalar fc = src.channels() == 1
				? new Scalar((fill.getRed() * 299 + fill.getGreen() * 587 + fill.getBlue() * 114) / 1000.0)
				: new Scalar(fill.getBlue(), fill.getGreen(), fill.getRed(), 255);
		Mat mask = new Mat(h, w, CvType.CV_8UC1, Scalar.all(255));
		mask.submat(new Rect(left, top, right - left, bottom - top)).setTo(Scalar.all(0));
		// dark areas reaching from the border into the page (e.g. a torn corner)
		int margin = (int) Math.max(2, (dpi > 10 ? dpi : 200) / 25.4);
		Mat labels = new Mat(), stats = new Mat(), cents = new Mat();
		int n = Imgproc.connectedComponentsWithStats(dark, labels, stats, cents, 8, CvType.CV_32S);
		int[] lab = new int[w * h];
		labels.get(0, 0, lab);
		boolean[] edge = new boolean[n];
		for (int i = 1; i < n; i++) {
			int x = (int) stats.get(i, Imgproc.CC_STAT_LEFT)[0], y = (int) stats.get(i, Imgproc.CC_STAT_TOP)[0];
			int cw = (int) stats.get(i, Imgproc.CC_STAT_WIDTH)[0], ch = (int) stats.get(i, Imgproc.CC_STAT_HEIGHT)[0];
			edge[i] = x <= left + 1 || y <= top + 1 || x + cw >= right - 1 || y + ch >= bottom - 1;
			// only what hugs the border line, not text near the edge
			edge[i] &= (Math.min(x - left, right - x - cw) <= 1 && cw >= margin) || (Math.min(y - top, bottom - y - ch) <= 1 && ch >= margin);
		}
		byte[] mk = new byte[w * h];
		mask.get(0, 0, mk);
		for (int i = 0; i < lab.length; i++)
			if (edge[lab[i]])
				mk[i] = (byte) 255;
		mask.put(0, 0, mk);
		src.setTo(fc, mask);
		for (Mat m : new Mat[] { dark, mask, labels, stats, cents })
			m.release();
		return Optional.of(src);
	}

	private static double rowDark(byte[] px, int w, int y, int x0, int x1) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			if (px[y * w + x] != 0)
				n++;
		return x1 > x0 ? n / (double) (x1 - x0) : 0;
	}

	private static double colDark(byte[] px, int w, int x, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			if (px[y * w + x] != 0)
				n++;
		return y1 > y0 ? n / (double) (y1 - y0) : 0;
	}

	private static double num(Map<String, Object> p, String key, double dflt) {
		Object o = p.get(key);
		return o instanceof Number ? ((Number) o).doubleValue() : dflt;
	}

	private static boolean flag(Map<String, Object> p, String key, boolean dflt) {
		Object o = p.get(key);
		return o instanceof Boolean ? (Boolean) o : dflt;
	}

	/**
	 * Fills punch holes in the page margins, in place. A hole is a dark, round blob
	 * (minHoleDiameterMM..maxHoleDiameterMM) within marginWidthMM of a checked edge with at most
	 * maxWhitePerc of light pixels inside its bounding circle. circularBoundingRectOnly requires
	 * width and height to differ by at most circularBoundingRectMaxDiff (relative);
	 * circularContourOnly requires every contour point to lie within
	 * circularContourMaxDiffFromRadius (relative) of the mean radius. Holes are painted with the
	 * median colour of a ring around them.
	 */
	public static void fillPunchHoles(Mat img, float dpi, Map<String, Object> params) {
		double d = dpi > 10 ? dpi : 200;
		double pxPerMM = d / 25.4;
		double maxWhite = num(params, "maxWhitePerc", 0.1);
		double minD = num(params, "minHoleDiameterMM", 5) * pxPerMM, maxD = num(params, "maxHoleDiameterMM", 10) * pxPerMM;
		int margin = (int) Math.round(num(params, "marginWidthMM", 25) * pxPerMM);
		double rectDiff = num(params, "circularBoundingRectMaxDiff", 0.1);
		double radiusDiff = num(params, "circularContourMaxDiffFromRadius", 0.15);
		boolean left = flag(params, "checkLeftEdge", true), right = flag(params, "checkRightEdge", true);
		boolean top = flag(params, "checkTopEdge", true), bottom = flag(params, "checkBottomEdge", true);
		boolean rectOnly = flag(params, "circularBoundingRectOnly", true), contourOnly = flag(params, "circularContourOnly", true);

		Mat g = gray(img);
		Mat dark = new Mat();
		Imgproc.threshold(g, dark, 0, 255, Imgproc.THRESH_BINARY_INV | Imgproc.THRESH_OTSU);
		List<MatOfPoint> contours = new ArrayList<>();
		Mat hier = new Mat();
		// all contours: a hole inside a dark scanner border is nested in the border's contour; inner
		// contours of light areas (letter counters) fail the darkness check below
		Imgproc.findContours(dark, contours, hier, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_NONE);
		int w = img.cols(), h = img.rows();
		for (MatOfPoint c : contours) {
			Rect r = Imgproc.boundingRect(c);
			boolean inMargin = (left && r.x + r.width <= margin) || (right && r.x >= w - margin)
					|| (top && r.y + r.height <= margin) || (bottom && r.y >= h - margin);
			double size = Math.max(r.width, r.height);
			if (!inMargin || size < minD || size > maxD) {
				c.release();
				continue;
			}
			if (rectOnly && Math.abs(r.width - r.height) > rectDiff * size) {
				c.release();
				continue;
			}
			Point[] pts = c.toArray();
			double cx = r.x + r.width / 2.0, cy = r.y + r.height / 2.0, mean = 0;
			for (Point p : pts)
				mean += Math.hypot(p.x - cx, p.y - cy);
			mean /= Math.max(1, pts.length);
			boolean round = true;
			if (contourOnly) {
				for (Point p : pts)
					if (Math.abs(Math.hypot(p.x - cx, p.y - cy) - mean) > radiusDiff * mean + 1) {
						round = false;
						break;
					}
			}
			if (!round) {
				c.release();
				continue;
			}
			Mat holeMask = Mat.zeros(h, w, CvType.CV_8UC1);
			Imgproc.drawContours(holeMask, List.of(c), -1, Scalar.all(255), -1);
			int area = Core.countNonZero(holeMask);
			Mat inside = new Mat();
			Core.bitwise_and(dark, holeMask, inside);
			double whiteShare = 1.0 - Core.countNonZero(inside) / (double) Math.max(1, area);
			inside.release();
			if (whiteShare > maxWhite) {
				holeMask.release();
				c.release();
				continue;
			}
			// fill with the colour around the hole
			Mat ring = Mat.zeros(h, w, CvType.CV_8UC1);
			Imgproc.circle(ring, new Point(cx, cy), (int) Math.round(mean * 1.5 + 2), Scalar.all(255), -1);
			Core.subtract(ring, holeMask, ring);
			Mat notDark = new Mat();
			Core.bitwise_not(dark, notDark);
			Core.bitwise_and(ring, notDark, ring);
			Scalar fillColor = Core.countNonZero(ring) > 0 ? Core.mean(img, ring) : Scalar.all(255);
			Imgproc.dilate(holeMask, holeMask, Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(3, 3)));
			img.setTo(fillColor, holeMask);
			logger.debug("punch hole filled at {},{} diameter {} px", cx, cy, size);
			for (Mat m : new Mat[] { holeMask, ring, notDark, c })
				m.release();
		}
		for (Mat m : new Mat[] { g, dark, hier })
			m.release();
	}

	// ---------------------------------------------------------------- conversions

	/**
	 * Copies the Mat into native memory: binary images as 1 bpp (bit set = white), one channel as
	 * 8 bpp, three as 24 bpp (B,G,R), four as 32 bpp; rows top down, packed to bytes.
	 */
	public static NImage matToNImage(MatWrapper mw) {
		Mat m = mw.mat();
		int w = m.cols(), h = m.rows(), ch = m.channels();
		int bpp = (mw.binary && ch == 1) ? 1 : ch * 8;
		NImage img = NImage.allocate(w, h, bpp, mw.dpi(), 1);
		Memory dst = (Memory) img.getBuffer(true);
		byte[] row = new byte[w * ch];
		byte[] out = new byte[img.stride];
		Mat cont = m.isContinuous() ? m : m.clone();
		for (int y = 0; y < h; y++) {
			cont.get(y, 0, row);
			if (bpp == 1) {
				Arrays.fill(out, (byte) 0);
				for (int x = 0; x < w; x++)
					if ((row[x] & 0xff) >= 128)
						out[x >> 3] |= (byte) (0x80 >> (x & 7));
				dst.write((long) y * img.stride, out, 0, img.stride);
			} else {
				dst.write((long) y * img.stride, row, 0, row.length);
			}
		}
		if (cont != m)
			cont.release();
		return img;
	}

	/** Decodes a TIFF (or any format OpenCV reads) held in memory, with its resolution. */
	public static MatWrapper tiffBufferToMat(ByteBuffer buf) {
		byte[] data = new byte[buf.remaining()];
		buf.duplicate().get(data);
		MatOfByte mob = new MatOfByte(data);
		Mat m = Imgcodecs.imdecode(mob, Imgcodecs.IMREAD_UNCHANGED);
		mob.release();
		if (m.empty())
			throw new IllegalArgumentException("Image data could not be decoded");
		if (m.depth() != CvType.CV_8U) {
			Mat m8 = new Mat();
			m.convertTo(m8, CvType.CV_8U, m.depth() == CvType.CV_16U ? 1 / 256.0 : 1);
			m.release();
			m = m8;
		}
		double[] dpi = readDpi(data);
		boolean binary = false;
		if (m.channels() == 1) {
			Mat mid = new Mat();
			Core.inRange(m, new Scalar(1), new Scalar(254), mid);
			binary = Core.countNonZero(mid) == 0;
			mid.release();
		}
		return MatWrapper.of(m, dpi[0], dpi[1], binary);
	}

	private static double[] readDpi(byte[] data) {
		try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			java.util.Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
			if (it.hasNext()) {
				ImageReader r = it.next();
				try {
					r.setInput(iis);
					IIOMetadata md = r.getImageMetadata(0);
					org.w3c.dom.Node root = md.getAsTree("javax_imageio_1.0");
					double hx = mmPerPixel(root, "HorizontalPixelSize"), vy = mmPerPixel(root, "VerticalPixelSize");
					if (hx > 0 && vy > 0)
						return new double[] { Math.round(2540 / hx) / 100.0, Math.round(2540 / vy) / 100.0 };
				} finally {
					r.dispose();
				}
			}
		} catch (Exception e) {
			logger.debug("no resolution in image data: {}", e.toString());
		}
		return new double[] { 0, 0 };
	}

	private static double mmPerPixel(org.w3c.dom.Node n, String name) {
		if (name.equals(n.getNodeName())) {
			org.w3c.dom.Node v = n.getAttributes().getNamedItem("value");
			return v == null ? 0 : Double.parseDouble(v.getNodeValue());
		}
		for (org.w3c.dom.Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			double r = mmPerPixel(c, name);
			if (r > 0)
				return r;
		}
		return 0;
	}
}
