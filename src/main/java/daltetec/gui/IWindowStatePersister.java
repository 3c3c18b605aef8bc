package daltetec.gui;

import java.awt.Window;

/**
 * Saves and restores the bounds of windows (see GuiConfig.saveWindowState / loadWindowState).
 */
public interface IWindowStatePersister
{
    public void saveWindowState(Window w);

    public void loadWindowState(Window w);
}
