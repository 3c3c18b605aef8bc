/*
 * Lists the fields read from Form 1098 as enum constants, each holding a label returned by
 * fieldName and a multivalue flag that is false for every constant. Each box and checkbox,
 * including Corrected and Void, is a separate single-valued field.
 */
package daltetec.extract;

public enum AB_Form_1098_Mortgage_Interest_Statement implements ExtractedSchemaField {
    Account_Number("Account Number", false),
    /**
     * An apostrophe cannot appear in an identifier, so the constant writes "Payer's" as Payer_s.
     * The label keeps the apostrophe.
     */
    Address_of_Property_is_the_Same_as_Payer_s_Address("Address of Property is the Same as Payer's Address", false),
    Address_or_Description_of_Property_Securing_Mortgage("Address or Description of Property Securing Mortgage", false),
    Corrected("Corrected", false),
    Mortgage_Acquisition_Date("Mortgage Acquisition Date", false),
    Mortgage_Insurance_Premiums("Mortgage Insurance Premiums", false),
    Mortgage_Interest_Received_from_Payer("Mortgage Interest Received from Payer", false),
    Mortgage_Origination_Date("Mortgage Origination Date", false),
    Number_of_Properties_Securing_the_Mortgage("Number of Properties Securing the Mortgage", false),
    Other("Other", false),
    Outstanding_Mortgage_Principal("Outstanding Mortgage Principal", false),
    Payer_s_City_State_ZIP_Code("Payer's City State ZIP Code", false),
    Payer_s_Name("Payer's Name", false),
    Payer_s_Street_Address("Payer's Street Address", false),
    Payer_s_TIN("Payer's TIN", false),
    Points_Paid_on_Purchase_of_Principal_Residence("Points Paid on Purchase of Principal Residence", false),
    Recipient_s_Name_Address_Phone("Recipient's Name Address Phone", false),
    Recipient_s_TIN("Recipient's TIN", false),
    Refund_of_Overpaid_Interest("Refund of Overpaid Interest", false),
    Void("Void", false),
    Year("Year", false);

    /**
     * The label here is the text fieldName returns. Enum.name() returns the identifier.
     */
    private final String name;
    private final boolean multivalue;

    AB_Form_1098_Mortgage_Interest_Statement(final String name, final boolean multivalue) {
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
