/*
 * One metadata field held as a path, a text value and a type label, tied to its owning metadata
 * row.
 */
package daltetec.boxcrawler.model;

import com.eclipsesource.json.JsonValue;
import com.j256.ormlite.field.DatabaseField;

public class IT_BoxMetadataProperty {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String path;

    //use this to store all types
    @DatabaseField
    public String value;

    @DatabaseField
    public String valueType;

    @DatabaseField(foreign = true)
    public IT_BoxMetadata owner;

    /**
     * Tries int, then double, then boolean on the JSON text: 42 gives Integer, 3000000000
     * overflows int and gives Double, and a JSON string "12" keeps its quotes and gives String.
     */
    public static String detectValueType(JsonValue jsonValue) {
        String str = jsonValue.toString();
        try {
            Integer.parseInt(str);
            return "Integer";
        } catch (NumberFormatException e) {
            try {
                Double.parseDouble(str);
                return "Double";
            } catch (NumberFormatException ex) {
                if (str.equalsIgnoreCase("true")||str.equalsIgnoreCase("false"))
                    return "Boolean";
                else return "String";
            }
        }
    }

}
