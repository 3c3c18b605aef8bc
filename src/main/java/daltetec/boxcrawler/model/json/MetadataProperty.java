/*
 * A mutable path/value pair whose value is an untyped Object, so readers must check its type.
 */
package daltetec.boxcrawler.model.json;

/**
 * One metadata value, keyed by its path ("/key").
 */
public class MetadataProperty {

	private String path;
	private Object value;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// A path "/a" with value 5 prints as "/a=5".
		return path + "=" + value;
	}
}
