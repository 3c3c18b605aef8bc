package daltetec.extract;

import com.miriria.resources.Resource;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;

import scanclient.model.ExtractionData;
import scanclient.model.index.RecognitionProfile;

import daltetec.model.ocr.OcrPageInfo;

/**
 * Engines receive the language as an int id. Options and profiles are passed untyped where
 * declared as Object.
 */
public abstract class OcrEngine {

    /**
     * This is only a hint, and the abstract methods here never read it.
     */
    protected boolean lineRemoval;

    /**
     *  A hint to the OCR engine if it should try to remove lines.
     */
    public boolean isLineRemoval() {
        return lineRemoval;
    }

    /**
     * A hint to the OCR engine if it should try to remove lines.
     */
    public void setLineRemoval(boolean removeLines) {
        this.lineRemoval = removeLines;
    }

    /**
     * @throws OcrException If an error occurs during OCR processing
     */
    public abstract OcrPageInfo getPage(File file, int language,
                                        Object ocrOptions) throws OcrException;

    /**
     * This overload takes a resource and a recognition profile instead of a file and untyped
     * options.
     */
    public abstract OcrPageInfo getPage(Resource resource, int language,
                                        RecognitionProfile profile) throws OcrException;


    /**
     * Returns the extraction data for one page, limited to the given rectangle.
     */
    public abstract ExtractionData getExtractionData(File file,
                                                     int pageNum,
                                                     int version,
                                                     int language,
                                                     Rectangle2D.Double rect,
                                                     int captureTables,
                                                     Object ocrOptions) throws OcrException;

    /**
     * @throws OcrException For an error occured in OCR process
     */
    public abstract List<ExtractionData> getExtractionDataList(File file,
                                                               int pageNum,
                                                               int version,
                                                               int language,
                                                               Object ocrOptions,
                                                               Object profile)
            throws OcrException;

}
