package daltetec.gui.components;

import org.jdesktop.swingx.JXPanel;

/**
 * Panel whose background is drawn by a painter (setBackgroundPainter), e.g. status bars.
 */
public class BasePanel extends JXPanel
{
    public BasePanel()
    {
    }
}
