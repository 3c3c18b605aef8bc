package scanclient.util;

import java.awt.image.BufferedImage;

/**
 * Finds the skew of a scanned text page from the projection profile of its dark pixels: the
 * angle at which the pixel rows line up with the text lines gives the most uneven row sums.
 */
public class ImageUtils_SkewDetector {

	/** Largest skew looked for, in degrees. */
	public static final double MAX_ANGLE = 10.0;

	private static final int MAX_SIDE = 1200;

	/**
	 * @return the angle in degrees to pass to {@link ImageUtils#rotateImage(BufferedImage, double)}
	 *         (clockwise positive) that straightens the page; 0 when nothing is found.
	 */
	public static double findSkewInImage(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		int step = Math.max(1, (Math.max(w, h) + MAX_SIDE - 1) / MAX_SIDE);
		int sw = w / step, sh = h / step;
		byte[] gray = new byte[sw * sh];
		int[] rgb = new int[w];
		for (int y = 0; y < sh; y++) {
			img.getRGB(0, y * step, w, 1, rgb, 0, w);
			for (int x = 0; x < sw; x++) {
				int p = rgb[x * step];
				int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				gray[y * sw + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
			}
		}
		return findSkew(gray, sw, sh);
	}

	/**
	 * @param gray 8-bit gray pixels, rows of {@code w} bytes, top row first
	 * @return the clockwise rotation in degrees that straightens the text lines
	 */
	public static double findSkew(byte[] gray, int w, int h) {
		// dark pixels with a dark-to-light edge below keep the count small and the lines sharp
		int n = 0;
		int[] xs = new int[Math.min(gray.length, 400000)];
		int[] ys = new int[xs.length];
		for (int y = 0; y < h - 1 && n < xs.length; y++) {
			for (int x = 0; x < w && n < xs.length; x++) {
				if ((gray[y * w + x] & 0xff) < 128 && (gray[(y + 1) * w + x] & 0xff) >= 128) {
					xs[n] = x;
					ys[n] = y;
					n++;
				}
			}
		}
		if (n < 20)
			return 0.0;
		double best = bestAngle(xs, ys, n, w, h, -MAX_ANGLE, MAX_ANGLE, 0.5, 0.0);
		best = bestAngle(xs, ys, n, w, h, best - 0.5, best + 0.5, 0.05, best);
		// the text lines run at angle best (clockwise); turning back by it straightens them
		double res = -best;
		return Math.abs(res) < 1e-9 ? 0.0 : res;
	}

	private static double bestAngle(int[] xs, int[] ys, int n, int w, int h, double from, double to, double step,
			double dflt) {
		int diag = (int) Math.ceil(Math.hypot(w, h)) * 2 + 2;
		int[] bins = new int[diag];
		double bestScore = -1, best = dflt;
		for (double a = from; a <= to + 1e-9; a += step) {
			double rad = Math.toRadians(a);
			double sin = Math.sin(rad), cos = Math.cos(rad);
			java.util.Arrays.fill(bins, 0);
			for (int i = 0; i < n; i++) {
				int r = (int) Math.round(ys[i] * cos - xs[i] * sin) + diag / 2;
				if (r >= 0 && r < diag)
					bins[r]++;
			}
			double score = 0;
			for (int b : bins)
				score += (double) b * b;
			// prefer the smaller angle on ties
			if (score > bestScore * (1 + 1e-9) || (Math.abs(score - bestScore) <= bestScore * 1e-9 && Math.abs(a) < Math.abs(best))) {
				bestScore = score;
				best = a;
			}
		}
		return best;
	}
}
