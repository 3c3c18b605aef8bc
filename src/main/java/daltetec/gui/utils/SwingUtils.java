/*
 * Scales 96-dpi pixel sizes to the screen's resolution and uses that scaling for default font
 * sizes and for the row heights of prepared trees and tables. fixComboDropDownToFitLargeItems
 * registers a listener that runs each time the popup opens. It measures every item with the
 * combo's renderer and widens the popup when the combo is narrower.
 */
package daltetec.gui.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Sizes that follow the screen resolution, and common set-up of combos, trees and tables.
 */
public class SwingUtils
{
    /** Font size (pixels) at 96 dpi. */
    private static final int DEFAULT_FONT_SIZE = 12;

    private static int getScreenResolution()
    {
        // Headless environments and screens reporting less than 96 dpi both use 96, so scaling
        // never shrinks a size.
        if(GraphicsEnvironment.isHeadless()) return 96;
        return Math.max(96, Toolkit.getDefaultToolkit().getScreenResolution());
    }

    /**
     * Scales pixels given for 96 dpi to the screen's resolution.
     */
    public static int adjustForScreenResolution(int px)
    {
        // 320 px becomes 480 at 144 dpi and 400 at 120 dpi, with the float result rounded to the
        // nearest pixel.
        return Math.round(px * getScreenResolution() / 96f);
    }

    public static int getDefaultFontSizeForScreenResolution()
    {
        return getDefaultFontSizeForScreenResolution(DEFAULT_FONT_SIZE);
    }

    public static int getDefaultFontSizeForScreenResolution(int base)
    {
        return adjustForScreenResolution(base);
    }

    public static boolean fontExists(String fontName)
    {
        // Matches exact family names; a null name gives false.
        return fontName != null && Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()).contains(fontName);
    }

    /**
     * Widens the drop-down list of the combo to its widest item when the combo is narrower.
     */
    public static void fixComboDropDownToFitLargeItems(final JComboBox combo)
    {
        combo.addPopupMenuListener(new PopupMenuListener()
        {
            @Override public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                // Deferred with invokeLater so the popup is measured after it has been made
                // visible.
                SwingUtilities.invokeLater(() -> widenPopup(combo));
            }

            @Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

            @Override public void popupMenuCanceled(PopupMenuEvent e) {}
        });
    }

    @SuppressWarnings("unchecked")
    private static void widenPopup(JComboBox combo)
    {
        // The combo's first accessible child is taken as its popup; if it is not a
        // BasicComboPopup, nothing changes.
        Object child = combo.getAccessibleContext().getAccessibleChild(0);
        if(!(child instanceof BasicComboPopup)) return;
        BasicComboPopup popup = (BasicComboPopup)child;
        JList list = popup.getList();
        ListCellRenderer r = list.getCellRenderer();
        int width = 0;
        for(int i = 0; i < combo.getItemCount(); i++)
        {
            Component c = r.getListCellRendererComponent(list, combo.getItemAt(i), i, false, false);
            width = Math.max(width, c.getPreferredSize().width);
        }
        JScrollPane scroll = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, list);
        // The vertical scroll bar's width is counted only when there are more items than visible
        // rows.
        if(scroll != null && combo.getItemCount() > combo.getMaximumRowCount())
            width += scroll.getVerticalScrollBar().getPreferredSize().width;
        width += 4;
        // The popup is only widened, never narrowed, and only while it is showing. Both the
        // preferred and the current sizes are set on the popup and its scroll pane.
        if(width > combo.getWidth() && popup.isShowing())
        {
            Dimension d = new Dimension(width, popup.getPreferredSize().height);
            popup.setPreferredSize(d);
            popup.setSize(d);
            if(scroll != null)
            {
                scroll.setPreferredSize(new Dimension(width, scroll.getPreferredSize().height));
                scroll.setSize(width, scroll.getHeight());
            }
            popup.revalidate();
        }
    }

    /**
     * Row height that fits the tree's font; root handles shown.
     */
    public static void prepareJTree(JTree tree)
    {
        // Row height is the font's line height plus 4 px scaled: 16 + 6 = 22 at 144 dpi.
        tree.setRowHeight(tree.getFontMetrics(tree.getFont()).getHeight() + adjustForScreenResolution(4));
        tree.setShowsRootHandles(true);
    }

    /**
     * Row height that fits the table's font; the table fills its viewport; columns stay in place.
     */
    public static void prepareJTable(JTable table)
    {
        // Same rule with 6 px added. Filling the viewport stretches the table to the viewport
        // height even when it has few rows.
        table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight() + adjustForScreenResolution(6));
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
    }
}
