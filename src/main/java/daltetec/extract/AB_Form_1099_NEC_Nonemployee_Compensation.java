/*
 * Maps each field of a 1099-NEC extraction schema to its label text. Every constant passes its
 * display string to the one-argument constructor, which stores it with multivalue set to false.
 * The ExtractedSchemaField methods then hand back those two stored values.
 */
package daltetec.extract;

public enum AB_Form_1099_NEC_Nonemployee_Compensation
		implements
			ExtractedSchemaField {

	Account_Number("Account Number"),
	Corrected("Corrected"),
	Federal_Income_Tax_Withheld(
			"Federal Income Tax Withheld"),
	Nonemployee_Compensation(
			"Nonemployee Compensation"),
	Payer_Made_Direct_Sales_Totalling_$5000_or_More(
			"Payer Made Direct Sales Totalling $5000 or More"),
	Payer_s_Name_Address_Phone(
			"Payer's Name Address Phone"),
	Payer_s_TIN("Payer's TIN"),
	Recipient_s_City_State_ZIP_Code(
			"Recipient's City State ZIP Code"),
	Recipient_s_Name("Recipient's Name"),
	Recipient_s_Street_Address(
			"Recipient's Street Address"),
	Recipient_s_TIN("Recipient's TIN"),
	State_Income_1("State Income 1"),
	State_Income_2("State Income 2"),
	State_Tax_Withheld_1(
			"State Tax Withheld 1"),
	State_Tax_Withheld_2(
			"State Tax Withheld 2"),
	/**
	 * Here '$' stands where the label has '/', because a slash cannot appear in a Java identifier.
	 */
	State$Payer_s_State_Number_1(
			"State/Payer's State Number 1"),
	State$Payer_s_State_Number_2(
			"State/Payer's State Number 2"),
	Void("Void"), Year("Year");

	private final String name;
	private final boolean multivalue;

	private AB_Form_1099_NEC_Nonemployee_Compensation(
			String name) {
		this(name, false);
	}

	private AB_Form_1099_NEC_Nonemployee_Compensation(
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
