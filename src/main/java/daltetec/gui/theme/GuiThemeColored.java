/*
 * Theme variant whose toolbar, toolbar border and base gradient colors all come from the current
 * base color at luma levels 235, 220, 240 and 225.
 */
package daltetec.gui.theme;

import java.awt.Color;

import scanclient.util.ColorUtils;

/**
 * Themes with colored main panels.
 */
public class GuiThemeColored extends daltetec.gui.theme.GuiTheme {

    @Override
    public Color getToolbarColor() {
        return ColorUtils.setLuma(getBaseColor(), 235);
    }

    @Override
    public Color getToolbarBorderColor() {
        return ColorUtils.setLuma(getBaseColor(), 220);
    }

    @Override
    public Color getBaseGradEndClr() {
        return ColorUtils.setLuma(getBaseColor(), 225);
    }

    @Override
    public Color getBaseGradStartClr() {
        return ColorUtils.setLuma(getBaseColor(), 240);
    }
}
