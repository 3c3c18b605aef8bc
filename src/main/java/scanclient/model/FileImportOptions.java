/*
 * Holds three boolean switches beside the ImportOptions base, with accessors, a typed backup and a
 * field-by-field comparison.
 */
package scanclient.model;

public class FileImportOptions extends ImportOptions {

    /**
     * A single shared mutable instance with the field defaults; setter calls on it affect every
     * user of DEFAULT.
     */
    public static FileImportOptions DEFAULT = new FileImportOptions();

    public FileImportOptions() {
    }

    /**
     * The first two switches start on and createDocumentsForEachFile starts off.
     */
    protected boolean createDocumentsForMultiDocs = true;
    protected boolean createDocumentsForEDocs = true;
    protected boolean createDocumentsForEachFile = false;

    public boolean isCreateDocumentsForMultiDocs() {
        return createDocumentsForMultiDocs;
    }

    public void setCreateDocumentsForMultiDocs(boolean createDocumentsForMultiDocs) {
        this.createDocumentsForMultiDocs = createDocumentsForMultiDocs;
    }

    public boolean isCreateDocumentsForEachFile() {
        return createDocumentsForEachFile;
    }

    public void setCreateDocumentsForEachFile(boolean createDocumentsForEachFile) {
        this.createDocumentsForEachFile = createDocumentsForEachFile;
    }

    public boolean isCreateDocumentsForEDocs() {
        return createDocumentsForEDocs;
    }

    public void setCreateDocumentsForEDocs(boolean createDocuments) {
        this.createDocumentsForEDocs = createDocuments;
    }

    /**
     * The cast succeeds only if the superclass returns an instance of the runtime class.
     */
    public FileImportOptions backup() {
        return (FileImportOptions) super.backup();
    }

    /**
     * True only when all three switches match. A null argument gives false, and state kept by the
     * base class is not compared.
     */
    public boolean equalsWithFileImportOptions(FileImportOptions other) {
        if (other == null) {
            return false;
        }
        if (createDocumentsForMultiDocs != other.createDocumentsForMultiDocs) {
            return false;
        }
        if (createDocumentsForEDocs != other.createDocumentsForEDocs) {
            return false;
        }
        if (createDocumentsForEachFile != other.createDocumentsForEachFile) {
            return false;
        }
        return true;
    }
}
