/*
 * Reports that a job instance was published or unpublished, carrying the job id, instance id and
 * flag. They round-trip as a three-element array serialized by ObjUtils in the order job id,
 * instance id, published.
 */
package scanclient.model.notification;

import scanclient.util.ObjUtils;

/**
 * Notification that a job instance has been published or unpublished.
 */
public class JobPublishedNotification extends UserNotification {

    protected long jobInstanceId = 0;
    protected long jobId = 0;
    protected boolean published = false;

    protected JobPublishedNotification() {
    }

    public JobPublishedNotification(long jobId, long jobInstanceId, boolean published) {
        super(NotificationScope.UNICAST);
        this.jobId = jobId;
        this.jobInstanceId = jobInstanceId;
        this.published = published;
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.JOB_PUBLISHED;
    }

    @Override
    protected String getXmlInfo() {
        // Job id comes first, although the constructor takes it before the instance id too;
        // setXmlInfo reads the same positions.
        return ObjUtils.objToXml(new Object[]{jobId, jobInstanceId, published});
    }

    @Override
    protected void setXmlInfo(String xml) {
        Object[] arr = (Object[]) ObjUtils.objFromXml(xml);
        if (arr == null) {
            return;
        }
        // Ids are read as Number so any decoded numeric type works, but the flag must decode as
        // Boolean.
        jobId = ((Number)arr[0]).longValue();
        jobInstanceId = ((Number)arr[1]).longValue();
        published = ((Boolean) arr[2]);
    }

    public long getJobId() {
        return jobId;
    }

    public long getJobInstanceId() {
        return jobInstanceId;
    }

    public boolean isPublished() {
        return published;
    }

    @Override
    public JobPublishedNotification clone() {
        return (JobPublishedNotification) super.clone();
    }
}
