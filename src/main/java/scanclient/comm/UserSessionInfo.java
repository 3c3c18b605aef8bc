package scanclient.comm;

import java.io.Serializable;
import java.util.Date;

import scanclient.model.auth.User;

import scanserver.model.UserSession;

/**
 * Class to be sent to the server - simple copy of the UserSession, but this one is {@link Serializable}
 * so that it may be sent in a Hessian call.
 * <p>No business logic etc. here - just a struct containing public fields :-)
 */
public class UserSessionInfo implements Cloneable, Serializable {

    public long id;

    public String sessionId;

    public User user;

    public Date created;

    public String userAddress;

    public Date lastContact;

    public int featuresUsed;
    
    public int version;
    
    /**
     * OS user name that has launched ScanStation.
     */
    public String osUserName;
    
    /**
     * Net-bios name of the computer from which the session was authenticated.
     */
    public String computerNetbiosName;
    
    /**
     * Reverse host name of the computer.
     */
    public String computerName;
    
    /**
     * The token used for offline password authentication.
     */
    public String offlineToken;
    
    public UserSessionInfo() {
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

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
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

    public String getOsUserName() {
        return osUserName;
    }

    public void setOsUserName(String osUserName) {
        this.osUserName = osUserName;
    }

    public int getFeaturesUsed() {
        return featuresUsed;
    }

    public void setFeaturesUsed(int featuresUsed) {
        this.featuresUsed = featuresUsed;
    }
    
    public boolean isUsingFeature(UserSession.Feature f) {
        return (f.bit & this.featuresUsed) != 0;
    }

    public String getOfflineToken() {
        return offlineToken;
    }

    public void setOfflineToken(String offlineToken) {
        this.offlineToken = offlineToken;
    }
    
}
