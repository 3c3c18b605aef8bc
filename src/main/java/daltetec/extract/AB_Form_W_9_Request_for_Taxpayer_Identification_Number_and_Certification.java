/*
 * Names the W-9 fields an extraction schema expects, pairing each constant with the label that
 * fieldName() returns. All constants use the one-argument constructor, so isMultivalue() is false
 * for each. Labels containing '/' form paths, and the identifier writes each '/' as '$'. Commas,
 * periods and parentheses in labels are dropped or become '_'.
 */
package daltetec.extract;

public enum AB_Form_W_9_Request_for_Taxpayer_Identification_Number_and_Certification
		implements
			ExtractedSchemaField {

	Address_Number_Street_and_Apt_or_Suite_No_(
			"Address (Number, Street, and Apt. or Suite No.)"),
	Business_Name("Business Name"),
	City_State_and_ZIP_Code(
			"City, State, and ZIP Code"),
	Date("Date"),
	Employer_Identification_Number(
			"Employer Identification Number"),
	Exempt_Payee_Code_If_Any_(
			"Exempt Payee Code (If Any)"),
	Exemption_from_FATCA_Reporting_Code_If_Any_(
			"Exemption from FATCA Reporting Code (If Any)"),
	/**
	 * The classification checkbox labels repeat the 'Federal Tax Classification' segment twice,
	 * and the identifiers mirror that. Any path built or matched must keep both segments.
	 */
	Federal_Tax_Classification$Federal_Tax_Classification$C_Corporation(
			"Federal Tax Classification/Federal Tax Classification/C Corporation"),
	Federal_Tax_Classification$Federal_Tax_Classification$Individual_or_Sole_Proprietor_or_Single_Member_LLC(
			"Federal Tax Classification/Federal Tax Classification/Individual or Sole Proprietor or Single-Member LLC"),
	Federal_Tax_Classification$Federal_Tax_Classification$Limited_Liability_Company(
			"Federal Tax Classification/Federal Tax Classification/Limited Liability Company"),
	Federal_Tax_Classification$Federal_Tax_Classification$Other(
			"Federal Tax Classification/Federal Tax Classification/Other"),
	Federal_Tax_Classification$Federal_Tax_Classification$Partnership(
			"Federal Tax Classification/Federal Tax Classification/Partnership"),
	Federal_Tax_Classification$Federal_Tax_Classification$S_Corporation(
			"Federal Tax Classification/Federal Tax Classification/S Corporation"),
	Federal_Tax_Classification$Federal_Tax_Classification$Trust_or_Estate(
			"Federal Tax Classification/Federal Tax Classification/Trust or Estate"),
	/**
	 * These two fields sit one level above the checkbox entries, directly under 'Federal Tax
	 * Classification/'.
	 */
	Federal_Tax_Classification$Other_Tax_Classification(
			"Federal Tax Classification/Other Tax Classification"),
	Federal_Tax_Classification$Tax_Classification(
			"Federal Tax Classification/Tax Classification"),
	List_Account_Number_s_(
			"List Account Number(s)"),
	Name("Name"),
	/**
	 * The label uses a typographic apostrophe (’), unlike the ASCII one in labels such as "Payer's
	 * TIN", so lookups by label must use this exact character.
	 */
	Requester_s_Name_and_Address(
			"Requester’s Name and Address"),
	Social_Security_Number(
			"Social Security Number");

	private final String name;
	private final boolean multivalue;

	private AB_Form_W_9_Request_for_Taxpayer_Identification_Number_and_Certification(
			String name) {
		this(name, false);
	}

	private AB_Form_W_9_Request_for_Taxpayer_Identification_Number_and_Certification(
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
