/*
 * Builds small gradient images, encodes them with Jpeg.encodeImageToJPEG and checks what
 * JpegHelper, Jpeg and TiffHelper do with the result. The tests cover reading size and estimated
 * quality, recompressing, stripping marker segments, pulling JPEG data out of TIFF pages and
 * merging TIFF files. The bytes either go to files in the JUnit temporary directory or are read
 * from memory streams. Each check decodes or measures the output rather than comparing raw bytes.
 */
package daltetec.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.ImageUtils;

import daltetec.graphics.jpeg.Jpeg;
import daltetec.graphics.jpeg.JpegHelper;
import daltetec.graphics.jpeg.JpegHelper.JpegMeta;
import daltetec.graphics.tiff.TiffHelper;

class JpegTiffToolsTest {

	/**
	 * JUnit fills this with a fresh directory for each test and deletes it afterwards, so file
	 * names may repeat across tests.
	 */
	@TempDir
	Path tmp;

	/**
	 * Orange-to-blue diagonal gradient with a white oval over the middle half, so the JPEG encoder
	 * gets both smooth and sharp detail; for 96x80 the oval covers x 24 to 72 and y 20 to 60.
	 */
	static BufferedImage photo(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, Color.ORANGE, w, h, Color.BLUE));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		return img;
	}

	/**
	 * Encodes at quality q, from 0 to 1, into memory and returns the complete JPEG stream.
	 */
	static byte[] jpeg(BufferedImage img, float q) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Jpeg.encodeImageToJPEG(os, img, q);
		return os.toByteArray();
	}

	@Test
	void jpegMetaReportsSizeAndEstimatedQuality() throws Exception {
		// The 0.011 tolerance below accepts an estimate within about one point of the quality
		// used, e.g. 0.6 read back as anything from 0.59 to 0.61.
		for (float q : new float[] { 0.35f, 0.6f, 0.9f }) {
			File f = tmp.resolve("q" + q + ".jpg").toFile();
			try (FileOutputStream os = new FileOutputStream(f)) {
				os.write(jpeg(photo(160, 120), q));
			}
			JpegMeta m = JpegHelper.getMeta(f, true);
			assertEquals(160, m.width);
			assertEquals(120, m.height);
			assertEquals(3, m.componentCount);
			assertEquals(0, m.frameMode);
			assertEquals(q, m.estQuality, 0.011f);
		}
	}

	@Test
	void recompressionAndItsRules() throws Exception {
		byte[] q90 = jpeg(photo(160, 120), 0.9f);
		// Going from 0.9 down to 0.4 must really re-encode: the quality estimated from the new
		// bytes matches 0.4 and the stream gets smaller.
		byte[] q40 = Jpeg.recompressJpeg(q90, 0.4f);
		assertEquals(0.4f, JpegHelper.getJpegQuality(new ByteArrayInputStream(q40)), 0.011f);
		assertTrue(q40.length < q90.length);
		File f = tmp.resolve("a.jpg").toFile();
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write(q40);
		}
		// getJpegInfo on a plain JPEG file gives a single entry for the one image it holds.
		List<Pair<Integer, JpegMeta>> info = Jpeg.getJpegInfo(f);
		assertEquals(1, info.size());
		assertEquals(0.4f, info.get(0).getRight().estQuality, 0.011f);

		// A known current quality only allows a target strictly below it: 0.89 passes at 0.9, the
		// same 0.9 does not.
		assertTrue(JpegHelper.canRecompressJpeg(0.9f, 0.89f, false));
		assertFalse(JpegHelper.canRecompressJpeg(0.9f, 0.9f, false));
		assertFalse(JpegHelper.canRecompressJpeg(0.9f, 0.89f, true)); // grey table allows 87 at 90
		// At 0.5 the target must lie more than 0.05 below: 0.44 passes, 0.45 is refused.
		assertTrue(JpegHelper.canRecompressJpeg(0.5f, 0.44f, false));
		assertFalse(JpegHelper.canRecompressJpeg(0.5f, 0.45f, false));
		// A negative current quality lets any target through, even 0.95.
		assertTrue(JpegHelper.canRecompressJpeg(-1f, 0.95f, false));
	}

	@Test
	void filteringDropsCommentsAndAppSegmentsButApp0() throws Exception {
		byte[] jpg = jpeg(photo(64, 48), 0.8f);
		ByteArrayOutputStream withExtras = new ByteArrayOutputStream();
		withExtras.write(jpg, 0, 2); // SOI
		// A COM segment: marker FF FE, then a big-endian length of 7 that counts its own two bytes
		// plus the five letters.
		withExtras.write(new byte[] { (byte) 0xFF, (byte) 0xFE, 0, 7, 'h', 'e', 'l', 'l', 'o' }); // COM
		// An APP1 segment of length 4: the two length bytes plus two payload bytes.
		withExtras.write(new byte[] { (byte) 0xFF, (byte) 0xE1, 0, 4, 1, 2 }); // APP1
		// The rest of the original stream follows unchanged, so the inserted 9 + 6 = 15 bytes are
		// the only difference.
		withExtras.write(jpg, 2, jpg.length - 2);
		File f = tmp.resolve("extras.jpg").toFile();
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write(withExtras.toByteArray());
		}
		// Read unfiltered, getMeta sees the inserted comment text.
		assertEquals("hello", JpegHelper.getMeta(f, false).comment);
		byte[] filtered = JpegHelper.loadFiltered(f);
		// The same length as the encoder's output shows that exactly the two inserted segments
		// were removed and nothing else.
		assertEquals(jpg.length, filtered.length);
		JpegMeta m = JpegHelper.getMeta(new ByteArrayInputStream(filtered));
		assertEquals(null, m.comment);
		assertEquals(1, m.resX); // the JFIF APP0 stays
		// The filtered bytes still decode as a whole image.
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(filtered)).getWidth());
	}

	/**
	 * Three-page TIFF: an LZW page, a JPEG page of 96x80 (three strips of 32 rows, each a JPEG of
	 * its own) and a JPEG page of 96x32 (one strip).
	 */
	File twoPageTiff(String name) throws Exception {
		File f = tmp.resolve(name).toFile();
		// Takes the first TIFF writer ImageIO offers; writing a sequence is what lets one file
		// hold several pages.
		ImageWriter w = ImageIO.getImageWritersByFormatName("tif").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(f)) {
			w.setOutput(ios);
			// prepareWriteSequence has to come before any writeToSequence and endWriteSequence
			// after the last page; the one param object is reused, so each page gets the
			// compression set last.
			w.prepareWriteSequence(null);
			ImageWriteParam p = w.getDefaultWriteParam();
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionType("LZW");
			w.writeToSequence(new IIOImage(photo(64, 48), null, null), p);
			// From here on, pages are JPEG-compressed at quality 0.7, which the quality estimate
			// reads back later.
			p.setCompressionType("JPEG");
			p.setCompressionQuality(0.7f);
			w.writeToSequence(new IIOImage(photo(96, 80), null, null), p);
			w.writeToSequence(new IIOImage(photo(96, 32), null, null), p);
			w.endWriteSequence();
		} finally {
			w.dispose();
		}
		return f;
	}

	@Test
	void jpegInTiffMetaAndStraightCopy() throws Exception {
		File tif = twoPageTiff("two.tif");
		try (ImageInputStream iis = ImageIO.createImageInputStream(tif)) {
			// Only the two JPEG pages give metadata and the LZW page is skipped, so entry 0 is the
			// 96x80 page.
			List<Pair<Integer, JpegMeta>> meta = TiffHelper.getMeta(iis);
			assertEquals(2, meta.size());
			assertEquals(96, meta.get(0).getRight().width);
			assertEquals(80, meta.get(0).getRight().height);
			assertEquals(0.7f, meta.get(0).getRight().estQuality, 0.011f);
			assertEquals(32, meta.get(1).getRight().height);
		}
		// the three strips of page 1 joined into one JPEG decode to the whole page
		try (ImageInputStream iis = ImageIO.createImageInputStream(tif)) {
			// Pages count from zero, so 1 is the 96x80 JPEG page with three strips.
			BufferedImage joined = ImageIO.read(new ByteArrayInputStream(daltetec.graphics.jpeg.TiffExtractor.extractJPEG(iis, 1)));
			assertEquals(80, joined.getHeight());
			// Row 70 lies below the oval, which ends at y 60, in the blue end of the gradient; the
			// low byte of getRGB is the blue channel, and 12 levels absorb the JPEG loss.
			assertEquals(photo(96, 80).getRGB(48, 70) & 0xff, joined.getRGB(48, 70) & 0xff, 12); // blue
		}
		File jpg = tmp.resolve("p2.jpg").toFile();
		// Page 2, the single-strip 96x32 page, is written out as a JPEG file that ImageIO reads
		// back at that size.
		TiffToJpegWithoutDecompressing.convert(tif, 2, jpg);
		BufferedImage copied = ImageIO.read(jpg);
		assertEquals(96, copied.getWidth());
		assertEquals(32, copied.getHeight());
	}

	@Test
	void tiffMerge() throws Exception {
		File a = tmp.resolve("a.tif").toFile(), b = tmp.resolve("b.tif").toFile(), c = tmp.resolve("c.tif").toFile();
		// The three inputs differ in size, compression (LZW or none), depth (b is binary) and
		// resolution, so the merged pages differ in more than their size.
		ImageUtils.saveTiff(a, photo(40, 30), "LZW", 1f, 200, 200);
		ImageUtils.saveTiff(b, ImageUtils.convertToBinaryNoDithering(photo(50, 20)), null, 1f, 300, 300);
		ImageUtils.saveTiff(c, photo(60, 10), "LZW", 1f, 200, 200);
		// on disk, in memory, mergeMem
		for (int mode = 0; mode < 3; mode++) {
			File out = tmp.resolve("abc" + mode + ".tif").toFile();
			// The boolean passed to merge is true only for mode 1; all three modes must give the
			// same three pages.
			if (mode == 2)
				TiffHelper.mergeMem(List.of(a, b, c), out);
			else
				TiffHelper.merge(List.of(a, b, c), out, mode == 1);
			try (ImageInputStream iis = ImageIO.createImageInputStream(out)) {
				ImageReader r = ImageIO.getImageReaders(iis).next();
				r.setInput(iis);
				// getNumImages(true) scans the whole file to count the pages; page 1 being b's
				// 50x20 shows that the input order is kept.
				assertEquals(3, r.getNumImages(true));
				assertEquals(50, r.getWidth(1));
				assertEquals(20, r.getHeight(1));
				assertEquals(60, r.read(2).getWidth());
				r.dispose();
			}
		}
		// merged over a longer file, nothing of that file is left
		File over = tmp.resolve("over.tif").toFile();
		// One million zero bytes, far longer than the merged result will be.
		java.nio.file.Files.write(over.toPath(), new byte[1000000]);
		TiffHelper.merge(List.of(a, b, c), over, false);
		// The length equals that of the merge written to a fresh file, so the old content was cut
		// off rather than left after the new data.
		assertEquals(tmp.resolve("abc0.tif").toFile().length(), over.length());
	}
}
