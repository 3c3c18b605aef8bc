package scanclient.gui.annotations.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import scanclient.model.annotations.Annotation;

/**
 * Burns annotations into a page image. Annotation geometry is relative to the page (centre x/y,
 * width, height) with a rotation in radians about the centre; redactions are filled black, other
 * annotations are drawn as frames in their colour (red when they have none).
 */
public class AnnotationsRenderer {

    /**
     * Returns a colour copy of the image with the annotations drawn; dpi sets the frame width
     * (1 pt).
     */
    public static BufferedImage render(BufferedImage image, List<Annotation> annotations, double dpi) {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        try {
            g.drawImage(image, 0, 0, null);
            g.setStroke(new BasicStroke((float) Math.max(1, dpi / 72)));
            for (Annotation a : annotations) {
                double w = a.getWidth() * image.getWidth();
                double h = a.getHeight() * image.getHeight();
                double cx = a.getX() * image.getWidth();
                double cy = a.getY() * image.getHeight();
                AffineTransform rot = AffineTransform.getRotateInstance(a.getRotation(), cx, cy);
                java.awt.Shape s = rot.createTransformedShape(new Rectangle2D.Double(cx - w / 2, cy - h / 2, w, h));
                if (a.isRedaction()) {
                    g.setColor(Color.BLACK);
                    g.fill(s);
                } else {
                    g.setColor(a.getColor() != null ? a.getColor() : Color.RED);
                    g.draw(s);
                }
            }
        } finally {
            g.dispose();
        }
        return out;
    }
}
