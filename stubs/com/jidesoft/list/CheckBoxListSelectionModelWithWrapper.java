/*
 * Stand-in for JIDE's com.jidesoft.list.CheckBoxListSelectionModelWithWrapper (commercial JIDE
 * Grids, not on Maven Central): the checked items of a FilterableCheckBoxList, kept by index of
 * the unfiltered model (getOriginalSelectionModel), so checks hidden by the filter survive.
 */
package com.jidesoft.list;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class CheckBoxListSelectionModelWithWrapper extends DefaultListSelectionModel {

	private static final long serialVersionUID = 1L;

	private final DefaultListSelectionModel original = new DefaultListSelectionModel();
	private ListModel model;

	public CheckBoxListSelectionModelWithWrapper(ListModel model) {
		setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
		original.setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
		this.model = model;
	}

	void setModel(ListModel model) {
		this.model = model;
		syncFromOriginal();
	}

	private int actual(int index) {
		return model instanceof ListModelWrapper ? ((ListModelWrapper) model).getActualIndexAt(index) : index;
	}

	/** Checks (or unchecks) the shown item at index. */
	public void toggle(int index) {
		int a = actual(index);
		if (original.isSelectedIndex(a)) original.removeSelectionInterval(a, a); else original.addSelectionInterval(a, a);
		syncFromOriginal();
	}

	/** Shown checks follow the checks of the unfiltered model. */
	void syncFromOriginal() {
		setValueIsAdjusting(true);
		super.clearSelection();
		for (int i = 0; i < model.getSize(); i++) {
			if (original.isSelectedIndex(actual(i))) super.addSelectionInterval(i, i);
		}
		setValueIsAdjusting(false);
	}

	public ListSelectionModel getOriginalSelectionModel() {
		return original;
	}
}
