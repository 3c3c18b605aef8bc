/*
 * Recognition zone with enabled, negative and mandatory flags. clone and backup reuse the
 * superclass copies and narrow the return type. Equality extends the superclass comparison with an
 * exact class check and the three flags. isMatch tests a confidence against the zone minimum, and
 * getMatchConfidence inverts and reshapes the score for negative zones.
 */
package scanclient.model.index;

public class FeatureZone extends RecognitionZone {
	public boolean enabled = true;
	public boolean negative = false;
	public boolean mandatory = false;

	@Override
	public FeatureZone clone() {
		return (FeatureZone) super.clone();
	}
	
	@Override
	public FeatureZone backup() {
		return (FeatureZone) super.backup();
	}
	
	public boolean equalsWithFeatureZone(FeatureZone zone) {
		if(this == zone) return true;
		if(!super.equalsWithRecognitionZone(zone)) return false;
		// Without the exact class check, a subclass instance with equal fields would compare equal
		// to a plain FeatureZone.
		if(!getClass().equals(zone.getClass())) return false;
		if(enabled != zone.enabled) return false;
		if(negative != zone.negative) return false;
		if(mandatory != zone.mandatory) return false;
		return true;
	}
	
	public static boolean areEqual(FeatureZone zone, FeatureZone other) {
		// Two null zones are equal; a null zone never equals a non-null one.
		return zone == other || (zone != null && zone.equalsWithFeatureZone(other));
	}

	public boolean isNegative() {
		return negative;
	}

	public void setNegative(boolean negative) {
		this.negative = negative;
	}
	
	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public enum MatchType {
		EXACT,
		REGEX
	}
	
	/**
	 * The comparison is inclusive: a confidence of 0.7 with a minimum of 0.7 matches.
	 */
	public boolean isMatch(double confidence) {
		return confidence >= getMinConfidence();
	}
	
	public double getMatchConfidence(double confidence) {
		if(!isNegative()) {
			return confidence;
		}
		// For negative zones the result is (1 - confidence) raised to an exponent that grows with
		// the zone's minimum confidence: 0.5 at a minimum of 0, 1 at 0.5 and 2 at 1.
		
		double minConfidence = getMinConfidence();
		double exponent;
		// For example, a minimum of 0.75 gives exponent 1.5, so a confidence of 0.2 scores 0.8^1.5
		// ≈ 0.716; a minimum of 0.25 gives exponent 1/1.5 ≈ 0.667.
		if (minConfidence >= 0.5D) {
			exponent = 1 + ((minConfidence - 0.5D)*2);
		}
		else {
			// if minConfidence == 0, exponent is 0.5
			exponent = 1/(1 + ((0.5D - minConfidence) * 2));
		}
			
		return Math.pow(1-confidence, exponent);
	}

}
