/*
 * Shows a modal message dialog while a task runs on another thread. The displayEDT overloads all
 * go to _displayEDT, which must run on the EDT. It starts a worker thread and can wait a short
 * delay so quick tasks never show the dialog. It then blocks in the modal setVisible until the
 * worker hides the dialog, and finally rethrows the task's error. display instead starts a plain
 * thread that shows the dialog through invokeLater and runs the task itself. Abortable tasks poll
 * the cancel flag set by the Cancel button.
 */
package daltetec.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.util.AbortableOperation;
import scanclient.util.Holder;
import scanclient.util.OsUtils;

import daltetec.gui.components.DialogEx;
import com.diffplug.common.base.Errors;

/**
 * Simple progress window
 */
public class WaitDialog extends DialogEx
{
    private static Logger logger = Logger.getLogger(WaitDialog.class);

    /**
     * Volatile because the Cancel button writes it on the EDT while the task reads it from the
     * worker thread through AbortableOperation.
     */
    private volatile boolean cancel = false;

    /** Creates new form WaitDialog */
    public WaitDialog(java.awt.Window parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        translate();
        // The Cancel button starts hidden and _displayEDT shows it only for abortable tasks; with
        // Escape also disabled, the user cannot dismiss the dialog otherwise.
        cmdCancel.setVisible(false);
        setCloseOnEscape(false);
        applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
    }

    /**
     * Callable from any thread. On the EDT the label is updated directly; elsewhere invokeAndWait
     * blocks the caller until the label is set and the dialog is repacked to fit the new text.
     * Errors.rethrow turns the checked exceptions of invokeAndWait into unchecked ones.
     */
    public void setMessage(final String s)
    {
        java.lang.Runnable r = () ->
        {
            lblMsg.setText(s);
            pack();
        };
        if(SwingUtilities.isEventDispatchThread()) r.run(); else
        {
            Errors.rethrow().run(() -> SwingUtilities.invokeAndWait(r));
        }
    }

    public JLabel getMessageLabel()
    {
        return lblMsg;
    }

    public static void displayEDT(final Runnable r, Component relativeTo, String msg) throws Exception
    {
        displayEDT(r, relativeTo, msg, null, false);
    }

    /**
     * Must be called from EDT
     */
    public static void displayEDT(final Runnable r, Component relativeTo, String msg, String cancelText,
                                  boolean showIfSlow) throws Exception
    {
        // With showIfSlow false the dialog is always shown; with it set, the dialog appears only
        // if the task is still running after 250 ms.
        _displayEDT(r, relativeTo, msg, cancelText, showIfSlow, 250);
    }

    /**
     * Must be called from EDT
     */
    public static void displayEDT(final Runnable r, Component relativeTo, String msg, String cancelText, long delayMsec) throws Exception
    {
        // Always delayed: the dialog appears only when the task runs longer than delayMsec.
        _displayEDT(r, relativeTo, msg, cancelText, true, delayMsec);
    }

    public static void displayEDT(final RunnableAbortable r, Component relativeTo, String msg, String cancelText,
                                  boolean showIfSlow) throws Exception
    {
        _displayEDT(r, relativeTo, msg, cancelText, showIfSlow, 250);
    }

    /**
     * A worked timing with delayMsec 250: a task that ends at 100 ms sets hVis to false and
     * notifies, so doShow is false and nothing is shown. A 400 ms task lets the wait time out, so
     * the EDT sets hVis to true and shows the dialog, and at 400 ms the worker finds hVis set and
     * hides it.
     */
    private static void _displayEDT(final Object r, Component relativeTo, String msg, String cancelText,
                                    boolean showIfSlow, long delayMsec) throws Exception
    {
        if(!SwingUtilities.isEventDispatchThread())
            throw new RuntimeException("This method must be called from the EDT");
        final boolean isAbortable;
        // The parameter is Object so one body serves both task interfaces; any other type is
        // rejected before a dialog or thread is created.
        if(r instanceof Runnable) isAbortable = false; else
        {
            if(r instanceof RunnableAbortable) isAbortable = true; else
                throw new RuntimeException("This method must be called with Runnable or RunnableAbortable");
        }
        final WaitDialog dlg = new WaitDialog(null, true);
        dlg.setMessage(msg);
        dlg.cmdCancel.setVisible(isAbortable);
        if(cancelText != null) dlg.cmdCancel.setText(cancelText);

        final Holder<Throwable> hErr = new Holder<>(); //contains null on success
        final Holder<Boolean> hVis = new Holder<>(null); //false if the task finished first, true if delayMsec passed first

        // Fully qualified because this class's nested Runnable interface hides java.lang.Runnable
        // inside it.
        final java.lang.Runnable runnable = new java.lang.Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                if(OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) Thread.sleep(50); //give UI a possibility to recalculate
                                if(r instanceof Runnable)
                                {
                                    ((Runnable)r).run(dlg);
                                }
                                else if(r instanceof RunnableAbortable)
                                {
                                    AbortableOperation abortable = new AbortableOperation()
                                    {
                                        @Override public boolean isAborted()
                                        {
                                            return dlg.isCancel();
                                        }
                                    };
                                    ((RunnableAbortable)r).run(dlg, abortable);
                                }
                            }
                            catch(Throwable t)
                            {
                                // Any Throwable, Errors included, is kept for the EDT to rethrow
                                // once the modal dialog returns.
                                hErr.set(t);
                            }

                            boolean doHide = true;

                            if(showIfSlow)
                            {
                                // Whichever thread locks hVis first decides. If the EDT has not
                                // yet chosen to show the dialog, the worker records false and
                                // wakes the waiting EDT; the dialog is then never shown, so no
                                // hide is needed.
                                synchronized(hVis)
                                {
                                    if(hVis.value == null)
                                    {
                                        hVis.value = false;
                                        hVis.notify();
                                        doHide = false;
                                    }
                                    else
                                    {
                                        doHide = true;
                                    }
                                }
                            }
                            if(doHide) try
                            {
                                // The queued hide can only run after the EDT has left
                                // _displayEDT's own code and entered the modal setVisible(true)
                                // loop, so it comes after the show. Hiding the dialog ends that
                                // loop and lets _displayEDT continue.
                                SwingUtilities.invokeAndWait(new java.lang.Runnable()
                                {
                                    public void run()
                                    {
                                        dlg.setVisible(false);
                                    }
                                });
                            }
                            catch(Exception e)
                            {
                                //ignore
                            }
                            // Disposal is queued separately, so it also runs when no hide was
                            // needed.
                            SwingUtilities.invokeLater(dlg::dispose);
                        }
                    };

        Thread t = new Thread(runnable);
        t.setName("WaitDialog background thread");
        t.start();

        boolean doShow = true;

        if(showIfSlow)
        {
            synchronized(hVis)
            {
                long waitUntil = System.currentTimeMillis()+delayMsec;
                long now;
                // The deadline is rechecked on each pass, so a spurious wake-up or an interrupt
                // only waits out the time that remains.
                while(hVis.value == null && ((now = System.currentTimeMillis()) < waitUntil))
                {
                    try
                    {
                        hVis.wait(waitUntil - now);
                    }
                    catch(InterruptedException e)
                    {
                    }
                }

                // Setting true tells the worker, when it finishes, that the dialog was shown and
                // must be hidden.
                if(hVis.value == null) //delay has passed
                {
                    doShow = true;
                    hVis.value = true;
                }
                else
                {
                    doShow = false;
                }
            }
        }

        if(doShow)
        {
            dlg.pack();
            dlg.setLocationRelativeTo(relativeTo);
            // Modal: blocks here while still dispatching events, until the worker hides the dialog
            // or Cancel is pressed. After a cancel it returns while the task may still be running.
            dlg.setVisible(true);
        }

        Throwable err = hErr.get();
        if(err != null)
        {
            // Exceptions, runtime ones included, are rethrown unchanged; Errors and other
            // Throwables are wrapped in a new Exception.
            throw (err instanceof Exception ? (Exception)err : new Exception(err));
        }
    }

    /**
     * Returns right after starting the thread; the task runs there and any failure is only logged,
     * so the caller never receives the task's exception.
     */
    public static void display(final Runnable r, final Component relativeTo) throws Exception
    {
        final Holder<Exception> hExc = new Holder<>();

        final Object sem = new Object();

        new Thread(new java.lang.Runnable()
        {
            @Override public void run()
            {
                try
                {
                    doDisplay(r, relativeTo);
                }
                catch(Exception e)
                {
                    hExc.set(e);
                    // Nobody waits for this thread, so the task's error is reported here.
                    logger.error("WaitDialog task failed", e);
                }
                synchronized(sem) {sem.notify();}
            }
        }).start();
    }

    /**
     * Runs off the EDT: the modal show is handed to the EDT, and this thread spins until the
     * dialog reports itself visible, so the task starts only once the dialog is up.
     */
    private static void doDisplay(final Runnable r, final Component relativeTo) throws Exception
    {
        final WaitDialog dlg = new WaitDialog(null, true);
        dlg.pack();
        dlg.setLocationRelativeTo(relativeTo);

        SwingUtilities.invokeLater(new java.lang.Runnable()
        {
            @Override public void run()
            {
                dlg.setVisible(true);
            }
        });

        while(!dlg.isVisible())
        {
            Thread.yield();
        }

        Exception exc = null;

        try
        {
            // The task runs on this thread rather than the EDT; setMessage passes its label update
            // to the EDT.
            r.run(dlg);
        }
        catch(Exception e)
        {
            exc = e;
        }

        SwingUtilities.invokeLater(new java.lang.Runnable()
        {
            @Override public void run()
            {
                dlg.setVisible(false);
                dlg.dispose();
            }
        });

        // The exception is rethrown only after the hide has been queued, so the dialog also closes
        // when the task fails.
        if(exc != null)
        {
            throw exc;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        jPanel1 = new javax.swing.JPanel();
        lblMsg = new javax.swing.JLabel();
        cmdCancel = new javax.swing.JButton();

        // The window's close button does nothing, so the dialog closes only when the task ends or
        // Cancel is pressed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(WaitDialog.class);
        setTitle(resourceMap.getString("WaitDialog.title")); // NOI18N
        setBackground(resourceMap.getColor("WaitDialog.background")); // NOI18N
        setName("WaitDialog"); // NOI18N
        setResizable(false);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.GridBagLayout());

        lblMsg.setFont(lblMsg.getFont().deriveFont(lblMsg.getFont().getSize()+2f));
        lblMsg.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMsg.setText(resourceMap.getString("lblMsg.text")); // NOI18N
        lblMsg.setName("lblMsg"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(lblMsg, gridBagConstraints);

        cmdCancel.setText(resourceMap.getString("cmdCancel.text")); // NOI18N
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cmdCancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        jPanel1.add(cmdCancel, gridBagConstraints);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 93, Short.MAX_VALUE)
                                .addContainerGap())
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 283 by 153 window on the screen, e.g. at (818, 463) on a 1920 by 1080 screen;
        // _displayEDT and doDisplay later pack it and place it relative to relativeTo.
        setBounds((screenSize.width-283)/2, (screenSize.height-153)/2, 283, 153);
    }// </editor-fold>//GEN-END:initComponents

private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cmdCancelActionPerformed
{//GEN-HEADEREND:event_cmdCancelActionPerformed
    cancel();
}//GEN-LAST:event_cmdCancelActionPerformed

    public boolean isCancel()
    {
        return cancel;
    }

    public void cancel()
    {
        // Hiding the dialog also ends the modal setVisible in _displayEDT, which then returns
        // without waiting for the task; an abortable task learns of the cancel only through
        // isAborted.
        cancel = true;
        setVisible(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cmdCancel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblMsg;
    // End of variables declaration//GEN-END:variables

    public static interface RunnableAbortable
    {
        /**
         * Receives the dialog for message updates and an AbortableOperation whose isAborted
         * reports whether Cancel was pressed.
         */
        public void run(WaitDialog dlg, AbortableOperation abortableOperation) throws Exception;
    }

    public static interface Runnable
    {
        /**
         * Receives the dialog for message updates; a thrown exception is rethrown by _displayEDT
         * but only logged by display.
         */
        public void run(WaitDialog dlg) throws Exception;
    }
}
