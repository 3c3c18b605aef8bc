/*
 * Holds a classification step's name, its visual training parameters and its list of image
 * classes, and makes copies and comparisons of that whole set-up. Both duplicateInJob and backup
 * start from copy(), which clones the object shallowly and deep-copies the training parameters,
 * and then replace the shared image class list, by GUtil.clone or GUtil.backup respectively.
 * usesRecognitionProfile and equalsWith walk the image classes and hand each one to that class's
 * own method of the same name.
 */
package daltetec.model.cognition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import scanclient.model.Job;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.GUtil;

/**
 * The classification set-up of a classification step: the training parameters and the image
 * classes with their training images and feature zones.
 */
public class ClassificationProject implements Serializable, Cloneable {

	private String name;
	/**
	 * May be null, because the setter accepts null; copy() and equalsWith both handle that case.
	 */
	private VisualTrainingParameters trainingParameters = new VisualTrainingParameters();
	/**
	 * There is no setter, so callers add and remove image classes through the live list that the
	 * getter returns.
	 */
	private List<ImageClassParameters> imageClasses = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VisualTrainingParameters getTrainingParameters() {
		return trainingParameters;
	}

	public void setTrainingParameters(VisualTrainingParameters trainingParameters) {
		this.trainingParameters = trainingParameters;
	}

	public List<ImageClassParameters> getImageClasses() {
		return imageClasses;
	}

	/**
	 * A copy for another job. Recognition profiles are shared between jobs, so the copied zones
	 * keep referring to the same profiles.
	 */
	public ClassificationProject duplicateInJob(Job job) {
		ClassificationProject copy = copy();
		// super.clone() leaves the copy sharing this list with the original, so the list must be
		// replaced here; otherwise editing the copy's classes would change the original.
		copy.imageClasses = GUtil.clone(imageClasses);
		return copy;
	}

	public ClassificationProject backup() {
		ClassificationProject copy = copy();
		copy.imageClasses = GUtil.backup(imageClasses);
		return copy;
	}

	/**
	 * Shallow clone plus a separate copy of the training parameters; the caller still has to
	 * replace imageClasses.
	 */
	private ClassificationProject copy() {
		try {
			ClassificationProject copy = (ClassificationProject) super.clone();
			if (trainingParameters != null) {
				copy.trainingParameters = trainingParameters.clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable, so it is rethrown as an
			// unchecked exception.
			throw new RuntimeException(e);
		}
	}

	public boolean usesRecognitionProfile(RecognitionProfile profile) {
		// Stops at the first class whose feature zones refer to the profile; an empty class list
		// gives false.
		for (ImageClassParameters icp : imageClasses) {
			if (icp.usesRecognitionProfile(profile))
				return true;
		}
		return false;
	}

	public boolean equalsWith(ClassificationProject other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (!Objects.equals(this.name, other.name))
			return false;
		// Null training parameters count as equal only to null training parameters.
		if (this.trainingParameters == null ? other.trainingParameters != null
				: !this.trainingParameters.equalsWith(other.trainingParameters))
			return false;
		return GUtil.listEquals(this.imageClasses, other.imageClasses, ImageClassParameters::equalsWith);
	}
}
