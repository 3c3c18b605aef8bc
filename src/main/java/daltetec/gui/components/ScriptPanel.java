/*
 * Wraps a syntax-highlighting text area in a panel with a status bar that shows the compile
 * result, the caret row and column, and a run button. Each change to the document recompiles the
 * full text with Rhino without running it. The status bar then shows either the translated
 * compile-ok message or the compiler error. Running is delegated: F5 and the run button both call
 * the consumer set by setOnRunMain, and that code reports its outcome back through
 * setExecutionResult. Owners load and read text with setScript and getScript and may switch the
 * highlighting mode.
 */
package daltetec.gui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.SyntaxDocument;
import org.syntax.jedit.tokenmarker.JavaScriptTokenMarker;
import org.syntax.jedit.tokenmarker.TeXTokenMarker;

import daltetec.gui.theme.GuiTheme;
import daltetec.gui.theme.ThemableComponent;
import daltetec.gui.utils.ComponentUtils;
import daltetec.gui.utils.EnhancedJEditTextArea;
import daltetec.gui.utils.JSONTokenMarker;
import daltetec.gui.utils.SwingUtils;
import daltetec.scripting.EnhancedWrapFactory;

public class ScriptPanel extends PanelEx implements ThemableComponent {
    
    /**
     * Run handler; while it is null, F5 and the run button do nothing.
     */
    private Consumer<ActionEvent> onRunMain = null;
    
    public ScriptPanel() {
        this.initComponents();
        // The document is replaced before the document listener is attached below. Installing
        // another document later would leave that one without the listener, and the compile status
        // would stop updating.
        this.jedit.setDocument(new SyntaxDocument());
        // JavaScript highlighting is the default; applyJsonTokenMarker and applyDefaultTokenMarker
        // replace it.
        this.jedit.setTokenMarker(new JavaScriptTokenMarker());
        // The font size follows the screen resolution as computed by SwingUtils.
        this.jedit.getPainter().setFont(new Font("Consolas", Font.PLAIN, SwingUtils.getDefaultFontSizeForScreenResolution()));
        this.jedit.requestFocusInWindow();			
        this.jedit.getPainter().setLineHighlightColor(new Color(255, 255, 183));
        
        //caret listener for setting displayed row + column
        this.jedit.addCaretListener(new CaretListener() {

            @Override
            public void caretUpdate(CaretEvent e) {
                // The caret line and column are zero-based and shown one-based. Example: caret
                // offset 25 on line index 2, which starts at offset 20, gives column 5 and
                // displays "3 | 6".
                int lineNum = jedit.getCaretLine();
                int lineStartOffset = jedit.getLineStartOffset(lineNum);
                int column = jedit.getCaretPosition() - lineStartOffset;
                lblCursor.setText((lineNum + 1) + " | " + (column + 1));
            }
        });

        // All three document events recompile, so every keystroke triggers a full compile of the
        // whole text.
        this.jedit.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });

        // F5 in the editor and the run button share runMain.
        this.jedit.getInputHandler().addKeyBinding("F5", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runMain(e);
            }
        });
    }
        
    @Override
    public void applyTheme(GuiTheme theme) {
        ((BasePanel)statusPnl).setBackgroundPainter(theme.getStatusBarPainter());
        
        // Every nested JComponent except separators gets the status bar foreground; children that
        // are not JComponents are skipped.
        for (Component c : ComponentUtils.getAllContainedComponents(statusPnl)) {
            if ((c instanceof JSeparator) || !(c instanceof JComponent)) continue;
            ((JComponent)c).setForeground(theme.getStatusBarForeground());
        }
        theme.setupToolbarButtons(statusPnl);

        // The border is swapped only while it is a LineBorder, as set up in initComponents. The
        // replacement is again a LineBorder, 2 pixels thick, so later theme changes still apply.
        if (this.getBorder() instanceof LineBorder) {
            this.setBorder(BorderFactory.createLineBorder(theme.getStatusBarBackground(), 2));
        }                    
    }
    
    private void changed() {
        Context cx;
        try {
            String script = jedit.getText();
            // An empty editor disables the run button. A whitespace-only editor does not, since
            // the check is on the raw text.
            this.cmdRunMain.setEnabled(!script.isEmpty());
            
            // Each call enters a fresh Rhino context, paired with Context.exit in the finally
            // block. The context is prepared with the custom wrap factory and an importer
            // top-level scope before compiling.
            cx = Context.enter();
            cx.setWrapFactory(new EnhancedWrapFactory());
            new ImporterTopLevel(cx);
            try {
                cx.compileString(script,"",1,null);
                this.lblMsg.setText(getTransMsg("__rc_compileok"));
            }
            catch (Exception e) {
                this.lblMsg.setText(e.getMessage());
            }					

        }
        finally {
            Context.exit();
        }
    }
    
    /**
     * Null loads an empty text. A non-null script moves the caret to the start, so long scripts
     * open at the top.
     */
    public void setScript(String script) {
        if (script!=null) {
            jedit.setText(script);
            jedit.setCaretPosition(0);
        }
        else jedit.setText("");
        // Recalculates the compile status and the run-button state explicitly after loading.
        this.changed();
    }
    
    public String getScript() {
        return this.jedit.getText();
    }
    
    public void deleteScript() {
        // Only clears the text; ScriptDialog's delete action calls this and then clicks OK.
        this.jedit.setText("");        
    }
    
    /**
     * Applies the JSON token marker, which puts the editor in JSON edit mode
     */
    public void applyJsonTokenMarker() {
        this.jedit.setTokenMarker(new JSONTokenMarker());                
    }
    
    public void applyDefaultTokenMarker() {
        // TeX highlighting is what ScriptDialog.createSimpleDialog uses for plain text editing.
        this.jedit.setTokenMarker(new TeXTokenMarker());
    }
    
    public void hideStatusPanel() {
        // Hides the compile message, caret position and run button together, since all of them
        // live in this status bar.
        this.statusPnl.setVisible(false);
    }
    
    /**
     * Set the caller to execute the main function.
     * The caller gets passed the ActionEvent. 
     * The caller should put the logic, to extract the text and run it into main(), when called
     * @param onRunMain 
     */
    public void setOnRunMain(Consumer<ActionEvent> onRunMain) {
        this.onRunMain = onRunMain;
    }
    
    private void runMain(ActionEvent evt) {
        if (this.onRunMain!=null) this.onRunMain.accept(evt);
    }
    
    public void setExecutionResult(boolean success, String error) {
        // Lets the run handler report back: success reuses the compile-ok text, and failure shows
        // the given error, replacing whatever the last compile wrote.
        if (success) lblMsg.setText(getTransMsg("__rc_compileok"));
        else lblMsg.setText(error);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The status bar is created as a BasePanel, which applyTheme relies on when it casts
        // statusPnl.
        statusPnl = new BasePanel();
        lblMsg = new JLabel();
        jPanel2 = new JPanel();
        jSeparator1 = new JSeparator();
        lblCursor = new JLabel();
        jSeparator2 = new JSeparator();
        cmdRunMain = new JButton();
        jedit = new EnhancedJEditTextArea();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createLineBorder(new Color(0, 153, 255)));
        setMinimumSize(new Dimension(100, 100));
        setLayout(new BorderLayout());

        statusPnl.setBackground(new Color(0, 153, 255));
        statusPnl.setBorder(BorderFactory.createEmptyBorder(2, 2, 1, 2));
        statusPnl.setForeground(new Color(0, 153, 255));
        statusPnl.setName("statusPnl"); // NOI18N
        statusPnl.setLayout(new BorderLayout());

        lblMsg.setForeground(new Color(255, 255, 255));
        // Placeholder until the first setScript or edit triggers changed().
        lblMsg.setText("Compile: -");
        lblMsg.setName("lblMsg"); // NOI18N
        statusPnl.add(lblMsg, BorderLayout.CENTER);

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setOpaque(false);
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));

        jSeparator1.setForeground(new Color(255, 255, 255));
        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        jSeparator1.setMaximumSize(new Dimension(2, 8));
        jSeparator1.setMinimumSize(new Dimension(2, 8));
        jSeparator1.setName("jSeparator1"); // NOI18N
        jSeparator1.setOpaque(true);
        jSeparator1.setPreferredSize(new Dimension(1, 16));
        jPanel2.add(jSeparator1);

        lblCursor.setForeground(new Color(255, 255, 255));
        lblCursor.setHorizontalAlignment(SwingConstants.CENTER);
        lblCursor.setText("1 | 1");
        lblCursor.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        lblCursor.setName("lblCursor"); // NOI18N
        jPanel2.add(lblCursor);

        jSeparator2.setForeground(new Color(255, 255, 255));
        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jSeparator2.setMaximumSize(new Dimension(2, 8));
        jSeparator2.setMinimumSize(new Dimension(2, 8));
        jSeparator2.setName("jSeparator2"); // NOI18N
        jSeparator2.setOpaque(true);
        jSeparator2.setPreferredSize(new Dimension(1, 16));
        jPanel2.add(jSeparator2);

        cmdRunMain.setForeground(new Color(255, 255, 255));
        cmdRunMain.setText("RUN main()");
        // The run button is drawn as flat text and cannot take focus, so clicking it leaves
        // keyboard focus where it was.
        cmdRunMain.setBorder(null);
        cmdRunMain.setBorderPainted(false);
        cmdRunMain.setContentAreaFilled(false);
        cmdRunMain.setFocusPainted(false);
        cmdRunMain.setFocusable(false);
        cmdRunMain.setName("cmdRunMain"); // NOI18N
        cmdRunMain.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdRunMainActionPerformed(evt);
            }
        });
        jPanel2.add(cmdRunMain);

        // The message fills the bar's centre, while the separators, caret label and run button sit
        // at its trailing end.
        statusPnl.add(jPanel2, BorderLayout.LINE_END);

        add(statusPnl, BorderLayout.PAGE_END);

        jedit.setForeground(new Color(227, 227, 227));
        jedit.setName("jedit"); // NOI18N
        // A small preferred size keeps the editor from dictating the panel size; the BorderLayout
        // centre stretches it over the remaining space.
        jedit.setPreferredSize(new Dimension(20, 20));
        add(jedit, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void cmdRunMainActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdRunMainActionPerformed
        runMain(evt);
    }//GEN-LAST:event_cmdRunMainActionPerformed
        

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cmdRunMain;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    /**
     * Declared as JEditTextArea but created as EnhancedJEditTextArea.
     */
    private JEditTextArea jedit;
    private JLabel lblCursor;
    private JLabel lblMsg;
    private JPanel statusPnl;
    // End of variables declaration//GEN-END:variables
    
}
