/*
 * Contract for a schema field: its lookup name and whether it allows multiple values. Fields are
 * single-valued by default.
 */
package daltetec.extract;

public interface ExtractedSchemaField {
  String fieldName();
  default boolean isMultivalue(){return false;}
}
