package scanclient.model;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A value recognised for an index field: the text, the engine's confidence and where on the page
 * it was found (null when unknown), plus the page it came from.
 */
public class ExtractionData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String value;
	private float confidence = -1f;
	private Rectangle2D.Double rect;
	private String pageUuid;

	public ExtractionData() {
	}

	public ExtractionData(String value, float confidence, Rectangle2D.Double rect) {
		this.value = value;
		this.confidence = confidence;
		this.rect = rect;
	}

	public String getExtractedValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public float getConfidence() {
		return confidence;
	}

	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}

	public Rectangle2D.Double getRect() {
		return rect;
	}

	public void setRect(Rectangle2D.Double rect) {
		this.rect = rect;
	}

	public String getPageUuid() {
		return pageUuid;
	}

	public void setPageUuid(String pageUuid) {
		this.pageUuid = pageUuid;
	}

	@Override
	public String toString() {
		return value + " (" + confidence + ")";
	}
}
