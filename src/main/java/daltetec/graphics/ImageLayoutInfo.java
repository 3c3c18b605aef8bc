package daltetec.graphics;

import org.opencv.core.Rect;

/**
 * Where the content of a page image lies (in pixels) and at which resolution it was found.
 */
public class ImageLayoutInfo {
	private final Rect contentRect;
	private final double dpiX;
	private final double dpiY;

	public ImageLayoutInfo(Rect contentRect, double dpiX, double dpiY) {
		this.contentRect = contentRect;
		this.dpiX = dpiX;
		this.dpiY = dpiY;
	}

	public Rect getContentRect() {
		return contentRect;
	}

	public double getDpiX() {
		return dpiX;
	}

	public double getDpiY() {
		return dpiY;
	}
}
