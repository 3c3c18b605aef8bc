package scanclient.model;

import com.miriria.tc.model.object.BarcodeType;

import java.util.Date;

/**
 * Separates batches: a sheet with the patch code of patchType ends the current batch and starts a
 * new batch of the same job; the sheet itself is dropped. When a job-info barcode type is set, the
 * value of such a barcode on the sheet is stored as the property JOB_INFO_PROPERTY of the new
 * batch. Only the barcodes already known on the page are used.
 */
public class BatchSeparation extends Separation {
    private static final long serialVersionUID = 1L;

    public static final String JOB_INFO_PROPERTY = "JobInfo";

    private BarcodeType patchType = BarcodeType.PatchT;
    private BarcodeType jobInfoBarcodeType;

    public BatchSeparation() {
        setDeletePage(true);
    }

    public BarcodeType getPatchType() {
        return patchType;
    }

    public void setPatchType(BarcodeType patchType) {
        this.patchType = patchType;
    }

    public BarcodeType getJobInfoBarcodeType() {
        return jobInfoBarcodeType;
    }

    public void setJobInfoBarcodeType(BarcodeType jobInfoBarcodeType) {
        this.jobInfoBarcodeType = jobInfoBarcodeType;
    }

    @Override
    public boolean isSeparationAllowed(Batch batch) {
        return batch.getWorkNode() == batch && batch.getJob() != null;
    }

    @Override
    public boolean newPage(Batch batch, Page scannedObj) {
        deleteLastPage = false;
        boolean patch = false;
        String jobInfo = null;
        for (BarcodeData bd : scannedObj.getBarcodeDataSorted()) {
            if (bd.getType() == patchType)
                patch = true;
            else if (jobInfo == null && jobInfoBarcodeType != null && bd.getType() == jobInfoBarcodeType)
                jobInfo = bd.getValue();
        }
        if (!patch || !isSeparationAllowed(batch))
            return false;
        Job job = batch.getJob();
        Batch newBatch = new Batch();
        newBatch.changeIndexClass(batch.getIndexClass());
        newBatch.initClientRelatedVars();
        newBatch.setName(job.createUniqueBatchName());
        newBatch.setJobId(batch.getJobId());
        newBatch.setCreatedBy(batch.getCreatedBy());
        newBatch.setCreateDate(new Date());
        if (jobInfo != null)
            newBatch.getProperties().put(JOB_INFO_PROPERTY, jobInfo);
        job.add(newBatch);
        job.createDefaultEmptyNodes(newBatch);
        deleteLastPage = isDeletePage();
        return true;
    }

    @Override
    public boolean equalsWithSeparation(Separation other) {
        if (!super.equalsWithSeparation(other))
            return false;
        BatchSeparation o = (BatchSeparation) other;
        return patchType == o.patchType && jobInfoBarcodeType == o.jobInfoBarcodeType;
    }
}
