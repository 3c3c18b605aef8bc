package daltetec.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import scanclient.model.pdf.PDFiumLibrary;
import scanclient.model.pdf.PdfRenderer_PDFium;

/**
 * Extracts embedded images from PDF pages through PDFium. Call close when all
 * extractions are completed.
 */
class AltPdfExtractor {
    /**
     * Holds either the shared singleton renderer or a renderer this extractor created and owns.
     */
    private final PdfRenderer_PDFium _pdfium;
    /**
     * True only for an owned renderer; documents opened on the shared singleton are left for other
     * users.
     */
    private final boolean _closeDocs;
    private List<File> openFiles = new ArrayList<>();


    /**
     * Carries the file, password and page number for one page. Each extraction call forwards them
     * to the outer extractor's renderer.
     */
    class PageHandle {
        private final int pageNo;
        private final File pdfFile;
        private final String pdfPasswd;

        private PageHandle(File pdfFile, String pdfPasswd, int pageNo) {
            this.pdfFile = pdfFile;
            this.pdfPasswd = pdfPasswd;
            this.pageNo = pageNo;
        }

        BufferedImage getJPXGrayscaleImage(int idx, int page_bpp, int page_type) throws PDFiumLibrary.PDFiumLibraryException {
            return AltPdfExtractor.this.getJPXGrayscaleImage(this, idx, page_bpp, page_type);
        }

        BufferedImage getBinaryImage(int idx, int page_bpp, int page_type) throws PDFiumLibrary.PDFiumLibraryException {
            return AltPdfExtractor.this.getBinaryImage(this, idx, page_bpp, page_type);
        }
    }

    AltPdfExtractor() {
        if (PdfRenderer_PDFium.isUsingSingleton()) {
            _pdfium = PdfRenderer_PDFium.getInstance();
            _closeDocs = false;
        } else {
            _pdfium = new PdfRenderer_PDFium(null);
            _closeDocs = true;
        }
    }

    /**
     * Creates a handle for a page of the pdf. When the renderer is not shared,
     * the file is remembered so that it can be closed in {@link #close()}.
     *
     * @param pdfFile
     * @param pdfPasswd
     * @param pageNo
     * @return
     */
    PageHandle getPageHandle(File pdfFile, String pdfPasswd, int pageNo) {
        try {
            // Files are recorded only for an owned renderer, because close() ignores the list
            // otherwise.
            if (_closeDocs) {
                openFiles.add(pdfFile);
            }
        } catch (PDFiumLibrary.PDFiumLibraryException e) {
            throw passThrough(e);
        }
        return new PageHandle(pdfFile, pdfPasswd, pageNo);
    }


    /**
     * Extract an embedded JPX image from a pdf page as a grayscale image.
     *
     * @return
     * @throws PDFiumLibrary.PDFiumLibraryException
     */
    BufferedImage getJPXGrayscaleImage(PageHandle page, int idx, int page_bpp, int page_type) throws PDFiumLibrary.PDFiumLibraryException {
        return _pdfium.getImageResource(page.pdfFile, page.pdfPasswd,
                page.pageNo, idx, page_bpp,
                page_type, PdfImageInfo.ImageType.JPX);
    }

    BufferedImage getBinaryImage(PageHandle page, int idx, int page_bpp, int page_type) throws PDFiumLibrary.PDFiumLibraryException {
        return _pdfium.getBinary(page.pdfFile, page.pdfPasswd,
                page.pageNo, idx, page_bpp,
                page_type);
    }


    /**
     * Documents are closed only when this extractor owns its renderer. A file handed out for
     * several pages is listed once per handle, so closePdfFile runs once per listing.
     */
    void close() {
        if (_closeDocs) {
            for (File file : openFiles) {
                _pdfium.closePdfFile(file);
            }
        }
    }

    private static PDFiumLibrary.PDFiumLibraryException passThrough(PDFiumLibrary.PDFiumLibraryException e) {
        return e;
    }
}
