package scanclient.model;

import java.awt.image.BufferedImage;
import java.util.List;

import scanclient.util.FileType;

/**
 * Interface for implementations able to read barcodes from image files
 */
public interface IBarcodeReader {
	/**
	 * Tries to read barcodes from the given image file
	 * 
	 * @param fileName
	 *            The name (without path) of the file to read from (just to get
	 *            some correlation data)
	 * @param pImage
	 *            The BufferedImage
	 * @param width
	 *            The image's width
	 * @param height
	 *            The image's height
	 * @param dpiValue
	 *            The image's DPI value
	 * @param imageFileType
	 *            The image's file type
	 * @param barcodeConfig
	 *            A configuration for the barcode reader
	 * @return A list of barcode objects read from the image
	 */
	public List<BarcodeData> readBarcodes(final String fileName, final BufferedImage pImage, final int width, final int height, final int dpiValue,
			final FileType imageFileType, final BarcodeReaderConfiguration barcodeConfig);
}
