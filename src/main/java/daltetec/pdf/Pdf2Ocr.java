/*
 * Turns a text PDF into OCR page data by loading it with PDFBox and handing it to a per-thread
 * PdfConverter, either for the whole document or for chosen page numbers. Each call loads the
 * file, marks its security for removal, converts, and closes both the document and the converter
 * in a finally block. That block runs on success and on failure alike. I/O errors come back
 * wrapped in OcrException.
 */
package daltetec.pdf;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

import daltetec.extract.OcrException;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.util.SafeMethods;

/**
 * Generate OCR page data from text pdf files using PDFBox.
 *
 */
public class Pdf2Ocr {

    private final PdfToOcrEngine _eng;

    public enum PdfToOcrEngine {
        PDFBOX
    }

    public Pdf2Ocr(PdfToOcrEngine eng) {
        _eng = eng;
    }

    public Pdf2Ocr() {
        this(PdfToOcrEngine.PDFBOX);
    }

    /**
     * Return a list of OcrPageInfo objects for each page in the text
     * pdf file
     */
    public List<OcrPageInfo> getData(File textPDF, String password) throws OcrException {
        // The default branch throws OcrException for any engine that has no case here.
        switch (_eng) {
            case PDFBOX:
                return getFromPdfBox(textPDF, password);
            default:
                throw new OcrException(String.format("Unsupported conversion engine: %s", _eng));

        }
    }

    public List<OcrPage> getData(File textPDF, String password, int... pageNums) throws OcrException {

        switch (_eng) {
            case PDFBOX:
                return getFromPdfBox(textPDF, password, pageNums);
            default:
                throw new OcrException(String.format("Unsupported conversion engine: %s", _eng));
        }
    }


    private List<OcrPageInfo> getFromPdfBox(File textPDF, String password) throws OcrException {
        PDDocument pddoc = null;
        PdfConverter pdfconverter = null;
        try {
            pddoc = PDDocument.load(textPDF, password);
            // Tells PDFBox to drop the document's encryption if it is saved.
            pddoc.setAllSecurityToBeRemoved(true);
            pdfconverter = PdfConverter.getThreadLocalInstance();
            // Converts from index 0 to page count minus one, e.g. 0 to 4 for a five-page file.
            return pdfconverter.convert(pddoc, 0, pddoc.getNumberOfPages() - 1);
        } catch (IOException e) {
            throw new OcrException("failed to ocr text pdf file", e);
        } finally {
            // Runs after convert has produced its list, and also when load or convert throws; the
            // null checks cover a load that failed before assignment.
            if (pddoc != null) {
                SafeMethods.close(pddoc);
            }
            if (pdfconverter != null) {
                SafeMethods.close(pdfconverter);
            }
        }
    }

    private List<OcrPage> getFromPdfBox(File textPDF, String password, int... pageNums) throws OcrException {
        PDDocument pddoc = null;
        PdfConverter pdfconverter = null;
        try {
            pddoc = PDDocument.load(textPDF, password);
            pddoc.setAllSecurityToBeRemoved(true);
            pdfconverter = PdfConverter.getThreadLocalInstance();
            // Page numbers are passed through unchanged; their base and range are left to the
            // converter.
            return pdfconverter.convert(pddoc, pageNums);
        } catch (IOException e) {
            throw new OcrException("failed to ocr text pdf file", e);
        } finally {
            if (pddoc != null) {
                SafeMethods.close(pddoc);
            }
            if (pdfconverter != null) {
                SafeMethods.close(pdfconverter);
            }
        }
    }
}
