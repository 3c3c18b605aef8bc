package scanserver.model;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import scanclient.model.AbstractUniqueEntity;

/**
 * Base class of running component instances reporting their state by heart beat.
 */
abstract public class ComponentInstance extends AbstractUniqueEntity {

	/**
	 * Component instance reported to be up.
	 */
	public static final String STATUS_UP = "UP";
	
	/**
	 * Component instance reported to be down.
	 */
	public static final String STATUS_DOWN = "DOWN";
	
	private static final long serialVersionUID = -62839555975954241L;
	
	/**
	 * UUID of the instance.
	 */
	@Getter @Setter(AccessLevel.PRIVATE)
	protected String uuid;

	@Getter @Setter
	protected String name;

	@Getter @Setter
	protected String description;
	
	/**
	 * Name of the host where the instance runs.
	 */
	@Getter @Setter
	protected String hostName;

	/**
	 * Home directory under which the instance runs.
	 */
	@Getter @Setter
	protected String homeDir;

	/**
	 * Version info.
	 */
	@Getter @Setter
	protected String versionInfo;
	
	/**
	 * IP address of the instance.
	 */
	@Getter @Setter
	protected String address;

	/**
	 * Status of the instance. {@link #STATUS_UP} or {@link #STATUS_DOWN}.
	 */
	@Getter @Setter
	protected String status;	
	
	/**
	 * Date and time of the last heart beat of the component instance.
	 */
	@Getter @Setter
	protected Timestamp lastHeartbeat;
	
	
	public ComponentInstance(String name, String description, String uuid, String hostName, String homeDir, String versionInfo) {
		super();
		this.name = name;
		this.description = description;
		this.uuid = uuid;
		this.hostName = hostName;
		this.homeDir = homeDir;
		this.versionInfo = versionInfo;
	}

	protected ComponentInstance() {}

	public String detailsString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
		return String.format("%s[id=%d, uuid=%s, name=%s, description=%s, hostName=%s, address=%s, homeDir=%s, version=%s, status=%s, lastHeartBeat=%s]",
				this.getClass().getSimpleName(), getId(), uuid, name, description, hostName, address, homeDir, versionInfo, status,
				lastHeartbeat != null ? dateFormat.format(lastHeartbeat) : "null");
	}

}
