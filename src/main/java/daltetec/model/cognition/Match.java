package daltetec.model.cognition;

import java.awt.Rectangle;
import java.util.List;

import scanclient.model.BarcodeData;

/**
 * Result of evaluating one feature zone on a page image: where it was found (null when the
 * finder gives no area), the confidence (0..1; -1 marks a designer-mode placeholder) and the text
 * that matched. Barcode zones also carry the barcode that matched and every barcode read.
 */
public class Match {

	public final Rectangle rect;
	public final double confidence;
	public final String text;

	public BarcodeData bcData;
	public List<BarcodeData> allDetectedBarcodes;

	public Match(Rectangle rect, double confidence) {
		this(rect, confidence, null);
	}

	public Match(Rectangle rect, double confidence, String text) {
		this.rect = rect;
		this.confidence = confidence;
		this.text = text;
	}

	@Override
	public String toString() {
		return "Match{rect=" + rect + ", confidence=" + confidence + ", text=" + text + "}";
	}
}
