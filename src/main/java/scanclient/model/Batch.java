package scanclient.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import scanclient.model.auth.User;
import scanclient.util.ObjUtils;

import daltetec.model.workflow.ProcessImpl;

import scanserver.model.StatsBatchSession;

/**
 * A batch: the child of a Job (a copy of the job configuration) holding folders and/or documents
 * with their pages. A batch is persisted together with its job: the local folder of a batch holds
 * "batch.xml" (the job with the batch) plus the single-property updates written since (see
 * BatchPersistHelper).
 */
public class Batch extends WNode implements Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String BATCH_FILE_NAME = "batch.xml";

    private String name;
    private String status = "";
    private int priority = 5;
    private boolean privat = false;
    private User createdBy;
    private long jobId = 0;
    private long copiedFromBatchId = 0;
    private ProcessImpl process;
    private WNode workNode;
    private StatsBatchSession statsBatchSession;
    private transient String localFolder;
    private transient BatchPersistHelper persistHelper;

    public Batch() {
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        firePropertyChange("name", old, name);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isPrivat() {
        return privat;
    }

    public void setPrivat(boolean privat) {
        this.privat = privat;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public long getCopiedFromBatchId() {
        return copiedFromBatchId;
    }

    public void setCopiedFromBatchId(long copiedFromBatchId) {
        this.copiedFromBatchId = copiedFromBatchId;
    }

    public ProcessImpl getProcess() {
        return process;
    }

    public void setProcess(ProcessImpl process) {
        this.process = process;
    }

    /**
     * The node the current work (scan, index...) applies to: a folder or document of this batch
     * when only that part is worked on, otherwise the batch itself.
     */
    public WNode getWorkNode() {
        return workNode != null ? workNode : this;
    }

    public void setWorkNode(WNode workNode) {
        this.workNode = workNode;
    }

    // ------------------------------------------------------------------ structure

    /**
     * A new, empty document (not yet added to the tree).
     */
    public Document createDocument() {
        Document document = new Document();
        document.setCreateDate(new Date());
        return document;
    }

    /**
     * A new, empty folder (not yet added to the tree).
     */
    public Folder createFolder() {
        Folder folder = new Folder();
        folder.setCreateDate(new Date());
        return folder;
    }

    public List<Folder> getFolders() {
        return nodesOfClass(Folder.class);
    }

    public List<Document> getDocuments() {
        return nodesOfClass(Document.class);
    }

    /**
     * The last folder directly under the batch, or null.
     */
    public Folder getLastFolder() {
        for (int i = getChildCount() - 1; i >= 0; i--)
            if (getChildAt(i) instanceof Folder)
                return (Folder) getChildAt(i);
        return null;
    }

    /**
     * The last document of the batch in tree order, or null.
     */
    public Document getLastDocument() {
        List<Document> documents = getDocuments();
        return documents.isEmpty() ? null : documents.get(documents.size() - 1);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private <T extends WNode> List<T> nodesOfClass(Class<T> cls) {
        List<T> result = new ArrayList<>();
        Enumeration e = preorderEnumeration();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (cls.isInstance(o))
                result.add((T) o);
        }
        return result;
    }

    // ------------------------------------------------------------------ statistics

    public StatsBatchSession getOrCreateStatsBatchSession() {
        if (statsBatchSession == null)
            statsBatchSession = new StatsBatchSession();
        return statsBatchSession;
    }

    public StatsBatchSession getStatsBatchSession() {
        return statsBatchSession;
    }

    /**
     * Replaces the statistics session; the cached node sessions of the tree are dropped with it.
     */
    public void setStatsBatchSession(StatsBatchSession statsBatchSession) {
        this.statsBatchSession = statsBatchSession;
        Enumeration<?> e = preorderEnumeration();
        while (e.hasMoreElements())
            ((WNode) e.nextElement()).resetStatsNodeSession();
    }

    /**
     * Prepares a batch made on the client for scanning: the batch itself is the work node and a
     * fresh statistics session records what is done to it.
     */
    public void initClientRelatedVars() {
        workNode = null;
        statsBatchSession = new StatsBatchSession();
    }

    // ------------------------------------------------------------------ copies

    @Override
    public Batch clone() {
        Batch batch = (Batch) super.clone();
        batch.workNode = null;
        batch.process = null;
        batch.statsBatchSession = null;
        batch.localFolder = null;
        batch.persistHelper = null;
        return batch;
    }

    @Override
    public Batch backup() {
        Batch batch = (Batch) super.backup();
        batch.localFolder = null;
        batch.persistHelper = null;
        return batch;
    }

    public Map<WNode, WNode> cloneChildrenFrom(Batch other) {
        return super.cloneChildrenFrom(other);
    }

    @Override
    public boolean indexingRequired() {
        return getIndexClass() != null && isVisibleFieldsExist();
    }

    // ------------------------------------------------------------------ local persistence

    /**
     * The local folder of the batch (ending with the file separator), null for a batch kept only
     * in memory.
     */
    public String getLocalFolder() {
        return localFolder;
    }

    public void setLocalFolder(String localFolder) {
        this.localFolder = localFolder;
        this.persistHelper = localFolder != null ? new BatchPersistHelper(new File(localFolder)) : null;
    }

    /**
     * Name for the next page file of this batch, e.g. "p000001.tif".
     */
    public String createPageFileName(String extension) {
        return String.format("p%06d.%s", nextPageFileNameSeq(), extension);
    }

    /**
     * Records a changed property of one node of this batch in the local folder; nothing is written
     * for a batch without a local folder.
     */
    public void persistProperty(WNode node, BatchPersistHelper.Property property, Object value) {
        if (persistHelper != null)
            persistHelper.persistProperty(node, property, value);
    }

    /**
     * Writes the whole batch (with its job) to the local folder and drops the single-property
     * updates it now contains.
     */
    public void saveToLocalFolder(String folder) throws IOException {
        setLocalFolder(folder);
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create batch folder " + folder);
        ObjUtils.objToXml(getJob() != null ? getJob() : this, new File(dir, BATCH_FILE_NAME));
        persistHelper.clear();
    }

    /**
     * Reads a batch from its local folder (see saveToLocalFolder) and applies the property updates
     * persisted since. Returns null when the folder holds no batch file.
     */
    public static Batch loadFromLocalFolder(String folder) {
        File file = new File(folder, BATCH_FILE_NAME);
        if (!file.isFile())
            return null;
        try {
            Object o = ObjUtils.objFromXml(file);
            Batch batch = o instanceof Job ? ((Job) o).getBatch() : (Batch) o;
            if (batch == null)
                return null;
            batch.setLocalFolder(folder);
            batch.persistHelper.applyTo(batch);
            return batch;
        } catch (IOException e) {
            throw new RuntimeException("Failed to read batch from " + file.getAbsolutePath(), e);
        }
    }

    @Override
    public String toString() {
        return name != null ? name : super.toString();
    }
}
