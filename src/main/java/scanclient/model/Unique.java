package scanclient.model;

/**
 * An entity with a numeric (database) id; 0 means not saved yet.
 */
public interface Unique {
	long getId();
}
