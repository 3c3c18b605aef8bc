/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.CellStyle (commercial, not on Maven Central): the
 * background, border and font style of a cell (see StyleModel), applied by CellStyle.apply.
 */
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class CellStyle {

	private Color background;
	private Border border;
	private int fontStyle = -1;

	public Color getBackground() { return background; }
	public void setBackground(Color background) { this.background = background; }
	public Border getBorder() { return border; }
	public void setBorder(Border border) { this.border = border; }
	public int getFontStyle() { return fontStyle; }
	public void setFontStyle(int fontStyle) { this.fontStyle = fontStyle; }

	/** Puts the style on a renderer component. */
	public void apply(Component c) {
		if (background != null) c.setBackground(background);
		if (border != null && c instanceof JComponent) ((JComponent) c).setBorder(border);
		if (fontStyle != -1) c.setFont(c.getFont().deriveFont(fontStyle));
	}
}
