package scanclient.interop;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Settings of a job for an outside system the job exchanges batches with: the system's name, its
 * reference of the job and further named settings. The extra description is shown next to the
 * job name.
 */
public class JobInterop implements Serializable {
	private static final long serialVersionUID = 1L;

	private String systemName;
	private String externalJobRef;
	private Map<String, String> settings = new LinkedHashMap<>();

	public JobInterop() {
	}

	public JobInterop(String systemName, String externalJobRef) {
		this.systemName = systemName;
		this.externalJobRef = externalJobRef;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getExternalJobRef() {
		return externalJobRef;
	}

	public Map<String, String> getSettings() {
		return settings;
	}

	/**
	 * "system: reference", or whichever part is set; empty when neither is.
	 */
	public String getJobXtraDescr() {
		if (systemName == null || systemName.isEmpty())
			return externalJobRef != null ? externalJobRef : "";
		if (externalJobRef == null || externalJobRef.isEmpty())
			return systemName;
		return systemName + ": " + externalJobRef;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof JobInterop))
			return false;
		JobInterop o = (JobInterop) obj;
		return Objects.equals(systemName, o.systemName) && Objects.equals(externalJobRef, o.externalJobRef)
				&& Objects.equals(settings, o.settings);
	}

	@Override
	public int hashCode() {
		return Objects.hash(systemName, externalJobRef, settings);
	}
}
