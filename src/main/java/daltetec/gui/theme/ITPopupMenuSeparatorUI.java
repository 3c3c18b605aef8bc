/*
 * Serves, through createUI, as the UI delegate for popup menu separators, replacing the Basic
 * painting with a single horizontal line.
 */
package daltetec.gui.theme;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuSeparatorUI;

/**
 * Popup menu separator drawn as a one pixel line in "ITSeparator.color".
 */
public class ITPopupMenuSeparatorUI extends BasicPopupMenuSeparatorUI {

	public static ComponentUI createUI(JComponent c) {
		return new ITPopupMenuSeparatorUI();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Dimension s = c.getSize();
		g.setColor(UIManager.getColor("ITSeparator.color"));
		g.drawLine(0, s.height / 2, s.width, s.height / 2);
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		// Five pixels tall with no width of its own, so paint draws the line at y = 2.
		return new Dimension(0, 5);
	}
}
