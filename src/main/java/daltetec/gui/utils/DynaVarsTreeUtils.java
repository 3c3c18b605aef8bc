/*
 * Builds a Swing tree of insertable variables (clear, expression and parent-reference entries,
 * index fields, common vars and earlier release out vars) from an IInfoProvider. It shows that
 * tree in a JidePopup and turns the picked leaf into a variable reference that goes into a text
 * component or table cell, usually wrapped as ${...}. Section headers carry NodeString user
 * objects tagged with a NODE value, so isNode, getIndexClassRef, getIndexFieldName and
 * stringValueFromNode tell headers from leaves by tag rather than by their translated labels.
 * createPopup wires mouse and key listeners through stringValueFromNode to an INodeAction, and
 * showVariablesPopup binds that action to setTextComponentTextFromNodeValue. The remaining methods
 * adapt model classes (IndexClass, Field) into the IndexClassInfo, IField and IInfoProvider shapes
 * the tree reads.
 */
package daltetec.gui.utils;

import com.jidesoft.popup.JidePopup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.Field;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;
import scanclient.util.translate.Translator;

import daltetec.gui.GuiConfig;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IInfoProvider.IField;
import daltetec.model.release.IInfoProvider.IOutVar;
import daltetec.model.release.IInfoProvider.IndexClassType;
import daltetec.model.release.IInfoProvider2;
import daltetec.model.release.IInfoProvider2.IndexClassInfo;

public class DynaVarsTreeUtils {

    /**
     * Kinds of tree entries; a NODE value tags each header or special entry so it is found by tag,
     * while toString gives its visible label.
     */
    public enum NODE {

        CLEAR, PARENTREF,EXPRESSION, IDXFIELDS, IDXCLASS, OUTVARS, COMMONVARS, ROOT,IDXFIELDS_ALLCLASSES;
        /**
         * Shared by every tree. Header labels are copied as strings when buildVarTree runs, so a
         * translator set afterwards does not relabel trees already built; while null, labels are
         * the constant names.
         */
        public static Translator translator = null;

        @Override
        public String toString() {
            return translator == null ? super.toString() : translator.enumToString(this);
        }
    };

    /**
     * Called by the popup only for leaf picks; value is null for the CLEAR and EXPRESSION entries.
     */
    public interface INodeAction {

        public void pickedNode(DefaultMutableTreeNode node, String value);
    }

    /**
     * User object for headers and special entries: the NODE tag drives isNode, while value is the
     * label, either a String or, for IDXCLASS headers, an IndexClassInfo whose toString gives the
     * name.
     */
    static class NodeString {

        public Object value;
        public NODE node;

        public NodeString(NODE idObj, Object value) {
            this.node = idObj;
            this.value = value;
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }

    /**
     * Includes every NODE kind, so all sections the provider can fill appear.
     */
    public static DefaultMutableTreeNode buildVarTree(IInfoProvider infoProvider) {
        return buildVarTree(infoProvider, NODE.values());
    }

    /**
     * Sections are added in a fixed order: clear, expression, parent reference, index fields,
     * common vars, out vars. The root holds a plain string, so isNode(root, ...) is always false.
     * With a null provider, no index fields or out vars are added, and only an empty common vars
     * header can appear.
     */
    public static DefaultMutableTreeNode buildVarTree(IInfoProvider infoProvider, NODE... _includedNodes) {
        // Build root node
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(NODE.ROOT.toString());
        // Used only for contains checks, so repeated NODE arguments do no harm.
        List<NODE> includedNodes = Arrays.asList(_includedNodes);

        // Add "Clear Field", if option present
        if (includedNodes.contains(NODE.CLEAR)) {
            rootNode.add(new DefaultMutableTreeNode(new NodeString(NODE.CLEAR, NODE.CLEAR.toString())));
        }

        // Add "Expression", if option present
        if (includedNodes.contains(NODE.EXPRESSION)) {
            rootNode.add(new DefaultMutableTreeNode(new NodeString(NODE.EXPRESSION, NODE.EXPRESSION.toString())));
        }

        // Add "Parent Reference", if option present
        if (includedNodes.contains(NODE.PARENTREF)) {
            rootNode.add(new DefaultMutableTreeNode(new NodeString(NODE.PARENTREF, NODE.PARENTREF.toString())));
        }

        boolean addIndexFields = includedNodes.contains(NODE.IDXFIELDS);
        boolean addAllIndexFields = includedNodes.contains(NODE.IDXFIELDS_ALLCLASSES);

        // Build/add index fields section
        if (addIndexFields || addAllIndexFields) {
            // If both index field options are given, the all-classes form wins. The all-classes
            // header is used only when the provider can fill it per class.
            NodeString ns = (addAllIndexFields && infoProvider instanceof IInfoProvider2) ? new NodeString(NODE.IDXFIELDS_ALLCLASSES, NODE.IDXFIELDS_ALLCLASSES.toString())
                    : new NodeString(NODE.IDXFIELDS, NODE.IDXFIELDS.toString());
            DefaultMutableTreeNode indexFieldsNode = new DefaultMutableTreeNode(ns);
            if (addAllIndexFields && infoProvider instanceof IInfoProvider2) {
                IInfoProvider2 infoProvider2 = (IInfoProvider2) infoProvider;
                // Walks the map's keys in the map's own iteration order, making one IDXCLASS
                // header per class.
                for (IndexClassInfo icInfo : infoProvider2.getMultiIndexFieldsInformation().keySet()) {
                    List<IField> fields = infoProvider2.getMultiIndexFieldsInformation().get(icInfo);
                    // Classes without fields are skipped so the tree shows no empty class headers.
                    if (fields.size() > 0) {
                        DefaultMutableTreeNode icNode = new DefaultMutableTreeNode(new NodeString(NODE.IDXCLASS, icInfo));
                        for (IField f : fields) {
                            // The leaf's user object is the IField itself; the tree label is its
                            // toString, and stringValueFromNode reads it for the table-field
                            // check.
                            icNode.add(new DefaultMutableTreeNode(f));
                        }
                        indexFieldsNode.add(icNode);
                    }
                }

            } else {
                // Reached either for plain IDXFIELDS or when all-classes was asked for but the
                // provider is not an IInfoProvider2; both get a flat list whose leaves later take
                // the bare "idx." prefix.
                if (infoProvider != null) {
                    for (IField f : infoProvider.getIndexFieldsInformation()) {
                        indexFieldsNode.add(new DefaultMutableTreeNode(f));
                    }
                }
            }
            // The header is added only when it received at least one field.
            if (indexFieldsNode.getChildCount() > 0) {
                rootNode.add(indexFieldsNode);
            }
        }

        // Build common vars section; out vars have their own section
        DefaultMutableTreeNode commonVarsNode = null;
        // The common vars header is added even when it stays empty; commonVarsNode is non-null
        // only under this same condition, which the check below repeats before using it.
        if (includedNodes.contains(NODE.COMMONVARS)) {
            // Common vars section
            commonVarsNode = new DefaultMutableTreeNode(new NodeString(NODE.COMMONVARS, NODE.COMMONVARS.toString()));
            rootNode.add(commonVarsNode);
        }
        if (infoProvider != null) {

            if (includedNodes.contains(NODE.COMMONVARS)) {
                for (String var : infoProvider.getDefaultVars()) {
                    commonVarsNode.add(new DefaultMutableTreeNode(var));
                }
            }

            // Generate out vars
            if (includedNodes.contains(NODE.OUTVARS)) {
                List<IOutVar> outVars = infoProvider.getPreviousOutVars();
                // Out vars are grouped by runs of equal release configuration name, so the list
                // should arrive ordered by configuration: names A, A, B, A give three groups A, B,
                // A, each labelled "name (destination)".
                String prevRC = null;
                if (outVars != null && outVars.size() > 0) {
                    DefaultMutableTreeNode outVarsNode = new DefaultMutableTreeNode(new NodeString(NODE.OUTVARS, NODE.OUTVARS.toString()));
                    rootNode.add(outVarsNode);
                    DefaultMutableTreeNode outVarNode = null;
                    for (IOutVar outVar : outVars) {
                        if (prevRC == null || !prevRC.equals(outVar.getReleaseConfigurationName())) {
                            outVarNode = new DefaultMutableTreeNode(outVar.getReleaseConfigurationName() + " (" + outVar.getReleaseDestinationName() + ")");
                            outVarsNode.add(outVarNode);
                            prevRC = outVar.getReleaseConfigurationName();
                        }
                        // Each leaf holds the IOutVar, and its toString becomes the inserted
                        // value.
                        outVarNode.add(new DefaultMutableTreeNode(outVar));
                    }
                }
            }
        }

        return rootNode;
    }

    /**
     * True only for a DefaultMutableTreeNode whose user object is a NodeString carrying that tag;
     * field, var and out-var leaves, the root and null all give false.
     */
    public static boolean isNode(TreeNode node, NODE idNode) {
        if (!(node instanceof DefaultMutableTreeNode)) {
            return false;
        }
        Object uo = ((DefaultMutableTreeNode) node).getUserObject();
        return (uo instanceof NodeString) && (((NodeString) uo).node == idNode);
    }

    /**
     * Maps an IDXCLASS header to the scope prefix put before "idx." (for example "document."); any
     * other node gives "".
     */
    public static String getIndexClassRef(TreeNode node) {
        if (node instanceof DefaultMutableTreeNode) {
            Object uo = ((DefaultMutableTreeNode) node).getUserObject();
            if ((uo instanceof NodeString)) {
                NodeString ns = (NodeString) uo;
                if ((ns.node == NODE.IDXCLASS) && (ns.value instanceof IInfoProvider2.IndexClassInfo)) {
                    IndexClassInfo icInfo = (IndexClassInfo) ns.value;
                    IndexClassType icType = icInfo.getType();
                    switch (icType) {
                        case BATCH:
                            return "batch.";
                        case FOLDER:
                            return "folder.";
                        case DOCUMENT:
                            return "document.";
                    }
                }
            }
        }
        return "";
    }

    // addToJsonOnTableFields is true to add ":toJson()" to RC expression if node field is a table field
    public static String stringValueFromNode(DefaultMutableTreeNode node, boolean addToJsonOnTableFields) {
        // The last path component is the node itself, seen here as a TreeNode.
        TreePath path = new TreePath(node.getPath());
        TreeNode treeNode = (TreeNode) path.getLastPathComponent();
        // These entries carry no variable text; callers take null as the signal for clearing or
        // custom-expression handling.
        if (isNode(treeNode, NODE.CLEAR) || isNode(treeNode, NODE.EXPRESSION)) {
            return null;
        }
        String s = treeNode.toString();
        // A parent reference is inserted as the bare prefix "parent." so the user can type the
        // field name after it.
        if (isNode(treeNode, NODE.PARENTREF)) {
            s = "parent.";
        }

        // Prefix with idx. if needed
        if (s.length() > 0) {
            TreeNode parent = node.getParent();
            if (isNode(parent, NODE.IDXFIELDS)) {
                // Prefix with idx.
                s = "idx." + s;
            } else if (isNode(parent, NODE.IDXCLASS)) {
                // Prefix with index class reference and idx.
                s = getIndexClassRef(parent) + "idx." + s;
            }

            if (addToJsonOnTableFields) {
                // If this is a table field, add on toJson() to value variable
                Object o = node.getUserObject();
                if (o instanceof IField) {
                    IField f = (IField) o;
                    if (f.isTableField()) {
                        s += ":toJson()";
                    }
                }
            }
        }
        // Trimming happens after prefixing, so it strips only the outer whitespace of the final
        // string.
        s = s.trim();
        return s;
    }

    /**
     * Builds the tree, expands every section and puts it in a resizable, fixed-position popup.
     * Only leaf picks hide the popup and notify lsnr, with the table-field suffix off; picks on
     * headers do nothing.
     */
    public static JidePopup createPopup(final IInfoProvider infoProvider, final INodeAction lsnr, NODE... includedNodes) {

        // Create popup window and tree
        DefaultMutableTreeNode root = buildVarTree(infoProvider, includedNodes);
        final JTree tree = new JTree(root);
        SwingUtils.prepareJTree(tree);

        // Expand all paths in tree
        for (Enumeration nodes = root.breadthFirstEnumeration(); nodes.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (!node.isLeaf()) {
                tree.expandPath(new TreePath(node.getPath()));
            }
        }
        JScrollPane spTree = new JScrollPane(tree);
        final JidePopup _popup = new JidePopup();

        _popup.setMovable(false);
        _popup.setResizable(true);
        _popup.getContentPane().setLayout(new BorderLayout());
        _popup.getContentPane().add(spTree);

        // Add action for updating field selection
        _popup.setDefaultFocusComponent(tree);
        Runnable doTreeAction = new Runnable() {
            @Override
            public void run() {
                TreePath path = tree.getSelectionPath();
                if (path == null) {
                    return;
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node.isLeaf()) {
                    // The popup is hidden before the listener runs, so the listener acts on a
                    // closed popup.
                    _popup.hidePopup();
                    String val = DynaVarsTreeUtils.stringValueFromNode(node, false);
                    if (lsnr != null) {
                        lsnr.pickedNode(node, val);
                    }
                }
            }
        };

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doTreeAction.run();
            }
        });

        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Acts on key release of Enter or Space, using the current selection, which the
                // mouse-move listener below may have set.
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    doTreeAction.run();
                }
            }
        });

        tree.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Selection follows the pointer, so a click acts on the row under or nearest the
                // pointer, even below the last row.
                final TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
                tree.setSelectionPath(path);
            }
        });

        return _popup;
    }

    public static void setTextComponentTextFromNodeValue(JTextComponent tc, DefaultMutableTreeNode node, String val) {
        // Uses this class's translated clear confirmation text.
        setTextComponentTextFromNodeValue(tc, node, val, getTransMsg("__rc_rusureClearField"));
    }

    public static void setTextComponentTextFromNodeValue(JTextComponent tc, DefaultMutableTreeNode node, String val,
            String confirmClearMessage) {
        // A CLEAR pick on a non-empty component asks for confirmation and empties it on Yes
        // (OK_OPTION and YES_OPTION share a value); on empty text nothing happens.
        if (val == null && isNode(node, NODE.CLEAR)) {
            if (!tc.getText().equals("")) {
                // Confirm clear 
                Window owner = SwingUtilities.getWindowAncestor(tc);
                if (JOptionPane.showConfirmDialog(owner, confirmClearMessage,
                        GuiConfig.getTransMsg("__rc_confirmtitle", "Global.Messages"),
                        JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                    tc.setText("");
                }
            }
        } else {
            boolean parentRef = isNode(node, NODE.PARENTREF);

            // Determine if caret position is within braces or not
            String txt = tc.getText();
            int pos = tc.getCaretPosition();
            String before = txt.substring(0, pos);
            String after = txt.substring(pos);
            // Within means the text before the caret ends in an unclosed "${" and the text after
            // reaches a "}" before any "{". For "${idx.|}" the value goes in raw; for "abc|" it is
            // wrapped. Because . does not match line terminators, a line break on either side
            // makes within false.
            boolean within = before.matches(".*\\$\\{[^\\}]*$") && after.matches("^[^\\{]*\\}.*");
            if (!within) {
                // go ahead and surround string with ${...}
                val = "${" + val + "}";
            }
            try {
                tc.getDocument().insertString(pos, val, null);
                // Relies on the caret having moved past the inserted text. A wrapped parent
                // reference "${parent.}" inserted at 0 leaves the caret at 10, moved back to 9,
                // just inside the brace, ready for the field name; a raw "parent." gets no
                // adjustment.
                tc.setCaretPosition(tc.getSelectionStart() + ((parentRef && val.charAt(val.length() - 1) == '}') ? -1 : 0));
                tc.requestFocusInWindow();
            } catch (Exception e) {
                // Insertion failures such as BadLocationException come back as unchecked
                // exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    // val may be null if isNode(node, NODE.CLEAR)
    public static void setJTableCellTextFromNodeValue(JTable jt, int row, int column, DefaultMutableTreeNode node, String val) {
        // Table counterpart of setTextComponentTextFromNodeValue, using this class's own confirm
        // texts.
        if (val == null && isNode(node, NODE.CLEAR)) {
            if (!jt.getValueAt(row, column).equals("")) {
                // Confirm clear                
                if (JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(jt), getTransMsg("__rc_rusureClearField"),
                        getTransMsg("__rc_confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                    jt.setValueAt("", row, column);
                }
            }
        } else {
            Component editor = jt.getEditorComponent();
            // With no active editor, the wrapped reference is appended to the end of the cell's
            // String value, with no brace check and no caret handling.
            if (editor == null) {
                // Table is not being edited inline - just append RC var to current cell value
                String txt = (String) jt.getValueAt(row, column);
                jt.setValueAt(txt + "${" + val + "}", row, column);
            } else {
                // Table is being edited - insert string into the edit control at the caret
                boolean parentRef = isNode(node, NODE.PARENTREF);
                // Assumes the cell editor is a text component; the insertion logic then matches
                // the text component version.
                JTextComponent tc = (JTextComponent) editor;
                // Determine if caret position is within braces or not
                String txt = tc.getText();
                int pos = tc.getCaretPosition();
                String before = txt.substring(0, pos);
                String after = txt.substring(pos);
                boolean within = before.matches(".*\\$\\{[^\\}]*$") && after.matches("^[^\\{]*\\}.*");
                if (!within) {
                    // go ahead and surround string with ${...}
                    val = "${" + val + "}";
                }
                try {
                    tc.getDocument().insertString(pos, val, null);
                    tc.setCaretPosition(tc.getSelectionStart() + ((parentRef && val.charAt(val.length() - 1) == '}') ? -1 : 0));
                    tc.requestFocusInWindow();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Wraps an IndexClass for IDXCLASS headers: batch classes show the translated batch-fields
     * label instead of their name, the type comes from getIndexClassType, and levelsAbove is
     * returned as given.
     */
    public static IndexClassInfo createIndexClassInfo(final IndexClass IC, final int levelsAbove) {
        return new IndexClassInfo() {
            public String getName() {
                return IC instanceof BatchClass ? DynaVarsTreeUtils.getTransMsg("__rc_batchFields") : IC.getName();
            }

            public IndexClassType getType() {
                return DynaVarsTreeUtils.getIndexClassType(IC);
            }

            @Override
            public String toString() {
                return getName();
            }

            public int getLevelsAbove() {
                return levelsAbove;
            }
        };

    }

    /**
     * Gives null for IndexClass kinds other than batch, folder and document.
     */
    private static IndexClassType getIndexClassType(IndexClass IC) {
        return IC instanceof BatchClass ? IndexClassType.BATCH
                : (IC instanceof FolderClass ? IndexClassType.FOLDER
                        : (IC instanceof DocumentClass ? IndexClassType.DOCUMENT : null));
    }

    /**
     * Provider whose only content is the common vars, so buildVarTree gives no index field or out
     * var sections; getDefaultVars returns the friendly string of each DynaFieldEvaluator.VAR,
     * sorted alphabetically.
     */
    public static IInfoProvider createInfoProviderForCommonVarsOnly() {
        return new IInfoProvider() {

            public List<IField> getIndexFieldsInformation() {
                return new ArrayList<IField>(); // no index fields
            }

            public IndexClassType getClassType() {
                return IndexClassType.BATCH;
            }

            public List<String> getDefaultVars() {
                List<String> vars = new ArrayList<String>();
                for (DynaFieldEvaluator.VAR var : DynaFieldEvaluator.VAR.values()) {
                    String s = DynaFieldEvaluator.getFriendlyStringForVar(var, null);
                    vars.add(s);
                }
                Collections.sort(vars);
                return vars;
            }

            public List<IOutVar> getPreviousOutVars() {
                return new ArrayList<IOutVar>();
            }

            public boolean usesFolderLevel() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    private static String getTransMsg(String key, Object... args) {
        // Looks keys up in the "DynaVarsTreeUtils" message group.
        return GuiConfig.getTransMsg(key, "DynaVarsTreeUtils", args);
    }

    /**
     * Get expression from custom expression dialog.  If field is empty or null, null is returned.
     * @param parent
     * @param initialSelectionValue
     * @return 
     */
    public static String getCustomExpression( Component parent, Object initialSelectionValue) {
        // showInputDialog returns null on cancel; input that is blank after trimming is also
        // reported as null.
        String field = JOptionPane.showInputDialog(parent, getTransMsg("__rc_plzvalidexpr"),initialSelectionValue);

        if (field == null) {
            return null;
        } else {
            field = field.trim();
            return field.isEmpty() ? null : field;            
        }
        
    }

    public static String getIndexFieldName(TreeNode node) {
        if (node != null) {
            TreeNode parent = node.getParent();
            // Only leaves directly under a flat or per-class index field header count as index
            // fields; their label is the field name, while common or out var leaves give null.
            if (parent != null && (isNode(parent, NODE.IDXFIELDS) || isNode(parent, NODE.IDXCLASS))) {
                return (node.toString());
            }
        }

        return null;
    }

    public static void showVariablesPopup(Component popupParent, final JTextComponent txtComp,
            IInfoProvider infoProvider, NODE... includedNodes) {
        // Create the tree
        final JidePopup popup = DynaVarsTreeUtils.createPopup(infoProvider, new INodeAction() {
            public void pickedNode(DefaultMutableTreeNode node, String val) {
                DynaVarsTreeUtils.setTextComponentTextFromNodeValue(txtComp, node, val);
            }
        }, includedNodes);

        // Show the popup
        popup.setOwner(popupParent);
        // The popup takes the parent's left-to-right or right-to-left orientation before it is
        // shown.
        popup.applyComponentOrientation(popupParent.getComponentOrientation());
        popup.showPopup();
    }

    /**
     * Convert Field into IField
     *
     * @param f
     */
    public static IField createIFieldFromField(final Field f) {
        // Adapter that delegates each getter to the Field and its type; the tree label and
        // equality both use the field name.
        return new IField() {
            public String getName() {
                return f.getName();
            }

            public String getDisplayName() {
                return f.getDisplayLabel();
            }

            public String getType() {
                return f.getType().getTypeAsString();
            }

            public int getLength() {
                return f.getType().getLength();
            }

            public int getScale() {
                return f.getType().getScale();
            }

            public String getDateTimePattern() {
                return f.getType().getDateTimePattern();
            }

            public boolean isTableField() {
                return f.getTable() != null;
            }

            public boolean isList() {
                return f.getType() != null && f.getType().isList();
            }

            public boolean isStrict() {
                return f.getType() != null && f.getType().isStrict();
            }

            @Override
            public boolean equals(Object obj) {
                if (obj == null) {
                    return false;
                }
                // getClass compares the anonymous class, so only IFields made by this method can
                // be equal, and then only by name.
                if (getClass() != obj.getClass()) {
                    return false;
                }
                final IField other = (IField) obj;
                return getName().equals(other.getName());
            }

            @Override
            public int hashCode() {
                int hash = 7;
                // Name-based like equals: a null name gives 23 * 7 = 161, and any other name gives
                // 161 plus its String hashCode.
                hash = 23 * hash + (this.getName() != null ? this.getName().hashCode() : 0);
                return hash;
            }

            @Override
            public String toString() {
                return (getName());
            }
        };
    }

    /**
     * Create index fields info for IndexClass
     *
     * @param indexClass
     * @return
     */
    public static List<IField> createIndexFieldsInfoForIndexClass(IndexClass indexClass) {

        List<IField> rv = new ArrayList<IField>();
        // Only non-deleted fields are wrapped, in the order the index class returns them.
        for (Field f : indexClass.getNonDeletedFields()) {
            rv.add(createIFieldFromField(f));
        }

        return rv;
    }

}
