/*
 * Holds the settings of one index field: display name and tip, a shared FieldType, default value,
 * flags and optional regex validation. A field becomes a table column only through its table
 * reference, which isMultiValue reads. equalsWithField compares contents instead of identity, so a
 * copy made by clone or backup can be checked against its source.
 */
package scanclient.model.index;

import scanclient.model.AbstractUuidEntity;

/**
 * Index field of an index class. A field that is a column of a table field holds one value per
 * table row (multi-value).
 */
public class Field extends AbstractUuidEntity {

	private static final long serialVersionUID = -1795542211716689131L;

	public enum SortingType {
		NONE,
		ASCENDING,
		DESCENDING
	}

	private String name = "";
	/**
	 * An empty label is the default, so getDisplayLabel returns the name until a label is set.
	 */
	private String displayLabel = "";
	private String displayTip = "";
	private FieldType type = null;
	private String defaultValue = null;
	private boolean required = false;
	private boolean readOnly = false;
	private boolean hidden = false;
	private boolean deleted = false;
	private RegexValidation validation = null;
	/**
	 * Non-null only for a column of a table field; this one reference decides isMultiValue.
	 */
	private TableField table = null;

	public Field() {
	}

	public Field(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Falls back to the name when no label is set.
	 */
	public String getDisplayLabel() {
		// The trim makes a blank label count as unset too: with name "Amount" and label "  ",
		// "Amount" is returned.
		return displayLabel == null || displayLabel.trim().isEmpty() ? name : displayLabel;
	}

	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}

	public String getDisplayTip() {
		return displayTip;
	}

	public void setDisplayTip(String displayTip) {
		this.displayTip = displayTip;
	}

	public FieldType getType() {
		return type;
	}

	public void setType(FieldType type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public RegexValidation getValidation() {
		return validation;
	}

	public void setValidation(RegexValidation validation) {
		this.validation = validation;
	}

	public TableField getTable() {
		return table;
	}

	public void setTable(TableField table) {
		this.table = table;
	}

	/**
	 * Columns of a table field hold one value per row.
	 */
	public boolean isMultiValue() {
		return table != null;
	}

	@Override
	public Field clone() {
		// The cast gives callers such as IndexClass.clone a Field without casting themselves.
		return (Field) super.clone();
	}

	@Override
	public Field backup() {
		return (Field) super.backup();
	}

	public boolean equalsWithField(Field f) {
		if (f == null)
			return false;
		// Validation matches when both sides refer to the same object, including both null, or
		// when equalsWithRegexValidation agrees. For the table only its presence counts, so
		// columns of two different tables can compare equal.
		return java.util.Objects.equals(name, f.name)
				&& java.util.Objects.equals(displayLabel, f.displayLabel)
				&& java.util.Objects.equals(displayTip, f.displayTip)
				&& java.util.Objects.equals(type, f.type)
				&& java.util.Objects.equals(defaultValue, f.defaultValue)
				&& required == f.required && readOnly == f.readOnly
				&& hidden == f.hidden && deleted == f.deleted
				&& (validation == f.validation || (validation != null && validation.equalsWithRegexValidation(f.validation)))
				&& (table == null) == (f.table == null);
	}

	@Override
	public String toString() {
		// String conversion yields the label, or the name when no label is set.
		return getDisplayLabel();
	}
}
