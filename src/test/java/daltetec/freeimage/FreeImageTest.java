/*
 * Tests FreeImage handling of a three-page LZW TIFF written with ImageIO, whose page widths of 10,
 * 20 and 30 identify each page. FIBmpFile is walked with hasNext/openNext, both after and without
 * a page count, and also opened by index. The first page is then exported to a PNG buffer. Two
 * more tests check that a watermark on a 1-bit page whose palette starts with white is drawn in
 * the black index, and that seekproc with origin 2 positions from the end of the data.
 */
package daltetec.freeimage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import daltetec.graphics.Freeable;

class FreeImageTest {

	@TempDir
	Path tmp;

	@Test
	void iteratesThePagesOfAMultiPageTiff() throws Exception {
		File tif = tmp.resolve("three.tif").toFile();
		// prepareWriteSequence must come before writeToSequence, and endWriteSequence finishes the
		// multi-page file; dispose releases the writer even if writing fails.
		ImageWriter w = ImageIO.getImageWritersByFormatName("tif").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(tif)) {
			w.setOutput(ios);
			w.prepareWriteSequence(null);
			ImageWriteParam p = w.getDefaultWriteParam();
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionType("LZW");
			// Widths are 10 * i, i.e. 10, 20 and 30 at a height of 20, so each page's width tells
			// which page was opened.
			for (int i = 1; i <= 3; i++)
				w.writeToSequence(new IIOImage(new BufferedImage(10 * i, 20, BufferedImage.TYPE_3BYTE_BGR), null, null), p);
			w.endWriteSequence();
		} finally {
			w.dispose();
		}
		FIBmpFile f = new FIBmpFile(tif);
		List<Integer> widths = new ArrayList<>();
		try {
			assertTrue(f.isTif());
			assertEquals(3, f.getPageCount());
			while (f.hasNext())
				widths.add(FreeImageHelper.fiLib.FreeImage_GetWidth(f.openNext()));
			// back to the first page, which is loaded on its own and freed, not unlocked
			assertEquals(10, FreeImageHelper.fiLib.FreeImage_GetWidth(f.open(0)));
			// Index 1 is the second page, width 20.
			assertEquals(20, FreeImageHelper.fiLib.FreeImage_GetWidth(f.open(1)));
		} finally {
			f.close();
		}
		assertEquals(List.of(10, 20, 30), widths);
		// walked without asking the page count first
		FIBmpFile g = new FIBmpFile(tif);
		// Reuses the list for the second walk, which starts on a fresh FIBmpFile with no
		// getPageCount call.
		widths.clear();
		try {
			while (g.hasNext())
				widths.add(FreeImageHelper.fiLib.FreeImage_GetWidth(g.openNext()));
		} finally {
			g.close();
		}
		assertEquals(List.of(10, 20, 30), widths);

		// Flags 0 load only the first page of the TIFF, width 10.
		Pointer dib = FreeImageHelper.fiLib.FreeImage_Load(FreeImageHelper.GetFileType(tif), tif.getPath(), 0);
		// The returned Freeable owns the PNG bytes and must be freed separately from dib; both are
		// released in the finally block.
		Freeable<ByteBuffer> png = FreeImageHelper.saveToByteBufferAsPng(dib, 300, 300);
		try {
			byte[] b = new byte[png.getValue().remaining()];
			png.getValue().get(b);
			assertEquals(10, ImageIO.read(new ByteArrayInputStream(b)).getWidth());
		} finally {
			png.free();
			FreeImageHelper.free(dib);
		}
	}

	@Test
	void aWatermarkOnABilevelPageWhoseFirstColourIsWhiteIsBlack() {
		FreeImageLibrary fi = FreeImageHelper.fiLib;
		// A 200x60 image at 1 bit per pixel with zero colour masks.
		Pointer dib = fi.FreeImage_Allocate(200, 60, 1, 0, 0, 0);
		try {
			// Palette entries are four bytes wide: entry 0 (offset 0) becomes white and entry 1
			// (offset 4) black; zeroing the bits then makes the whole page index 0, white.
			fi.FreeImage_GetPalette(dib).setInt(0, 0xFFFFFF);
			fi.FreeImage_GetPalette(dib).setInt(4, 0);
			fi.FreeImage_GetBits(dib).setMemory(0, (long) fi.FreeImage_GetPitch(dib) * 60, (byte) 0);
			Watermarker.watermarkTransparency(dib, "DRAFT");
			// Every set bit is a pixel at index 1, black; the buffer covers pitch * 60 bytes, all
			// 60 rows.
			byte[] bits = fi.FreeImage_GetBits(dib).getByteArray(0, fi.FreeImage_GetPitch(dib) * 60);
			int black = 0;
			for (byte b : bits)
				black += Integer.bitCount(b & 0xff);
			assertTrue(black > 0, "the text is drawn in index 1, black");
		} finally {
			FreeImageHelper.free(dib);
		}
	}

	@Test
	void seekFromTheEndCountsBackFromTheDataEnd() {
		// Backs the seek with a fixed 100-byte buffer; ensureCapacity and lastPos do nothing here.
		FreeImageIOByteBuffer.ByteBufferSupplier bbs = new FreeImageIOByteBuffer.ByteBufferSupplier() {
			final ByteBuffer bb = ByteBuffer.wrap(new byte[100]);

			public ByteBuffer get() {
				return bb;
			}

			public void ensureCapacity(int minCapacity) {
			}

			public void lastPos(long lastPos) {
			}
		};
		bbs.get().position(10);
		// Origin 2 is the C SEEK_END value: offset -4 from the end of the 100 bytes gives 96,
		// whatever the earlier position of 10.
		FreeImageIOByteBuffer.seekproc(bbs, null, new NativeLong(-4), 2);
		assertEquals(96, bbs.get().position());
	}
}
