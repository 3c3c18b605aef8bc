package scanclient.comm;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.Batch;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.util.FileUtils;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

/**
 * Represents information about a task waiting to be uploaded.
 */
public class NodeUploadInfo extends AbstractVersionedEntity {
    
    private static Logger logger = LogManager.getLogger(NodeUploadInfo.class);

    public long nodeId;
    
    public String nodeUuid;
    
    public int processVersion;
    
    public long batchId;
    
    public int nodePriority;
    
    public boolean suspend;
    
    public Date submittedOn;
    
    public String submittedByUserUuid;
    
    public String submittedByUserSessionId;
    
    public String submittedAtName;
    
    public String submittedAtUuid;
    
    /**
     * Indicates if the current scan station user was authorized
     * to enter the batch contents/edit indexes directly into the server.
     */
    public boolean userAuthorized;
    
    public String originalFolderPath;
    
    public int uploadPriority = 0;
    
    public int attempts = 0;
    
    public Date lastAttempt = null;
    
    public String lastError = null;
    
    public boolean uploaded = false;
    
    public boolean permanentFailure = false;
    
    /**
     * Indicates that this task is active and therefore should not be uploaded by other threads e.g. after the
     * source file has been moved, but the destination is not created and not marked
     * as <code>uploaded = true</code> yet.
     */
    public boolean active = false;
    
    private transient File lockFile = null;
    private transient Pair<FileLock, RandomAccessFile> lock = null;
    private transient Runnable unlockCallback = null;
    
    
    public NodeUploadInfo() {
    }
    
    public NodeUploadInfo(Batch batch, boolean suspend, String submittedByUserUuid, String submittedByUserSessionId, String submittedAtName, String submittedAtUuid, boolean userAuthorized, String originalFolderPath) {
        this.nodeId = batch.getWorkNode().getId();
        this.nodeUuid = batch.getWorkNode().getUuid();
        this.processVersion = batch.getProcess() != null ? batch.getProcess().getVersion() : 0;
        this.batchId = batch.getId();
        this.nodePriority = batch.getWorkNode().getPriority();
        this.suspend = suspend;
        this.submittedOn = new Date();
        this.submittedByUserUuid = submittedByUserUuid;
        this.submittedByUserSessionId = submittedByUserSessionId;
        this.submittedAtName = submittedAtName;
        this.submittedAtUuid = submittedAtUuid;
        this.userAuthorized = userAuthorized;
        this.originalFolderPath = originalFolderPath;
    }
    
    /**
     * Factory method reading a <code>NodeUploadInfo</code> instance from a directory where the batch resides and
     * other information is stored in a file.
     * @param folder Directory of the batch
     * @param submittedAt Name of the place where the batch was submitted
     * @param submittedAtUuid UUID of the place where the batch was submitted
     * @return The upload information
     * @throws IOException 
     */
    public static NodeUploadInfo createFromDir(File folder, String submittedAt, String submittedAtUuid) throws IOException {
        File infoFile = new File(folder, "NodeUploadInfo.xml");
        // try to read the info XML first
        try {
            NodeUploadInfo ui = (NodeUploadInfo) ObjUtils.objFromXml(infoFile);
            ui.submittedAtUuid = submittedAtUuid;
            logger.info("Created NodeUploadInfo from file {}: uuid={} batchId={}, nodeId={}, nodeUuid={}, priority={}",
                    infoFile.getAbsolutePath(),
                    ui.getUuid(),
                    ui.getBatchId(),
                    ui.getNodeId(),
                    ui.getNodeUuid(),
                    ui.getNodePriority());
            return ui;
        } catch (Exception e) {
            logger.warn("Failed to read NodeUploadInfo from file {}: {}", infoFile.getAbsolutePath(), e.toString());
        }
        // read some information from the batch
        Batch batch = Batch.loadFromLocalFolder(folder.getAbsolutePath() + File.separator);
        if (batch == null) {
            throw new RuntimeException("Failed to load Batch from local folder " + folder.getAbsolutePath());
        }
        // create the upload task
        NodeUploadInfo ui = new NodeUploadInfo();
        EntityPropertySetters.setUuid(ui, folder.getName());
        ui.nodeId = batch.getWorkNode().getId();
        ui.nodeUuid = batch.getWorkNode().getUuid();
        ui.processVersion = batch.getProcess() != null ? batch.getProcess().getVersion() : 0;
        ui.batchId = batch.getId();
        ui.nodePriority = batch.getWorkNode().getPriority();
        ui.suspend = true;
        ui.submittedOn = new Date();
        ui.submittedByUserUuid = "";
        ui.submittedByUserSessionId = "";
        ui.submittedAtName = submittedAt;
        ui.submittedAtUuid = submittedAtUuid;
        ui.userAuthorized = false;
        ui.originalFolderPath = null;
        // persist the new info
        infoFile.delete();
        ObjUtils.objToXml(ui, infoFile);
        logger.info("Created NodeUploadInfo from directory {}: uuid={} batchId={}, nodeId={}, nodeUuid={}, priority={}",
                folder.getAbsolutePath(),
                ui.getUuid(),
                ui.getBatchId(),
                ui.getNodeId(),
                ui.getNodeUuid(),
                ui.getNodePriority());
        return ui;
    }
    
    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeUuid() {
        return nodeUuid;
    }

    public void setNodeUuid(String nodeUuid) {
        this.nodeUuid = nodeUuid;
    }

    public int getProcessVersion() {
        return processVersion;
    }

    public void setProcessVersion(int processVersion) {
        this.processVersion = processVersion;
    }

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public int getNodePriority() {
        return nodePriority;
    }

    public void setNodePriority(int nodePriority) {
        this.nodePriority = nodePriority;
    }

    public boolean isSuspend() {
        return suspend;
    }

    public void setSuspend(boolean suspend) {
        this.suspend = suspend;
    }

    public Date getSubmittedOn() {
        return submittedOn;
    }

    public void setSubmittedOn(Date submittedOn) {
        this.submittedOn = submittedOn;
    }

    public String getSubmittedByUserUuid() {
        return submittedByUserUuid;
    }

    public void setSubmittedByUserUuid(String submittedByUserUuid) {
        this.submittedByUserUuid = submittedByUserUuid;
    }

    public String getSubmittedByUserSessionId() {
        return submittedByUserSessionId;
    }

    public void setSubmittedByUserSessionId(String submittedByUserSessionId) {
        this.submittedByUserSessionId = submittedByUserSessionId;
    }

    public String getSubmittedAtName() {
        return submittedAtName;
    }

    public void setSubmittedAtName(String submittedAtName) {
        this.submittedAtName = submittedAtName;
    }

    public String getSubmittedAtUuid() {
        return submittedAtUuid;
    }

    public void setSubmittedAtUuid(String submittedAtUuid) {
        this.submittedAtUuid = submittedAtUuid;
    }

    public int getUploadPriority() {
        return uploadPriority;
    }

    public void setUploadPriority(int uploadPriority) {
        this.uploadPriority = uploadPriority;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public Date getLastAttempt() {
        return lastAttempt;
    }

    public void setLastAttempt(Date lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }
    
    public void setLastError(Throwable e) {
        if (e == null) {
            this.lastError = null;
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        this.lastError = sw.toString();
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isPermanentFailure() {
        return permanentFailure;
    }

    public void setPermanentFailure(boolean permanentFailure) {
        this.permanentFailure = permanentFailure;
    }
    
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isUserAuthorized() {
        return userAuthorized;
    }

    public void setUserAuthorized(boolean userAuthorized) {
        this.userAuthorized = userAuthorized;
    }

    public String getOriginalFolderPath() {
        return originalFolderPath;
    }

    public void setOriginalFolderPath(String originalFolderPath) {
        this.originalFolderPath = originalFolderPath;
    }
    
    /**
     * Try to acquire a lock for this upload task, managed by the folder where the
     * source batch resides.
     * @param batchFolder Folder containing the batch directory
     * @param unlockCallback Callback called when this method returns false or when unlockFile() will be called.
     *                       It is also called if this method throws an exception.
     * @return Indication if the lock could be acquired
     */
    public boolean lockFile(File batchFolder, Runnable unlockCallback) {
        try {
            this.unlockCallback = unlockCallback;
            // acquire an exclusive lock on a lock file
            lockFile = new File(batchFolder.getAbsoluteFile() + ".lock");
            lock = FileUtils.tryLockFile(lockFile);
            if (lock != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Acquired exclusive lock on file " + lockFile.getAbsolutePath());
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Failed to get exclusive lock on file " + lockFile.getAbsolutePath());
                }
                // call the lock failure callback
                unlockCallback.run();
            }
            return lock != null;
        } catch (Exception e) {
            // ensure the callback is called on failure
            unlockCallback.run();
            throw e;
        }
    }
    
    public void unlockFile() {
        final boolean held = lock != null;
        if (lock != null) {
            FileUtils.unlockFile(lock);
            lock = null;
        }
        if (unlockCallback != null) {
            unlockCallback.run();
            unlockCallback = null;
        }
        if (lockFile != null) {
            // now try to delete the lock file, only if this one held it - if it succeeds or not is not important
            if (held) {
                boolean deleted = lockFile.delete();
                if (logger.isDebugEnabled()) logger.debug(String.format("Lock file %s %s deleted", lockFile.getAbsolutePath(), deleted ? "was" : "was not"));
            }
            lockFile = null;
        }
    }
    

}
