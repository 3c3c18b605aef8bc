/*
 * Shows a window that edits one script in an embedded ScriptPanel and records whether the user
 * accepted it. Callers load text with setScript, which also stores the initial and default texts
 * that scriptChanged later compares against. They then show the dialog and read getScript and the
 * public OK flag, or register onCloseCB to receive OK each time the dialog is hidden. OK, Cancel,
 * Delete and the window close button all end in setVisible(false). Cancel and window close first
 * ask about unsaved edits through closeDialog.
 */
package daltetec.gui.components;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import daltetec.gui.theme.GuiTheme;
import daltetec.gui.theme.ThemableComponent;

/**
 * ScriptEditor dialog
 */
public class ScriptDialog extends DialogEx implements ThemableComponent {


    /**
     * Text passed to the last setScript call, kept exactly as passed. It is the baseline for
     * scriptChanged and decides whether Delete must ask for confirmation.
     */
    protected String initialScript = null;
    /**
     * Fallback text shown when the passed script is null or blank; scriptChanged compares against
     * it when initialScript is null or blank.
     */
    protected String defaultScript = null;
    /**
     * Invoked from setVisible(false) with the OK flag, so it runs after OK, Cancel, Delete and
     * window close alike.
     */
    protected Consumer<Boolean> onCloseCB = null;

    public void setOnCloseCB(Consumer<Boolean> onCloseCB) {
        this.onCloseCB = onCloseCB;
    }      
    
    /** result of dialog. Either OK (true) or CANCEL (false)*/    
    public boolean OK = false;
    
    /** Creates new form ScriptDialog */
    public ScriptDialog(Window owner, boolean modal) {
        super(owner, modal);
        initComponents();
        translate();
        // Registers cmdOK as the root pane's default button, so the look-and-feel's default-button
        // key takes the same path as clicking OK.
        this.getRootPane().setDefaultButton(cmdOK);
    }
    
    @Override
    public void applyTheme(GuiTheme theme) {
        // Only the embedded panel is themed; the dialog's own buttons and labels keep their
        // appearance.
        this.pnlScript.applyTheme(theme);
    }    
    
    @Override
    public void translate() {
        // The dialog's own translation runs first, then the panel's own translate method for the
        // editor's texts.
        super.translate();
        this.pnlScript.translate();
    }    
    
    /**
     * Creates a simple text file dialog, without script owner info and without deleting
     * @param owner
     * @param script
     * @return 
     */
    public static ScriptDialog createSimpleDialog(Window owner, String script) {
        // Always modal, so setVisible(true) on the result blocks until the dialog is hidden again.
        ScriptDialog dlg = new ScriptDialog(owner, true);
        
        // Replaces the JavaScript highlighting installed by ScriptPanel's constructor with the TeX
        // token marker, and hides the status bar with its compile message and run button.
        dlg.pnlScript.applyDefaultTokenMarker();
        dlg.pnlScript.hideStatusPanel();
        dlg.setTitle(dlg.getTransMsg("__rc_textEditor"));
        // Empty default and owner strings. A null script shows an empty editor, and scriptChanged
        // then reports any non-empty text as a change, since it compares against the empty
        // default.
        dlg.setScript(script, "", "", "");
        dlg.lblScriptOwner.setVisible(false);
        dlg.lblScriptOwnerDescr.setVisible(false);
        dlg.cmdDelete.setVisible(false);
        // The dialog is returned centred on the owner but still hidden; the caller shows it and
        // then reads OK and getScript.
        dlg.setLocationRelativeTo(owner);
                
        return dlg;
    }
    
    public String getScript() {
        return pnlScript.getScript();        
    }
    
    /**
     * @param script the script to set in the text editor.
     * @param defScript the default script to set if script is null or blank. Should not be null
     * @param scriptOwner the owner of the script (for information purposes)
     * @param scriptOwnerDescription the description of the script owner (for information purposes)
     */
    public void setScript(String script, String defScript, String scriptOwner, String scriptOwnerDescription) {
        this.initialScript = script;
        this.defaultScript = defScript;
        
        // Owner texts are only displayed; they play no part in change detection.
        lblScriptOwner.setText(scriptOwner);
        lblScriptOwnerDescr.setText(scriptOwnerDescription);        
        
        // A whitespace-only script also falls back to defScript, while initialScript still holds
        // the string exactly as passed.
        pnlScript.setScript(script == null || script.trim().length() ==0
                ? defScript :                
                script);        
    }

    /**
     * Checks the initial script for changes. If the last set(s)cript() passed a not-empty codestring, 
     * the current script is compared with this initial one, to check for changes. Otherwise (after set(s)cript() with null or empty string)
     * the current script is compared with the default script and if different from this one, true is produced.
     * @return 
     */
    public boolean scriptChanged() {
        // The comparison is exact, so whitespace-only edits count as changes. Example: after
        // setScript(null, "main(){}", ...) with no edit, emptyInitial is true and the texts match,
        // so the result is false; typing one character makes it true.
        String script = getScript();
        boolean emptyInitial = (initialScript == null || initialScript.trim().isEmpty());
        return ((!emptyInitial && !script.equals(initialScript))
                || (emptyInitial && !script.equals(defaultScript)));        
    }
    
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        
        // Runs on every hide, including repeated ones. The callback sees OK as set by the path
        // that hid the dialog: true for OK and Delete, false for Cancel and a discarding close.
        if ((visible==false) && (onCloseCB!=null))
            onCloseCB.accept(OK);        
    }

    /**
     * Enables/Disables the "cmdDelete", which is responsible to delete a script.
     * By default, the delete button is enabled.
     * @param enabled 
     */
    public void setDeleteEnabled(boolean enabled) {
        // Keeps the button visible but greyed out, unlike createSimpleDialog, which hides it.
        this.cmdDelete.setEnabled(enabled);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        cmdDelete = new JButton();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        pnlScript = new ScriptPanel();
        lblScriptOwner = new JLabel();
        lblScriptOwnerDescr = new JLabel();

        // Closing from the title bar does nothing by itself. The windowClosing listener below
        // sends it through closeDialog(true), so unsaved edits can still be saved, discarded or
        // kept open.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // All initial captions and the title come from the application's resource map for this
        // class.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ScriptDialog.class);
        setTitle(resourceMap.getString("ScriptDialog.title")); // NOI18N
        setName("ScriptDialog"); // NOI18N
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        cmdDelete.setText(resourceMap.getString("cmdDelete.text")); // NOI18N
        cmdDelete.setName("cmdDelete"); // NOI18N
        cmdDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdDeleteActionPerformed(evt);
            }
        });

        cmdOK.setText(resourceMap.getString("cmdOK.text")); // NOI18N
        cmdOK.setName("cmdOK"); // NOI18N
        cmdOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(resourceMap.getString("cmdCancel.text")); // NOI18N
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        pnlScript.setName("pnlScript"); // NOI18N

        lblScriptOwner.setText(resourceMap.getString("lblScriptOwner.text")); // NOI18N
        lblScriptOwner.setName("lblScriptOwner"); // NOI18N

        // Adds bold to whatever style the label's current font already has, so the owner
        // description stands out from its caption.
        lblScriptOwnerDescr.setFont(lblScriptOwnerDescr.getFont().deriveFont(lblScriptOwnerDescr.getFont().getStyle() | java.awt.Font.BOLD));
        lblScriptOwnerDescr.setText(resourceMap.getString("lblScriptOwnerDescr.text")); // NOI18N
        lblScriptOwnerDescr.setName("lblScriptOwnerDescr"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the owner caption and description share one row, while the button row and
        // editor panel share the remaining width. A growable gap of at least 421 pushes OK and
        // Cancel to the right, away from Delete.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblScriptOwner)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblScriptOwnerDescr)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(cmdDelete)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 421, Short.MAX_VALUE)
                                .addComponent(cmdOK)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cmdCancel))
                            .addComponent(pnlScript, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        // Vertically: the owner row first, then the editor panel, which starts at 411 high and
        // absorbs any extra height, then the buttons aligned on their baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblScriptOwner)
                    .addComponent(lblScriptOwnerDescr))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlScript, GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdDelete, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmdOK)
                    .addComponent(cmdCancel))
                .addContainerGap())
        );

        // Sizes the dialog from the preferred sizes above before the constructor continues with
        // translation.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        closeDialog(true);
    }//GEN-LAST:event_formWindowClosing

    private void cmdOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        // Set before hiding, so that the close callback and any caller waiting on a modal
        // setVisible(true) both read true.
        OK = true;
        this.setVisible(false);
    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmdCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed        
        closeDialog(true);
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmdDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdDeleteActionPerformed
        String script = pnlScript.getScript();
        
        //ask for confirmation if an initial script was set or the default was changed
        if ((initialScript!=null) || ((initialScript==null) && (!script.equals(defaultScript)))) {
            int rv = JOptionPane.showOptionDialog(this, this.getTransMsg("__rc_rusuredeletescript"), 
                    this.getTransMsg("__rc_confdel"), JOptionPane.YES_NO_OPTION, 
                    JOptionPane.WARNING_MESSAGE, null, this.getTransArr("__rc_yesdeleteorno", 2), this.getTransMsg("__rc_no"));
            // showOptionDialog returns the index of the chosen option, so only the first entry of
            // the option array (index 0) continues. Any other choice, or closing the prompt (-1),
            // leaves the dialog open with its text unchanged.
            if (rv != 0) return;
        }
        
        // Clearing the editor and then clicking OK hands the caller an accepted, empty script with
        // OK true.
        pnlScript.deleteScript();
        cmdOK.doClick();
    }//GEN-LAST:event_cmdDeleteActionPerformed

    protected void closeDialog(boolean allowCancel) {
        // Without changes, the dialog closes at once as cancelled.
        if (scriptChanged()) {
            // allowCancel decides whether a Cancel choice that keeps the dialog open is offered;
            // both callers here pass true.
            int rv = JOptionPane.showConfirmDialog(this, this.getTransMsg("__rc_scriptchange"), this.getTransMsg("__rc_confop"), 
                    allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Cancel keeps the dialog open with its edits intact. Any answer other than Cancel or
            // Yes, including closing the prompt, falls through to discarding.
            if (rv == JOptionPane.CANCEL_OPTION) return;
            if (rv == JOptionPane.YES_OPTION) {
                // Yes saves through the same OK path, so OK becomes true and the callback fires
                // from there.
                cmdOK.doClick();
                return;
            }
        }        
        // Discarding only sets OK false; the editor text is left as it is, so getScript still
        // returns the edited text after the close.
        OK = false;
        this.setVisible(false);        
    }
    
    /**
     * Callback type whose single method takes the same allowCancel flag as closeDialog.
     */
    public static interface DoCloseCB {
        public void close(boolean allowCancel);
    }

    private JButton cmdCancel;
    private JButton cmdDelete;
    private JButton cmdOK;
    private JLabel lblScriptOwner;
    private JLabel lblScriptOwnerDescr;
    /**
     * Embedded editor; getScript, setScript, change detection and the delete action all go through
     * it.
     */
    private ScriptPanel pnlScript;
    // End of variables declaration//GEN-END:variables

}
