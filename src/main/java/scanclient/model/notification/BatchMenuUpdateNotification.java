/*
 * Unicast notification with no payload; its BATCH_MENU_UPDATE type alone carries the message.
 */
package scanclient.model.notification;

public class BatchMenuUpdateNotification extends UserNotification {
    
    public BatchMenuUpdateNotification() {
        super(NotificationScope.UNICAST);
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.BATCH_MENU_UPDATE;
    }
}
