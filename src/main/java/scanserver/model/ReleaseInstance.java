package scanserver.model;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;

/**
 * Represents a ReleaseServer instance.
 */
public class ReleaseInstance extends ComponentInstance {

	private static final long serialVersionUID = 3042105794466847315L;
	
	/**
	 * 
	 * @param uuid UUID of the ReleaseServer instance.
	 * @param name Instance specific name.
	 * @param hostName Name of the releases host.
	 * @param homeDir Working directory of the ReleaseServer instance.
	 * @param versionInfo Version info of the ReleaseServer instance.
	 */
	public ReleaseInstance(String uuid, String name, String hostName, String homeDir, String versionInfo) {
		super();
		if(uuid==null || uuid.isEmpty()) {
			throw new IllegalArgumentException("ReleaseInstance cannot have null uuid");
		}
		this.uuid=uuid;
		this.name = name;
		this.hostName = hostName;
		try {
			InetAddress addr = InetAddress.getLocalHost();
			address = addr.getHostAddress();
		} catch (UnknownHostException ex) {
		}
		this.homeDir=homeDir;
		this.versionInfo=versionInfo;
		status = STATUS_UP;
		lastHeartbeat = new Timestamp(System.currentTimeMillis());
	}

	ReleaseInstance() {
	}

	@Override
	public String toString() {
		String str = getName();
		if(str == null) {
			str = getDescription();
		}
		if(str == null) {
			str = getUuid();
		}
		if(str == null) {
			str = super.toString();
		}
		return str;
	}

}
