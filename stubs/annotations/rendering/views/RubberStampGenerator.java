// Stand-in for the annotation rendering library's RubberStampGenerator (annotations.rendering.views),
// which is not publicly available. Plain own code: draws a rubber stamp (framed text) as an image.
package annotations.rendering.views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class RubberStampGenerator {

    /**
     * A transparent image of the given size with the text centred in a rounded frame, both in the
     * given colour; the font size fits the text into the frame.
     */
    public BufferedImage generate(String text, Color color, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);
            int border = Math.max(1, Math.min(width, height) / 20);
            g.setStroke(new BasicStroke(border));
            g.drawRoundRect(border, border, width - 2 * border, height - 2 * border, 4 * border, 4 * border);
            float size = height * 0.6f;
            Font f = new Font(Font.SANS_SERIF, Font.BOLD, Math.round(size));
            FontMetrics fm = g.getFontMetrics(f);
            int tw = fm.stringWidth(text);
            if (tw > width - 4 * border && tw > 0) {
                f = f.deriveFont(size * (width - 4 * border) / tw);
                fm = g.getFontMetrics(f);
                tw = fm.stringWidth(text);
            }
            g.setFont(f);
            g.drawString(text, (width - tw) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
        } finally {
            g.dispose();
        }
        return img;
    }
}
