/*
 * Builds an error dialog with the message and the look and feel's error icon at the top, read-only
 * monospaced details in the centre, and Details and Close buttons below. A caller passes an
 * ErrorInfo to setErrorInfo, which fills the title, the label and the details. setDetailsVisible
 * folds the details in or out, and the Details button calls the same method. Close posts a
 * window-closing event instead of hiding the dialog itself.
 */
package daltetec.gui.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import scanclient.util.translate.Translator;

import daltetec.gui.utils.ErrorInfo;

/**
 * Error dialog: the basic message with an error icon, and the details (the detailed message or
 * else the stack trace of the error) in a text area shown and hidden with the Details button.
 */
public class ErrorHandlerDialog extends DialogEx
{
    private final JLabel lblMessage = new JLabel();
    private final JTextArea txtDetails = new JTextArea(15, 70);
    private final JScrollPane scrDetails = new JScrollPane(txtDetails);
    private final JButton cmdDetails = new JButton();
    private final JButton cmdClose = new JButton();

    public ErrorHandlerDialog(Window owner, boolean modal)
    {
        super(owner, modal);
        lblMessage.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        lblMessage.setIconTextGap(12);
        lblMessage.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        txtDetails.setEditable(false);
        txtDetails.setFont(new Font(Font.MONOSPACED, Font.PLAIN, txtDetails.getFont().getSize()));
        cmdDetails.setName("cmdDetails");
        cmdDetails.addActionListener(e -> setDetailsVisible(!scrDetails.isVisible()));
        cmdClose.setName("cmdClose");
        // Posting WINDOW_CLOSING makes Close act like the title-bar close box, so the dialog's
        // close operation and any window listeners run.
        cmdClose.addActionListener(e -> dispatchEvent(new java.awt.event.WindowEvent(this, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(cmdDetails);
        buttons.add(cmdClose);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(lblMessage, BorderLayout.NORTH);
        getContentPane().add(scrDetails, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(cmdClose);
        translate();
        // translate() may already have filled the button texts; the keyed English defaults apply
        // only when it left them empty.
        if(cmdDetails.getText().isEmpty()) cmdDetails.setText(text("__rc_details", "Details"));
        if(cmdClose.getText().isEmpty()) cmdClose.setText(text("__rc_close", "Close"));
    }

    private String text(String key, String def)
    {
        String s = getTransMsg(key);
        // A missing key comes back as the translator's NOT_FOUND marker, compared here by
        // identity.
        return s == Translator.NOT_FOUND ? def : s;
    }

    public void setErrorInfo(ErrorInfo info)
    {
        setTitle(info.getTitle());
        // Uses the basic message first, else the exception's message. String.valueOf turns a null
        // exception message into the text null, and with neither the label is empty.
        String msg = info.getBasicErrorMessage() != null ? info.getBasicErrorMessage()
                : (info.getErrorException() != null ? String.valueOf(info.getErrorException().getMessage()) : "");
        // Escaping & first keeps the entities added next from being escaped again: a<b & c becomes
        // a&lt;b &amp; c. Line breaks become <br> inside the HTML label.
        lblMessage.setText("<html>"+msg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")+"</html>");
        String details = info.getDetailedErrorMessage();
        if(details == null && info.getErrorException() != null)
        {
            StringWriter sw = new StringWriter();
            info.getErrorException().printStackTrace(new PrintWriter(sw));
            details = sw.toString();
        }
        txtDetails.setText(details != null ? details : "");
        txtDetails.setCaretPosition(0);
        // With neither a detailed message nor an exception there is nothing to show, so Details is
        // disabled.
        cmdDetails.setEnabled(details != null);
    }

    public void setDetailsVisible(boolean visible)
    {
        scrDetails.setVisible(visible);
        cmdDetails.setText(text("__rc_details", "Details")+(visible ? " <<" : " >>"));
        // Measured before pack. The minimum width is capped at 400, so a 650-wide content gives
        // 400 and a 300-wide one gives 300, with the packed height.
        Dimension pref = getContentPane().getPreferredSize();
        if(isDisplayable())
        {
            pack();
            setMinimumSize(new Dimension(Math.min(pref.width, 400), getHeight()));
        }
    }
}
