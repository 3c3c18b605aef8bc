/*
 * Theme variant with a white toolbar, a fixed near-white base gradient and no vertical splitter
 * painting, none of them taken from the base color. Its initUIDefaults adds no entries beyond the
 * base theme's. It also offers a parameterless workspace border: a 10 px top and 4 px side gap
 * around two nested partial lines in the toolbar border color.
 */
package daltetec.gui.theme;

import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * White GUI theme.
 */
public class GuiThemeWhite extends GuiTheme {

    @Override
    public boolean isPaintVerticalSplitter() {
        return false;
    }

    @Override
    public Color getToolbarColor() {
        return new Color(0xFFFFFF);
    }

    @Override
    public Color getBaseGradEndClr() {
        return new Color(0xF0F0F0);
    }

    @Override
    public Color getBaseGradStartClr() {
        return new Color(0xFEFEFE);
    }

    @Override
    public void initUIDefaults()
            throws IOException {
        super.initUIDefaults();
        Object[] uiDefaults = {};
        UIManager.getLookAndFeelDefaults().putDefaults(uiDefaults);
    }

    public Border getWorkspaceComponentBorder() {
        return BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 4, 0, 4),
                BorderFactory.createCompoundBorder(
                        new PartialLineBorder(getToolbarBorderColor(), 1, 12),
                        new PartialLineBorder(getToolbarBorderColor(), 0, 1))
        );
    }
}
