/*
 * Enumerates the fields a Form 1040 extraction schema exposes, one constant per field. Each
 * constant carries the display name that fieldName returns and the flag that isMultivalue returns.
 * The constructor stores both values in final fields when the enum class initializes, so each
 * constant is a fixed singleton whose state never changes afterwards. Display names are paths
 * whose levels are split by "/", and each identifier repeats that path with "$" between levels.
 * Only the five Dependents constants are flagged multivalue, and every other constant is
 * single-valued. Entries marked "(outdated)" sit beside their current counterparts, so both sets
 * of names stay listed.
 */
package daltetec.extract;

/**
 * Declaration order fixes ordinal() and the order of values(), so inserting or moving a constant
 * shifts both for any code that relies on them. Adding a field needs only a new constant with a
 * display name and a flag.
 */
public enum AB_IRS_Tax_Form_1040_U_S_Individual_Income_Tax_Return implements ExtractedSchemaField{
	/**
	 * Identifiers are the display name with spaces and punctuation turned into underscores. For
	 * example, "Additional Child Tax Credit (Schedule 8812)" becomes
	 * Additional_Child_Tax_Credit_Schedule_8812_, where the closing parenthesis leaves the
	 * trailing underscore.
	 */
	Additional_Child_Tax_Credit_Schedule_8812_("Additional Child Tax Credit (Schedule 8812)", false),
	Address$Apartment_Number("Address/Apartment Number", false),
	Address$City_Town_or_Post_Office("Address/City Town or Post Office", false),
	Address$City_Town_or_Post_Office_State_and_ZIP_Code_outdated_("Address/City Town or Post Office State and ZIP Code (outdated)", false),
	Address$Foreign_Country_Name("Address/Foreign Country Name", false),
	Address$Foreign_Postal_Code("Address/Foreign Postal Code", false),
	Address$Foreign_Province_or_State_or_County("Address/Foreign Province or State or County", false),
	Address$Home_Address("Address/Home Address", false),
	Address$State("Address/State", false),
	Address$ZIP_Code("Address/ZIP Code", false),
	Adjusted_Gross_Income("Adjusted Gross Income", false),
	/**
	 * A "/" in the display name becomes "$" in the identifier, so "Adjustments to Income
	 * Group/Charitable Contributions (outdated)" maps to
	 * Adjustments_to_Income_Group$Charitable_Contributions_outdated_.
	 */
	Adjustments_to_Income_Group$Charitable_Contributions_outdated_("Adjustments to Income Group/Charitable Contributions (outdated)", false),
	Adjustments_to_Income_Group$From_Schedule_1("Adjustments to Income Group/From Schedule 1", false),
	Adjustments_to_Income_Group$Total_Adjustments_to_Income_outdated_("Adjustments to Income Group/Total Adjustments to Income (outdated)", false),
	American_Opportunity_Credit_from_Form_8863("American Opportunity Credit from Form 8863", false),
	Amount_from_Schedule_1_Line_22_outdated_("Amount from Schedule 1 Line 22 (outdated)", false),
	Amount_from_Schedule_3("Amount from Schedule 3", false),
	Amount_from_Schedule_5_outdated_("Amount from Schedule 5 (outdated)", false),
	Capital_Gain_or_Loss_Group$Capital_Gain_or_Loss("Capital Gain or Loss Group/Capital Gain or Loss", false),
	Capital_Gain_or_Loss_Group$Schedule_D_Not_Required("Capital Gain or Loss Group/Schedule D Not Required", false),
	Child_Tax_Credit_Group$Amount_from_Schedule_3("Child Tax Credit Group/Amount from Schedule 3", false),
	Child_Tax_Credit_Group$Amount_from_Schedule_3_Check_outdated_("Child Tax Credit Group/Amount from Schedule 3 Check (outdated)", false),
	Child_Tax_Credit_Group$Child_Tax_Credit("Child Tax Credit Group/Child Tax Credit", false),
	Child_Tax_Credit_Group$Group_Total("Child Tax Credit Group/Group Total", false),
	/**
	 * These five Dependents entries are the only constants in this enum passed true, which marks
	 * them as fields that may hold several values.
	 */
	Dependents$Child_Tax_Credit("Dependents/Child Tax Credit", true),
	Dependents$Credit_for_Other_Dependents("Dependents/Credit for Other Dependents", true),
	Dependents$Full_Name("Dependents/Full Name", true),
	Dependents$Relationship("Dependents/Relationship", true),
	Dependents$SSN("Dependents/SSN", true),
	Dividends_Group$Ordinary_Dividends("Dividends Group/Ordinary Dividends", false),
	Dividends_Group$Qualified_Dividends("Dividends Group/Qualified Dividends", false),
	Earned_Income_Credit_Group$Combat_Pay_Election("Earned Income Credit Group/Combat Pay Election", false),
	Earned_Income_Credit_Group$Earned_Income_Credit("Earned Income Credit Group/Earned Income Credit", false),
	Earned_Income_Credit_Group$Prior_Year_Earned_Income("Earned Income Credit Group/Prior Year Earned Income", false),
	Earned_Income_Credit_Group$Qualified_to_Claim_the_EIC("Earned Income Credit Group/Qualified to Claim the EIC", false),
	Estimated_Tax_Penalty("Estimated Tax Penalty", false),
	Federal_Income_Tax_Group$Form_1099("Federal Income Tax Group/Form 1099", false),
	Federal_Income_Tax_Group$Form_W_2("Federal Income Tax Group/Form W-2", false),
	Federal_Income_Tax_Group$Group_Total("Federal Income Tax Group/Group Total", false),
	Federal_Income_Tax_Group$Other_Forms("Federal Income Tax Group/Other Forms", false),
	Federal_Income_Tax_Withheld_from_Forms_W_2_and_1099_outdated_("Federal Income Tax Withheld from Forms W-2 and 1099 (outdated)", false),
	/**
	 * Each filing status choice is its own single-value field rather than one field holding the
	 * choice. The Yes and No pair under the virtual currency group follows the same pattern.
	 */
	Filing_Status$Head("Filing Status/Head", false),
	Filing_Status$Joint("Filing Status/Joint", false),
	Filing_Status$Separately("Filing Status/Separately", false),
	Filing_Status$Single("Filing Status/Single", false),
	Filing_Status$Widow("Filing Status/Widow", false),
	Financial_Interest_in_Virtual_Currency_During_This_Year$No("Financial Interest in Virtual Currency During This Year/No", false),
	Financial_Interest_in_Virtual_Currency_During_This_Year$Yes("Financial Interest in Virtual Currency During This Year/Yes", false),
	First_Name("First Name", false),
	/**
	 * The segment after "$" may start with a digit, as in Form$1040, because Java only bars a
	 * digit at the start of the whole identifier. The hyphen in "1040-SR" turns into an
	 * underscore.
	 */
	Form$1040("Form/1040", false),
	Form$1040_SR("Form/1040-SR", false),
	Full_Year_Health_Care_Coverage_outdated_("Full-Year Health Care Coverage (outdated)", false),
	IRA_Distributions_Group$IRA_Distributions("IRA Distributions Group/IRA Distributions", false),
	IRA_Distributions_Group$Taxable_Amount("IRA Distributions Group/Taxable Amount", false),
	/**
	 * Here the group level itself is marked outdated, so "_outdated_" appears before the "$" as
	 * well as at the end of the identifier.
	 */
	IRAs_Pensions_and_Annuities_Group_outdated_$IRAs_Pensions_and_Annuities_outdated_("IRAs Pensions and Annuities Group (outdated)/IRAs Pensions and Annuities (outdated)", false),
	IRAs_Pensions_and_Annuities_Group_outdated_$Taxable_Amount_outdated_("IRAs Pensions and Annuities Group (outdated)/Taxable Amount (outdated)", false),
	Last_Name("Last Name", false),
	More_than_Four_Dependents("More than Four Dependents", false),
	Name_of_MFS_Spouse_or_HOH_or_QW_Child("Name of MFS Spouse or HOH or QW Child", false),
	Other_Income_from_Schedule_1("Other Income from Schedule 1", false),
	Other_Taxes_Including_Self_Employment_Tax("Other Taxes Including Self-Employment Tax", false),
	Overpaid_Amount("Overpaid Amount", false),
	Overpaid_Amount_to_be_Applied_to_Next_Year_Estimated_Tax("Overpaid Amount to be Applied to Next Year Estimated Tax", false),
	Owed_Amount("Owed Amount", false),
	Pensions_and_Annuities_Group$Pensions_and_Annuities("Pensions and Annuities Group/Pensions and Annuities", false),
	Pensions_and_Annuities_Group$Taxable_Amount("Pensions and Annuities Group/Taxable Amount", false),
	Preparer$Date("Preparer/Date", false),
	/**
	 * The Preparer display names use the typographic apostrophe (’), while the Spouse names
	 * further down use the ASCII one. Both become "_s" in identifiers, and fieldName returns each
	 * name exactly as stored, character for character.
	 */
	Preparer$Firm_s_Address("Preparer/Firm’s Address", false),
	Preparer$Firm_s_EIN("Preparer/Firm’s EIN", false),
	Preparer$Firm_s_Name("Preparer/Firm’s Name", false),
	Preparer$PTIN("Preparer/PTIN", false),
	Preparer$Phone_Number("Preparer/Phone Number", false),
	Preparer$Preparer_s_Name("Preparer/Preparer’s Name", false),
	Preparer$Self_Employed("Preparer/Self-Employed", false),
	Preparer$Third_Party_Designee_outdated_("Preparer/Third Party Designee (outdated)", false),
	Presidential_Election_Campaign$Spouse("Presidential Election Campaign/Spouse", false),
	Presidential_Election_Campaign$You("Presidential Election Campaign/You", false),
	Recovery_Rebate_Credit("Recovery Rebate Credit", false),
	Refund_Group$Account_Number("Refund Group/Account Number", false),
	Refund_Group$Form_8888_Attached("Refund Group/Form 8888 Attached", false),
	Refund_Group$Refundable_Amount("Refund Group/Refundable Amount", false),
	Refund_Group$Routing_Number("Refund Group/Routing Number", false),
	/**
	 * A three-level path gives two "$" separators: "Refund Group/Type/Checking" becomes
	 * Refund_Group$Type$Checking.
	 */
	Refund_Group$Type$Checking("Refund Group/Type/Checking", false),
	Refund_Group$Type$Saving("Refund Group/Type/Saving", false),
	SSN("SSN", false),
	Signature$Date("Signature/Date", false),
	Signature$Identity_Protection_PIN("Signature/Identity Protection PIN", false),
	Signature$Occupation("Signature/Occupation", false),
	Social_Security_Benefits_Group$Social_Security_Benefits("Social Security Benefits Group/Social Security Benefits", false),
	Social_Security_Benefits_Group$Taxable_Amount("Social Security Benefits Group/Taxable Amount", false),
	Spouse$Spouse_s_First_Name("Spouse/Spouse's First Name", false),
	Spouse$Spouse_s_Last_Name("Spouse/Spouse's Last Name", false),
	Spouse$Spouse_s_SSN("Spouse/Spouse's SSN", false),
	Spouse_s_Signature$Date("Spouse’s Signature/Date", false),
	Spouse_s_Signature$Email_Address("Spouse’s Signature/Email Address", false),
	Spouse_s_Signature$Identity_Protection_PIN("Spouse’s Signature/Identity Protection PIN", false),
	Spouse_s_Signature$Occupation("Spouse’s Signature/Occupation", false),
	Spouse_s_Signature$Phone_Number("Spouse’s Signature/Phone Number", false),
	/**
	 * Four-level paths such as "Standard Deduction/Age or Blindness/Spouse/Blind" give three "$"
	 * separators. The birth-date variants marked outdated are kept alongside the current one for
	 * both Spouse and You.
	 */
	Standard_Deduction$Age_or_Blindness$Spouse$Blind("Standard Deduction/Age or Blindness/Spouse/Blind", false),
	Standard_Deduction$Age_or_Blindness$Spouse$Born_Before_January_2_1954_outdated_("Standard Deduction/Age or Blindness/Spouse/Born Before January 2 1954 (outdated)", false),
	Standard_Deduction$Age_or_Blindness$Spouse$Born_Before_January_2_1955_outdated_("Standard Deduction/Age or Blindness/Spouse/Born Before January 2 1955 (outdated)", false),
	Standard_Deduction$Age_or_Blindness$Spouse$Born_Before_January_2_1956_outdated_("Standard Deduction/Age or Blindness/Spouse/Born Before January 2 1956 (outdated)", false),
	Standard_Deduction$Age_or_Blindness$Spouse$Born_Before_January_2_1957("Standard Deduction/Age or Blindness/Spouse/Born Before January 2 1957", false),
	Standard_Deduction$Age_or_Blindness$You$Blind("Standard Deduction/Age or Blindness/You/Blind", false),
	Standard_Deduction$Age_or_Blindness$You$Born_Before_January_2_1954_outdated_("Standard Deduction/Age or Blindness/You/Born Before January 2 1954 (outdated)", false),
	Standard_Deduction$Age_or_Blindness$You$Born_Before_January_2_1955_outdated_("Standard Deduction/Age or Blindness/You/Born Before January 2 1955 (outdated)", false),
	Standard_Deduction$Age_or_Blindness$You$Born_Before_January_2_1956_outdated_("Standard Deduction/Age or Blindness/You/Born Before January 2 1956 (outdated)", false),
	Standard_Deduction$Age_or_Blindness$You$Born_Before_January_2_1957("Standard Deduction/Age or Blindness/You/Born Before January 2 1957", false),
	/**
	 * The hyphen in "Dual-Status" becomes an underscore like any space, so the identifier alone
	 * cannot tell which character the display name held.
	 */
	Standard_Deduction$Separate_Return_or_Dual_Status_Alien("Standard Deduction/Separate Return or Dual-Status Alien", false),
	Standard_Deduction$Someone_Can_Claim$You_as_a_Dependent("Standard Deduction/Someone Can Claim/You as a Dependent", false),
	Standard_Deduction$Someone_Can_Claim$Your_Spouse_as_a_Dependent("Standard Deduction/Someone Can Claim/Your Spouse as a Dependent", false),
	Tax_Group$Amount_from_Schedule_2("Tax Group/Amount from Schedule 2", false),
	Tax_Group$Amount_from_Schedule_2_Check_outdated_("Tax Group/Amount from Schedule 2 Check (outdated)", false),
	Tax_Group$Form_4972("Tax Group/Form 4972", false),
	Tax_Group$Form_8814("Tax Group/Form 8814", false),
	Tax_Group$Group_Total("Tax Group/Group Total", false),
	Tax_Group$Other_Form("Tax Group/Other Form", false),
	Tax_Group$Other_Form_Name("Tax Group/Other Form Name", false),
	Tax_Group$Tax("Tax Group/Tax", false),
	Tax_Minus_Child_Tax_Credit("Tax Minus Child Tax Credit", false),
	Tax_Exempt_Interest_Group$Tax_Exempt_Interest("Tax-Exempt Interest Group/Tax-Exempt Interest", false),
	Tax_Exempt_Interest_Group$Taxable_Interest("Tax-Exempt Interest Group/Taxable Interest", false),
	Taxable_Income_Group$Charitable_Contributions("Taxable Income Group/Charitable Contributions", false),
	Taxable_Income_Group$Partial_Sum("Taxable Income Group/Partial Sum", false),
	Taxable_Income_Group$Qualified_Business_Income_Deduction("Taxable Income Group/Qualified Business Income Deduction", false),
	Taxable_Income_Group$Standard_Deduction_or_Itemized_Deductions("Taxable Income Group/Standard Deduction or Itemized Deductions", false),
	Taxable_Income_Group$Taxable_Income("Taxable Income Group/Taxable Income", false),
	Taxable_Income_Group$Total_Deduction("Taxable Income Group/Total Deduction", false),
	Third_Party_Designee$Another_Person_Can_Discuss_with_IRS$No("Third Party Designee/Another Person Can Discuss with IRS/No", false),
	Third_Party_Designee$Another_Person_Can_Discuss_with_IRS$Yes("Third Party Designee/Another Person Can Discuss with IRS/Yes", false),
	Third_Party_Designee$Designee_s_Name("Third Party Designee/Designee's Name", false),
	Third_Party_Designee$PIN("Third Party Designee/PIN", false),
	Third_Party_Designee$Phone_Number("Third Party Designee/Phone Number", false),
	This_Year_Estimated_Tax_Payments_and_Amount_Applied_from_Last_Year_Return("This Year Estimated Tax Payments and Amount Applied from Last Year Return", false),
	Total_Income("Total Income", false),
	Total_Other_Payments_and_Refundable_Credits("Total Other Payments and Refundable Credits", false),
	Total_Payments("Total Payments", false),
	Total_Tax("Total Tax", false),
	Wages_Salaries_Tips("Wages Salaries Tips", false),
	/**
	 * Year is the last constant, so its semicolon closes the constant list before the fields and
	 * constructor; Java requires this when an enum declares members.
	 */
	Year("Year", false);
	
	/**
	 * Set once per constant from the second constructor argument and returned by isMultivalue.
	 */
	private final boolean multivalue;
    /**
     * Holds the display path. Enum.name() still returns the identifier, so Address$State.name()
     * gives "Address$State" while fieldName() gives "Address/State".
     */
    private final String name;

	/**
	 * Enum constructors are implicitly private, so only the constant list above calls this one.
	 * The display name comes first, then the multivalue flag.
	 */
	AB_IRS_Tax_Form_1040_U_S_Individual_Income_Tax_Return(String name, boolean multivalue) {
		this.name = name;
		this.multivalue = multivalue;
	}

	/**
	 * Returns the stored display name unchanged, never the constant identifier.
	 */
	@Override
	public String fieldName() {
		return name;
	}

	/**
	 * Returns the flag given at construction, which is true only for the Dependents constants.
	 */
	@Override
	public boolean isMultivalue() {
		return multivalue;
	}

}
