/*
 * Lists the W-4 fields an extraction schema expects, each constant holding the label that
 * fieldName() returns and a multivalue flag. Every constant here leaves that flag false by using
 * the one-argument constructor. Labels are slash-separated paths of section and box, such as 'Step
 * 1 - Enter Personal Information/Box c/Head of Household'. The identifier spells the same path
 * with '$' for each '/' and '_' for spaces, hyphens and parentheses.
 */
package daltetec.extract;

public enum AB_Form_W_4_Employee_s_Withholding_Certificate
		implements
			ExtractedSchemaField {

	Employers_Only$Employer_Identification_Number_EIN_(
			"Employers Only/Employer Identification Number (EIN)"),
	/**
	 * The label uses a typographic apostrophe (’) rather than ASCII ', so an exact string
	 * comparison against this label needs that character.
	 */
	Employers_Only$Employer_s_Name_and_Address(
			"Employers Only/Employer’s Name and Address"),
	Employers_Only$First_Date_of_Employment(
			"Employers Only/First Date of Employment"),
	Step_1_Enter_Personal_Information$Box_a_Address(
			"Step 1 - Enter Personal Information/Box a - Address"),
	Step_1_Enter_Personal_Information$Box_a_City_or_Town_State_and_ZIP_Code(
			"Step 1 - Enter Personal Information/Box a - City or Town State and ZIP Code"),
	Step_1_Enter_Personal_Information$Box_a_First_Name_and_Middle_Initial(
			"Step 1 - Enter Personal Information/Box a - First Name and Middle Initial"),
	Step_1_Enter_Personal_Information$Box_a_Last_Name(
			"Step 1 - Enter Personal Information/Box a - Last Name"),
	Step_1_Enter_Personal_Information$Box_b_Social_Security_Number(
			"Step 1 - Enter Personal Information/Box b - Social Security Number"),
	/**
	 * Box c splits into three fields, one per filing status named in the labels, each with its own
	 * path segment after 'Box c/'.
	 */
	Step_1_Enter_Personal_Information$Box_c$Head_of_Household(
			"Step 1 - Enter Personal Information/Box c/Head of Household"),
	Step_1_Enter_Personal_Information$Box_c$Married_Filing_Jointly_or_Qualifying_Widow_er_(
			"Step 1 - Enter Personal Information/Box c/Married Filing Jointly or Qualifying Widow(er)"),
	Step_1_Enter_Personal_Information$Box_c$Single_or_Married_Filing_Separately(
			"Step 1 - Enter Personal Information/Box c/Single or Married Filing Separately"),
	Step_2_Multiple_Jobs_or_Spouse_Works$Box_c_Only_Two_Jobs_Total(
			"Step 2 - Multiple Jobs or Spouse Works/Box c - Only Two Jobs Total"),
	/**
	 * In these two constants the '$' before 500 and 2000 is the dollar sign from the label, not a
	 * path separator. A '$' in an identifier therefore does not always map to '/'.
	 */
	Step_3_Claim_Dependents$Multiply_the_Number_of_Other_Dependents_by_$500(
			"Step 3 - Claim Dependents/Multiply the Number of Other Dependents by $500"),
	Step_3_Claim_Dependents$Multiply_the_Number_of_Qualifying_Children_Under_Age_17_by_$2000(
			"Step 3 - Claim Dependents/Multiply the Number of Qualifying Children Under Age 17 by $2000"),
	Step_3_Claim_Dependents$Total(
			"Step 3 - Claim Dependents/Total"),
	Step_4_optional_Other_Adjustments$Box_a_Other_Income_Not_from_Jobs_(
			"Step 4 (optional) - Other Adjustments/Box a - Other Income (Not from Jobs)"),
	Step_4_optional_Other_Adjustments$Box_b_Deductions(
			"Step 4 (optional) - Other Adjustments/Box b - Deductions"),
	Step_4_optional_Other_Adjustments$Box_c_Extra_Withholding(
			"Step 4 (optional) - Other Adjustments/Box c - Extra Withholding"),
	Step_5_Sign_Here$Date(
			"Step 5 - Sign Here/Date"),
	Year("Year");

	private final String name;
	private final boolean multivalue;

	private AB_Form_W_4_Employee_s_Withholding_Certificate(
			String name) {
		this(name, false);
	}

	private AB_Form_W_4_Employee_s_Withholding_Certificate(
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
