package daltetec.cognition.classification;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.ObfNoName;

/**
 * Version of {@link FeatureThumbGroup} that represents a full image,
 * such as a thumbnail of an entire image
 */
@ObfNoName
public class FullFeatureThumbGroup extends FeatureThumbGroup
{
    private static final Logger logger = LogManager.getLogger(FullFeatureThumbGroup.class);

    private short[] valAggregations;

    /**
     * Stays -1 until a setter supplies the thumbnail DPI.
     */
    private double thumbDpiX = -1;
    private double thumbDpiY = -1;
    private int width;
    private int height;
    private short featureCount = 0;
    private boolean dpiIndependent;

    /**
     * The full filename of the image file that this FullFeatureThumbGroup represents/contains
     */
    public String sourceFilename;


    private FullFeatureThumbGroup() {
    }

    /**
     *
     * @param valAggregations the cumulative count of all descriptors/color-bin counts
     * @param width the width of the scaled down image
     * @param height the height of the scaled down image
     * @param featureCount how many features (images) a descriptor aggregate represents
     * @param dpiIndependent if the thumb is DPI independent
     * @param sourceImagePath the filename of the source image that backs this grouping
     * @param dpiX The original X DPI
     * @param dpiY The original Y DPI
     */
    private FullFeatureThumbGroup(short[] valAggregations,
                                 int width, int height, short featureCount, boolean dpiIndependent,
                                 String sourceImagePath, double dpiX, double dpiY) {
        this.valAggregations = valAggregations;
        this.width = width;
        this.height = height;
        this.featureCount = featureCount;
        this.dpiIndependent = dpiIndependent;
        this.sourceFilename = sourceImagePath;
        this.origDpiX = dpiX;
        this.origDpiY = dpiY;
    }

    /**
     * valAggregations stays null, and width and height stay 0, until set. combineFeature needs
     * aggregations on both groups.
     */
    public FullFeatureThumbGroup(double dpiX, double dpiY, boolean dpiIndependent, String sourceImagePath) {
        this.origDpiX = dpiX;
        this.origDpiY = dpiY;
        this.dpiIndependent = dpiIndependent;
        this.sourceFilename = sourceImagePath;
    }

    /**
     * Sums another group's aggregation array into this one. The longer array is updated in place
     * and adopted: this [1,2,3] with other [1,1,1,1,1] leaves both holding [2,3,4,1,1].
     */
    void combineFeature(FullFeatureThumbGroup fullThumb) {
        //stop combining once 256 features are aggregated
        if (featureCount >= 256) {
            return;
        }
        //pick the group with the longer aggregation array
        FullFeatureThumbGroup biggerThumb = valAggregations.length >= fullThumb.valAggregations.length ? this : fullThumb;
        //add the shorter array's values into the longer array in place
        short[] thumbNode1ValAggs = biggerThumb.valAggregations;
        // On equal lengths this group's array is kept, and the other's is added into it.
        short[] thumbNode2ValAggs = valAggregations.length < fullThumb.valAggregations.length ? valAggregations : fullThumb.valAggregations;
        for (int i=0;i < thumbNode2ValAggs.length; i++) {
            // Short addition wraps silently: 30000 + 10000 stores -25536.
            thumbNode1ValAggs[i] += thumbNode2ValAggs[i];
        }

        // If the other group's array was longer, both groups now share it, so later combines into
        // this one also change the other.
        this.valAggregations = thumbNode1ValAggs;
        this.width = biggerThumb.width;
        this.height = biggerThumb.height;
        // Adds one per call, however many features the other group already holds.
        this.featureCount++;
    }

    /**
     * Figures out if this {@link FullFeatureThumbGroup} and another one are comparable,
     * either by their aspect ratios or by their size differences relative to the thumbnail DPI.
     *
     * @param otherFeatureGroup the group to compare with
     * @param testAspectRatio whether to compare aspect ratios instead of sizes
     * @return true if the groups are comparable
     */
    public boolean assertIfComparable(FullFeatureThumbGroup otherFeatureGroup, boolean testAspectRatio) {
        //aspect ratios must differ by less than 0.05
        if(testAspectRatio) {
            // Example: 200x100 (2.0) and 202x100 (2.02) are comparable, but 210x100 (2.1) is not.
            // A zero height yields an infinite or NaN ratio, and the test then fails.
            float otherAspectRatio = (float)otherFeatureGroup.width / (float)otherFeatureGroup.height;
            float aspectRatio = (float)width / (float)height;
            return Math.abs((otherAspectRatio - aspectRatio)) < 0.05F;
        } //width and height differences, divided by the thumbnail DPI, must not exceed 0.5
        else {
            // Uses this group's thumbnail DPI, not the other's, so the result can depend on which
            // group calls. With thumbDpiX 100, a width gap of 50 gives exactly 0.5 and passes.
            return (float)Math.abs(width-otherFeatureGroup.width)/thumbDpiX <= 0.5
                    && (float)Math.abs(height-otherFeatureGroup.height)/thumbDpiY <= 0.5;
        }
    }

    /**
     * Returns the live array, so writes to it change this group's aggregate.
     */
    public short[] getValAggregations() {
        return valAggregations;
    }

    public void setValAggregations(short[] valAggregations) {
        this.valAggregations = valAggregations;
    }

    public double getThumbDpiX() {
        return thumbDpiX;
    }

    public void setThumbDpiX(double thumbDpiX) {
        this.thumbDpiX = thumbDpiX;
    }

    public double getThumbDpiY() {
        return thumbDpiY;
    }

    public void setThumbDpiY(double thumbDpiY) {
        this.thumbDpiY = thumbDpiY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public short getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(short featureCount) {
        this.featureCount = featureCount;
    }

    public boolean isDpiIndependent() {
        return dpiIndependent;
    }

    public void setDpiIndependent(boolean dpiIndependent) {
        this.dpiIndependent = dpiIndependent;
    }

    public String getSourceFilename() {
        return sourceFilename;
    }

    public void setSourceFilename(String sourceFilename) {
        this.sourceFilename = sourceFilename;
    }
}
