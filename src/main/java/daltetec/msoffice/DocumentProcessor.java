package daltetec.msoffice;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.util.List;

/**
 * One opened document (Word, Excel, PowerPoint, Visio or a converted e-mail) that can be
 * converted to PDF and rendered page by page. Page indices are 0-based.
 */
public interface DocumentProcessor
{
    int getPageCount() throws DocumentProcessingException;

    /**
     * Saves all pages as PDF.
     *
     * @return Number of pages in document.
     */
    int toPDF(File dst) throws DocumentProcessingException;

    /**
     * Saves one page as PDF.
     */
    void toPDFPage(File dst, int pageIndex) throws DocumentProcessingException;

    /**
     * Renders a page at the given resolution; when its longer edge would exceed maxSize (if
     * positive) the resolution is lowered to fit.
     */
    PageRenditionBundle renderPage(int pageIndex, int dpi, int maxSize, ColorReduceMode mode)
            throws DocumentProcessingException;

    /**
     * Renders a colour page whose longer edge is maxSize pixels.
     */
    PageRenditionBundle renderThumbnail(int pageIndex, int maxSize) throws DocumentProcessingException;

    /**
     * Renders thumbnails of the given pages (all when null or empty) into the stream.
     *
     * @return <code>false</code> if the stream suspended rendering.
     */
    boolean renderThumbnails(DocProcessor.RenditionStream stream, int maxSize, int[] pages)
            throws DocumentProcessingException;

    /**
     * Page sizes (in inches) of all pages.
     */
    List<RenditionInfo> getRenditionInfos() throws DocumentProcessingException;
}
