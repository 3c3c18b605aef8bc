package daltetec.graphics.jpeg;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Estimates the quality setting a JPEG was saved with, by matching its quantization tables
 * against the standard tables (ITU T.81 Annex K) scaled the way the IJG library and the Java
 * JPEG writer scale them.
 */
public class JpegQuality {

	/** Annex K.1 luminance table, natural order. */
	private static final int[] STD_LUMA = { 16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55, 14, 13, 16,
			24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62, 18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81,
			104, 113, 92, 49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99 };
	/** Annex K.2 chrominance table, natural order. */
	private static final int[] STD_CHROMA = { 17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99, 24, 26,
			56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
			99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99 };
	/** Natural-order index of the n-th coefficient in zig-zag order. */
	private static final int[] ZIGZAG = { 0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40,
			48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
			58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63 };

	/**
	 * @return the estimated quality 0.01..1.0, or -1 when the stream holds no quantization table
	 *         (or is no JPEG)
	 */
	public static float getJPEGQuality(ImageInputStream iis) throws IOException {
		int[][] tables = new int[4][];
		if (iis.read() != 0xFF || iis.read() != 0xD8)
			return -1f;
		while (true) {
			int b = iis.read();
			if (b < 0)
				break;
			if (b != 0xFF)
				continue;
			int marker = iis.read();
			while (marker == 0xFF)
				marker = iis.read();
			if (marker < 0 || marker == 0xDA || marker == 0xD9)
				break;
			if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7))
				continue;
			int len = iis.readUnsignedShort() - 2;
			if (marker != 0xDB) {
				iis.skipBytes(len);
				continue;
			}
			while (len > 0) {
				int pqtq = iis.read();
				int id = pqtq & 0x0f;
				boolean sixteen = (pqtq >> 4) != 0;
				int[] t = new int[64];
				for (int i = 0; i < 64; i++)
					t[ZIGZAG[i]] = sixteen ? iis.readUnsignedShort() : iis.read();
				if (id < 4)
					tables[id] = t;
				len -= 1 + (sixteen ? 128 : 64);
			}
		}
		if (tables[0] == null)
			return -1f;
		int bestQ = -1;
		long bestDiff = Long.MAX_VALUE;
		for (int q = 1; q <= 100; q++) {
			long diff = diff(tables[0], STD_LUMA, q);
			if (tables[1] != null)
				diff += diff(tables[1], STD_CHROMA, q);
			if (diff < bestDiff) {
				bestDiff = diff;
				bestQ = q;
			}
		}
		return bestQ / 100f;
	}

	private static long diff(int[] actual, int[] std, int quality) {
		int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
		long d = 0;
		for (int i = 0; i < 64; i++) {
			int v = (std[i] * scale + 50) / 100;
			v = Math.max(1, Math.min(255, v));
			d += Math.abs(v - actual[i]);
		}
		return d;
	}
}
