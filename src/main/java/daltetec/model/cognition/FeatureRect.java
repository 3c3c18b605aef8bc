package daltetec.model.cognition;

import java.awt.Rectangle;

/**
 * An anchor feature of a training image: its area on the page and the area's image, kept
 * compressed as a TIFF buffer.
 */
public class FeatureRect {

	private Rectangle rect;
	private byte[] imageCompressed;

	public FeatureRect(Rectangle rect, byte[] imageCompressed) {
		this.rect = rect;
		this.imageCompressed = imageCompressed;
	}

	public Rectangle getRect() {
		return rect;
	}

	public byte[] getImageCompressed() {
		return imageCompressed;
	}
}
