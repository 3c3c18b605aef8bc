/*
 * Holds one barcode found on a page; the value, type and orientation fields are public and also
 * reachable through accessors, and clone gives each copy its own rectangle so copies can be moved
 * independently.
 */
package scanclient.model;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeType;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * One barcode read on a page: its value, symbology, orientation and position. The rectangle is
 * relative to the page (0..1 on both axes).
 */
public class BarcodeData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public String value;
	public BarcodeType type;
	public BarcodeOrientation orientation;
	/**
	 * Reached only through getRect and setRect, which hand out and keep the same object, not a
	 * copy.
	 */
	private Rectangle2D.Double rect;

	public BarcodeData() {
	}

	public BarcodeData(String value, BarcodeType type, BarcodeOrientation orientation, Rectangle2D.Double rect) {
		this.value = value;
		this.type = type;
		this.orientation = orientation;
		this.rect = rect;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public BarcodeType getType() {
		return type;
	}

	public void setType(BarcodeType type) {
		this.type = type;
	}

	public BarcodeOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(BarcodeOrientation orientation) {
		this.orientation = orientation;
	}

	public Rectangle2D.Double getRect() {
		return rect;
	}

	public void setRect(Rectangle2D.Double rect) {
		this.rect = rect;
	}

	@Override
	public BarcodeData clone() {
		try {
			BarcodeData c = (BarcodeData) super.clone();
			// The rectangle is mutable, so sharing it would let a change to one copy move the
			// other; a null rectangle stays null.
			c.rect = rect != null ? (Rectangle2D.Double) rect.clone() : null;
			return c;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		// A null type or value appears as the text "null".
		return type + ":" + value;
	}
}
