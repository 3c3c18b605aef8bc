/*
 * Defines the flat fields extracted from a business card. fieldName() returns each constant's
 * label, and isMultivalue() is false for all of them.
 */
package daltetec.extract;

public enum AB_Business_Card implements ExtractedSchemaField {
    Address("Address", false),
    Company("Company", false),
    Department("Department", false),
    /**
     * The hyphen in "E-Mail" becomes an underscore in the identifier.
     */
    E_Mail("E-Mail", false),
    Fax("Fax", false),
    Mobile("Mobile", false),
    Name("Name", false),
    Official_Position("Official Position", false),
    Phone("Phone", false),
    URL("URL", false),
    ZIP("ZIP", false);

    private final String name;
    private final boolean multivalue;

    private AB_Business_Card(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    public String fieldName() {
        return name;
    }

    public boolean isMultivalue() {
        return multivalue;
    }
}
