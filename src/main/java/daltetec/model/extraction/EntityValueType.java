/*
 * Type tags set by the typed setters of EntityValue; DOUBLE marks any Number and CHAR a String.
 */
package daltetec.model.extraction;

public enum EntityValueType {
	DATE, 
	TIME, 
	DATETIME, 
	TIMESTAMP, 
	DOUBLE, 
	CHAR
}
