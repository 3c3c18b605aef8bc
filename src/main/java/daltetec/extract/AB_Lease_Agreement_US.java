/*
 * Enumerates the flat field names of an extraction schema for lease terms, parties and segments,
 * all flagged false for multivalue, and returns them through fieldName() and isMultivalue().
 */
package daltetec.extract;

public enum AB_Lease_Agreement_US implements ExtractedSchemaField {

      Agreement_Date("Agreement Date", false)
    , Governing_Law("Governing Law", false)
    , Governing_Law_Segment("Governing Law Segment", false)
    , Holdover("Holdover", false)
    , Initial_Term("Initial Term", false)
    , Initial_Term_Segment("Initial Term Segment", false)
    , Landlord_Legal_Name("Landlord Legal Name", false)
    , Preamble_Segment("Preamble Segment", false)
    , Premises_Address("Premises Address", false)
    , Premises_Segment("Premises Segment", false)
    , Renewal_Option_Segment("Renewal Option Segment", false)
    , Renewal_Term("Renewal Term", false)
    , Tenant_Legal_Name("Tenant Legal Name", false)
    , Use("Use", false);

    /**
     * None of these paths contains '/', so each identifier is just the path with spaces turned
     * into '_'. For example, Governing_Law_Segment carries "Governing Law Segment", and
     * fieldName() returns the spaced form.
     */
    private final String name;
    private final boolean multivalue;

    private AB_Lease_Agreement_US(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    @Override
    public String fieldName() {
        return name;
    }

    @Override
    public boolean isMultivalue() {
        return multivalue;
    }
}
