package scanclient.model.uuid;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Time-based (version 1, RFC 4122) UUIDs. The node id is a random multicast address chosen once
 * per process, the clock sequence is random at start and the timestamp never repeats within the
 * process.
 */
public final class GUID {
	/** 100-ns intervals between 1582-10-15 and 1970-01-01 */
	private static final long GREGORIAN_OFFSET = 0x01B21DD213814000L;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long NODE = (RANDOM.nextLong() & 0xFFFFFFFFFFFFL) | 0x010000000000L;
	private static final int CLOCK_SEQ = RANDOM.nextInt(0x4000);
	private static long lastTimestamp = 0;

	private final UUID uuid;

	private GUID(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * A new time-based UUID.
	 */
	public static GUID v1() {
		long ts = nextTimestamp();
		long msb = (ts << 32)                       // time_low
				| ((ts >>> 16) & 0xFFFF0000L)       // time_mid
				| 0x1000L                           // version 1
				| ((ts >>> 48) & 0x0FFFL);          // time_hi
		long lsb = 0x8000000000000000L              // IETF variant
				| ((long) CLOCK_SEQ << 48)
				| NODE;
		return new GUID(new UUID(msb, lsb));
	}

	private static synchronized long nextTimestamp() {
		long ts = System.currentTimeMillis() * 10000L + GREGORIAN_OFFSET;
		if (ts <= lastTimestamp)
			ts = lastTimestamp + 1;
		lastTimestamp = ts;
		return ts;
	}

	public UUID toUUID() {
		return uuid;
	}

	@Override
	public String toString() {
		return uuid.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GUID && uuid.equals(((GUID) obj).uuid);
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}
}
