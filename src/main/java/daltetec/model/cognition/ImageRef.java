package daltetec.model.cognition;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names the image file a training image was taken from. Immutable, so copies may share it.
 */
public final class ImageRef implements Serializable {

	private final String path;

	public ImageRef(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ImageRef && Objects.equals(path, ((ImageRef) obj).path);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(path);
	}

	@Override
	public String toString() {
		return "ImageRef{" + path + "}";
	}
}
