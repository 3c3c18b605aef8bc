package daltetec.util.box;

import java.util.List;

/**
 * An enterprise metadata template as Box lists it; filled by Genson from the private fields.
 */
public class BoxTemplate {

    private String templateKey;
    private String displayName;
    private List<BoxAttribute> fields;

    public String getTemplateKey() {
        return templateKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<BoxAttribute> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
