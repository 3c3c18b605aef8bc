/*
 * Defines the contract for turning PDF pages into images and hands each thread its own instance,
 * created by reflection from a configurable class that defaults to Pdf2Tiff_PDFium. Callers open a
 * PDF, query its page count and sizes, render pages through get, read the DPI of the last page and
 * then close. The import options shared by all subclasses and a helper for page pixel sizes also
 * live here.
 */
package scanclient.model.pdf;

import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.RenditionInfo;
import com.sun.jna.ptr.IntByReference;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

public abstract class Pdf2Tiff {
	private static final Logger logger = Logger.getLogger("Pdf2Tiff");

	protected ImageImportOptions imageImportOptions = ImageImportOptions.DEFAULT;
	protected RasterizationImportOptions pdfImportOptions = RasterizationImportOptions.DEFAULT;

	/**
	 * Changing this affects only threads that have not yet called getInstance, since each thread
	 * keeps the instance it first got.
	 */
	private static Class implClass = Pdf2Tiff_PDFium.class;
	private static ThreadLocal<Pdf2Tiff> impl = new ThreadLocal<Pdf2Tiff>() {
		@Override
		protected Pdf2Tiff initialValue() {
			try {
				// Needs an accessible no-argument constructor; any failure is rethrown unchecked.
				return (Pdf2Tiff) implClass.newInstance();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	};

	public static void setImplClass(Class implClass) {
		Pdf2Tiff.implClass = implClass;
	}

	public static Pdf2Tiff getInstance() {
		return impl.get();
	}

	public abstract double getDpiX();
	public abstract double getDpiY();

	public abstract boolean open(String pdfFileName);
	public abstract int getNumOfPages();
	public abstract List<RenditionInfo> getPageSizes();
	public abstract BufferedImage get(int pgNum, Supplier<File> saveFileSupplier, boolean compress);
	public abstract boolean isXFA();
	public abstract void close();

	public File getSaveFile() {
		return null;
	}

	public RasterizationImportOptions getPdfImportOptions() {
		return pdfImportOptions;
	}

	public void setPdfImportOptions(RasterizationImportOptions pdfImportOptions) {
		this.pdfImportOptions = pdfImportOptions;
	}

	public ImageImportOptions getImageImportOptions() {
		return imageImportOptions;
	}

	public void setImageImportOptions(ImageImportOptions imageImportOptions) {
		// A null argument is ignored, so the current options stay in force.
		if (imageImportOptions != null) {
			this.imageImportOptions = imageImportOptions;
		}
	}

	/** @param maxSizePx pixels - max (of width,height). If <=0 no limit imposed */
	protected Dimension convertPageSize(double pdfWidth, double pdfHeight, IntByReference dpiXby, int maxSizePx) {
		// PDF sizes are in points of 1/72 inch. A 612 by 792 page at 200 dpi gives 1700 by 2200
		// pixels; with maxSizePx 1000 the scale is 1000/2200, giving 773 by 1000, and the DPI
		// written back into dpiXby becomes 91.
		int dpi = dpiXby.getValue();
		double origWidth = pdfWidth / 72 * dpi;
		double origHeight = pdfHeight / 72 * dpi;
		double width = origWidth;
		double height = origHeight;
		if (maxSizePx > 0) {
			double origMaxEdge = (height > width) ? height : width;
			if (origMaxEdge > maxSizePx) {
				double scaleFactor = maxSizePx / origMaxEdge;
				width *= scaleFactor;
				height *= scaleFactor;
				dpiXby.setValue((int) Math.round(dpi * scaleFactor));
			}
		}
		return new Dimension((int) Math.round(width), (int) Math.round(height));
	}

}
