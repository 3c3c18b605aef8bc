package daltetec.model.cognition;

import java.io.Serializable;
import java.util.Objects;

/**
 * A training image of an image class, referring to its image file.
 */
public class TrainImage implements Serializable, Cloneable {

	protected ImageRef imageRef;

	public TrainImage() {
	}

	public TrainImage(ImageRef imageRef) {
		this.imageRef = imageRef;
	}

	public ImageRef getImageRef() {
		return imageRef;
	}

	@Override
	public TrainImage clone() {
		try {
			// ImageRef is immutable, so the copy shares it.
			return (TrainImage) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public TrainImage backup() {
		return clone();
	}

	/**
	 * Requires the exact same class, so images of different kinds never compare equal.
	 */
	public boolean equalsWith(TrainImage other) {
		if (this == other)
			return true;
		if (other == null || getClass() != other.getClass())
			return false;
		return Objects.equals(this.imageRef, other.imageRef);
	}
}
