/*
 * Holds one field's ordered match rules and a default minimum confidence. Lists given to the
 * constructor or to setRules are stored as they are, not copied. backup and clone rebuild the list
 * from each rule's own backup or clone. Equality compares the rules pairwise in order, then
 * compares the default confidence.
 */
package daltetec.model.extraction.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import scanclient.model.AbstractUuidEntity;

/**
 * defined mapping for a single field
 */
public class FieldMappingDefinition extends AbstractUuidEntity {

    private List<MatchRule> rules = new ArrayList<>();
    private float defaultMinConfidence = 0f;

    public FieldMappingDefinition(List<MatchRule> rules, float defaultMinimumConfidence) {
        this.rules = rules;
        this.defaultMinConfidence = defaultMinimumConfidence;
    }

    public FieldMappingDefinition() {
        rules = new ArrayList<>();
    }

    public float getDefaultMinConfidence() {
        return defaultMinConfidence;
    }

    public void setDefaultMinConfidence(float value) {
        defaultMinConfidence = value;
    }

    public int getCount() {
        return rules != null ? rules.size() : 0;
    }

    public MatchRule getRule(int index) {
        // Returns null rather than throwing for a negative or too-large index, for example index 3
        // when there are three rules.
        return index < 0 || index >= getCount() ? null : rules.get(index);
    }

    public List<MatchRule> getRules() {
        return rules;
    }

    public void setRules(List<MatchRule> rules) {
        this.rules = rules;
    }

    @Override
    public FieldMappingDefinition backup() {
        FieldMappingDefinition backup = (FieldMappingDefinition)super.backup();
        backup.setRules(rules.stream().map(r -> r.backup()).collect(Collectors.toList()));
        return backup;
    }

    @Override
    public FieldMappingDefinition clone() {
        FieldMappingDefinition clone = (FieldMappingDefinition)super.clone();
        clone.setRules(rules.stream().map(r -> r.clone()).collect(Collectors.toList()));
        return clone;
    }

    public boolean equalsWithFieldMappingDefinition(FieldMappingDefinition other) {
        if (other == null)
            return false;
        // The same list reference, including both null, skips the element check; a null list on
        // only one side means not equal.
        if (rules != other.rules) {
            if (rules == null || other.rules == null)
                return false;
            if (rules.size() != other.rules.size())
                return false;
            for (int i = 0; i < rules.size(); i++) {
                MatchRule mr = rules.get(i);
                MatchRule mrOther = other.rules.get(i);
                // Order matters: rules [A, B] and [B, A] differ unless A equals B.
                if (mr != mrOther &&
                        (mr == null || mrOther == null || !mr.equalsWithMatchRule(mrOther)))
                    return false;
            }
        }
        // Uses plain == here, so NaN never matches and 0.0 matches -0.0, unlike the bit comparison
        // in MatchRule.
        return defaultMinConfidence == other.defaultMinConfidence;
    }
}
