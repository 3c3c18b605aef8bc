package scanclient.model;

/**
 * An entity identified by a uuid string.
 */
public interface UuidEntity {
	String getUuid();
}
