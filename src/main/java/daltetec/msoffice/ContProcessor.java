package daltetec.msoffice;

import com.aspose.words.License;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

public class ContProcessor {
    private static final Logger LOG = LogManager.getLogger(ContProcessor.class);

    private static final int CACHE_EXPIRATION_MINS = 2;
    private static final int CACHE_SIZE = 100;

    private static boolean _licensed, _licWords, _licMail;

    static {
        final String msg = "";
        try {
            new License().setLicense(LicenseHolder.get());
            _licWords = true;
            new com.aspose.email.License().setLicense(LicenseHolder.get());
            _licMail = true;
            _licensed = true;
        } catch (Exception e) {
            LOG.warn(msg, e);
            _licensed = false;
        }
    }

    static boolean isLicensed() {
        return _licensed;
    }

    public static boolean canHandle(final FileType ft) {
        switch (ft) {
            case EML:
            case MSG:
                return true;
        }
        return false;
    }
    
    public void tryOpen(final File inFile, final FileType ft, String password, PaginationOptions paginationOptions) throws DocumentProcessingException {
        GeneratorFactory factory = _tlFactory.get();
        factory.getGenerator(inFile, password, ft).getDocumentProcessor(paginationOptions);
    }

    private static final WeakHashMap<Thread, GeneratorFactory> _allFactories = new WeakHashMap<>();
    private static final ThreadLocal<GeneratorFactory> _tlFactory = new ThreadLocal<GeneratorFactory>() {
        @Override
        protected GeneratorFactory initialValue() {
            GeneratorFactory factory = new GeneratorFactory(CACHE_SIZE, CACHE_EXPIRATION_MINS);
            synchronized (_allFactories) {
                _allFactories.put(Thread.currentThread(), factory);
            }
            return factory;
        }
    };

    /**
     * Takes a document and converts it as a whole into a PDF.
     *
     * @param inFile             input document where all pages are to be converted into a PDF. Must not be null.
     * @param ft                 type of the file provided.
     * @param password           password to open the document internally.
     * @param outFile            a file where the PDF output will be stored. Must not be null.
     * @param paginationOptions  a POJO that hold per-batch settings for document pagination.
     * @return the number of pages in the document.
     * @throws DocumentProcessingException    if the document cannot be processed.
     */
    public int getDocAsPDF(File inFile, FileType ft, String password, File outFile, PaginationOptions paginationOptions)
            throws DocumentProcessingException {
        GeneratorFactory factory = _tlFactory.get();
        ContentGenerator contentGenerator = factory.getGenerator(inFile, password, ft);
        DocumentProcessor docProc = contentGenerator.getDocumentProcessor(paginationOptions);
        return docProc.toPDF(outFile);
    }

    /**
     * Takes a document page with the given index and converts it into a PDF.
     *
     * @param inFile             input document. Must not be null.
     * @param ft                 type of the file provided.
     * @param password           password to open the document internally.
     * @param outFile            a file where the PDF output will be stored. Must not be null.
     * @param paginationOptions  a POJO that hold per-batch settings for document pagination.
     * @param pageIndex          the index of the page to convert.
     * @throws DocumentProcessingException    if the document cannot be processed.
     */
    public void getPageAsPDF(File inFile, FileType ft, String password, int pageIndex, File outFile, PaginationOptions paginationOptions)
            throws DocumentProcessingException {
        GeneratorFactory factory = _tlFactory.get();
        ContentGenerator contentGenerator = factory.getGenerator(inFile, password, ft);
        DocumentProcessor docProc = contentGenerator.getDocumentProcessor(paginationOptions);
        docProc.toPDFPage(outFile, pageIndex);
    }

    /**
     * Takes a document page with the given index and converts it into a pixel image representation.
     *
     * @param inFile             input document. Must not be null.
     * @param ft                 type of the file provided.
     * @param password           password to open the document internally.
     * @param pageIndex          the index of the page to convert.
     * @param imgWidth           the target image width.
     * @param imgHeight          the target image height.
     * @param colorReductionMode the color reduction applied to the rendition.
     * @param paginationOptions  a POJO that hold per-batch settings for document pagination.
     * @throws DocumentProcessingException    if the document cannot be processed.
     */
    public PageRenditionBundle getPageRendition(File inFile, FileType ft, String password, int pageIndex
            , int imgWidth, int imgHeight, ColorReduceMode colorReductionMode, PaginationOptions paginationOptions)
            throws DocumentProcessingException {
        GeneratorFactory factory = _tlFactory.get();
        ContentGenerator contentGenerator = factory.getGenerator(inFile, password, ft);
        DocumentProcessor docProc = contentGenerator.getDocumentProcessor(paginationOptions);
        return docProc.renderPage(pageIndex, imgWidth, imgHeight, colorReductionMode);
    }

    /**
     * Takes a document page with the given index and converts it into a thumbnail image representation.
     *
     * @param inFile             input document. Must not be null.
     * @param ft                 type of the file provided.
     * @param password           password to open the document internally.
     * @param pageIndex          the index of the page to convert.
     * @param size               the target thumbnail size.
     * @param paginationOptions  a POJO that hold per-batch settings for document pagination.
     * @throws DocumentProcessingException    if the document cannot be processed.
     */
    public PageRenditionBundle getThumbnailRendition(File inFile, FileType ft, String password, int pageIndex, int size, PaginationOptions paginationOptions)
            throws DocumentProcessingException {
        GeneratorFactory factory = _tlFactory.get();
        ContentGenerator contentGenerator = factory.getGenerator(inFile, password, ft);
        DocumentProcessor docProc = contentGenerator.getDocumentProcessor(paginationOptions);
        return docProc.renderThumbnail(pageIndex, size);
    }

    /**
     * Returns information about potential renditions of the document.
     * @param inFile             input document. Must not be null.
     * @param ft                 type of the file provided.
     * @param password           password to open the document internally.
     * @param paginationOptions  a POJO that hold per-batch settings for document pagination.
     * @return                   rendition info objects.
     */
    public List<RenditionInfo> getRenditionInfos(File inFile, FileType ft, String password, PaginationOptions paginationOptions)
            throws DocumentProcessingException {
        GeneratorFactory factory = _tlFactory.get();
        ContentGenerator contentGenerator = factory.getGenerator(inFile, password, ft);
        DocumentProcessor docProc = contentGenerator.getDocumentProcessor(paginationOptions);
        return docProc.getRenditionInfos();
    }

    public void cacheCleanUp() {
        _tlFactory.get()._aio_cache.cleanUp();
    }

    public static void cacheCleanUpAll() {
        synchronized (_allFactories) {
            _allFactories.values().stream().filter(factory -> factory != null)
                    .forEachOrdered(factory -> factory._aio_cache.cleanUp());
        }
    }

    public void cacheInvalidate() {
        _tlFactory.get()._aio_cache.invalidateAll();
    }

    public static void cacheInvalidateAll() {
        synchronized (_allFactories) {
            _allFactories.values().stream().filter(factory -> factory != null)
                    .forEachOrdered(factory -> factory._aio_cache.invalidateAll());
        }
    }

    public void cacheInvalidate(File inFile) {
        _tlFactory.get()._aio_cache.invalidate(new DocFD(inFile, null, null));
    }

    private static class GeneratorFactory {
        // one factory per thread, so its cache is that thread's, and the all-threads methods reach it
        private final LoadingCache<DocFD, ContentGenerator> _aio_cache;

        private GeneratorFactory(final int cacheSize, final int expirationMins) {
            _aio_cache = CacheBuilder.newBuilder()
                    .maximumSize(cacheSize)
                    .expireAfterAccess(expirationMins, TimeUnit.MINUTES)
                    .build(new CacheLoader<DocFD, ContentGenerator>() {
                               @Override
                               public ContentGenerator load(DocFD key) throws DocumentProcessingException {
                                   return GeneratorFactory.mkProcessor(key._f, key._t, key._p);
                               }
                           }
                    );
        }

        ContentGenerator getGenerator(File inFile, String password, FileType ft)
                throws DocumentProcessingException {
            if (ft == null) {
                throw new DocumentProcessingException(messages[2], new IllegalArgumentException(messages[3]));
            }
            if (password != null && password.isEmpty()) {
                password = null;
            }
            final LoadingCache<DocFD, ContentGenerator> _cache = _aio_cache;
            try {
                return _cache.get(new DocFD(inFile, password, ft));
            } catch (ExecutionException e) {
                throw new DocumentProcessingException(messages[0] + inFile.getName(), e);
            }
        }

        private static ContentGenerator mkProcessor(File file, FileType type, String password) throws DocumentProcessingException {
            file = file.getAbsoluteFile();
            ContentGenerator cont;
            switch (type) {
                case MSG: {
                    cont = new MsgProcGenerator(file);
                    break;
                }
                case EML: {
                    cont = new EmlProcGenerator(file);
                    break;
                }
                default: {
                    throw new DocumentProcessingException(messages[1] + type);
                }
            }

            return cont;
        }

        private static final String[] messages = {
                "",
                "",
                "",
                ""
        }; // index-bound array
    }
}
