/*
 * Holds the result of training registration for a page: a list of anchor feature rectangles, plus
 * the image size, the horizontal and vertical DPI and a content rectangle. It is saved to and
 * loaded from XML through ObjUtils. Public constructors and setters build or adjust the data in
 * memory. The private no-argument constructor and the private size setters cannot be called from
 * outside the class.
 */
package daltetec.cognition.registration;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.ObfNoName;
import scanclient.util.ObjUtils;

import daltetec.model.cognition.FeatureRect;

@ObfNoName
public class RegistrationTrainData implements Serializable {

    public final static int REGISTRATION_DATA_VERSION = 4;
    private static Logger logger = LogManager.getLogger(RegistrationTrainData.class);

    /**
     * Stored by reference. The two-list constructor and setAnchorRects keep the caller's list as
     * is, and getAnchorRects hands out that same list, so changes made through either side are
     * seen by both.
     */
    private List<FeatureRect> anchorRects;
    private int imgWidth;
    private int imgHeight;
    private double dpix;
    private double dpiy;
    private Rectangle contentRect;

    private RegistrationTrainData() {

    }

    /**
     * Starts from an empty ArrayList, so addAnchorRect and addAnchorRects can append to it right
     * away.
     */
    public RegistrationTrainData(int imgWidth, int imgHeight, Rectangle contentRect, double dpix, double dpiy) {
        this(new ArrayList<>(), imgWidth, imgHeight, contentRect, dpix, dpiy);
    }

    /**
     * The list is stored without copying. If it is unmodifiable, later calls to addAnchorRect or
     * addAnchorRects throw UnsupportedOperationException.
     */
    public RegistrationTrainData(List<FeatureRect> anchorRects, int imgWidth, int imgHeight, Rectangle contentRect, double dpix, double dpiy) {
        this.anchorRects = anchorRects;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.contentRect = contentRect;
        this.dpix = dpix;
        this.dpiy = dpiy;
    }

    public void addAnchorRect(FeatureRect rect) {
        anchorRects.add(rect);

    }

    public void addAnchorRects(List<FeatureRect> rects) {
        anchorRects.addAll(rects);
    }


    public List<FeatureRect> getAnchorRects() {
        return anchorRects;
    }

    public void setAnchorRects(List<FeatureRect> anchorRects) {
        this.anchorRects = anchorRects;
    }


    public int getImgWidth() {
        return imgWidth;
    }

    /**
     * A null contentRect is replaced by the full image rectangle built from whatever width and
     * height are set at that moment. For example, with contentRect null and height still 0,
     * setImgWidth(800) creates (0,0,800,0). A later setImgHeight does not widen it, because
     * contentRect is then no longer null.
     */
    private void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
        if (this.contentRect == null) {
            this.contentRect = new Rectangle(0, 0, this.imgWidth, this.imgHeight);
        }
    }

    public int getImgHeight() {
        return imgHeight;
    }

    private void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
        if (this.contentRect == null) {
            this.contentRect = new Rectangle(0, 0, this.imgWidth, this.imgHeight);
        }
    }

    public Rectangle getContentRect() {
        return contentRect;
    }

    private void setContentRect(Rectangle contentRect) {
        this.contentRect = contentRect;
    }

    public double getDpix() {
        return dpix;
    }

    public void setDpix(double dpix) {
        this.dpix = dpix;
    }

    public double getDpiy() {
        return dpiy;
    }

    public void setDpiy(double dpiy) {
        this.dpiy = dpiy;
    }

    /**
     * The XML content must describe a RegistrationTrainData. Any other type fails the cast with a
     * ClassCastException. The debug log records the load time in milliseconds.
     */
    public static RegistrationTrainData readFromFile(File f) throws IOException {
        long start = System.currentTimeMillis();
        logger.debug("Loading RegistrationTrainData from file {}", f);
        RegistrationTrainData rtd = (RegistrationTrainData) ObjUtils.objFromXml(f);
        logger.debug("Created RegistrationTrainData from file {} in {} msec", f, System.currentTimeMillis() - start);
        return rtd;
    }

    public void writeToFile(File f) throws IOException {
        ObjUtils.objToXml(this, f);
    }
}
