/*
 * Adds a recognition profile and a confidence threshold to a zone. Equality builds on
 * equalsWithZone.
 */
package scanclient.model.index;

import java.util.Objects;

/**
 * Zone read with a recognition profile; results below minConfidence (0..1) do not count.
 */
public class RecognitionZone extends Zone {

	private static final long serialVersionUID = -1417296457700283011L;

	protected RecognitionProfile recognitionProfile = null;
	/**
	 * Defaults to 0.5; the setter accepts any float without a range check.
	 */
	protected float minConfidence = 0.5f;

	public RecognitionProfile getRecognitionProfile() {
		return recognitionProfile;
	}

	public void setRecognitionProfile(RecognitionProfile recognitionProfile) {
		this.recognitionProfile = recognitionProfile;
	}

	public float getMinConfidence() {
		return minConfidence;
	}

	public void setMinConfidence(float minConfidence) {
		this.minConfidence = minConfidence;
	}

	@Override
	public RecognitionZone clone() {
		return (RecognitionZone) super.clone();
	}

	@Override
	public RecognitionZone backup() {
		return (RecognitionZone) super.backup();
	}

	public boolean equalsWithRecognitionZone(RecognitionZone zone) {
		// The profile is compared with equals, not equalsWithRecognitionProfile. Float.compare
		// treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
		return super.equalsWithZone(zone) && Objects.equals(recognitionProfile, zone.recognitionProfile)
				&& Float.compare(minConfidence, zone.minConfidence) == 0;
	}
}
