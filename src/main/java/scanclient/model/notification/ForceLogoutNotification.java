/*
 * Unicast notification forcing a logout, carrying a message that round-trips as a one-element
 * array serialized by ObjUtils.
 */
package scanclient.model.notification;

import scanclient.util.ObjUtils;

public class ForceLogoutNotification extends UserNotification {

    protected String message;

    protected ForceLogoutNotification() {
    }

    public ForceLogoutNotification(String msg) {
        super(NotificationScope.UNICAST);
        message = msg;
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.FORCE_LOGOUT;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected String getXmlInfo() {
        return ObjUtils.objToXml(new Object[]{message});
    }

    @Override
    protected void setXmlInfo(String xml) {
        Object[] arr = (Object[]) ObjUtils.objFromXml(xml);
        if (arr == null) {
            return;
        }
        // A null decode leaves the message as it was.
        message = (String) arr[0];
    }

    @Override
    public ForceLogoutNotification clone() {
        return (ForceLogoutNotification) super.clone();
    }
}
