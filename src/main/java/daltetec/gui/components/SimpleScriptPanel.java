/*
 * A JavaScript editing panel: a jEdit syntax-highlighting text area above a status bar that shows
 * a compile message, the caret's line and column, and a run button. Every document change
 * recompiles the whole text with Rhino, without running it, so the status bar reports syntax
 * errors while typing. F5 and the run button both go through runMain to the caller's onRunMain
 * callback, and setExecutionResult lets the caller report the outcome back into the same status
 * label.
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

public class SimpleScriptPanel extends PanelEx implements ThemableComponent {

    /**
     * When null, F5 and the run button do nothing.
     */
    private Consumer<ActionEvent> onRunMain = null;

    
    public SimpleScriptPanel() {
        initComponents();
        // The document listener below attaches to whatever document is current, so the document
        // must be installed first.
        jedit.setDocument(new SyntaxDocument());
        jedit.setTokenMarker(new JavaScriptTokenMarker());
        // Font size scales with screen resolution rather than being fixed.
        jedit.getPainter().setFont(new Font("Consolas", Font.PLAIN, SwingUtils.getDefaultFontSizeForScreenResolution()));
        jedit.requestFocusInWindow();
        jedit.getPainter().setLineHighlightColor(new Color(255, 255, 183));
        jedit.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                // Line and column are shown 1-based: a caret on the first line at offset 4
                // displays "1 | 5".
                int caretLine = jedit.getCaretLine();
                int lineStart = jedit.getLineStartOffset(caretLine);
                int caretColumn = jedit.getCaretPosition() - lineStart;
                lblCursor.setText((caretLine + 1) + " | " + (caretColumn + 1));
            }
        });
        // Any insert, removal or attribute change triggers a full recompile of the whole text.
        jedit.getDocument().addDocumentListener(new DocumentListener() {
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
        jedit.getInputHandler().addKeyBinding("F5", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runMain(e);
            }
        });
    }    
    
    @Override
    public void applyTheme(GuiTheme theme) {
        
        ((BasePanel) statusPnl).setBackgroundPainter(theme.getStatusBarPainter());
        for (Component c : ComponentUtils.getAllContainedComponents(statusPnl)) {
            // Separators and non-Swing components keep their own colours.
            if (c instanceof JSeparator || !(c instanceof JComponent)) continue;
            ((JComponent)c).setForeground(theme.getStatusBarForeground());
        }
        theme.setupToolbarButtons(statusPnl);        

        // Only the line border set in initComponents is replaced, with a 2-pixel border in the
        // status bar's background colour; any other border is left alone.
        if (getBorder() instanceof LineBorder) {
            setBorder(BorderFactory.createLineBorder(theme.getStatusBarBackground(), 2));
        }
    }    

    private void changed() 
    {
        try {
            String script = jedit.getText();
            // The run button is disabled while the text is empty.
            cmdRunMain.setEnabled(!script.isEmpty());
            // Rhino binds the context to the current thread; the outer finally pairs it with
            // Context.exit.
            Context cx = Context.enter();
            cx.setWrapFactory(new EnhancedWrapFactory());
            new ImporterTopLevel(cx);
            try {
                cx.compileString(script, "", 1, null);
                lblMsg.setText(getTransMsg("__rc_compileok"));
            }
            catch (Exception ex) {
                // A compile failure shows the exception message, which for Rhino syntax errors
                // includes the error text.
                lblMsg.setText(ex.getMessage());
            }
        }
        finally {
            Context.exit();
        }

    }
    
    public void setScript(final String script) {
        // Null is shown as empty text; the caret moves to the start only for non-null input.
        if (script != null) {
            jedit.setText(script);
            jedit.setCaretPosition(0);
        }
        else {
            jedit.setText("");
        }
        // Refreshes the compile message and the run button state for the new text.
        changed();
    }
    
    public String getScript() {
        return jedit.getText();
    }
    
    public void deleteScript() {
        jedit.setText("");
    }
    
    public void applyJsonTokenMarker() {
        jedit.setTokenMarker(new JSONTokenMarker());
    }
    
    /**
     * Replaces the JavaScript highlighting installed by the constructor with the TeX token marker.
     */
    public void applyDefaultTokenMarker() {
        jedit.setTokenMarker(new TeXTokenMarker());
    }
    
    public void hideStatusPanel() {
        statusPnl.setVisible(false);
    }
    
    public void setOnRunMain(Consumer<ActionEvent> onRunMain) {
        this.onRunMain = onRunMain;
    }
    
    private void runMain(ActionEvent evt) {
        if (onRunMain != null) {
            onRunMain.accept(evt);
        }
    }

    /**
     * Success shows the same message as a clean compile; on failure the caller's message is shown
     * as given.
     */
    public void setExecutionResult(boolean bSuccess, String vMessage) {
        if (bSuccess) {
            lblMsg.setText(getTransMsg("__rc_compileok"));            
        }
        else {
            lblMsg.setText(vMessage);
        }
    }
    

    private void initComponents() {

        statusPnl = new BasePanel();
        lblMsg = new JLabel();
        jPanel2 = new JPanel();
        jSeparator1 = new JSeparator();
        lblCursor = new JLabel();
        jSeparator2 = new JSeparator();
        cmdRunMain = new JButton();
        jedit = new EnhancedJEditTextArea();

        // White background and a blue line border; applyTheme later replaces that border only
        // while it is still a LineBorder.
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createLineBorder(new Color(0, 153, 255)));
        setMinimumSize(new Dimension(100, 100));
        setLayout(new BorderLayout());

        statusPnl.setBackground(new Color(0, 153, 255));
        statusPnl.setBorder(BorderFactory.createEmptyBorder(2, 2, 1, 2));
        statusPnl.setForeground(new Color(0, 153, 255));
        statusPnl.setName("statusPnl");
        statusPnl.setLayout(new BorderLayout());

        lblMsg.setForeground(new Color(255, 255, 255));
        // Placeholder until the first changed call replaces it.
        lblMsg.setText("Compile: -");
        lblMsg.setName("lblMsg");
        statusPnl.add(lblMsg, BorderLayout.CENTER);

        jPanel2.setName("jPanel2");
        jPanel2.setOpaque(false);
        // Horizontal gap 4, no vertical gap, keeping the status row compact.
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));

        jSeparator1.setForeground(new Color(255, 255, 255));
        jSeparator1.setOrientation(JSeparator.VERTICAL);
        // Separators are thin vertical bars, preferred 1x16.
        jSeparator1.setMaximumSize(new Dimension(2, 8));
        jSeparator1.setMinimumSize(new Dimension(2, 8));
        jSeparator1.setName("jSeparator1");
        jSeparator1.setOpaque(true);
        jSeparator1.setPreferredSize(new Dimension(1, 16));
        jPanel2.add(jSeparator1);

        lblCursor.setForeground(new Color(255, 255, 255));
        lblCursor.setHorizontalAlignment(SwingConstants.CENTER);
        lblCursor.setText("1 | 1");
        lblCursor.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        lblCursor.setName("lblCursor");
        jPanel2.add(lblCursor);

        jSeparator2.setForeground(new Color(255, 255, 255));
        jSeparator2.setOrientation(JSeparator.VERTICAL);
        jSeparator2.setMaximumSize(new Dimension(2, 8));
        jSeparator2.setMinimumSize(new Dimension(2, 8));
        jSeparator2.setName("jSeparator2");
        jSeparator2.setOpaque(true);
        jSeparator2.setPreferredSize(new Dimension(1, 16));
        jPanel2.add(jSeparator2);

        cmdRunMain.setForeground(new Color(255, 255, 255));
        cmdRunMain.setText("RUN main()");
        // The button is drawn as flat text on the status bar, without border, fill or focus ring.
        cmdRunMain.setBorder(null);
        cmdRunMain.setBorderPainted(false);
        cmdRunMain.setContentAreaFilled(false);
        cmdRunMain.setFocusPainted(false);
        // Clicking it does not take keyboard focus from the editor.
        cmdRunMain.setFocusable(false);
        cmdRunMain.setName("cmdRunMain");
        cmdRunMain.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdRunMainActionPerformed(evt);
            }
        });
        jPanel2.add(cmdRunMain);

        statusPnl.add(jPanel2, BorderLayout.LINE_END);

        add(statusPnl, BorderLayout.PAGE_END);

        jedit.setForeground(new Color(227, 227, 227));
        jedit.setName("jedit");
        // A tiny preferred size lets the surrounding layout, not the text content, decide the
        // editor's size; BorderLayout's centre stretches it.
        jedit.setPreferredSize(new Dimension(20, 20));
        add(jedit, BorderLayout.CENTER);

    }

    private void cmdRunMainActionPerformed(ActionEvent evt) {
        runMain(evt);
    }

    private JButton cmdRunMain;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JEditTextArea jedit;
    private JLabel lblCursor;
    private JLabel lblMsg;
    private JPanel statusPnl;
}
