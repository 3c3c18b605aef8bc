/*
 * Serves, through createUI, as the UI delegate for tool bar separators. It paints one line along
 * the separator's orientation and keeps the inherited sizes.
 */
package daltetec.gui.theme;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarSeparatorUI;

/**
 * Tool bar separator drawn as a one pixel line in "ITSeparator.color", centred in the separator.
 */
public class ITToolBarSeparatorUI extends BasicToolBarSeparatorUI {

	public static ComponentUI createUI(JComponent c) {
		return new ITToolBarSeparatorUI();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Dimension s = c.getSize();
		g.setColor(UIManager.getColor("ITSeparator.color"));
		// The ends are inset 2 pixels at the start and 3 at the far edge. A vertical separator 20
		// high gets a line from y 2 to y 17.
		if (((JSeparator) c).getOrientation() == JSeparator.VERTICAL) {
			g.drawLine(s.width / 2, 2, s.width / 2, s.height - 3);
		} else {
			g.drawLine(2, s.height / 2, s.width - 3, s.height / 2);
		}
	}
}
