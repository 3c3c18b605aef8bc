package scanclient.model;

import com.miriria.resources.Resource;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ImageColorMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import scanclient.dtkbarcode.DTKBarcodeReader4;
import scanclient.model.annotations.Annotation;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZone;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.SamplePage;
import scanclient.util.FileType;

import daltetec.model.PageFileProvider;
import daltetec.model.PageImageProvider;

/**
 * A page of a document: an image (or, for PageEDoc, an electronic document) stored as a file in
 * the local folder of its batch, with its size and resolution, the barcodes read on it, its
 * annotations and its registration against a sample page.
 */
public class Page extends WNode implements Cloneable {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(Page.class);

    /** Reads the page image from its file. */
    public static final PageImageProvider DEFAULT_IMAGE_PROVIDER = page -> {
        try {
            return ImageIO.read(new File(page.getFullPath()));
        } catch (IOException e) {
            throw new RuntimeException("Cannot read image of page " + page.getUuid() + " from " + page.getFullPath(), e);
        }
    };

    /** The page file is the file in the batch folder. */
    public static final PageFileProvider DEFAULT_FILE_PROVIDER = Page::getFullPath;

    private static IBarcodeReader barcodeReader = DTKBarcodeReader4.getInstance();

    private int imageWidth;
    private int imageHeight;
    private double physicalWidth;
    private double physicalHeight;
    private double dpiX;
    private double dpiY;
    private IPage.Side side;
    private ImageColorMode imageScanMode;
    private String fileName;
    private String sourceName;
    private String sourcePath;
    private String sourceMime;
    private long sourceSize;
    protected FileType fileType;
    private boolean obfuscateImages;
    private boolean fullImageMissing;
    private int blackPixelCount = -1;
    private int whitePixelCount = -1;
    private String md5hash;
    private Boolean blank;
    private Double rotation = 0.0;
    private List<BarcodeData> barcodeData = new ArrayList<>();
    private List<Annotation> annotations = new ArrayList<>();
    private PageRegistrationData registrationData;
    private List<BlobRes> blobHistory;

    public Page() {
    }

    /**
     * The barcode engine used by detectBarcodes and executeRecognition (DTKBarcodeReader4 by default).
     */
    public static void setBarcodeReader(IBarcodeReader reader) {
        barcodeReader = reader;
    }

    public static IBarcodeReader getBarcodeReader() {
        return barcodeReader;
    }

    // ------------------------------------------------------------------ image

    public BufferedImage getImage() {
        return DEFAULT_IMAGE_PROVIDER.getPageImage(this);
    }

    public BufferedImage getCompatibleImage() {
        return getImage();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        physicalWidth = dpiX > 0 ? imageWidth / dpiX : 0;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        physicalHeight = dpiY > 0 ? imageHeight / dpiY : 0;
    }

    public double getDpiX() {
        return dpiX;
    }

    public void setDpiX(double dpiX) {
        this.dpiX = dpiX;
        physicalWidth = dpiX > 0 ? imageWidth / dpiX : 0;
    }

    public double getDpiY() {
        return dpiY;
    }

    public void setDpiY(double dpiY) {
        this.dpiY = dpiY;
        physicalHeight = dpiY > 0 ? imageHeight / dpiY : 0;
    }

    /** Width in inches (0 while the resolution is unknown). */
    public double getPhysicalWidth() {
        return physicalWidth;
    }

    /** Height in inches (0 while the resolution is unknown). */
    public double getPhysicalHeight() {
        return physicalHeight;
    }

    public ImageColorMode getImageScanMode() {
        return imageScanMode;
    }

    public void setImageScanMode(ImageColorMode imageScanMode) {
        this.imageScanMode = imageScanMode;
    }

    /**
     * Counts the dark (luminance below the middle) and the light pixels of the image given by the
     * provider, keeps both counts and returns the dark count.
     */
    public int getBWpixelCount(PageImageProvider provider) {
        BufferedImage img = provider.getPageImage(this);
        int black = 0;
        int white = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                int lum = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
                if (lum < 128)
                    black++;
                else
                    white++;
            }
        }
        blackPixelCount = black;
        whitePixelCount = white;
        return black;
    }

    public int getBlackPixelCount() {
        return blackPixelCount;
    }

    public int getWhitePixelCount() {
        return whitePixelCount;
    }

    /** Blank-page flag; null while not determined. */
    public Boolean isBlank() {
        return blank;
    }

    public void setBlank(boolean blank) {
        this.blank = blank;
    }

    /** Display rotation in degrees. */
    public Double getRotation() {
        return rotation;
    }

    public void setRotation(Double rotation) {
        this.rotation = rotation;
    }

    // ------------------------------------------------------------------ file

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The page file: the file name inside the local folder of the batch, or the file name as it
     * is when there is no batch folder.
     */
    public String getFullPath() {
        Batch batch = getBatch();
        String dir = batch != null ? batch.getLocalFolder() : null;
        if (dir == null || fileName == null || new File(fileName).isAbsolute())
            return fileName;
        return dir.endsWith(File.separator) ? dir + fileName : dir + File.separator + fileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourceMime() {
        return sourceMime;
    }

    public void setSourceMime(String sourceMime) {
        this.sourceMime = sourceMime;
    }

    public long getSourceSize() {
        return sourceSize;
    }

    public void setSourceSize(long sourceSize) {
        this.sourceSize = sourceSize;
    }

    public String getMd5hash() {
        return md5hash;
    }

    public void setMd5hash(String md5hash) {
        this.md5hash = md5hash;
    }

    public boolean isObfuscateImages() {
        return obfuscateImages;
    }

    public void setObfuscateImages(boolean obfuscateImages) {
        this.obfuscateImages = obfuscateImages;
    }

    /** Marks the full image as present (e.g. after it was downloaded). */
    public void setFullImageExists() {
        fullImageMissing = false;
    }

    public void setFullImageMissing() {
        fullImageMissing = true;
    }

    public boolean getFullImageExists() {
        return !fullImageMissing;
    }

    public String getThumbnailPath() {
        String full = getFullPath();
        return full != null ? full + ".thumb.jpg" : null;
    }

    public boolean getThumbnailExists() {
        String path = getThumbnailPath();
        return path != null && new File(path).isFile();
    }

    public List<BlobRes> getBlobHistory() {
        if (blobHistory == null)
            blobHistory = new ArrayList<>();
        return blobHistory;
    }

    public boolean isEDoc() {
        return false;
    }

    // ------------------------------------------------------------------ side, title

    public IPage.Side getSide() {
        return side;
    }

    public void setSide(IPage.Side side) {
        this.side = side;
    }

    /**
     * The side, a page without side information counting as a front side.
     */
    public IPage.Side getSideWithCheck() {
        return side != null ? side : IPage.Side.FRONT;
    }

    public String getTitle() {
        return getName();
    }

    // ------------------------------------------------------------------ barcodes

    public List<BarcodeData> getBarcodeData() {
        return barcodeData;
    }

    public void addBarcodeData(BarcodeData data) {
        barcodeData.add(data);
    }

    /**
     * The barcodes in reading order: top to bottom, then left to right; barcodes without a
     * position last.
     */
    public List<BarcodeData> getBarcodeDataSorted() {
        List<BarcodeData> sorted = new ArrayList<>(barcodeData);
        sorted.sort(Comparator.comparing((BarcodeData b) -> b.getRect() == null)
                .thenComparingDouble(b -> b.getRect() != null ? b.getRect().getY() : 0)
                .thenComparingDouble(b -> b.getRect() != null ? b.getRect().getX() : 0));
        return sorted;
    }

    public void clearBarcodeData() {
        barcodeData.clear();
    }

    /**
     * Reads barcodes of the given types on the page image with the configured barcode reader.
     */
    public void detectBarcodes(Set<BarcodeType> barcodeTypes) {
        readBarcodes(new BarcodeReaderConfiguration(barcodeTypes), DEFAULT_FILE_PROVIDER, null);
    }

    /**
     * Reads the barcodes of the barcode zones defined on the sample pages of the job's form
     * types (used to recognise the form type of a page).
     */
    public void detectFormTypeBarcodes() {
        Job job = getJob();
        if (job == null || job.getDocumentClasses() == null)
            return;
        Set<RecognitionProfile> profiles = new LinkedHashSet<>();
        for (DocumentClass dc : job.getDocumentClasses())
            for (FormType ft : dc.getNonDeletedFormTypes())
                for (SamplePage sp : ft.getSamplePages())
                    for (IndexZone zone : sp.getIndexZones())
                        if (zone.getRecognitionProfile() instanceof BarcodeRecognitionProfile)
                            profiles.add(zone.getRecognitionProfile());
        if (!profiles.isEmpty())
            executeRecognition(profiles, null, null, false, DEFAULT_FILE_PROVIDER);
    }

    /**
     * Runs the barcode profiles among the given profiles on the page file and adds the barcodes
     * found (a barcode already known with the same type, value and position is not added again).
     * Other profile kinds are run by their workflow steps, not here. image/imageFileType may be
     * given when the caller has the image decoded already. With autoRepair a file the reader
     * cannot handle is decoded here and read again as an image.
     */
    public void executeRecognition(Set<RecognitionProfile> profiles, BufferedImage image, FileType imageFileType,
            boolean autoRepair, PageFileProvider fileProvider) {
        for (RecognitionProfile profile : profiles) {
            if (!(profile instanceof BarcodeRecognitionProfile)) {
                if (logger.isDebugEnabled())
                    logger.debug("Profile " + profile.getName() + " is not a barcode profile: skipped");
                continue;
            }
            BarcodeRecognitionProfile bp = (BarcodeRecognitionProfile) profile;
            BarcodeReaderConfiguration config = new BarcodeReaderConfiguration(bp.getTypes(), bp);
            try {
                readBarcodes(config, fileProvider, image);
            } catch (RuntimeException e) {
                if (!autoRepair || image != null)
                    throw e;
                logger.warn("Barcode reading failed on page file, retrying on the decoded image: " + e);
                readBarcodes(config, fileProvider, DEFAULT_IMAGE_PROVIDER.getPageImage(this));
            }
        }
    }

    private void readBarcodes(BarcodeReaderConfiguration config, PageFileProvider fileProvider, BufferedImage image) {
        if (barcodeReader == null)
            throw new UnsupportedOperationException("No barcode reader is installed (Page.setBarcodeReader)");
        String file = fileProvider != null ? fileProvider.getPageFilePath(this) : getFullPath();
        List<BarcodeData> found = barcodeReader.readBarcodes(file, image, imageWidth, imageHeight,
                (int) Math.round(dpiX), fileType, config);
        if (found == null)
            return;
        for (BarcodeData bd : found) {
            boolean known = false;
            for (BarcodeData b : barcodeData)
                known |= b.getType() == bd.getType() && Objects.equals(b.getValue(), bd.getValue())
                        && Objects.equals(b.getRect(), bd.getRect());
            if (!known)
                barcodeData.add(bd);
        }
    }

    // ------------------------------------------------------------------ annotations, registration, metadata

    public List<Annotation> getAnnotations() {
        if (annotations == null)
            annotations = new ArrayList<>();
        return annotations;
    }

    public void clearAnnotations() {
        getAnnotations().clear();
    }

    public PageRegistrationData getRegistrationData() {
        return registrationData;
    }

    public void setRegistrationData(PageRegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    public void clearRegistrationData() {
        registrationData = null;
    }

    /**
     * The stored content of one metadata entry of this page.
     */
    public Resource getMetaDataResource(NodeMetaData metaData) {
        Batch batch = getBatch();
        return metaData.getResource(batch != null ? batch.getId() : 0);
    }

    // ------------------------------------------------------------------ structure

    /**
     * Moves this page and the pages after it into a new document placed right after the current
     * one, and returns the new document.
     */
    public Document splitDocument() {
        Document oldDoc = (Document) getParent();
        WNode docParent = (WNode) oldDoc.getParent();
        Batch batch = getBatch();
        Document newDoc = batch != null ? batch.createDocument() : new Document();
        docParent.insert(newDoc, oldDoc.getNodeIndex() + 1);
        int idx = getNodeIndex();
        while (oldDoc.getChildCount() > idx)
            newDoc.add((Page) oldDoc.getChildAt(idx));
        if (oldDoc.supportsStats())
            oldDoc.getOrCreateStatsNodeSession().incrementChildrenDeleted(newDoc.getChildCount());
        if (newDoc.supportsStats())
            newDoc.getOrCreateStatsNodeSession().incrementChildrenAdded(newDoc.getChildCount());
        return newDoc;
    }

    /**
     * Takes over the image of other (file, size, resolution, colour mode, source and the data
     * derived from the image) while keeping identity, position and index data. Barcodes and
     * registration of the old image are dropped.
     */
    public synchronized void replaceWith(Page other) {
        imageWidth = other.imageWidth;
        imageHeight = other.imageHeight;
        physicalWidth = other.physicalWidth;
        physicalHeight = other.physicalHeight;
        dpiX = other.dpiX;
        dpiY = other.dpiY;
        imageScanMode = other.imageScanMode;
        fileName = other.fileName;
        fileType = other.fileType;
        sourceName = other.sourceName;
        sourcePath = other.sourcePath;
        sourceMime = other.sourceMime;
        sourceSize = other.sourceSize;
        md5hash = other.md5hash;
        fullImageMissing = other.fullImageMissing;
        blank = other.blank;
        blackPixelCount = other.blackPixelCount;
        whitePixelCount = other.whitePixelCount;
        rotation = other.rotation;
        barcodeData = new ArrayList<>(other.barcodeData);
        registrationData = null;
        Batch batch = getBatch();
        if (batch != null)
            batch.getOrCreateStatsBatchSession().incrementPagesReplaced(1);
        firePropertyChange("image", null, fileName);
    }

    @Override
    public Page clone() {
        Page page = (Page) super.clone();
        page.barcodeData = new ArrayList<>(barcodeData.size());
        for (BarcodeData b : barcodeData)
            page.barcodeData.add(b.clone());
        page.annotations = new ArrayList<>();
        for (Annotation a : getAnnotations())
            page.annotations.add((Annotation) a.clone());
        page.blobHistory = null;
        return page;
    }

    @Override
    public Page backup() {
        Page page = (Page) super.backup();
        page.barcodeData = new ArrayList<>(barcodeData);
        page.annotations = new ArrayList<>(getAnnotations());
        return page;
    }

    @Override
    public Page duplicate(boolean duplicateIndexData) {
        Page page = clone();
        if (!duplicateIndexData)
            page.clearIndexData();
        return page;
    }

    @Override
    public boolean indexingRequired() {
        return false;
    }

    @Override
    protected Object readResolve() throws ObjectStreamException {
        super.readResolve();
        if (barcodeData == null)
            barcodeData = new ArrayList<>();
        if (rotation == null)
            rotation = 0.0;
        return this;
    }
}
