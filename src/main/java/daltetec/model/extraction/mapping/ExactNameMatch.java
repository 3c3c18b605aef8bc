/*
 * Match rule that names the value field to match, with a case-sensitivity flag, and returns that
 * name as its source field. The shorter constructor sets case sensitivity to false. Equality
 * extends the base check with the name and the flag.
 */
package daltetec.model.extraction.mapping;

import java.util.Objects;

/**
 * exact name matching mapping method
 */
public class ExactNameMatch extends MatchRule {

    private String name;
    private boolean caseSensitive;
    
    private ExactNameMatch() {
    }

    public ExactNameMatch(String target, String transformation, float minimumConfidence, String valueFieldName, boolean caseSensitive) {
        super(target, transformation, minimumConfidence);
        // The valueFieldName argument is stored as the rule's name, which getSourceField returns.
        this.name = valueFieldName;
        this.caseSensitive = caseSensitive;
    }

    public ExactNameMatch(String target, String transformation, float minimumConfidence, String valueFieldName) {
        this(target, transformation, minimumConfidence, valueFieldName, false);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public Object getSourceField() {
        return getName();
    }

    @Override
    public ExactNameMatch backup() {
        return (ExactNameMatch)super.backup();
    }

    @Override
    public boolean equalsWithMatchRule(MatchRule other) {
        if (!super.equalsWithMatchRule(other))
            return false;
        // The base method returned false unless both objects have exactly the same class.
        ExactNameMatch enmOther = (ExactNameMatch)other;
        // Two rules that differ only in case sensitivity are not equal.
        return Objects.equals(name, enmOther.name) &&
                caseSensitive == enmOther.caseSensitive;
    }
}
