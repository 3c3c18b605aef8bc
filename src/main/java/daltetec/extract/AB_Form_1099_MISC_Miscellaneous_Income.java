/*
 * Lists the fields read from Form 1099-MISC as enum constants, each holding a label returned by
 * fieldName and a multivalue flag that is false for every constant. Each box, checkbox and
 * numbered state slot is a separate single-valued field, and its label is the text fieldName
 * returns.
 */
package daltetec.extract;

public enum AB_Form_1099_MISC_Miscellaneous_Income implements ExtractedSchemaField {
    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit. The
     * label still begins with "2nd".
     */
    _2nd_TIN_Notice("2nd TIN Notice", false),
    Account_Number("Account Number", false),
    Corrected("Corrected", false),
    Crop_Insurance_Proceeds("Crop Insurance Proceeds", false),
    Excess_Golden_Parachute_Payments("Excess Golden Parachute Payments", false),
    FATCA_Filing_Requirement("FATCA Filing Requirement", false),
    Federal_Income_Tax_Withheld("Federal Income Tax Withheld", false),
    Fish_Purchased_for_Resale("Fish Purchased for Resale", false),
    Fishing_Boat_Proceeds("Fishing Boat Proceeds", false),
    Gross_Proceeds_Paid_to_an_Attorney("Gross Proceeds Paid to an Attorney", false),
    Medical_and_Health_Care_Payments("Medical and Health Care Payments", false),
    Nonemployee_Compensation("Nonemployee Compensation", false),
    Nonqualified_Deferred_Compensation("Nonqualified Deferred Compensation", false),
    Other_Income("Other Income", false),
    Payer_Made_Direct_Sales("Payer Made Direct Sales", false),
    Payer_s_Name_Address_Phone("Payer's Name Address Phone", false),
    Payer_s_TIN("Payer's TIN", false),
    Recipient_s_City_Town("Recipient's City Town", false),
    Recipient_s_Name("Recipient's Name", false),
    Recipient_s_Street_Address("Recipient's Street Address", false),
    Recipient_s_TIN("Recipient's TIN", false),
    Rents("Rents", false),
    Royalties("Royalties", false),
    Section_409A_Deferrals("Section 409A Deferrals", false),
    Section_409A_Income("Section 409A Income", false),
    State_Income_1("State Income 1", false),
    State_Income_2("State Income 2", false),
    State_Tax_Withheld_1("State Tax Withheld 1", false),
    State_Tax_Withheld_2("State Tax Withheld 2", false),
    /**
     * These two labels use a typographic apostrophe (’), while the other labels in these enums use
     * a straight one ('). Any lookup by label must match this exact character.
     */
    State_or_Payer_s_State_Number_1("State or Payer’s State Number 1", false),
    State_or_Payer_s_State_Number_2("State or Payer’s State Number 2", false),
    Substitute_Payments_in_lieu_of_Dividends_or_Interest("Substitute Payments in lieu of Dividends or Interest", false),
    Void("Void", false),
    Year("Year", false);

    private final String name;
    private final boolean multivalue;

    /**
     * Runs once for each constant when the enum class is initialised. It stores the label and flag
     * in final fields, which fieldName and isMultivalue then return.
     */
    AB_Form_1099_MISC_Miscellaneous_Income(final String name, final boolean multivalue) {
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
