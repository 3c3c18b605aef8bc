/*
 * Lists the fields read from an escrow account disclosure statement as enum constants, each
 * holding a display label and a multivalue flag that fieldName and isMultivalue return for
 * ExtractedSchemaField. A '$' in a constant name marks where the label has a '/', splitting a
 * group from one of its parts, so Current_Monthly_Mortgage_Payment$Total returns "Current Monthly
 * Mortgage Payment/Total". Only the six Projected Escrow Account Transactions columns are
 * multivalue; every other constant is single-valued. The constants keep no mutable state; both
 * values are fixed when each constant is built.
 */
package daltetec.extract;

public enum AB_Escrow_Account_Disclosure_Statement implements ExtractedSchemaField {
    Borrower_Address("Borrower Address", false),
    Borrower_Name("Borrower Name", false),
    Co_Borrower_Address("Co-Borrower Address", false),
    Co_Borrower_Name("Co-Borrower Name", false),
    /**
     * The current payment, new payment and payment option 2 groups each break into their own
     * constants: effective date, escrow deposit, optional insurance, other, principal and
     * interest, shortage or surplus, subsidy and total.
     */
    Current_Monthly_Mortgage_Payment$Effective_Date("Current Monthly Mortgage Payment/Effective Date", false),
    Current_Monthly_Mortgage_Payment$Escrow_Deposit("Current Monthly Mortgage Payment/Escrow Deposit", false),
    Current_Monthly_Mortgage_Payment$Optional_Insurance("Current Monthly Mortgage Payment/Optional Insurance", false),
    Current_Monthly_Mortgage_Payment$Other("Current Monthly Mortgage Payment/Other", false),
    /**
     * '&' cannot appear in a Java identifier, so the constant name leaves it out while the label
     * keeps "Principal & Interest".
     */
    Current_Monthly_Mortgage_Payment$Principal_Interest("Current Monthly Mortgage Payment/Principal & Interest", false),
    Current_Monthly_Mortgage_Payment$Shortage_or_Surplus("Current Monthly Mortgage Payment/Shortage or Surplus", false),
    Current_Monthly_Mortgage_Payment$Subsidy("Current Monthly Mortgage Payment/Subsidy", false),
    Current_Monthly_Mortgage_Payment$Total("Current Monthly Mortgage Payment/Total", false),
    Disclosure_Date("Disclosure Date", false),
    Loan_Number("Loan Number", false),
    New_Monthly_Escrow_Payment$Effective_Date("New Monthly Escrow Payment/Effective Date", false),
    New_Monthly_Escrow_Payment$Monthly_Escrow_Payment("New Monthly Escrow Payment/Monthly Escrow Payment", false),
    New_Monthly_Mortgage_Payment$Effective_Date("New Monthly Mortgage Payment/Effective Date", false),
    New_Monthly_Mortgage_Payment$Escrow_Deposit("New Monthly Mortgage Payment/Escrow Deposit", false),
    New_Monthly_Mortgage_Payment$Optional_Insurance("New Monthly Mortgage Payment/Optional Insurance", false),
    New_Monthly_Mortgage_Payment$Other("New Monthly Mortgage Payment/Other", false),
    New_Monthly_Mortgage_Payment$Principal_Interest("New Monthly Mortgage Payment/Principal & Interest", false),
    New_Monthly_Mortgage_Payment$Shortage_or_Surplus("New Monthly Mortgage Payment/Shortage or Surplus", false),
    New_Monthly_Mortgage_Payment$Subsidy("New Monthly Mortgage Payment/Subsidy", false),
    New_Monthly_Mortgage_Payment$Total("New Monthly Mortgage Payment/Total", false),
    New_Monthly_Payment_Option_2$Effective_Date("New Monthly Payment Option 2/Effective Date", false),
    New_Monthly_Payment_Option_2$Escrow_Deposit("New Monthly Payment Option 2/Escrow Deposit", false),
    New_Monthly_Payment_Option_2$Optional_Insurance("New Monthly Payment Option 2/Optional Insurance", false),
    New_Monthly_Payment_Option_2$Other("New Monthly Payment Option 2/Other", false),
    /**
     * This group's label reads "Principal and Interest" while the other two payment groups read
     * "Principal & Interest", so a lookup by label text must use each group's exact wording.
     */
    New_Monthly_Payment_Option_2$Principal_and_Interest("New Monthly Payment Option 2/Principal and Interest", false),
    New_Monthly_Payment_Option_2$Shortage_or_Surplus("New Monthly Payment Option 2/Shortage or Surplus", false),
    New_Monthly_Payment_Option_2$Subsidy("New Monthly Payment Option 2/Subsidy", false),
    New_Monthly_Payment_Option_2$Total("New Monthly Payment Option 2/Total", false),
    Projected_Annual_Escrow_Payment("Projected Annual Escrow Payment", false),
    /**
     * These are the only constants built with multivalue true. Each column of the projected
     * transactions table is its own constant, and isMultivalue reports that the column can hold
     * one value per table row.
     */
    Projected_Escrow_Account_Transactions$Description("Projected Escrow Account Transactions/Description", true),
    Projected_Escrow_Account_Transactions$Month("Projected Escrow Account Transactions/Month", true),
    Projected_Escrow_Account_Transactions$Payments_from_Escrow("Projected Escrow Account Transactions/Payments from Escrow", true),
    Projected_Escrow_Account_Transactions$Payments_to_Escrow("Projected Escrow Account Transactions/Payments to Escrow", true),
    Projected_Escrow_Account_Transactions$Projected_Balance("Projected Escrow Account Transactions/Projected Balance", true),
    Projected_Escrow_Account_Transactions$Required_Balance("Projected Escrow Account Transactions/Required Balance", true),
    Projected_Escrow_Lowest_Balance("Projected Escrow Lowest Balance", false),
    Property_Address("Property Address", false),
    Required_Escrow_Lowest_Balance("Required Escrow Lowest Balance", false),
    Servicer_Address("Servicer Address", false),
    Servicer_Name("Servicer Name", false),
    Servicer_Phone_Number("Servicer Phone Number", false),
    Shortage("Shortage", false),
    Shortage_or_Surplus("Shortage or Surplus", false),
    Starting_Balance_Projected("Starting Balance Projected", false),
    Starting_Balance_Required("Starting Balance Required", false),
    Surplus("Surplus", false);

    /**
     * Set once in the constructor. This differs from Enum.name(): for
     * Current_Monthly_Mortgage_Payment$Principal_Interest, name() returns the identifier with '$'
     * and underscores, while fieldName() returns "Current Monthly Mortgage Payment/Principal &
     * Interest".
     */
    private final String name;
    private final boolean multivalue;

    /**
     * Runs once for each constant when the enum class is initialised. It copies both arguments
     * into final fields, so a constant's label and flag never change afterwards.
     */
    AB_Escrow_Account_Disclosure_Statement(final String name, final boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the human-readable label, not the constant identifier. Renaming a constant leaves
     * this value unchanged, and editing the label string changes it.
     */
    public String fieldName() {
        return name;
    }

    /**
     * Returns the flag exactly as it was given in the constant's declaration.
     */
    public boolean isMultivalue() {
        return multivalue;
    }
}
