package scanclient.util.translate;

/**
 * Supplies the values of the ${name} variables used inside translated texts (for example the
 * product name); null when the variable is unknown.
 */
public interface GlobalVariableEvaluator {

	String getString(String name);
}
