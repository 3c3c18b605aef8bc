package daltetec.util.box;

/**
 * One field of a Box metadata template; filled by Genson from the private fields. Box names the
 * types "string", "float", "date", "enum" and "multiSelect".
 */
public class BoxAttribute {

    public enum Type {
        String, Float, Date, Enum, MultiSelect
    }

    private String key;
    private String displayName;
    private String type;

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The field's type, or null for a type Box added that is not known here. */
    public Type getType() {
        for (Type t : Type.values()) {
            if (t.name().equalsIgnoreCase(type)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public java.lang.String toString() {
        return displayName;
    }
}
