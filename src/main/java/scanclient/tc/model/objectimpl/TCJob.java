/*
 * Adapts a scan-client Job to the IJob model interface by reading each answer from the wrapped
 * job. Where the result is a model object, such as a batch, scan profile or index class, the
 * shared TCContext supplies the wrapper instead of the raw object. Collection results are copied
 * into fresh ArrayLists, so a caller who edits them does not change the job's own collections.
 * Batch creation is the only method that runs the context's modify check before it changes the
 * job.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IBatchClass;
import com.miriria.tc.model.object.IDocumentClass;
import com.miriria.tc.model.object.IFolderClass;
import com.miriria.tc.model.object.IJob;
import com.miriria.tc.model.object.IScanProfile;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.workflow.Workflow;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.model.index.IndexClass;

public class TCJob extends TCNode<Job> implements IJob {
    /**
     * Typed reference to the wrapped job, used by every delegating method in this class.
     */
    protected final Job job;

    public TCJob(Job j, TCContext ctx) {
        super(j, ctx);
        this.job = j;
    }

    public String getDescription() {
        return job.getDescription();
    }

    public String getTypeName() {
        return "Job";
    }

    public IBatch createBatch() {
        // The check runs before the job is touched, so no batch is created in a read-only context;
        // it is passed null rather than an existing node.
        ctx.modifyCheck(null, "Cannot create a batch in read-only context");
        Batch batch = job.createBatch();
        // The caller gets the context's wrapper for the new batch, not the raw Batch; the cast
        // throws ClassCastException if the context returns a node that is not an IBatch.
        return (IBatch) ctx.getTCNode(batch);
    }

    public List<String> getStatuses() {
        return new ArrayList<String>(job.getBatchStatuses());
    }

    public boolean isSupportEDocs() {
        return job.isSupportEDocs();
    }

    public boolean isPdfsAsImages() {
        return job.isPdfsAsImages();
    }

    public boolean isMsoAsImages() {
        return job.isMsoAsImages();
    }

    public List<IScanProfile> getAllowedScanProfiles() {
        List<IScanProfile> list = new ArrayList<IScanProfile>();
        // Each allowed profile is wrapped through the context, in the order the job returns them.
        for (ScanProfile prof : job.getAllowedScanProfiles()) {
            list.add(ctx.newTCScanProfile(prof));
        }
        return list;
    }

    public List<ImageColorMode> getAllowedImageModes() {
        return new ArrayList<ImageColorMode>(job.getAllowedImageModes());
    }

    public PageSideMode getAllowedPageSideMode() {
        return job.getAllowedPageSideMode();
    }

    public List<Integer> getAllowedResolutions() {
        return new ArrayList<Integer>(job.getAllowedResolutions());
    }

    public IBatchClass getBatchClass() {
        // Batch, folder and document classes all come from newTCIndexClass, and the cast at each
        // call site chooses the interface that caller expects.
        return (IBatchClass) ctx.newTCIndexClass(job.getBatchIndexClass());
    }

    public List<IFolderClass> getFolderClasses() {
        List<IFolderClass> ret = new ArrayList<IFolderClass>();
        for (IndexClass fc : job.getFolderClasses()) {
            ret.add((IFolderClass) ctx.newTCIndexClass(fc));
        }
        return ret;
    }

    public List<IDocumentClass> getDocumentClasses() {
        List<IDocumentClass> ret = new ArrayList<IDocumentClass>();
        for (IndexClass dc : job.getDocumentClasses()) {
            ret.add((IDocumentClass) ctx.newTCIndexClass(dc));
        }
        return ret;
    }

    public Workflow getWorkflow() {
        return job.getWorkflow();
    }

    public boolean isDecryptionAllowed() {
        return job.isDecryptionAllowed();
    }

    public BufferedImage getJobImage() {
        return job.giveJobPicture();
    }

    public void setInPlaceFileTypes(String[] fileTypes) {
        job.setInPlaceFileTypes(fileTypes);
    }
}
