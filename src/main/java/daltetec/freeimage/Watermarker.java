package daltetec.freeimage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import com.sun.jna.Pointer;

/**
 * Draws text into a FreeImage bitmap.
 */
public class Watermarker {

	/** Opacity of the watermark text. */
	public static final float ALPHA = 0.3f;

	/**
	 * Blends {@code text} in black at 30% opacity across the middle of the bitmap (8, 24 or 32
	 * bpp; 1 bpp pixels are set to black, index 1 when index 0 is white, where the text covers more
	 * than half).
	 */
	public static void watermarkTransparency(Pointer dib, String text) {
		FreeImageLibrary fi = FreeImageHelper.fiLib;
		int w = fi.FreeImage_GetWidth(dib), h = fi.FreeImage_GetHeight(dib);
		int bpp = fi.FreeImage_GetBPP(dib), pitch = fi.FreeImage_GetPitch(dib);
		Pointer bits = fi.FreeImage_GetBits(dib);
		boolean minIsWhite = bpp == 1 && fi.FreeImage_GetColorType(dib) == FreeImageLibrary.FIC_MINISWHITE;
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, w / Math.max(1, text.length())));
		Rectangle2D b = font.getStringBounds(text, new FontRenderContext(null, true, true));
		int mw = Math.min(w, (int) Math.ceil(b.getWidth())), mh = Math.min(h, (int) Math.ceil(b.getHeight()));
		if (mw <= 0 || mh <= 0)
			return;
		BufferedImage mask = new BufferedImage(mw, mh, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = mask.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.setFont(font);
		g.drawString(text, 0, (float) -b.getY());
		g.dispose();
		byte[] m = ((DataBufferByte) mask.getRaster().getDataBuffer()).getData();
		int x0 = (w - mw) / 2, y0 = (h - mh) / 2;
		int bytesPerPixel = bpp / 8;
		byte[] row = new byte[pitch];
		for (int y = 0; y < mh; y++) {
			// FreeImage rows are bottom up
			long off = (long) (h - 1 - (y0 + y)) * pitch;
			bits.read(off, row, 0, pitch);
			for (int x = 0; x < mw; x++) {
				float a = (m[y * mw + x] & 0xff) / 255f * ALPHA;
				if (a <= 0)
					continue;
				int px = x0 + x;
				if (bpp == 1) {
					if (a > ALPHA / 2) {
						if (minIsWhite)
							row[px >> 3] |= (byte) (0x80 >> (px & 7));
						else
							row[px >> 3] &= (byte) ~(0x80 >> (px & 7));
					}
				} else {
					for (int c = 0; c < Math.min(3, bytesPerPixel); c++) {
						int i = px * bytesPerPixel + c;
						row[i] = (byte) Math.round((row[i] & 0xff) * (1 - a));
					}
				}
			}
			bits.write(off, row, 0, pitch);
		}
	}
}
