package scanclient.dtkbarcode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import scanclient.model.BarcodeData;
import scanclient.model.BarcodeReaderConfiguration;
import scanclient.model.IBarcodeReader;
import scanclient.util.FileType;

import daltetec.bardecode.BardecodeHelper;
import daltetec.graphics.NImage;

/**
 * The barcode reader used on Windows. The native DTK reader is commercial and does not ship, so
 * reading is handed on to the ZXing reader of BardecodeHelper. It is the barcode reader of the
 * pages (Page.getBarcodeReader).
 */
public class DTKBarcodeReader4 implements IBarcodeReader {

	private static final DTKBarcodeReader4 instance = new DTKBarcodeReader4();

	public static DTKBarcodeReader4 getInstance() {
		return instance;
	}

	/**
	 * The ZXing reader is part of the application, so it is always there.
	 */
	public static boolean isAvailable() {
		return true;
	}

	/**
	 * Rectangles are relative to the image (0..1).
	 */
	public List<BarcodeData> readBarcodes(NImage img, BarcodeReaderConfiguration config) {
		return BardecodeHelper.readBarcodes(img, config.getBarcodeTypes(), 0);
	}

	/**
	 * Reads the image, or without one the file (its first page); a page without a file has no
	 * barcodes to read. Rectangles are relative to the image (0..1).
	 */
	@Override
	public List<BarcodeData> readBarcodes(String fileName, BufferedImage pImage, int width, int height, int dpiValue,
			FileType imageFileType, BarcodeReaderConfiguration barcodeConfig) {
		if (pImage == null && (fileName == null || !new File(fileName).isFile())) {
			return new ArrayList<>();
		}
		try {
			BufferedImage img = pImage != null ? pImage : ImageIO.read(new File(fileName));
			if (img == null) {
				throw new IOException("No image reader for " + fileName);
			}
			return BardecodeHelper.readBarcodes(img, barcodeConfig.getBarcodeTypes(), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
