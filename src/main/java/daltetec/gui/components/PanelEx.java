package daltetec.gui.components;

import javax.swing.JPanel;

import daltetec.gui.GuiConfig;

/**
 * Base of the application's panels: texts come from the translation section named after the
 * panel's class.
 */
public class PanelEx extends JPanel
{
    public PanelEx()
    {
    }

    protected String getTransSectionName()
    {
        return getClass().getSimpleName();
    }

    public void translate()
    {
        GuiConfig.translate(this, getTransSectionName());
    }

    public String getTransMsg(String key)
    {
        return GuiConfig.getTransMsg(key, getTransSectionName());
    }
}
