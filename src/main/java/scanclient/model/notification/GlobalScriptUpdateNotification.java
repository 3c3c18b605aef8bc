/*
 * Unicast notification with no payload whose GLOBAL_SCRIPT_UPDATE type signals a change; clone
 * narrows the return type.
 */
package scanclient.model.notification;

public class GlobalScriptUpdateNotification extends UserNotification {
    
    public GlobalScriptUpdateNotification() {
        super(NotificationScope.UNICAST);
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.GLOBAL_SCRIPT_UPDATE;
    }
    
    @Override
    public GlobalScriptUpdateNotification clone() {
        return (GlobalScriptUpdateNotification) super.clone();
    }
}
