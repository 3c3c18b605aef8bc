/*
 * Lists the fields read from Form 1099-INT as enum constants, each holding a label returned by
 * fieldName and a multivalue flag that is false for every constant. Boxes that appear twice, the
 * state lines, have a 1 or 2 suffix instead of being multivalue, so each constant carries one
 * value.
 */
package daltetec.extract;

public enum AB_Form_1099_INT_Interest_Income implements ExtractedSchemaField {
    Account_Number("Account Number", false),
    Bond_Premium("Bond Premium", false),
    Bond_Premium_on_Tax_exempt_Bond("Bond Premium on Tax-exempt Bond", false),
    Bond_Premium_on_Treasury_Obligations("Bond Premium on Treasury Obligations", false),
    Corrected("Corrected", false),
    Early_Withdrawal_Penalty("Early Withdrawal Penalty", false),
    FATCA_Filing_Requirement("FATCA Filing Requirement", false),
    Federal_Income_Tax_Withheld("Federal Income Tax Withheld", false),
    Foreign_Country_or_U_S_Possession("Foreign Country or U.S. Possession", false),
    Foreign_Tax_Paid("Foreign Tax Paid", false),
    Interest_Income("Interest Income", false),
    /**
     * "U.S." becomes U_S_ in the identifier, while the label keeps the original punctuation.
     */
    Interest_on_U_S_Savings_Bonds_and_Treasury_Obligations("Interest on U.S. Savings Bonds and Treasury Obligations", false),
    Investment_Expenses("Investment Expenses", false),
    Market_Discount("Market Discount", false),
    Payer_s_Name_Address_Phone("Payer's Name Address Phone", false),
    Payer_s_RTN("Payer's RTN", false),
    Payer_s_TIN("Payer's TIN", false),
    Recipient_s_City_State_ZIP_Code("Recipient's City State ZIP Code", false),
    Recipient_s_Name("Recipient's Name", false),
    Recipient_s_Street_Address("Recipient's Street Address", false),
    Recipient_s_TIN("Recipient's TIN", false),
    Specified_Private_Activity_Bond_Interest("Specified Private Activity Bond Interest", false),
    /**
     * State, state identification number and state tax withheld each have two numbered constants,
     * one for each state line.
     */
    State_1("State 1", false),
    State_2("State 2", false),
    State_Identification_Number_1("State Identification Number 1", false),
    State_Identification_Number_2("State Identification Number 2", false),
    State_Tax_Withheld_1("State Tax Withheld 1", false),
    State_Tax_Withheld_2("State Tax Withheld 2", false),
    Tax_exempt_Interest("Tax-exempt Interest", false),
    Tax_exempt_and_Tax_Credit_Bond_CUSIP_Number("Tax-exempt and Tax Credit Bond CUSIP Number", false),
    Void("Void", false),
    Year("Year", false);

    /**
     * The label given in each constant's declaration. Enum.name() returns the identifier instead.
     */
    private final String name;
    private final boolean multivalue;

    AB_Form_1099_INT_Interest_Income(final String name, final boolean multivalue) {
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
