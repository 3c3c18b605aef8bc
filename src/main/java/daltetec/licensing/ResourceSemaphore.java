/*
 * Keeps a global registry that maps license attributes to semaphore implementations, which hand
 * out permits per client ID and metadata. Registering again for an equal attribute, compared by
 * ID, replaces the earlier semaphore. getForAttribute returns null when none was registered.
 */
package daltetec.licensing;

import java.util.HashMap;
import java.util.Map;

public abstract class ResourceSemaphore {

	private static final Map<LicenseAttribute, ResourceSemaphore> semaphoreMap = new HashMap<LicenseAttribute, ResourceSemaphore>();

	public static void registerForAttribute(LicenseAttribute licenseAttribute,
			ResourceSemaphore semaphore) {
		semaphoreMap.put(licenseAttribute, semaphore);
	}

	public static ResourceSemaphore getForAttribute(LicenseAttribute licenseAttribute) {
		return semaphoreMap.get(licenseAttribute);
	}

	public abstract boolean tryAcquire(String clientId, String metadata, int permits);

	public abstract void acquire(String clientId, String metadata, int permits);

	public abstract void cancelAcquire(String clientId, String metadata);

	public abstract void renew(String clientId, String metadata, int renewPeriodSeconds);

	public abstract void release(String clientId, String metadata);
	
	public abstract int availablePermits(String metadata) throws UnsupportedOperationException;
}
