package daltetec.gui.components;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import daltetec.gui.GuiConfig;

/**
 * Base of the application's dialogs: texts come from the translation section named after the
 * dialog's class, Escape closes the dialog (as the window's close button does), and the window
 * bounds are loaded and saved through GuiConfig when persisting is on.
 */
public abstract class DialogEx extends JDialog
{
    private static final String ESCAPE_ACTION = "DialogEx.closeOnEscape";

    private boolean closeOnEscape = true;

    private boolean persistWindowState = true;

    public DialogEx(Window owner, boolean modal)
    {
        super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        init();
    }

    public DialogEx(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
        init();
    }

    private void init()
    {
        if(!GuiConfig.getIconImages().isEmpty()) setIconImages(GuiConfig.getIconImages());
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_ACTION);
        getRootPane().getActionMap().put(ESCAPE_ACTION, new AbstractAction()
        {
            @Override public void actionPerformed(ActionEvent e)
            {
                // Goes the way of the close button, so the dialog's own closing handling applies.
                if(closeOnEscape) dispatchEvent(new WindowEvent(DialogEx.this, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    public void setCloseOnEscape(boolean closeOnEscape)
    {
        this.closeOnEscape = closeOnEscape;
    }

    public void setPersistWindowState(boolean persistWindowState)
    {
        this.persistWindowState = persistWindowState;
    }

    @Override
    public void setVisible(boolean visible)
    {
        if(persistWindowState && visible && !isVisible()) GuiConfig.loadWindowState(this);
        if(persistWindowState && !visible && isVisible()) GuiConfig.saveWindowState(this);
        super.setVisible(visible);
    }

    /**
     * The translation section of this dialog: its class's simple name.
     */
    protected String getTransSectionName()
    {
        return getClass().getSimpleName();
    }

    /**
     * Translates the named components of the dialog (key: component name).
     */
    public void translate()
    {
        GuiConfig.translate(this, getTransSectionName());
        applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
    }

    public String getTransMsg(String key)
    {
        return GuiConfig.getTransMsg(key, getTransSectionName());
    }

    public String getTransMsg(String key, Object... args)
    {
        return GuiConfig.getTransMsg(key, getTransSectionName(), args);
    }

    public String[] getTransArr(String key, int size)
    {
        return GuiConfig.getTransArr(key, getTransSectionName(), size);
    }
}
