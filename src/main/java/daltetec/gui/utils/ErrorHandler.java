/*
 * Shows an error to the user in one of three forms. If the throwable converts to a fault that
 * carries end-user messages, they appear as a warning: a multi-item pane for several, a single
 * formatted message for one. Otherwise the show_error_details property, read once and cached,
 * chooses between two forms. One is a details dialog holding the throwable; the other is an HTML
 * message box listing each message of the cause chain. Dialogs always run on the event dispatch
 * thread, and a caller on any other thread waits until the dialog closes.
 */
package daltetec.gui.utils;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.comm.ConfigConst;
import scanclient.util.translate.TrMessage;

import daltetec.branding.Brand;
import daltetec.error.ScanClientApiFault;
import daltetec.gui.GuiConfig;
import daltetec.gui.components.ErrorHandlerDialog;
import daltetec.gui.components.MultiItemPane;

public class ErrorHandler {

    private static Logger logger = Logger.getLogger("ErrorHandler");

    /**
     * Null until the first error that is not a fault with messages; the property defaults to
     * "true".
     */
    private static transient Boolean displayStackTraces = null;

    /**
     * Lock for the check-and-set of the cached flag, so concurrent callers read the property
     * together with the null check.
     */
    final static Object displayStackTracesSync = new Object();

    public static void handleError(Component parentComponent, String message, Throwable e) {
        // fault is null for throwables that do not convert; such errors fall through to the
        // generic path below.
        ScanClientApiFault fault = ScanClientApiFault.createFromJAXBExceptionObject(e);
        List<TrMessage> errors = fault != null ? fault.getEndUserMessages() : null;
        if ((errors != null) && !errors.isEmpty()) {
            logger.warn("Received Exception with end user messages: "+e.getMessage());
            if (errors.size() > 1) {
                JOptionPane.showMessageDialog(
                        parentComponent,
                        MultiItemPane.createFromTrMessageList(errors, message),
                        getBrandedProductName(), JOptionPane.WARNING_MESSAGE);
            } else {
                showDialog(
                        parentComponent,
                        errors.get(0).format(GuiConfig.getCurrentTranslator()),
                        getBrandedProductName(), JOptionPane.WARNING_MESSAGE);
            }
            return;
        }

        synchronized (displayStackTracesSync) {
            if (displayStackTraces == null) {
                String value = ConfigConst.getProperty("show_error_details", "true");
                // A null property leaves the flag null, so the next call reads the property again
                // and this call takes the HTML branch.
                if (value != null) {

                    displayStackTraces = Boolean.valueOf(value);
                }
            }
        }

        if ((displayStackTraces != null) && displayStackTraces) {
            // Logged under the parent component's class, or under ErrorHandler when there is no
            // parent.
            Logger.getLogger(parentComponent != null ? parentComponent.getClass() : ErrorHandler.class).error(message, e);
            Stack<String> st = new Stack<String>();
            for (Throwable t = e; t != null; t = t.getCause()) {
                st.push(t.getMessage());
            }
            String s = "";
            while (st.size() > 0) {
                s += "    > " + st.pop() + "\r\n";
            }

            // The throwable goes into the info, and the dialog opens with its details collapsed.
            final ErrorInfo info = new ErrorInfo("Error", message, null, null, e, Level.SEVERE, null);
            showDialog(parentComponent, info);
        } else {
            StringBuffer html = new StringBuffer("<html>");
            html.append(String.format("<b>%s</b><br>", message));

            Throwable t = e;
            // Walks the cause chain from outermost to innermost; a throwable without a message is
            // shown by its class name.
            while (t != null) {
                html.append("&nbsp;&nbsp;&nbsp;");
                String tmsg = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
                // & is escaped first so the &lt; and &gt; added next are not escaped again.
                tmsg = tmsg.replaceAll("&", "&amp;");
                tmsg = tmsg.replaceAll("<", "&lt;");
                tmsg = tmsg.replaceAll(">", "&gt;");

                html.append(tmsg);
                html.append("<br>");
                t = t.getCause();
            }
            html.append("</html>");

            String msg = html.toString();
            // These replacements run over the whole HTML, including message: line breaks become
            // <br> and each tab becomes four non-breaking spaces.
            msg = msg.replaceAll("\r", "");
            msg = msg.replaceAll("\n", "<br>");
            msg = msg.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");

            showDialog(
                    parentComponent,
                    msg,
                    getBrandedProductName(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private static void showDialog(Component parent, final String msg, final String title, final int options) {
        Runnable r = new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(parent, msg, title, options);
            }
        };

        // Off the event thread, invokeAndWait blocks until the modal dialog closes; a failure is
        // logged and not rethrown.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception ex) {
                logger.error("Failed to display error handler dialog", ex);
            }
        } else {
            r.run();
        }

    }

    private static void showDialog(final Component owner, final ErrorInfo info) {
        Runnable r = new Runnable() {
            public void run() {
                Window w = findWindow(owner);
                ErrorHandlerDialog dlg = new ErrorHandlerDialog(w, true);
                dlg.setPersistWindowState(false);
                dlg.setErrorInfo(info);
                dlg.pack();
                dlg.setDetailsVisible(false);
                dlg.setDefaultCloseOperation(ErrorHandlerDialog.DISPOSE_ON_CLOSE);
                dlg.setLocationRelativeTo(owner);
                dlg.setVisible(true);
            }
        };

        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception ex) {
                logger.error(ex);
            }
        } else {
            r.run();
        }


    }

    /**
     * Walks up the parent chain to the first Window ancestor, falling back to JOptionPane's shared
     * root frame when there is none or no component.
     */
    private static Window findWindow(Component c) {
        if (c == null) {
            return JOptionPane.getRootFrame();
        } else if (c instanceof Window) {
            return (Window) c;
        } else {
            return findWindow(c.getParent());
        }
    }

    private static String getBrandedProductName() {
        return Brand.getInstance().getString(Brand.PRODUCT_NAME);
    }

}
