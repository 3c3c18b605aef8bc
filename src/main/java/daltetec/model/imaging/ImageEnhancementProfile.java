/*
 * A named, versioned list of image operations. backup and clone each build a fresh operation list
 * on top of the superclass copy, so the copy never shares the list, or any operation in it, with
 * the original.
 */
package daltetec.model.imaging;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.AbstractVersionedEntity;

/**
 * A named, shared list of image operations that the image-enhancement step applies in order.
 */
@SuppressWarnings("serial")
public class ImageEnhancementProfile extends AbstractVersionedEntity {

	private String name;
	private String description;
	private List<ImageOperation> operations = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ImageOperation> getOperations() {
		return operations;
	}

	public void setOperations(List<ImageOperation> operations) {
		this.operations = operations;
	}

	public void addOperation(ImageOperation op) {
		operations.add(op);
	}

	@Override
	public ImageEnhancementProfile backup() {
		ImageEnhancementProfile b = (ImageEnhancementProfile) super.backup();
		// Replaces the list taken over from super.backup() so that adding or removing operations
		// on the backup leaves the original untouched.
		b.operations = new ArrayList<>();
		for (ImageOperation op : operations)
			b.operations.add(op.backup());
		return b;
	}

	@Override
	public ImageEnhancementProfile clone() {
		ImageEnhancementProfile c = (ImageEnhancementProfile) super.clone();
		// Same reason as in backup, but each operation is copied with clone() instead.
		c.operations = new ArrayList<>();
		for (ImageOperation op : operations)
			c.operations.add(op.clone());
		return c;
	}

	@Override
	public String toString() {
		// Returns null when no name has been set.
		return name;
	}
}
