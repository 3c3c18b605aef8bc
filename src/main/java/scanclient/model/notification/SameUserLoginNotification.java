package scanclient.model.notification;

import scanclient.model.auth.User;

/**
 * This notification is sent out when the same user has just logged-in elsewhere in which case we force-logout
 * old session.
 */
public class SameUserLoginNotification extends SystemUserNotification {

    /**
     * Also embedded in the description, but kept separately so it can be read without parsing that
     * text.
     */
    private String otherUserInfo;

    protected SameUserLoginNotification() {
    }

    public SameUserLoginNotification(User target, String otherUserInfo) {
        // Targets the user, so every session of that user receives the notification.
        super(target, "Force-logout by another person logging-in with this User and information [" + otherUserInfo + "]");
        this.otherUserInfo = otherUserInfo;
    }

    public String getOtherUserInfo() {
        return otherUserInfo;
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.SAME_USER_LOGIN_NOTIFICATION;
    }

    @SuppressWarnings("unused")
    private void setOtherUserInfo(String otherUserInfo) {
        this.otherUserInfo = otherUserInfo;
    }

    @Override
    public SameUserLoginNotification clone() {
        return (SameUserLoginNotification) super.clone();
    }
}
