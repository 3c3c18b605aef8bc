/*
 * Defines the field set for 1099-R extraction, each constant tying a Java-safe identifier to the
 * label text that fieldName() returns. Constants are listed alphabetically by label. Every one
 * goes through the one-argument constructor, so isMultivalue() returns false for all of them
 * unless a constant is given the two-argument form.
 */
package daltetec.extract;

public enum AB_Form_1099_R_Distributions_from_Pensions_Annuities_etc_
		implements
			ExtractedSchemaField {

	Account_Number("Account Number"),
	Amount_Allocable_to_IRR_within_5_Years(
			"Amount Allocable to IRR within 5 Years"),
	Capital_Gain("Capital Gain"),
	Corrected("Corrected"),
	Date_of_Payment("Date of Payment"),
	Distribution_Code("Distribution Code"),
	Employee_Contributions_or_Insurance_Premiums(
			"Employee Contributions or Insurance Premiums"),
	FATCA_Filing_Requirement(
			"FATCA Filing Requirement"),
	Federal_Income_Tax_Withheld(
			"Federal Income Tax Withheld"),
	First_Year_of_Designated_Roth_Contributions(
			"First Year of Designated Roth Contributions"),
	Gross_Distribution("Gross Distribution"),
	IRA_SEP_SIMPLE("IRA SEP SIMPLE"),
	Local_Distribution_1(
			"Local Distribution 1"),
	Local_Distribution_2(
			"Local Distribution 2"),
	Local_Tax_Withheld_1(
			"Local Tax Withheld 1"),
	Local_Tax_Withheld_2(
			"Local Tax Withheld 2"),
	Name_of_Locality_1("Name of Locality 1"),
	Name_of_Locality_2("Name of Locality 2"),
	Net_Unrealized_Appreciation_in_Employer_s_Securities(
			"Net Unrealized Appreciation in Employer's Securities"),
	/**
	 * Other and Other_ are separate fields. The trailing underscore takes the place of the ' (%)'
	 * in the second label, so the two must not be merged.
	 */
	Other("Other"), Other_("Other (%)"),
	Payer_s_Name_Address_Phone(
			"Payer's Name Address Phone"),
	Payer_s_TIN("Payer's TIN"),
	Recipient_s_City_State_ZIP_Code(
			"Recipient's City State ZIP Code"),
	Recipient_s_Name("Recipient's Name"),
	Recipient_s_Street_Address(
			"Recipient's Street Address"),
	Recipient_s_TIN("Recipient's TIN"),
	State_Distribution_1(
			"State Distribution 1"),
	State_Distribution_2(
			"State Distribution 2"),
	State_Tax_Withheld_1(
			"State Tax Withheld 1"),
	State_Tax_Withheld_2(
			"State Tax Withheld 2"),
	State_and_Payer_State_Number_1(
			"State and Payer State Number 1"),
	State_and_Payer_State_Number_2(
			"State and Payer State Number 2"),
	Taxable_Amount("Taxable Amount"),
	Taxable_Amount_Not_Determined(
			"Taxable Amount Not Determined"),
	Total_Distribution("Total Distribution"),
	Total_Employee_Contributions(
			"Total Employee Contributions"),
	Void("Void"), Year("Year"),
	Your_Percentage_of_Total_Distribution(
			"Your Percentage of Total Distribution");

	/**
	 * Label text is kept apart from Enum.name(), which returns the identifier (such as Other_)
	 * rather than 'Other (%)'. Callers that need the schema label must use fieldName().
	 */
	private final String name;
	private final boolean multivalue;

	private AB_Form_1099_R_Distributions_from_Pensions_Annuities_etc_(
			String name) {
		// Constants built with one argument default to one value per field. Passing true through
		// the two-argument constructor is the only way to mark a field multivalue.
		this(name, false);
	}

	private AB_Form_1099_R_Distributions_from_Pensions_Annuities_etc_(
			String name, boolean multivalue) {
		this.name = name;
		this.multivalue = multivalue;
	}

	@Override
	public String fieldName() {
		return this.name;
	}

	@Override
	public boolean isMultivalue() {
		return this.multivalue;
	}

}
