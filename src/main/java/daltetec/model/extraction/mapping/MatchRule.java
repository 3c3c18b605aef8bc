/*
 * Abstract base for single mapping rules: a target, a transformation string and a minimum
 * confidence, plus a source field that each subclass defines. equalsWithMatchRule checks class
 * identity and these shared fields. Subclasses call it first, then cast and compare their own
 * fields.
 */
package daltetec.model.extraction.mapping;

import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

/**
 * base class for all single rule mapping methods
 */
public abstract class MatchRule extends AbstractUuidEntity {
    protected String target;
    protected String transformation;
    /**
     * The value -1 applies only when the no-argument constructor is used; the other constructor
     * overwrites it.
     */
    protected float minConfidence = -1;

    protected MatchRule() {
    }

    protected MatchRule(String target, String transformation, float minimumConfidence) {
        this.target = target;
        this.transformation = transformation;
        this.minConfidence = minimumConfidence;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTransformation() {
        return transformation;
    }

    public void setTransformation(String transformation) {
        this.transformation = transformation;
    }

    public float getMinConfidence() {
        return minConfidence;
    }

    public void setMinConfidence(float value) {
        minConfidence = value;
    }

    public boolean isFieldTarget() {
        // A target with no dot, such as "total", counts as a field target; "invoice.total" does
        // not. A null target throws NullPointerException.
        return target.indexOf('.') == -1;
    }

    public abstract Object getSourceField();

    @Override
    public MatchRule backup() {
        return (MatchRule)super.backup();
    }

    @Override
    public MatchRule clone() {
        return (MatchRule)super.clone();
    }

    public boolean equalsWithMatchRule(MatchRule other) {
        if (other == null)
            return false;
        if (this.getClass() != other.getClass())
            return false;
        // Comparing bits treats NaN as equal to NaN and 0.0 as different from -0.0.
        return (Float.floatToIntBits(minConfidence) == Float.floatToIntBits(other.minConfidence)) &&
                Objects.equals(target, other.target) &&
                Objects.equals(transformation, other.transformation);
    }
}
