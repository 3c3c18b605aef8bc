/*
 * Adds a public rectangle to a text result; the no-argument constructor leaves it null.
 */
package daltetec.nuance;

import java.awt.Rectangle;

public class SimpleZone extends SimpleTextResult {
	public Rectangle rect;

	public SimpleZone() {
	}

	public SimpleZone(Rectangle rc) {
		this(rc.x, rc.y, rc.width, rc.height);
	}

	public SimpleZone(int x, int y, int width, int height) {
		rect = new Rectangle(x, y, width, height);
	}

	public static SimpleZone fromCorners(int x1, int y1, int x2, int y2) {
		// Adding the second corner to an empty rectangle at the first corner yields the bounding
		// box of both, in any order: (10,20) and (5,30) give x=5, y=20, width 5, height 10.
		SimpleZone z = new SimpleZone(x1, y1, 0, 0);
		z.rect.add(x2, y2);
		return z;
	}

}
