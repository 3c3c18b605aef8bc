package scanclient.model.index;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;

/**
 * Settings of one index class in one index step: how each field is shown (overriding the field's
 * own settings) and the custom indexing forms of the class and of its form types for this step.
 */
public class IndexClassConf extends AbstractUuidEntity {

	private static final long serialVersionUID = 2455006826779637584L;

	public enum FieldMode {
		EDITABLE,
		READ_ONLY,
		HIDDEN
	}

	private IndexClass indexClass = null;
	private Map<Field, FieldMode> fieldModes = new HashMap<Field, FieldMode>();
	private String indexClassCIF = null;
	private Map<FormType, String> formTypeCIFs = new HashMap<FormType, String>();

	private IndexClassConf() {
	}

	public IndexClassConf(IndexClass ic) {
		indexClass = ic;
	}

	/**
	 * An empty configuration: every field as the class defines it, no custom forms.
	 */
	public static IndexClassConf createFromIndexClass(IndexClass ic) {
		return new IndexClassConf(ic);
	}

	public IndexClass getIndexClass() {
		return indexClass;
	}

	public FieldMode getFieldMode(Field field) {
		return fieldModes.get(field);
	}

	/**
	 * A null mode removes the field's setting.
	 */
	public void setFieldMode(Field field, FieldMode mode) {
		if (mode == null)
			fieldModes.remove(field);
		else
			fieldModes.put(field, mode);
	}

	public Map<Field, FieldMode> getFieldModes() {
		return fieldModes;
	}

	public String getIndexClassCIF() {
		return indexClassCIF;
	}

	public void setIndexClassCIF(String indexClassCIF) {
		this.indexClassCIF = indexClassCIF;
	}

	public Map<FormType, String> getFormTypeCIFs() {
		return formTypeCIFs;
	}

	/**
	 * A batch class is replaced by the batch class of job, and field settings follow to its fields
	 * of the same name; shared classes stay.
	 */
	public IndexClassConf duplicateInJob(Job job) {
		IndexClassConf dup = (IndexClassConf) super.clone();
		dup.fieldModes = new HashMap<Field, FieldMode>(fieldModes);
		dup.formTypeCIFs = new HashMap<FormType, String>(formTypeCIFs);
		if (indexClass instanceof BatchClass) {
			dup.indexClass = job.getBatchIndexClass();
			dup.fieldModes.clear();
			for (Map.Entry<Field, FieldMode> e : fieldModes.entrySet()) {
				Field f = dup.indexClass != null ? dup.indexClass.getFieldByName(e.getKey().getName()) : null;
				if (f != null)
					dup.fieldModes.put(f, e.getValue());
			}
		}
		return dup;
	}

	@Override
	public IndexClassConf backup() {
		IndexClassConf copy = (IndexClassConf) super.backup();
		copy.fieldModes = new HashMap<Field, FieldMode>(fieldModes);
		copy.formTypeCIFs = new HashMap<FormType, String>(formTypeCIFs);
		return copy;
	}

	public boolean equalsWithIndexClassConf(IndexClassConf other) {
		if (other == null)
			return false;
		return Objects.equals(indexClass, other.indexClass) && Objects.equals(fieldModes, other.fieldModes)
				&& Objects.equals(indexClassCIF, other.indexClassCIF) && Objects.equals(formTypeCIFs, other.formTypeCIFs);
	}

	public boolean isEmptyConfiguration() {
		return fieldModes.isEmpty() && (indexClassCIF == null || indexClassCIF.isEmpty()) && formTypeCIFs.isEmpty();
	}

	public void removeDeletedFieldConfigurations() {
		for (Iterator<Field> it = fieldModes.keySet().iterator(); it.hasNext(); ) {
			if (it.next().isDeleted())
				it.remove();
		}
	}

	public void removeDeletedFormTypeConfigurations() {
		for (Iterator<FormType> it = formTypeCIFs.keySet().iterator(); it.hasNext(); ) {
			if (it.next().isDeleted())
				it.remove();
		}
	}
}
