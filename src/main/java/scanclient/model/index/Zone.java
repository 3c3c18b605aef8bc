/*
 * Holds a named rectangle in page-relative coordinates and turns it into pixels for an image of a
 * given size. Clone and backup give the copy its own rectangle, so editing a copy does not move
 * the original.
 */
package scanclient.model.index;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

/**
 * Named area of a page. The rectangle is relative to the page size (0..1 on both axes).
 */
public class Zone extends AbstractUuidEntity {

	private static final long serialVersionUID = 1019296036316779263L;

	/**
	 * Relative rectangle of a zone.
	 */
	public static class RectD extends Rectangle2D.Double {
		private static final long serialVersionUID = 5786224003305096021L;

		public RectD() {
		}

		public RectD(double x, double y, double w, double h) {
			super(x, y, w, h);
		}

		/**
		 * Copies the four values of any Rectangle2D; clone and backup use this constructor.
		 */
		public RectD(Rectangle2D r) {
			super(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		}
	}

	protected String name = "";
	/**
	 * The default rectangle is all zeros, an empty area at the top-left corner.
	 */
	protected RectD rect = new RectD();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RectD getRectD() {
		return rect;
	}

	public void setRectD(RectD rect) {
		this.rect = rect;
	}

	/**
	 * The zone in pixels of an image of the given size.
	 */
	public Rectangle getRect(int width, int height) {
		// Each value is scaled and rounded on its own. For example, x 0.25 and width 0.5 on a
		// 1000-pixel-wide image give x 250 and width 500.
		return new Rectangle((int) Math.round(rect.x * width), (int) Math.round(rect.y * height),
				(int) Math.round(rect.width * width), (int) Math.round(rect.height * height));
	}

	@Override
	public Zone clone() {
		Zone clone = (Zone) super.clone();
		// A null rectangle stays null in the copy instead of failing.
		clone.rect = rect != null ? new RectD(rect) : null;
		return clone;
	}

	@Override
	public Zone backup() {
		Zone backup = (Zone) super.backup();
		backup.rect = rect != null ? new RectD(rect) : null;
		return backup;
	}

	public boolean equalsWithZone(Zone zone) {
		// Rectangle2D equality compares x, y, width and height exactly as doubles.
		return zone != null && Objects.equals(name, zone.name) && Objects.equals(rect, zone.rect);
	}

	@Override
	public String toString() {
		return String.format("%s '%s' %s", getClass().getSimpleName(), name, rect);
	}
}
