/*
 * Holds four training settings: group match similarity, minimum accuracy, DPI independence and
 * shift compensation, each with a default. A copy constructor and clone both copy all four.
 * Because every field is a primitive, the shallow Object.clone is already a full copy. equalsWith
 * compares the exact class and then each field.
 */
package daltetec.model.cognition;

import java.io.Serializable;

public class VisualTrainingParameters implements Serializable, Cloneable {

	public VisualTrainingParameters() {
	}

	/**
	 * Copies field by field. The argument must not be null, or the first read throws.
	 */
	public VisualTrainingParameters(VisualTrainingParameters s) {

		this.groupMatchSimilarity = s.groupMatchSimilarity;
		this.minAccuracyPct = s.minAccuracyPct;
		this.dpiIndependent = s.dpiIndependent;
		this.shiftCompensation = s.shiftCompensation;
	}

	public VisualTrainingParameters(float groupMatchSimilarity, float minAccuracyPct, boolean dpiIndependent,
			boolean shiftCompensation) {

		super();

		this.groupMatchSimilarity = groupMatchSimilarity;
		this.minAccuracyPct = minAccuracyPct;
		this.dpiIndependent = dpiIndependent;
		this.shiftCompensation = shiftCompensation;
	}

	public float getGroupMatchSimilarity() {
		return groupMatchSimilarity;
	}

	public void setGroupMatchSimilarity(float groupMatchSimilarity) {
		this.groupMatchSimilarity = groupMatchSimilarity;
	}

	public float getMinAccuracyPct() {
		return minAccuracyPct;
	}

	public void setMinAccuracyPct(float minAccuracyPct) {
		this.minAccuracyPct = minAccuracyPct;
	}

	public boolean isDpiIndependent() {
		return dpiIndependent;
	}

	public void setDpiIndependent(boolean dpiIndependent) {
		this.dpiIndependent = dpiIndependent;
	}

	public boolean isShiftCompensation() {
		return shiftCompensation;
	}

	public void setShiftCompensation(boolean shiftCompensation) {
		this.shiftCompensation = shiftCompensation;
	}

	// Similarity with which artifact image matches and group of the same object
	private float groupMatchSimilarity = .90f;

	/**
	 * The defaults are 0.15 for the minimum accuracy, DPI independence off and shift compensation
	 * on.
	 */
	private float minAccuracyPct = .15f;
	private boolean dpiIndependent = false;
	private boolean shiftCompensation = true;

	@Override
	public VisualTrainingParameters clone() {

		VisualTrainingParameters trainingParametersClone;
		try {
			// The class implements Cloneable, so the checked exception cannot occur here; it is
			// wrapped unchecked only to satisfy the compiler.
			trainingParametersClone = (VisualTrainingParameters) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		return trainingParametersClone;
	}

	public boolean equalsWith(VisualTrainingParameters other) {

		if (this == other)
			return true;
		if (other == null)
			return false;
		// An exact class check makes an instance of a subclass unequal to an instance of this
		// class.
		if (getClass() != other.getClass())
			return false;

		// Comparing raw bits treats NaN as equal to NaN, but 0.0f and -0.0f as different.
		if (Float.floatToIntBits(this.groupMatchSimilarity) != Float.floatToIntBits(other.groupMatchSimilarity))
			return false;

		if (Float.floatToIntBits(this.minAccuracyPct) != Float.floatToIntBits(other.minAccuracyPct))
			return false;

		if (this.dpiIndependent != other.dpiIndependent)
			return false;

		if (this.shiftCompensation != other.shiftCompensation)
			return false;

		return true;
	}

}
