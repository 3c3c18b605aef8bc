/*
 * Describes a field data type: its kind, length, scale and date pattern. For list types it also
 * holds the ListItem rows offered, the names of their columns, and which column gives the value
 * and which the description. Flags and lists are stored as set, with no checks between them. clone
 * and backup give the copy its own values and column-name lists, so items added to or removed from
 * one side do not show on the other, while the ListItem objects stay shared.
 */
package scanclient.model.index;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

/**
 * Data type of index fields, shared by the fields of all jobs. A list type offers its values;
 * a strict list accepts only those values.
 */
public class FieldType extends AbstractUuidEntity {

	private static final long serialVersionUID = 2640154081007806232L;

	public enum FieldDataType {
		CHAR,
		INTEGER,
		DOUBLE,
		DATE,
		TIME,
		DATETIME,
		TIMESTAMP;

		/**
		 * Date and time types are all encoded and edited as dates.
		 */
		public boolean isDateTime() {
			// CHAR, INTEGER and DOUBLE give false.
			return this == DATE || this == TIME || this == DATETIME || this == TIMESTAMP;
		}
	}

	/**
	 * One row of a list type: a plain value, or the columns of a row read from a data source.
	 */
	public static class ListItem implements Serializable {
		private static final long serialVersionUID = -4427101432549000371L;

		private List<Object> data;

		public ListItem(List<?> data) {
			// The given list is copied, so later changes to the caller's list do not reach the
			// item; null stays null.
			this.data = data != null ? new ArrayList<Object>(data) : null;
		}

		public List<Object> getData() {
			return data;
		}

		@Override
		public boolean equals(Object o) {
			// Items with equal data lists are equal, and so are two items with null data. This
			// lets List.contains and List.equals on values compare rows by content.
			return o instanceof ListItem && Objects.equals(data, ((ListItem) o).data);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(data);
		}
	}

	private String name = "";
	private String description = "";
	private FieldDataType dataType = FieldDataType.CHAR;
	private int length = 0;
	private int scale = 0;
	private String dateTimePattern = null;
	private boolean list = false;
	private boolean strict = false;
	private boolean caseSensitive = false;
	private List<ListItem> values = new ArrayList<ListItem>();
	private List<String> listItemsColumnNames = new ArrayList<String>();
	/**
	 * Position of the value in each item's data list; 0 selects the first column.
	 */
	private int listItemsValueColIdx = 0;
	/**
	 * Starts at -1, which is no position in a data list, unlike the value column's default of 0.
	 */
	private int listItemsDescrColIdx = -1;

	public FieldType() {
	}

	public FieldType(String name, FieldDataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FieldDataType getDataType() {
		return dataType;
	}

	public void setDataType(FieldDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * The data type's constant name, e.g. "DATETIME".
	 */
	public String getTypeAsString() {
		// Null when no data type is set.
		return dataType != null ? dataType.name() : null;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getDateTimePattern() {
		return dateTimePattern;
	}

	public void setDateTimePattern(String dateTimePattern) {
		this.dateTimePattern = dateTimePattern;
	}

	public boolean isList() {
		return list;
	}

	public void setList(boolean list) {
		this.list = list;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public List<ListItem> getValues() {
		return values;
	}

	public void setValues(List<ListItem> values) {
		// The list itself is stored, not a copy, so the caller's later changes show here.
		this.values = values;
	}

	public List<String> getListItemsColumnNames() {
		return listItemsColumnNames;
	}

	public void setListItemsColumnNames(List<String> listItemsColumnNames) {
		this.listItemsColumnNames = listItemsColumnNames;
	}

	public int getListItemsValueColIdx() {
		return listItemsValueColIdx;
	}

	public void setListItemsValueColIdx(int listItemsValueColIdx) {
		this.listItemsValueColIdx = listItemsValueColIdx;
	}

	public int getListItemsDescrColIdx() {
		return listItemsDescrColIdx;
	}

	public void setListItemsDescrColIdx(int listItemsDescrColIdx) {
		this.listItemsDescrColIdx = listItemsDescrColIdx;
	}

	@Override
	public FieldType clone() {
		FieldType clone = (FieldType) super.clone();
		// Without these copies, the clone would share both lists with the original.
		clone.values = new ArrayList<ListItem>(values);
		clone.listItemsColumnNames = new ArrayList<String>(listItemsColumnNames);
		return clone;
	}

	@Override
	public FieldType backup() {
		FieldType backup = (FieldType) super.backup();
		backup.values = new ArrayList<ListItem>(values);
		backup.listItemsColumnNames = new ArrayList<String>(listItemsColumnNames);
		return backup;
	}

	@Override
	public String toString() {
		return name;
	}
}
