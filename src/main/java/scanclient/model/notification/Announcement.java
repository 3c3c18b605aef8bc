/*
 * Models an announcement shown to users, holding subject, body, priority, a time window, a display
 * type, the creator and a set of target groups on top of the UserNotification base. The public
 * constructor makes it unicast and opens the window at the creation time from the superclass. The
 * group set is kept in step with the inherited targeting: clearing targets and switching to
 * USER_BROADCAST both empty it, and clone gives the copy its own set.
 */
package scanclient.model.notification;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import scanclient.model.IDeletable;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.util.translate.Translator;

public class Announcement extends UserNotification implements IDeletable {

    private String subject = "";
    private String body = "";
    private int priority = 0;
    private boolean deleted = false;
    private Timestamp startTime = null;
    private Timestamp endTime = null;
    private DisplayType displayType = null;
    private User creator = null;
    private Set<Group> targetGroups = new HashSet<Group>();

    public enum DisplayType {
        EVERY_LOGIN,
        DAILY_LOGIN,
        SINGLE_LOGIN;
        
        /**
         * Shared by every constant; while it is null, toString falls back to the constant's name.
         */
        public static Translator translator = null;
        
        @Override
        public String toString() {
            if(translator == null) return super.toString();
            else return translator.enumToString(this);
        }
    }

    /**
     * Leaves displayType, creator and startTime null.
     */
    protected Announcement() {
    }

    public Announcement(DisplayType displayType, User creator) {
        super(UserNotification.NotificationScope.UNICAST);
        priority = 0;
        deleted = false;
        // The window starts at the instant the superclass recorded as creation; setStartTime
        // rejects null, so startTime stays non-null after this constructor.
        startTime = getCreated();
        this.displayType = displayType;
        this.creator = creator;
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.ANNOUNCEMENT;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        if(startTime == null) throw new IllegalArgumentException("Announcement cannot have null start time");
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    /**
     * Display type is read and written as its constant name; this throws NullPointerException
     * while displayType is null.
     */
    private String getDisplayTypeStr() {
        return displayType.name();
    }

    @SuppressWarnings("unused")
    private void setDisplayTypeStr(String v) {
        // valueOf throws IllegalArgumentException for a name that matches no constant.
        this.displayType = DisplayType.valueOf(v);
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    /**
     * Returns the live set, so changes made by callers act on this announcement directly.
     */
    public Set<Group> getTargetGroups() {
        return targetGroups;
    }

    private void setTargetGroups(Set<Group> targetGroups) {
        this.targetGroups = targetGroups;
    }

    public void addTargetGroup(Group group) {
        this.targetGroups.add(group);
    }

    @Override
    public void removeAllTargets() {
        super.removeAllTargets();
        this.targetGroups.clear();
    }

    @Override
    public void setScope(NotificationScope scope) {
        super.setScope(scope);
        // Only USER_BROADCAST drops the group targets; any other scope keeps them.
        if(scope == NotificationScope.USER_BROADCAST) targetGroups.clear();
    }

    @Override
    public Announcement clone() {
        Announcement copy = (Announcement) super.clone();
        // super.clone copies field references, so without a new set the copy and original would
        // share one group set.
        copy.targetGroups = new HashSet<Group>(targetGroups);
        return copy;
    }
}
