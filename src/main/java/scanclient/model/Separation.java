package scanclient.model;

import java.io.Serializable;

/**
 * A rule of a job that splits the scanned pages into documents or folders. Job.addPage hands
 * every arriving page to each separation of the job (newPage) before the page is added to the
 * last document of the batch; a separation that fires creates the new document or folder, so the
 * page lands in it. A separation may also ask to drop the page that triggered it (a separator
 * sheet), see doDeleteLastPage.
 */
public abstract class Separation implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * What a separation creates when it fires.
     */
    public enum SeparationAction {
        NEW_DOCUMENT, NEW_FOLDER
    }

    protected SeparationAction separationAction = SeparationAction.NEW_DOCUMENT;
    private boolean deletePage = false;
    /** The page passed to the last newPage call triggered the separation and is to be dropped. */
    protected transient boolean deleteLastPage = false;

    public SeparationAction getSeparationAction() {
        return separationAction;
    }

    public void setSeparationAction(SeparationAction separationAction) {
        this.separationAction = separationAction;
    }

    public boolean isDeletePage() {
        return deletePage;
    }

    /**
     * Whether the page that triggers the separation is dropped (separator sheets).
     */
    public void setDeletePage(boolean deletePage) {
        this.deletePage = deletePage;
    }

    /**
     * Called for every arriving page before it is added to the batch. Returns true when the
     * separation fired.
     */
    public abstract boolean newPage(Batch batch, Page scannedObj);

    /**
     * Whether the page of the last newPage call is to be dropped.
     */
    public boolean doDeleteLastPage() {
        return deleteLastPage;
    }

    /**
     * Forgets the state gathered from earlier pages (a new batch starts).
     */
    public void reset() {
        reset(null);
    }

    protected void reset(Page scannedObj) {
        deleteLastPage = false;
    }

    /**
     * A separation may not cut the node the current work is restricted to: with a document as
     * work node no new document may be made, with a folder or document as work node no new
     * folder, and without folder level no folder at all.
     */
    public boolean isSeparationAllowed(Batch batch) {
        WNode workNode = batch.getWorkNode();
        if (separationAction == SeparationAction.NEW_FOLDER) {
            Job job = batch.getJob();
            if (job != null && !job.isUseFolderLevel())
                return false;
            return !(workNode instanceof Folder || workNode instanceof Document || workNode instanceof Page);
        }
        return !(workNode instanceof Document || workNode instanceof Page);
    }

    /**
     * Creates the node the action asks for at the end of the batch, so the arriving page goes
     * into it. Like the forced splits of Job.addPage it never leaves an empty node behind: when
     * the last document (folder) has no pages yet, it is used as it is.
     */
    public void fireSeparationEvent(Batch batch, Page scannedObj, SeparationAction action) {
        Job job = batch.getJob();
        boolean folderLevel = job == null || job.isUseFolderLevel();
        Folder lastFolder = batch.getLastFolder();
        if (action == SeparationAction.NEW_FOLDER && folderLevel) {
            if (lastFolder != null && lastFolder.getPageCount() == 0)
                return;
            Folder folder = batch.createFolder();
            batch.add(folder);
            folder.add(batch.createDocument());
            return;
        }
        Document lastDocument = batch.getLastDocument();
        if (lastDocument != null && lastDocument.getPageCount() == 0)
            return;
        WNode parent = lastDocument != null ? (WNode) lastDocument.getParent()
                : (folderLevel && lastFolder != null ? lastFolder : batch);
        parent.add(batch.createDocument());
    }

    /**
     * Copy for a new job: the same settings, no state.
     */
    @Override
    public Separation clone() {
        Separation s = backup();
        s.deleteLastPage = false;
        return s;
    }

    /**
     * Copy with the same settings and state.
     */
    public Separation backup() {
        try {
            return (Separation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same kind of separation with the same settings.
     */
    public boolean equalsWithSeparation(Separation other) {
        if (other == null || other.getClass() != getClass())
            return false;
        return separationAction == other.separationAction && deletePage == other.deletePage;
    }
}
