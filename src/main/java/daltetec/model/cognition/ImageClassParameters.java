package daltetec.model.cognition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import scanclient.model.index.FeatureZone;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.GUtil;

/**
 * Training parameters of one image (page) class: its class id and the feature zones (keyword,
 * barcode) that confirm a page of the class. Subclasses hold the training images.
 */
public abstract class ImageClassParameters implements Serializable, Cloneable {

	protected String clsId;
	protected List<FeatureZone> featureZones = new ArrayList<>();

	public String getClsId() {
		return clsId;
	}

	public void setClsId(String clsId) {
		this.clsId = clsId;
	}

	public List<FeatureZone> getFeatureZones() {
		if (featureZones == null) {
			featureZones = new ArrayList<>();
		}
		return featureZones;
	}

	public abstract boolean containsTrainData();

	/**
	 * Like clone(), passing each original training image and its copy to imgPairConsumer.
	 */
	public abstract ImageClassParameters clone(BiConsumer<TrainImage, TrainImage> imgPairConsumer);

	@Override
	public ImageClassParameters clone() {
		try {
			ImageClassParameters copy = (ImageClassParameters) super.clone();
			copy.featureZones = GUtil.clone(featureZones);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageClassParameters backup() {
		try {
			ImageClassParameters copy = (ImageClassParameters) super.clone();
			copy.featureZones = GUtil.backup(featureZones);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean usesRecognitionProfile(RecognitionProfile profile) {
		for (FeatureZone zone : getFeatureZones()) {
			if (zone.getRecognitionProfile() != null && zone.getRecognitionProfile().equals(profile))
				return true;
		}
		return false;
	}

	/**
	 * Compares the fields of this class only; subclasses compare theirs.
	 */
	public boolean equalsWith(ImageClassParameters other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (!Objects.equals(this.clsId, other.clsId))
			return false;
		return GUtil.listEquals(this.featureZones, other.featureZones, FeatureZone::areEqual);
	}
}
