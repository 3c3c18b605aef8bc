/*
 * Records one named license entry, identified by name and system ID, with its creation time and a
 * snapshot of the user who last used it. Equality and hashing use only the identifying fields, and
 * getCopy duplicates an entry.
 */
package daltetec.licensing;

import java.io.Serializable;

import scanclient.model.auth.User;

public class NamedLicenseEntry implements Serializable, Cloneable {
	private static final long serialVersionUID = -2987308199513799087L;
	private final String name;
	private final String description;
	private final String systemId;
	private final long createdAt;
	private long lastUserId;
	private UserInfo lastUser;

	public NamedLicenseEntry(String name, String description, String systemId, long createdAt) {
		this.name = name;
		this.description = description;
		this.systemId = systemId;
		this.createdAt = createdAt;
	}

	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getSystemId() {
		return systemId;
	}
	public long getCreatedAt() {
		return createdAt;
	}
	public long getLastUserId() {
		return lastUserId;
	}
	public void setLastUserId(long lastUserId) {
		this.lastUserId = lastUserId;
	}
	public UserInfo getLastUser() {
		return lastUser;
	}
	public void setLastUser(User user) {
		// Copies the user's fields at call time, so later changes to the User object don't show
		// here. lastUserId is set separately and is not updated by this call.
		this.lastUser = new UserInfo(user);
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// Only name and systemId feed the hash, matching equals. The description, createdAt and
		// last-user fields don't affect equality.
		hash = 79 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 79 * hash + (this.systemId != null ? this.systemId.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final NamedLicenseEntry other = (NamedLicenseEntry) obj;
		if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
			return false;
		}
		if ((this.systemId == null) ? (other.systemId != null) : !this.systemId.equals(other.systemId)) {
			return false;
		}
		return true;
	}

	public NamedLicenseEntry getCopy() {
		try {
			// Object.clone makes a shallow copy, so both entries share the same UserInfo instance.
			// Its fields are final, so neither entry can change it through the shared reference.
			return (NamedLicenseEntry) super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Nested classes
	
	public static class UserInfo implements Serializable {

		private static final long serialVersionUID = 6435167289787381496L;

		public final String authenticator;
		public final String userName;
		public final String name;
		public final String description;
		public final String email;
		public final boolean active;
		public final boolean deleted;

		private UserInfo(User user) {
			this.authenticator = user.getAuthenticator();
			this.userName = user.getUserName();
			this.name = user.getName();
			this.description = user.getDescription();
			this.email = user.getEmail();
			this.active = user.isActive();
			this.deleted = user.isDeleted();
		}
	}
}
