package daltetec.gui.utils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaDefaults;
import org.syntax.jedit.TextAreaPainter;

/**
 * Inheriting from TextAreaPainter so we can change the graphics environment and make sure anti-aliasing is enabled
 * when this control is painted.
 */
class EnchancedJEditTextAreaPainter extends TextAreaPainter {

  public EnchancedJEditTextAreaPainter(JEditTextArea editArea, TextAreaDefaults defaults) {
      super(editArea,defaults);
  }

  @Override
  public void paint(Graphics gfx) {
    // Swing paints with a Graphics2D. Anti-aliasing is set before super.paint so all text the
    // painter draws uses it.
    Graphics2D graphics2d = (Graphics2D) gfx;
    graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    super.paint(gfx);
  }
}
