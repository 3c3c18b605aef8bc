/*
 * Match rule whose source field is a regular expression pattern string with a case-sensitivity
 * flag; equality adds the pattern and the flag to the base checks.
 */
package daltetec.model.extraction.mapping;

import java.util.Objects;

/**
 * regular expression mapping method
 */
public class RegexMatch extends MatchRule {

    private String pattern;
    private boolean caseSensitive;

    /**
     * Leaves pattern null, caseSensitive false and minConfidence at -1.
     */
    private RegexMatch() {
    }

    public RegexMatch(String target, String transformation, float minimumConfidence, String pattern, boolean caseSensitive) {
        super(target, transformation, minimumConfidence);
        this.pattern = pattern;
        this.caseSensitive = caseSensitive;
    }

    public RegexMatch(String target, String transformation, float minimumConfidence, String pattern) {
        // This constructor leaves caseSensitive at its default, false.
        super(target, transformation, minimumConfidence);
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public Object getSourceField() {
        return getPattern();
    }

    @Override
    public RegexMatch backup() {
        return (RegexMatch)super.backup();
    }

    @Override
    public boolean equalsWithMatchRule(MatchRule other) {
        if (!super.equalsWithMatchRule(other))
            return false;
        // The base check guarantees that other is a RegexMatch, so this cast cannot fail.
        RegexMatch rmOther = (RegexMatch)other;
        // The same pattern with different case flags compares unequal.
        return Objects.equals(pattern, rmOther.pattern) &&
                caseSensitive == rmOther.caseSensitive;
    }
}
