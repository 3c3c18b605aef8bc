/*
 * Rebuilds one JPEG from a TIFF page. It reads the page's directory, then writes SOI and the
 * shared JPEGTables. It then walks each strip's segments: the first strip supplies the frame
 * header (with its height set to the page height), a restart interval of one strip's MCUs and its
 * other tables, while every strip supplies its entropy-coded data. From the second strip on, that
 * data is preceded by a restart marker. pageOfStrip maps a strip offset back to its directory, and
 * longs and the MCU helpers serve both methods.
 */
package daltetec.graphics.jpeg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.stream.ImageInputStream;

import com.twelvemonkeys.imageio.metadata.CompoundDirectory;
import com.twelvemonkeys.imageio.metadata.Directory;
import com.twelvemonkeys.imageio.metadata.Entry;
import com.twelvemonkeys.imageio.metadata.tiff.TIFFReader;

/**
 * Rebuilds one baseline JPEG stream from a JPEG-compressed (compression 7) TIFF page stored in
 * several strips. Every strip is an abbreviated JPEG of its own (SOI, SOF, SOS, data, EOI) sharing
 * the JPEGTables; their entropy-coded data are joined with restart markers, so the DC predictions
 * start afresh at each strip as they did when the strips were coded.
 */
public class TiffExtractor {

	private static final int TAG_STRIP_OFFSETS = 273;
	private static final int TAG_STRIP_BYTE_COUNTS = 279;
	private static final int TAG_ROWS_PER_STRIP = 278;
	private static final int TAG_IMAGE_LENGTH = 257;
	private static final int TAG_JPEG_TABLES = 347;

	public static byte[] extractJPEG(ImageInputStream iis, int page) throws IOException {
		iis.seek(0);
		CompoundDirectory dirs = (CompoundDirectory) new TIFFReader().read(iis);
		if (page < 0 || page >= dirs.directoryCount())
			throw new IIOException("No page " + page);
		Directory dir = dirs.getDirectory(page);
		long[] offsets = longs(dir.getEntryById(TAG_STRIP_OFFSETS));
		long[] counts = longs(dir.getEntryById(TAG_STRIP_BYTE_COUNTS));
		if (offsets == null || counts == null || offsets.length != counts.length)
			throw new IIOException("No strips on page " + page);
		long[] rps = longs(dir.getEntryById(TAG_ROWS_PER_STRIP));
		long imageHeight = longs(dir.getEntryById(TAG_IMAGE_LENGTH))[0];
		Entry tablesEntry = dir.getEntryById(TAG_JPEG_TABLES);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xFF);
		out.write(0xD8);
		if (tablesEntry != null && tablesEntry.getValue() instanceof byte[]) {
			byte[] t = (byte[]) tablesEntry.getValue();
			// without its SOI and EOI
			int from = (t.length >= 2 && (t[0] & 0xff) == 0xFF && (t[1] & 0xff) == 0xD8) ? 2 : 0;
			// The tables are spliced between the new SOI and the frame header, so their own SOI
			// and EOI must go; when neither is present the whole entry is copied.
			int to = (t.length >= 4 && (t[t.length - 2] & 0xff) == 0xFF && (t[t.length - 1] & 0xff) == 0xD9) ? t.length - 2 : t.length;
			out.write(t, from, to - from);
		}
		for (int s = 0; s < offsets.length; s++) {
			byte[] strip = new byte[(int) counts[s]];
			iis.seek(offsets[s]);
			iis.readFully(strip);
			int pos = 2; // after SOI
			// header segments up to and including SOS; only the first strip's are kept
			int dataStart = -1;
			// Each segment is a marker plus a two-byte length that counts itself but not the
			// marker; the walk stops right after SOS, whose length covers only its header, so the
			// bytes that follow are scan data.
			while (pos + 4 <= strip.length) {
				if ((strip[pos] & 0xff) != 0xFF)
					throw new IIOException("Bad JPEG segment in strip " + s);
				int marker = strip[pos + 1] & 0xff;
				int len = ((strip[pos + 2] & 0xff) << 8) | (strip[pos + 3] & 0xff);
				if (s == 0) {
					// C0..CF are frame markers except C4 (DHT), C8 (JPG) and CC (DAC), which are
					// copied like any other table segment.
					if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
						byte[] sof = java.util.Arrays.copyOfRange(strip, pos, pos + 2 + len);
						// the frame covers the whole page
						sof[5] = (byte) (imageHeight >> 8);
						sof[6] = (byte) imageHeight;
						out.write(sof);
						// MCU size follows the largest sampling factors; e.g. 4:2:0 gives 16x16,
						// so a 1700-pixel-wide page has (1700+15)/16 = 107 MCU columns, and 16-row
						// strips give an interval of 1 × 107 = 107 MCUs.
						int mcuRows = mcuHeight(sof);
						int mcuCols = (((sof[7] & 0xff) << 8 | (sof[8] & 0xff)) + mcuWidth(sof) - 1) / mcuWidth(sof);
						long rows = rps != null ? rps[0] : imageHeight;
						int interval = (int) (rows / mcuRows * mcuCols);
						if (offsets.length > 1) {
							// The restart interval lines up with strip boundaries only when each
							// strip holds whole MCU rows; the last strip may be shorter because
							// nothing follows it.
							if (rows % mcuRows != 0)
								throw new IIOException("Strip height " + rows + " is no multiple of the MCU height");
							out.write(new byte[] { (byte) 0xFF, (byte) 0xDD, 0, 4, (byte) (interval >> 8), (byte) interval });
						}
					} else if (marker != 0xDD) {
						out.write(strip, pos, 2 + len);
					}
				}
				pos += 2 + len;
				if (marker == 0xDA) {
					dataStart = pos;
					break;
				}
			}
			if (dataStart < 0)
				throw new IIOException("No scan in strip " + s);
			int end = strip.length;
			// drop the EOI (and any padding after it)
			while (end > dataStart + 1 && !((strip[end - 2] & 0xff) == 0xFF && (strip[end - 1] & 0xff) == 0xD9))
				end--;
			// When no EOI is found the loop stops at dataStart + 1, and the strip's data is then
			// kept to its end.
			if (end > dataStart + 1)
				end -= 2;
			else
				end = strip.length;
			if (s > 0) {
				out.write(0xFF);
				// Restart markers cycle through RST0..RST7, the first going between strips 0 and
				// 1; strip 9 gets RST0 again, since decoders count them modulo 8.
				out.write(0xD0 + ((s - 1) & 7));
			}
			out.write(strip, dataStart, end - dataStart);
		}
		out.write(0xFF);
		out.write(0xD9);
		return out.toByteArray();
	}

	/** Index of the directory whose first strip starts at {@code offset}; 0 when none does. */
	public static int pageOfStrip(ImageInputStream iis, long offset) throws IOException {
		iis.seek(0);
		CompoundDirectory dirs = (CompoundDirectory) new TIFFReader().read(iis);
		for (int i = 0; i < dirs.directoryCount(); i++) {
			long[] o = longs(dirs.getDirectory(i).getEntryById(TAG_STRIP_OFFSETS));
			if (o != null && o.length > 0 && o[0] == offset)
				return i;
		}
		return 0;
	}

	private static int maxSampling(byte[] sof, boolean horizontal) {
		int n = sof[9] & 0xff, max = 1;
		// A single-component scan is non-interleaved, so its MCU is one 8x8 block whatever
		// sampling factors the SOF records.
		if (n == 1)
			return 1;
		for (int i = 0; i < n; i++) {
			// Component specs start at byte 10 in groups of three (id, sampling, table); the
			// sampling byte holds horizontal in the high nibble and vertical in the low.
			int hv = sof[11 + i * 3] & 0xff;
			max = Math.max(max, horizontal ? hv >> 4 : hv & 0x0f);
		}
		return max;
	}

	private static int mcuWidth(byte[] sof) {
		return 8 * maxSampling(sof, true);
	}

	private static int mcuHeight(byte[] sof) {
		return 8 * maxSampling(sof, false);
	}

	private static long[] longs(Entry e) {
		if (e == null)
			return null;
		Object v = e.getValue();
		if (v instanceof Number)
			return new long[] { ((Number) v).longValue() };
		if (v instanceof long[])
			return (long[]) v;
		if (v instanceof int[]) {
			int[] a = (int[]) v;
			long[] r = new long[a.length];
			for (int i = 0; i < a.length; i++)
				r[i] = a[i] & 0xffffffffL;
			return r;
		}
		if (v instanceof short[]) {
			short[] a = (short[]) v;
			long[] r = new long[a.length];
			for (int i = 0; i < a.length; i++)
				r[i] = a[i] & 0xffff;
			return r;
		}
		return null;
	}
}
