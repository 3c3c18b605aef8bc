package scanclient.model;

import com.miriria.tc.model.object.BarcodeType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.RecognitionProfile;

/**
 * Separates on pages that carry a barcode: a barcode of one of the profile's types whose value
 * matches the pattern (any value when no pattern is set) starts a new document or folder. The
 * barcodes already known on the page are used (e.g. read by the scanner); when there are none and
 * a barcode reader is installed, the page is read with the profile.
 */
public class SeparationByBarCode extends Separation {
    private static final long serialVersionUID = 1L;

    private BarcodeRecognitionProfile recognitionProfile;
    private String pattern;

    public SeparationByBarCode() {
    }

    public SeparationByBarCode(BarcodeRecognitionProfile recognitionProfile, String pattern) {
        this.recognitionProfile = recognitionProfile;
        this.pattern = pattern;
    }

    public BarcodeRecognitionProfile getRecognitionProfile() {
        return recognitionProfile;
    }

    public void setRecognitionProfile(BarcodeRecognitionProfile recognitionProfile) {
        this.recognitionProfile = recognitionProfile;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean usesRecognitionProfile(RecognitionProfile profile) {
        return recognitionProfile != null && recognitionProfile.equals(profile);
    }

    /**
     * The first barcode of the page (in reading order) that triggers this separation, or null.
     */
    public BarcodeData findSeparatorBarcode(Page page) {
        List<BarcodeData> barcodes = page.getBarcodeDataSorted();
        if (barcodes.isEmpty() && Page.getBarcodeReader() != null && recognitionProfile != null) {
            page.executeRecognition(Collections.singleton(recognitionProfile), null, null, false, Page.DEFAULT_FILE_PROVIDER);
            barcodes = page.getBarcodeDataSorted();
        }
        Set<BarcodeType> types = recognitionProfile != null ? recognitionProfile.getTypes() : null;
        for (BarcodeData bd : barcodes) {
            if (types != null && !types.isEmpty() && !types.contains(bd.getType()))
                continue;
            if (pattern == null || pattern.isEmpty()
                    || (bd.getValue() != null && Pattern.matches(pattern, bd.getValue())))
                return bd;
        }
        return null;
    }

    @Override
    public boolean newPage(Batch batch, Page scannedObj) {
        deleteLastPage = false;
        if (findSeparatorBarcode(scannedObj) == null)
            return false;
        if (!isSeparationAllowed(batch))
            return false;
        fireSeparationEvent(batch, scannedObj, separationAction);
        deleteLastPage = isDeletePage();
        return true;
    }

    @Override
    public boolean equalsWithSeparation(Separation other) {
        if (!super.equalsWithSeparation(other))
            return false;
        SeparationByBarCode o = (SeparationByBarCode) other;
        return Objects.equals(pattern, o.pattern) && Objects.equals(recognitionProfile, o.recognitionProfile);
    }

    @Override
    public String toString() {
        return "Create a new " + (separationAction == SeparationAction.NEW_FOLDER ? "folder" : "document")
                + " on barcode" + (pattern != null && !pattern.isEmpty() ? " matching " + pattern : "");
    }
}
