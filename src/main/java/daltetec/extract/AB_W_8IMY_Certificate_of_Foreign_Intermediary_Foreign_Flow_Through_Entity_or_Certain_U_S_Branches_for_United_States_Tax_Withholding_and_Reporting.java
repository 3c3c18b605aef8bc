/*
 * Lists the named fields that can be pulled from a second, larger extracted tax certificate, each
 * carrying a display label and a multi-value flag. The layout matches the W-8EXP enum: constants
 * are sorted by label text, grouped options share a prefix before a "/", and a private constructor
 * fills two final fields read back by fieldName and isMultivalue. Every constant passes false, so
 * isMultivalue returns false throughout. Because ordinals come from declaration order, any code
 * that stores or compares ordinal() or indexes into values() depends on the exact sequence below.
 */
package daltetec.extract;

public enum AB_W_8IMY_Certificate_of_Foreign_Intermediary_Foreign_Flow_Through_Entity_or_Certain_U_S_Branches_for_United_States_Tax_Withholding_and_Reporting implements ExtractedSchemaField {

	/**
	 * Ordinal 0. Box_10_Reference_Number is ordinal 1 because "Box 1 - …" sorts before "Box 10 -
	 * …" on the space character. The whole list follows label order, so boxes 10 through 19 come
	 * before box 2.
	 */
	Box_1_Name_of_Organization("Box 1 - Name of Organization", false), 
	Box_10_Reference_Number("Box 10 - Reference Number", false), 
	/**
	 * The five Box 11 constants are options of one group. They share the label prefix up to "/",
	 * and their order after it is alphabetical by option text: "Branch" before "Participating"
	 * before "Reporting" before "US".
	 */
	Box_11_Chapter_4_Status_FATCA_Status_of_Disregarded_Entity_or_Branch$Branch_Treated_As_Nonparticipating_FFI("Box 11 - Chapter 4 Status FATCA Status of Disregarded Entity or Branch/Branch Treated As Nonparticipating FFI", false), 
	Box_11_Chapter_4_Status_FATCA_Status_of_Disregarded_Entity_or_Branch$Participating_FFI("Box 11 - Chapter 4 Status FATCA Status of Disregarded Entity or Branch/Participating FFI", false), 
	Box_11_Chapter_4_Status_FATCA_Status_of_Disregarded_Entity_or_Branch$Reporting_Model_1_FFI("Box 11 - Chapter 4 Status FATCA Status of Disregarded Entity or Branch/Reporting Model 1 FFI", false), 
	Box_11_Chapter_4_Status_FATCA_Status_of_Disregarded_Entity_or_Branch$Reporting_Model_2_FFI("Box 11 - Chapter 4 Status FATCA Status of Disregarded Entity or Branch/Reporting Model 2 FFI", false), 
	Box_11_Chapter_4_Status_FATCA_Status_of_Disregarded_Entity_or_Branch$US_Branch("Box 11 - Chapter 4 Status FATCA Status of Disregarded Entity or Branch/US Branch", false), 
	Box_12_Address_of_Disregarded_Entity_or_Branch$Address("Box 12 - Address of Disregarded Entity or Branch/Address", false), 
	Box_12_Address_of_Disregarded_Entity_or_Branch$City_and_State_or_Province("Box 12 - Address of Disregarded Entity or Branch/City and State or Province", false), 
	Box_12_Address_of_Disregarded_Entity_or_Branch$Country("Box 12 - Address of Disregarded Entity or Branch/Country", false), 
	Box_13_GIIN_of_Disregarded_Entity("Box 13 - GIIN of Disregarded Entity", false), 
	Box_14("Box 14", false), 
	Box_15a("Box 15a", false), 
	Box_15b("Box 15b", false), 
	Box_15c("Box 15c", false), 
	Box_15d("Box 15d", false), 
	Box_15e("Box 15e", false), 
	Box_15f("Box 15f", false), 
	Box_15g("Box 15g", false), 
	Box_15h("Box 15h", false), 
	Box_15i("Box 15i", false), 
	Box_16a("Box 16a", false), 
	/**
	 * Three options under one Box 16b group label, alphabetical after the slash. The plain Box_16a
	 * constant above carries no group suffix.
	 */
	Box_16b_Entity_Classification_of_QDD$Corporation("Box 16b - Entity Classification of QDD/Corporation", false), 
	Box_16b_Entity_Classification_of_QDD$Disregarded_Entity("Box 16b - Entity Classification of QDD/Disregarded Entity", false), 
	Box_16b_Entity_Classification_of_QDD$Partnership("Box 16b - Entity Classification of QDD/Partnership", false), 
	Box_17a("Box 17a", false), 
	Box_17b("Box 17b", false), 
	Box_17c("Box 17c", false), 
	Box_17d("Box 17d", false), 
	Box_17e("Box 17e", false), 
	Box_18a("Box 18a", false), 
	Box_18b("Box 18b", false), 
	Box_18c("Box 18c", false), 
	Box_18d("Box 18d", false), 
	Box_18e("Box 18e", false), 
	Box_18f("Box 18f", false), 
	Box_19a("Box 19a", false), 
	Box_19b("Box 19b", false), 
	Box_19c("Box 19c", false), 
	Box_19d("Box 19d", false), 
	Box_19e("Box 19e", false), 
	Box_19f("Box 19f", false), 
	Box_2_Country_of_Incorporation_or_Organization("Box 2 - Country of Incorporation or Organization", false), 
	Box_20("Box 20", false), 
	Box_21a("Box 21a", false), 
	Box_21b("Box 21b", false), 
	Box_21c("Box 21c", false), 
	Box_21d("Box 21d", false), 
	Box_21e("Box 21e", false), 
	Box_21f("Box 21f", false), 
	Box_22("Box 22", false), 
	Box_23a_Name_of_Sponsoring_Entity("Box 23a - Name of Sponsoring Entity", false), 
	Box_23b("Box 23b", false), 
	Box_23c("Box 23c", false), 
	Box_24a("Box 24a", false), 
	Box_24b("Box 24b", false), 
	Box_24c("Box 24c", false), 
	Box_25("Box 25", false), 
	Box_26("Box 26", false), 
	Box_27a_Name_of_Sponsoring_Entity("Box 27a - Name of Sponsoring Entity", false), 
	Box_27b("Box 27b", false), 
	Box_28("Box 28", false), 
	Box_29("Box 29", false), 
	Box_3_Name_of_Disregarded_Entity("Box 3 - Name of Disregarded Entity", false), 
	Box_30a("Box 30a", false), 
	Box_30b("Box 30b", false), 
	Box_30c("Box 30c", false), 
	Box_31("Box 31", false), 
	Box_32("Box 32", false), 
	/**
	 * Box 32 mixes a bare label (Box_32), two grouped pairs and standalone sub-labels. They are
	 * interleaved by label text: "IGA" sorts before "Is" because uppercase G precedes lowercase s,
	 * which puts the IGA Model pair ahead of Is_Treated_As.
	 */
	Box_32_IGA_Model$Model_1_IGA("Box 32 - IGA Model/Model 1 IGA", false), 
	Box_32_IGA_Model$Model_2_IGA("Box 32 - IGA Model/Model 2 IGA", false), 
	Box_32_Is_Treated_As("Box 32 - Is Treated As", false), 
	Box_32_Meets_the_Requirements("Box 32 - Meets the Requirements", false), 
	Box_32_Name_of_Trustee_or_Sponsor("Box 32 - Name of Trustee or Sponsor", false), 
	/**
	 * This label has two spaces between "or" and "Foreign". The constant name collapses them to
	 * one underscore, so the name and fieldName() differ in spacing here.
	 */
	Box_32_US_or_Foreign_Trustee$Foreign_Trustee("Box 32 - US or  Foreign Trustee/Foreign Trustee", false), 
	Box_32_US_or_Foreign_Trustee$US_Trustee("Box 32 - US or  Foreign Trustee/US Trustee", false), 
	Box_33a("Box 33a", false), 
	Box_33b("Box 33b", false), 
	Box_33c("Box 33c", false), 
	Box_33d("Box 33d", false), 
	Box_33e("Box 33e", false), 
	Box_33f("Box 33f", false), 
	Box_34("Box 34", false), 
	Box_35("Box 35", false), 
	/**
	 * Each of Box 35 and Box 36 has a bare label plus a separate "- Date" label. They are distinct
	 * constants with distinct strings, so each can be extracted on its own.
	 */
	Box_35_Date("Box 35 - Date", false), 
	Box_36("Box 36", false), 
	Box_36_Date("Box 36 - Date", false), 
	Box_37a("Box 37a", false), 
	/**
	 * The Box 37 labels sort so that each bare label comes before its longer forms: "Box 37a"
	 * before "Box 37a - Securities Exchange", then "Box 37b" before its two "Name of" variants.
	 */
	Box_37a_Securities_Exchange("Box 37a - Securities Exchange", false), 
	Box_37b("Box 37b", false), 
	Box_37b_Name_of_Entity("Box 37b - Name of Entity", false), 
	Box_37b_Name_of_Securities_Market("Box 37b - Name of Securities Market", false), 
	Box_38("Box 38", false), 
	Box_39("Box 39", false), 
	/**
	 * Unlike most grouped labels, the Box 4 prefix has no " - " after the number, and fieldName
	 * returns it that way. These constants follow Box_39 because "Box 39" sorts before "Box 4 ",
	 * and they precede Box_40 because the space after 4 sorts before "0".
	 */
	Box_4_Chapter_3_Status_Entity_Type$Nonqualified_Intermediary("Box 4 Chapter 3 Status Entity Type/Nonqualified Intermediary", false), 
	Box_4_Chapter_3_Status_Entity_Type$Nonwithholding_Foreign_Grantor_Trust("Box 4 Chapter 3 Status Entity Type/Nonwithholding Foreign Grantor Trust", false), 
	Box_4_Chapter_3_Status_Entity_Type$Nonwithholding_Foreign_Partnership("Box 4 Chapter 3 Status Entity Type/Nonwithholding Foreign Partnership", false), 
	Box_4_Chapter_3_Status_Entity_Type$Nonwithholding_Foreign_Simple_Trust("Box 4 Chapter 3 Status Entity Type/Nonwithholding Foreign Simple Trust", false), 
	Box_4_Chapter_3_Status_Entity_Type$QI("Box 4 Chapter 3 Status Entity Type/QI", false), 
	Box_4_Chapter_3_Status_Entity_Type$Territory_Financial_Institution("Box 4 Chapter 3 Status Entity Type/Territory Financial Institution", false), 
	Box_4_Chapter_3_Status_Entity_Type$US_Branch("Box 4 Chapter 3 Status Entity Type/US Branch", false), 
	Box_4_Chapter_3_Status_Entity_Type$Withholding_Foreign_Partnership("Box 4 Chapter 3 Status Entity Type/Withholding Foreign Partnership", false), 
	Box_4_Chapter_3_Status_Entity_Type$Withholding_Foreign_Trust("Box 4 Chapter 3 Status Entity Type/Withholding Foreign Trust", false), 
	/**
	 * Sits after every Box 4 option for the same space-before-digit ordering, and before Box 41
	 * and Box 42.
	 */
	Box_40("Box 40", false), 
	Box_41_Name_of_Sponsoring_Entity("Box 41 - Name of Sponsoring Entity", false), 
	Box_42("Box 42", false), 
	/**
	 * The largest group, with 26 options under one Box 5 label, ordered by option text. Hyphens,
	 * parentheses and doubled spaces in the label appear only in fieldName(); the constant names
	 * replace them with single underscores, e.g. "Deemed-Compliant" becomes Deemed_Compliant.
	 */
	Box_5_Chapter_4_Status_FATCA_Status$Active_NFFE("Box 5 - Chapter 4 Status FATCA Status/Active NFFE", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Certain_Investment_Entities_That_Do_Not_Maintain_Financial_Accounts("Box 5 - Chapter 4 Status FATCA Status/Certain Investment Entities That Do Not Maintain Financial Accounts", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Certified_Deemed_Compliant_FFI_with_Only_Low_Value_Accounts("Box 5 - Chapter 4 Status FATCA Status/Certified Deemed-Compliant FFI with Only Low-Value Accounts", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Certified_Deemed_Compliant_Limited_Life_Debt_Investment_Entity("Box 5 - Chapter 4 Status FATCA Status/Certified Deemed-Compliant Limited Life Debt Investment Entity", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Certified_Deemed_Compliant_Nonregistering_Local_Bank("Box 5 - Chapter 4 Status FATCA Status/Certified Deemed-Compliant Nonregistering Local Bank", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Certified_Deemed_Compliant_Sponsored_Closely_Held_Investment_Vehicle("Box 5 - Chapter 4 Status FATCA Status/Certified Deemed-Compliant Sponsored Closely Held Investment Vehicle", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Direct_Reporting_NFFE("Box 5 - Chapter 4 Status FATCA Status/Direct Reporting NFFE", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Excepted_Nonfinancial_Entity_in_Liquidation_or_Bankruptcy("Box 5 - Chapter 4 Status FATCA Status/Excepted Nonfinancial Entity in Liquidation or Bankruptcy", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Excepted_Nonfinancial_Group_Entity("Box 5 - Chapter 4 Status FATCA Status/Excepted Nonfinancial Group Entity", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Excepted_Nonfinancial_Start_Up_Company("Box 5 - Chapter 4 Status FATCA Status/Excepted Nonfinancial Start-Up Company", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Excepted_Territory_NFFE("Box 5 - Chapter 4 Status FATCA Status/Excepted Territory NFFE", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Exempt_Retirement_Plans("Box 5 - Chapter 4 Status FATCA Status/Exempt Retirement Plans", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Foreign_Central_Bank_of_Issue("Box 5 - Chapter 4 Status FATCA Status/Foreign Central Bank of Issue", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Nonparticipating_FFI("Box 5 - Chapter 4 Status FATCA Status/Nonparticipating FFI", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Nonreporting_IGA_FFI("Box 5 - Chapter 4 Status FATCA Status/Nonreporting IGA FFI", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Owner_Documented_FFI("Box 5 - Chapter 4 Status FATCA Status/Owner-Documented FFI", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Participating_FFI("Box 5 - Chapter 4 Status FATCA Status/Participating FFI", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Passive_NFFE("Box 5 - Chapter 4 Status FATCA Status/Passive NFFE", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Publicly_Traded_NFFE_or_NFFE_Affiliate_of_Publicly_Traded("Box 5 - Chapter 4 Status FATCA Status/Publicly Traded NFFE or NFFE Affiliate of  Publicly Traded", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Registered_Deemed_Compliant_FFI("Box 5 - Chapter 4 Status FATCA Status/Registered Deemed-Compliant FFI", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Reporting_Model_1_FFI("Box 5 - Chapter 4 Status FATCA Status/Reporting Model 1 FFI", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Reporting_Model_2_FFI("Box 5 - Chapter 4 Status FATCA Status/Reporting Model 2 FFI", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Restricted_Distributor("Box 5 - Chapter 4 Status FATCA Status/Restricted Distributor", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Sponsored_Direct_Reporting_NFFE("Box 5 - Chapter 4 Status FATCA Status/Sponsored Direct Reporting NFFE", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Sponsored_FFI("Box 5 - Chapter 4 Status FATCA Status/Sponsored FFI", false), 
	Box_5_Chapter_4_Status_FATCA_Status$Territory_Financial_Institution("Box 5 - Chapter 4 Status FATCA Status/Territory Financial Institution", false), 
	/**
	 * Box 6 and Box 7 each split an address into the same three options, Address,
	 * City_and_State_or_Province and Country, under different group prefixes. Each part gets its
	 * own constant.
	 */
	Box_6_Permanent_Residence_Address$Address("Box 6 - Permanent Residence Address/Address", false), 
	Box_6_Permanent_Residence_Address$City_and_State_or_Province("Box 6 - Permanent Residence Address/City and State or Province", false), 
	Box_6_Permanent_Residence_Address$Country("Box 6 - Permanent Residence Address/Country", false), 
	Box_7_Mailing_Address$Address("Box 7 - Mailing Address/Address", false), 
	Box_7_Mailing_Address$City_and_State_or_Province("Box 7 - Mailing Address/City and State or Province", false), 
	Box_7_Mailing_Address$Country("Box 7 - Mailing Address/Country", false), 
	/**
	 * Five Box 8 options ordered by option text, EIN, QI-EIN, US Taxpayer Identification Number,
	 * WP-EIN, WT-EIN, with each hyphen in the label becoming an underscore in the name.
	 */
	Box_8_US_Taxpayer_Identification_Number$EIN("Box 8 - US Taxpayer Identification Number/EIN", false), 
	Box_8_US_Taxpayer_Identification_Number$QI_EIN("Box 8 - US Taxpayer Identification Number/QI-EIN", false), 
	Box_8_US_Taxpayer_Identification_Number$US_Taxpayer_Identification_Number("Box 8 - US Taxpayer Identification Number/US Taxpayer Identification Number", false), 
	Box_8_US_Taxpayer_Identification_Number$WP_EIN("Box 8 - US Taxpayer Identification Number/WP-EIN", false), 
	Box_8_US_Taxpayer_Identification_Number$WT_EIN("Box 8 - US Taxpayer Identification Number/WT-EIN", false), 
	Box_9a_GIIN("Box 9a - GIIN", false), 
	Box_9b_Foreign_Taxpayer_Identification_Number("Box 9b - Foreign Taxpayer Identification Number", false), 
	/**
	 * The three labels without a box number close the list because "Date", "Form" and "Print Name"
	 * sort after every label starting with "Box".
	 */
	Date("Date", false), 
	Form("Form", false), 
	Print_Name("Print Name", false);
	
	/**
	 * Holds the constructor's second argument, which is false for each constant declared above.
	 */
	private final boolean multivalue;
	private final String name;
	
	/**
	 * Receives the label and then the flag, matching the argument order in each constant above.
	 * Enum constructors run once per constant when the class initializes.
	 */
	private AB_W_8IMY_Certificate_of_Foreign_Intermediary_Foreign_Flow_Through_Entity_or_Certain_U_S_Branches_for_United_States_Tax_Withholding_and_Reporting(String name, boolean multivalue) {
		this.name = name;
		this.multivalue = multivalue;
	}

	/**
	 * Returns the stored label text rather than the constant's identifier, so callers get the
	 * slashes, dashes and spacing shown in the declarations.
	 */
	public String fieldName() {
		return name;
	}

	/**
	 * Returns the stored flag. With every declaration passing false, this is false for every
	 * constant of this enum.
	 */
	public boolean isMultivalue() {
		return multivalue;
	}
}
