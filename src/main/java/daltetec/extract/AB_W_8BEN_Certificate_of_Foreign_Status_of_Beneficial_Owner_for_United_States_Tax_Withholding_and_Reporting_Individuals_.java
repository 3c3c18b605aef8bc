/*
 * Lists the fields of an individual's certificate form as enum constants, each with a field path
 * and a multivalue flag that the two overrides hand back unchanged. Paths join group and field
 * with '/', matching the '$' in the constant name, so Special_Rates_and_Conditions$Rate gives
 * "Special Rates and Conditions/Rate".
 */
package daltetec.extract;

public enum AB_W_8BEN_Certificate_of_Foreign_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Individuals_ implements ExtractedSchemaField {
    /**
     * All constants pass false, so none of these fields is reported as multivalue.
     */
    Capacity_to_Sign("Capacity to Sign", false),
    Citizenship("Citizenship", false),
    Date("Date", false),
    Date_of_Birth("Date of Birth",false),
    FTIN_Not_Legally_Required("FTIN Not Legally Required", false),
    Foreign_Tax_ID("Foreign Tax ID",false),
    Form("Form", false),
    Mailing_Address$City_and_State_or_Province("Mailing Address/City and State or Province", false),
    Mailing_Address$Country("Mailing Address/Country", false),
    Mailing_Address$Mailing_Address("Mailing Address/Mailing Address", false),
    Name("Name", false),
    Permanent_Residence_Address$Address("Permanent Residence Address/Address", false),
    Permanent_Residence_Address$City_and_State_or_Province("Permanent Residence Address/City and State or Province",false),
    Permanent_Residence_Address$Country("Permanent Residence Address/Country", false),
    Print_Name_of_Signer("Print Name of Signer", false),
    Reference_Number("Reference Number",false),
    Resident_of("Resident of", false),
    SSN_or_ITIN("SSN or ITIN", false),
    Special_Rates_and_Conditions$Additional_Conditions("Special Rates and Conditions/Additional Conditions", false),
    Special_Rates_and_Conditions$Article_and_Paragraph("Special Rates and Conditions/Article and Paragraph", false),
    Special_Rates_and_Conditions$Income("Special Rates and Conditions/Income", false),
    Special_Rates_and_Conditions$Rate("Special Rates and Conditions/Rate", false);

    private final boolean multivalue;
    private final String name;

    /**
     * Takes the path first and the flag second, the order every constant above follows.
     */
    AB_W_8BEN_Certificate_of_Foreign_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Individuals_(String name, boolean multivalue) {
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
