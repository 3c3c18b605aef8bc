package com.miriria.tc.model.object;

/**
 * Script view of a page. This holds only the nested types the batch model itself uses (page side
 * and the script form of a barcode); the page methods of the script API are added with the
 * script-API interfaces.
 */
public interface IPage {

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
}
