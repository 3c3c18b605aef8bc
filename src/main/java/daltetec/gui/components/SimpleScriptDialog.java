/*
 * A script editor dialog that wraps a SimpleScriptPanel with OK, Cancel and Delete buttons and two
 * labels naming the script's owner. setScript records an initial script and a default script, and
 * scriptChanged compares the editor against them. Cancel, the window close button and the
 * unsaved-changes prompt all route through closeDialog. Every exit ends in setVisible(false),
 * which passes the OK flag to onCloseCB, so callers read the result either from OK after a modal
 * show returns or from the callback. Delete clears the editor and then commits through the OK
 * button.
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

public class SimpleScriptDialog extends DialogEx implements ThemableComponent {

    /**
     * Baseline for change detection and for the delete confirmation; only setScript assigns it and
     * the default script below.
     */
    protected String initialScript = null;
    protected String defaultScript = null;
    /**
     * Called on every hide with the current OK flag; null means no notification.
     */
    protected Consumer<Boolean> onCloseCB = null;

    public void setOnCloseCB(Consumer<Boolean> onCloseCB) {
        this.onCloseCB = onCloseCB;
    }   
    /**
     * Set true only by the OK button handler, which the delete and save-on-close paths reach
     * through doClick; closeDialog's discard paths set it false.
     */
    public boolean OK = false;

    public SimpleScriptDialog(Window parent, boolean modal) {
        super(parent, modal);
        // Components must exist before translate, which forwards to pnlScript.
        initComponents();
        translate();
        // Registers OK as the root pane's default button.
        getRootPane().setDefaultButton(cmdOK);
    }
    
    @Override
    public void applyTheme(GuiTheme theme) {
        pnlScript.applyTheme(theme);
    }
    
    @Override
    public void translate() {
        super.translate();
        pnlScript.translate();        
    }
    
    
    
    /**
     * Builds a modal plain text editor: TeX highlighting, no status bar, owner labels and Delete
     * hidden. The default script is "", so for null or blank content any non-empty text counts as
     * a change.
     */
    public static SimpleScriptDialog createSimpleDialog(Window parent, String content) {
        SimpleScriptDialog dlg = new SimpleScriptDialog(parent, true);
        dlg.pnlScript.applyDefaultTokenMarker();
        dlg.pnlScript.hideStatusPanel();
        dlg.setTitle(dlg.getTransMsg("__rc_textEditor"));
        dlg.setScript(content,"","","");
        dlg.lblScriptOwner.setVisible(false);
        dlg.lblScriptOwnerDescr.setVisible(false);
        dlg.cmdDelete.setVisible(false);
        dlg.setLocationRelativeTo(parent);
        return dlg;
    }   

    public String getScript() {
        return pnlScript.getScript();
    }

    public void setScript(final String script, final String defScript, final String scriptOwner, final String scriptOwnerDescription) {
        initialScript = script;
        defaultScript = defScript;
        lblScriptOwner.setText(scriptOwner);
        lblScriptOwnerDescr.setText(scriptOwnerDescription);
        // Blank or null input falls back to the default, e.g. script "  " with default "x" shows
        // "x"; the recorded initialScript stays "  ".
        pnlScript.setScript(script != null && script.trim().length() != 0 ? script : defScript);
    }
    
    /**
     * The baseline is initialScript when it is non-blank, otherwise defaultScript. For example,
     * with initial null, default "x" and the editor showing "x", this returns false.
     */
    public boolean scriptChanged() {
        String script = getScript();
        boolean emptyInitial = (initialScript == null || initialScript.trim().isEmpty());        
        // With a blank initial script and a null default, equals never matches, so any editor text
        // counts as changed.
        return (!emptyInitial && !script.equals(initialScript)) || 
               ( emptyInitial && !script.equals(defaultScript));
    }

    @Override
    public void setVisible(boolean visible) {
        // The callback runs after the window is hidden, and only on hides; showing the dialog
        // never triggers it.
        super.setVisible(visible);
        if (!visible && onCloseCB != null) {
            onCloseCB.accept(OK);            
        }
    }

    public void setDeleteEnabled(boolean enabled) {
        cmdDelete.setEnabled(enabled);
    }

    private void initComponents() {
        cmdDelete = new JButton();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        pnlScript = new SimpleScriptPanel();
        lblScriptOwner = new JLabel();
        lblScriptOwnerDescr = new JLabel();
        // The close button does nothing by itself, so the window listener below can route it
        // through closeDialog, where an unsaved-changes prompt may veto it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Texts are looked up by keys that match the component names set below.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(SimpleScriptDialog.class);
        setTitle(resourceMap.getString("ScriptDialog.title", new Object[0])); // NOI18N
        setName("ScriptDialog"); // NOI18N
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        cmdDelete.setText(resourceMap.getString("cmdDelete.text", new Object[0])); // NOI18N
        cmdDelete.setName("cmdDelete"); // NOI18N
        cmdDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdDeleteActionPerformed(evt);
            }
        });
        cmdOK.setText(resourceMap.getString("cmdOK.text", new Object[0])); // NOI18N
        cmdOK.setName("cmdOK"); // NOI18N
        cmdOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });
        cmdCancel.setText(resourceMap.getString("cmdCancel.text", new Object[0])); // NOI18N
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });
        pnlScript.setName("pnlScript");
        lblScriptOwner.setText(resourceMap.getString("lblScriptOwner.text", new Object[0])); // NOI18N
        lblScriptOwner.setName("lblScriptOwner"); // NOI18N
        // Keeps the label's existing style bits and adds bold.
        lblScriptOwnerDescr.setFont(lblScriptOwnerDescr.getFont().deriveFont(lblScriptOwnerDescr.getFont().getStyle() | java.awt.Font.BOLD));
        lblScriptOwnerDescr.setText(resourceMap.getString("lblScriptOwnerDescr.text", new Object[0])); // NOI18N
        lblScriptOwnerDescr.setName("lblScriptOwnerDescr"); // NOI18N
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Top row holds the owner labels; the editor fills the middle; the bottom row has Delete
        // on the left and OK and Cancel on the right, split by a stretchable gap with a preferred
        // width of 421.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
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
                                .addComponent(pnlScript, -1, -1, Short.MAX_VALUE))
                            .addContainerGap())))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(8, 8, 8)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblScriptOwner)
                        .addComponent(lblScriptOwnerDescr))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(pnlScript, -1, 411, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cmdDelete, -2, 23, -2)
                        .addComponent(cmdOK)
                        .addComponent(cmdCancel))
                    .addContainerGap())
        );
        pack();
    }

    private void formWindowClosing(WindowEvent evt) {
        // A window close may be cancelled, unlike closeDialog(false) calls.
        closeDialog(true);
    }

    private void cmdOKActionPerformed(ActionEvent evt) {
        // The flag is set before hiding so that setVisible hands true to onCloseCB.
        OK = true;
        this.setVisible(false);
    }

    private void cmdCancelActionPerformed(ActionEvent evt) {
        closeDialog(true);
    }

    private void cmdDeleteActionPerformed(ActionEvent evt) {
        String script = pnlScript.getScript();
        // This reduces to: prompt when initialScript is non-null (even ""), or when the editor
        // differs from the default. Example: initial null, default "x", editor "x" clears without
        // asking.
        if ((initialScript != null) ||
            (initialScript == null && !script.equals(defaultScript))) {    
            int rv = JOptionPane.showOptionDialog(this, getTransMsg("__rc_rusuredeletescript"), 
                                                  getTransMsg("__rc_confdel"), 
                                                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, 
                                                  null, getTransArr("__rc_yesdeleteorno",2), getTransMsg("__rc_no"));
            // Option 0 is the first entry of the translated yes/no pair; any other result,
            // including a closed prompt (-1), leaves the script untouched.
            if (rv != 0)
                return;
        }
        // The editor is emptied, then OK is clicked, so the caller sees OK true and an empty
        // script.
        pnlScript.deleteScript();
        cmdOK.doClick();
    }

    protected void closeDialog(boolean allowCancel) {
        // Unchanged scripts close at once with OK false. Otherwise Cancel (offered only when
        // allowCancel) keeps the dialog open, Yes commits through the OK button, and No or a
        // closed prompt discards.
        if (scriptChanged()) {
            int rv = JOptionPane.showConfirmDialog(this, getTransMsg("__rc_scriptchange"), getTransMsg("__rc_confop"), allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (rv == JOptionPane.CANCEL_OPTION) {
                return;
            }
            if (rv == JOptionPane.YES_OPTION) {
                cmdOK.doClick();
                return;
            }
            OK = false;
            this.setVisible(false);
        } else {
            OK = false;
            this.setVisible(false);
        }
    }    
    private JButton cmdCancel;
    private JButton cmdDelete;
    private JButton cmdOK;
    private JLabel lblScriptOwner;
    private JLabel lblScriptOwnerDescr;
    private SimpleScriptPanel pnlScript;
    
    /**
     * A callback with the same shape as closeDialog(boolean).
     */
    public interface DoCloseCB {
        public void close(boolean allowCancel);
    }    
}
