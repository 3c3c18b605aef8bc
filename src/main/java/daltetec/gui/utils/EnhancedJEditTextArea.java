/*
 * Swaps the base text area's painter for an EnchancedJEditTextAreaPainter and moves the base
 * class's resize, mouse and drag handlers onto it. It then binds undo/redo and clipboard keys,
 * wheel scrolling and resize handling. Each document passed to setDocument gets two things: a
 * filter that expands tabs to spaces, and an undo listener that feeds a lazily created
 * UndoManager. setText mutes that listener, so text loaded by code cannot be undone. The nested
 * filter pads each tab to the next tab stop, based on the column where the text is inserted.
 */
package daltetec.gui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.undo.UndoManager;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.SyntaxDocument;
import org.syntax.jedit.TextAreaDefaults;
import org.syntax.jedit.TextAreaPainter;

/**
 * Enhanced JEditTextArea
 */
public class EnhancedJEditTextArea extends JEditTextArea {
    /**
     * Constructor
     */
    public EnhancedJEditTextArea() {
        /*
         * Replace & configure the painter
         */
        TextAreaPainter oldPainter = this.painter;
        // The new painter starts with none of the base class's handlers, so the loops below carry
        // them over from the painter the base constructor created.
        EnchancedJEditTextAreaPainter newPainter = new EnchancedJEditTextAreaPainter(this, TextAreaDefaults.getDefaults());
        // Copy all inner handlers from the JEditTextArea
        for (int i = 0; i < oldPainter.getComponentListeners().length; i++) {
            ComponentListener cl = oldPainter.getComponentListeners()[i];
            // Matching is by the fully qualified name string of the nested handler class; any
            // other listener on the old painter is not carried over.
            if (cl.getClass().getName().equals("org.syntax.jedit.JEditTextArea$ComponentHandler"))
                newPainter.addComponentListener(cl);
        }
        for (int i = 0; i < oldPainter.getMouseListeners().length; i++) {
            MouseListener cl = oldPainter.getMouseListeners()[i];
            if (cl.getClass().getName().equals("org.syntax.jedit.JEditTextArea$MouseHandler"))
                newPainter.addMouseListener(cl);
        }
        for (int i = 0; i < oldPainter.getMouseMotionListeners().length; i++) {
            MouseMotionListener cl = oldPainter.getMouseMotionListeners()[i];
            if (cl.getClass().getName().equals("org.syntax.jedit.JEditTextArea$DragHandler"))
                newPainter.addMouseMotionListener(cl);
        }
        // replace the old painter with the new one in the edit area
        remove(oldPainter);
        // Reassigning the inherited field makes later uses of painter refer to the new instance,
        // which takes the removed painter's CENTER slot.
        painter = newPainter;
        add(CENTER, painter);
        // pre-configure the edit component
        configureEditComponent();
    }

    /**
     * Overriden to clear the undoManager
     * @param doc
     */
    public void setDocument(SyntaxDocument doc) {
        // The base call runs first so that getDocument() below returns doc.
        super.setDocument(doc);
        // Dropping the manager discards the previous document's history; getUndoManager creates a
        // fresh one on the next edit, undo or redo.
        undoManager = null; // reset the undo manager
        // Each newly set document expands tabs with a stop width of 2.
        doc.setDocumentFilter(new TabsToSpacesFilter(2));
        getDocument().addUndoableEditListener(
                new UndoableEditListener() {
                    public void undoableEditHappened(UndoableEditEvent e) {
                        // True only while setText runs, so the remove and insert edits it causes
                        // are not recorded.
                        if (muteUndoableEditListeners)
                            return;
                        getUndoManager().addEdit(e.getEdit());
                    }
                }
        );
    }

    /**
     * Sets the text without recording undoable edits
     * @param text
     */
    public void setText(String text) {
        muteUndoableEditListeners = true;
        super.setText(text);
        muteUndoableEditListeners = false;
    }
    /**
     * Set and cleared only by setText and read only by the undo listener.
     */
    private boolean muteUndoableEditListeners = false;

    /**
     * Null until first needed, and reset to null whenever a document is set.
     */
    private UndoManager undoManager;

    private void configureEditComponent() {
        AbstractAction undo = new AbstractAction("undo") {
            public void actionPerformed(ActionEvent e) {
                // The canUndo and canRedo guards keep undo or redo at either end of the history
                // from throwing CannotUndoException or CannotRedoException.
                if (getUndoManager().canUndo())
                    getUndoManager().undo();
            }
        };
        AbstractAction redo = new AbstractAction("redo") {
            public void actionPerformed(ActionEvent e) {
                if (getUndoManager().canRedo())
                    getUndoManager().redo();
            }
        };
        // Ctrl+Z undoes and Ctrl+Y redoes, in the input handler's modifier+key notation.
        getInputHandler().addKeyBinding("C+z", undo);
        getInputHandler().addKeyBinding("C+y", redo);
        AbstractAction copy = new AbstractAction("copy") {
            public void actionPerformed(ActionEvent e) {
                copy();
            }
        };
        // Ctrl+Insert copies, Shift+Delete cuts and Shift+Insert pastes.
        getInputHandler().addKeyBinding("C+INSERT", copy);
        AbstractAction cut = new AbstractAction("cut") {
            public void actionPerformed(ActionEvent e) {
                cut();
            }
        };
        getInputHandler().addKeyBinding("S+DELETE", cut);
        AbstractAction paste = new AbstractAction("paste") {
            public void actionPerformed(ActionEvent e) {
                paste();
            }
        };
        getInputHandler().addKeyBinding("S+INSERT", paste);

        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved (MouseWheelEvent e) {
                if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL && e.getScrollType() != MouseWheelEvent.WHEEL_BLOCK_SCROLL)
                    return ;
                // When the whole document fits in view, the wheel does not scroll.
                if (getLineCount() < getVisibleLines())
                    return ;
                int firstLine = getFirstLine();
                int scrollAmount = (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL ? e.getScrollAmount() : getVisibleLines());
                firstLine += e.getWheelRotation() * scrollAmount;
                if (firstLine < 0)
                    firstLine = 0;
                // Clamped so the last page stays full: with 50 lines and 20 visible, the first
                // line can be at most 30.
                if (firstLine > getLineCount() - getVisibleLines())
                    firstLine = getLineCount() - getVisibleLines();
                setFirstLine(firstLine);
            }
        });

        /**
         * Recalculate the visible lines on component resize
         */
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // A resize changes how many lines fit, so the count is recomputed before
                // scrolling, which keeps the caret in view.
                recalculateVisibleLines();
                scrollToCaret();
            }
        });
    }

    /**
     * Creates the manager on first use, so undo and redo work even before any edit was recorded.
     */
    private UndoManager getUndoManager() {
        if (undoManager == null)
            undoManager = new UndoManager();
        return undoManager;
    }

    /**
     * Document filter that replaces tabs by spaces
     */
    public static class TabsToSpacesFilter extends DocumentFilter {
        /**
         * A run of nSpaces spaces; its length is the tab stop width.
         */
        private String spaces;
        public TabsToSpacesFilter(int nSpaces) {
            if (nSpaces <= 0)
                nSpaces = 2;
            // The width flag pads a single space, so "%4s" yields four spaces; a width of zero or
            // less falls back to 2.
            spaces = String.format("%" + nSpaces + "s"," ");
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
            super.insertString(fb, offset, replaceTabs(fb, offset, text), attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException {
            super.replace(fb, offset, length, replaceTabs(fb, offset, text), attr);
        }

        /**
         * Example with width 2: inserting "a\tb" at column 0 gives 'a' at column 0, then a tab at
         * column 1 padded with substring(1), one space, then 'b' at column 2, for "a b". A tab at
         * column 0 becomes two spaces.
         */
        private String replaceTabs(FilterBypass fb, int offset, String s) {
            int col = columnOf(fb, offset);
            StringBuilder sb = new StringBuilder();
            // col is the column of the current character; the loop adds one per input character,
            // so the tab branch adds only the pad length minus one.
            for (int i = 0, top = s.length(); i < top; ++i, ++col) {
                char c = s.charAt(i);
                if (c == '\t') {
                    String pad = spaces.substring(col % spaces.length());
                    sb.append(pad);
                    col += pad.length() - 1;
                } else {
                    sb.append(c);
                    // A newline sets col to -1, and the loop step raises it to 0 for the next
                    // character.
                    if (c == '\n')
                        col = -1;
                }
            }
            return sb.toString();
        }

        /**
         * Counts the characters between the previous newline and offset. For example, offset 7 in
         * "abc\ndefg" finds the newline at 3 and gives 7 - 3 - 1 = 3.
         */
        private int columnOf(FilterBypass fb, int offset) {
            try {
                // The whole document text is read on every filtered insert or replace.
                String s = fb.getDocument().getText(0, fb.getDocument().getLength());
                if (offset == 0)
                    return 0;
                int prev = s.lastIndexOf("\n", offset - 1);
                // With no newline before offset, the text is on the first line, so the column
                // equals the offset.
                if (prev < 0)
                    return offset;
                return offset - prev - 1;
            } catch (Exception e) {
                // fall back to the offset itself
                return offset;
            }
        }
    }
}
