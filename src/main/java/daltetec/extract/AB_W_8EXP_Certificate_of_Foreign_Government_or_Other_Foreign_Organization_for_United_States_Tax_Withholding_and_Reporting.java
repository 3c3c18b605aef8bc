/*
 * Enumerates the named fields that can be pulled from one extracted tax certificate, pairing each
 * constant with a fixed display label and a flag saying whether the field holds more than one
 * value. Each constant passes false for that flag, so isMultivalue answers false for every field
 * here. Constants are declared in order of their label strings compared character by character,
 * not by box number. The constructor stores both values once and the two accessors only read them
 * back, so nothing changes after class loading.
 */
package daltetec.extract;

public enum AB_W_8EXP_Certificate_of_Foreign_Government_or_Other_Foreign_Organization_for_United_States_Tax_Withholding_and_Reporting implements ExtractedSchemaField {

	/**
	 * Declaration order fixes ordinal() and the order of values(): Box_1_Name_of_Organization is 0
	 * and Box_10a is 1, because in "Box 1 - …" the space after the 1 sorts before the 0 of "Box
	 * 10a". Inserting or moving a constant renumbers every constant after it.
	 */
	Box_1_Name_of_Organization("Box 1 - Name of Organization", false), 
	Box_10a("Box 10a", false), 
	Box_10b("Box 10b", false), 
	Box_10b_Integral_Part_of_the_Government_of("Box 10b - Integral Part of the Government of", false), 
	Box_10c("Box 10c", false), 
	Box_10c_Controlled_Entity_of_the_Government_of("Box 10c - Controlled Entity of the Government of", false), 
	Box_11("Box 11", false), 
	Box_12("Box 12", false), 
	Box_13a("Box 13a", false), 
	Box_13a_Date("Box 13a - Date", false), 
	Box_13b("Box 13b", false), 
	Box_13c("Box 13c", false), 
	Box_13d("Box 13d", false), 
	Box_14("Box 14", false), 
	Box_15("Box 15", false), 
	Box_15_GIIN("Box 15 - GIIN", false), 
	Box_15_Is_Treated_As("Box 15 - Is Treated As", false), 
	Box_15_Meets_the_Requirements("Box 15 - Meets the Requirements", false), 
	Box_16("Box 16", false), 
	Box_17("Box 17", false), 
	Box_18("Box 18", false), 
	Box_19("Box 19", false), 
	Box_2_Country_of_Incorporation_or_Organization("Box 2 - Country of Incorporation or Organization", false), 
	Box_20a("Box 20a", false), 
	Box_20b("Box 20b", false), 
	Box_20c("Box 20c", false), 
	Box_21("Box 21", false), 
	Box_21_Name_of_Sponsoring_Entity("Box 21 - Name of Sponsoring Entity", false), 
	/**
	 * Where a label has a "/" splitting a group from an option, the constant name uses "$" at that
	 * point and underscores elsewhere. For example, "Box 3 - Type of Entity/Foreign Government"
	 * becomes Box_3_Type_of_Entity$Foreign_Government, so each option in the group keeps its own
	 * constant.
	 */
	Box_3_Type_of_Entity$Foreign_Central_Bank_of_Issue("Box 3 - Type of Entity/Foreign Central Bank of Issue", false), 
	Box_3_Type_of_Entity$Foreign_Government("Box 3 - Type of Entity/Foreign Government", false), 
	Box_3_Type_of_Entity$Foreign_Private_Foundation("Box 3 - Type of Entity/Foreign Private Foundation", false), 
	Box_3_Type_of_Entity$Foreign_Tax_Exempt_Organization("Box 3 - Type of Entity/Foreign Tax-Exempt Organization", false), 
	Box_3_Type_of_Entity$Government_of_US_Possession("Box 3 - Type of Entity/Government of US Possession", false), 
	Box_3_Type_of_Entity$International_Organization("Box 3 - Type of Entity/International Organization", false), 
	Box_4_Chapter_4_Status_FATCA_Status$501_c_Organization("Box 4 - Chapter 4 Status FATCA Status/501(c ) Organization", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Direct_Reporting_NFFE("Box 4 - Chapter 4 Status FATCA Status/Direct Reporting NFFE", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Exempt_Retirement_Plan_of_Foreign_Government("Box 4 - Chapter 4 Status FATCA Status/Exempt Retirement Plan of Foreign Government", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Foreign_Government("Box 4 - Chapter 4 Status FATCA Status/Foreign Government", false), 
	Box_4_Chapter_4_Status_FATCA_Status$International_Organization("Box 4 - Chapter 4 Status FATCA Status/International Organization", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Nonreporting_IGA_FFI("Box 4 - Chapter 4 Status FATCA Status/Nonreporting IGA FFI", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Participating_FFI("Box 4 - Chapter 4 Status FATCA Status/Participating FFI", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Passive_NFFE("Box 4 - Chapter 4 Status FATCA Status/Passive NFFE", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Registered_Deemed_Compliant_FFI("Box 4 - Chapter 4 Status FATCA Status/Registered Deemed-Compliant FFI", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Reporting_Model_1_FFI("Box 4 - Chapter 4 Status FATCA Status/Reporting Model 1 FFI", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Reporting_Model_2_FFI("Box 4 - Chapter 4 Status FATCA Status/Reporting Model 2 FFI", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Sponsored_Direct_Reporting_NFFE("Box 4 - Chapter 4 Status FATCA Status/Sponsored Direct Reporting NFFE", false), 
	Box_4_Chapter_4_Status_FATCA_Status$Territory_Financial_Institution("Box 4 - Chapter 4 Status FATCA Status/Territory Financial Institution", false), 
	/**
	 * fieldName returns these labels exactly as written, two spaces after the dash included.
	 * Editing the spacing changes the string every caller receives.
	 */
	Box_5_Permanent_Residence_Address$Address("Box 5 -  Permanent Residence Address/Address", false), 
	Box_5_Permanent_Residence_Address$City_and_State_or_Province("Box 5 -  Permanent Residence Address/City and State or Province", false), 
	Box_5_Permanent_Residence_Address$Country("Box 5 -  Permanent Residence Address/Country", false), 
	Box_6_Mailing_Address$Address("Box 6 - Mailing Address/Address", false), 
	Box_6_Mailing_Address$City_and_State_or_Province("Box 6 - Mailing Address/City and State or Province", false), 
	Box_6_Mailing_Address$Country("Box 6 - Mailing Address/Country", false), 
	Box_7_US_TIN("Box 7 - US TIN", false), 
	Box_8a_GIIN("Box 8a - GIIN", false), 
	Box_8b_Foreign_TIN("Box 8b - Foreign TIN", false), 
	Box_9_Reference_Number("Box 9 - Reference Number", false), 
	/**
	 * The entries without a box number follow the last "Box" label because their labels begin with
	 * letters that sort after "B".
	 */
	Capacity_to_Sign("Capacity to Sign", false), 
	Date("Date", false), 
	Form("Form", false), 
	Print_Name("Print Name", false);
	
	/**
	 * Is set from the constructor's second argument and is false for every constant in this enum.
	 */
	private final boolean multivalue;
	private final String name;
	
	/**
	 * Stores the label and the flag in declaration order, label first. Both fields are final, so a
	 * constant's values cannot change after construction.
	 */
	private AB_W_8EXP_Certificate_of_Foreign_Government_or_Other_Foreign_Organization_for_United_States_Tax_Withholding_and_Reporting(String name, boolean multivalue) {
		this.name = name;
		this.multivalue = multivalue;
	}

	/**
	 * Returns the label stored at construction, not name(), so the result keeps spaces, dashes and
	 * slashes that the Java identifier cannot hold.
	 */
	public String fieldName() {
		return name;
	}

	/**
	 * Reports the flag set at construction, which is false for every constant here.
	 */
	public boolean isMultivalue() {
		return multivalue;
	}
}
