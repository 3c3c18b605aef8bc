/*
 * Presents a scanned or electronic page as IPage, a leaf node with no children. Its methods cover
 * image size, resolution, barcodes, annotations, blank detection and document splitting. Most
 * getters delegate to the wrapped Page. Setters that change the page first pass the context's
 * modify check, and work that needs a scanner-side or server-side runtime first passes an
 * environment check. Barcode rectangles are returned through the nested BarcodeDataImpl. That
 * class converts stored coordinates to pixels only when the class-wide relative-coordinates
 * setting is off.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.IPageAnnotation;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.UnmodifiableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import scanclient.comm.ConfigConst;
import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.model.WNode;
import scanclient.model.annotations.Annotation;

import daltetec.model.PageFileProvider;
import daltetec.model.PageImageProvider;
import daltetec.model.RuntimeEnv;

/**
 * Typed reference to the wrapped page, used by the delegating methods.
 */
public class TCPage extends TCNode<Page> implements IPage {
    private final Page page;
    /** Use relative page coordinates and point size if true. Read from the properties, default value is <code>true</code> */
    protected static transient boolean useRelativePageCoordinatesAndPointSize = ConfigConst.getBooleanProperty(
            "use_relative_page_coordinates_and_point_size", true);

    /**
     * Create a new {@link TCNode} that wraps the <code>page</code> object.
     * @param page the page object being wrapped
     * @param ctx the client context associated with the object
     */
    TCPage(Page page, TCContext ctx) {
        // The server runtime always marks the full image as existing when the wrapper is built;
        // other runtimes leave that flag as the page has it.
        super(page, ctx);
        this.page = page;
        if (ctx.getScriptEnvironment() == RuntimeEnv.server) {
            page.setFullImageExists();
        }
    }

    /**
     * A page is a leaf, so it reports no child nodes and no documents; the shared empty list
     * cannot be modified.
     */
    public List<INode> getChildren() {
        return Collections.emptyList();
    }

    public List<IDocument> getDocuments() {
        return Collections.emptyList();
    }

    public List<BarcodeData> getBarcodeData() {
        // In the client runtime, form-type barcodes are detected before the stored barcode data is
        // read, so a call there can add results to the page.
        if (ctx.getScriptEnvironment() == RuntimeEnv.client) {
            page.detectFormTypeBarcodes();
        }
        List<scanclient.model.BarcodeData> bcds = page.getBarcodeDataSorted();
        List<BarcodeData> ret = new ArrayList<BarcodeData>(bcds.size());
        for (scanclient.model.BarcodeData bcd : bcds) {
            // Each result captures the image width and height as they are now; a later
            // setImageWidth or setImageHeight does not update wrappers that were already returned.
            ret.add(new BarcodeDataImpl(bcd, page.getImageWidth(), page.getImageHeight()));
        }
        return ret;
    }

    public void detectBarcodes(Set<BarcodeType> barcodeTypes) {
        ctx.environmentCheck("detectBarcodes can be used only in client environment", RuntimeEnv.client);
        page.detectBarcodes(barcodeTypes);
    }

    public void detectFormTypeBarcodes() {
        ctx.environmentCheck("detectFormTypeBarcodes can be used only in client environment", RuntimeEnv.client);
        page.detectFormTypeBarcodes();
    }

    /**
     * Electronic documents skip pixel counting and just report the blank flag the page already
     * holds. For images, the pixel counts are refreshed with the context's image provider, or the
     * page default when the context has none. The page is blank when black/white is below the
     * threshold. For example, 50 black and 10000 white pixels give 0.005, which counts as blank at
     * threshold 0.01. A count of zero white pixels always gives not blank.
     */
    public Boolean detectIsBlank(float threshold) {
        if (!isEDoc()) {
            PageImageProvider pageImageProvider;
            if (ctx.getPageImageProvider() != null) {
                pageImageProvider = ctx.getPageImageProvider();
            } else {
                pageImageProvider = Page.DEFAULT_IMAGE_PROVIDER;
            }
            page.getBWpixelCount(pageImageProvider);
            int nbrBlack = page.getBlackPixelCount();
            int nbrWhite = page.getWhitePixelCount();
            boolean isBlank = nbrBlack >= 0 && nbrWhite > 0
                    && (float)nbrBlack / (float)nbrWhite < threshold;
            // The result is stored on the page, so later isBlank calls return it without
            // recounting.
            page.setBlank(isBlank);
        }
        return page.isBlank();
    }

    /**
     * Gets the value of pages <code>blank</code> attribute.
     * @return the blank
     */
    public Boolean isBlank() {
        return page.isBlank();
    }


    public int getImageWidth() {
        return page.getImageWidth();
    }

    public void setImageWidth(int imageWidth) {
        // Each mutating setter calls modifyCheck with this page before changing it, so a read-only
        // context stops the change before it happens.
        ctx.modifyCheck(page, "Cannot set image width on page in read-only context");
        page.setImageWidth(imageWidth);
    }

    public int getImageHeight() {
        return page.getImageHeight();
    }

    public void setImageHeight(int imageHeight) {
        ctx.modifyCheck(page, "Cannot set image height on page in read-only context");
        page.setImageHeight(imageHeight);
    }

    public double getDpiX() {
        return page.getDpiX();
    }

    public double getDpiY() {
        return page.getDpiY();
    }

    public double getPhysicalWidth() {
        return page.getPhysicalWidth();
    }

    public double getPhysicalHeight() {
        return page.getPhysicalHeight();
    }

    public void setDpiX(double dpix) {
        page.setDpiX(dpix);
    }

    public void setDpiY(double dpiy) {
        page.setDpiY(dpiy);
    }

    public ImageColorMode getImageColorMode() {
        return page.getImageScanMode();
    }

    public Side getSide() {
        return page.getSide();
    }

    public String getTitle() {
        return page.getTitle();
    }

    public String getFileName() {
        return page.getFileName();
    }

    public boolean isEDoc() {
        return page.isEDoc();
    }

    /**
     * The page's UUID serves as its handle.
     */
    public String getHandle() {
        return page.getUuid();
    }

    public List<IPageAnnotation> getAnnotations() {
        List<Annotation> anns = page.getAnnotations();
        // A null or empty annotation list both yield an immutable empty list; otherwise each
        // annotation is wrapped through the context together with its page.
        if (anns == null || anns.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<IPageAnnotation> ret = new ArrayList<IPageAnnotation>(anns.size());
            for (Annotation a : anns) {
                ret.add(this.getContext().newTCPageAnnotation(a, page));
            }
            return ret;
        }
    }

    public String getTypeName() {
        return "Page";
    }

    public boolean getFullImageExists() {
        return page.getFullImageExists();
    }

    public boolean getThumbnailExists() {
        return page.getThumbnailExists();
    }

    public String getFullImagePath() {
        return page.getFullPath();
    }

    public String getOriginalFileName() {
        return page.getSourceName();
    }

    public void setOriginalFilePath(String s) {
        ctx.modifyCheck(page, "Cannot set original file path on page in read-only context");
        page.setSourcePath(s);
    }

    public IDocument splitDocument() {
        // The order of checks matters. First comes the modify check on the document's parent, then
        // the runtime check (server or importd only). Next the page must have a parent document
        // and must not sit at node index 0, and that document must not be treated as read-only.
        // Only after all of these pass does the page split the document.
        ctx.modifyCheck((WNode)page.getParent().getParent(), "Cannot split a document in read-only context");
        ctx.environmentCheck("splitDocument not allowed in this context", RuntimeEnv.server, RuntimeEnv.importd);
        Page page = getWrappedObject();
        Document parentDoc = (Document)page.getParent();
        if (parentDoc == null) {
            throw new IllegalArgumentException("Page has no parent");
        }
        if (page.getNodeIndex() == 0) {
            throw new IllegalArgumentException("Cannot split a document on its first page");
        }
        if (parentDoc.treatedAsReadOnly()) {
            throw new UnmodifiableException("Cannot split a read only document");
        }
        Document newdoc = page.splitDocument();
        // The new document is returned as the context's wrapper for it.
        return (IDocument)ctx.getTCNode(newdoc);
    }

    public boolean isEncrypted() {
        // Only PageEDoc pages can report encryption; every other page answers false.
        if (page instanceof PageEDoc) {
            return ((PageEDoc) page).isEncrypted();
        } else {
            return false;
        }
    }

    public String getOriginalFilePath() {
        return page.getSourcePath();
    }

    public void setOriginalFileName(String name) {
        ctx.modifyCheck(page, "Cannot set original file name on page in read-only context");
        page.setSourceName(name);
    }

    public Double getRotation() {
        return page.getRotation();
    }

    public void setRotation(Double rotationDegrees) {
        ctx.modifyCheck(page, "Cannot set page rotation in read-only context");
        page.setRotation(rotationDegrees);
    }

    public void clearBarcodeData() {
        ctx.modifyCheck(page, "Cannot clear BarcodeData in read-only context");
        page.clearBarcodeData();
    }

    public void clearAnnotations() {
        ctx.modifyCheck(page, "Cannot clear Annotations in read-only context");
        page.clearAnnotations();
    }

    public void clearRegistrationData() {
        ctx.modifyCheck(page, "Cannot clear RegistrationData in read-only context");
        page.clearRegistrationData();
    }

    public void executeScanTimeBarcodeExtractionProfiles(boolean autoRepairEnabled) {
        // This runs only in the server runtime and only after the modify check. It does nothing
        // when the job has no scan-time barcode profiles, or a null set of them. The file provider
        // comes from the context, falling back to the page default.
        ctx.modifyCheck(page, "Cannot execute scan-time barcode extraction profiles in read-only context");
        ctx.environmentCheck("executeScanTimeBarcodeExtractionProfiles not allowed in this environment",
                RuntimeEnv.server);
        Set stbeps = page.getJob().getScanTimeBarcodeProfiles();
        if (stbeps != null && !stbeps.isEmpty()) {
            PageFileProvider pageFileProvider;
            if (ctx.getPageFileProvider() != null) {
                pageFileProvider = ctx.getPageFileProvider();
            } else {
                pageFileProvider = Page.DEFAULT_FILE_PROVIDER;
            }
            page.executeRecognition(stbeps, null, null, autoRepairEnabled, pageFileProvider);
        }
    }

    /**
     * Barcode result with a rectangle. In relative mode, the default, each coordinate is returned
     * as stored. Otherwise it is multiplied by the page's pixel width or height and rounded to a
     * whole number. For example, x 0.25 on a 2000-pixel-wide page gives 500.0.
     */
    public static class BarcodeDataImpl implements BarcodeData {

        private final scanclient.model.BarcodeData bcdata;
        private final int pageWidth;
        private final int pageHeight;

        /**
         * Private, so only TCPage builds these; the page size is fixed at construction.
         */
        private BarcodeDataImpl(scanclient.model.BarcodeData bcdata, int pageWidth, int pageHeight) {
            this.bcdata = bcdata;
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
        }

        public BarcodeType getBarcodeType() {
            return bcdata.getType();
        }

        public String getValue() {
            return bcdata.getValue();
        }

        public double getRectX() {
            // A barcode with no rectangle yields 0.0 here, and 0.0 again after scaling.
            double rectX = bcdata.getRect() != null ? bcdata.getRect().getX() : 0.0;
            if (!useRelativePageCoordinatesAndPointSize) {
                if (pageWidth > 0) {
                    rectX = Math.round(rectX * pageWidth);
                } else {
                    // In absolute mode an image width of zero or less makes the pixel conversion
                    // impossible, so it throws; relative mode never checks the size.
                    throw new RuntimeException("No imageWidth available");
                }
            }
            return rectX;
        }

        public double getRectY() {
            double rectY = bcdata.getRect() != null ? bcdata.getRect().getY() : 0.0;
            if (!useRelativePageCoordinatesAndPointSize) {
                // Y and height are scaled by the page height, while X and width are scaled by the
                // page width.
                if (pageHeight > 0) {
                    rectY = Math.round(rectY * pageHeight);
                } else {
                    throw new RuntimeException("No imageHeight available");
                }
            }
            return rectY;
        }

        public double getRectWidth() {
            double rectW = bcdata.getRect() != null ? bcdata.getRect().getWidth() : 0.0;
            if (!useRelativePageCoordinatesAndPointSize) {
                if (pageWidth > 0) {
                    rectW = Math.round(rectW * pageWidth);
                } else {
                    throw new RuntimeException("No imageWidth available");
                }
            }
            return rectW;
        }

        public double getRectHeight() {
            double rectH = bcdata.getRect() != null ? bcdata.getRect().getHeight() : 0.0;
            if (!useRelativePageCoordinatesAndPointSize) {
                if (pageHeight > 0) {
                    rectH = Math.round(rectH * pageHeight);
                } else {
                    throw new RuntimeException("No imageHeight available");
                }
            }
            return rectH;
        }

    }
}
