/*
 * Holds the training data of a visual image class: a list of training images plus an optional
 * classification similarity. Callers add, remove and read images through accessors that recreate
 * the list when it has been set to null. Two copy paths exist, clone and backup, and both rebuild
 * the list so a copy never keeps this object's list. equalsWith compares the base fields, then the
 * similarity, then the images pair by pair.
 */
package daltetec.model.cognition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import scanclient.util.GUtil;

public class VisualImageClassParameters extends ImageClassParameters implements Cloneable {

	/**
	 * Allocated both here and in the constructor; setTrainImages can still store null, which the
	 * accessors below repair lazily.
	 */
	protected List<VisualTrainImage> trainImages = new ArrayList<>();

	public VisualImageClassParameters() {
		this.trainImages = new ArrayList<>();
	}

	public List<VisualTrainImage> getTrainImages() {

		// A null list is replaced with an empty one, so add, remove and clear work after
		// setTrainImages(null).
		if (this.trainImages == null) {

			this.trainImages = new ArrayList<>();
		}

		return this.trainImages;
	}

	public void setTrainImages(List<VisualTrainImage> trainImages) {

		this.trainImages = trainImages;
	}

	public void addTrainImage(VisualTrainImage trainImage) {

		getTrainImages().add(trainImage);
	}

	public boolean removeTrainImage(TrainImage trainImage) {

		return getTrainImages().remove(trainImage);
	}

	public void removeAllTrainImages() {

		getTrainImages().clear();
	}

	public VisualTrainImage getTrainImage(int i) {

		// Reads the field directly without the lazy replacement, so it relies on the list being
		// present; an index outside 0..size-1 throws from List.get.
		return this.trainImages.get(i);
	}

	@Override
	public boolean containsTrainData() {

		// Null and empty lists both count as having no training data.
		if (this.trainImages == null) {

			return false;

		} else if (trainImages.isEmpty()) {

			return false;

		} else {

			return true;
		}
	}

	@Override
	public VisualImageClassParameters clone(BiConsumer<TrainImage, TrainImage> imgPairConsumer) {

		VisualImageClassParameters imageParametersClone = (VisualImageClassParameters) super.clone();

		// A fresh list is assigned right after the base copy, so adding clones never touches this
		// object's list.
		imageParametersClone.trainImages = new ArrayList<>();

		getTrainImages().forEach(trainImage -> {

			VisualTrainImage trainImageClone = trainImage.clone();

			imageParametersClone.trainImages.add(trainImageClone);

			// The consumer gets each original and its clone in list order, so callers can map old
			// images to new ones; passing null skips this step.
			if (imgPairConsumer != null) {

				imgPairConsumer.accept(trainImage, trainImageClone);
			}
		});

		return imageParametersClone;
	}

	@Override
	public VisualImageClassParameters clone() {

		VisualImageClassParameters imageParametersClone = (VisualImageClassParameters) super.clone();
		imageParametersClone.trainImages = GUtil.clone(this.trainImages);
		return imageParametersClone;
	}

	@Override
	public VisualImageClassParameters backup() {

		VisualImageClassParameters imageParametersClone = (VisualImageClassParameters) super.backup();

		imageParametersClone.trainImages = GUtil.backup(this.trainImages);

		return imageParametersClone;
	}

	public static final String PARAM_CLASSIFICATION_SIMILARITY = "classificationSimilarity";

	// Similarity with which an image is to match other images of the image class it
	// is in for it to be classified as belonging to that class.
	// Null means classification similarity not defined for this image class.
	public Float classificationSimilarity = null;

	private Float getClassificationSimilarity() {
		return classificationSimilarity;
	}

	private void setClassificationSimilarity(Float classificationSimilarty) {
		this.classificationSimilarity = classificationSimilarty;
	}

	@Override
	public boolean equalsWith(ImageClassParameters other) {

		if (this == other)
			return true;
		if (!super.equalsWith(other))
			return false;

		VisualImageClassParameters vipOther = (VisualImageClassParameters) other;

		if (!Objects.equals(this.classificationSimilarity, vipOther.classificationSimilarity))
			return false;

		// Images are compared in order with VisualTrainImage.areEqual, so the same images in a
		// different order are not equal.
		if (!GUtil.listEquals(this.trainImages, vipOther.trainImages, VisualTrainImage::areEqual))
			return false;

		return true;
	}

}
