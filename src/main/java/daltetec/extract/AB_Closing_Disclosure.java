/*
 * Defines the fields extracted from a closing disclosure. Each constant pairs a slash-separated
 * label with a multivalue flag, exposed through fieldName() and isMultivalue(). Labels may nest
 * more than one level, as in the Loan Type subgroup, and every slash becomes a $ in the constant
 * name. Only the Projected Payments group is multivalue. The closing, loan and transaction fields
 * are all single-valued.
 */
package daltetec.extract;

public enum AB_Closing_Disclosure implements ExtractedSchemaField {
    Closing_Information$Appraised_Property_Value("Closing Information/Appraised Property Value", false),
    Closing_Information$Closing_Date("Closing Information/Closing Date", false),
    Closing_Information$Date_Issued("Closing Information/Date Issued", false),
    Closing_Information$Disbursement_Date("Closing Information/Disbursement Date", false),
    Closing_Information$File_Number("Closing Information/File Number", false),
    Closing_Information$Property_City("Closing Information/Property City", false),
    Closing_Information$Property_State("Closing Information/Property State", false),
    Closing_Information$Property_Street("Closing Information/Property Street", false),
    Closing_Information$Property_ZIP_Code("Closing Information/Property ZIP Code", false),
    Closing_Information$Settlement_Agent("Closing Information/Settlement Agent", false),
    Costs_at_Closing$Cash_to_Close("Costs at Closing/Cash to Close", false),
    Costs_at_Closing$Closing_Costs("Costs at Closing/Closing Costs", false),
    Estimated_Taxes_Insurance_and_Assessments("Estimated Taxes Insurance and Assessments", false),
    Loan_Information$Loan_ID("Loan Information/Loan ID", false),
    Loan_Information$Loan_Term("Loan Information/Loan Term", false),
    /**
     * This is a three-level path: "Loan Information/Loan Type/Conventional" has two slashes, so
     * the constant has two $ separators. Each loan type option is its own single-valued field
     * rather than one field naming the chosen type.
     */
    Loan_Information$Loan_Type$Conventional("Loan Information/Loan Type/Conventional", false),
    Loan_Information$Loan_Type$FHA("Loan Information/Loan Type/FHA", false),
    Loan_Information$Loan_Type$Other("Loan Information/Loan Type/Other", false),
    Loan_Information$Loan_Type$VA("Loan Information/Loan Type/VA", false),
    Loan_Information$Product("Loan Information/Product", false),
    Loan_Information$Purpose("Loan Information/Purpose", false),
    Loan_Terms$Balloon_Payment("Loan Terms/Balloon Payment", false),
    Loan_Terms$Interest_Rate("Loan Terms/Interest Rate", false),
    Loan_Terms$Interest_Rate_Can_Increase("Loan Terms/Interest Rate Can Increase", false),
    Loan_Terms$Loan_Amount("Loan Terms/Loan Amount", false),
    Loan_Terms$Loan_Amount_Can_Increase("Loan Terms/Loan Amount Can Increase", false),
    /**
     * The ampersand in "Principal & Interest" is dropped and the spaces around it collapse into
     * one underscore, so the identifier alone cannot rebuild the label.
     */
    Loan_Terms$Monthly_Principal_Interest("Loan Terms/Monthly Principal & Interest", false),
    /**
     * Wrapped across two lines only for length; the literal is one string and the flag is still
     * false.
     */
    Loan_Terms$Monthly_Principal_Interest_Can_Increase("Loan Terms/Monthly Principal & Interest Can Increase",
            false),
    Loan_Terms$Prepayment_Penalty("Loan Terms/Prepayment Penalty", false),
    /**
     * The Projected Payments fields are multivalue, so each column can carry several values.
     * Minimum and maximum amounts are kept as separate Min and Max fields.
     */
    Projected_Payments$Estimated_Escrow("Projected Payments/Estimated Escrow", true),
    Projected_Payments$Estimated_Total_Monthly_Payment_Max(
            "Projected Payments/Estimated Total Monthly Payment Max", true),
    Projected_Payments$Estimated_Total_Monthly_Payment_Min(
            "Projected Payments/Estimated Total Monthly Payment Min", true),
    Projected_Payments$Mortgage_Insurance("Projected Payments/Mortgage Insurance", true),
    Projected_Payments$Payment_Calculation_Period("Projected Payments/Payment Calculation Period", true),
    Projected_Payments$Principal_Interest_Max("Projected Payments/Principal & Interest Max", true),
    Projected_Payments$Principal_Interest_Min("Projected Payments/Principal & Interest Min", true),
    /**
     * Borrower and seller names are split into numbered single-valued fields 1 and 2, instead of
     * one multivalue list like the bank statement's co-owner names.
     */
    Transaction_Information$Borrower_City("Transaction Information/Borrower City", false),
    Transaction_Information$Borrower_Name_1("Transaction Information/Borrower Name 1", false),
    Transaction_Information$Borrower_Name_2("Transaction Information/Borrower Name 2", false),
    Transaction_Information$Borrower_State("Transaction Information/Borrower State", false),
    Transaction_Information$Borrower_Street("Transaction Information/Borrower Street", false),
    Transaction_Information$Borrower_ZIP_Code("Transaction Information/Borrower ZIP Code", false),
    Transaction_Information$Lender("Transaction Information/Lender", false),
    Transaction_Information$Seller_City("Transaction Information/Seller City", false),
    Transaction_Information$Seller_Name_1("Transaction Information/Seller Name 1", false),
    Transaction_Information$Seller_Name_2("Transaction Information/Seller Name 2", false),
    Transaction_Information$Seller_State("Transaction Information/Seller State", false),
    Transaction_Information$Seller_Street("Transaction Information/Seller Street", false),
    Transaction_Information$Seller_ZIP_Code("Transaction Information/Seller ZIP Code", false);

    /**
     * Label returned by fieldName(); name() would instead give the identifier with $ and
     * underscores.
     */
    private final String name;
    private final boolean multivalue;

    private AB_Closing_Disclosure(String name, boolean multivalue) {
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
