/*
 * Holds the ordered form types of a document class and keeps each form type's back reference to
 * its class in step: addFormType, clone and backup all set it. Lookups skip form types marked
 * deleted. clone gives fresh field identities and remaps the sample pages' zones to them, while
 * backup keeps identities and needs no remapping.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Index class of documents with its form types; shared by the jobs that use it.
 */
public class DocumentClass extends IndexClass {

	private static final long serialVersionUID = -8197271990339104432L;

	protected List<FormType> formTypes = new ArrayList<FormType>();

	public DocumentClass() {
	}

	public DocumentClass(String name) {
		this.name = name;
	}

	public List<FormType> getFormTypes() {
		return formTypes;
	}

	public void setFormTypes(List<FormType> formTypes) {
		this.formTypes = formTypes;
	}

	public void addFormType(FormType formType) {
		// The back reference is set before adding, so the form type already points at this class
		// once it is in the list.
		formType.setDocClass(this);
		formTypes.add(formType);
	}

	public ArrayList<FormType> getNonDeletedFormTypes() {
		ArrayList<FormType> res = new ArrayList<FormType>(formTypes.size());
		for (FormType ft : formTypes) {
			if (!ft.isDeleted())
				res.add(ft);
		}
		return res;
	}

	/**
	 * First non-deleted form type with the name, or null.
	 */
	public FormType getFormTypeByName(String formTypeName) {
		for (FormType ft : formTypes) {
			if (!ft.isDeleted() && ft.getName().equals(formTypeName))
				return ft;
		}
		return null;
	}

	public boolean usesRecognitionProfile(RecognitionProfile profile) {
		for (FormType ft : getNonDeletedFormTypes()) {
			if (ft.usesRecognitionProfile(profile))
				return true;
		}
		return false;
	}

	@Override
	public DocumentClass clone() {
		DocumentClass clone = (DocumentClass) super.clone();
		// the zones of the copied sample pages refer to the copied fields
		Map<Field, Field> fmap = new HashMap<Field, Field>();
		// Pairs fields by position, so this relies on the base clone keeping the copied fields in
		// the same order.
		for (int i = 0; i < fields.size(); i++)
			fmap.put(fields.get(i), clone.fields.get(i));
		clone.formTypes = new ArrayList<FormType>(formTypes.size());
		for (FormType ft : formTypes) {
			FormType ftc = ft.clone();
			ftc.setDocClass(clone);
			// Without this remap the copied zones would still point at this class's fields.
			for (SamplePage sp : ftc.getSamplePages())
				sp.replaceFields(fmap);
			clone.formTypes.add(ftc);
		}
		return clone;
	}

	@Override
	public DocumentClass backup() {
		DocumentClass backup = (DocumentClass) super.backup();
		backup.formTypes = new ArrayList<FormType>(formTypes.size());
		for (FormType ft : formTypes) {
			FormType ftb = ft.backup();
			ftb.setDocClass(backup);
			backup.formTypes.add(ftb);
		}
		return backup;
	}

	@Override
	public boolean equalsWithIndexClass(IndexClass ic) {
		if (!super.equalsWithIndexClass(ic))
			return false;
		List<FormType> other = ((DocumentClass) ic).formTypes;
		if (formTypes.size() != other.size())
			return false;
		for (int i = 0; i < formTypes.size(); i++) {
			// Form types are compared pairwise in list order, so the same form types in a
			// different order count as unequal.
			if (!formTypes.get(i).equalsWithFormType(other.get(i)))
				return false;
		}
		return true;
	}
}
