/*
 * Server-side record of one client session, whose identity is the session id alone. equals,
 * hashCode and toString ignore user, times and features, so two sessions with the same id are
 * equal even when every other field differs. The features a session uses share one int in which
 * each Feature owns one power-of-two bit: addFeatureUsed ORs a bit in and isUsingFeature tests
 * one. Every field has a setter, so setFeaturesUsed can replace the whole bit set at once.
 */
package scanserver.model;

import java.util.Date;
import java.util.Objects;

import scanclient.model.AbstractUniqueEntity;
import scanclient.model.auth.User;

/**
 * A logged-in client session on the server: who, from where, since when, the client features the
 * session uses (bit set of Feature) and the last contact. Sessions are identified by their session
 * id.
 */
public class UserSession extends AbstractUniqueEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Client features a session can use; each is one bit of featuresUsed.
	 */
	public enum Feature {
		/**
		 * The bit values are distinct powers of two, so features combine without overlap; a
		 * further constant needs the next unused power, 64, to stay separate.
		 */
		SCAN(1),
		INDEX(2),
		FILE_IMPORT(4),
		EMAIL_IMPORT(8),
		OFFLINE(16),
		BATCH_MANAGER(32);

		public final int bit;

		Feature(int bit) {
			this.bit = bit;
		}
	}

	private String sessionId;
	private User user;
	/**
	 * Creation time defaults to the moment the object is built, by either constructor.
	 */
	private Date created = new Date();
	private String userAddress;
	private Date lastContact;
	private int featuresUsed;
	private int version;
	private String osUserName;
	private String computerNetbiosName;
	private String computerName;
	private String offlineToken;

	public UserSession() {
	}

	public UserSession(String sessionId, User user) {
		this.sessionId = sessionId;
		this.user = user;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public Date getLastContact() {
		return lastContact;
	}

	public void setLastContact(Date lastContact) {
		this.lastContact = lastContact;
	}

	public int getFeaturesUsed() {
		return featuresUsed;
	}

	public void setFeaturesUsed(int featuresUsed) {
		this.featuresUsed = featuresUsed;
	}

	public void addFeatureUsed(Feature f) {
		// ORing is idempotent: adding SCAN twice leaves 1, and adding SCAN then OFFLINE gives 1 |
		// 16 = 17.
		featuresUsed |= f.bit;
	}

	public boolean isUsingFeature(Feature f) {
		// With featuresUsed 17, SCAN (1) and OFFLINE (16) test true, and INDEX (2) tests false
		// because 17 & 2 is 0.
		return (f.bit & featuresUsed) != 0;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getOsUserName() {
		return osUserName;
	}

	public void setOsUserName(String osUserName) {
		this.osUserName = osUserName;
	}

	public String getComputerNetbiosName() {
		return computerNetbiosName;
	}

	public void setComputerNetbiosName(String computerNetbiosName) {
		this.computerNetbiosName = computerNetbiosName;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public String getOfflineToken() {
		return offlineToken;
	}

	public void setOfflineToken(String offlineToken) {
		this.offlineToken = offlineToken;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UserSession && Objects.equals(sessionId, ((UserSession) obj).sessionId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(sessionId);
	}

	@Override
	public String toString() {
		// A null user leaves only the id, e.g. "abc" rather than "abc (user)"; a null id prints as
		// "null".
		return sessionId + (user != null ? " (" + user + ")" : "");
	}
}
