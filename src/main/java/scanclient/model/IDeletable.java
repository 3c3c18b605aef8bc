package scanclient.model;

/**
 * An entity that is marked deleted instead of being removed.
 */
public interface IDeletable {
	boolean isDeleted();

	void setDeleted(boolean deleted);
}
