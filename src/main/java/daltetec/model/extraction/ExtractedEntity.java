/*
 * Holds one extracted entity: its name, the OCR block used as its label, a confidence trimmed to
 * four decimals, and one or several EntityValue entries kept in a single list. The list is either
 * in single-value mode or in multivalue mode. setSingleValue and addMultiValue each clear it when
 * the mode changes, so values from the two modes never mix. clone gives a copy with its own list,
 * which still holds the same EntityValue references.
 */
package daltetec.model.extraction;

import java.util.ArrayList;
import java.util.List;

import daltetec.model.ocr.OcrBlock;

public class ExtractedEntity implements Cloneable {
    private float confidence;
    private String name;
    private OcrBlock label;
    private boolean multivalue;
    private List<EntityValue> values = new ArrayList<>();
    private boolean fromSchema;

    public ExtractedEntity(String name, boolean fromSchema) {
        this.name = name;
        this.fromSchema = fromSchema;
    }

    public void setConfidence(float value) {
        // Truncates toward zero to four decimals, within float precision: 0.987654 becomes
        // 9876.54, then 9876, then 0.9876.
        confidence = (int)(value * 10000) / 10000f;
    }

    public float getConfidence() {
        return confidence;
    }

    public String getName() {
        return name;
    }

    public void setLabel(OcrBlock label) {
        this.label = label;
    }

    public OcrBlock getLabel() {
        return label;
    }

    public String getLabelText() {
        if (label == null) return null;
        return label.getAsString(false);
    }

    public boolean isMultivalue() {
        return multivalue;
    }

    public boolean isSchemaEntity() {
       return fromSchema;
    }

    public void setSingleValue(EntityValue value) {
        multivalue = false;
        values.clear();
        values.add(value);
    }

    public EntityValue getSingleValue() {
        // Throws IndexOutOfBoundsException when no value has been set.
        return values.get(0);
    }

    public EntityValue getValueAt(int index) {
        return values.get(index);
    }

    public void addMultiValue(EntityValue value) {
        // The first multivalue add discards any value left by setSingleValue.
        if (!multivalue) {
            multivalue = true;
            values.clear();
        }
        values.add(value);
    }

    public List<EntityValue> getValues() {
        return values;
    }

    public int getValueCount() {
        return getValues().size();
    }

    @Override
    public ExtractedEntity clone() {
        try {
            ExtractedEntity clone = (ExtractedEntity) super.clone();
            clone.values = values != null ? new ArrayList<>(values) : new ArrayList<>();
            return clone;
        }
        catch (CloneNotSupportedException e) { // impossible
            throw new RuntimeException(e);
        }
    }
}
