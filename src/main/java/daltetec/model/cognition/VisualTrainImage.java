/*
 * Extends a training image with a list of rectangular zones on that image. The zones accessor
 * creates an empty list when the field is null, and hasZones tests that list. clone and backup
 * both give the copy its own list of new rectangles, so editing zones on one copy leaves the other
 * unchanged. Equality adds a zone-list comparison to the base comparison.
 */
package daltetec.model.cognition;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import scanclient.util.GUtil;

public class VisualTrainImage extends TrainImage implements Cloneable {

	public VisualTrainImage() {
	}

	public VisualTrainImage(ImageRef imageRef) {
		super(imageRef);
	}

	public List<Rectangle2D> getZones() {

		if (this.zones == null) {

			this.zones = new ArrayList<>();
		}

		return zones;
	}

	public void setZones(List<Rectangle2D> zones) {
		this.zones = zones;
	}

	public boolean hasZones() {
		return !getZones().isEmpty();
	}

	protected List<Rectangle2D> zones = new ArrayList<>();

	@Override
	public VisualTrainImage clone() {

		VisualTrainImage trainImageClone = (VisualTrainImage) super.clone();

		trainImageClone.zones = new ArrayList<>();

		// getBounds2D builds a new rectangle with the same bounds, so the clone holds no shared
		// Rectangle2D objects.
		this.getZones().forEach(r -> trainImageClone.zones.add(r.getBounds2D()));

		return trainImageClone;
	}

	@Override
	public VisualTrainImage backup() {

		VisualTrainImage trainImageClone = (VisualTrainImage) super.backup();

		trainImageClone.zones = new ArrayList<>(getZones().size());

		// getZones() on the line above has already replaced a null field, so iterating the field
		// directly is safe here.
		for (Rectangle2D z : this.zones) {

			trainImageClone.zones.add(z.getBounds2D());
		}

		return trainImageClone;
	}

	@Override
	public boolean equalsWith(TrainImage other) {

		if (this == other)
			return true;

		if (!super.equalsWith(other))
			return false;

		VisualTrainImage vtiOther = (VisualTrainImage) other;

		if (!GUtil.listEquals(this.zones, vtiOther.zones))
			return false;

		return true;
	}

	public static boolean areEqual(VisualTrainImage trainImageA, VisualTrainImage trainImageB) {
		// Two identical references, including two nulls, are equal; a null first argument with a
		// non-null second one gives false.
		return trainImageA == trainImageB || (trainImageA != null && trainImageA.equalsWith(trainImageB));
	}

}
