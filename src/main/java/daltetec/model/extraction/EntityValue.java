/*
 * Wraps one extracted value: the OCR block it was read from, a confidence, and an optional typed
 * value tagged with an EntityValueType. Each typed setter stores its value and sets the matching
 * tag. getValue returns the typed value when a tag is set, otherwise the block's text. clone is
 * shallow, so the copy keeps the same block until it is replaced.
 */
package daltetec.model.extraction;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;

import daltetec.model.ocr.OcrBlock;

public class EntityValue implements Cloneable {

	private OcrBlock valueBlock;
	private float confidence;
	private Object value;
	private EntityValueType type;

	public EntityValue(OcrBlock valueBlock) {
		this.valueBlock = valueBlock;
	}

	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}

	public float getConfidence() {
		return confidence;
	}

	public String getText() {
		return valueBlock.getAsString(false);
	}

	public OcrBlock getValueBlock() {
		return valueBlock;
	}

	/**
	 * Package-private; the merge in EntityExtractionData uses it to point a cloned value at a
	 * cloned block.
	 */
	void setValueBlock(OcrBlock valueBlock) {
		this.valueBlock = valueBlock;
	}

	public Object getValue() {

		// Without a type tag the value falls back to the block's text, so a stored value with a
		// null tag is never returned.
		if (hasTypedValue())
			return value;
		else
			return getText();

	}

	public EntityValueType getType() {
		return type;
	}

	public void setTimestampValue(Date value) {

		this.value = value;
		type = EntityValueType.TIMESTAMP;

	}

	public void setDateValue(LocalDate value) {

		this.value = value;
		type = EntityValueType.DATE;

	}

	public void setTimeValue(LocalTime value) {

		this.value = value;
		type = EntityValueType.TIME;

	}

	public void setDateTimeValue(LocalDateTime value) {

		this.value = value;
		type = EntityValueType.DATETIME;

	}

	public void setNumberValue(Number value) {

		this.value = value;
		// Any Number is tagged DOUBLE without conversion, so an Integer 5 stays an Integer.
		type = EntityValueType.DOUBLE;

	}

	public void setStringValue(String value) {

		this.value = value;
		type = EntityValueType.CHAR;

	}

	public boolean hasTypedValue() {
		return this.type != null;
	}

	@Override
	public EntityValue clone() {

		EntityValue clone;

		try {
			// Shallow copy: the block and value objects are shared with the original.
			clone = (EntityValue) super.clone();

		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		return clone;

	}
}
