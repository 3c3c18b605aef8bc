/*
 * Edits an ordered list of SingleValueOption values, each wrapped in a ValueOptionHolder inside a
 * list model. The constructor copies the current values in, builds the layout and sets the
 * translated texts. Add opens a popup over the option tree, and a leaf click goes through
 * addPicked, which may ask the owner dialog for an expression, barcode arguments or a counter
 * domain before it appends. Remove, Up and Down act on the single selected row. OK sets the ok
 * flag and hides the dialog, Cancel only hides it, and getValueList unwraps the holders in list
 * order.
 */
package daltetec.gui.release;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.jidesoft.popup.JidePopup;

import scanclient.model.index.DynaFieldEvaluator.VAR;
import scanclient.util.translate.Translator;

import daltetec.gui.components.DialogEx;
import daltetec.gui.theme.GuiTheme;
import daltetec.gui.theme.ThemableComponent;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.release.idxmapping.SingleValueOption;
import daltetec.model.release.idxmapping.ValueOption;
import daltetec.model.release.idxmapping.ValueType;

/**
 * Modal list editor for the values of a multi-valued property. Values are picked from the same
 * option tree the single-value editor shows (choices, index fields, variables, expression), and
 * can be removed and reordered. Read getValueList only after isOk returns true.
 */
public class ReleaseCmisMultiValuedPropertyEditorDialog extends DialogEx implements ThemableComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Supplies the expression node and the expression, barcode and counter dialogs that addPicked
     * uses when a picked option needs more input.
     */
    private final ReleaseCmisClassMapDialog owner;
    /**
     * Root of the option tree; every Add popup builds a new JTree over this same node.
     */
    private final DefaultMutableTreeNode optionsRoot;
    private final DefaultListModel<ReleaseCmisClassMapDialog.ValueOptionHolder> values = new DefaultListModel<>();
    private final JList<ReleaseCmisClassMapDialog.ValueOptionHolder> lstValues = new JList<>(values);
    private final JButton cmdAdd = new JButton();
    private final JButton cmdRemove = new JButton();
    private final JButton cmdUp = new JButton();
    private final JButton cmdDown = new JButton();
    private final JButton cmdOK = new JButton();
    private final JButton cmdCancel = new JButton();
    /**
     * Set only by OK; it stays false after Cancel or after the window is closed.
     */
    private boolean ok = false;

    public ReleaseCmisMultiValuedPropertyEditorDialog(ReleaseCmisClassMapDialog owner, DefaultMutableTreeNode optionsRoot, SingleValueOption[] current) {
        super(owner, null, true);
        this.owner = owner;
        this.optionsRoot = optionsRoot;
        // A null array starts an empty list.
        if (current != null) {
            for (SingleValueOption svo : current) {
                values.addElement(new ReleaseCmisClassMapDialog.ValueOptionHolder(svo));
            }
        }
        initComponents();
        translate();
        // Each text is set from its key after translate(), with the English default when the key
        // is missing.
        setTitle(text("__rc_multiValueDialogTitle", "Values"));
        cmdAdd.setText(text("__rc_add", "Add..."));
        cmdRemove.setText(text("__rc_remove", "Remove"));
        cmdUp.setText(text("__rc_up", "Up"));
        cmdDown.setText(text("__rc_down", "Down"));
        cmdOK.setText(text("__rc_ok", "OK"));
        cmdCancel.setText(text("__rc_cancel", "Cancel"));
        pack();
    }

    private String text(String key, String def) {
        String s = getTransMsg(key);
        // A missing key comes back as the translator's NOT_FOUND marker, compared by identity.
        return s == Translator.NOT_FOUND ? def : s;
    }

    private void initComponents() {
        lstValues.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstValues.setVisibleRowCount(10);
        JScrollPane scr = new JScrollPane(lstValues);
        scr.setPreferredSize(new java.awt.Dimension(SwingUtils.adjustForScreenResolution(320), SwingUtils.adjustForScreenResolution(200)));

        JPanel side = new JPanel(new GridLayout(0, 1, 0, 4));
        side.add(cmdAdd);
        side.add(cmdRemove);
        side.add(cmdUp);
        side.add(cmdDown);
        JPanel sideTop = new JPanel(new BorderLayout());
        sideTop.add(side, BorderLayout.NORTH);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        bottom.add(cmdOK);
        bottom.add(cmdCancel);

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
        content.add(scr, BorderLayout.CENTER);
        content.add(sideTop, BorderLayout.EAST);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(cmdOK);

        cmdAdd.addActionListener(e -> showOptionsPopup());
        cmdRemove.addActionListener(e -> {
            int i = lstValues.getSelectedIndex();
            if (i >= 0) {
                values.remove(i);
                // Keeps the selection at the same position, or moves it to the new last row when
                // the last one was removed: removing index 2 of three rows selects index 1.
                lstValues.setSelectedIndex(Math.min(i, values.size() - 1));
            }
        });
        cmdUp.addActionListener(e -> move(-1));
        cmdDown.addActionListener(e -> move(1));
        cmdOK.addActionListener(e -> {
            ok = true;
            setVisible(false);
        });
        cmdCancel.addActionListener(e -> setVisible(false));
    }

    private void move(int delta) {
        int i = lstValues.getSelectedIndex();
        int j = i + delta;
        // No selection, or a move past either end, does nothing: Up on row 0 gives j = -1, and
        // Down on the last row gives j = size.
        if (i < 0 || j < 0 || j >= values.size()) {
            return;
        }
        // Removing the row and reinserting it at j swaps it with its neighbour. Reselecting it
        // lets repeated clicks keep moving the same value.
        ReleaseCmisClassMapDialog.ValueOptionHolder h = values.remove(i);
        values.add(j, h);
        lstValues.setSelectedIndex(j);
    }

    /**
     * Shows the option tree under the Add button; a click on a leaf adds its value.
     */
    private void showOptionsPopup() {
        final JTree tree = new JTree(optionsRoot);
        SwingUtils.prepareJTree(tree);
        tree.setRootVisible(false);
        // Every branch node is expanded, breadth first from the root, so all leaves can be clicked
        // without opening folders.
        Enumeration<?> nodes = optionsRoot.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (!node.isLeaf()) {
                tree.expandPath(new TreePath(node.getPath()));
            }
        }
        final JidePopup popup = new JidePopup();
        popup.setMovable(false);
        popup.setResizable(true);
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(new JScrollPane(tree));
        popup.setDefaultFocusComponent(tree);
        popup.setOwner(cmdAdd);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                // Clicks outside any row are ignored.
                if (path == null) {
                    return;
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                // Only leaves add a value. The popup is hidden before addPicked, which may open
                // further dialogs.
                if (node.isLeaf()) {
                    popup.hidePopup();
                    addPicked(node);
                }
            }
        });
        popup.showPopup();
    }

    private void addPicked(DefaultMutableTreeNode node) {
        SingleValueOption svo = null;
        // The expression node is matched by identity with the owner's node. An expression dialog
        // that is cancelled (null) or left empty adds nothing.
        if (node == owner.getExprNode()) {
            String expr = owner.showExpressionDialog("");
            if (expr != null && !expr.isEmpty()) {
                svo = ValueOption.newExpressionValueOption(expr);
            }
        } else if (node.getUserObject() instanceof ReleaseCmisClassMapDialog.ValueOptionHolder) {
            // Barcode and counter variables take their arguments or domain from the owner's
            // dialogs, and a null answer adds nothing. Any other option is added as its node holds
            // it.
            svo = (SingleValueOption) ((ReleaseCmisClassMapDialog.ValueOptionHolder) node.getUserObject()).getValueOption();
            if (svo.getType() == ValueType.Var && VAR.BarCode.name().equals(svo.getVarName())) {
                String args = owner.showBarcodeInfoDialog(null);
                svo = args != null ? ValueOption.newBarcodeVarValueOption(args) : null;
            } else if (svo.getType() == ValueType.Var && VAR.Counter.name().equals(svo.getVarName())) {
                String dom = owner.showCounterDomainDialog(null);
                svo = dom != null ? ValueOption.newCounterVarValueOption(dom) : null;
            }
        }
        // Nodes that are neither the expression node nor a holder leave svo null. A new value goes
        // to the end of the list and is selected.
        if (svo != null) {
            values.addElement(new ReleaseCmisClassMapDialog.ValueOptionHolder(svo));
            lstValues.setSelectedIndex(values.size() - 1);
        }
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        // A null theme leaves the list as it is; selected text keeps the list's normal foreground.
        if (theme != null) {
            lstValues.setSelectionBackground(theme.getBaseColorUI(220));
            lstValues.setSelectionForeground(lstValues.getForeground());
        }
    }

    public boolean isOk() {
        return ok;
    }

    public SingleValueOption[] getValueList() {
        // An empty list gives an empty array, not null, with the values in the order shown.
        SingleValueOption[] res = new SingleValueOption[values.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = (SingleValueOption) values.get(i).getValueOption();
        }
        return res;
    }
}
