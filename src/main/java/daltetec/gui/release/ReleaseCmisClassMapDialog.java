/*
 * Modal dialog that maps the properties of one chosen CMIS object type to values taken from index
 * fields, dynamic variables, fixed choices, expressions, or lists of these. The constructor fills
 * the type combo, builds a per-data-type catalog of selectable options in valueMap, and selects
 * the starting type. Selecting a type loads its full definition when needed and rebuilds the
 * PropertyMapTableModel rows. Editing the value column goes through PropertyValueCellEditor, which
 * builds an option tree and hands the picked node to populateCellEditorValue; that method may open
 * a further expression, barcode or counter dialog. Chosen values live in propValues, keyed by
 * property id, and getMapping turns them into an IndexClassMapping.
 */
package daltetec.gui.release;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.popup.JidePopup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.DynaFieldEvaluator.VAR;
import scanclient.model.index.FieldType;
import scanclient.model.index.FieldType.FieldDataType;

import daltetec.gui.GuiConfig;
import daltetec.gui.WaitDialog;
import daltetec.gui.components.DialogEx;
import daltetec.gui.theme.ThemeManager;
import daltetec.gui.utils.DynaVarsTreeUtils;
import daltetec.gui.utils.DynaVarsTreeUtils.NODE;
import daltetec.gui.utils.ErrorHandler;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IInfoProvider.IField;
import daltetec.model.release.IInfoProvider.IOutVar;
import daltetec.model.release.IInfoProvider.IndexClassType;
import daltetec.model.release.IInfoProvider2.IndexClassInfo;
import daltetec.model.release.idxmapping.IndexClassMapping;
import daltetec.model.release.idxmapping.MappingInfoProvider;
import daltetec.model.release.idxmapping.MultiValueOption;
import daltetec.model.release.idxmapping.OptionsTreeNode;
import daltetec.model.release.idxmapping.PropertyDefinition;
import daltetec.model.release.idxmapping.SingleValueOption;
import daltetec.model.release.idxmapping.TypeDefinition;
import daltetec.model.release.idxmapping.ValueOption;
import daltetec.model.release.idxmapping.ValueType;

/**
 * Callers show the dialog modally, then read isOk and, when it is true, call getMapping. ok
 * becomes true only after cmdOKActionPerformed finds a value for each required listed property.
 */
public class ReleaseCmisClassMapDialog extends DialogEx {

    private static final long serialVersionUID = 6036967549612678681L;
    /**
     * Index of the value column, which is the fifth and last of the five column names.
     * isCellEditable tests colNames.length - 1 instead of this constant, so the two must stay
     * equal if columns are added or reordered.
     */
    private static final int COL_VALUES = 4;
    private final MappingInfoProvider miProvider;
    private final List<TypeDefinition> typeDefs;
    private final IndexClassInfo icInfo;
    private final List<IField> icFields;
    /**
     * Cache of full type definitions keyed by type id. The loader in setObjectType reads and fills
     * it while holding the map's own monitor, so a type is fetched from miProvider at most once
     * per dialog.
     */
    private final Map<String, TypeDefinition> fullObjTypes;
    /**
     * Chosen value per property id. Entries are not cleared when the object type changes.
     * getMapping keeps only the ids that belong to the current type, and getValueAt shows any
     * stored value whose id matches a row.
     */
    private final Map<String, ValueOption> propValues = new HashMap<>();
    /**
     * Package-visible so that PropertyModelRefresher can set typeDef and call refresh on it.
     */
    final PropertyMapTableModel propModel;
    /**
     * Sorting wrapper around propModel that the table uses as its model. Every row index coming
     * from the table is a view index and must pass through getActualRowAt before it indexes
     * propModel.props.
     */
    private final SortableTableModel propSortModel;
    /**
     * Selectable index-field and variable options grouped by field data type. addToValueMap folds
     * DATE and TIMESTAMP into DATETIME and keeps each list sorted.
     */
    private final Map<FieldType.FieldDataType, List<SingleValueOption>> valueMap;
    /**
     * One tree node shared by every editor tree. populateCellEditorValue detects expression mode
     * by comparing the picked node to this instance by identity, so it must never be replaced by
     * an equal copy.
     */
    private final DefaultMutableTreeNode exprNode;
    private boolean ok = false;
    private JButton clearBtn;
    private JButton cmdCancel;
    private JButton cmdOK;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JToolBar jToolBar1;
    private JLabel lblSelection;
    private JComboBox objTypesCmb;
    private JTable propMapTbl;
    private JCheckBox showReqOnlyChk;

    public ReleaseCmisClassMapDialog(Dialog parent, String title, MappingInfoProvider miProvider, List<TypeDefinition> typeDefs,
            IndexClassInfo icInfo, List<IInfoProvider.IField> icFields, IndexClassMapping typeMapping, String selectionTitle) {
        super(parent, title, true);
        // Must run first, because it creates propMapTbl, objTypesCmb, lblSelection and
        // showReqOnlyChk, which the rest of the constructor and the inner models use.
        initComponents();

        translate();

        SwingUtils.prepareJTable(propMapTbl);
        if (selectionTitle != null) {
            lblSelection.setText(selectionTitle);
        }

        this.miProvider = miProvider;
        this.typeDefs = typeDefs;
        this.icInfo = icInfo;
        this.icFields = icFields;
        // Sized so that typeDefs.size() entries fit under HashMap's default 0.75 load factor
        // without a rehash. For example, 3 types give (int)(3 / 0.75) + 1 = 5.
        this.fullObjTypes = new HashMap<>((int) (typeDefs.size() / 0.75) + 1);

        DefaultComboBoxModel objTypesModel = new DefaultComboBoxModel();
        for (final TypeDefinition typeDef : typeDefs) {
            objTypesModel.addElement(typeDef.getDisplayName());
        }
        // The combo lists display names in the same order as typeDefs, so a selected index can be
        // used directly as an index into typeDefs in objTypesCmbActionPerformed.
        objTypesCmb.setModel(objTypesModel);

        propModel = new PropertyMapTableModel();
        propSortModel = new SortableTableModel(propModel);
        propMapTbl.setModel(propSortModel);

        valueMap = new EnumMap<>(FieldType.FieldDataType.class);
        if (icFields != null) {
            for (IField f : icFields) {
                // Enum.valueOf throws IllegalArgumentException when an index field's type string
                // is not exactly a FieldDataType constant name, and that exception aborts
                // construction of the dialog.
                addToValueMap(FieldType.FieldDataType.valueOf(f.getType()), ValueOption.newIndexFieldValueOption(f.getName()));
            }
        }
        for (VAR v : DynaFieldEvaluator.VAR.values()) {
            final SingleValueOption vopt = ValueOption.newVarValueOption(v);
            FieldType.FieldDataType fdt = null;
            // Sorts each variable into a bucket. Counter-like and id-like variables go under
            // INTEGER and the two date variables go under DATETIME. The listed variables are
            // skipped entirely through continue, so they are not even added under CHAR. Any other
            // variable keeps fdt null and lands under CHAR only. For example, BatchID ends up in
            // both the INTEGER and the CHAR lists.
            switch (v) {
                case AbsoluteIndex:
                case BatchID:
                case ChildCount:
                case Counter:
                case DocumentAbsoluteIndex:
                case DocumentCount:
                case DocumentID:
                case DocumentIndex:
                case FolderAbsoluteIndex:
                case FolderCount:
                case FolderID:
                case FolderIndex:
                case ID:
                case Index:
                case JobID:
                case PageCount:
                case ParentID:
                    fdt = FieldType.FieldDataType.INTEGER;
                    break;
                case BatchCreationDate:
                case CurrentDate:
                    fdt = FieldType.FieldDataType.DATETIME;
                    break;
                case BarCode:
                case BatchCreationTime:
                case BatchPath:
                case CurrentTime:
                case DSTOffset:
                case NetBiosName:
                case OSComputerName:
                case OSUserName:
                case OperatorDescription:
                case OperatorFullname:
                case OperatorUsername:
                case OriginalFileName:
                case OriginalFilePath:
                case PageAbsoluteIndex:
                case PageIndex:
                case UTCDSTOffset:
                case UTCOffset:
                    continue; // TODO not handled for now
                default:
                // nothing to do
            }
            if (fdt != null) {
                addToValueMap(fdt, vopt);
            }
            // every variable can also be mapped to a char property
            addToValueMap(FieldType.FieldDataType.CHAR, vopt);
        }

        // Built once here and later added into each editor's root node as the last child.
        exprNode = new DefaultMutableTreeNode(getTransMsg("__rc_nodeExpression"));

        // populateVars, populateIndexFields, populateCellEditorValue and
        // createValueButtonActionListener look up this exact editor instance from the column, so
        // it must remain the editor installed on COL_VALUES.
        propMapTbl.getColumnModel().getColumn(COL_VALUES).setCellEditor(new PropertyValueCellEditor());
        // Renderer for the property name column; it puts the property id in the tooltip.
        propMapTbl.getColumnModel().getColumn(0).setCellRenderer(new PropertyNameCellRenderer());

        // With an existing mapping, the type is matched by type id. If no type matches, no type is
        // set and propValues stays empty. Without a mapping the first type is used, so typeDefs
        // must not be empty, or get(0) throws IndexOutOfBoundsException.
        if (typeMapping != null) {
            int selIndex = -1;
            for (int i = 0; i < typeDefs.size(); i++) {
                final TypeDefinition tdt = typeDefs.get(i);
                if (tdt.getTypeId().equals(typeMapping.getTypeId())) {
                    selIndex = i;
                    break;
                }
            }
            if (selIndex != -1) {
                objTypesCmb.setSelectedIndex(selIndex);
                setObjectType(typeDefs.get(selIndex));
                // Entries are copied into the dialog's own map, so removing or replacing entries
                // here leaves the caller's map unchanged. The ValueOption objects themselves are
                // shared, and getMapping later calls setPropertyType on them.
                for (String propId : typeMapping.getPropertyValues().keySet()) {
                    propValues.put(propId, typeMapping.getPropertyValues().get(propId));
                }
            }
        } else {
            setObjectType(typeDefs.get(0));
        }
    }

    /**
     * False until OK passes the required-value check. Cancel and closing the window leave it
     * false.
     */
    public boolean isOk() {
        return ok;
    }

    public int getColValues() {
        return COL_VALUES;
    }

    public JTable getPropMapTbl() {
        return propMapTbl;
    }

    public List<IField> getIcFields() {
        return icFields;
    }

    public DefaultMutableTreeNode getExprNode() {
        return exprNode;
    }

    /**
     * Needs propModel.typeDef to have been set by a refresh. It walks all properties of the
     * current type, including those hidden by the required-only filter or by the updateable check,
     * and keeps each one that has a stored value. Before a value is copied, its property type is
     * set to the property's data type, which mutates the shared ValueOption.
     */
    public IndexClassMapping getMapping() {
        final TypeDefinition tdt = propModel.typeDef;
        final List<PropertyDefinition> props = tdt.getProperties();
        final Map<String, ValueOption> pvals = new HashMap<>((int) (props.size() / 0.75) + 1);
        for (final PropertyDefinition pdt : props) {
            final ValueOption vo = propValues.get(pdt.getPropertyId());
            if (vo != null) {
                vo.setPropertyType(pdt.getDataType());
                pvals.put(pdt.getPropertyId(), vo);
            }
        }

        // A null or empty display name falls back to the type id, so the mapping always carries a
        // non-empty name whenever the type id is non-empty.
        String tdName = tdt.getDisplayName();
        if (tdName == null || tdName.isEmpty()) {
            tdName = tdt.getTypeId();
        }

        // The index class name is null when the dialog was opened without index class info.
        return new IndexClassMapping(tdt.getTypeId(), tdName, icInfo != null ? icInfo.getName() : null, pvals);
    }

    /**
     * Adds an option under its data type and re-sorts that list. Sort order is by ValueType
     * ordinal first, then by field name for index fields, by variable name for variables, and by
     * toString for anything else. For example, index fields added as "Name" then "Amount" end up
     * ordered "Amount", "Name". Collections.sort is stable, so equal keys keep their insertion
     * order.
     */
    private void addToValueMap(FieldType.FieldDataType fdt, SingleValueOption valOpt) {
        switch (fdt) {
            case DATE:
            case DATETIME:
            case TIMESTAMP:
                fdt = FieldType.FieldDataType.DATETIME;
                break;
            default:
                break;
        }
        // Lists are created lazily, so valueMap has no key for a data type that never received an
        // option.
        List<SingleValueOption> vals = valueMap.get(fdt);
        if (vals == null) {
            vals = new ArrayList<>();
            valueMap.put(fdt, vals);
        }
        vals.add(valOpt);
        Collections.sort(vals, new Comparator<SingleValueOption>() {
            @Override
            public int compare(SingleValueOption o1, SingleValueOption o2) {
                int i;
                i = o1.getType().ordinal() - o2.getType().ordinal();
                if (i != 0) {
                    return i;
                }
                if (o1.getType() == ValueType.IndexField) {
                    return o1.getFieldName().compareTo(o2.getFieldName());
                } else if (o1.getType() == ValueType.Var) {
                    return o1.getVarName().compareTo(o2.getVarName());
                } else {
                    return o1.toString().compareTo(o2.toString());
                }
            }
        });
    }

    /**
     * A type that is already a full definition refreshes the table at once on the calling thread.
     * Otherwise the full definition is fetched from the cache or from miProvider inside
     * WaitDialog.displayEDT, and the refresh is posted with SwingUtilities.invokeLater. That
     * posting makes the table model change on the event dispatch thread whichever thread runs the
     * loader.
     */
    private void setObjectType(final TypeDefinition type) {
        if (type.isFullDefinition()) {
            new PropertyModelRefresher(this, type).run();
        } else {
            try {
                WaitDialog.displayEDT(new WaitDialog.Runnable() {
                    @Override
                    public void run(WaitDialog waitDialog) {
                        String typeId = type.getTypeId();
                        TypeDefinition ft;
                        // The lookup and the fetch both happen under the lock, so two loads of the
                        // same id cannot overlap. A failed fetch puts nothing into the cache, and
                        // a later selection tries again.
                        synchronized (fullObjTypes) {
                            ft = fullObjTypes.get(typeId);
                            if (ft == null) {
                                try {
                                    ft = miProvider.getFullTypeDefinition(typeId);
                                    fullObjTypes.put(typeId, ft);
                                } catch (Exception ex) {
                                    // The failure is rethrown unchecked. The catch below reports
                                    // whatever displayEDT throws through ErrorHandler with a
                                    // translated message.
                                    throw new RuntimeException(ex);
                                }
                            }
                        }
                        // Copied into a final local so that the anonymous Runnable can capture it.
                        final TypeDefinition fullType = ft;
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                new PropertyModelRefresher(ReleaseCmisClassMapDialog.this, fullType).run();
                            }
                        });
                    }
                }, this, getTransMsg("__rc_setObjectTypeMsg"), null, 500L);
            } catch (Exception ex) {
                ErrorHandler.handleError(this, getTransMsg("__rc_setObjectTypeError"), ex);
            }
        }
    }

    /**
     * Returns the text field contents on OK, which may be an empty string, and null on Cancel or
     * close. populateCellEditorValue treats both empty and null as no change.
     */
    public String showExpressionDialog(String curExpression) {
        final ExpressionPanel exprPnl = new ExpressionPanel(curExpression);
        int selOpt = JOptionPane.showOptionDialog(this, exprPnl, getTransMsg("__rc_exprDialogTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
        if (selOpt == JOptionPane.OK_OPTION) {
            return exprPnl.getExpression();
        } else {
            return null;
        }
    }

    /**
     * Returns the joined index string built by BarcodeInfoPanel on OK, and null on Cancel or
     * close.
     */
    public String showBarcodeInfoDialog(String curBarcodeInfo) {
        final BarcodeInfoPanel bInfoPanel = new BarcodeInfoPanel(curBarcodeInfo);
        int selOpt = JOptionPane.showOptionDialog(this, bInfoPanel, getTransMsg("__rc_barcodeDialogTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                null, null, null);
        if (selOpt == JOptionPane.OK_OPTION) {
            return bInfoPanel.getBarcodeInfo();
        } else {
            return null;
        }
    }

    /**
     * Returns the entered domain on OK. Empty text is turned into null, so an empty domain and a
     * cancelled dialog look the same to the caller, and both keep the current value.
     */
    public String showCounterDomainDialog(String curDomain) {
        Box vbox = new Box(BoxLayout.Y_AXIS);
        Box hbox = new Box(BoxLayout.X_AXIS);
        JLabel lbl = new JLabel(getTransMsg("__rc_counterDialogLbl"));
        hbox.add(lbl);
        hbox.add(Box.createHorizontalGlue());
        vbox.add(hbox);
        vbox.add(Box.createVerticalStrut(5));

        JTextField domainText = new JTextField();
        if (curDomain != null) {
            domainText.setText(curDomain);
        }
        vbox.add(domainText);

        int selOpt = JOptionPane.showOptionDialog(this, vbox, getTransMsg("__rc_counterDialogTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null,
                null);
        if (selOpt == JOptionPane.OK_OPTION) {
            String domain = domainText.getText();
            return domain.isEmpty() ? null : domain;
        } else {
            return null;
        }
    }

    /**
     * Adapter through which PropertyDefinition.populateOptionsTree builds Swing tree nodes.
     * setName gives a node a plain String label. setOption wraps the option as a Choice value in a
     * ValueOptionHolder, which is the form the editor reads back from a picked leaf.
     */
    private static class OptionsTreeNodeImpl implements OptionsTreeNode {

        private final DefaultMutableTreeNode dmtn;

        private OptionsTreeNodeImpl(DefaultMutableTreeNode dmtn) {
            this.dmtn = dmtn;
        }

        public void setName(String name) {
            dmtn.setUserObject(name);
        }

        public void setOption(Serializable option) {
            dmtn.setUserObject(new ValueOptionHolder(ValueOption.newChoiceValueOption(option)));
        }

        public OptionsTreeNode newChildNode() {
            final DefaultMutableTreeNode child = new DefaultMutableTreeNode();
            dmtn.add(child);
            return new OptionsTreeNodeImpl(child);
        }
    }

    /**
     * Wraps a ValueOption for table cells and tree nodes. JTable and JTree draw it through
     * toString.
     */
    public static class ValueOptionHolder {

        final ValueOption valueOption;

        public ValueOptionHolder(ValueOption valueOption) {
            this.valueOption = valueOption;
        }

        public ValueOption getValueOption() {
            return valueOption;
        }

        @Override
        public String toString() {
            // Chooses display text by value kind. A Choice shows its choice, an Expression its raw
            // text, and an IndexField its field name. A variable shows the VAR constant's
            // toString; for Counter and BarCode this is followed by the domain or barcode
            // arguments in parentheses when they are set, such as Counter with domain "inv" giving
            // its text plus " (inv)". A multi-value option shows a translated message built with
            // its value count.
            if (valueOption instanceof SingleValueOption) {
                final SingleValueOption svo = (SingleValueOption) valueOption;
                switch (svo.getType()) {
                    case Choice:
                        return svo.getChoice().toString();
                    case Expression:
                        return svo.getExpression();
                    case IndexField:
                        return svo.getFieldName();
                    case Var:
                        String varName = svo.getVarName();
                        String counterDomain = svo.getCounterDomain();
                        String barcodeArgs = svo.getBarcodeArgs();
                        if (varName.equals(DynaFieldEvaluator.VAR.Counter.name())) {
                            return DynaFieldEvaluator.VAR.Counter.toString() + (counterDomain != null ? " (" + counterDomain + ")" : "");
                        }
                        if (varName.equals(DynaFieldEvaluator.VAR.BarCode.name())) {
                            return DynaFieldEvaluator.VAR.BarCode.toString() + (barcodeArgs != null ? " (" + barcodeArgs + ")" : "");
                        }
                        // VAR.valueOf throws IllegalArgumentException when the stored name is not
                        // a VAR constant.
                        return DynaFieldEvaluator.VAR.valueOf(varName).toString();
                    default:
                        return valueOption.toString();
                }
            } else if (valueOption instanceof MultiValueOption) {
                return GuiConfig.getTransMsg("__rc_multiValueOptionDesc", "ReleaseCmisClassMapDialog", ((MultiValueOption) valueOption).getValueList().length);
            } else {
                return valueOption.toString();
            }
        }
    }

    /**
     * Rows are the updateable properties of typeDef, further narrowed by the required-only
     * checkbox. The model reads the outer dialog's showReqOnlyChk, miProvider and propValues
     * directly.
     */
    class PropertyMapTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 2115247699817880753L;
        private final String[] colNames;
        private final List<PropertyDefinition> props = new ArrayList<>();
        /**
         * Null until PropertyModelRefresher sets it. refresh and getMapping both dereference it.
         */
        TypeDefinition typeDef = null;

        public PropertyMapTableModel() {
            colNames = new String[]{
                getTransMsg("__rc_propMapColProperty"),
                getTransMsg("__rc_propMapColType"),
                getTransMsg("__rc_propMapColRequired"),
                getTransMsg("__rc_propMapColCardinality"),
                getTransMsg("__rc_propMapColValue")};
        }

        /**
         * Rebuilds props from typeDef. Non-updateable properties are always skipped, and optional
         * ones are skipped when the checkbox is selected. For example, with required updateable A,
         * optional B and required read-only C, a checked box gives [A] and an unchecked box gives
         * [A, B]. propValues is not touched, so hidden properties keep their values.
         */
        final void refresh() {
            props.clear();
            final boolean requiredOnly = showReqOnlyChk.isSelected();
            for (final PropertyDefinition prop : typeDef.getProperties()) {
                if (!prop.isRequired() && requiredOnly) {
                    continue;
                }
                if (!prop.isUpdateable()) {
                    continue;
                }
                props.add(prop);
            }
            // Signals a full data change so the table drops cached rows and the sort model
            // rebuilds its index mapping.
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return props.size();
        }

        @Override
        public int getColumnCount() {
            return colNames.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return colNames[columnIndex];
        }

        /**
         * Columns 2 and 3 report Boolean so that JTable's default renderer draws check boxes. The
         * value column reports String even though its cells hold ValueOptionHolder objects, so the
         * default renderer shows their toString.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            Class c;
            switch (columnIndex) {
                case 2:
                case 3:
                    c = Boolean.class;
                    break;
                default:
                    c = String.class;
            }
            return c;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the last column, which is the value column, is editable.
            return columnIndex == colNames.length - 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            PropertyDefinition propDef = props.get(rowIndex);
            if (columnIndex == 0) {
                return propDef.getDisplayName();
            } else if (columnIndex == 1) {
                // The type column shows miProvider's translation of the raw data type instead of
                // the raw type itself.
                return miProvider.translateDataType(propDef.getDataType());
            } else if (columnIndex == 2) {
                return propDef.isRequired();
            } else if (columnIndex == 3) {
                return propDef.isMultiValued();
            } else if (columnIndex == COL_VALUES) {
                // Read live from propValues by property id and wrapped in a fresh holder on each
                // call. A property with no stored value gives null, which JTable draws as an empty
                // cell.
                ValueOption valOpt = propValues.get(propDef.getPropertyId());
                return valOpt != null ? new ValueOptionHolder(valOpt) : null;
            } else {
                throw new RuntimeException("Unknown column: " + columnIndex);
            }
        }

        /**
         * JTable calls this with the editor's result after editing stops. A null result removes
         * the property's value, and any other value must be a ValueOptionHolder, or the cast
         * throws ClassCastException.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (aValue == null) {
                propValues.remove(props.get(rowIndex).getPropertyId());
            } else {
                propValues.put(props.get(rowIndex).getPropertyId(), ((ValueOptionHolder) aValue).valueOption);
            }
        }
    }

    /**
     * The row JTable passes is a view row, so it is converted through propSortModel before
     * indexing propModel.props.
     */
    private class PropertyNameCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1917026564253196116L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (comp instanceof JComponent) {
                ((JComponent) comp).setToolTipText(propModel.props.get(propSortModel.getActualRowAt(row)).getPropertyId());
            }
            return comp;
        }
    }

    /**
     * Holds the state of one edit at a time. getTableCellEditorComponent builds the option tree
     * and a button. The button opens either a popup tree or the multi-valued editor, and each path
     * ends in fireEditingStopped or fireEditingCanceled. After a stop, JTable calls
     * getCellEditorValue and passes its result to setValueAt.
     */
    public class PropertyValueCellEditor extends AbstractCellEditor implements TableCellEditor {

        private static final long serialVersionUID = 8144769288161808242L;

        private PropertyDefinition propDef;
        private ValueOption curValueOption;
        private DefaultMutableTreeNode selTreeNode;
        /**
         * Set by the button listener from the multi-valued dialog just before editing stops.
         * populateCellEditorValue reads it and clears it again.
         */
        private SingleValueOption[] valueList;
        private DefaultMutableTreeNode rootNode = null;
        private JButton btn = null;
        private DefaultMutableTreeNode ifNode = null;
        private DefaultMutableTreeNode varNode = null;
        private List<SingleValueOption> valOpts = null;

        /**
         * Moves propDef, the picked node and the current value into locals and nulls the fields
         * before building the result, so a later edit never sees this edit's leftovers.
         */
        @Override
        public ValueOptionHolder getCellEditorValue() {
            final PropertyDefinition pDef = propDef;
            propDef = null;
            final DefaultMutableTreeNode selNode = selTreeNode;
            selTreeNode = null;
            final ValueOption curValue = curValueOption;
            curValueOption = null;
            return populateCellEditorValue(pDef, curValue, selNode);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The view row is translated to a model row before props is indexed.
            this.propDef = propModel.props.get(propSortModel.getActualRowAt(row));
            // A fresh root is built for each edit. The choices group is added only when the
            // property produced at least one option node.
            rootNode = new DefaultMutableTreeNode();
            final DefaultMutableTreeNode choicesNode = new DefaultMutableTreeNode(getTransMsg("__rc_nodeChoices"));
            propDef.populateOptionsTree(new OptionsTreeNodeImpl(choicesNode));
            if (choicesNode.getChildCount() > 0) {
                rootNode.add(choicesNode);
            }

            // Gathers the options for every data type the property accepts. A null set or a type
            // with no list contributes nothing. The lists are appended in the set's iteration
            // order, and each list keeps its own sorted order.
            final Set<FieldDataType> fdts = propDef.getMappedDataTypes();
            valOpts = new ArrayList<>();
            if (fdts != null) {
                for (FieldDataType fdt : fdts) {
                    List<SingleValueOption> opts = valueMap.get(fdt);
                    if (opts != null) {
                        valOpts.addAll(opts);
                    }
                }
            }

            ifNode = new DefaultMutableTreeNode(getTransMsg("__rc_nodeFields"));
            varNode = new DefaultMutableTreeNode(getTransMsg("__rc_nodeVars"));
            // populateVars and populateIndexFields fetch this editor from the column and fill
            // getVarNode and getIfNode from getValOpts. That is why valOpts, ifNode and varNode
            // are all assigned before these calls.
            populateVars();
            populateIndexFields();
            if (ifNode.getChildCount() > 0) {
                rootNode.add(ifNode);
            }
            if (varNode.getChildCount() > 0) {
                rootNode.add(varNode);
            }
            // DefaultMutableTreeNode.add first detaches the node from its previous parent, so the
            // shared expression node moves into this edit's root and is always the last group.
            rootNode.add(exprNode);

            curValueOption = value != null ? ((ValueOptionHolder) value).valueOption : null;

            // The button is the editor component shown in the cell. Its text is the current
            // value's display text, and a click opens the picker.
            btn = new JButton();
            btn.setBorderPainted(false);
            btn.setHorizontalAlignment(SwingConstants.LEADING);
            btn.setMargin(new Insets(2, 2, 2, 2));
            if (value != null) {
                btn.setText(value.toString());
            }
            btn.addActionListener(createValueButtonActionListener());
            return btn;
        }

        /**
         * Shows the option tree in a popup with the root hidden and every group expanded. Moving
         * the mouse selects the nearest row. A click, or Enter or Space, acts only on a leaf: it
         * records the leaf, hides the popup and stops editing. A group node is ignored. Escape
         * cancels the edit.
         */
        public void showValueOptionPopup(Component btn, DefaultMutableTreeNode rootNode) {
            final JTree tree = new JTree(rootNode);
            SwingUtils.prepareJTree(tree);
            tree.setRootVisible(false);
            Enumeration nodes = rootNode.breadthFirstEnumeration();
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
            popup.setOwner(btn);
            Runnable selectionEvent = new Runnable() {
                @Override
                public void run() {
                    TreePath path = tree.getSelectionPath();
                    if (path == null) {
                        return;
                    }
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                    if (node.isLeaf()) {
                        selTreeNode = node;
                        popup.hidePopup();
                        fireEditingStopped();
                    }
                }
            };
            tree.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    selectionEvent.run();
                }
            });
            tree.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    int keyCode = e.getKeyCode();
                    switch (keyCode) {
                        case KeyEvent.VK_ENTER:
                        case KeyEvent.VK_SPACE:
                            selectionEvent.run();
                            break;
                        case KeyEvent.VK_ESCAPE:
                            fireEditingCanceled();
                            break;
                    }
                }
            });
            // Hover selection makes the row under the pointer the one that Enter, Space or a click
            // acts on.
            tree.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
                    tree.setSelectionPath(path);
                }
            });
            popup.showPopup();
        }

        /**
         * Private wrappers through which the outer dialog's button listener fires the protected
         * AbstractCellEditor events.
         */
        private void editingStopped() {
            this.fireEditingStopped();
        }

        private void editingCanceled() {
            this.fireEditingCanceled();
        }

        public DefaultMutableTreeNode getRootNode() {
            return rootNode;
        }

        public PropertyDefinition getPropDef() {
            return propDef;
        }

        public DefaultMutableTreeNode getIfNode() {
            return ifNode;
        }

        public DefaultMutableTreeNode getVarNode() {
            return varNode;
        }

        public List<SingleValueOption> getValOpts() {
            return valOpts;
        }

        public SingleValueOption[] getValueList() {
            return valueList;
        }

        /**
         * Clears the multi-value list after populateCellEditorValue has taken it, so the next edit
         * does not reuse it.
         */
        public void emptyValueList() {
            this.valueList = null;
        }

        public JButton getJButton() {
            return btn;
        }
    }

    /**
     * Adds one tree leaf, wrapped in a ValueOptionHolder, for each IndexField option in the
     * editor's current valOpts, keeping that list's order.
     */
    public void populateIndexFields() {
        PropertyValueCellEditor pvce = (PropertyValueCellEditor) propMapTbl.getColumnModel().getColumn(COL_VALUES).getCellEditor();
        for (SingleValueOption vo : pvce.getValOpts()) {
            if (vo.getType() == ValueType.IndexField) {
                pvce.getIfNode().add(new DefaultMutableTreeNode(new ReleaseCmisClassMapDialog.ValueOptionHolder(vo)));
            }
        }
    }

    /**
     * Same as populateIndexFields, but for Var options under the variables node.
     */
    public void populateVars() {
        PropertyValueCellEditor pvce = (PropertyValueCellEditor) propMapTbl.getColumnModel().getColumn(COL_VALUES).getCellEditor();
        for (SingleValueOption vo : pvce.getValOpts()) {
            if (vo.getType() == ValueType.Var) {
                pvce.getVarNode().add(new DefaultMutableTreeNode(new ReleaseCmisClassMapDialog.ValueOptionHolder(vo)));
            }
        }
    }

    /**
     * Starts from the current value, so any path that picks nothing, or whose sub-dialog is
     * cancelled, keeps it. For single-valued properties, the expression node opens the expression
     * dialog, BarCode and Counter open their own dialogs prefilled from a current value of the
     * same variable, and index fields, choices and other variables are taken as picked. For
     * multi-valued properties, the list left by the multi-value dialog becomes a MultiValueOption.
     */
    public ValueOptionHolder populateCellEditorValue(PropertyDefinition pDef, ValueOption curValue, DefaultMutableTreeNode selNode) {
        PropertyValueCellEditor pvce = (PropertyValueCellEditor) propMapTbl.getColumnModel().getColumn(COL_VALUES).getCellEditor();
        ValueOptionHolder ret = (curValue != null ? new ReleaseCmisClassMapDialog.ValueOptionHolder(curValue) : null);
        if (!pDef.isMultiValued()) {
            // For a single-valued property the stored value is a SingleValueOption, so this cast
            // holds for values set through this editor.
            SingleValueOption curSvo = (SingleValueOption) curValue;
            if (selNode == exprNode) {
                // user picked the expression mode: show expression dialog
                String curExpression = "";
                // The dialog is prefilled only when the current value is itself an expression; any
                // other value starts from an empty field.
                if (curSvo != null && curSvo.getType() == ValueType.Expression) {
                    curExpression = curSvo.getExpression();
                }
                String expression = showExpressionDialog(curExpression);
                if (expression != null && !expression.isEmpty()) {
                    ret = new ReleaseCmisClassMapDialog.ValueOptionHolder(ValueOption.newExpressionValueOption(expression));
                }
            } else {
                // user picked an item: set value respectively
                final SingleValueOption valOpt = (SingleValueOption) (selNode != null ? ((ValueOptionHolder) selNode.getUserObject()).valueOption
                        : null);
                // selNode is null when editing stops without a pick, for instance when the table
                // stops the edit itself, and then the current value is kept.
                if (valOpt != null) {
                    if (valOpt.getType() == ValueType.IndexField) {
                        ret = new ValueOptionHolder(valOpt);

                    } else if (valOpt.getType() == ValueType.Var) {
                        VAR var = VAR.valueOf(valOpt.getVarName());
                        if (var == VAR.BarCode) {
                            String curBarcodeInfo = null;
                            // Prefills from the current value only when it is the BarCode
                            // variable, so switching from another kind starts from the panel's
                            // defaults of 1.
                            if (curSvo != null && curSvo.getType() == ValueType.Var && curSvo.getVarName() != null && curSvo.getVarName().equals(DynaFieldEvaluator.VAR.BarCode.name())) {
                                curBarcodeInfo = curSvo.getBarcodeArgs();
                            }
                            String barcodeInfo = showBarcodeInfoDialog(curBarcodeInfo);
                            // On OK the panel's string is never empty, so any non-null result
                            // replaces the value.
                            if (barcodeInfo != null) {
                                ret = new ValueOptionHolder(ValueOption.newBarcodeVarValueOption(barcodeInfo));
                            }

                        } else if (var == VAR.Counter) {
                            String curDomain = null;
                            if (curSvo != null && curSvo.getType() == ValueType.Var
                                    && curSvo.getVarName() != null
                                    && curSvo.getVarName().equals(DynaFieldEvaluator.VAR.Counter.name())) {
                                curDomain = curSvo.getCounterDomain();
                            }
                            String cdom = showCounterDomainDialog(curDomain);
                            if (cdom != null && !cdom.isEmpty()) {
                                ret = new ReleaseCmisClassMapDialog.ValueOptionHolder(ValueOption.newCounterVarValueOption(cdom));
                            }

                        } else {
                            ret = new ValueOptionHolder(valOpt);
                        }
                    } else if (valOpt.getType() == ValueType.Choice) {
                        ret = new ValueOptionHolder(valOpt);
                    } else {
                        // Any other value type held by a picked leaf is rejected with an unchecked
                        // exception.
                        throw new RuntimeException("Unknown ValueType: " + valOpt.getType().name());
                    }
                }
            }
        } else {
            SingleValueOption[] vl = pvce.getValueList(); // valueList is populated in ReleaseCmisMultiValuedPropertyEditorDialog interaction
            pvce.emptyValueList(); // empty valueList
            // A null list, meaning the table stopped the edit without the dialog's OK, keeps the
            // current value.
            if (vl != null) {
                ret = new ReleaseCmisClassMapDialog.ValueOptionHolder(new MultiValueOption(vl));
            }
        }
        return ret;
    }

    /**
     * The editor is looked up once when the listener is created. getTableCellEditorComponent
     * creates a new button and listener for each edit, so the captured editor is the installed one
     * at that time.
     */
    public ActionListener createValueButtonActionListener() {
        final PropertyValueCellEditor pvce = (PropertyValueCellEditor) propMapTbl.getColumnModel().getColumn(COL_VALUES).getCellEditor();

        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (pvce.propDef.isMultiValued()) {
                    SingleValueOption[] curValues = null;
                    // For a multi-valued property the stored value is a MultiValueOption, and its
                    // list prefills the dialog.
                    if (pvce.curValueOption != null) {
                        curValues = ((MultiValueOption) pvce.curValueOption).getValueList();
                    }
                    // The editor's option tree is handed to the multi-valued dialog. isOk is read
                    // right after setVisible(true) returns.
                    ReleaseCmisMultiValuedPropertyEditorDialog dlg = new ReleaseCmisMultiValuedPropertyEditorDialog(ReleaseCmisClassMapDialog.this, pvce.getRootNode(), curValues);
                    dlg.applyTheme(ThemeManager.getInstance().getCurrentTheme());
                    dlg.setLocationRelativeTo(ReleaseCmisClassMapDialog.this);
                    dlg.setVisible(true);
                    if (dlg.isOk()) {
                        // The list has to be stored before editingStopped, because stopping leads
                        // JTable to call getCellEditorValue, which reads valueList through
                        // populateCellEditorValue.
                        pvce.valueList = dlg.getValueList();
                        pvce.editingStopped();
                    } else {
                        pvce.editingCanceled();
                    }
                } else {
                    pvce.showValueOptionPopup(pvce.getJButton(), pvce.getRootNode());
                }
            }
        };
    }

    /**
     * Panel holding the expression text field and a Var button. The button opens the
     * DynaVarsTreeUtils picker, which reports picks back through pickedNode.
     */
    private class ExpressionPanel extends JPanel implements DynaVarsTreeUtils.INodeAction {

        private static final long serialVersionUID = 6407295679179630257L;
        private final JTextField exprTF;

        public ExpressionPanel(String curExpression) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(new EmptyBorder(10, 10, 10, 10));

            JPanel pnl = new JPanel();
            pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
            pnl.add(new JLabel(getTransMsg("__rc_exprDialogLbl")));
            pnl.add(Box.createHorizontalGlue());
            add(pnl);

            add(Box.createVerticalStrut(5));

            pnl = new JPanel();
            pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
            exprTF = new JTextField(curExpression == null ? "" : curExpression);
            pnl.add(exprTF);
            pnl.add(Box.createHorizontalStrut(5));

            final JButton varBtn = new JButton("Var", new ImageIcon(ReleaseCmisClassMapDialog.class.getResource("/scanclient/gui/resources/downarrow.png")));
            // The button's font is one point smaller than its default size.
            varBtn.setFont(varBtn.getFont().deriveFont(varBtn.getFont().getSize() - 1f));
            varBtn.setHorizontalTextPosition(SwingConstants.LEADING);
            varBtn.setMargin(new Insets(2, 2, 2, 2));
            varBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    varBtnPressed(varBtn);
                }
            });
            pnl.add(varBtn);

            add(pnl);
        }

        /**
         * Wraps the picked name in variable syntax according to the text before the selection.
         * After plain text it becomes "${name}", after "$" it becomes "{name}", and after "${" it
         * becomes "name}" unless a "}" already follows. For example, with "a ${" and the caret at
         * the end, picking BatchID gives "a ${BatchID}". Any selected text is removed, and the
         * value is then inserted at the caret.
         */
        @Override
        public void pickedNode(DefaultMutableTreeNode node, String value) {
            int selStart = exprTF.getSelectionStart();
            int selEnd = exprTF.getSelectionEnd();

            String text = exprTF.getText();
            String before = text.substring(0, selStart);
            String selected = text.substring(selStart, selEnd);
            String after = text.substring(selEnd);

            if (before.endsWith("$")) {
                value = "{" + value + "}";
            } else if (before.endsWith("${")) {
                if (!after.startsWith("}")) {
                    value += "}";
                }
            } else {
                value = "${" + value + "}";
            }
            try {
                if (!selected.equals("")) {
                    exprTF.getDocument().remove(selStart, selEnd - selStart);
                }
                exprTF.getDocument().insertString(exprTF.getCaretPosition(), value, null);
            } catch (BadLocationException e) {
                return;
            }
        }

        /**
         * Builds the picker from an ad hoc IInfoProvider that exposes this dialog's index fields,
         * class type and default variable list, and anchors the popup to the Var button.
         */
        private void varBtnPressed(Component popupOwner) {

            final JidePopup popup = DynaVarsTreeUtils.createPopup(new IInfoProvider() {
                @Override
                public List<IField> getIndexFieldsInformation() {
                    // When there are no index fields the provider returns an immutable empty list.
                    return icFields != null ? icFields : Collections.EMPTY_LIST;
                }

                public IndexClassType getClassType() {
                    return icInfo != null ? icInfo.getType() : null;
                }

                @Override
                public List<String> getDefaultVars() {
                    // Lists each VAR name except the ones skipped in the switch. BarCode gets
                    // ":1:1", plus a leading ":1" for folder index classes, giving "BarCode:1:1:1"
                    // there and "BarCode:1:1" otherwise. Counter is listed as "Counter:domain".
                    final List<String> vars = new ArrayList<>(VAR.values().length);
                    for (VAR var : VAR.values()) {
                        switch (var) {
                            case BarCode:
                                String str = ":1:1";
                                if (icInfo != null && icInfo.getType() == IndexClassType.FOLDER) {
                                    str = ":1" + str;
                                }
                                vars.add(var.name() + str);
                                break;
                            case BatchCreationTime:
                            case BatchPath:
                            case CurrentTime:
                            case DSTOffset:
                            case NetBiosName:
                            case OSComputerName:
                            case OSUserName:
                            case OperatorDescription:
                            case OperatorFullname:
                            case OperatorUsername:
                            case OriginalFileName:
                            case OriginalFilePath:
                            case PageAbsoluteIndex:
                            case PageIndex:
                            case UTCDSTOffset:
                            case UTCOffset:
                                break; // TODO currently not handled
                            case Counter:
                                vars.add(var.name() + ":domain");
                                break;
                            default:
                                vars.add(var.name());
                        }
                    }
                    return vars;
                }

                @Override
                public List<IOutVar> getPreviousOutVars() {
                    // This picker has no earlier output variables.
                    return Collections.EMPTY_LIST;
                }

                public boolean usesFolderLevel() {
                    throw new UnsupportedOperationException("Not supported yet.");
                }
            }, this, NODE.PARENTREF, NODE.COMMONVARS, NODE.IDXFIELDS, NODE.OUTVARS);

            popup.setOwner(popupOwner);
            popup.showPopup();
        }

        private String getExpression() {
            return exprTF.getText();
        }
    }

    /**
     * Edits the indexes joined by getBarcodeInfo. Each spinner allows values from 1 to 100 in
     * steps of 1. The document spinner exists only for batch and folder index classes, and
     * elsewhere docIndexSpn is null.
     */
    private class BarcodeInfoPanel extends JPanel {

        private static final long serialVersionUID = 3010502697216878L;

        private final JSpinner bcIndexSpn;
        private final JSpinner pgIndexSpn;
        private final JSpinner docIndexSpn;

        private BarcodeInfoPanel(String curBarcodeInfo) {
            int docIndex = 1;
            int pgIndex = 1;
            int bcIndex = 1;
            if (curBarcodeInfo != null) {
                // Parts are read from the right: the last is the barcode, then the page, then the
                // document. "2:5" gives page 2, barcode 5 and document 1. The limit of 3 makes
                // "1:2:3:4" split as "1", "2", "3:4", so the barcode fails to parse and stays 1.
                // Any unparsable part keeps its default of 1.
                String[] parts = curBarcodeInfo.split(":", 3);
                try {
                    bcIndex = Integer.parseInt(parts[parts.length - 1]);
                } catch (NumberFormatException em) {
                }
                if (parts.length > 1) {
                    try {
                        pgIndex = Integer.parseInt(parts[parts.length - 2]);
                    } catch (NumberFormatException em) {
                    }
                }
                if (parts.length > 2) {
                    try {
                        docIndex = Integer.parseInt(parts[parts.length - 3]);
                    } catch (NumberFormatException em) {
                    }
                }
            }
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(new EmptyBorder(10, 10, 10, 10));

            JPanel vpnl;
            JPanel pnl;
            JPanel hpnl = new JPanel();
            hpnl.setLayout(new BoxLayout(hpnl, BoxLayout.X_AXIS));
            // A dialog opened without index class info shows no document spinner.
            final IndexClassType ict = icInfo != null ? icInfo.getType() : null;

            if ((ict == IndexClassType.BATCH || ict == IndexClassType.FOLDER)) {
                vpnl = new JPanel();
                vpnl.setLayout(new BoxLayout(vpnl, BoxLayout.Y_AXIS));
                pnl = new JPanel();
                pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
                pnl.add(new JLabel(getTransMsg("__rc_barcodeDialogDocLbl")));
                pnl.add(Box.createHorizontalGlue());
                vpnl.add(pnl);
                vpnl.add(Box.createVerticalStrut(5));
                docIndexSpn = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
                docIndexSpn.setValue(docIndex);
                vpnl.add(docIndexSpn);
                hpnl.add(vpnl);
                hpnl.add(Box.createHorizontalStrut(10));
            } else {
                docIndexSpn = null;
            }

            vpnl = new JPanel();
            vpnl.setLayout(new BoxLayout(vpnl, BoxLayout.Y_AXIS));
            pnl = new JPanel();
            pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
            pnl.add(new JLabel(getTransMsg("__rc_barcodeDialogPageLbl")));
            pnl.add(Box.createHorizontalGlue());
            vpnl.add(pnl);
            vpnl.add(Box.createVerticalStrut(5));
            pgIndexSpn = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
            pgIndexSpn.setValue(pgIndex);
            vpnl.add(pgIndexSpn);
            hpnl.add(vpnl);
            hpnl.add(Box.createHorizontalStrut(10));

            vpnl = new JPanel();
            vpnl.setLayout(new BoxLayout(vpnl, BoxLayout.Y_AXIS));
            pnl = new JPanel();
            pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
            pnl.add(new JLabel(getTransMsg("__rc_barcodeDialogBarcodeLbl")));
            pnl.add(Box.createHorizontalGlue());
            vpnl.add(pnl);
            vpnl.add(Box.createVerticalStrut(5));
            bcIndexSpn = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
            bcIndexSpn.setValue(bcIndex);
            vpnl.add(bcIndexSpn);
            hpnl.add(vpnl);

            add(hpnl);
        }

        private String getBarcodeInfo() {
            // Joins page then barcode, with document in front when its spinner exists, the order
            // in which ${BarCode:...} reads them; e.g. document 1, page 2, barcode 3 give "1:2:3".
            final String str = pgIndexSpn.getValue().toString() + ":" + bcIndexSpn.getValue().toString();
            return docIndexSpn != null ? docIndexSpn.getValue().toString() + ":" + str : str;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        lblSelection = new JLabel();
        objTypesCmb = new JComboBox<>();
        showReqOnlyChk = new JCheckBox();
        jScrollPane1 = new JScrollPane();
        // Created as a JIDE SortableTable; the constructor later replaces its model with
        // propSortModel.
        propMapTbl = new SortableTable();
        jPanel1 = new JPanel();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        jToolBar1 = new JToolBar();
        clearBtn = new JButton();

        // Closing the window disposes the dialog without setting ok, which has the same effect as
        // Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("ReleaseCmisClassMapDialog"); // NOI18N

        lblSelection.setText("CMIS object type:");
        lblSelection.setName("lblSelection"); // NOI18N

        objTypesCmb.setName("objTypesCmb"); // NOI18N
        // Each selection in the combo reloads the table for the chosen type through setObjectType.
        objTypesCmb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                objTypesCmbActionPerformed(evt);
            }
        });

        showReqOnlyChk.setText("Show required properties only");
        showReqOnlyChk.setName("showReqOnlyChk"); // NOI18N
        showReqOnlyChk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showReqOnlyChkActionPerformed(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        propMapTbl.setFillsViewportHeight(true);
        propMapTbl.setName("propMapTbl"); // NOI18N
        jScrollPane1.setViewportView(propMapTbl);

        jPanel1.setName("jPanel1"); // NOI18N

        cmdOK.setText("OK");
        cmdOK.setName("cmdOK"); // NOI18N
        cmdOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText("Cancel");
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(cmdOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdCancel))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cmdOK)
                .addComponent(cmdCancel))
        );

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setName("jToolBar1"); // NOI18N

        clearBtn.setIcon(new ImageIcon(getClass().getResource("/scanclient/gui/resources/regionDelete.png")));
        clearBtn.setToolTipText("Clear mapping");
        clearBtn.setFocusable(false);
        clearBtn.setHorizontalTextPosition(SwingConstants.CENTER);
        clearBtn.setName("clearBtn"); // NOI18N
        clearBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
        clearBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearBtnActionPerformed(evt);
            }
        });
        jToolBar1.add(clearBtn);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(objTypesCmb, 0, -1, Short.MAX_VALUE)
                    .addComponent(jScrollPane1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jPanel1, -2, -1, -2))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblSelection)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(showReqOnlyChk)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(jToolBar1, -2, -1, -2)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblSelection)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(objTypesCmb, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(showReqOnlyChk))
                    .addComponent(jToolBar1, -2, 25, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, -1, 263, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, -2, -1, -2)
                .addContainerGap())
        );

        // Sizes the dialog from the layout's preferred sizes, including the table's preferred
        // height of 263.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void objTypesCmbActionPerformed(ActionEvent evt) {//GEN-FIRST:event_objTypesCmbActionPerformed
        // The combo index maps straight to typeDefs because the combo model was filled in the same
        // order.
        setObjectType(typeDefs.get(objTypesCmb.getSelectedIndex()));
    }//GEN-LAST:event_objTypesCmbActionPerformed

    private void showReqOnlyChkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showReqOnlyChkActionPerformed
        // Re-filters the current type's rows; stored values are left as they are.
        propModel.refresh();
    }//GEN-LAST:event_showReqOnlyChkActionPerformed

    private void cmdCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cmdCancelActionPerformed

    /**
     * Checks each property currently in the table rows. Required updateable properties are listed
     * whether or not the filter is on, so each of them must have a stored value. The first one
     * missing shows an error and keeps the dialog open.
     */
    private void cmdOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        for (final PropertyDefinition propDef : propModel.props) {
            if (propDef.isRequired()) {
                if (!propValues.containsKey(propDef.getPropertyId())) {
                    JOptionPane.showMessageDialog(this, getTransMsg("__rc_requiredPropNoValueMsg"), null, JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        ok = true;
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cmdOKActionPerformed

    private void clearBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearBtnActionPerformed
        // getSelectedRows returns view indexes, which are converted through the sort model before
        // the property ids are looked up.
        final int[] selRows = propMapTbl.getSelectedRows();
        if (selRows.length > 0) {
            for (int row : selRows) {
                propValues.remove(propModel.props.get(propSortModel.getActualRowAt(row)).getPropertyId());
            }
            // A full data change makes the value cells of the cleared rows redraw empty.
            propModel.fireTableDataChanged();
        }
    }//GEN-LAST:event_clearBtnActionPerformed
}
