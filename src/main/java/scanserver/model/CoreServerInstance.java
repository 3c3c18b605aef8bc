package scanserver.model;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;

/**
 * Represents a ScanServer instance.
 */
public class CoreServerInstance extends ComponentInstance {

	/**
	 * Creates a ScanServer instance with given UUID. Initializes host name and address from the local host.
	 * @param uuid UUID of the component
	 * @throws UnknownHostException if the local host cannot be resolved
	 */
	public CoreServerInstance(String uuid, String homeDir, String versionInfo) throws UnknownHostException {
		if(uuid==null || uuid.isEmpty()) {
			throw new IllegalArgumentException("CoreServerInstance cannot have null uuid");
		}
		this.uuid=uuid;
		InetAddress addr = InetAddress.getLocalHost();
		hostName=addr.getHostName();
		address = addr.getHostAddress();
		name = hostName;
		this.homeDir=homeDir;
		this.versionInfo=versionInfo;
		
		status = STATUS_UP;
		lastHeartbeat = new Timestamp(System.currentTimeMillis());
	}


	protected CoreServerInstance() {}
}
