/*
 * Supplies a property-mapping dialog built on ReleaseCmisClassMapDialog and changes how the value
 * cell editor of its property table is filled and read. After the parent constructor runs, it
 * looks for a component named "lblSelection" and, if one exists, queues work on the event thread
 * that adds a panel holding an empty combo box. The populate methods take the
 * PropertyValueCellEditor from the values column and fill its index-field and variable nodes,
 * filtering by whether the property is multi-valued or an enum; the expression node is attached
 * once. populateCellEditorValue turns the chosen tree node into a ValueOptionHolder and opens an
 * expression, barcode or counter dialog where needed.
 */
package daltetec.util.box;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import scanclient.model.index.DynaFieldEvaluator;

import daltetec.gui.release.ReleaseCmisClassMapDialog;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IInfoProvider2;
import daltetec.model.release.idxmapping.IndexClassMapping;
import daltetec.model.release.idxmapping.MappingInfoProvider;
import daltetec.model.release.idxmapping.PropertyDefinition;
import daltetec.model.release.idxmapping.SingleValueOption;
import daltetec.model.release.idxmapping.TypeDefinition;
import daltetec.model.release.idxmapping.ValueOption;
import daltetec.model.release.idxmapping.ValueType;

public class BoxClassMapDialog extends ReleaseCmisClassMapDialog {
	public BoxClassMapDialog(Dialog parent, String title, MappingInfoProvider miProvider,
            List<TypeDefinition> typeDefs, IInfoProvider2.IndexClassInfo icInfo, List<IInfoProvider.IField> icFields, IndexClassMapping typeMapping,
            String selectionTitle) {
		super(parent, title, miProvider, typeDefs, icInfo, icFields, typeMapping, selectionTitle);
		// The whole component tree is searched because the label may sit inside nested panels; the
		// first component with that name wins.
		Component l = null;
		List<Component> cs = getAllComponents(this.getContentPane());
		for (Component c : cs)
			if (c.getName() != null && c.getName().equals("lblSelection")) {
				l = c;
				break;
			}
		final JLabel lblSelection = (JLabel) l;

		// If no component is named lblSelection, the extra panel is never added; invokeLater runs
		// the layout change after the current event-thread work is done.
		if (lblSelection != null)
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					pnlNew.add(cmbIdxCls);
					getContentPane().add(pnlNew);
					lblSelection.revalidate();
					pack();
				}
			});
	}
	private final JPanel pnlNew = new JPanel();
	private final JComboBox cmbIdxCls = new JComboBox();

	/**
	 * Depth-first pre-order: each component is listed before its descendants, and an empty
	 * container gives an empty list.
	 */
	private List<Component> getAllComponents(final Container c) {
		Component[] comps = c.getComponents();
		List<Component> compList = new ArrayList<Component>();
		for (Component comp : comps) {
			compList.add(comp);
			if (comp instanceof Container)
				compList.addAll(getAllComponents((Container) comp));
		}
		return compList;
	}

	@Override
	protected String getTransSectionName() {
		// Returns the parent dialog's section name rather than one of its own.
		return "ReleaseCmisClassMapDialog";
	}
	
	@Override
	public ActionListener createValueButtonActionListener () {
        // The cast requires the values column editor to be a PropertyValueCellEditor, or a
        // ClassCastException is thrown; the listener keeps the editor fetched here.
        final PropertyValueCellEditor pvce = (PropertyValueCellEditor) getPropMapTbl().getColumnModel().getColumn(getColValues()).getCellEditor();
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	pvce.showValueOptionPopup(pvce.getJButton(), pvce.getRootNode());
            }
        };
	}
	@Override
	public void populateIndexFields() {
        final PropertyValueCellEditor pvce = (PropertyValueCellEditor) getPropMapTbl().getColumnModel().getColumn(getColValues()).getCellEditor();

        // Only IndexField options are kept. Names are compared case-insensitively, so an option
        // for "Amount" matches a field "amount"; if several fields share that name, the option is
        // added once for each of them.
        for (SingleValueOption vo : pvce.getValOpts()) {
            if (vo.getType() == ValueType.IndexField) {
                // multi valued properties only take strict list table fields
                if (pvce.getPropDef().isMultiValued()) {
                    for (IInfoProvider.IField f : getIcFields()) {
                        if (f.getName().toLowerCase().equals(vo.getFieldName().toLowerCase())
                        && f.isTableField() && f.isList() && f.isStrict()) {
                            pvce.getIfNode().add(new DefaultMutableTreeNode(new ValueOptionHolder(vo)));
                        }
                    }
                } else if (pvce.getPropDef().isEnum()) {
                    for (IInfoProvider.IField f : getIcFields()) {
                        if (f.getName().toLowerCase().equals(vo.getFieldName().toLowerCase())
                        		&& f.isList() && f.isStrict() && !f.isTableField()) {
                            pvce.getIfNode().add(new DefaultMutableTreeNode(new ValueOptionHolder(vo)));
                        }
                    }                	
                } else {
                    pvce.getIfNode().add(new DefaultMutableTreeNode(new ValueOptionHolder(vo)));
                }
            }
        }
	}
	@Override
	public void populateVars() {
        final PropertyValueCellEditor pvce = (PropertyValueCellEditor) getPropMapTbl().getColumnModel().getColumn(getColValues()).getCellEditor();
        // Vars only allowed if property is neither multi valued nor an enum
        if (!pvce.getPropDef().isMultiValued() && !pvce.getPropDef().isEnum()) {
            for (SingleValueOption vo : pvce.getValOpts()) {
            	if (vo.getType() == ValueType.Var) {
            		pvce.getVarNode().add(new DefaultMutableTreeNode(new ValueOptionHolder(vo)));
            	}
            }
        }
        // The isNodeChild check stops repeated calls from attaching the expression node to the
        // root more than once.
        if (!pvce.getRootNode().isNodeChild(getExprNode()))
        	pvce.getRootNode().add(getExprNode());
	}
    @Override
    public ValueOptionHolder populateCellEditorValue(final PropertyDefinition pDef, final ValueOption curValue, final DefaultMutableTreeNode selNode) {
    	// Starting from the current value means a cancelled dialog or a null selection leaves the
    	// cell unchanged.
    	ValueOptionHolder ret = curValue != null ? new ValueOptionHolder(curValue) : null;
    	SingleValueOption curSvo = (SingleValueOption) curValue;
    	if (selNode == getExprNode()) {
    		// The dialog is prefilled only when the current value is already an expression; a null
    		// or empty result is treated as a cancel.
    		String curExpression = "";
            if (curSvo != null && curSvo.getType() == ValueType.Expression) {
            	curExpression = curSvo.getExpression();
            }
            String expression = showExpressionDialog(curExpression);
            if (expression != null && !expression.isEmpty())
            	ret = new ValueOptionHolder(ValueOption.newExpressionValueOption(expression));
    	} else {
	        // The selected node's user object must be a ValueOptionHolder holding a
	        // SingleValueOption.
	        SingleValueOption valOpt = (SingleValueOption) (selNode != null ? ((ValueOptionHolder) selNode.getUserObject()).getValueOption() : null);
    		if (valOpt != null) {
	            if (valOpt.getType() == ValueType.IndexField) {
	            	ret = new ValueOptionHolder(valOpt);
	            } else if (valOpt.getType() == ValueType.Var) {
	            	// valueOf throws IllegalArgumentException when the name is not a VAR constant.
	            	DynaFieldEvaluator.VAR var = DynaFieldEvaluator.VAR.valueOf(valOpt.getVarName());
					if (var == DynaFieldEvaluator.VAR.BarCode) {
						String curBarcodeInfo = null;
						if (curSvo != null && curSvo.getType() == ValueType.Var && curSvo.getVarName() != null && curSvo.getVarName().equals(DynaFieldEvaluator.VAR.BarCode.name())) {
							curBarcodeInfo = curSvo.getBarcodeArgs();
						}
	            		// A null result keeps the current value, but an empty barcode string is
	            		// accepted, unlike the counter domain below.
	            		String barcodeInfo = showBarcodeInfoDialog(curBarcodeInfo);
	            		if (barcodeInfo != null)
		            		ret = new ValueOptionHolder(ValueOption.newBarcodeVarValueOption(barcodeInfo));
	            	} else if (var == DynaFieldEvaluator.VAR.Counter) {
	            		String curDomain = null;
						if (curSvo != null && curSvo.getType() == ValueType.Var && curSvo.getVarName() != null && curSvo.getVarName().equals(DynaFieldEvaluator.VAR.Counter.name())) {
							curDomain = curSvo.getCounterDomain();
						}
	            		String cdom = showCounterDomainDialog(curDomain);
	            		if (cdom != null && !cdom.isEmpty())
		            		ret = new ValueOptionHolder(ValueOption.newCounterVarValueOption(cdom));
	            	} else
	                    ret = new ValueOptionHolder(valOpt);
	            } else {
					// Any other type reached through a selected node, such as an Expression option
					// outside the expression node, stops with this exception.
					throw new RuntimeException("Unknown ValueType: " + valOpt.getType().name());
				}
	        }
    	}
        return ret;
    }
}
