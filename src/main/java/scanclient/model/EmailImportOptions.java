/*
 * Holds twelve boolean import switches beside whatever the ImportOptions base keeps, each read and
 * written through a plain getter and setter. A shared DEFAULT instance carries the initial values,
 * backup yields a typed copy, and equalsWithEmailImportOptions compares the twelve switches one by
 * one.
 */
package scanclient.model;

public class EmailImportOptions extends ImportOptions {

    /**
     * One shared instance built by the no-argument constructor. It is mutable, so a setter called
     * on it changes what every reader of DEFAULT sees.
     */
    public static EmailImportOptions DEFAULT = new EmailImportOptions();

    /**
     * Adds nothing; all starting values come from the field initializers below, which run as part
     * of this constructor.
     */
    public EmailImportOptions() {
    }

    /**
     * Initial state: only importHtmlVersion, importAttachments and createDocuments are on, and the
     * other nine switches start off.
     */
    protected boolean importOriginalEmail = false;
    protected boolean importTextVersion = false;
    protected boolean importRtfVersion = false;
    protected boolean importHtmlVersion = true;
    protected boolean importAttachments = true;
    protected boolean importIncludeHeader = false;
    protected boolean importImageVersion = false;
    protected boolean createDocuments = true;
    /**
     * These switches are independent booleans; nothing in this class ties one to another. A
     * combination such as createFolder on with createDocuments off is stored as given.
     */
    protected boolean createFolder = false;
    protected boolean createFoldersForEmbeddedEmails = false;
    protected boolean createDocumentForEmail = false;
    protected boolean createDocumentForEmbeddedEmail = false;

    public boolean isImportOriginalEmail() {
        return importOriginalEmail;
    }

    public void setImportOriginalEmail(boolean importOriginalEmail) {
        this.importOriginalEmail = importOriginalEmail;
    }

    public boolean isImportTextVersion() {
        return importTextVersion;
    }

    public void setImportTextVersion(boolean importTextVersion) {
        this.importTextVersion = importTextVersion;
    }

    public boolean isImportRtfVersion() {
        return importRtfVersion;
    }

    public void setImportRtfVersion(boolean importRtfVersion) {
        this.importRtfVersion = importRtfVersion;
    }

    public boolean isImportHtmlVersion() {
        return importHtmlVersion;
    }

    public void setImportHtmlVersion(boolean importHtmlVersion) {
        this.importHtmlVersion = importHtmlVersion;
    }

    public boolean isCreateFolder() {
        return createFolder;
    }

    public void setCreateFolder(boolean createFolder) {
        this.createFolder = createFolder;
    }

    public boolean isCreateFoldersForEmbeddedEmails() {
        return createFoldersForEmbeddedEmails;
    }

    public void setCreateFoldersForEmbeddedEmails(
            boolean createFoldersForEmbeddedEmails) {
        this.createFoldersForEmbeddedEmails = createFoldersForEmbeddedEmails;
    }

    public boolean isCreateDocuments() {
        return createDocuments;
    }

    public void setCreateDocuments(boolean createDocuments) {
        this.createDocuments = createDocuments;
    }

    public boolean isImportAttachments() {
        return importAttachments;
    }

    public void setImportAttachments(boolean importAttachments) {
        this.importAttachments = importAttachments;
    }

    public boolean isCreateDocumentForEmail() {
        return createDocumentForEmail;
    }

    public void setCreateDocumentForEmail(boolean createDocumentForEmail) {
        this.createDocumentForEmail = createDocumentForEmail;
    }

    public boolean isCreateDocumentForEmbeddedEmail() {
        return createDocumentForEmbeddedEmail;
    }

    public void setCreateDocumentForEmbeddedEmail(
            boolean createDocumentForEmbeddedEmail) {
        this.createDocumentForEmbeddedEmail = createDocumentForEmbeddedEmail;
    }

    public boolean isImportIncludeHeader() {
        return importIncludeHeader;
    }

    public void setImportIncludeHeader(boolean includeHeader) {
        this.importIncludeHeader = includeHeader;
    }

    public boolean isImportImageVersion() {
        return importImageVersion;
    }

    public void setImportImageVersion(boolean importImageVersion) {
        this.importImageVersion = importImageVersion;
    }

    /**
     * Narrows the superclass backup to this type; the cast succeeds only if the superclass returns
     * an instance of the runtime class.
     */
    public EmailImportOptions backup() {
        return (EmailImportOptions) super.backup();
    }

    /**
     * Returns true only when all twelve switches match, and a null argument gives false. State
     * held by ImportOptions is not compared, so two objects that differ only there count as equal.
     * Example: two objects alike except that createFolder is true in one and false in the other
     * return false at that check.
     */
    public boolean equalsWithEmailImportOptions(EmailImportOptions other) {
        if (other == null)
            return false;
        if (importOriginalEmail != other.importOriginalEmail)
            return false;
        if (importAttachments != other.importAttachments)
            return false;
        if (importTextVersion != other.importTextVersion)
            return false;
        if (importRtfVersion != other.importRtfVersion)
            return false;
        if (importHtmlVersion != other.importHtmlVersion)
            return false;
        if (importIncludeHeader != other.importIncludeHeader)
            return false;
        if (importImageVersion != other.importImageVersion)
            return false;
        if (createDocuments != other.createDocuments)
            return false;
        if (createFolder != other.createFolder)
            return false;
        if (createFoldersForEmbeddedEmails != other.createFoldersForEmbeddedEmails)
            return false;
        if (createDocumentForEmail != other.createDocumentForEmail)
            return false;
        if (createDocumentForEmbeddedEmail != other.createDocumentForEmbeddedEmail)
            return false;
        return true;
    }
}
