/*
 * Extends a recognition profile with an ordered list of member profiles. Equality, clone and
 * backup each run the parent version first and then handle the list.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Named group of recognition profiles; it has no engine of its own.
 */
public class RecognitionProfileGroup extends RecognitionProfile {

	private static final long serialVersionUID = 3364986606497150262L;

	private List<RecognitionProfile> profiles = new ArrayList<RecognitionProfile>();

	/**
	 * Returns the live list, so callers change membership through it.
	 */
	public List<RecognitionProfile> getProfiles() {
		return profiles;
	}

	@Override
	public boolean equalsWithRecognitionProfile(RecognitionProfile other) {
		if (!super.equalsWithRecognitionProfile(other))
			return false;
		// The cast cannot fail because the parent check already requires the same runtime class.
		// Members are compared with their own equals, in order.
		return Objects.equals(profiles, ((RecognitionProfileGroup) other).profiles);
	}

	@Override
	public RecognitionProfileGroup clone() {
		RecognitionProfileGroup clone = (RecognitionProfileGroup) super.clone();
		// A new list lets the copy change membership without touching the original, but both lists
		// hold the same profile objects.
		clone.profiles = new ArrayList<RecognitionProfile>(profiles);
		return clone;
	}

	@Override
	public RecognitionProfileGroup backup() {
		RecognitionProfileGroup backup = (RecognitionProfileGroup) super.backup();
		backup.profiles = new ArrayList<RecognitionProfile>(profiles);
		return backup;
	}
}
