/*
 * Lists the fields of a Truth in Lending disclosure statement schema as enum constants. Each
 * constant pairs a slash-separated field path with a flag telling whether the field may hold more
 * than one value. The ExtractedSchemaField methods at the end return these two values as stored,
 * so callers can start from a constant and read its path string.
 */
package daltetec.extract;

public enum AB_Truth_in_Lending_Disclosure_Statement implements ExtractedSchemaField {
	
	Amount_Financed("Amount Financed", false),
	Annual_Percentage_Rate("Annual Percentage Rate", false),
	Assumption$May_be_Allowed_to_Assume("Assumption/May be Allowed to Assume", false),
	Assumption$Not_Allowed_to_Assume("Assumption/Not Allowed to Assume", false),
	Based_on_Overdue_Payment("Based on Overdue Payment", false),
	/**
	 * The trailing underscore is the only difference from the constant above; in the path it
	 * corresponds to ' %', so Based on Overdue Payment and Based on Overdue Payment % remain two
	 * distinct fields.
	 */
	Based_on_Overdue_Payment_("Based on Overdue Payment %", false),
	Based_on_Overdue_Payment_of_Principal_and_Interest("Based on Overdue Payment of Principal and Interest", false),
	Based_on_Overdue_Payment_of_Principal_and_Interest_("Based on Overdue Payment of Principal and Interest %", false),
	Based_on_Range("Based on Range", false),
	Based_on_Range_Max("Based on Range Max", false),
	Based_on_Range_Min("Based on Range Min", false),
	Borrower_Address("Borrower Address", false),
	Borrower_Name("Borrower Name", false),
	Co_Borrower_Name("Co-Borrower Name", false),
	/**
	 * The same mapping applies inside a group: '/' becomes '$', and the '%' in Default % leaves a
	 * trailing underscore.
	 */
	Conditional_Charge$Default_("Conditional Charge/Default %", false),
	Conditional_Charge$Equal_To("Conditional Charge/Equal To", false),
	Conditional_Charge$The_Greater("Conditional Charge/The Greater", false),
	Conditional_Charge$The_Lesser("Conditional Charge/The Lesser", false),
	Conditional_Charge$Threshold_Sum("Conditional Charge/Threshold Sum", false),
	Date("Date", false),
	Demand_Feature("Demand Feature", false),
	Escrow_est_Taxes_and_Insurance_("Escrow (est.Taxes and Insurance)", false),
	Filing_or_Recording_Fees("Filing or Recording Fees", false),
	Finance_Charge("Finance Charge", false),
	Interest_Rate("Interest Rate", false),
	Late_Charge_Days("Late Charge Days", false),
	Lender_Address("Lender Address", false),
	Lender_Name("Lender Name", false),
	Loan_Number("Loan Number", false),
	/**
	 * These three Payment Schedule fields are the only ones in this enum flagged true, so
	 * isMultivalue() returns true for them and false for every other constant.
	 */
	Payment_Schedule$Amount_of_Payments("Payment Schedule/Amount of Payments", true),
	Payment_Schedule$Number_of_Payments("Payment Schedule/Number of Payments", true),
	Payment_Schedule$Payments_Due("Payment Schedule/Payments Due", true),
	Prepayment$Entitled_to_Finance_Charge_Refund("Prepayment/Entitled to Finance Charge Refund", false),
	Prepayment$No_Penalty("Prepayment/No Penalty", false),
	Prepayment$Not_Entitled_to_Finance_Charge_Refund("Prepayment/Not Entitled to Finance Charge Refund", false),
	Prepayment$Penalty("Prepayment/Penalty", false),
	Principal_and_Interest_Payment("Principal and Interest Payment", false),
	Property_Address("Property Address", false),
	Property_Insurance$Available_Through("Property Insurance/Available Through", false),
	Property_Insurance$Insurance("Property Insurance/Insurance", false),
	Property_Insurance$Insurance_Term("Property Insurance/Insurance Term", false),
	Property_Insurance$Not_Available("Property Insurance/Not Available", false),
	Security_Property_Address("Security Property Address", false),
	Total_est_Monthly_Payment("Total est. Monthly Payment", false),
	Total_of_Payments("Total of Payments", false),
	Type$Final("Type/Final", false),
	Type$Preliminary("Type/Preliminary", false),
	Variable_Rate_Applicable("Variable Rate Applicable", false),
	Variable_Rate_Not_Applicable("Variable Rate Not Applicable", false);

	/**
	 * Holds the path string returned by fieldName(), which is separate from the constant
	 * identifier returned by Enum.name().
	 */
	private final String name;
	private final boolean multivalue;

	/**
	 * Enum constructors are implicitly private, so these values come only from the constant list
	 * above.
	 */
	AB_Truth_in_Lending_Disclosure_Statement(String name, boolean multivalue) {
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
