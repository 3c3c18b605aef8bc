package scanclient.model.index;

/**
 * Barcode reader profile for patch codes (separator sheets).
 */
public class PatchCodeRecognitionProfile extends BarcodeRecognitionProfile {

	private static final long serialVersionUID = -3560937468012281036L;
}
