/*
 * Enum of AND, OR and NOT whose toString goes through the static translator whenever one is set.
 */
package daltetec.filter;

import scanclient.util.translate.Translator;

public enum LogicalOperator {

	AND, OR, NOT;
	
	// for translation
	public static Translator translator = null;
	
	public String toString() {
		
		if (translator == null)
			return super.toString();
		else 
			return translator.enumToString(this);
	}
	
	
}
