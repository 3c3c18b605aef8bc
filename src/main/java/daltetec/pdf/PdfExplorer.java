/*
 * Opens a PDF file with PDFBox and answers questions about the document and its pages: size,
 * rotation, images, text, annotations, form widgets, signatures, attachments and XFA. The
 * constructor loads the document once and copies every page into a list, so all page methods work
 * by zero-based index on that list. Document-wide answers are computed on first call and kept in
 * nullable Boolean fields. Per-page answers are kept in a shared map under keys built from the
 * method name and page index. close() releases the document, and any later call that reaches the
 * document fails.
 */
package daltetec.pdf;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

import daltetec.pdf.pdfbox.PdfBoxUtils;
import daltetec.pdf.pdfbox.PdfSig;
import daltetec.pdf.pdfbox.PdfSigInfo;

/**
 * Provides access to PDF structure, the functionality is based on Apache PDFBox lib.
 *
 */
public class PdfExplorer implements AutoCloseable {
    /**
     * Used only to trace the memory setting chosen in the constructor.
     */
    private static final Logger LOG = LogManager.getLogger(PdfExplorer.class);

    public static final String MU_SETTING_PROPERTY = "daltetec.pdf.PdfExplorer.MUSetting";

    /**
     * The builder's default: PDFBox buffers the parsed file in temporary files rather than in heap
     * memory.
     */
    static final MemoryUsageSetting DEFAULT_MU = MemoryUsageSetting.setupTempFileOnly();
    private final File _file;
    private final String _password;

    /**
     * Each lazily computed Boolean below stays null until its getter first runs. After that the
     * stored value is returned without touching the document again.
     */
    private PDDocument _doc; // set to null on close

    private PdfExplorerOptions _options = null;
    private Boolean _isForm;
    private Boolean _isFullXFA;
    private Boolean _showsFormFields;
    private final List<PDPage> _pages;
    private PdfSigInfo _siginfo = null;
    private Boolean _hasFileAttachments;
    private Boolean _isPortableCollection;

    /**
     * Holds per-page results under keys such as "showsFormFields(3)" or
     * "getPdfPageContentInfo(0)". Each entry lives as long as this instance and is never
     * invalidated.
     */
    private Map<String, Object> cache = Collections.synchronizedMap(new HashMap<>());


    /**
     * Creates a new instance
     * @param file
     * @param passwd password to access
     * @throws IOException thrown from PDFBox
     */
    @Deprecated // use of Options
    public PdfExplorer (File file, String passwd, MemoryUsageSetting mu) throws IOException {
        // The given memory setting is copied by the builder, and signature validation stays
        // enabled by the builder's default.
        this(file, passwd, OptionsBuilder.newInstance().setMemoryUsage(mu).build());
    }

    /**
     * Creates a new instance using default options
     * The instance allocates resources, therefore it is a must to close the instance
     * @param fileName to be parsed
     * @param passwd password to access document
     * @throws IOException thrown from PDFBox
     */
    public PdfExplorer (String fileName, String passwd) throws IOException {
        this (new File(fileName), passwd);
    }

    public PdfExplorer (File file, String passwd) throws IOException {
        // Unlike the builder default, these options turn signature validation off.
        // getSignatureInfo then reports a signed document without running PdfSig.
        this (file, passwd, OptionsBuilder.newInstance().setDisableValidation(true).build());
    }

    public PdfExplorer (String fileName, String passwd, PdfExplorerOptions options) throws IOException {
        this (new File(fileName), passwd, options);
    }
    /**
     * Use OptionsBuilder to instantiate and configure it
     * @param file to process
     * @param passwd password for encrypted PDF document
     * @param options instance
     * @throws IOException thrown from PDFBox
     */
    public PdfExplorer (File file, String passwd, PdfExplorerOptions options) throws IOException {

        // Loads the document with the options' memory setting, then reads the whole page tree into
        // _pages. The password is stored only after loading succeeds.
        _options = options;
        MemoryUsageSetting mu = _options.getMemoryUsageSetting();

        try {
            _file = file;
            if (mu != null) {
                LOG.debug("Starting with mu: {}", mu);
                _doc = PDDocument.load(file, passwd, mu);
            }
        } catch (IOException e) {
            throw e;
        }

        try {
            // Marks the loaded document so that PDFBox would drop its encryption if it were saved.
            _doc.setAllSecurityToBeRemoved(true);
            PDPageTree pageTree = _doc.getPages();
            // Copying the page tree into a list lets getPage look a page up by index, instead of
            // walking the tree on every call.
            _pages = new ArrayList<>(pageTree.getCount());
            for (PDPage pdPage : pageTree) {
                _pages.add(pdPage);
            }
        } catch (RuntimeException e) {
            // If reading the pages fails, the already loaded document is closed so its resources
            // are not left open. A failure while closing is attached to the original exception as
            // suppressed.
            if (_doc != null) {
                try {
                    _doc.close();
                } catch (IOException closeEx) {
                    e.addSuppressed(closeEx);
                }
            }
            throw e;
        }
        _password = passwd;
    }

    @Override
    public String toString() {
        return "PdfExplorer{" +
                "_isForm=" + _isForm +
                ", _hasFileAttachments=" + _hasFileAttachments +
                ", _pages=" + _pages +
                ", _siginfo=" + _siginfo +
                '}';
    }

    /**
     * Same as the two-argument form with withContent true, so the page's content stream is
     * analysed.
     */
    public PdfPageInfo getPdfPageInfo(int pageIndex) throws IOException {
        return getPdfPageInfo(pageIndex, true);
    }

    /**
     * With withContent false, the content is never parsed. The result then carries only the
     * bounding-box size in inches and the rotation, with every content flag false and an image
     * count of zero.
     */
    public PdfPageInfo getPdfPageInfo(int pageIndex, boolean withContent) throws IOException {

        PdfPageContentInfo contentInfo = withContent ? getPdfPageContentInfo(pageIndex) : null;
        boolean hasAnnotations = withContent && getVisibleAnnotationsCount(pageIndex) > 0;
        // A page counts as image-only when its content is a plain image container or a readable
        // (searchable) PDF page, and it has no annotation without the invisible flag.
        boolean imgonly = withContent
                && (contentInfo.isPlainImageContainer() || contentInfo.isReadablePdf())
                && !hasAnnotations;
        PDPage pageObj = getPage(pageIndex);
        PDRectangle pdRectangle = pageObj.getBBox();
        // Bounding-box points are divided by 72 to give inches. For example, a 612 x 792 pt box
        // becomes 8.5 x 11 in.
        PdfPageInfo pageInfo = new PdfPageInfo(
            pdRectangle.getWidth() / 72,
      		pdRectangle.getHeight() / 72,
            pageObj.getRotation());
        pageInfo.setImageOnly(imgonly);
        pageInfo.setHasAnnotations(hasAnnotations);
        pageInfo.setImageCount(withContent ? contentInfo.getImageDrawCount() : 0);
        pageInfo.setHasVisibleFormFields(withContent && showsFormFields(pageIndex));
        pageInfo.setHasVisibleText(withContent && contentInfo.hasVisibleText());
        // for image only pages take width and height from the nested image when it can be extracted without rendering
        if (imgonly) {
            // The first image's pixel size replaces the inch size only when PdfBoxUtils says the
            // image can be taken out without rendering at this rotation.
            PdfImageInfo_PdfBox page1stImage = getPage1stImage(pageIndex);
            boolean imageCanBeExtractedWithoutRendering = PdfBoxUtils.isImageCanBeExtractedWithoutRendering(page1stImage, pageObj.getRotation());
            pageInfo.setFirstImage(page1stImage);
            pageInfo.setImageColorMode(page1stImage.getColorMode());
            pageInfo.setSearchablePdfPage(withContent && contentInfo.isReadablePdf());
            pageInfo.setImageCanBeExtractedWithoutRendering(imageCanBeExtractedWithoutRendering);
            if (imageCanBeExtractedWithoutRendering) {
                pageInfo.setWidth(page1stImage.getWidth());
                pageInfo.setHeight(page1stImage.getHeight());
            }
        }
        // Document-level facts are attached only to page 0's info, so callers looking at other
        // pages won't see them there.
        if (pageIndex == 0) {
            if (this.isSigned()) {
                pageInfo.setSigInfo(getSignatureInfo());
            }
            pageInfo.setHasFileAttachments(this.hasFileAttachments());
            pageInfo.setPortableCollection(this.isPortableCollection());
            pageInfo.setXfaForm(this.isFullXFA());
        }
        return pageInfo;
    }

    public PdfPageInfo getPdfPageInfo(int pageIndex, double paramDPI) throws IOException {
        // The result is the full content-based info with only width and height replaced.
        PdfPageInfo pdPageInfo = getPdfPageInfo(pageIndex);
        pdPageInfo.setWidth(pdPageInfo.calcWidth(paramDPI));
        pdPageInfo.setHeight(pdPageInfo.calcHeight(paramDPI));

        return pdPageInfo;
    }


    /**
     * Reads the encryption state from PDFBox directly and is not cached.
     */
    public boolean isEncrypted() {
        return _doc.isEncrypted();
    }

    /**
     * Not cached: every call asks PdfBoxUtils again.
     */
    public boolean isSigned() throws IOException {
        return PdfBoxUtils.isSigned(_doc);
    }

    /**
     * Computed once and kept. For an unsigned document it returns null, and because the field
     * stays null, the signed check runs again on every call.
     */
    public PdfSigInfo getSignatureInfo() throws IOException {

        if (_siginfo == null && isSigned()) {

            if (_options.isDisableValidation()) {
                _siginfo = new PdfSigInfo("Document is signed but signature validation is disabled");
            } else {
                _siginfo = new PdfSig(_doc, _file).getInfo();
            }
        }
        return _siginfo;
    }

    /**
     * A document counts as a form if its catalog has an AcroForm dictionary, or if any page shows
     * a visible widget annotation. The second check can scan all pages, and its result is cached
     * as well.
     */
    public boolean isAcroForm() throws IOException {
        if (_isForm == null) {
            PDAcroForm form = _doc.getDocumentCatalog().getAcroForm();
            _isForm = form != null
                    || this.showsFormFields();
        }

        return _isForm;
    }

    public boolean isFullXFA() throws IOException {

        // Full XFA means the AcroForm carries an XFA entry and the catalog's NeedsRendering flag
        // is true. Any missing piece, including no AcroForm at all, gives false.
        if (_isFullXFA == null) {
            if (isAcroForm()) {
                PDAcroForm pdAcroForm;
                if ((pdAcroForm = _doc.getDocumentCatalog().getAcroForm()) != null) {
                    COSDictionary documentCatalog = _doc.getDocumentCatalog().getCOSObject();
                    boolean hasXFA = pdAcroForm.hasXFA();
                    boolean needsRendering = documentCatalog.getBoolean(COSName.getPDFName("NeedsRendering"), false); // NeedsRendering
                    _isFullXFA = hasXFA && needsRendering;
                } else {
                    _isFullXFA = false;
                }
            } else {
                _isFullXFA = false;
            }
        }

        return _isFullXFA;
    }

    public boolean hasFileAttachments() throws IOException {

        // An embedded-files name tree in the catalog is enough. Otherwise every page's annotations
        // are scanned until the first file-attachment annotation is found.
        if (_hasFileAttachments == null) {

            PDDocumentCatalog documentCatalog = _doc.getDocumentCatalog();
            PDDocumentNameDictionary dictionary = new PDDocumentNameDictionary(documentCatalog);
            PDEmbeddedFilesNameTreeNode eft = dictionary.getEmbeddedFiles();
            if (eft != null) {
                _hasFileAttachments = true;
            } else {
                // check file attachments as annotation
                for (PDPage pdPage : _doc.getPages()) {
                    for (PDAnnotation annotation : pdPage.getAnnotations()) {
                        if (annotation instanceof PDAnnotationFileAttachment) {
                            _hasFileAttachments = true;
                            break;
                        }
                    }
                    // The inner break leaves only the annotation loop. This check carries the hit
                    // out to stop the page loop too.
                    if (_hasFileAttachments != null) {
                        break;
                    }
                }
            }
            // No name tree and no attachment annotation on any page: store false so the scan runs
            // only once.
            if (_hasFileAttachments == null) {
                _hasFileAttachments = false;
            }
        }
        return _hasFileAttachments;
    }


    public boolean isPortableCollection() {
        if (_isPortableCollection == null) {
            // A portable collection is recognised only by the presence of a Collection key in the
            // catalog dictionary.
            _isPortableCollection = _doc.getDocumentCatalog().getCOSObject().containsKey(COSName.COLLECTION);
        }
        return _isPortableCollection;
    }


    /**
     * Computes the presense of Form Fields widgets on any of the pages and sets it accordingly on this instance
     * @return whether there are widgets at all shown on any of the pages
     */
    public boolean showsFormFields() throws IOException {
        // Checks pages in order through the per-page overload, which caches each page it visits.
        // The scan stops at the first page that shows a visible widget.
        if (_showsFormFields == null) {
            int pageCount = _doc.getNumberOfPages();
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                if (showsFormFields(pageIndex)) {
                    _showsFormFields = true;
                    break;
                }
            }
            if (_showsFormFields == null) {
                _showsFormFields = false;
            }
        }

        return _showsFormFields;
    }

    /**
     * Only annotations whose subtype is Widget are considered. The first visible one makes the
     * page count as showing form fields. The result, including false, is cached per page index.
     */
    public boolean showsFormFields(int pageIndex) throws IOException {
        String methodParamsSignature = String.format("showsFormFields(%d)", pageIndex);
        if (cache.containsKey(methodParamsSignature)) {
            return (Boolean) cache.get(methodParamsSignature);
        }

        boolean showsFormFields = false;

        List<PDAnnotation> pdAnnotations = getPage(pageIndex).getAnnotations(new AnnotationFilter() {
            @Override
            public boolean accept(PDAnnotation annot) {
                String subType = annot.getSubtype();
                return subType != null && subType.equals(COSName.WIDGET.getName());
            }
        });
        for (PDAnnotation pdAnnot : pdAnnotations) {
            if (isVisible(pdAnnot)) {
                showsFormFields = true;
                break;
            }
        }

        cache.put(methodParamsSignature, showsFormFields);

        return showsFormFields;
    }

    private static boolean isVisible(PDAnnotation pdAnnot) {

        // A widget is visible only if its rectangle has positive height and width, its Invisible
        // and Hidden flags are clear, and its Print flag is set. A zero-height rectangle alone
        // makes it invisible.
        boolean hasArea = pdAnnot.getRectangle().getHeight() > 0 && pdAnnot.getRectangle().getWidth() > 0;
        return hasArea
               && !pdAnnot.isInvisible()
               && !pdAnnot.isHidden()
               && pdAnnot.isPrinted();
    }

    /**
     * Counts the pages captured at construction time.
     */
    public int getPageCount() {
        return _pages.size();
    }


    /**
     * Returns rectangle of the page having left upper corner coordinates set to 0 and the rest set to width and height
     * @param pageIndex
     * @return in user points unit (1pt = 1/72 in)
     */
    public Rectangle2D.Double getPtPageSize(int pageIndex) {
        // Only width and height of the bounding box are used, so a box that starts at a non-zero
        // origin is still reported at 0,0.
        PDRectangle pdRectangle = getPage(pageIndex).getBBox();
        return new Rectangle2D.Double(
                0,
                0,
                pdRectangle.getWidth(), pdRectangle.getHeight());
    }

    /**
     * Returns page size in international inch units
     * @param pageIndex
     */
    public Rectangle2D.Double getInPageSize(int pageIndex) {
        // Converts points to inches at 72 points per inch. For example, 595 x 842 pt gives about
        // 8.26 x 11.69 in.
        Rectangle2D.Double ptPageSize = getPtPageSize(pageIndex);
        ptPageSize.width /= 72;
        ptPageSize.height /= 72;

        return ptPageSize;
    }


    public int getPageRotation(int pageIndex) {
        return getPage(pageIndex).getRotation();
    }

    /**
     * Counts every annotation whose Invisible flag is clear, of any subtype. Hidden or
     * non-printing annotations still count here, unlike in isVisible.
     */
    public int getVisibleAnnotationsCount(int pageIndex) throws IOException {

        List<PDAnnotation> pdAnnotations = getPage(pageIndex).getAnnotations();
        if (pdAnnotations == null) {
            return 0;
        }
        int result = 0;
        for (PDAnnotation pdAnnotation : pdAnnotations) {
            if (!pdAnnotation.isInvisible()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getPageCount() - 1, and every
     * per-page method inherits that.
     */
    private PDPage getPage(int pageIndex) {
        return _pages.get(pageIndex);
    }

    /**
     * Examines single page and tests if it is a plain image container without visible annotations
     * @param pageIndex
     * @return true if page is a plain image container and has no visible annotations
     * @throws IOException
     */
    public boolean isImageOnlyPage(int pageIndex) throws IOException {

        // Checks content first, so the annotation list is read only for pages whose content is a
        // plain image container. Unlike getPdfPageInfo, a readable PDF page does not qualify here.
        PdfPageContentInfo contentInfo = getPdfPageContentInfo(pageIndex);
        if (!contentInfo.isPlainImageContainer()) {
            return false;
        }
        int visibleAnnotationsCount = getVisibleAnnotationsCount(pageIndex);
        if (visibleAnnotationsCount != 0) {
            return false;
        }

        return true;
    }

    public boolean isBWImageOnlyPage(int pageIndex) throws IOException {
        if (!isImageOnlyPage(pageIndex)) {
            return false;
        }
        // The first image is taken from the cached content analysis. The page counts as
        // black-and-white when that image has 1 bit per component.
        PdfImageInfo_PdfBox pdfImageInfo_PdfBox = getImagesOnPage(pageIndex).get(0);
        return pdfImageInfo_PdfBox.getBps() == 1;
    }


    public boolean hasText(int pageIndex) throws IOException {

        // Delegates to the cached content analysis, so repeated calls for the same page parse the
        // content only once.
        PdfPageContentInfo contentInfo = getPdfPageContentInfo(pageIndex);
        return contentInfo.hasText();
    }

    public int getImageCountOnPage(int pageIndex) throws IOException {
        // Counts image XObjects reachable through the page resources and nested forms' resources,
        // not how often they are drawn. A page without resources gives 0. The count is cached per
        // index.
        String methodParamsSignature = String.format("getImageCountOnPage(%d)", pageIndex);
        if (cache.containsKey(methodParamsSignature)) {
            return (int) cache.get(methodParamsSignature);
        }
        PDPage page = getPage(pageIndex);
        PDResources pageResources = page.getResources();
        int result = pageResources == null ? 0
                : imageCountFromResources(pageResources, Collections.newSetFromMap(new IdentityHashMap<>()));

        cache.put(methodParamsSignature, result);

        return result;
    }

    /**
     * Wraps each image from the cached content analysis. The converted list is cached too, so
     * repeated calls return the same list instance.
     */
    List<PdfImageInfo_PdfBox> getImagesOnPage(int pageIndex) throws IOException {
        String methodParamsSignature = String.format("getImagesOnPage(%d)", pageIndex);
        if (cache.containsKey(methodParamsSignature)) {
            return (List<PdfImageInfo_PdfBox>) cache.get(methodParamsSignature);
        }

        List<PdfPageContentInfo.ImageInfo> pageImages = getPdfPageContentInfo(pageIndex).getImageInfos();
        List<PdfImageInfo_PdfBox> result = new ArrayList<>();
        for (PdfPageContentInfo.ImageInfo pageImage : pageImages) {
            PdfImageInfo_PdfBox convertedImgInfo = new PdfImageInfo_PdfBox(pageImage);
            result.add(convertedImgInfo);
        }

        cache.put(methodParamsSignature, result);

        return result;
    }


    private <T> T getCacheItem(String key) {
        return (T) cache.get(key);
    }

    /**
     * Parsing a page's content is the costly step. Every content-based method goes through here,
     * so each page is parsed at most once per instance.
     */
    private PdfPageContentInfo getPdfPageContentInfo(int pageIndex) throws IOException {
        String methodParamsSignature = String.format("getPdfPageContentInfo(%d)", pageIndex);
        if (cache.containsKey(methodParamsSignature)) {
            return (PdfPageContentInfo) cache.get(methodParamsSignature);
        }
        PdfPageContentInfo result = new PdfPageContentInfo(_doc, pageIndex);

        cache.put(methodParamsSignature, result);

        return result;
    }

    /**
     * Not cached: each call builds a new wrapper around the first image of the cached content
     * analysis.
     */
    PdfImageInfo_PdfBox getPage1stImage(int pageIndex) throws IOException {

        PdfPageContentInfo.ImageInfo image1stInfo = getPdfPageContentInfo(pageIndex).get1stImgInfo();
        return new PdfImageInfo_PdfBox(image1stInfo);
    }

    /**
     * Copies the page's content stream byte for byte to the file, replacing any existing file.
     * Both streams are closed even if copying fails.
     */
    public void saveContent(int pageIndex, File file) throws IOException {
        try (InputStream contentStream = getContent(pageIndex)) {
            try (OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(file.toPath()))) {
                IOUtils.copy(contentStream, outputStream);
            }
        }
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public InputStream getContent(int pageIndex) throws IOException {
        PDPage page = getPage(pageIndex);
        return page.getContents();
    }

    @Override
    public void close() throws IOException {
        // Setting _doc to null means any later method that touches the document, including a
        // second close, throws NullPointerException.
        _doc.close();
        _doc = null;
    }



// =====================================================================================================================

    public static class PdfExplorerOptions {
        /**
         * Immutable options holder that only OptionsBuilder can fill.
         */
        private MemoryUsageSetting _mu;
        private boolean _disableValidation;

        private PdfExplorerOptions() {}

        /**
         * Each call returns a new partitioned copy with the same limits, so two loads never share
         * one setting object.
         */
        public MemoryUsageSetting getMemoryUsageSetting() {
            return _mu.getPartitionedCopy(1);
        }
        public boolean isDisableValidation() {
            return _disableValidation;
        }

    }

    public static class OptionsBuilder {
        /**
         * Starts with temporary-file-only buffering and signature validation enabled.
         */
        private MemoryUsageSetting _mu = DEFAULT_MU;
        private boolean _disableValidation = false;

        private OptionsBuilder() {}
        public static OptionsBuilder newInstance() {
            return new OptionsBuilder();
        }
        public PdfExplorerOptions build() {
            PdfExplorerOptions result = new PdfExplorerOptions();
            result._mu = this._mu;
            result._disableValidation = this._disableValidation;
            return result;
        }

        /**
         * Stores a copy of the given setting, so later changes to the caller's object don't reach
         * the built options.
         */
        public OptionsBuilder setMemoryUsage(MemoryUsageSetting mu) {
            this._mu = mu.getPartitionedCopy(1);
            return this;
        }

        public OptionsBuilder setDisableValidation(boolean disableValidation) {
            this._disableValidation = disableValidation;
            return this;
        }
    }

    static class PdfImageInfo_PdfBox extends PdfImageInfo {

        /**
         * Copies pixel size, DPI, bit depth, colour data and the image-to-page transform from the
         * content analysis. It keeps the image stream and a supplier so pixels are only produced
         * when asked for.
         */
        transient protected COSStream _stream;
        transient protected Callable<BufferedImage> _imageSupplier;
        transient protected BufferedImage _image = null; // let it be lazily loaded
        transient protected boolean _imageResolved = false;

        PdfImageInfo_PdfBox(PdfPageContentInfo.ImageInfo image) {
            this.width = image.pii.pxImgWidth;
            this.height = image.pii.pxImgHeight;
            this.type = image.type;
            this.imageType = image.getPageImageType();
            this.bps = image.bitsPerComponent;
            this.colorMode = image.colorMode;
            this.colorSpace = image.colorSpace;
            this.dataLength = image.imgStream.getLength();
            this.dpiX = image.pii.dpiX;
            this.dpiY = image.pii.dpiY;

            // The transform is copied, so changing it here doesn't alter the content analysis, and
            // it stays unset when the analysis has none.
            if (image.pii.atImageToPage != null) {
                transformation = new AffineTransform(image.pii.atImageToPage);
            }
            this._stream = image.imgStream;
            this._imageSupplier = image.imageSupplier;

        }

        @Override
        public BufferedImage getImage() {

            // The supplier is called at most once. After a failure the flag is still set, so later
            // calls return null without trying again.
            if (!this._imageResolved && this._imageSupplier != null) {
                try {
                    this._image = _imageSupplier.call();
                } catch (Exception e) {
                    // image stays null when it cannot be supplied
                }
                this._imageResolved = true;
            }

            return this._image;
        }


        private BufferedImage getBWImageFromStream() throws IOException {

            BufferedImage image;

            try(InputStream in = this._stream.createInputStream()){
                image = PdfBoxUtils.getBWImageFromBitStream(in, this.width, this.height);
            }
            return image;
        }

        private BufferedImage getImageFromStream() throws IOException {
            BufferedImage image;

            try (InputStream in = this._stream.createRawInputStream()) {
                image = ImageIO.read(in);
            }

            return image;
        }

    }


    private int imageCountFromResources(PDResources resources, Set<PDXObject> alreadyRegisteredXobjects) throws IOException {

        // Reads each XObject's Subtype straight from the resource dictionary. An image is
        // therefore counted without being loaded, and only forms are turned into PDXObjects and
        // searched.
        int imageCount = 0;

        for (COSName xobjName : resources.getXObjectNames()) {

            COSDictionary xobjDict = (COSDictionary) resources.getCOSObject().getDictionaryObject(COSName.XOBJECT);
            COSDictionary pdxobjDict = (COSDictionary) xobjDict.getDictionaryObject(xobjName);

            // An image listed under two names counts twice, because images are not recorded in the
            // visited set.
            if (COSName.IMAGE.getName().equals(pdxobjDict.getNameAsString(COSName.SUBTYPE))) {
                imageCount++;
                continue;
            }

            PDXObject xobject = resources.getXObject(xobjName);
            // break infinite recursions
            if (alreadyRegisteredXobjects.contains(xobject)) {
                continue;
            }
            alreadyRegisteredXobjects.add(xobject);

            if (xobject instanceof PDFormXObject) {
                PDFormXObject form = (PDFormXObject)xobject;
                PDResources formResources = form.getResources();
                if (formResources!= null) {
                    // A nested form's images add to this level's count. For example, a page with
                    // one image and one form holding two images gives 3.
                    imageCount += imageCountFromResources(formResources, alreadyRegisteredXobjects);
                }
            }
        }
        return imageCount;
    }


    static MemoryUsageSetting getMU(MemoryUsageSetting mu) {

        String muSettingName = System.getProperty(MU_SETTING_PROPERTY, null);

        MemoryUsageSetting result = mu != null ? mu : DEFAULT_MU;
        if (muSettingName == null) {
            return result;
        } else if (muSettingName.equals("DEFAULT")) {
            return null;
        } else if (muSettingName.equals("FILE_ONLY")) {
            return MemoryUsageSetting.setupTempFileOnly();
        } else {
            return result;
        }
    }

}
