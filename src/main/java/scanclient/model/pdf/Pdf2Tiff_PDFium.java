/*
 * Rasterizes PDF pages through a PDFium renderer shared by the whole process, with one open file
 * per instance. initialize must run once before use to create that renderer. open caches a page
 * explorer and the page count; get extracts or renders one page with the current import options,
 * records its DPI and can write it out as TIFF; close releases both the explorer and the
 * renderer's hold on the file. The DPI and save-file getters report on the most recent get call.
 */
package scanclient.model.pdf;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.IIOImage;

import org.apache.log4j.Logger;

import scanclient.comm.ConfigConst;
import scanclient.comm.ObfNoName;
import scanclient.util.ImageUtils;
import scanclient.util.OsUtils;

import daltetec.graphics.NImageConvertEngJava;
import daltetec.pdf.PdfExplorer;
import daltetec.pdf.PdfPageInfo;

@ObfNoName
public class Pdf2Tiff_PDFium extends Pdf2Tiff {
	private static final Logger logger = Logger.getLogger(Pdf2Tiff_PDFium.class);

	/**
	 * Read once when the class loads, with 200 used when the property is unset; it applies only to
	 * pages whose image metadata carries no DPI.
	 */
	private static int DEFAULT_DPI = ConfigConst.getIntegerProperty("default_page_dpi", 200);

	private File pdfFile;
	private PdfExplorer pdfExpl = null;
	private File lastSaveFile = null;

	private double lastDpiX = 0;
	private double lastDpiY = 0;
	private int pageCount = 0;

	/**
	 * Synchronized so that concurrent callers cannot set up the shared renderer at the same time;
	 * pdfium is assigned only on Windows and Linux.
	 */
	public static synchronized void initialize() {
		if (OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)
				|| OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
			long t1 = System.currentTimeMillis();
			PdfRenderer_PDFium.initSingleton(null, false);
			pdfium = PdfRenderer_PDFium.getInstance();
			if (logger.isDebugEnabled()) {
				logger.debug("Initialized pdfium dll in " + (System.currentTimeMillis() - t1) + "ms");
			}
		} else {
			logger.warn("PDFium not available on " + OsUtils.getPlatformStr());
		}
	}

	private static PdfRenderer_PDFium pdfium;

	@Override
	public boolean open(String pdfFileName) {
		File newPdfFile = new File(pdfFileName);
		// Reopening the same path returns at once, keeping the explorer and cached page count.
		if (pdfFile != null && pdfFile.equals(newPdfFile)) {
			return true;
		} else {
			close();
			try {
				// Opens with an empty password.
				pdfExpl = new PdfExplorer(newPdfFile, "");
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
			pdfFile = newPdfFile;
			pageCount = getNumOfPages();
			return true;
		}
	}

	@Override
	public int getNumOfPages() {
		return pdfium.getNumOfPages(pdfFile, null);
	}

	@Override
	public List<RenditionInfo> getPageSizes() {
		return pdfium.getPageSizes(pdfFile, null,  null);
	}

    @Override
    public BufferedImage get(int pgNum, Supplier<File> saveFileSupplier, boolean compress) {
		// A page index at or past the count cached by open yields null instead of an image.
		if (pgNum >= pageCount) {
			return null;
		}
		PdfPageInfo pdfPageInfo;
		try {
			pdfPageInfo = pdfExpl.getPdfPageInfo(pgNum);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		RasterizationImportOptions importOptions = getPdfImportOptions();
		// The colour mode and dithering flag from the options are combined into one reduction mode
		// before extraction.
		IIOImage iioImage = pdfium.extractOrRenderPdfPage(pdfFile, pgNum, pdfPageInfo,
				ColorReduceMode.fromImageColorMode(importOptions.getImageColorMode(), importOptions.isBinaryDithering()),
				importOptions.getDpi(), importOptions.getMaxEdgeSize(), new NImageConvertEngJava(), false);


		double metaDpiX, metaDpiY;
		// When the image metadata has no DPI, both axes fall back to DEFAULT_DPI, for example 200
		// by 200.
		double[] dpi = ImageUtils.getDpiFromImageMetadata(iioImage.getMetadata());
		if (dpi != null) {
			metaDpiX = dpi[0];
			metaDpiY = dpi[1];
		} else {
			metaDpiX = DEFAULT_DPI;
			metaDpiY = DEFAULT_DPI;
		}
		lastDpiX = metaDpiX;
		lastDpiY = metaDpiY;

		BufferedImage img = (BufferedImage) iioImage.getRenderedImage();

		File saveFile = saveFileSupplier != null ? saveFileSupplier.get() : null;
		if (saveFile != null) {
			long t = System.currentTimeMillis();
			// Without compression the "NONE" compression name is passed; with compression null is
			// passed, leaving the choice to saveTiff.
			ImageUtils.saveTiff(saveFile, img, compress ? null : "NONE", 1.0f, iioImage.getMetadata());
			logger.debug(String.format("Saved tif file %s in %d ms", saveFile.getAbsolutePath(), (System.currentTimeMillis() - t)));
		}
		// Overwritten on every call and null when no file was supplied, so getSaveFile reflects
		// only the latest page.
		lastSaveFile = saveFile;
        return img;
    }

	@Override
	public File getSaveFile() {
		return lastSaveFile;
	}

	@Override
	public void close() {
		// Each release sits in its own try/finally so both fields are cleared even if closing
		// throws, letting a later open start clean; an IOException from the explorer is dropped.
		try {
			if (pdfExpl != null)
				pdfExpl.close();
		} catch (IOException ignore) {
		} finally {
			pdfExpl = null;
		}
		try {
			if (pdfFile != null)
				pdfium.closePdfFile(pdfFile);
		} finally {
			pdfFile = null;
		}
	}

	@Override
	public double getDpiX() {
		return lastDpiX;
	}

	@Override
	public double getDpiY() {
		return lastDpiY;
	}

	@Override
	public boolean isXFA() {
		return pdfium.isXFAForm(pdfFile, "");
	}

}
