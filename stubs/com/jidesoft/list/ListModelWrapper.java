/*
 * Stand-in for JIDE's com.jidesoft.list.ListModelWrapper (commercial JIDE Grids, not on Maven
 * Central): a list model showing some elements of an inner model.
 */
package com.jidesoft.list;

import javax.swing.ListModel;

public interface ListModelWrapper extends ListModel {
	ListModel getActualModel();

	/** Index in the inner model of the element shown at index. */
	int getActualIndexAt(int index);

	/** Index shown for the inner model's element, or -1 when it is filtered out. */
	int getVisualIndexAt(int actualIndex);
}
