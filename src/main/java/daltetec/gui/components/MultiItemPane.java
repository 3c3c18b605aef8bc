/*
 * A panel shows a message label above a scrollable list of strings. createFromTrMessageList fills
 * it from TrMessages formatted with the current translator. getPreferredSize widens the panel to
 * fit the longest item. A hierarchy listener makes an enclosing Dialog resizable once the pane is
 * placed in it.
 */
package daltetec.gui.components;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import scanclient.util.translate.TrMessage;

import daltetec.gui.GuiConfig;

/**
 * A pane that can be used to show a series of error messages to the user
 */
public class MultiItemPane extends JPanel {

    /**
     * Creates new form MultiItemPane
     */
    public MultiItemPane() {

        // Must run first, because it creates lblMessage and lstItems, which the setters and
        // getPreferredSize use.
        initComponents();

        // This fires on every hierarchy change. Before the pane is in a window the ancestor is
        // null, and the instanceof test skips it.
        this.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                Window window = SwingUtilities.getWindowAncestor(MultiItemPane.this);
                if (window instanceof Dialog) {
                    Dialog dialog = (Dialog) window;
                    if (!dialog.isResizable()) {
                        dialog.setResizable(true);
                    }
                }
            }
        });
    }

    /**
     * Items keep the order of errors, and an empty list gives an empty list box. A null list
     * throws NullPointerException in the loop. Text is formatted once here, so a later translator
     * change does not update it.
     */
    public static MultiItemPane createFromTrMessageList(List<TrMessage> errors, String message) {
        MultiItemPane pane = new MultiItemPane();
        pane.setMessage(message);
        List<String> ss = new ArrayList<>();
        for (TrMessage msg : errors) {
            ss.add(msg.format(GuiConfig.getCurrentTranslator()));
        }
        pane.setListItems(ss);
        return pane;
    }

    /**
     * Each item is measured by a new JLabel's preferred size. If the longest measures 250, maxw
     * becomes 280: a layout width of 400 stays, while 260 is raised to 280. Height is never
     * changed.
     */
    @Override
    public Dimension getPreferredSize() {
        // make the pane wide enough to show the longest item
        JLabel lbl = new JLabel();
        int maxw = 0;
        for (int i = 0; i < lstItems.getModel().getSize(); i++) {
            lbl.setText(lstItems.getModel().getElementAt(i).toString());
            Dimension d = lbl.getPreferredSize();
            maxw = Math.max(maxw, d.width);
        }
        maxw += 30; // extra margin
        Dimension d = super.getPreferredSize();
        if (d.width < maxw) {
            d.width = maxw;
        }
        return d;
    }

    public void setMessage(String message) {
        lblMessage.setText(message);
    }

    /**
     * Each call installs a new model holding the items in order, so earlier items are replaced,
     * not appended to.
     */
    public void setListItems(List<String> items) {
        DefaultListModel model = new DefaultListModel();
        for (String s : items) {
            model.addElement(s);
        }
        lstItems.setModel(model);
    }

    // This method is called from within the constructor to
    // initialize the form.
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblMessage = new JLabel();
        jScrollPane1 = new JScrollPane();
        lstItems = new JList<>();

        lblMessage.setText("Message");
        lblMessage.setName("lblMessage"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        lstItems.setName("lstItems"); // NOI18N
        jScrollPane1.setViewportView(lstItems);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Both components span the full width. The scroll pane prefers 393 by 155 and takes extra
        // vertical space, with the label at its natural height above it.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblMessage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(lblMessage)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 155, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jScrollPane1;
    private JLabel lblMessage;
    private JList lstItems;
    // End of variables declaration//GEN-END:variables
}
