package scanclient.model;

/**
 * An entity carrying an optimistic-locking version.
 */
public interface VersionedEntity {
	int getVersion();
}
