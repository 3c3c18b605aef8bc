/*
 * Runs a fixed enhancement profile, or every operation type once, on one image and writes each
 * stage as PNG. main builds the profile, then feeds each operation the previous operation's
 * result, so the operations form a chain whose order matters. An operation with an output alias
 * also gets its own file, and the final image goes to result.png. The test inputs come from
 * makeScanPage and makePhoto, both seeded so that every run draws the same pixels. describe
 * formats one result's attributes next to the size, colour mode and dpi of its image.
 */
package daltetec.model.imaging.examples;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import com.miriria.tc.model.object.ImageOperationType;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.ImgOpAttributes;
import daltetec.graphics.MatWrapper;
import daltetec.model.imaging.ImageEnhancementProfile;
import daltetec.model.imaging.ImageOperation;
import daltetec.model.imaging.ImageOperationBlackBorderRemoval;
import daltetec.model.imaging.ImageOperationColorDropout;
import daltetec.model.imaging.ImageOperationResize;

/**
 * Does the image-enhancement step's part for one image: builds an ImageEnhancementProfile,
 * applies its operations in order through ImageOperation.apply, writes the aliased outputs and
 * the result, and prints each operation's ImgOpAttributes.
 *
 * <pre>
 * ImageEnhancementStep &lt;outDir&gt; [image [dpi]]   (without an image a scan-like test page is made)
 * ImageEnhancementStep --each &lt;outDir&gt;            (every operation type once on a made page and photo)
 * </pre>
 */
public class ImageEnhancementStep {

	public static void main(String[] args) throws Exception {
		CVUtils.init();
		// This branch needs both arguments; a lone "--each" falls through and is taken as the
		// output folder below.
		if (args.length >= 2 && args[0].equals("--each")) {
			eachOperation(new File(args[1]));
			return;
		}
		if (args.length < 1) {
			System.err.println("usage: ImageEnhancementStep <outDir> [image [dpi]] | --each <outDir>");
			System.exit(1);
		}
		File out = new File(args[0]);
		out.mkdirs();
		MatWrapper src;
		if (args.length > 1) {
			// A given image gets one dpi for both axes, 200 unless a third argument names another;
			// only the made page is also saved as input.png.
			double dpi = args.length > 2 ? Double.parseDouble(args[2]) : 200;
			src = MatWrapper.of(Imgcodecs.imread(args[1], Imgcodecs.IMREAD_COLOR), dpi, dpi, false);
		} else {
			src = makeScanPage(200);
			Imgcodecs.imwrite(new File(out, "input.png").getPath(), src.mat());
		}

		ImageEnhancementProfile profile = new ImageEnhancementProfile();
		profile.setName("clean scan");
		// ImageOperation.create returns the base type, so settings specific to one operation need
		// a cast to the class matching the type asked for.
		ImageOperationBlackBorderRemoval border = (ImageOperationBlackBorderRemoval) ImageOperation.create(ImageOperationType.BlackBorderRemoval);
		border.setCropBorder(true);
		profile.addOperation(border);
		profile.addOperation(ImageOperation.create(ImageOperationType.Deskew));
		profile.addOperation(ImageOperation.create(ImageOperationType.PunchHoleRemoval));
		ImageOperationColorDropout dropout = (ImageOperationColorDropout) ImageOperation.create(ImageOperationType.ColorDropout);
		dropout.setDropoutColor(ImageOperationColorDropout.DropoutColor.DC_RED);
		profile.addOperation(dropout);
		// This is the only operation given an output alias, so besides result.png the run writes
		// just nolines.png, the image after line removal and before binarizing.
		ImageOperation lines = ImageOperation.create(ImageOperationType.LineRemoval);
		lines.setOutputAlias("nolines");
		profile.addOperation(lines);
		profile.addOperation(ImageOperation.create(ImageOperationType.Binarize));
		profile.addOperation(ImageOperation.create(ImageOperationType.Despeckle));
		// Resize is added last, so it scales the already binarized and despeckled image; it is set
		// to 150 dpi with the RT_AT_MOST relation.
		ImageOperationResize resize = (ImageOperationResize) ImageOperation.create(ImageOperationType.Resize);
		resize.setDpiValue(150);
		resize.setDpiRel(ImageOperationResize.RelationType.RT_AT_MOST);
		profile.addOperation(resize);

		List<ImgOpAttributes> attrs = new ArrayList<>();
		MatWrapper cur = src;
		// Each operation works on the previous one's result, starting from src, so moving an
		// addOperation call changes what every later operation sees.
		for (ImageOperation op : profile.getOperations()) {
			GraphicsOpResult r = op.apply(cur);
			// The GraphicsOpResult is stored as ImgOpAttributes; the list serves only the
			// operation count in the final line.
			attrs.add(r);
			cur = r.getResult();
			System.out.printf("%-40s %s%n", op, describe(r, cur));
			if (op.getOutputAlias() != null)
				Imgcodecs.imwrite(new File(out, op.getOutputAlias() + ".png").getPath(), cur.mat());
		}
		File result = new File(out, "result.png");
		Imgcodecs.imwrite(result.getPath(), cur.mat());
		System.out.printf("profile '%s': %d operations, result %dx%d at %.0f dpi -> %s%n", profile.getName(), attrs.size(),
				cur.mat().cols(), cur.mat().rows(), cur.dpi(), result);
	}

	/**
	 * Joins the operation's recorded attributes with the cols x rows, colour mode and dpi of the
	 * image passed in; both callers pass the result image itself.
	 */
	static String describe(ImgOpAttributes a, MatWrapper mw) {
		return String.format("rot=%.2f crop=%s dpiScale=%.3f explicitRes=%s xdpi=%.0f ydpi=%.0f colorMode=%s | %dx%d %s %.0fdpi",
				a.getRotAngle(), a.getCropRect(), a.getDpiScaleFactor(), a.getExplicitResolution(), a.getXdpi(),
				a.getYdpi(), a.getColorMode(), mw.mat().cols(), mw.mat().rows(), mw.getColorMode(), mw.dpi());
	}

	/** Every operation type with default settings on the made page and the made photo. */
	static void eachOperation(File out) {
		out.mkdirs();
		MatWrapper page = makeScanPage(200), photo = makePhoto(200);
		Imgcodecs.imwrite(new File(out, "page.png").getPath(), page.mat());
		Imgcodecs.imwrite(new File(out, "photo.png").getPath(), photo.mat());
		for (ImageOperationType t : ImageOperationType.values()) {
			// One instance per type, with default settings, is applied to both inputs in turn; the
			// file name prefix comes from an identity check against page.
			ImageOperation op = ImageOperation.create(t);
			for (MatWrapper in : new MatWrapper[] { page, photo }) {
				String name = (in == page ? "page-" : "photo-") + t.name();
				GraphicsOpResult r = op.apply(in);
				Imgcodecs.imwrite(new File(out, name + ".png").getPath(), r.getResult().mat());
				System.out.printf("%-34s %s%n", name, describe(r, r.getResult()));
			}
		}
	}

	/**
	 * A4-like page at the given dpi: lines of "text", a ruled table, a red stamp, two punch holes,
	 * a black scanner border, turned by 3 degrees.
	 */
	public static MatWrapper makeScanPage(double dpi) {
		// All pixel sizes scale with s = dpi / 200; at 200 dpi the A4 size 1654x2339 shrinks by
		// 0.6 to 992x1403, and at 300 dpi to 1488x2104.
		double s = dpi / 200.0;
		int w = (int) (1654 * s / 1), h = (int) (2339 * s / 1);
		w = (int) (w * 0.6);
		h = (int) (h * 0.6);
		Mat page = new Mat(h, w, CvType.CV_8UC3, Scalar.all(255));
		Random rnd = new Random(1);
		int y = (int) (150 * s);
		String words = "Lorem ipsum dolor sit amet consectetur adipiscing elit sed do eiusmod tempor";
		// Text fills the top 55% of the page; at 200 dpi the lines sit at y = 150, 188, ... 758,
		// 17 in all, each a 45-character slice starting at offset 0 to 19 of the 76-character
		// string.
		while (y < h * 0.55) {
			int from = rnd.nextInt(20);
			Imgproc.putText(page, words.substring(from, from + 45), new Point(120 * s, y), Imgproc.FONT_HERSHEY_SIMPLEX,
					0.8 * s, Scalar.all(0), Math.max(1, (int) (2 * s)));
			y += (int) (38 * s);
		}
		// ruled table
		int top = (int) (h * 0.6), left = (int) (120 * s), right = w - (int) (120 * s);
		for (int i = 0; i < 5; i++)
			Imgproc.line(page, new Point(left, top + i * 40 * s), new Point(right, top + i * 40 * s), Scalar.all(0), Math.max(1, (int) (2 * s)));
		// Integer step: at 200 dpi left = 120, right = 872 and the step is 752 / 3 = 250, so the
		// verticals fall at 120, 370, 620 and 870.
		for (int x = left; x <= right; x += (right - left) / 3)
			Imgproc.line(page, new Point(x, top), new Point(x, top + 160 * s), Scalar.all(0), Math.max(1, (int) (2 * s)));
		for (int i = 0; i < 4; i++)
			Imgproc.putText(page, "cell " + i, new Point(left + 10 * s, top + 30 * s + i * 40 * s), Imgproc.FONT_HERSHEY_SIMPLEX,
					0.7 * s, Scalar.all(0), Math.max(1, (int) (2 * s)));
		// red stamp
		Imgproc.rectangle(page, new Point(w * 0.55, h * 0.82), new Point(w * 0.85, h * 0.92), new Scalar(30, 30, 220), (int) (4 * s));
		// Scalar(30, 30, 220) is in OpenCV's BGR order, so the stamp frame and "PAID" are red, the
		// colour set for the profile's dropout.
		Imgproc.putText(page, "PAID", new Point(w * 0.6, h * 0.9), Imgproc.FONT_HERSHEY_SIMPLEX, 2 * s, new Scalar(30, 30, 220), (int) (5 * s));
		// punch holes, 6 mm across, 12 mm from the left edge
		double mm = dpi / 25.4;
		// At 200 dpi mm is about 7.87 px, so each hole has radius (int)(3 * 7.87) = 23 px and its
		// centre about 94 px from the left; thickness -1 fills the circle.
		for (double fy : new double[] { 0.3, 0.7 })
			Imgproc.circle(page, new Point(12 * mm, h * fy), (int) (3 * mm), Scalar.all(20), -1);
		// turn the page by 3 degrees clockwise on a larger dark scanner bed
		Mat bed = new Mat(h + (int) (120 * s), w + (int) (120 * s), CvType.CV_8UC3, Scalar.all(15));
		// The page sits with a 60*s margin on each side of the bed, so at 200 dpi the bed is
		// 1112x1523.
		page.copyTo(bed.submat((int) (60 * s), (int) (60 * s) + h, (int) (60 * s), (int) (60 * s) + w));
		// A negative angle turns clockwise in OpenCV; the output keeps the bed size, and uncovered
		// corners are filled with the bed's grey 15 so no light wedges appear.
		Mat rot = Imgproc.getRotationMatrix2D(new Point(bed.cols() / 2.0, bed.rows() / 2.0), -3, 1.0);
		Mat turned = new Mat();
		Imgproc.warpAffine(bed, turned, rot, bed.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, Scalar.all(15));
		page.release();
		bed.release();
		rot.release();
		return MatWrapper.of(turned, dpi, dpi, false);
	}

	/** A colour "photo": sky gradient, a sun, green hills, a little noise, a blue cast and low contrast. */
	public static MatWrapper makePhoto(double dpi) {
		// The size is fixed at 600x400 whatever the dpi; dpi only tags the returned wrapper.
		int w = 600, h = 400;
		Mat m = new Mat(h, w, CvType.CV_8UC3);
		byte[] px = new byte[w * h * 3];
		Random rnd = new Random(2);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = (y * w + x) * 3;
				// Below a sine-shaped horizon at 60% of the height, swinging by 40 px, pixels are
				// flat green hill; above it the sky darkens as y grows.
				boolean hill = y > h * 0.6 + 40 * Math.sin(x / 60.0);
				int b = hill ? 60 : 200 - y / 4, g = hill ? 140 : 160 - y / 5, r = hill ? 60 : 120 - y / 6;
				int n = rnd.nextInt(21) - 10;
				// Channels are in BGR order: blue gets +30 for the cast, each channel gets the
				// same noise n in -10..10, and values are clamped to 0..255 before the byte cast.
				px[i] = (byte) Math.min(255, Math.max(0, b + 30 + n));
				px[i + 1] = (byte) Math.min(255, Math.max(0, g + n));
				px[i + 2] = (byte) Math.min(255, Math.max(0, r + n));
			}
		m.put(0, 0, px);
		Imgproc.circle(m, new Point(460, 90), 45, new Scalar(80, 210, 240), -1);
		Mat low = new Mat();
		// Maps v to 0.6 v + 50, squeezing 0..255 into 50..203; the top-left sky pixel with n = 0
		// goes from (230, 160, 120) to (188, 146, 122).
		m.convertTo(low, -1, 0.6, 50);
		m.release();
		Imgproc.GaussianBlur(low, low, new Size(3, 3), 0);
		return MatWrapper.of(low, dpi, dpi, false);
	}
}
