/*
 * Wraps one Aspose.Words Document and serves page counts, whole-document and single-page PDF
 * export, raster page renders, thumbnails and per-page size records from it. The File constructor
 * only stores its arguments, and the first public call loads the document through init(). The
 * InputStream and Document constructors load straight away, so later init() calls return at once.
 * The page count is read once when the document is loaded, and every page check compares against
 * that cached value. PageInfo objects are cached per index in _pageInfos and reused by each
 * rendering path, and the size records are built once into _sizes.
 */
package daltetec.msoffice;

import com.aspose.slides.exceptions.ArgumentOutOfRangeException;
import com.aspose.words.Document;
import com.aspose.words.LoadOptions;
import com.aspose.words.PageInfo;
import com.aspose.words.PdfSaveOptions;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

class MSWordProcessor implements DocumentProcessor {
    private static final Logger LOG = LogManager.getLogger(MSWordProcessor.class);
    /**
     * Strings filled once by the static initializer; each index is used only as the text of an
     * exception thrown further down.
     */
    private static final String[] messages;

    // Decodes the message table: length-prefixed chunks, each XOR-ed with a 7-value key.
    static {
        String[] decoded = new String[10];
        int count = 0;
        String[] packed = {"", ""};
        char[] firstLengths = {'"', '\u0017'};
        for (int p = 0; p < packed.length; p++) {
            String data = packed[p];
            int chunkLength = firstLengths[p];
            int pos = 0;
            while (true) {
                decoded[count++] = decode(data.substring(pos, pos + chunkLength));
                pos += chunkLength;
                if (pos >= data.length())
                    break;
                chunkLength = data.charAt(pos);
                pos++;
            }
        }
        messages = decoded;
    }

    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 43;
                    break;
                case 4:
                    key = 85;
                    break;
                case 5:
                    key = 37;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private File _file;
    private String _password;
    private FileType _ft;
    /**
     * Set to true only after a document has loaded and its page count has been read, so a failed
     * load leaves it false and the next public call tries the load again.
     */
    private boolean _inited;
    private Document _doc;
    private int _pageCount;
    /**
     * Built on the first getRenditionInfos call and kept for the object's lifetime.
     */
    private ArrayList<RenditionInfo> _sizes;
    /**
     * Cache of Aspose PageInfo objects keyed by page index, filled on demand by getPageInfo.
     */
    private Map<Integer, PageInfo> _pageInfos = new HashMap<>();

    /**
     * Does no I/O here, so a missing or unreadable file is reported only on the first public call.
     */
    MSWordProcessor(File file, String password, FileType ft) {
        _file = file;
        _password = password;
        _ft = ft;
    }

    /**
     * Reads the stream immediately, so the caller may close it once this returns.
     */
    MSWordProcessor(InputStream src, String password, FileType ft) throws DocumentProcessingException {
        _ft = ft;
        preInit(src, password);
    }

    public MSWordProcessor(Document doc) throws DocumentProcessingException {
        _doc = doc;
        initFromDoc();
    }

    /**
     * Every public method calls this first; the catch wraps any load error, including the
     * DocumentProcessingException thrown by initFromDoc, in a new DocumentProcessingException.
     */
    private void init() throws DocumentProcessingException {
        if (_inited) return;

        try {
            LoadOptions loadOptions = new LoadOptions(_password);
            _doc = new Document(_file.getAbsolutePath(), loadOptions);
            initFromDoc();
        } catch (Exception ex) {
            throw new DocumentProcessingException(messages[1], ex);
        }

        _inited = true;
    }

    private void preInit(InputStream stream, String password) throws DocumentProcessingException {
        try {
            _password = password;
            LoadOptions loadOptions = new LoadOptions(_password);
            _doc = new Document(stream, loadOptions);
            initFromDoc();
        } catch (Exception ex) {
            throw new DocumentProcessingException(messages[8], ex);
        }

        _inited = true;
    }

    /**
     * Used by all three load paths; a document whose page count cannot be computed is reported as
     * a failed load.
     */
    private void initFromDoc() throws DocumentProcessingException {
        try {
            readPageCount();
        } catch (Exception ex) {
            throw new DocumentProcessingException(messages[0], ex);
        }
        _inited = true;
    }

    private void readPageCount() throws Exception {
        _pageCount = _doc.getPageCount();
    }

    @Override
    public int getPageCount() throws DocumentProcessingException {
        init();
        return _pageCount;
    }

    @Override
    public int toPDF(File dst) throws DocumentProcessingException {
        init();

        try {
            PdfSaveOptions pdfOptions = new PdfSaveOptions();

            pdfOptions.setSaveFormat(40);
            pdfOptions.setCompliance(3);
            try {
                _doc.save(dst.getAbsolutePath(), pdfOptions);
            } catch (Exception ex) {
                throw new DocumentProcessingException(messages[5], ex);
            }

            return _pageCount;
        } catch (DocumentProcessingException e) {
            // Removes a partly written output so that a failed save leaves no file behind at dst.
            if (dst.exists())
                dst.delete();
            throw e;
        }
    }

    @Override
    public void toPDFPage(File dst, int pageIndex) throws DocumentProcessingException {
        init();

        // Only the upper bound is checked here, against the cached page count.
        if (!pageExists(pageIndex))
            throw new DocumentProcessingException(messages[2] + pageIndex);

        try {
            PdfSaveOptions pdfOptions = new PdfSaveOptions();

            pdfOptions.setSaveFormat(40);
            pdfOptions.setCompliance(3);
            // Page index and count of 1 restrict the save to the one requested page.
            pdfOptions.setPageIndex(pageIndex);
            pdfOptions.setPageCount(1);

            try {
                _doc.save(dst.getAbsolutePath(), pdfOptions);
            } catch (Exception ex) {
                throw new DocumentProcessingException(messages[4], ex);
            }
        } catch (DocumentProcessingException e) {
            if (dst.exists())
                dst.delete();
            throw e;
        }
    }

    @Override
    public PageRenditionBundle renderPage(final int pageIndex, final int dpi, final int maxSize, ColorReduceMode mode) throws DocumentProcessingException {
        init();
        if (!pageExists(pageIndex))
            return new PageRenditionBundle();
        final PageInfo pageInfo = getPageInfo(pageIndex);
        final Dimension sizeInPixels = pageInfo.getSizeInPixels(1.0F, dpi);
        if (maxSize > 0 && (sizeInPixels.width > maxSize || sizeInPixels.height > maxSize)) {
            // The resolution is recomputed from the page size so that the image fits within
            // maxSize.
            return getDocPageImageDpi(pageIndex, WordsUtils.getResForSize(pageInfo, maxSize), mode);
        } else
            return getDocPageImageDpi(pageIndex, dpi, mode);
    }

    @Override
    public PageRenditionBundle renderThumbnail(int pageIndex, int maxWidth) throws DocumentProcessingException {
        init();
        if (!pageExists(pageIndex))
            return new PageRenditionBundle();
        PageInfo pageInfo = getPageInfo(pageIndex);
        // Thumbnails are always rendered in colour, at the resolution WordsUtils.getResForSize
        // gives for maxWidth.
        return getDocPageImageDpi(pageIndex, WordsUtils.getResForSize(pageInfo, maxWidth), ColorReduceMode.COLOR);
    }

    @Override
    public boolean renderThumbnails(DocProcessor.RenditionStream renditionStream, int maxWidth, int[] pages) throws DocumentProcessingException {
        init();
        boolean success = true;
        // A null or empty page array means every page, in index order.
        if (pages == null || pages.length == 0)
            pages = getAllPages();
        for (int pageIndex : pages) {
            // An index past the end still posts an empty bundle; a false return from the stream
            // stops the loop and becomes the method's result.
            success = renditionStream.postRendition(pageIndex, renderThumbnail(pageIndex, maxWidth));
            if (!success)
                break;
        }
        return success;
    }

    @Override
    public List<RenditionInfo> getRenditionInfos() throws DocumentProcessingException {
        init();
        if (_sizes == null) {
            _sizes = new ArrayList<>(_pageCount);
            for (int i = 0; i < _pageCount; i++) {
                final PageInfo pageInfo = getPageInfo(i);
                // Dividing points by 72 gives inches, so a 612 by 792 point page is recorded as
                // 8.5 by 11.
                RenditionInfo sizes = new RenditionInfo(0, 0, pageInfo.getWidthInPoints() / 72.0F, pageInfo.getHeightInPoints() / 72.0F);
                sizes.setFileType(_ft);
                _sizes.add(sizes);
            }
        }
        // A new list on each call, so callers cannot change the cached list, though the
        // RenditionInfo elements themselves are shared.
        return new ArrayList<>(_sizes);
    }

    private PageRenditionBundle getDocPageImageDpi(int pageIndex, float res, ColorReduceMode mode) throws DocumentProcessingException {
        if (!pageExists(pageIndex))
            return new PageRenditionBundle();
        PageInfo pageInfo = getPageInfo(pageIndex);
        final Dimension sizeInPixels = pageInfo.getSizeInPixels(1.0F, res);
        // The image type comes from the colour mode, so the page is drawn straight into a buffer
        // of that type.
        BufferedImage image = new BufferedImage((int) sizeInPixels.getWidth(), (int) sizeInPixels.getHeight(), DocProcessor.getBIType(mode));
        try {
            render(image, pageIndex);
        } catch (Exception ex) {
            throw new DocumentProcessingException(messages[9], ex);
        }
        // Dithering runs on the finished render and replaces the image it was given.
        if (mode == ColorReduceMode.BINARY_WITH_DITHERING)
            image = ConvUtils.convertToBinaryDithering(image);
        return new PageRenditionBundle(image, res);
    }

    private PageInfo getPageInfo(int pageIndex) throws DocumentProcessingException {
        // Indexes past the end raise Aspose's ArgumentOutOfRangeException, not
        // DocumentProcessingException.
        if (pageIndex >= _pageCount)
            throw new ArgumentOutOfRangeException(messages[6], messages[7] + pageIndex);

        PageInfo pi = _pageInfos.get(pageIndex);
        if (pi == null) {
            try {
                pi = _doc.getPageInfo(pageIndex);
            } catch (Exception ex) {
                throw new DocumentProcessingException(messages[3], ex);
            }
            _pageInfos.put(pageIndex, pi);
        }
        return pi;
    }

    private boolean pageExists(int pageIndex) {
        if (pageIndex < _pageCount)
            return true;
        else
            return false;
    }

    private void render(BufferedImage img, int pageIndex) throws Exception {
        Graphics2D g2d = img.createGraphics();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // A new BufferedImage starts with every pixel zeroed, so without this clear, areas the
            // page leaves undrawn would come out black or transparent rather than white.
            g2d.setBackground(Color.WHITE); // doc page background color
            // clear background
            g2d.clearRect(0, 0, img.getWidth(), img.getHeight());
            // Scales the page to fill the whole image from the top-left corner.
            _doc.renderToSize(pageIndex, g2d, 0.0F, 0.0F, img.getWidth(), img.getHeight());
        } finally {
            if (g2d != null) {
                g2d.dispose();
            }
        }
    }

    private int[] getAllPages() throws DocumentProcessingException {
        // For a page count of 3 this returns {0, 1, 2}; for a page count of 0 it returns an empty
        // array.
        return IntStream.range(0, _pageCount).toArray();
    }
}
