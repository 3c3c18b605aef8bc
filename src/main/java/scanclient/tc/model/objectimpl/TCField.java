package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IField;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;

/**
 * An index field of a node. A multi-value field (a table column) has one value per row; a single
 * field has its one value at index 0. Without a node, the field has no values and cannot be set.
 */
public class TCField extends TCObject<Field> implements IField {

    private final WNode node;
    private final Field field;

    TCField(WNode node, Field field, TCContext ctx) {
        super(ctx);
        this.node = node;
        this.field = field;
    }

    @Override
    public Field getWrappedObject() {
        return field;
    }

    public String getValueAt(int index) {
        if (node == null)
            return null;
        if (field.isMultiValue())
            return node.getFieldValueAt(field, index);
        if (index != 0)
            throw new IndexOutOfBoundsException("Field " + field.getName() + " has a single value");
        return node.getFieldValue(field);
    }

    public void setValueAt(int index, String value) {
        ctx.modifyCheck(node, "Cannot set field value in read-only context");
        if (node == null)
            throw new RuntimeException("field not in node context");
        if (field.isMultiValue())
            node.setFieldValueAt(field, index, value);
        else if (index == 0)
            node.setFieldValue(field, value);
        else
            throw new IndexOutOfBoundsException("Field " + field.getName() + " has a single value");
    }

    public int getValueCount() {
        if (node == null)
            return 0;
        if (field.isMultiValue())
            return node.getFieldValueCount(field);
        return node.getFieldValue(field) != null ? 1 : 0;
    }

    /**
     * The first value as String, Long (INTEGER), Double (DOUBLE) or Date (date and time types, parsed
     * with the field type's pattern; without one the text comes back).
     */
    public Object getValueAsObject() {
        String value = getValueCount() > 0 ? getValueAt(0) : null;
        FieldType type = field.getType();
        if (value == null || value.isEmpty() || type == null || type.getDataType() == null)
            return value;
        try {
            switch (type.getDataType()) {
            case INTEGER:
                return Long.valueOf(value.trim());
            case DOUBLE:
                return Double.valueOf(value.trim());
            default:
                if (type.getDataType().isDateTime() && type.getDateTimePattern() != null)
                    return new SimpleDateFormat(type.getDateTimePattern()).parse(value);
                return value;
            }
        } catch (NumberFormatException | ParseException e) {
            throw new IllegalStateException("Value '" + value + "' of field " + field.getName() + " is not a " + type.getDataType(), e);
        }
    }

    public String[] getValues() {
        String[] values = new String[getValueCount()];
        for (int i = 0; i < values.length; i++)
            values[i] = getValueAt(i);
        return values;
    }

    /** Shifts the rows from row on down by one and puts an empty value at row. */
    public void insertAt(int row) {
        ctx.modifyCheck(node, "Cannot insert field value in read-only context");
        for (int i = getValueCount() - 1; i >= row; i--) {
            node.setFieldValueAt(field, i + 1, node.getFieldValueAt(field, i));
            node.setFieldExtractionPageUuidAt(field, i + 1, node.getFieldExtractionPageUuidAt(field, i));
        }
        node.setFieldValueAt(field, row, "");
        node.setFieldExtractionPageUuidAt(field, row, null);
    }

    /** Removes the row and shifts the rows after it up by one. */
    public void deleteAt(int row) {
        ctx.modifyCheck(node, "Cannot delete field value in read-only context");
        int count = getValueCount();
        for (int i = row; i < count - 1; i++) {
            node.setFieldValueAt(field, i, node.getFieldValueAt(field, i + 1));
            node.setFieldExtractionPageUuidAt(field, i, node.getFieldExtractionPageUuidAt(field, i + 1));
        }
        if (row < count) {
            node.setFieldValueAt(field, count - 1, null);
            node.setFieldExtractionPageUuidAt(field, count - 1, null);
        }
    }
}
