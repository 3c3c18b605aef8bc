package daltetec.gui;

import java.awt.Color;

/**
 * Supplies the base colour that GuiConfig hands to the themes and screens.
 */
public interface IColorProvider
{
    public Color getBaseColor();
}
