/*
 * Lists the fields read from Form 1099-DIV as enum constants, each holding a label returned by
 * fieldName and a multivalue flag that is false for every constant. Repeated state boxes are
 * separate fields with a numeric suffix and are not multivalue, so each constant stands for
 * exactly one value.
 */
package daltetec.extract;

public enum AB_Form_1099_DIV_Dividends_and_Distributions implements ExtractedSchemaField {
    Account_Number("Account Number", false),
    Cash_Liquidation_Distributions("Cash Liquidation Distributions", false),
    Collectibles_Gain("Collectibles Gain", false),
    Corrected("Corrected", false),
    /**
     * The hyphen in the label becomes an underscore in the identifier, because a hyphen is not
     * allowed in a Java name.
     */
    Exempt_interest_Dividends("Exempt-interest Dividends", false),
    FATCA_Filing_Requirement("FATCA Filing Requirement", false),
    Federal_Income_Tax_Withheld("Federal Income Tax Withheld", false),
    /**
     * Each period in "U.S." becomes an underscore, which gives U_S_ in the name. The label keeps
     * the periods.
     */
    Foreign_Country_or_U_S_Possession("Foreign Country or U.S. Possession", false),
    Foreign_Tax_Paid("Foreign Tax Paid", false),
    Investment_Expenses("Investment Expenses", false),
    Noncash_Liquidation_Distributions("Noncash Liquidation Distributions", false),
    Nondividend_Distributions("Nondividend Distributions", false),
    Payer_s_Name_Address_Phone("Payer's Name Address Phone", false),
    Payer_s_TIN("Payer's TIN", false),
    Qualified_Dividends("Qualified Dividends", false),
    Recipient_s_City_State_ZIP_Code("Recipient's City State ZIP Code", false),
    Recipient_s_Name("Recipient's Name", false),
    Recipient_s_Street_Address("Recipient's Street Address", false),
    Recipient_s_TIN("Recipient's TIN", false),
    Section_1202_Gain("Section 1202 Gain", false),
    Section_199A_Dividends("Section 199A Dividends", false),
    Section_897_Capital_Gain("Section 897 Capital Gain", false),
    Section_897_Ordinary_Dividends("Section 897 Ordinary Dividends", false),
    Specified_Private_Activity_Bond_Interest_Dividends("Specified Private Activity Bond Interest Dividends", false),
    /**
     * The two state lines are modeled as separate constants with suffixes 1 and 2, not as one
     * multivalue field. The same applies to the identification number and tax withheld.
     */
    State_1("State 1", false),
    State_2("State 2", false),
    State_Identification_Number_1("State Identification Number 1", false),
    State_Identification_Number_2("State Identification Number 2", false),
    State_Tax_Withheld_1("State Tax Withheld 1", false),
    State_Tax_Withheld_2("State Tax Withheld 2", false),
    Total_Capital_Gain_Distribution("Total Capital Gain Distribution", false),
    Total_Ordinary_Dividends("Total Ordinary Dividends", false),
    Unrecaptured_Section_1250_Gain("Unrecaptured Section 1250 Gain", false),
    Void("Void", false),
    Year("Year", false);

    /**
     * Set once in the constructor and returned unchanged by fieldName.
     */
    private final String name;
    private final boolean multivalue;

    AB_Form_1099_DIV_Dividends_and_Distributions(final String name, final boolean multivalue) {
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
