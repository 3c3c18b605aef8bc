package scanclient.model.notification;

import scanserver.model.UserSession;

/**
 * This class represents a batch-has-been-deleted notification object, sent to a single session.
 */
public class BatchDeletedNotification extends BatchNotification {

    /**
     * Leaves nodeId at 0 with no target session.
     */
    protected BatchDeletedNotification() {
    }

    public BatchDeletedNotification(long batchId, UserSession ses) {
        super(batchId, ses);
    }

    @Override
    public UserNotificationType getType() {
        // Uses the shared NODE_DELETED_NOTIFICATION type.
        return UserNotificationType.NODE_DELETED_NOTIFICATION;
    }
}
