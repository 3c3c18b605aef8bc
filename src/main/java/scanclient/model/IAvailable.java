package scanclient.model;

/**
 * An entity that can be switched available / unavailable.
 */
public interface IAvailable {
	boolean isAvailable();

	void setAvailable(boolean available);
}
