/*
 * Reads pages of an image file into BufferedImages. The constructor detects the file type. open()
 * then picks an ImageIO reader, loads per-page RenditionInfo and reads page 0. getImage serves
 * later pages, and close releases the reader and stream. Each read is normalised in getCurrImage:
 * rescaling, rotation, flipping and colour depth are applied, then the page's DPI is taken. If
 * open fails, the file counts as a non-image, so open must run before getImage or getTifMetadata.
 */
package scanclient.util;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;

public class GenericReader extends Reader {
	private final static Logger logger = Logger.getLogger(GenericReader.class);
	protected BufferedImage bImg = null;
	ImageInputStream stream = null;
	ImageReader imgReader = null;
	String fullPath = null;
	boolean isImage = false;
	boolean isTiff = false;
	boolean singleImage = false;
	boolean containsPageNumberTiffTag = false;
	double dpiX = Reader.DEFAULT_DPIX;
	double dpiY = Reader.DEFAULT_DPIY;
	protected IIOMetadata metadata = null;
	protected final FileType ft;
	private final String ext;
	private List<String> imgExts;
	int numImages = 1;
	boolean useDefaultDpi = true;
	List<RenditionInfo> RIs;
	/**
	 * -1 until open reads page 0, so no index matches the cache before then.
	 */
	int curImgIndex = -1;
	private boolean imageWasConverted = false;

	public GenericReader(String filePath, boolean useDefaultDpi) throws IOException {
		this.fullPath = filePath;
		this.useDefaultDpi = useDefaultDpi;
		String ext = FileUtils.extractFileExtension(filePath).toLowerCase();
		FileType t;
		try {
			t = FileType.detect(new File(filePath), ext);
		} catch (IOException e) {
			throw e;
		}
		ft = t;
		// Uses the detected type's default extension, not the file's own suffix. It is empty when
		// no type is detected.
		this.ext = (t == null) ? "" : t.getMimeType().getDefaultExt();

		imgExts = new ArrayList<String>(Arrays.asList(ImageIO.getReaderFileSuffixes()));
	}

	/**
	 * For a file whose type is already known; the file is only read, never moved, here.
	 */
	public GenericReader(String filePath, FileType fileType, boolean canMoveFile) {
		this.fullPath = filePath;
		ft = fileType;
		this.ext = (fileType == null) ? "" : fileType.getMimeType().getDefaultExt();
		imgExts = new ArrayList<String>(Arrays.asList(ImageIO.getReaderFileSuffixes()));
	}

	@Override
	public double getDpiX() {
		return dpiX;
	}

	@Override
	public double getDpiY() {
		return dpiY;
	}

	@Override
	public IIOMetadata getTifMetadata() {
		// Metadata comes from the cached RenditionInfo of the current page, because the reader is
		// set to ignore metadata.
		return RIs.get(curImgIndex).getMetadata();
	}

	private void extractDpi(int imgInd) {
		RenditionInfo ri = RIs.get(imgInd);
		// Falls back to the default DPI, or 0 when defaults are off. For example, a rendition
		// reporting dpiX 0 with useDefaultDpi false gives 0.
		dpiX = (ri != null && ri.getDpiX() > 0.0) ? ri.getDpiX() : (useDefaultDpi ? Reader.DEFAULT_DPIX : 0);
		dpiY = (ri != null && ri.getDpiY() > 0.0) ? ri.getDpiY() : (useDefaultDpi ? Reader.DEFAULT_DPIY : 0);
	}

	@Override
	public File getSaveFile() {
		return null;
	}

	@Override
	public boolean applyImageImportOptions() {
		return true;
	}

	@Override
	public BufferedImage getImage(int index, java.util.function.Supplier<File> saveFolder, boolean doOCR) throws IOException {
		if (!FileType.isSupportedImage(ft)) {
			throw new IOException("File type not supported");
		}
		if (index == curImgIndex) {
			return bImg;
		}
		// An out-of-range index returns null without moving the current page.
		if (index >= numImages) {
			return null;
		}
		curImgIndex = index;
		// For non-TIFF files only the image read in open is loaded, so other indices return null.
		if (!isTiff) {
			return null;
		}
		getCurrImage();
		return bImg;
	}

	@Override
	public boolean isFile() {
		return !isImage;
	}

	@Override
	public boolean isSingleImage() {
		return singleImage && !containsPageNumberTiffTag;
	}

	@Override
	public boolean isCombo() {
		return false;
	}

	@Override
	public boolean getImageWasConverted() {
		return imageWasConverted;
	}

	@Override
	/**
	 * sets up stream, reads the first image, isImage=true, isTiff
	 */
	public void open() throws IOException {
		if (!FileType.isSupportedImage(ft)) {
			return;
		}
		try {
			// next() throws when no reader matches ext. The catch below absorbs this and leaves
			// isImage false.
			imgReader = ImageIO.getImageReadersBySuffix(ext).next();
			stream = ImageIO.createImageInputStream(new File(fullPath));
			// seekForwardOnly is false so pages can be read by index in any order. Metadata is
			// ignored here.
			imgReader.setInput(stream, false, true);
			isTiff = (ft == FileType.TIF);
			RIs = ImageUtils.getImageSizes(new File(fullPath), true);
			numImages = RIs.size();
			singleImage = (numImages == 1);
			curImgIndex = 0;
			getCurrImage();
			// This is set last, so any earlier failure makes isFile report true.
			isImage = true;
		} catch (Exception e) {
			logger.error("Failed to read image file " + fullPath + ", will treat as eDoc", e);
		}
	}

	@Override
	public void close() {
		try {
			if (imgReader != null) {
				imgReader.reset();
				imgReader.dispose();
			}
		} catch (Exception e) {
			logger.error("Failed to close image reader", e);
		}
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
			logger.error("Failed to close stream", e);
		}
		// Nulling both fields lets a repeated close skip the release calls.
		imgReader = null;
		stream = null;
	}

	private void getCurrImage() throws IOException {
		long t0 = System.currentTimeMillis();
		bImg = imgReader.read(curImgIndex);

		imageWasConverted = false;
		BufferedImage currImg = bImg;
		RenditionInfo ri = RIs.get(curImgIndex);
		if (ImageUtils.equalizeDPI(ri)) {
			currImg = ImageUtils.getScaledInstance2D(currImg, ri.getWidth(), ri.getHeight(),
					RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			currImg = ImageUtils.convertColorModeIfRequired(currImg, ImageColorMode.BINARY, false);
		}
		if (ri.getOrientation() > 0) {
			// Undoes the stored orientation: for example, orientation 90 gives a 270-degree
			// rotation.
			currImg = ImageUtils.rotateImage(currImg, 360 - ri.getOrientation());
		}
		if (ri.isFlipped()) {
			currImg = ImageUtils.flipHorizontal(currImg);
		}
		currImg = ImageUtils.convertTo24bppIfMore(currImg);
		// A conversion is counted only when a step returns a different instance from the one read.
		if (currImg != bImg) {
			bImg = currImg;
			imageWasConverted = true;
		}
		// DPI is refreshed on every read, so getDpiX and getDpiY follow the current page.
		extractDpi(curImgIndex);

		logger.debug(String.format("Read image %d in %d ms ", curImgIndex + 1, (System.currentTimeMillis() - t0)));
	}
}
