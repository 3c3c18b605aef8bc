/*
 * Models a document node whose children are pages and whose form type fixes its index class.
 * changeFormType is the path for switching types: it drops index data when the document class
 * changes, notifies listeners, records the type id in the stats session and then passes the class
 * on to changeIndexClass. duplicate copies the document with its pages and points field references
 * at the copied pages. indexingRequired first tries to assign the only possible form type and then
 * judges from the job's document classes whether indexing input is needed.
 */
package scanclient.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.index.DefaultNodeStorage;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;

import scanserver.model.StatsNodeSession;

public class Document extends WNode implements Cloneable {

    private static final Logger logger = Logger.getLogger(Document.class
            .getSimpleName());

    protected FormType formType;
    /**
     * Only stored and returned by its accessors; nothing else in this class reads it.
     */
    private boolean treatedAsReadOnly;

    public FormType getFormType() {
        return formType;
    }

    public void setFormType(FormType formType) {
        this.formType = formType;
    }

    public void changeFormType(FormType formType) {
        // Classes are compared by reference. Index data is cleared only when both the old and the
        // new form type are non-null and their classes differ, so setting a first form type or
        // removing one keeps existing index data.
        if (formType != null && this.formType != null) {
            if (this.formType.getDocClass() != formType.getDocClass()) {
                clearIndexData();
            }
        }
        // Captured after the clearing above, which has already nulled formType through the
        // clearIndexData override.
        FormType oldFormType = this.formType;
        this.formType = formType;
        if (!Objects.equals(oldFormType, formType)) {
            firePropertyChange("formtype", oldFormType, formType);
        }
        if (supportsStats()) {
            StatsNodeSession statsNodeSession = getOrCreateStatsNodeSession();
            // A null form type is recorded as id 0.
            statsNodeSession.setFormTypeId(formType == null ? 0L : formType.getId());
        }

        changeIndexClass(formType != null ? formType.getDocClass() : null);
    }

    public boolean treatedAsReadOnly() {
        return treatedAsReadOnly;
    }

    public void setTreatedAsReadOnly(boolean treatedAsReadOnly) {
        this.treatedAsReadOnly = treatedAsReadOnly;
    }

    public DocumentClass getIndexClass() {
        if (formType == null)
            return null;
        else
            return formType.getDocClass();
    }

    public WNode clone() {
        return (Document) super.clone();
    }

    /**
     * With withIndex false, the clone's index data and form type are cleared before the copied
     * pages are attached.
     */
    public Document duplicate(boolean withIndex) {
        Document newDoc = (Document) clone();
        if (!withIndex) {
            newDoc.clearIndexData();
        }
        // Maps each source page UUID to the UUID of its copy. For example, a page "a1" copied as
        // "b7" gives a1→b7, so a field whose extraction page was "a1" points at "b7" in the new
        // document.
        HashMap<String, String> uuidMapping = new HashMap<String, String>();
        if (children != null) {
            for (Iterator<?> iter = children.iterator(); iter.hasNext(); ) {
                Page page = (Page) iter.next();
                Page newPage = page.duplicate(withIndex);
                uuidMapping.put(page.getUuid(), newPage.getUuid());
                newDoc.add(newPage);
            }
        }
        // Uses this document's index class, so the remapping runs even when the copy's index data
        // was cleared. A fresh DefaultNodeStorage is attached for the writes and detached at the
        // end of the block.
        if (getIndexClass() != null) {
            newDoc.setNodeStorage(new DefaultNodeStorage());
            for (Field field : getIndexClass().getNonDeletedFields()) {
                if (field.isMultiValue()) {
                    // The row count comes from the source table. Empty UUIDs, and UUIDs with no
                    // copied page, leave the copy's value untouched.
                    for (int i = 0; i < getTableRowCount(field.getTable()); i++) {
                        String uuid = getFieldExtractionPageUuidAt(field, i);
                        if (uuid != null && !uuid.isEmpty()) {
                            uuid = uuidMapping.get(uuid);
                            if (uuid != null) {
                                newDoc.setFieldExtractionPageUuidAt(field, i, uuid);
                            }
                        }
                    }
                } else {
                    String uuid = getFieldExtractionPageUuid(field);
                    if (uuid != null && !uuid.isEmpty()) {
                        uuid = uuidMapping.get(uuid);
                        if (uuid != null) {
                            newDoc.setFieldExtractionPageUuid(field, uuid);
                        }
                    }
                }
            }
            newDoc.setNodeStorage(null);
        }

        return newDoc;
    }

    public void clearIndexData() {
        super.clearIndexData();
        formType = null;
    }

    public void clearRegistrationData() {
        if (children != null) {
            // Children are cast to pages without a check; a null child list means there is nothing
            // to clear.
            for (Page page : (List<Page>) children) {
                page.clearRegistrationData();
            }
        }
    }

    @Override
    public void persist() {
        // A failure in the superclass or while writing the form type is logged and swallowed, so
        // the caller sees no error.
        try {
            super.persist();
            getBatch().persistProperty(this,
                    BatchPersistHelper.Property.Document_formType, formType);
        } catch (Exception e) {
            logger.error("persist failed", e);
        }
    }

    @Override
    public boolean indexingRequired() {
        // May set the form type first, which also fires the change event and updates the stats
        // session.
        assignUniqueIndexClassOfFormTypeIfOne();
        if (getFormType() != null) {
            return isVisibleFieldsExist();
        }
        // Without a form type the job decides. No job or no classes gives false. Several classes,
        // or one class without exactly one form type, gives true. Otherwise the result is true
        // only if some field of that class is not hidden.
        Job job = getJob();
        Set<DocumentClass> documentClasses = job != null ? job.getDocumentClasses() : null;
        if (documentClasses == null || documentClasses.isEmpty())
            return false;
        if (documentClasses.size() > 1)
            return true;
        DocumentClass documentClass = documentClasses.iterator().next();
        if (documentClass.getNonDeletedFormTypes().size() != 1)
            return true;
        for (Field field : documentClass.getNonDeletedFields()) {
            if (!isFieldHidden(field)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DocumentClass assignUniqueIndexClassOfFormTypeIfOne() {
        // Acts only when no form type is set and a job exists. A job with one document class
        // holding one non-deleted form type gets that type through changeFormType, while two
        // classes or two form types leave the document unassigned. The result may be null.
        if (getFormType() == null && getJob() != null) {
            Set<DocumentClass> documentClasses = getJob().getDocumentClasses();
            if (documentClasses != null && documentClasses.size() == 1) {
                DocumentClass dc = documentClasses.iterator().next();
                if (dc.getNonDeletedFormTypes().size() == 1) {
                    changeFormType(dc.getNonDeletedFormTypes().get(0));
                }
            }
        }
        return getIndexClass();
    }

    @Override
    public boolean indexingDefined() {
        return formType != null;
    }

    @Override
    public boolean supportsStats() {
        return true;
    }

    /**
     * Splits folder and moves this document and all subsequent items to a
     * newly created folder.
     * The new folder will be created in the parent of the parent of this document.
     *
     * @return the newly created folder containing this document.
     */
    public Folder splitFolder() {
        Folder newFolder = getBatch().createFolder();
        int docIdx = getNodeIndex();
        Folder oldFolder = (Folder) getParent();
        int oldFldIdx = oldFolder.getNodeIndex();
        WNode oldBatch = (WNode) oldFolder.getParent();
        oldBatch.insert(newFolder, oldFldIdx + 1);
        // Keeps taking the child at docIdx; the loop ends only because add detaches each document
        // from oldFolder. Example: with five documents and this one at index 2, documents 2 to 4
        // move to the new folder and documents 0 and 1 stay.
        while (oldFolder.getChildCount() > docIdx) {
            newFolder.add((Document) oldFolder.getChildAt(docIdx));
        }
        return newFolder;
    }

    /**
     * Empty body, so no merge precondition is enforced for documents.
     */
    @Override
    protected void assertCanMerge() {
    }
}
