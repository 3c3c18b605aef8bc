package daltetec.pdf;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;

import daltetec.pdf.pdfbox.PdfSigInfo;

/**
 * Per-page analysis results layered on RenditionInfo: image content, text, forms, annotations,
 * attachments, signature and rotation.
 */
public class PdfPageInfo extends RenditionInfo {
    /**
     * Image only page
     */
    private Boolean imageOnly;
    /**
     * Indicates if the image can be extracted without rendering to PNG.
     */
    private boolean imageCanBeExtractedWithoutRendering = false;
    /**
     * Number of images on the page.
     */
    private Integer imageCount;
    /**
     * The first image details.
     */
    private PdfImageInfo firstImage;
    /**
     * Whether the page has visible form fields
     */
    private boolean hasVisibleFormFields;
    /**
     * Inidicate if the page has annotations or comments on it
     */
    private boolean hasAnnotations;
    /**
     * Whether the page has visible text
     */
    private boolean hasVisibleText;
    /**
     * Page contains searchable text
     */
    private boolean searchablePdfPage;
    /**
     * Signature Info if the file is signed.
     */
    private PdfSigInfo sigInfo = null;
    /*
	 * Whether form is XFA
     */
    private boolean xfaForm;
    /**
     * Pdf page rotation
     */
    private int pageRotation = 0;

    /**
     * The PDF has file attachments
     */
    private boolean hasFileAttachments = false;

    /**
     * The PDF has portable collections
     */
    private boolean isPortableCollection = false;

    {
        // The instance initializer runs before every constructor body. This means the colour mode,
        // imageOnly and imageCount start non-null even with the no-arg constructor.
        imageColorMode = ImageColorMode.COLOR;
        imageOnly = false;
        imageCount = 0;
    }

    public PdfPageInfo() {
    }

    /**
     * w and h are the unrotated page size. pageRotation is stored as given here, without the
     * normalising done by setPageRotation.
     */
    public PdfPageInfo(double w, double h, int pageRotation) {
        this();
        this.pageRotation = pageRotation;
        // A quarter turn swaps the axes. For example, 612 x 792 with rotation 90 gives
        // physicalWidth 792 and physicalHeight 612, while 180 keeps 612 x 792. A negative rotation
        // such as -90 also swaps, because -90 % 180 is -90.
        boolean switchXY = ((pageRotation % 180) != 0);
        // Negative sizes are clamped to 0.
        this.physicalWidth = Math.max(0, (switchXY ? h : w));
        this.physicalHeight = Math.max(0, (switchXY ? w : h));
    }

    public PdfPageInfo(RenditionInfo info) {
        // Rotation 0 keeps the source's physical width and height as they are. The pixel size and
        // image attributes are copied afterwards.
        this(info.getPhysicalWidth(), info.getPhysicalHeight(), 0);
        this.width = info.getWidth();
        this.height = info.getHeight();
        this.imageColorMode = info.getImageColorMode();
        this.compression = info.getCompression();
        this.fileType = info.getFileType();
        this.processableImageType = info.isProcessableImageType();
        this.acceptedImageType = info.isAcceptedImageType();
        this.hasICCProfile = info.isHasICCProfile();
    }

    @Override
    public void rotate(int rotation) {
        super.rotate(rotation);

        // Page rotation is still saved in the pdf info
        this.setPageRotation(this.pageRotation + rotation);

        // Once false, this never becomes true again through rotate. Any rotation that is not a
        // multiple of 360 (for example 90 or -270) clears it, while 360 or 0 keeps it.
        this.imageCanBeExtractedWithoutRendering = this.imageCanBeExtractedWithoutRendering && (rotation % 360) == 0;

        // Reset the signature info
        this.sigInfo = null;
    }

    /**
     * Returns the page rotation (in degrees)
     *
     */
    public int getPageRotation() {
        return pageRotation;
    }

    /**
     * Normalises to 0..359. For example, -90 becomes 270, 450 becomes 90 and 720 becomes 0.
     */
    public void setPageRotation(int pageRotation) {
        pageRotation %= 360;
        if (pageRotation < 0) {
            pageRotation += 360;
        }
        this.pageRotation = pageRotation;
    }

    /**
     * Returns imageOnly.
     *
     * @return the imageOnly.
     */
    public Boolean isImageOnly() {
        // Can return null if null was passed to setImageOnly.
        return imageOnly;
    }

    /**
     * Sets imageOnly.
     *
     * @param imageOnly the imageOnly to set.
     */
    public void setImageOnly(Boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    /**
     * Returns imageCount.
     *
     * @return the imageCount.
     */
    public Integer getImageCount() {
        return imageCount;
    }

    /**
     * Sets imageCount.
     *
     * @param imageCount the imageCount to set.
     */
    public void setImageCount(Integer imageCount) {
        this.imageCount = imageCount;
    }

    /**
     * Retuns the first image details.
     */
    public PdfImageInfo getFirstImage() {
        return firstImage;
    }

    /**
     * Sets the first image details.
     */
    public void setFirstImage(PdfImageInfo firstImage) {
        this.firstImage = firstImage;
    }

    /**
     * Sets if form has visible fields
     */
    public void setHasVisibleFormFields(boolean hasVisibleFields) {
        this.hasVisibleFormFields = hasVisibleFields;
    }

    /**
     * Returns if page has form with visible fields
     */
    public boolean isHasVisibleFormFields() {
        return hasVisibleFormFields;
    }

    public boolean isHasAnnotations() {
        return hasAnnotations;
    }

    public void setHasAnnotations(boolean hasAnnotations) {
        this.hasAnnotations = hasAnnotations;
    }

    /**
     * Sets if page has any visible text
     */
    public void setHasVisibleText(boolean hasText) {
        this.hasVisibleText = hasText;
    }

    /**
     * @return true if the page has any visible text
     */
    public boolean isHasVisibleText() {
        return hasVisibleText;
    }

    public PdfSigInfo getSigInfo() {
        return sigInfo;
    }

    public void setSigInfo(PdfSigInfo sigInfo) {
        this.sigInfo = sigInfo;
    }

    /**
     * Signed exactly when sigInfo is set. rotate() clears it, so a rotated page reports unsigned.
     */
    public boolean isIsSigned() {
        return this.getSigInfo() != null;
    }

    public boolean isImageCanBeExtractedWithoutRendering() {
       return imageCanBeExtractedWithoutRendering;
    }

    /**
     * Indicates if the image can or should be extracted without rendering
     *
     */
    void setImageCanBeExtractedWithoutRendering(boolean imageCanBeExtractedWithoutRendering) {
        // Package-private, so only code in daltetec.pdf can set this flag.
        this.imageCanBeExtractedWithoutRendering = imageCanBeExtractedWithoutRendering;
    }

    public boolean isXfaForm() {
        return xfaForm;
    }

    public void setXfaForm(boolean xfaForm) {
        this.xfaForm = xfaForm;
    }

    public boolean isSearchablePdfPage() {
        return searchablePdfPage;
    }

    public void setSearchablePdfPage(boolean searchablePdfPage) {
        this.searchablePdfPage = searchablePdfPage;
    }

    public boolean isHasFileAttachments() {
        return hasFileAttachments;
    }

    public void setHasFileAttachments(boolean hasFileAttachments) {
        this.hasFileAttachments = hasFileAttachments;
    }

    public boolean isPortableCollection() {
        return isPortableCollection;
    }

    public void setPortableCollection(boolean isPortableCollection) {
        this.isPortableCollection = isPortableCollection;
    }

    public boolean extractImageWithPDFBox() {
        // Short-circuit: firstImage is only read when the flag is true. In that case firstImage
        // must be non-null.
        return imageCanBeExtractedWithoutRendering && getFirstImage().getImageType() == PdfImageInfo.PageImageType.ImageWithSoftMask;
    }

    @Override
    public String toString() {
        return "PdfPageInfo{" + "imageOnly=" + imageOnly + ", imageCanBeExtractedWithoutRendering=" + imageCanBeExtractedWithoutRendering + ", searchablePdfPage=" + searchablePdfPage + ", imageCount=" + imageCount + ", firstImage=" + firstImage + ", pageRotation=" + pageRotation + ", hasVisibleFormFields=" + hasVisibleFormFields + ", hasFileAttachments=" + hasFileAttachments + ", isPortableCollection=" + isPortableCollection + ", hasAnnotations=" + hasAnnotations + ", sigInfo=" + sigInfo + '}';
    }

    @Override
    public PdfPageInfo clone() {
        // firstImage gets its own copy. sigInfo and the other references are shared with the
        // original.
        PdfPageInfo obj = (PdfPageInfo) super.clone();
        if (firstImage != null) {
            obj.firstImage = firstImage.clone();
        }
        return obj;
    }
}
