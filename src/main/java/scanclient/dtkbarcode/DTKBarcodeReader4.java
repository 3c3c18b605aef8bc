package scanclient.dtkbarcode;

import java.util.List;

import scanclient.model.BarcodeData;
import scanclient.model.BarcodeReaderConfiguration;

import daltetec.bardecode.BardecodeHelper;
import daltetec.graphics.NImage;

/**
 * The barcode reader used on Windows. The native DTK reader is commercial and does not ship, so
 * reading is handed on to the ZXing reader of BardecodeHelper.
 */
public class DTKBarcodeReader4 {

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
}
