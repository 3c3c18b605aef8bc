/*
 * Gives type-checked enum constants for the labelled fields of a second form, each storing its
 * exact label text and a multivalue flag that the two interface methods return unchanged. The
 * identifiers flatten the labels, with '$' in place of the slash between a group and one of its
 * options.
 */
package daltetec.extract;

public enum AB_W_8ECI_Certificate_of_Foreign_Person_s_Claim_That_Income_Is_Effectively_Connected_With_the_Conduct_of_a_Trade_or_Business_in_the_United_States implements ExtractedSchemaField {
	/**
	 * The group and option text repeat here, so the full label is "Business Address/Business
	 * Address". As elsewhere, declaration order follows the labels' character order.
	 */
	Business_Address$Business_Address("Business Address/Business Address", false),
	Business_Address$City_and_State("Business Address/City and State", false),
	Capacity_to_Sign("Capacity to Sign", false),
	Certified("Certified", false),
	Country_of_Incorporation_or_Organization("Country of Incorporation or Organization", false),
	Date("Date", false),
	Date_of_Birth("Date of Birth", false),
	Entity_Receiving_the_Payments("Entity Receiving the Payments", false),
	FTIN("FTIN", false),
	FTIN_Not_Legally_Required("FTIN Not Legally Required", false),
	Form("Form", false),
	Items_of_Income("Items of Income", false),
	Name_of_Beneficial_Owner("Name of Beneficial Owner", false),
	Permanent_Residence_Address$Address("Permanent Residence Address/Address", false),
	Permanent_Residence_Address$City_and_State_or_Province("Permanent Residence Address/City and State or Province", false),
	Permanent_Residence_Address$Country("Permanent Residence Address/Country", false),
	Printed_Name("Printed Name", false),
	Reference_Number("Reference Number", false),
	Type_of_Entity$Central_Bank_of_Issue("Type of Entity/Central Bank of Issue", false),
	Type_of_Entity$Complex_Trust("Type of Entity/Complex Trust", false),
	Type_of_Entity$Corporation("Type of Entity/Corporation", false),
	Type_of_Entity$Estate("Type of Entity/Estate", false),
	Type_of_Entity$Foreign_Government_Controlled_Entity("Type of Entity/Foreign Government - Controlled Entity", false),
	Type_of_Entity$Foreign_Government_Integral_Part("Type of Entity/Foreign Government - Integral Part", false),
	Type_of_Entity$Individual("Type of Entity/Individual", false),
	Type_of_Entity$International_Organization("Type of Entity/International Organization", false),
	Type_of_Entity$Partnership("Type of Entity/Partnership", false),
	Type_of_Entity$Private_Foundation("Type of Entity/Private Foundation", false),
	Type_of_Entity$Simple_Trust("Type of Entity/Simple Trust", false),
	Type_of_Entity$Tax_Exempt_Organization("Type of Entity/Tax-Exempt Organization", false),
	US_Taxpayer_Identification_Number$EIN("US Taxpayer Identification Number/EIN", false),
	US_Taxpayer_Identification_Number$Identification_Number("US Taxpayer Identification Number/Identification Number", false),
	/**
	 * Every constant in this enum passes false for multivalue, so isMultivalue() returns false for
	 * all of them.
	 */
	US_Taxpayer_Identification_Number$SSN_or_ITIN("US Taxpayer Identification Number/SSN or ITIN", false);

	private final String name;
	private final boolean multivalue;

	/**
	 * Runs once per constant at class initialization and stores both values in final fields that
	 * are never reassigned.
	 */
	AB_W_8ECI_Certificate_of_Foreign_Person_s_Claim_That_Income_Is_Effectively_Connected_With_the_Conduct_of_a_Trade_or_Business_in_the_United_States(String name, boolean multivalue) {
		this.name = name;
		this.multivalue = multivalue;
	}

	/**
	 * Returns the label as written, with its hyphens and slashes, not the identifier that name()
	 * gives.
	 */
	@Override
	public String fieldName() {
		return name;
	}

	@Override
	public boolean isMultivalue() {
		return multivalue;
	}
}
