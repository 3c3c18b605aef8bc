package daltetec.gui.theme;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * Draws an icon with empty space of the given size on its left and right (menu check icons).
 */
public class PaddedIcon implements Icon, UIResource {
	private final Icon icon;
	private final int padding;

	public PaddedIcon(Icon icon, int padding) {
		this.icon = icon;
		this.padding = padding;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		icon.paintIcon(c, g, x + padding, y);
	}

	@Override
	public int getIconWidth() {
		return icon.getIconWidth() + 2 * padding;
	}

	@Override
	public int getIconHeight() {
		return icon.getIconHeight();
	}
}
