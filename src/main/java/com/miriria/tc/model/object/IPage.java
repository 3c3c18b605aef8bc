package com.miriria.tc.model.object;

import java.util.List;
import java.util.Set;

/**
 * Script view of a page.
 */
public interface IPage extends INode {

    /**
     * Side of a scanned sheet a page shows.
     */
    enum Side {
        FRONT, BACK
    }

    /**
     * A barcode as seen by scripts.
     */
    interface BarcodeData {
        BarcodeType getBarcodeType();

        String getValue();

        double getRectX();

        double getRectY();

        double getRectWidth();

        double getRectHeight();
    }

    /** Barcodes of the page, with rectangles relative to the page or in pixels (see the use_relative_page_coordinates_and_point_size setting). */
    List<BarcodeData> getBarcodeData();

    void detectBarcodes(Set<BarcodeType> barcodeTypes);

    void detectFormTypeBarcodes();

    /** Marks the page blank when its black/white pixel ratio is under the threshold; returns the blank flag. */
    Boolean detectIsBlank(float threshold);

    Boolean isBlank();

    int getImageWidth();

    void setImageWidth(int imageWidth);

    int getImageHeight();

    void setImageHeight(int imageHeight);

    double getDpiX();

    double getDpiY();

    void setDpiX(double dpiX);

    void setDpiY(double dpiY);

    double getPhysicalWidth();

    double getPhysicalHeight();

    ImageColorMode getImageColorMode();

    Side getSide();

    String getTitle();

    String getFileName();

    boolean isEDoc();

    String getHandle();

    List<IPageAnnotation> getAnnotations();

    boolean getFullImageExists();

    boolean getThumbnailExists();

    String getFullImagePath();

    String getOriginalFileName();

    void setOriginalFileName(String name);

    String getOriginalFilePath();

    void setOriginalFilePath(String path);

    /** Moves this page and the pages after it into a new document; returns that document. */
    IDocument splitDocument();

    boolean isEncrypted();

    Double getRotation();

    void setRotation(Double rotationDegrees);

    void clearBarcodeData();

    void clearAnnotations();

    void clearRegistrationData();

    void executeScanTimeBarcodeExtractionProfiles(boolean autoRepairEnabled);
}
