/*
 * Builds a PDF from a list of pages with a chosen engine, merges existing PDF files into one, and,
 * in a deprecated path, overlays OCR page data onto a PDF using the PDFBox engine. generate
 * creates the engine for the enum value, runs it, and then closes it.
 */
package daltetec.pdf;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

import daltetec.model.ocr.OcrPage;

public class PdfGen {
	public enum PdfGenEngine {
		PDFBOX
	}
	
	private static final Logger LOG = LogManager.getLogger(PdfGen.class);

	public void generate(File pdfFile, List<PdfPage> pages, PdfGenEngine engine, PdfEngOpts options) throws PdfGenException {
		PdfEngine eng = getGenerator(engine, options);
		try {
			eng.generate(pdfFile, pages);
		} finally {
			// Closing in finally releases the engine even when generation throws.
			eng.close();
		}
	}

	private PdfEngine getGenerator(PdfGenEngine Engine, PdfEngOpts options) throws PdfGenException {
		switch (Engine) {
		case PDFBOX:
			return new PdfBoxEng(options);
		default:
			// Reached only by an enum constant with no case here; a null engine fails earlier at
			// the switch.
			throw new PdfGenException("Unknown PDF generator engine: " + Engine.toString());
		}
	}

	public static void mergePDFs(List<File> input, File output) throws IOException {
        PDFMergerUtility m = new PDFMergerUtility();
        m.setDestinationFileName(output.getAbsolutePath());
        // Sources are merged in list order.
        for(File f : input) { 
        	m.addSource(f);
        }
        m.mergeDocuments(null);
	}
	
	@Deprecated
	public static void overlayOcrData(String pdfFile, String outFile, List<OcrPage> ocrPages, PdfEngOpts options, Class<?>... cc) throws PdfGenException {
		PdfBoxEng eng = new PdfBoxEng(options);
		eng.overlayOcrData(pdfFile, ocrPages, outFile, cc);
	}
}
