/*
 * Records one user's OK or remind-me-later response to an announcement, stamped with the time it
 * was made. Equality and hashing use only the announcement and the user, so two responses by the
 * same user to the same announcement count as equal whatever their type or time, and a hash set
 * holds at most one of them.
 */
package scanclient.model.notification;

import java.io.Serializable;
import java.sql.Timestamp;

import scanclient.model.auth.User;

public class AnnouncementResponse implements Serializable {
    
    private Announcement announcement = null;
    private User user = null;
    private ResponseType response;
    private Timestamp responseTime = null;

    public enum ResponseType {
        OK, REMIND_ME_LATER
    }

    protected AnnouncementResponse() {
    }

    public AnnouncementResponse(Announcement announcement, User user, ResponseType response) {
        this.announcement = announcement;
        this.user = user;
        this.response = response;
        // Response time comes from the system clock when the object is built.
        responseTime = new Timestamp(System.currentTimeMillis());
    }

    public Announcement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(Announcement announcement) {
        this.announcement = announcement;
    }

    public User getUser() {
        return user;
    }

    @SuppressWarnings("unused")
    private void setUser(User user) {
        this.user = user;
    }

    public ResponseType getResponse() {
        return response;
    }

    public void setResponse(ResponseType response) {
        this.response = response;
    }
    
    /**
     * The response is also exposed as its constant name; a null response throws
     * NullPointerException here.
     */
    public String getResponseStr() {
        return response.name();
    }
    
    @SuppressWarnings("unused")
    private void setResponseStr(String v) {
        // Throws IllegalArgumentException for a name that is not OK or REMIND_ME_LATER.
        response = ResponseType.valueOf(v);
    }

    public Timestamp getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Timestamp responseTime) {
        this.responseTime = responseTime;
    }

    @Override
    public final boolean equals(Object obj) {
        // A wrong type fails the cast, and a null argument or a null user or announcement raises
        // NullPointerException; both are caught and give false.
        try {
            AnnouncementResponse obj2 = (AnnouncementResponse)obj;
            if(!user.equals(obj2.user)) return false;
            if(!announcement.equals(obj2.announcement)) return false;
            return true;
        }
        catch(Exception e) {
            // wrong type or missing user/announcement: not equal
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Seeds with 7 and folds in each field times 83, counting a null field as 0, so equal
        // pairs hash alike.
        int ret = 7;
        ret = 83*ret + (announcement != null ? announcement.hashCode() : 0); 
        ret = 83*ret + (user != null ? user.hashCode() : 0);
        return ret;
    }
}
