/*
 * Enumerates the field paths of an extraction schema for applicant and property addresses, loan
 * terms, cost sections, cash-to-close figures and payment calculations. Each path is paired with a
 * multivalue flag, and both are exposed through the ExtractedSchemaField methods. Every constant
 * supplies its path and flag to the constructor, which stores them in final fields. fieldName()
 * and isMultivalue() then return those fields unchanged. Paths are at most one level deep here, so
 * each contains at most one '/'.
 */
package daltetec.extract;

public enum AB_Loan_Estimate implements ExtractedSchemaField {

      /**
       * Identifiers come from the paths by writing '/' as '$' and any run of spaces or symbols
       * ('-', '&', '%', '+', apostrophes, parentheses) as one '_'. For example, "Loan
       * Costs/Section A - % of Loan Amount (Points)" becomes
       * Loan_Costs$Section_A_of_Loan_Amount_Points_. Likewise, "Loan Costs/Section D - Total Loan
       * Costs (A+B+C)" becomes Loan_Costs$Section_D_Total_Loan_Costs_A_B_C_. Several distinct
       * symbol runs therefore collapse the same way, so the path cannot be recovered from the
       * identifier.
       */
      Applicant_1("Applicant 1", false)
    , Applicant_2("Applicant 2", false)
    , Applicant_Address$City("Applicant Address/City", false)
    , Applicant_Address$State("Applicant Address/State", false)
    , Applicant_Address$Street("Applicant Address/Street", false)
    , Applicant_Address$ZIP_Code("Applicant Address/ZIP Code", false)
    , Calculating_Cash_to_Close$Adjustments_and_Other_Credits(
        "Calculating Cash to Close/Adjustments and Other Credits", false)
    , Calculating_Cash_to_Close$Deposit("Calculating Cash to Close/Deposit", false)
    , Calculating_Cash_to_Close$Down_Payment_or_Funds_from_Borrower(
        "Calculating Cash to Close/Down Payment or Funds from Borrower", false)
    , Calculating_Cash_to_Close$Estimated_Cash_to_Close(
        "Calculating Cash to Close/Estimated Cash to Close", false)
    , Calculating_Cash_to_Close$Estimated_Closing_Costs_Financed(
        "Calculating Cash to Close/Estimated Closing Costs Financed", false)
    , Calculating_Cash_to_Close$Funds_for_Borrower("Calculating Cash to Close/Funds for Borrower", false)
    , Calculating_Cash_to_Close$Seller_Credits("Calculating Cash to Close/Seller Credits", false)
    , Calculating_Cash_to_Close$Total_Closing_Costs_J_("Calculating Cash to Close/Total Closing Costs (J)", false)
    , Closing_Costs$Estimated_Cash_to_Close("Closing Costs/Estimated Cash to Close", false)
    , Closing_Costs$Estimated_Closing_Costs("Closing Costs/Estimated Closing Costs", false)
    , Comparisons$Annual_Percentage_Rate_APR_("Comparisons/Annual Percentage Rate (APR)", false)
    , Comparisons$In_5_Years_Principal("Comparisons/In 5 Years - Principal", false)
    , Comparisons$In_5_Years_Total("Comparisons/In 5 Years - Total", false)
    , Comparisons$Total_Interest_Percentage_TIP_("Comparisons/Total Interest Percentage (TIP)", false)
    , Date_Issued("Date Issued", false)
    , Estimated_Taxes_Insurance_Assessments("Estimated Taxes Insurance & Assessments", false)
    , Homeowner_s_Insurance_Taxes("Homeowner's Insurance Taxes", false)
    , Loan_Costs$Section_A_of_Loan_Amount_Points_("Loan Costs/Section A - % of Loan Amount (Points)", false)
    , Loan_Costs$Section_A_Origination_Charges_Total("Loan Costs/Section A - Origination Charges - Total", false)
    , Loan_Costs$Section_A_Underwriting_Fee("Loan Costs/Section A - Underwriting Fee", false)
    , Loan_Costs$Section_B_Appraisal_Fee("Loan Costs/Section B - Appraisal Fee", false)
    , Loan_Costs$Section_B_Credit_Report_Fee("Loan Costs/Section B - Credit Report Fee", false)
    , Loan_Costs$Section_B_Services_You_Cannot_Shop_for_Total(
        "Loan Costs/Section B - Services You Cannot Shop for - Total", false)
    , Loan_Costs$Section_C_Services_You_Can_Shop_for_Total(
        "Loan Costs/Section C - Services You Can Shop for - Total", false)
    , Loan_Costs$Section_D_Total_Loan_Costs_A_B_C_("Loan Costs/Section D - Total Loan Costs (A+B+C)", false)
    , Loan_ID("Loan ID", false)
    , Loan_Officer("Loan Officer", false)
    , Loan_Term("Loan Term", false)
    , Loan_Terms$Balloon_Payment("Loan Terms/Balloon Payment", false)
    , Loan_Terms$Interest_Rate("Loan Terms/Interest Rate", false)
    , Loan_Terms$Interest_Rate_Can_Increase("Loan Terms/Interest Rate Can Increase", false)
    , Loan_Terms$Loan_Amount("Loan Terms/Loan Amount", false)
    , Loan_Terms$Loan_Amount_Can_Increase("Loan Terms/Loan Amount Can Increase", false)
    , Loan_Terms$Monthly_Principal_Interest("Loan Terms/Monthly Principal & Interest", false)
    , Loan_Terms$Monthly_Principal_Interest_Can_Increase(
        "Loan Terms/Monthly Principal & Interest Can Increase", false)
    , Loan_Terms$Prepayment_Penalty("Loan Terms/Prepayment Penalty", false)
    , Loan_Type$Conventional("Loan Type/Conventional", false)
    , Loan_Type$FHA("Loan Type/FHA", false)
    , Loan_Type$Other("Loan Type/Other", false)
    , Loan_Type$VA("Loan Type/VA", false)
    , Other("Other", false)
    , Other_Costs$Section_E_Recording_Fees_and_Other_Taxes("Other Costs/Section E - Recording Fees and Other Taxes", false)
    , Other_Costs$Section_E_Taxes_and_Other_Government_Fees_Total(
        "Other Costs/Section E - Taxes and Other Government Fees - Total", false)
    , Other_Costs$Section_E_Transfer_Taxes("Other Costs/Section E - Transfer Taxes", false)
    , Other_Costs$Section_F_Homeowner_s_Insurance_Premium(
        "Other Costs/Section F - Homeowner's Insurance Premium", false)
    , Other_Costs$Section_F_Mortgage_Insurance_Premium(
        "Other Costs/Section F - Mortgage Insurance Premium", false)
    , Other_Costs$Section_F_Prepaid_Interest("Other Costs/Section F - Prepaid Interest", false)
    , Other_Costs$Section_F_Prepaids_Total("Other Costs/Section F - Prepaids - Total", false)
    , Other_Costs$Section_F_Property_Taxes("Other Costs/Section F - Property Taxes", false)
    , Other_Costs$Section_G_Homeowner_s_Insurance("Other Costs/Section G - Homeowner's Insurance", false)
    , Other_Costs$Section_G_Initial_Escrow_Payment_at_Closing_Total(
        "Other Costs/Section G - Initial Escrow Payment at Closing - Total", false)
    , Other_Costs$Section_G_Mortgage_Insurance("Other Costs/Section G - Mortgage Insurance", false)
    , Other_Costs$Section_G_Property_Tax("Other Costs/Section G - Property Tax", false)
    , Other_Costs$Section_H_Other_Total("Other Costs/Section H - Other - Total", false)
    , Other_Costs$Section_I_Total_Other_Costs_E_F_G_H_("Other Costs/Section I - Total Other Costs (E+F+G+H)", false)
    , Other_Costs$Section_J_D_I("Other Costs/Section J - D+I", false)
    , Other_Costs$Section_J_Lender_Credits("Other Costs/Section J - Lender Credits", false)
    , Other_Costs$Section_J_Total_Closing_Costs_Total("Other Costs/Section J - Total Closing Costs - Total", false)
    , Payment_Calculation$Estimated_Escrow("Payment Calculation/Estimated Escrow", true)
    , Payment_Calculation$Estimated_Total_Monthly_Payment("Payment Calculation/Estimated Total Monthly Payment", true)
    , Payment_Calculation$Mortgage_Insurance("Payment Calculation/Mortgage Insurance", true)
    , Payment_Calculation$Principal_Interest("Payment Calculation/Principal & Interest", true)
    , Payment_Calculation$Years("Payment Calculation/Years", true)
    , Product("Product", false)
    , Property_Address$City("Property Address/City", false)
    , Property_Address$State("Property Address/State", false)
    , Property_Address$Street("Property Address/Street", false)
    , Property_Address$ZIP_Code("Property Address/ZIP Code", false)
    , Property_Taxes("Property Taxes", false)
    , Purpose("Purpose", false)
    , Rate_Lock$No("Rate Lock/No", false)
    , Rate_Lock$Yes("Rate Lock/Yes", false)
    , Sale_Price("Sale Price", false)
    ;

    /**
     * Path text including the symbols the identifier drops. Lookups by path should compare
     * fieldName(), because valueOf("Sale Price") throws IllegalArgumentException while
     * valueOf("Sale_Price") returns the constant.
     */
    private final String name;
    /**
     * True only for the Payment Calculation paths, for example Payment_Calculation$Years. Every
     * other constant, including the Loan Terms and Comparisons entries, is built with false.
     */
    private final boolean multivalue;

    /**
     * Called once for each constant, in declaration order, when the enum class initializes. That
     * same order sets ordinal() and the order of values(), so adding a constant mid-list renumbers
     * every constant after it.
     */
    private AB_Loan_Estimate(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the stored path, for example "Payment Calculation/Principal & Interest" for
     * Payment_Calculation$Principal_Interest.
     */
    @Override
    public String fieldName() {
        return name;
    }

    /**
     * Returns the constructor's flag directly, for example true for
     * Payment_Calculation$Estimated_Escrow and false for Loan_ID.
     */
    @Override
    public boolean isMultivalue() {
        return multivalue;
    }
}
