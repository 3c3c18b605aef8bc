package daltetec.msoffice;

import com.aspose.slides.exceptions.ArgumentNullException;
import com.aspose.words.License;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

import daltetec.model.release.ImageOutputUtils;

public final class DocProcessor
{
    private static final Logger   LOG                 = LogManager
                                                              .getLogger(DocProcessor.class);

    // life time of cached documents after last access (in minutes.)
    private static final int      CACHE_EXPIRATION_MINS   = 2;

    // number of documents that can be simultaneously open per thread
    private static final int      CACHE_SIZE          = 100;

    private final static String STRINGS[];
    static {
        // each block holds entries made of a length char followed by that many
        // XOR-scrambled chars; the first entry's length is given separately
        final char[] xorKey = { 87, 62, 25, 46, 60, 23, 84 };
        final String[] blocks = { "", "" };
        final int[] firstLengths = { 20, 3 };
        String[] strings = new String[7];
        int index = 0;
        for (int block = 0; block < blocks.length; block++) {
            final String data = blocks[block];
            int chunkLen = firstLengths[block];
            int pos = -1;
            do {
                char[] chars = data.substring(pos + 1, pos + 1 + chunkLen).toCharArray();
                for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                    chars[charIndex] ^= xorKey[charIndex % xorKey.length];
                }
                strings[index++] = new String(chars).intern();
                pos += 1 + chunkLen;
                if (pos < data.length()) {
                    chunkLen = data.charAt(pos);
                }
            } while (pos < data.length());
        }
        STRINGS = strings;
    }

    static
    {
        try
        {

            new License().setLicense(Licenses.get());
            _licWords = true;
            new com.aspose.cells.License().setLicense(Licenses.get());
            _licCells = true;
            new com.aspose.slides.License().setLicense(Licenses.get());
            _licSlides = true;
            new com.aspose.diagram.License().setLicense(Licenses.get());
            _licDiagram = true;
            _licensed = true;

        }
        catch (Exception e)
        {
            LOG.warn(STRINGS[3], e);
            _licensed = false;
        }
    }

    /**
     * This interface describes a callback for receiving page renditions and its
     * errors.
     *
     */
    public interface RenditionStream
    {
        /**
         * Processes a rendered page.
         *
         * @param pageIndex
         *            page index (0-based).
         * @param rendition
         *            rendition of the page.
         * @return <code>true</code> to let pages rendered normally,
         *         <code>false</code> to suspend rendering.
         */
        boolean postRendition(int pageIndex, PageRenditionBundle rendition)
                ;

        /**
         * Queries if pending rendition to be rendered should be terminated.
         *
         * @return <code>true</code> if pending rendition to be terminated.
         */
        boolean queryTerminate();


    }

    /**
     * One factory per thread.
     */
    private final static ThreadLocal<ProcessorFactory>                       _tlFactory;

    private static final WeakHashMap<Thread, ProcessorFactory> _allFactories = new WeakHashMap<>();

    private static boolean _licensed;
    private static boolean _licWords;
    private static boolean _licCells;
    private static boolean _licSlides;
    private static boolean _licDiagram;
    private static boolean _licMail;

    static
    {
        _tlFactory = new ThreadLocal<ProcessorFactory>() {
            @Override
            protected ProcessorFactory initialValue()
            {
                final ProcessorFactory pf = new ProcessorFactory(
                        CACHE_SIZE, CACHE_EXPIRATION_MINS);
                synchronized (_allFactories) {
                    _allFactories.put(Thread.currentThread(), pf);
                }
                return pf;
            }
        };
    }

    public DocProcessor()
    {
        // do nothing.
    }

    /**
     * Tries to open a document to check its validity
     *
     * @param doc
     *            Document file.
     * @param inType
     *            Its file type.
     * @param password
     *            Password to open encypted documents or <code>null</code> to
     *            process non-encrypted documents.
     * @throws DocumentProcessingException
     *             if error occurred while loading the document.
     */
    public void tryOpen(final File doc, final FileType inType, final String password)
            throws DocumentProcessingException
    {
        _tlFactory.get().getProcessor(doc, password, inType);
    }

    /**
     * Renders specified document all pages into PDF representation and persists
     * it as the given file.
     *
     * @param doc
     *            Document file, its type detected from its content.
     * @param password
     *            Password to open encypted documents or <code>null</code> to
     *            process non-encrypted documents.
     * @param pdf
     *            Where to save PDF file.
     * @return Number of pages in document.
     * @throws DocumentProcessingException
     *             if error occurred while rendering.
     */
    public int getDocAsPDF(final File doc, final String password, final File pdf)
            throws DocumentProcessingException
    {
        try
        {
            return getDocAsPDF(doc, FileType.detect(doc), password, pdf);
        }
        catch (final IOException e)
        {
            throw new DocumentProcessingException(doc.getName(), e);
        }
    }

    /**
     * Renders specified document all pages into PDF representation and persists
     * it as the given file.
     *
     * @param doc
     *            Document file.
     * @param inType
     *            Its file type.
     * @param password
     *            Password to open encypted documents or <code>null</code> to
     *            process non-encrypted documents.
     * @param pdf
     *            Where to save PDF file.
     * @return Number of pages in document.
     * @throws DocumentProcessingException
     *             if error occurred while rendering.
     */
    public int getDocAsPDF(final File doc, final FileType inType, final String password,
            final File pdf) throws DocumentProcessingException
    {
        final DocumentProcessor processor = _tlFactory.get()
                .getProcessor(doc, password, inType);
        return processor.toPDF(pdf);
    }

    /**
     * Renders specified document all pages into PDF representation and persists
     * it as the given file.
     *
     * @param docstream
     *            Input stream to the document file.
     * @param type
     *            Document type.
     * @param password
     *            Password to open encypted documents or <code>null</code> to
     *            process non-encrypted documents.
     * @param pdf
     *            Where to save PDF file.
     * @return Number of pages in document.
     * @throws DocumentProcessingException
     *             if error occurred while rendering.
     */
    public int getDocAsPDF(final InputStream docstream, final FileType type, final String password,
            final File pdf) throws DocumentProcessingException
    {
        final DocumentProcessor processor = getProcessor(type, docstream, password);
        return processor.toPDF(pdf);
    }

    /**
     *
     * @param doc
     *            document file.
     * @param inType
     *            file type.
     * @param password
     *            opening password for a password-protected Office file or
     *            <code>null</code>.
     * @param maxBoundingWidth
     *            maximum bounding with.
     * @param maxBoundingHeight
     *            maximum bounding height.
     * @return Page rendition bundle.
     * @throws DocumentProcessingException
     *             if fails to render the specified document.
     */
    public PageRenditionBundle getThumbnailRendition(final File doc, final FileType inType,
            final String password, final int maxBoundingWidth, final int maxBoundingHeight)
            throws DocumentProcessingException
    {
        final DocumentProcessor processor = _tlFactory.get()
                .getProcessor(doc, password, inType);
        return processor.renderThumbnail(0, Math.min(maxBoundingWidth, maxBoundingHeight));
    }

    /**
     *
     * @param docstream
     *            document stream.
     * @param type
     *            document type.
     * @param password
     *            opening password for a password-protected Office file or
     *            <code>null</code>.
     * @param maxBoundingWidth
     *            maximum bounding with.
     * @param maxBoundingHeight
     *            maximum bounding height.
     * @return Page rendition bundle.
     * @throws DocumentProcessingException
     *             if fails to render the specified document.
     */
    public PageRenditionBundle getThumbnailRendition(final InputStream docstream,
            final FileType type, final String password, final int maxBoundingWidth,
            final int maxBoundingHeight) throws DocumentProcessingException
    {
        final DocumentProcessor processor = getProcessor(type, docstream, password);
        return processor.renderThumbnail(0, Math.min(maxBoundingWidth, maxBoundingHeight));
    }

    /**
     *
     * @param doc
     *            document file.
     * @param inType
     *            file type.
     * @param password
     *            opening password for a password-protected Office file or
     *            <code>null</code>.
     * @param pageIndex
     *            0-based page index.
     * @param maxBoundingWidth
     *            maximum bounding with.
     * @param maxBoundingHeight
     *            maximum bounding height.
     * @param crm
     *            color reduction method bundled in rendition.
     * @return Page rendition bundle.
     * @throws DocumentProcessingException
     *             if fails to render the specified document.
     */
    public PageRenditionBundle getPageRendition(final File doc, final FileType inType,
            final String password, final int pageIndex, final int maxBoundingWidth,
            final int maxBoundingHeight, final ColorReduceMode crm)
            throws DocumentProcessingException
    {
        final DocumentProcessor processor = _tlFactory.get()
                .getProcessor(doc, password, inType);
        return processor.renderPage(pageIndex, maxBoundingWidth,
                maxBoundingHeight, crm);
    }

    /**
     *
     * @param docstream
     *            InputStream to document.
     * @param type
     *            document type.
     * @param password
     *            opening password for a password-protected Office file or
     *            <code>null</code>.
     * @param pageIndex
     *            0-based page index.
     * @param maxBoundingWidth
     *            maximum bounding with.
     * @param maxBoundingHeight
     *            maximum bounding height.
     * @param crm
     *            color reduction method bundled in rendition.
     * @return Page rendition bundle.
     * @throws DocumentProcessingException
     *             if fails to render the specified document.
     */
    public PageRenditionBundle getPageRendition(final InputStream docstream,
            final FileType type, final String password, final int pageIndex,
            final int maxBoundingWidth, final int maxBoundingHeight, final ColorReduceMode crm)
            throws DocumentProcessingException
    {
        final DocumentProcessor processor = getProcessor(type, docstream, password);
        return processor.renderPage(pageIndex, maxBoundingWidth,
                maxBoundingHeight, crm);
    }

    /**
     * Renders a particular page from the document into PDF representation and
     * persists it as the given file.
     *
     * @param doc
     *            document file.
     * @param inType
     *            file type.
     * @param password
     *            opening password for a password-protected Office file or
     *            <code>null</code>.
     * @param pageIndex
     *            0-based page index.
     * @param pdf
     *            file to receive PDF.
     * @throws DocumentProcessingException
     *             if fails to render the specified page.
     */
    public void getPageAsPDF(final File doc, final FileType inType, final String password,
            final int pageIndex, final File pdf) throws DocumentProcessingException
    {
        final DocumentProcessor processor = _tlFactory.get()
                .getProcessor(doc, password, inType);
        processor.toPDFPage(pdf, pageIndex);
    }

    /**
     * Gets a list of available rendition types in descending order.
     *
     * @param doc
     *            document file.
     * @param inType
     *            file type.
     * @param password
     *            opening password for a password-protected Office file or
     *            <code>null</code>.
     * @return A list of available rendition types in descending order.
     * @throws DocumentProcessingException
     *             if fails to render the specified document.
     */
    public List<RenditionInfo> getRenditionInfos(final File doc, final FileType inType,
            final String password) throws DocumentProcessingException
    {
        final DocumentProcessor processor = _tlFactory.get()
                .getProcessor(doc, password, inType);
        return processor.getRenditionInfos();
    }

    /**
     * Gets a list of available rendition types in descending order.
     *
     * @param docstream
     *            InputStream to document.
     * @param type
     *            document type.
     * @param password
     *            opening password for a password-protected Office file or
     *            <code>null</code>.
     * @return A list of available rendition types in descending order.
     * @throws DocumentProcessingException
     *             if fails to render the specified document.
     */
    public List<RenditionInfo> getRenditionInfos(final InputStream docstream,
            final FileType type, final String password) throws DocumentProcessingException
    {
        final DocumentProcessor processor = getProcessor(type, docstream, password);
        return processor.getRenditionInfos();
    }

    /**
    * Performs pending maintenance on this thread's document cache.
    */
    public void cacheCleanUp()
    {
        _tlFactory.get()._aio_cache.cleanUp();
    }

    /**
    * Performs pending maintenance on the document caches of all factories.
    */
    public static void cacheCleanUpAll()
    {
        synchronized (_allFactories) {
            _allFactories.values().stream().filter(pf -> pf != null)
                    .forEachOrdered(pf -> pf._aio_cache.cleanUp());
        }
    }

    /**
     * Clears all instantiated documents from this thread's cache.
     */
    public void cacheInvalidate()
    {
        _tlFactory.get()._aio_cache.invalidateAll();
    }

    /**
     * Clears all instantiated documents from the caches of all factories.
     */
    public static void cacheInvalidateAll()
    {
        synchronized (_allFactories) {
            _allFactories.values().stream().filter(pf -> pf != null)
                    .forEachOrdered(pf -> pf._aio_cache.invalidateAll());
        }
    }

    /**
     *
     * @param doc
     *            document file.
     */
    public void cacheInvalidate(final File doc)
    {
        _tlFactory.get()._aio_cache.invalidate(new DocFD(doc, null, null));
    }

    /**
     * @param t
     *            file type.
     * @return <code>true</code> if this processor can handle given file type.
     */
    public static boolean canHandle(final FileType t)
    {
        switch (t)
        {
        case DOC:
        case DOCX:
        case XLS:
        case XLSX:
        case PPT:
        case PPTX:
        case VSD:
        case VSDX:
            return true;

        default:
            return false;
        }
    }

    /**
     * @param crm
     *            color reduction of a rendition.
     * @return BufferedImage type pages are rendered into for that reduction; dithered binary
     *         pages are rendered gray and dithered afterwards.
     */
    static int getBIType(final ColorReduceMode crm)
    {
        switch (crm)
        {
        case GRAY:
        case BINARY_WITH_DITHERING:
            return BufferedImage.TYPE_BYTE_GRAY;
        case BINARY_WITHOUT_DITHERING:
            return BufferedImage.TYPE_BYTE_BINARY;
        default:
            return BufferedImage.TYPE_INT_RGB;
        }
    }

    /**
     *
     * @return <code>true</code> iff this package is licensed to process
     *         documents.
     */
    static boolean isLicensed()
    {
        return _licensed;
    }

    private DocumentProcessor getProcessor(final FileType t,
            final InputStream docstream, final String password) throws DocumentProcessingException
    {
        switch (t)
        {
        case DOC:
        case DOCX:
            return new MSWordProcessor(docstream, password, t);

        case XLS:
        case XLSX:
            return new MSExcelProcessor(docstream, password, t);

        case PPT:
        case PPTX:
            return new MSPowerPointProcessor(docstream, password, t);

        case VSD:
        case VSDX:
            return new MSVisioProcessor(docstream, t);

        default:
            throw new DocumentProcessingException(STRINGS[2]
                    + t);
        }
    }

    /**
     * Write a BufferedImage to a File.
     *
     * @param fileName
     *            path of the file to write.
     * @param image
     *            image to write.
     * @param iformat
     *            image format.
     * @throws DocumentProcessingException
     *             if the format is not supported or writing fails.
     * @throws IOException
     */
    @Deprecated
    private static void saveImage(final String fileName, final BufferedImage image,
            final ImageOutputUtils.ImageFormat iformat)
    throws DocumentProcessingException, IOException
    {
        try (final FileOutputStream fos = new FileOutputStream(fileName))
        {
            switch (iformat)
            {
            case JPEG:
            {
                ImageIO.write(image, STRINGS[4], fos);
                return;
            }
            case PNG:
            {
                ImageIO.write(image, STRINGS[6], fos);
                return;
            }
            case TIFF:
            {
                ImageIO.write(image, STRINGS[5], fos);
                return;
            }

            default:
                throw new DocumentProcessingException(String.format(
                        STRINGS[1], iformat));
            }
        }
        catch (final IOException e)
        {
            throw new DocumentProcessingException(STRINGS[0], e);
        }

    }

    /**
     * 1-1 mapping of factory to threads.
     */
    private static class ProcessorFactory
    {
        /**
         * Constructs a factory.
         *
         * @param size
         *            max number of documents that can be simultaneously open.
         * @param minsExpiration
         *            time to termination.
         */
        private ProcessorFactory(final int size, final int minsExpiration)
        {
            this._aio_cache = CacheBuilder.newBuilder()
                    .maximumSize(size)
                    .expireAfterAccess(minsExpiration,
                            TimeUnit.MINUTES)
                    .build(new CacheLoader<DocFD, DocumentProcessor>() {
                        @Override
                        public DocumentProcessor load(final DocFD fd)
                                throws DocumentProcessingException
                        {
                            return mkProcessor(fd._f, fd._t, fd._p);
                        }
                    });
        }

        /**
         * Fetch from factory.
         *
         * @param d
         *            document file.
         * @param p
         *            password or <code>null</code>.
         * @param t
         *            file type.
         * @return Cached or newly created processor.
         * @throws DocumentProcessingException
         */
        DocumentProcessor getProcessor(final File d, final String p, final FileType t)
                throws DocumentProcessingException
        {
            // null argument check
            if(t == null)
             throw new DocumentProcessingException(STRINGS[2]
                    ,new ArgumentNullException(STRINGS[1]));

            // an empty password is treated as no password
            final String pwd = p == null || p.isEmpty() ? null : p;
            final LoadingCache<DocFD, DocumentProcessor> aio_cache = _aio_cache;

            try
            {
                return aio_cache.get(new DocFD(d, pwd, t));
            }
            catch (final ExecutionException e)
            {
                throw new DocumentProcessingException(STRINGS[0]
                        + d.getName(), e);
            }
        }

        private static DocumentProcessor mkProcessor(final File docIn, final FileType t,
                String pwd)
                throws DocumentProcessingException
        {
            final DocumentProcessor dp;
            final File absDoc;

            absDoc = docIn.getAbsoluteFile();

            switch (t)
            {
            case DOC:
            case DOCX:
                dp = new MSWordProcessor(absDoc, pwd, t);
                break;

            case XLS:
            case XLSX:
                dp = new MSExcelProcessor(absDoc, pwd, t);
                break;

            case PPT:
            case PPTX:
                dp = new MSPowerPointProcessor(absDoc, pwd, t);
                break;

            case VSD:
            case VSDX:
                dp = new MSVisioProcessor(absDoc, t);
                break;

            default:
                throw new DocumentProcessingException(
                        STRINGS[3] + t);
            }

            return dp;
        }

        // one factory per thread, so its cache is that thread's, and the all-threads methods reach it
        private final LoadingCache<DocFD, DocumentProcessor> _aio_cache;

        private final static String STRINGS[];
        static {
            // same layout as the outer class's strings, with another key
            final char[] xorKey = { 13, 20, 99, 108, 104, 51, 53 };
            final String[] blocks = { "", "" };
            final int[] firstLengths = { 32, 31 };
            String[] strings = new String[4];
            int index = 0;
            for (int block = 0; block < blocks.length; block++) {
                final String data = blocks[block];
                int chunkLen = firstLengths[block];
                int pos = -1;
                do {
                    char[] chars = data.substring(pos + 1, pos + 1 + chunkLen).toCharArray();
                    for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                        chars[charIndex] ^= xorKey[charIndex % xorKey.length];
                    }
                    strings[index++] = new String(chars).intern();
                    pos += 1 + chunkLen;
                    if (pos < data.length()) {
                        chunkLen = data.charAt(pos);
                    }
                } while (pos < data.length());
            }
            STRINGS = strings;
        }
    }
}
