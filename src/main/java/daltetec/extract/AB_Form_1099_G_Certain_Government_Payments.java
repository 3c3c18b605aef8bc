/*
 * Lists the fields read from Form 1099-G as enum constants, each pairing a label returned by
 * fieldName with a multivalue flag that is false for every constant. Each box, checkbox and
 * numbered state slot is a separate single-valued field.
 */
package daltetec.extract;

public enum AB_Form_1099_G_Certain_Government_Payments implements ExtractedSchemaField {
    Account_Number("Account Number", false),
    Agriculture_Payments("Agriculture Payments", false),
    Box_2_Amount_is_for_Tax_Year("Box 2 Amount is for Tax Year", false),
    Box_2_is_Trade_or_Business_Income("Box 2 is Trade or Business Income", false),
    Corrected("Corrected", false),
    Federal_Income_Tax_Withheld("Federal Income Tax Withheld", false),
    Market_Gain("Market Gain", false),
    Payer_s_Name_Address_Phone("Payer's Name Address Phone", false),
    Payer_s_TIN("Payer's TIN", false),
    RTAA_Payments("RTAA Payments", false),
    Recipient_s_City_State_ZIP_Code("Recipient's City State ZIP Code", false),
    Recipient_s_Name("Recipient's Name", false),
    Recipient_s_Street_Address("Recipient's Street Address", false),
    Recipient_s_TIN("Recipient's TIN", false),
    State_1("State 1", false),
    State_2("State 2", false),
    State_Identification_Number_1("State Identification Number 1", false),
    State_Identification_Number_2("State Identification Number 2", false),
    /**
     * The state entries come in two numbered slots, each its own constant.
     */
    State_Income_Tax_Withheld_1("State Income Tax Withheld 1", false),
    State_Income_Tax_Withheld_2("State Income Tax Withheld 2", false),
    /**
     * The label's commas do not appear in the identifier, so only the label text carries that
     * punctuation.
     */
    State_or_Local_Income_Tax_Refunds_Credits_or_Offsets("State or Local Income Tax Refunds, Credits or Offsets", false),
    Taxable_Grants("Taxable Grants", false),
    Unemployment_Compensation("Unemployment Compensation", false),
    Void("Void", false),
    Year("Year", false);

    /**
     * Final fields that are fixed for each constant when the enum class is initialised.
     */
    private final String name;
    private final boolean multivalue;

    AB_Form_1099_G_Certain_Government_Payments(final String name, final boolean multivalue) {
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
