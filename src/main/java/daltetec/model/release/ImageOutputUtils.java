package daltetec.model.release;

import annotations.rendering.views.RubberStampGenerator;

import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import scanclient.model.NodeMetaData;
import scanclient.model.annotations.Annotation;
import scanclient.util.FileType;

import daltetec.model.ocr.OcrPageInfo;
import daltetec.pdf.PDFAConformance;
import daltetec.pdf.PDF_Data;

/**
 * Types shared by the image/PDF output of the release: page descriptions, the PDF generator
 * interface and the output options.
 */
public class ImageOutputUtils {

	/** Resolution assumed for pages that carry none. */
	public static final double DEFAULT_DPI = 200;

	public enum ImageFormat {
		JPEG, PNG, TIFF
	}

	/** Image compression of TIFF output; for PDF output it selects how colour/gray images are stored. */
	public enum TifCompression {
		NONE, LZW, ZIP, CCITT_T_4, CCITT_T_6, JPEG, JPEG2000
	}

	/** BURN draws the annotations into the page images; NONE leaves them out. */
	public enum AnnotationsOutput {
		NONE, BURN
	}

	/**
	 * One page to be written out: its size, resolution, annotations, metadata and OCR data.
	 */
	public interface PageInfoEx {
		int getWidth();
		int getHeight();
		double getDpiX();
		double getDpiY();
		String getBookmark();
		String getTitle();
		boolean isEDoc();
		FileType getFileType();
		List<Annotation> getAnnotations();
		List<NodeMetaData> getNodeMetaData();
		OcrPageInfo getOcrData(String extension) throws IOException;
	}

	public interface IPdfGenerator {

		/** One input of the PDF: an image file or a PDF file and what goes with it. */
		interface PageDescriptor {
			File getImageFile();
			FileType getFileType();
			String getBookmark();
			RenditionInfo getRenditionInfo();
			List<Annotation> getAnnotations();
			OcrPageInfo getOcrPageInfo() throws IOException;
		}

		/** The inputs that added no page to the PDF (unknown type, password-protected PDF). */
		@FunctionalInterface
		interface OpResult {
			List<PageDescriptor> getUnsupportedPages();
		}

		OpResult generatePdf(File outputFile, List<PageDescriptor> pages, TifCompression clrCompr,
				AnnotationsOutput annOutput, float jpegQuality, boolean binaryOnly, boolean binaryDithering,
				PDFAConformance conformance, PDF_Data.PDFDocInfo pdfDocInfo, RubberStampGenerator rsGen) throws Exception;
	}

	/** Pixel size, and physical size in inches from the resolution. */
	public static RenditionInfo getAsRenditionInfo(PageInfoEx pi) {
		RenditionInfo ri = new RenditionInfo(pi.getWidth(), pi.getHeight(), pi.getWidth() / pi.getDpiX(), pi.getHeight() / pi.getDpiY());
		ri.setFileType(pi.getFileType());
		return ri;
	}
}
