/*
 * System-generated unicast notification with a text description, aimed at either one user or one
 * session depending on the constructor used. Subclasses reuse it for specific system events and
 * override the type.
 */
package scanclient.model.notification;

import scanclient.model.auth.User;

import scanserver.model.UserSession;

/**
 * System-generated notification carrying a description, targeted at a single user or session.
 */
public class SystemUserNotification extends UserNotification {
    
    private String description;
    
    protected SystemUserNotification() {
    }

    /**
     * Targets a user, which may cover several sessions of that user.
     */
    public SystemUserNotification(User user, String description) {
        super(NotificationScope.UNICAST);
        addTargetUser(user);
        this.description = description;
    }

    /**
     * Targets one session only.
     */
    public SystemUserNotification(UserSession ses, String description) {
        super(NotificationScope.UNICAST);
        addTargetSesion(ses);
        this.description = description;
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.SYSTEM_USER_NOTIFICATION;
    }

    public String getDescription() {
        return description;
    }

    @SuppressWarnings("unused")
    private void setDescription(String description) {
        this.description = description;
    }

    @Override
    public SystemUserNotification clone() {
        return (SystemUserNotification) super.clone();
    }
}
