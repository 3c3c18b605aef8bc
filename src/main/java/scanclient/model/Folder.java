/*
 * Folder node in a batch tree that decides whether indexing is needed from its own index class or
 * the job's folder classes, assigns the class itself when the job offers exactly one, lets the
 * parent Batch create documents, and copies itself together with its documents.
 */
package scanclient.model;

import java.util.List;
import java.util.Set;

import scanclient.model.index.IndexClass;

/**
 * The folder of a batch.
 */
public class Folder extends WNode implements Cloneable {


	@Override
	public boolean indexingRequired() {
		// With a class assigned, indexing is needed only if it has visible fields.
		if (getIndexClass() != null)
			return isVisibleFieldsExist();

		Job job = getJob();
		Set<? extends IndexClass> folderClasses = job != null ? job.getFolderClasses() : null;
		// Without a class, indexing is needed only to choose between two or more folder classes;
		// no job gives false.
		return folderClasses != null && folderClasses.size() > 1;
	}

	@Override
	public IndexClass assignUniqueIndexClassOfFormTypeIfOne() {
		if (getIndexClass() == null && getJob() != null) {
			Set<? extends IndexClass> folderClasses = getJob().getFolderClasses();
			if (folderClasses != null && folderClasses.size() == 1) {
				// A single candidate is assigned automatically; an already assigned class is kept.
				changeIndexClass(folderClasses.iterator().next());
			}
		}
		return getIndexClass();
	}

	/**
	 * Create a (new) document and add it
	 * 
	 * @return the created document (for further initialization)
	 */
	public Document createDocument() {
		// Requires the parent to be a Batch.
		return ((Batch)getParent()).createDocument();
	}

	@Override
	public WNode clone() {
		return (Folder) super.clone();
	}

	@Override
	public Folder duplicate(boolean duplicateIndexData) {
		Folder result = (Folder) clone();
		if (!duplicateIndexData) result.clearIndexData();

		if (children != null) {
			// Each document is duplicated with the same flag and added to the copy.
			for (Document c : (List<Document>) children) {
				result.add(c.duplicate(duplicateIndexData));
			}
		}
		return result;
	}

	@Override
	protected void assertCanMerge() {

	}

	/**
	 * Remove all information relevant for registration with DMS/workflow
	 */
	public void clearRegistrationData() {
		if (children != null) {
			for (Document c : (List<Document>) children) {
				c.clearRegistrationData();
			}
		}
	}
}
