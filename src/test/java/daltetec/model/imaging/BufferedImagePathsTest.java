/*
 * Runs the BufferedImage-based imaging paths (blank-page detection, skew detection with deskew,
 * and black-border cropping) against synthetic pages that page() draws. Each test builds its own
 * images, so the tests share no state. The border test loads OpenCV through
 * ImageUtils_OpenCV.init() before it uses the border-removal operation.
 */
package daltetec.model.imaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import scanclient.util.ImageUtils;
import scanclient.util.ImageUtils_OpenCV;
import scanclient.util.ImageUtils_SkewDetector;

class BufferedImagePathsTest {

	/** White page with rows of black bars, turned clockwise by {@code deg}, on a black border of {@code border} px. */
	static BufferedImage page(double deg, int border) {
		// The canvas is the 500x700 page plus the border on each side, so border 40 gives a
		// 580x780 image.
		BufferedImage img = new BufferedImage(500 + 2 * border, 700 + 2 * border, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.WHITE);
		g.fillRect(border, border, 500, 700);
		// The rotation is set after the white page is filled, so only the bars are turned and the
		// page rectangle stays upright; the pivot is the image centre.
		g.rotate(Math.toRadians(deg), img.getWidth() / 2.0, img.getHeight() / 2.0);
		g.setColor(Color.BLACK);
		// The loops draw 20 rows (y = 60..630, step 30) of 6 bars (x = 40..390, step 70), each
		// 55x12 px.
		for (int y = 60; y < 640; y += 30)
			for (int x = 40; x < 440; x += 70)
				g.fillRect(border + x, border + y, 55, 12);
		g.dispose();
		return img;
	}

	@Test
	void blankPageDetection() {
		ImageOperationBlankPageDetection op = new ImageOperationBlankPageDetection();
		// The blank image has a single 3x3 dot, which is 9 of its 60,000 pixels; the text page has
		// 120 bars.
		op.setBlankPerc(0.01f);
		BufferedImage blank = new BufferedImage(200, 300, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = blank.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 300);
		g.setColor(Color.BLACK);
		g.fillRect(50, 50, 3, 3);
		g.dispose();
		assertTrue(op.applyOperation(blank, "blank", null));
		assertFalse(op.applyOperation(page(0, 0), "text", null));
	}

	@Test
	void deskewStraightensThePage() {
		BufferedImage skewed = page(3, 0);
		// The page is drawn turned 3 degrees, and the detector is expected to report about -3
		// (within 0.3).
		assertEquals(-3.0, ImageUtils_SkewDetector.findSkewInImage(skewed), 0.3);
		BufferedImage straight = new ImageOperationDeskew().applyOperation(skewed, null, "skewed", null);
		// Deskew returns a new image; it does not rotate the input in place.
		assertNotSame(skewed, straight);
		assertEquals(0.0, ImageUtils_SkewDetector.findSkewInImage(straight), 0.2);
	}

	@Test
	void blackBorderIsCroppedOff() {
		// The OpenCV natives must be loaded before border removal runs.
		ImageUtils_OpenCV.init();
		ImageOperationBlackBorderRemoval op = new ImageOperationBlackBorderRemoval();
		op.setCropBorder(true);
		BufferedImage out = op.applyOperation(page(0, 40), "bordered", null, 0);
		assertEquals(500, out.getWidth(), 2);
		assertEquals(700, out.getHeight(), 2);
		// The 20x20 top-left patch lay inside the 40 px black border before the crop.
		assertEquals(0, ImageUtils.countBWpixels(out.getSubimage(0, 0, 20, 20))[0]);
	}
}
