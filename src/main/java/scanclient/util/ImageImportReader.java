/*
 * Reads one page through the superclass and, when import options apply, converts its colour mode
 * and shrinks it, rescaling the resolution to match. It then builds TIFF metadata and optionally
 * writes a TIFF file. getImage stores the resulting image, metadata, scale and save file in
 * fields, so getSaveFile and the resolution getters describe the most recent call.
 */
package scanclient.util;

import com.miriria.tc.model.object.ImageImportOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

public class ImageImportReader extends GenericReader {
	private static Logger logger = Logger.getLogger(GenericReader.class);

	protected ImageImportOptions iOpt = null;
	protected File saveFile = null;
	private float scale = 1.0f;
	
	public ImageImportReader(final String absoluteFilepath, final FileType fileType,
			final ImageImportOptions iOpt, final boolean canMoveFile) throws IOException {
		super(absoluteFilepath, fileType, canMoveFile);
		this.iOpt = iOpt;
	}

	@Override
	public boolean applyImageImportOptions() {
		return false;
	}

	@Override
	public BufferedImage getImage(final int idx, final Supplier<File> tifSupplier, final boolean setDPI) throws IOException {
		// Cleared first, so a call that returns null, or gets no file from the supplier, leaves
		// getSaveFile returning null.
		saveFile = null; 

		//getting proper image
		BufferedImage bImg = super.getImage(idx, null, false);//and convert to TIF by ourselves
		if (bImg==null)
			return null;

		//Image resizing and colorspace changes if required
		final int imageWidth = bImg.getWidth();
		final int imageHeight = bImg.getHeight();
		if (logger.isDebugEnabled())
			logger.debug(String.format("Read image %d: W = %d, H = %d, DPIX = %f, DPIY = %f.", idx, imageWidth, imageHeight, getDpiX(), getDpiY()));
		scale = 1.0f;
		// DEFAULT is compared by reference, so only that exact instance skips conversion.
		boolean convert = super.applyImageImportOptions() && (iOpt!=null) && 
				(iOpt!=ImageImportOptions.DEFAULT);
		if (convert) {
			BufferedImage tmpImage = ImageUtils.convertColorModeIfRequired(bImg, iOpt.getImagesMode(), iOpt.isBinaryDithering());
			if ((tmpImage!=bImg) && logger.isDebugEnabled())
				logger.debug(String.format("Converted color mode from %s to %s", 
						ImageUtils.getImageColorMode(bImg), ImageUtils.getImageColorMode(tmpImage)));
			bImg = tmpImage;
			
			scale = ImageUtils.getImageSizeConversionRatio(imageWidth, imageHeight, getDpiX(), getDpiY(), iOpt);
			// Only shrinking is applied, and the target is the longer side times the ratio: 4000
			// by 3000 at 0.5 becomes 2000 on the longer side.
			if (scale<1.0f) {
				bImg = ImageUtils.scaleWithAffineTransform(bImg, (int)(scale*Math.max(imageHeight, imageWidth)), true, false);
				if (logger.isDebugEnabled())
					logger.debug(String.format("Scaled image to %fX", scale));
			}
			// Resolution follows the ratio so the physical size is kept: 300 dpi at 0.5 becomes
			// 150.
			if (scale!=1.0f) {
				dpiX = scale * dpiX;
				dpiY = scale * dpiY;
			}
		}

		this.bImg = bImg;
		// Metadata is built from the possibly rescaled resolution, so it must come after the
		// updates above.
		metadata = ImageUtils.createDefaultTifImageMetadata(bImg, dpiX, dpiY);
		
		//saving to tif
		saveFile = (tifSupplier!=null) ? tifSupplier.get() : null;
		if (saveFile!=null) {
			String ext = FileUtils.extractFileExtension(saveFile.getName());
			// A file whose extension is neither tiff nor tif gets .tiff appended to its full path.
			if (!ext.equals("tiff") && !ext.equals("tif"))
				saveFile = new File(saveFile.getAbsolutePath()+".tiff");
			if (logger.isTraceEnabled())
				logger.trace("Saving image as "+saveFile.getName());
			ImageUtils.saveTiff(saveFile, bImg, null, 1.0f, metadata);
		} 
		return this.bImg;
	}

	@Override
	public File getSaveFile() {
		return saveFile;
	}

	@Override
	public double getDpiY() {
		//get the fixed one (dpiY is already scaled in getImage)
		return super.getDpiY();
	}

	@Override
	public double getDpiX() {
		//get the fixed one (dpiX is already scaled in getImage)
		return super.getDpiX();
	}
}
