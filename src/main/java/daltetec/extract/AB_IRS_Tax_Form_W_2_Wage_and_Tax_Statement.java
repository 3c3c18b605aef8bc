/*
 * Lists the fields of a W-2 extraction schema as enum constants. Each constant stores the display
 * name that fieldName returns and the flag that isMultivalue returns. Only the seven Boxes 15-20
 * entries are multivalue.
 */
package daltetec.extract;

/**
 * Constants follow the text order of their display names, so ordinal() does not track box number:
 * Box_1 is 0, Box_10 is 1 and Box_2 is 15.
 */
public enum AB_IRS_Tax_Form_W_2_Wage_and_Tax_Statement implements ExtractedSchemaField {
	Box_1_Wages_Tips_Other_Compensation("Box 1 -  Wages Tips Other Compensation", false),
	Box_10_Dependent_Care_Benefits("Box 10 - Dependent Care Benefits", false),
	Box_11_Nonqualified_Plans("Box 11 - Nonqualified Plans", false),
	Box_12a_Amount("Box 12a - Amount", false),
	Box_12a_Code("Box 12a - Code", false),
	Box_12b_Amount("Box 12b - Amount", false),
	Box_12b_Code("Box 12b - Code", false),
	Box_12c_Amount("Box 12c - Amount", false),
	Box_12c_Code("Box 12c - Code", false),
	Box_12d_Amount("Box 12d - Amount", false),
	Box_12d_Code("Box 12d - Code", false),
	Box_13_Retirement_Plan("Box 13 - Retirement Plan", false),
	Box_13_Statutory_Employee("Box 13 - Statutory Employee", false),
	Box_13_Third_party_Sick_Pay("Box 13 - Third-party Sick Pay", false),
	Box_14_Other("Box 14 - Other", false),
	Box_2_Federal_Income_Tax_Withheld("Box 2 - Federal Income Tax Withheld", false),
	Box_3_Social_Security_Wages("Box 3 - Social Security Wages", false),
	Box_4_Social_Security_Tax_Withheld("Box 4 - Social Security Tax Withheld", false),
	Box_5_Medicare_Wages_and_Tips("Box 5 - Medicare Wages and Tips", false),
	Box_6_Medicare_Tax_Withheld("Box 6 - Medicare Tax Withheld", false),
	Box_7_Social_Security_Tips("Box 7 - Social Security Tips", false),
	Box_8_Allocated_Tips("Box 8 - Allocated Tips", false),
	Box_9_Verification_Code("Box 9 - Verification Code", false),
	Box_a_Employee_s_Social_Security_Number("Box a - Employee's Social Security Number", false),
	Box_b_Employer_Identification_Number_EIN_("Box b - Employer Identification Number (EIN)", false),
	Box_c_Employer_s_Address("Box c - Employer's Address", false),
	Box_c_Employer_s_Name("Box c - Employer's Name", false),
	Box_d_Control_Number("Box d - Control Number", false),
	Box_e_Employee_s_Name("Box e - Employee's Name", false),
	Box_f_Employee_s_Address("Box f - Employee's Address", false),
	/**
	 * Grouped fields use "/" in the display name and "$" in the identifier. These seven are the
	 * only constants passed true, so each may hold several values.
	 */
	Boxes_15_20$Box_15_Employer_s_State_ID_Number("Boxes 15-20/Box 15 - Employer's State ID Number", true),
	Boxes_15_20$Box_15_State("Boxes 15-20/Box 15 - State", true),
	Boxes_15_20$Box_16_State_Wages_Tips("Boxes 15-20/Box 16 - State Wages Tips", true),
	Boxes_15_20$Box_17_State_Income_Tax("Boxes 15-20/Box 17 - State Income Tax", true),
	Boxes_15_20$Box_18_Local_Wages_Tips("Boxes 15-20/Box 18 - Local Wages Tips", true),
	Boxes_15_20$Box_19_Local_Income_Tax("Boxes 15-20/Box 19 - Local Income Tax", true),
	Boxes_15_20$Box_20_Locality_Name("Boxes 15-20/Box 20 - Locality Name", true),
	Year("Year", false);
	
	private final boolean multivalue;
    private final String name;

	/**
	 * Stores the display name and flag in final fields; only the constants above call this
	 * constructor.
	 */
	AB_IRS_Tax_Form_W_2_Wage_and_Tax_Statement(String name, boolean multivalue) {
		this.name = name;
		this.multivalue = multivalue;
	}

	/**
	 * Returns the stored display text, not Enum.name(), which would give the identifier with
	 * underscores.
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
