/*
 * Converts a document to a temporary PDF the first time any page operation needs it, then answers
 * every DocumentProcessor call from that PDF with PDFBox. The temp file is the only shared state:
 * open converts once, then each call loads and closes its own PDDocument, so the PDF is parsed
 * again on every call. Subclasses supply only convert.
 */
package daltetec.msoffice;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import scanclient.util.FileType;

/**
 * A processor for documents (presentations, drawings) that are converted to PDF once; pages are
 * counted, measured, rendered and extracted from that PDF.
 */
abstract class PdfBackedProcessor implements DocumentProcessor
{
    private final FileType _ft;
    /**
     * Set only after convert returns, so a failed conversion leaves it null and the next call
     * tries again with a new temp file.
     */
    private File _pdf;

    PdfBackedProcessor(final FileType ft)
    {
        _ft = ft;
    }

    /**
     * Converts the whole document to PDF.
     */
    protected abstract void convert(File pdf) throws Exception;

    private PDDocument open() throws DocumentProcessingException
    {
        try
        {
            if (_pdf == null)
            {
                final File pdf = File.createTempFile("msoffice", ".pdf");
                // The file is removed when the JVM exits, not earlier.
                pdf.deleteOnExit();
                convert(pdf);
                _pdf = pdf;
            }
            // Returns a new document each time; every caller here closes it with
            // try-with-resources.
            return PDDocument.load(_pdf);
        }
        catch (final Exception ex)
        {
            throw new DocumentProcessingException("Cannot convert the document to PDF", ex);
        }
    }

    @Override
    public int getPageCount() throws DocumentProcessingException
    {
        try (PDDocument doc = open())
        {
            return doc.getNumberOfPages();
        }
        catch (final IOException ex)
        {
            throw new DocumentProcessingException("Cannot read the document", ex);
        }
    }

    @Override
    public int toPDF(final File dst) throws DocumentProcessingException
    {
        // Counting runs open, so the PDF exists and _pdf is set before the copy.
        final int pages = getPageCount();
        try
        {
            Files.copy(_pdf.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (final IOException ex)
        {
            throw new DocumentProcessingException("Cannot save PDF " + dst, ex);
        }
        return pages;
    }

    @Override
    public void toPDFPage(final File dst, final int pageIndex) throws DocumentProcessingException
    {
        try (PDDocument doc = open(); PDDocument one = new PDDocument())
        {
            // This is not an IOException, so it passes the catch below and leaves any existing dst
            // untouched.
            if (pageIndex < 0 || pageIndex >= doc.getNumberOfPages())
                throw new DocumentProcessingException("No page " + pageIndex);
            one.importPage(doc.getPage(pageIndex));
            one.save(dst);
        }
        catch (final IOException ex)
        {
            // A partly written page file is removed.
            if (dst.exists())
                dst.delete();
            throw new DocumentProcessingException("Cannot save PDF page " + pageIndex, ex);
        }
    }

    @Override
    public PageRenditionBundle renderPage(final int pageIndex, final int dpi, final int maxSize,
            final ColorReduceMode mode) throws DocumentProcessingException
    {
        final List<RenditionInfo> ris = getRenditionInfos();
        if (pageIndex < 0 || pageIndex >= ris.size())
            return new PageRenditionBundle();
        final RenditionInfo ri = ris.get(pageIndex);
        // Only a positive maxSize that either edge at dpi exceeds replaces dpi, with a resolution
        // that ConvUtils.getResForSize derives from the page size in points; an out-of-range page
        // has already returned an empty bundle above.
        if (maxSize > 0 && (ri.calcWidth(dpi) > maxSize || ri.calcHeight(dpi) > maxSize))
            return render(pageIndex, ConvUtils.getResForSize(sizePts(ri), maxSize), mode);
        return render(pageIndex, dpi, mode);
    }

    @Override
    public PageRenditionBundle renderThumbnail(final int pageIndex, final int maxSize)
            throws DocumentProcessingException
    {
        final List<RenditionInfo> ris = getRenditionInfos();
        if (pageIndex < 0 || pageIndex >= ris.size())
            return new PageRenditionBundle();
        // Thumbnails always render in colour, sized from maxSize alone.
        return render(pageIndex, ConvUtils.getResForSize(sizePts(ris.get(pageIndex)), maxSize),
                ColorReduceMode.COLOR);
    }

    @Override
    public boolean renderThumbnails(final DocProcessor.RenditionStream rs, final int maxSize, int[] pages)
            throws DocumentProcessingException
    {
        // Null or empty means pages 0 to count - 1; an empty document then posts nothing and
        // returns true.
        if (pages == null || pages.length == 0)
            pages = IntStream.range(0, getPageCount()).toArray();
        for (final int pageIndex : pages)
        {
            // The stop request is checked before each page is rendered; a false from postRendition
            // also ends the loop, and both cases report false.
            if (rs.queryTerminate() || !rs.postRendition(pageIndex, renderThumbnail(pageIndex, maxSize)))
                return false;
        }
        return true;
    }

    @Override
    public List<RenditionInfo> getRenditionInfos() throws DocumentProcessingException
    {
        final List<RenditionInfo> ris = new ArrayList<>();
        try (PDDocument doc = open())
        {
            for (final PDPage page : doc.getPages())
            {
                final PDRectangle box = page.getCropBox();
                // A page rotated by 90 or 270 degrees shows its crop box sideways, so width and
                // height swap, and points divide by 72 into inches. Example: a 595 x 842 pt box
                // rotated 90 gives 842/72 ≈ 11.69 by 595/72 ≈ 8.26.
                final boolean turned = page.getRotation() % 180 != 0;
                final float w = turned ? box.getHeight() : box.getWidth();
                final float h = turned ? box.getWidth() : box.getHeight();
                final RenditionInfo ri = new RenditionInfo(0, 0, w / 72.0, h / 72.0);
                ri.setFileType(_ft);
                ris.add(ri);
            }
        }
        catch (final IOException ex)
        {
            throw new DocumentProcessingException("Cannot read the document", ex);
        }
        return ris;
    }

    private static PageDimensions sizePts(final RenditionInfo ri)
    {
        return new PageDimensions(ri.getWidthInPt(), ri.getHeightInPt());
    }

    private PageRenditionBundle render(final int pageIndex, final float dpi, final ColorReduceMode mode)
            throws DocumentProcessingException
    {
        final BufferedImage src;
        try (PDDocument doc = open())
        {
            // Renders RGB whatever the mode; render does not check pageIndex, so its callers check
            // it first.
            src = new PDFRenderer(doc).renderImageWithDPI(pageIndex, dpi, ImageType.RGB);
        }
        catch (final IOException ex)
        {
            throw new DocumentProcessingException("Cannot render page " + pageIndex, ex);
        }
        // Drawing onto an image of the type DocProcessor.getBIType picks for mode converts the
        // pixels to that type.
        BufferedImage img = new BufferedImage(src.getWidth(), src.getHeight(), DocProcessor.getBIType(mode));
        final Graphics2D g = img.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        if (mode == ColorReduceMode.BINARY_WITH_DITHERING)
            img = ConvUtils.convertToBinaryDithering(img);
        // Keeps the resolution actually used, which differs from the one requested after a maxSize
        // reduction.
        return new PageRenditionBundle(img, dpi);
    }
}
