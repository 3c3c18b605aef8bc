/*
 * Covers ImageUtils TIFF saving, the generic and import image readers, and the perceptual hash.
 * All work on synthetic pages of white background, grey bars and a red oval. twoPages merges a
 * 300×400 page and a 200×100 page, both saved at 200 dpi, into one multi-page TIFF that both
 * reader tests open, read and close in finally.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageImportOptions;

import daltetec.graphics.tiff.TiffHelper;

class ImageReadersTest {

	@TempDir
	Path tmp;

	/**
	 * shift moves the bars right by that many pixels; w and h set the canvas.
	 */
	static BufferedImage page(int w, int h, int shift) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.DARK_GRAY);
		for (int y = 20; y < h - 20; y += 25)
			g.fillRect(20 + shift, y, w / 2, 10);
		g.setColor(Color.RED);
		g.fillOval(w / 2, h / 2, w / 3, h / 4);
		g.dispose();
		return img;
	}

	/** Two pages at 200 dpi: 300x400 colour, then 200x100. */
	File twoPages() throws Exception {
		File a = tmp.resolve("a.tif").toFile(), b = tmp.resolve("b.tif").toFile(), ab = tmp.resolve("ab.tif").toFile();
		ImageUtils.saveTiff(a, page(300, 400, 0), "LZW", 1f, 200, 200);
		ImageUtils.saveTiff(b, page(200, 100, 0), "LZW", 1f, 200, 200);
		TiffHelper.merge(List.of(a, b), ab, false);
		return ab;
	}

	@Test
	void tiffWritesReplaceALongerFileAndTakeNoCompression() throws Exception {
		File f = tmp.resolve("over.tif").toFile(), fresh = tmp.resolve("fresh.tif").toFile();
		// Overwriting a large uncompressed TIFF with a small LZW one must give the same length as
		// a fresh file, so no tail of the old content remains.
		ImageUtils.saveTiff(f, page(300, 400, 0), "NONE", 1f, 200, 200);
		ImageUtils.saveTiff(f, page(30, 40, 0), "LZW", 1f, 200, 200);
		ImageUtils.saveTiff(fresh, page(30, 40, 0), "LZW", 1f, 200, 200);
		assertEquals(fresh.length(), f.length());

		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The stream overload accepts NONE and still produces a TIFF that ImageIO can read.
		ImageUtils.saveTiff(out, page(30, 40, 0), "NONE");
		assertEquals(30, ImageIO.read(new java.io.ByteArrayInputStream(out.toByteArray())).getWidth());
	}

	@Test
	void genericReaderReadsEveryPage() throws Exception {
		GenericReader r = new GenericReader(twoPages().getPath(), true);
		r.open();
		try {
			assertFalse(r.isFile());
			// The merged file has two pages, so it is neither a single image nor reported as a
			// file.
			assertFalse(r.isSingleImage());
			assertEquals(200, r.getDpiX(), 0.5);
			// Index 1 is the second, 200 px wide page.
			assertEquals(200, r.getImage(1, null, false).getWidth());
		} finally {
			r.close();
		}
	}

	@Test
	void importReaderConvertsScalesAndSavesWithDpiScaledOnce() throws Exception {
		// The anonymous subclass sets the options' fields in an instance initializer, asking for
		// binary images at 100 dpi.
		ImageImportOptions opts = new ImageImportOptions() {
			{
				imagesMode = ImageColorMode.BINARY;
				dpi = 100;
			}
		};
		ImageImportReader r = new ImageImportReader(twoPages().getPath(), FileType.TIF, opts, false);
		r.open();
		try {
			File save = tmp.resolve("page0.tif").toFile();
			BufferedImage img = r.getImage(0, () -> save, true);
			// Converting from 200 to 100 dpi halves the 300 px page to 150 px, and the BINARY mode
			// gives a binary image.
			assertEquals(150, img.getWidth());
			assertTrue(ImageUtils.isImageBinary(img));
			assertEquals(100, r.getDpiX(), 0.5);
			assertEquals(save, r.getSaveFile());
			assertEquals(150, ImageIO.read(save).getWidth());
			// The saved file records 100 dpi, so the DPI was scaled once and not halved again to
			// 50.
			assertEquals(100, ImageUtils.getImageSizes(save, false).get(0).getDpiX(), 0.5);
		} finally {
			r.close();
		}
	}

	@Test
	void pHashTellsNearDuplicatesFromOtherImages() throws Exception {
		File a = tmp.resolve("a.png").toFile(), a2 = tmp.resolve("a2.jpg").toFile(), b = tmp.resolve("b.png").toFile();
		ImageIO.write(page(300, 400, 0), "png", a);
		// The JPEG copy is lossy, so the pair differs slightly in pixels but should hash alike.
		ImageIO.write(page(300, 400, 0), "jpg", a2);
		BufferedImage other = page(300, 400, 0);
		Graphics2D g = other.createGraphics();
		g.setColor(Color.BLACK);
		// A black triangle over the lower-left half of the page makes a clearly different image.
		g.fillPolygon(new int[] { 0, 0, 300 }, new int[] { 0, 400, 400 }, 3);
		g.dispose();
		ImageIO.write(other, "png", b);
		ImagePHash h = new ImagePHash();
		// near must stay at most 3, and far must exceed 10.
		int near = h.distance(h.getHash(a), h.getHash(a2)), far = h.distance(h.getHash(a), h.getHash(b));
		assertTrue(near <= 3, "near " + near);
		assertTrue(far > 10, "far " + far);
	}
}
