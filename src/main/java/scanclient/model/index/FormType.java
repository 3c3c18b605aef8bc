/*
 * Models one form type of a document class: names, the owning class, a type uuid, the ordered
 * sample pages and an optional custom indexing form. Sample pages are copied one by one, cloned by
 * clone and backed up by backup. They also answer both the recognition-profile query and the
 * page-number maximum. equalsWithFormType compares the content and the pages position by position.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.UuidUtil;

/**
 * A kind of form within a document class, with the sample pages that carry its zones. typeUuid
 * names the form type across copies of its document class (e.g. in document split results).
 */
public class FormType extends AbstractUuidEntity {

	private static final long serialVersionUID = 1480606218891212620L;

	private String name = "";
	private String description = "";
	private DocumentClass docClass = null;
	/**
	 * Each new instance gets a fresh uuid; setTypeUuid lets a copy take over the uuid of the form
	 * type it stands for.
	 */
	private String typeUuid = UuidUtil.generateUuid();
	private List<SamplePage> samplePages = new ArrayList<SamplePage>();
	private String customIndexingForm = null;
	private boolean deleted = false;

	public FormType() {
	}

	public FormType(String name) {
		this.name = name;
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

	public DocumentClass getDocClass() {
		return docClass;
	}

	public void setDocClass(DocumentClass docClass) {
		this.docClass = docClass;
	}

	public String getTypeUuid() {
		return typeUuid;
	}

	public void setTypeUuid(String typeUuid) {
		this.typeUuid = typeUuid;
	}

	public List<SamplePage> getSamplePages() {
		return samplePages;
	}

	public void addSamplePage(SamplePage samplePage) {
		samplePages.add(samplePage);
	}

	/**
	 * Highest positive sample page number, 0 when there is none.
	 */
	public int getMaxSamplePageNumber() {
		// Starting from 0 keeps pages numbered 0 or below from lowering the result: page numbers
		// 2, 5 and -1 give 5.
		int max = 0;
		for (SamplePage sp : samplePages) {
			max = Math.max(max, sp.getPageNumber());
		}
		return max;
	}

	public String getCustomIndexingForm() {
		return customIndexingForm;
	}

	public void setCustomIndexingForm(String customIndexingForm) {
		this.customIndexingForm = customIndexingForm;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * True when a zone of a sample page recognises with the profile.
	 */
	public boolean usesRecognitionProfile(RecognitionProfile profile) {
		// Returns at the first page that reports the profile; later pages are not asked.
		for (SamplePage sp : samplePages) {
			if (sp.usesRecognitionProfile(profile))
				return true;
		}
		return false;
	}

	@Override
	public FormType clone() {
		FormType clone = (FormType) super.clone();
		// Each page is cloned so the copy owns its pages, and editing one form type's pages does
		// not change the other's.
		clone.samplePages = new ArrayList<SamplePage>(samplePages.size());
		for (SamplePage sp : samplePages)
			clone.samplePages.add(sp.clone());
		return clone;
	}

	@Override
	public FormType backup() {
		FormType backup = (FormType) super.backup();
		backup.samplePages = new ArrayList<SamplePage>(samplePages.size());
		for (SamplePage sp : samplePages)
			backup.samplePages.add(sp.backup());
		return backup;
	}

	public boolean equalsWithFormType(FormType ft) {
		if (ft == null)
			return false;
		// The owning document class is not compared, so form types of two different classes can be
		// equal.
		if (!Objects.equals(name, ft.name) || !Objects.equals(description, ft.description)
				|| !Objects.equals(typeUuid, ft.typeUuid) || !Objects.equals(customIndexingForm, ft.customIndexingForm)
				|| deleted != ft.deleted || samplePages.size() != ft.samplePages.size())
			return false;
		for (int i = 0; i < samplePages.size(); i++) {
			// Pages must match in the same order; the same pages in another order compare unequal.
			if (!samplePages.get(i).equalsWithSamplePage(ft.samplePages.get(i)))
				return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
