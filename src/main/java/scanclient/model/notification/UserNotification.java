/*
 * Models a notification aimed at user sessions and users, stamped with a creation time and a scope
 * that decides how its targets apply. Each concrete kind extends it and reports itself through
 * getType; the nested UserNotificationType enum ties each kind to its class and offers a reverse
 * lookup from class to kind. Targets live in two sets that callers fill with the add and remove
 * methods. setScope restricts the broadcast scopes to Announcement and empties the matching set,
 * and clone gives each copy its own sets so later edits to targets do not leak between copies.
 */
package scanclient.model.notification;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.auth.User;

import scanserver.model.UserSession;

public abstract class UserNotification extends AbstractUuidEntity {

	// attributes
	private Timestamp created;
	private NotificationScope scope;
	private String xmlInfo = null;
	/**
	 * Targets are kept in sets, so adding the same session or user twice leaves one entry, as
	 * decided by their equals and hashCode.
	 */
	private Set<UserSession> targetSessions = new HashSet<UserSession>();
	private Set<User> targetUsers = new HashSet<User>();

	/**
	 * Leaves created and scope unset, so they must be filled through the setters before
	 * getScopeStr is called.
	 */
	protected UserNotification() {
	}

	/**
	 * Goes through setScope so the broadcast check also applies here; created is set to the
	 * current time in milliseconds.
	 */
	protected UserNotification(NotificationScope scope) {
		setScope(scope);
		this.created = new Timestamp(System.currentTimeMillis());
	}

	public abstract UserNotificationType getType();

	public Timestamp getCreated() {
		return this.created;
	}

	public void setCreated(final Timestamp created) {
		this.created = created;
	}

	public void setScope(final NotificationScope scope) {
		// A broadcast scope is accepted only when this object is an Announcement; any other
		// subclass gets an IllegalArgumentException and keeps its old scope.
		if (scope == NotificationScope.SESSION_BROADCAST
				|| scope == NotificationScope.USER_BROADCAST) {
			if (!(this instanceof Announcement)) {
				throw new IllegalArgumentException("Broadcast can only be used on Announcements");
			}
		}
		this.scope = scope;
		// clear broadcast related fields when changing scope
		if (scope == NotificationScope.SESSION_BROADCAST) {
			targetSessions.clear();
		}
		if (scope == NotificationScope.USER_BROADCAST) {
			targetUsers.clear();
		}
	}

	public NotificationScope getScope() {
		return scope;
	}

	public String getScopeStr() {
		return scope.name();
	}

	private void setScopeStr(final String scopeStr) {
		// valueOf throws IllegalArgumentException for a string that is not a constant name, and
		// the value is assigned directly rather than through setScope.
		this.scope = NotificationScope.valueOf(scopeStr);
	}

	protected String getXmlInfo() {
		return null;
	}

	protected void setXmlInfo(final String xmlInfo) {
	}

	private Set<UserSession> getTargetSessions() {
		return targetSessions;
	}

	private void setTargetSessions(final Set<UserSession> targetSessions) {
		this.targetSessions = targetSessions;
	}

	private Set<User> getTargetUsers() {
		return targetUsers;
	}

	private void setTargetUsers(final Set<User> targetUsers) {
		this.targetUsers = targetUsers;
	}

	public void addTargetSesion(final UserSession session) {
		targetSessions.add(session);
	}

	public void removeTargetSesion(final UserSession session) {
		targetSessions.remove(session);
	}

	public void addTargetUser(final User user) {
		targetUsers.add(user);
	}

	public void removeTargetUser(final User user) {
		targetUsers.remove(user);
	}

	public boolean hasTargets() {
		// True when either set has at least one entry; false only when both are empty.
		return !(targetSessions.isEmpty() && targetUsers.isEmpty());
	}

	/**
	 * Scans the sessions one by one and compares their id strings, so two distinct UserSession
	 * objects that carry the same id both match.
	 */
	public boolean hasTargetSession(String sessionId) {
		for (UserSession session: targetSessions) {
			if (session.getSessionId().equals(sessionId)) {
				return true;
			}
		}
		return false;
	}

	public void removeAllTargets() {
		targetSessions.clear();
		targetUsers.clear();
	}

	@Override
	public UserNotification clone() {
		UserNotification copy = (UserNotification) super.clone();
		// The copy gets new sets holding the same elements, so adding or removing targets on one
		// object leaves the other unchanged, while the session and user objects themselves are
		// shared.
		copy.targetSessions = new HashSet<UserSession>(targetSessions);
		copy.targetUsers = new HashSet<User>(targetUsers);
		return copy;
	}

	public enum NotificationScope {
		UNICAST,
		SESSION_BROADCAST,
		USER_BROADCAST
	}

	public enum UserNotificationType {
		ANNOUNCEMENT(Announcement.class),
		JOB_PUBLISHED(JobPublishedNotification.class),
		NODE_DELETED_NOTIFICATION(BatchDeletedNotification.class),
		NODE_UNLOCKED_NOTIFICATION(BatchUnlockedNotification.class),
		GLOBAL_SCRIPT_UPDATE(GlobalScriptUpdateNotification.class),
		FORCE_LOGOUT(ForceLogoutNotification.class),
		PAGE_COUNT(PageCountNotification.class),
		SYSTEM_USER_NOTIFICATION(SystemUserNotification.class),
		SAME_USER_LOGIN_NOTIFICATION(SameUserLoginNotification.class),
		BATCH_MENU_UPDATE(BatchMenuUpdateNotification.class),
		DEBUG_UPLOAD_DATA(DebugUploadDataNotification.class);

		private Class<? extends UserNotification> value;
		/**
		 * Reverse map from concrete class to constant, filled once when the enum is initialised;
		 * each of the eleven constants names a different class, so each gets its own entry.
		 */
		private static Map<Class<? extends UserNotification>, UserNotificationType> lookup;

		static {
			lookup = new HashMap<>();
			for (UserNotificationType type : UserNotificationType.values())
				lookup.put(type.getValue(), type);
		}

		private UserNotificationType(Class<? extends UserNotification> value) {
			this.value = value;
		}

		public Class<? extends UserNotification> getValue() {
			return value;
		}

		/**
		 * Matches the exact class only, so a class that is not registered, including a subclass of
		 * a registered one, yields null.
		 */
		public static UserNotificationType get(Class<? extends UserNotification> key) {
			return lookup.get(key);
		}

		/**
		 * Returns the map's live value view, in hash order rather than declaration order.
		 */
		public static Collection<UserNotificationType> get() {
			return lookup.values();
		}

		public static Collection<Class<? extends UserNotification>> getKeys() {
			return lookup.keySet();
		}
	}
}
