/*
 * Match rule whose source field is a script string; equality adds the script to the base checks.
 */
package daltetec.model.extraction.mapping;

import java.util.Objects;

/**
 * advanced scripting mapping method
 */
public class AdvancedScriptMatch extends MatchRule {

    private String script;

    /**
     * Leaves script null and minConfidence at the base default of -1.
     */
    private AdvancedScriptMatch() {
    }

    public AdvancedScriptMatch(String target, String transformation, float minimumConfidence, String script) {
        super(target, transformation, minimumConfidence);
        this.script = script;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    @Override
    public Object getSourceField() {
        return getScript();
    }

    @Override
    public AdvancedScriptMatch backup() {
        return (AdvancedScriptMatch)super.backup();
    }

    @Override
    public boolean equalsWithMatchRule(MatchRule other) {
        // The base check already requires an identical class, so the cast below cannot fail.
        if (!super.equalsWithMatchRule(other))
            return false;
        AdvancedScriptMatch asmOther = (AdvancedScriptMatch)other;
        return Objects.equals(script, asmOther.script);
   }
}
