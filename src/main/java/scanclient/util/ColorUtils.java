package scanclient.util;

import java.awt.Color;

/**
 * Colour helpers for the themes.
 */
public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour with its luma (Y of YCbCr, ITU-R BT.601, 0..255) set to luma and its chroma and
     * alpha kept. Channels that leave 0..255 are clipped, so a strongly coloured base cannot reach
     * every luma exactly.
     */
    public static Color setLuma(Color clr, int luma) {
        int r = clr.getRed(), g = clr.getGreen(), b = clr.getBlue();
        double cb = -0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 0.5 * r - 0.418688 * g - 0.081312 * b;
        return new Color(clip(luma + 1.402 * cr), clip(luma - 0.344136 * cb - 0.714136 * cr),
                clip(luma + 1.772 * cb), clr.getAlpha());
    }

    private static int clip(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
