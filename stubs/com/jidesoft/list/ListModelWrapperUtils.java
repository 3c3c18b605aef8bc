/*
 * Stand-in for JIDE's com.jidesoft.list.ListModelWrapperUtils (commercial JIDE Grids, not on
 * Maven Central): unwraps ListModelWrapper chains.
 */
package com.jidesoft.list;

import javax.swing.ListModel;

public class ListModelWrapperUtils {

	public static ListModel getActualListModel(ListModel model) {
		while (model instanceof ListModelWrapper) {
			model = ((ListModelWrapper) model).getActualModel();
		}
		return model;
	}
}
