/*
 * Theme variant that returns fixed RGB values for status bar, toolbar, toolbar border and base
 * gradient, so these colors ignore the base color.
 */
package daltetec.gui.theme;

import java.awt.Color;

/**
 * Dark gray GUI theme.
 */
public class GuiThemeDarkGray extends GuiTheme {

    @Override
    public Color getStatusBarBackground() {
        return new Color(0x333333);
    }

    @Override
    public Color getToolbarBorderColor() {
        return new Color(0x8C8C8C);
    }

    @Override
    public Color getToolbarColor() {
        return new Color(0xF3F3F3);
    }

    @Override
    public Color getBaseGradEndClr() {
        return new Color(0xBFBFBF);
    }

    @Override
    public Color getBaseGradStartClr() {
        return new Color(0xE4E4E4);
    }
}
