package scanclient.util.translate;

import java.awt.ComponentOrientation;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Helpers for right-to-left languages.
 */
public class R2LUtils {

	/**
	 * The icon mirrored left to right for a right-to-left orientation, else the icon itself.
	 */
	public static ImageIcon getIconForOrientation(ImageIcon icon, ComponentOrientation orientation) {
		if (icon == null || orientation == null || orientation.isLeftToRight())
			return icon;
		int w = icon.getIconWidth(), h = icon.getIconHeight();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(icon.getImage(), w, 0, -w, h, null);
		g.dispose();
		return new ImageIcon(img);
	}
}
