/*
 * Enumerates the field paths of an extraction schema for borrower, co-borrower, employment,
 * property, transaction and loan-term data, each paired with a multivalue flag. Both values are
 * exposed through the ExtractedSchemaField methods. Each constant passes its path and flag to the
 * constructor, which stores them in final fields, and the two accessor methods only return them.
 * Some paths nest two levels deep, so a path may hold one or two '/' separators.
 */
package daltetec.extract;

public enum AB_Loan_Application implements ExtractedSchemaField {

      /**
       * Identifiers come from the paths by writing each '/' as '$' and each run of spaces,
       * hyphens, apostrophes or parentheses as one '_'. For example, "Co-Borrower
       * Information/Co-Borrower's Name" becomes Co_Borrower_Information$Co_Borrower_s_Name, and
       * "Details of Transaction/Box a - Purchase Price" ends in Box_a_Purchase_Price because " - "
       * collapses to one '_'. A closing parenthesis at the end leaves a trailing '_', as in
       * Gross_Monthly_Income_Borrower_. Since this mapping drops characters, valueOf() cannot take
       * a path; match paths against fieldName().
       */
      Assets_and_Liabilities$Net_Worth("Assets and Liabilities/Net Worth", false)
    , Assets_and_Liabilities$Total_Assets("Assets and Liabilities/Total Assets", false)
    , Assets_and_Liabilities$Total_Liabilities("Assets and Liabilities/Total Liabilities", false)
    , Borrower_Employment_Information$Address_of_Employer("Borrower Employment Information/Address of Employer", true)
    , Borrower_Employment_Information$Dates("Borrower Employment Information/Dates", true)
    , Borrower_Employment_Information$Name_of_Employer("Borrower Employment Information/Name of Employer", true)
    , Borrower_Employment_Information$Position("Borrower Employment Information/Position", true)
    , Borrower_Employment_Information$Self_Employed("Borrower Employment Information/Self Employed", true)
    , Borrower_Employment_Information$Years_in_Job("Borrower Employment Information/Years in Job", true)
    , Borrower_Information$Borrower_s_Name("Borrower Information/Borrower's Name", false)
    , Borrower_Information$Date_of_Birth("Borrower Information/Date of Birth", false)
    , Borrower_Information$Home_Phone("Borrower Information/Home Phone", false)
    , Borrower_Information$SSN("Borrower Information/SSN", false)
    , Co_Borrower_Employment_Information$Address_of_Employer("Co-Borrower Employment Information/Address of Employer", true)
    , Co_Borrower_Employment_Information$Dates("Co-Borrower Employment Information/Dates", true)
    , Co_Borrower_Employment_Information$Name_of_Employer("Co-Borrower Employment Information/Name of Employer", true)
    , Co_Borrower_Employment_Information$Position("Co-Borrower Employment Information/Position", true)
    , Co_Borrower_Employment_Information$Self_Employed("Co-Borrower Employment Information/Self Employed", true)
    , Co_Borrower_Employment_Information$Years_in_Job("Co-Borrower Employment Information/Years in Job", true)
    , Co_Borrower_Information$Co_Borrower_s_Name("Co-Borrower Information/Co-Borrower's Name", false)
    , Co_Borrower_Information$Date_of_Birth("Co-Borrower Information/Date of Birth", false)
    , Co_Borrower_Information$Home_Phone("Co-Borrower Information/Home Phone", false)
    , Co_Borrower_Information$SSN("Co-Borrower Information/SSN", false)
    , Details_of_Transaction$Box_a_Purchase_Price("Details of Transaction/Box a - Purchase Price", false)
    , Details_of_Transaction$Box_i_Total_Costs("Details of Transaction/Box i - Total Costs", false)
    , Details_of_Transaction$Box_o_Loan_Amount("Details of Transaction/Box o - Loan Amount", false)
    , Loan_Origination_Company_s_Name("Loan Origination Company's Name", false)
    , Monthly_Income_and_Housing_Expense$Combined_Monthly_Housing_Expense_Total_Present_(
        "Monthly Income and Housing Expense/Combined Monthly Housing Expense Total (Present)", false)
    , Monthly_Income_and_Housing_Expense$Combined_Monthly_Housing_Expense_Total_Proposed_(
        "Monthly Income and Housing Expense/Combined Monthly Housing Expense Total (Proposed)", false)
    , Monthly_Income_and_Housing_Expense$Gross_Monthly_Income_Borrower_(
        "Monthly Income and Housing Expense/Gross Monthly Income (Borrower)", false)
    , Monthly_Income_and_Housing_Expense$Gross_Monthly_Income_Co_Borrower_(
        "Monthly Income and Housing Expense/Gross Monthly Income (Co-Borrower)", false)
    , Monthly_Income_and_Housing_Expense$Gross_Monthly_Income_Total(
        "Monthly Income and Housing Expense/Gross Monthly Income Total", false)
    , Property_Information$Legal_Description_of_Subject_Property(
        "Property Information/Legal Description of Subject Property", false)
    , Property_Information$Number_of_Units("Property Information/Number of Units", false)
    , Property_Information$Subject_Property_Address("Property Information/Subject Property Address", false)
    , Property_Will_Be$Invesment("Property Will Be/Invesment", false)
    , Property_Will_Be$Primary_Residence("Property Will Be/Primary Residence", false)
    , Property_Will_Be$Secondary_Residence("Property Will Be/Secondary Residence", false)
    , Purpose_of_Loan$Construction("Purpose of Loan/Construction", false)
    , Purpose_of_Loan$Construction_Permanent("Purpose of Loan/Construction-Permanent", false)
    , Purpose_of_Loan$Other("Purpose of Loan/Other", false)
    , Purpose_of_Loan$Purchase("Purpose of Loan/Purchase", false)
    , Purpose_of_Loan$Refinance("Purpose of Loan/Refinance", false)
    , Terms_of_Loan$Amortization_Type$ARM("Terms of Loan/Amortization Type/ARM", false)
    , Terms_of_Loan$Amortization_Type$Fixed_Rate("Terms of Loan/Amortization Type/Fixed Rate", false)
    , Terms_of_Loan$Amortization_Type$GPM("Terms of Loan/Amortization Type/GPM", false)
    , Terms_of_Loan$Amortization_Type$Other("Terms of Loan/Amortization Type/Other", false)
    , Terms_of_Loan$Amount("Terms of Loan/Amount", false)
    , Terms_of_Loan$Interest_Rate("Terms of Loan/Interest Rate", false)
    , Terms_of_Loan$Number_of_Months("Terms of Loan/Number of Months", false)
    , Type_of_Mortgage$Agency_Case_Number("Type of Mortgage/Agency Case Number", false)
    , Type_of_Mortgage$Lender_Case_Number("Type of Mortgage/Lender Case Number", false)
    , Type_of_Mortgage$Mortgage_Applied_for$Conventional("Type of Mortgage/Mortgage Applied for/Conventional", false)
    , Type_of_Mortgage$Mortgage_Applied_for$FHA("Type of Mortgage/Mortgage Applied for/FHA", false)
    , Type_of_Mortgage$Mortgage_Applied_for$Other("Type of Mortgage/Mortgage Applied for/Other", false)
    , Type_of_Mortgage$Mortgage_Applied_for$USDA("Type of Mortgage/Mortgage Applied for/USDA", false)
    , Type_of_Mortgage$Mortgage_Applied_for$VA("Type of Mortgage/Mortgage Applied for/VA", false);

    /**
     * Full path text, possibly with two levels of '/' such as "Type of Mortgage/Mortgage Applied
     * for/VA". fieldName() hands it out unchanged, whereas Enum.name() gives
     * Type_of_Mortgage$Mortgage_Applied_for$VA.
     */
    private final String name;
    /**
     * True only for the Borrower Employment Information and Co-Borrower Employment Information
     * paths. So Borrower_Employment_Information$Dates reports true, while
     * Borrower_Information$Date_of_Birth reports false.
     */
    private final boolean multivalue;

    /**
     * Invoked once for each constant, in declaration order, during class initialization; the final
     * fields keep each constant's path and flag fixed from then on.
     */
    private AB_Loan_Application(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the stored path with its original spaces, hyphens, apostrophes and parentheses, so
     * its value can differ from Enum.name() and from toString().
     */
    @Override
    public String fieldName() {
        return name;
    }

    /**
     * Returns the constructor's flag with no computation, so the answer for a constant never
     * changes at runtime.
     */
    @Override
    public boolean isMultivalue() {
        return multivalue;
    }
}
