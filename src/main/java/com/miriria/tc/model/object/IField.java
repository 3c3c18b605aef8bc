package com.miriria.tc.model.object;

/**
 * Script view of an index field of a node; a multi-value field (or a table column) has one value per row.
 */
public interface IField {

	String getValueAt(int index);

	void setValueAt(int index, String value);

	int getValueCount();

	/** The value converted to the field's data type (String, Long, Double or Date). */
	Object getValueAsObject();

	String[] getValues();
}
