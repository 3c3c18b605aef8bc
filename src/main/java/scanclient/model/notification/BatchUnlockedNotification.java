/*
 * Tells one session that a batch node was unlocked and whether it may be locked again. It adds the
 * relock flag as a second element after the node id in the serialized array.
 */
package scanclient.model.notification;

import scanclient.util.ObjUtils;

import scanserver.model.UserSession;

/**
 * Represents a batch unlock sent to a session, optionally allowing the batch to be locked again.
 */
public class BatchUnlockedNotification extends BatchNotification {

    /**
     * Defaults to true, which also holds when the serialized form has no flag.
     */
    protected boolean allowRelock = true;

    protected BatchUnlockedNotification() {
    }

    public BatchUnlockedNotification(long batchId, UserSession ses, boolean allowRelock) {
        super(batchId, ses);
        this.allowRelock = allowRelock;
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.NODE_UNLOCKED_NOTIFICATION;
    }

    public boolean isAllowRelock() {
        return allowRelock;
    }

    public void setAllowRelock(boolean allowRelock) {
        this.allowRelock = allowRelock;
    }

    @Override
    protected String getXmlInfo() {
        return ObjUtils.objToXml(new Object[]{getNodeId(), isAllowRelock()});
    }

    @Override
    protected void setXmlInfo(String xml) {
        Object[] arr = (Object[]) ObjUtils.objFromXml(xml);
        if (arr == null) {
            return;
        }
        setNodeId(((Number)arr[0]).longValue());
        // An array holding only the node id, as the base class writes it, leaves allowRelock at
        // its current value.
        if(arr.length <= 1) return;
        setAllowRelock((Boolean) arr[1]);
    }
}
