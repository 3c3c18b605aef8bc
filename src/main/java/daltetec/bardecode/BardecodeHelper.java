package daltetec.bardecode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeType;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.BarcodeData;
import scanclient.model.index.BarcodeRecognitionProfile;

import daltetec.graphics.NImage;

/**
 * Reads barcodes from an image on Linux. The native bardecode reader is commercial and does not
 * ship, so the ZXing reader does the work. Patch codes are not read.
 */
public class BardecodeHelper {

	private static final Logger logger = LogManager.getLogger(BardecodeHelper.class);

	private static final Map<BarcodeType, BarcodeFormat> FORMATS = new EnumMap<>(BarcodeType.class);

	static {
		FORMATS.put(BarcodeType.Code39, BarcodeFormat.CODE_39);
		FORMATS.put(BarcodeType.Code39Extended, BarcodeFormat.CODE_39);
		FORMATS.put(BarcodeType.Code93, BarcodeFormat.CODE_93);
		FORMATS.put(BarcodeType.Code128, BarcodeFormat.CODE_128);
		FORMATS.put(BarcodeType.Codabar, BarcodeFormat.CODABAR);
		FORMATS.put(BarcodeType.Interleaved2of5, BarcodeFormat.ITF);
		FORMATS.put(BarcodeType.EAN8, BarcodeFormat.EAN_8);
		FORMATS.put(BarcodeType.EAN13, BarcodeFormat.EAN_13);
		FORMATS.put(BarcodeType.UPCA, BarcodeFormat.UPC_A);
		FORMATS.put(BarcodeType.UPCE, BarcodeFormat.UPC_E);
		FORMATS.put(BarcodeType.PDF417, BarcodeFormat.PDF_417);
		FORMATS.put(BarcodeType.QRCode, BarcodeFormat.QR_CODE);
		FORMATS.put(BarcodeType.DataMatrix, BarcodeFormat.DATA_MATRIX);
	}

	/**
	 * Reads the barcodes of the profile's types (all types when it names none) from the image.
	 * Rectangles are relative to the image (0..1).
	 *
	 * @param maxBarcodes the most barcodes returned; 0 means no limit
	 */
	public static List<BarcodeData> detectBarcodes(NImage img, short maxBarcodes, BarcodeRecognitionProfile profile) {
		return readBarcodes(img, profile != null ? profile.getTypes() : null, maxBarcodes);
	}

	/**
	 * As detectBarcodes, with the barcode types given directly.
	 */
	public static List<BarcodeData> readBarcodes(NImage img, Set<BarcodeType> types, int maxBarcodes) {
		return readBarcodes(img.toBufferedImage(), types, maxBarcodes);
	}

	/**
	 * As readBarcodes, on an image in Java memory.
	 */
	public static List<BarcodeData> readBarcodes(BufferedImage bi, Set<BarcodeType> types, int maxBarcodes) {
		List<BarcodeData> res = new ArrayList<>();
		Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		Collection<BarcodeType> wanted = types == null || types.isEmpty() ? FORMATS.keySet() : types;
		for (BarcodeType t : wanted) {
			if (FORMATS.containsKey(t)) {
				formats.add(FORMATS.get(t));
			}
		}
		if (formats.isEmpty()) {
			return res;
		}

		int w = bi.getWidth(), h = bi.getHeight();
		int[] argb = bi.getRGB(0, 0, w, h, null, 0, w);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, argb)));

		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		Result[] results;
		try {
			results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
		} catch (NotFoundException e) {
			logger.debug("No barcode found");
			return res;
		}

		for (Result r : results) {
			if (maxBarcodes > 0 && res.size() >= maxBarcodes) {
				break;
			}
			res.add(new BarcodeData(r.getText(), toType(r.getBarcodeFormat(), types), getOrientation(r),
					getRect(r.getResultPoints(), w, h)));
		}
		return res;
	}

	private static BarcodeType toType(BarcodeFormat format, Set<BarcodeType> types) {
		// A format shared by several types is reported as the requested one.
		BarcodeType first = null;
		for (Map.Entry<BarcodeType, BarcodeFormat> e : FORMATS.entrySet()) {
			if (e.getValue() == format) {
				if (types != null && types.contains(e.getKey())) {
					return e.getKey();
				}
				if (first == null) {
					first = e.getKey();
				}
			}
		}
		return first;
	}

	/**
	 * From the reading direction of the first to the last result point.
	 */
	private static BarcodeOrientation getOrientation(Result r) {
		ResultPoint[] pts = r.getResultPoints();
		if (pts == null || pts.length < 2) {
			return BarcodeOrientation.LeftToRight;
		}
		double dx = pts[pts.length - 1].getX() - pts[0].getX();
		double dy = pts[pts.length - 1].getY() - pts[0].getY();
		if (Math.abs(dx) >= Math.abs(dy)) {
			return dx >= 0 ? BarcodeOrientation.LeftToRight : BarcodeOrientation.RightToLeft;
		}
		return dy >= 0 ? BarcodeOrientation.TopToBottom : BarcodeOrientation.BottomToTop;
	}

	/**
	 * The bounds of the result points, at least one pixel wide and high, relative to the image.
	 */
	private static Rectangle2D.Double getRect(ResultPoint[] pts, int w, int h) {
		if (pts == null || pts.length == 0) {
			return null;
		}
		double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
		for (ResultPoint p : pts) {
			if (p == null) {
				continue;
			}
			x1 = Math.min(x1, p.getX());
			y1 = Math.min(y1, p.getY());
			x2 = Math.max(x2, p.getX());
			y2 = Math.max(y2, p.getY());
		}
		if (x1 > x2) {
			return null;
		}
		return new Rectangle2D.Double(x1 / w, y1 / h, Math.max(1, x2 - x1) / w, Math.max(1, y2 - y1) / h);
	}
}
