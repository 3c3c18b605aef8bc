/*
 * Maps a fixed set of form-field labels to enum constants, so extracted values can be keyed by
 * type-checked identifiers instead of raw strings. Each constant carries its exact label text and
 * a flag saying whether the field may hold more than one value. The constructor stores both, and
 * the two interface methods hand them back unchanged. Nothing else is computed or shared at run
 * time, so there is no call order to respect. A constant's Java identifier is a flattened form of
 * its label, while the label itself keeps its spaces, hyphens, slashes and parentheses.
 */
package daltetec.extract;

/**
 * Constants are declared in ascending character order of their label strings, not by box number. A
 * space sorts before a digit, so "Box 1 - ..." comes before "Box 10 ...", and "Box 19" comes
 * before "Box 2 - ...". Declaration order fixes ordinal() and the order of values(), so inserting
 * a constant in the middle shifts the ordinals of every constant after it.
 */
public enum AB_W_8BEN_E_Certificate_of_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Entities_ implements ExtractedSchemaField {
	/**
	 * The identifier turns spaces and hyphens into underscores. fieldName() returns the quoted
	 * label, while the inherited name() returns the identifier, so code that needs the label text
	 * must call fieldName().
	 */
	Box_1_Name_of_Beneficial_Owner("Box 1 - Name of Beneficial Owner", false),
	Box_10_Reference_Number("Box 10 - Reference Number", false),
	/**
	 * Where a label contains a slash, the identifier has '$' in its place. The text before the
	 * slash is a group shared by sibling constants; here five Box 11 options differ only in the
	 * part after the slash.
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
	/**
	 * A bare box label such as "Box 14a" is a separate field from "Box 14a - Resident of" just
	 * below, so an exact-string match on one never selects the other.
	 */
	Box_14a("Box 14a", false),
	Box_14a_Resident_of("Box 14a - Resident of", false),
	Box_14b("Box 14b", false),
	Box_14b_Limitation_Type$Company_That_Meets_the_Derivative_Benefits_Test("Box 14b - Limitation Type/Company That Meets the Derivative Benefits Test", false),
	Box_14b_Limitation_Type$Company_That_Meets_the_Ownership_and_Base_Erosion_Test("Box 14b - Limitation Type/Company That Meets the Ownership and Base Erosion Test", false),
	Box_14b_Limitation_Type$Company_With_an_Item_of_Income_That_Meets_Active_Trade_or_Business_Test("Box 14b - Limitation Type/Company With an Item of Income That Meets Active Trade or Business Test", false),
	Box_14b_Limitation_Type$Favorable_Discretionary_Determination_by_the_US_Competent_Authority_Received("Box 14b - Limitation Type/Favorable Discretionary Determination by the US Competent Authority Received", false),
	Box_14b_Limitation_Type$Government("Box 14b - Limitation Type/Government", false),
	Box_14b_Limitation_Type$No_LOB_Article_in_Treaty("Box 14b - Limitation Type/No LOB Article in Treaty", false),
	Box_14b_Limitation_Type$Other("Box 14b - Limitation Type/Other", false),
	Box_14b_Limitation_Type$Other_Tax_Exempt_Organization("Box 14b - Limitation Type/Other Tax-Exempt Organization", false),
	Box_14b_Limitation_Type$Publicly_Traded_Corporation("Box 14b - Limitation Type/Publicly Traded Corporation", false),
	Box_14b_Limitation_Type$Subsidiary_of_a_Publicly_Traded_Corporation("Box 14b - Limitation Type/Subsidiary of a Publicly Traded Corporation", false),
	Box_14b_Limitation_Type$Tax_Exempt_Pension_Trust_or_Pension_Fund("Box 14b - Limitation Type/Tax-Exempt Pension Trust or Pension Fund", false),
	/**
	 * "Box 14b - Other" is a standalone label, distinct from the option "Box 14b - Limitation
	 * Type/Other" above it; only the slash and group text tell them apart.
	 */
	Box_14b_Other("Box 14b - Other", false),
	Box_14c("Box 14c", false),
	/**
	 * The label has two spaces between "Additional" and "Conditions", which the identifier
	 * collapses. Any lookup by exact label text must reproduce both spaces.
	 */
	Box_15_Special_Rates_and_Conditions$Additional_Conditions("Box 15 - Special Rates and Conditions/Additional  Conditions", false),
	Box_15_Special_Rates_and_Conditions$Article_and_Paragraph("Box 15 - Special Rates and Conditions/Article and Paragraph", false),
	Box_15_Special_Rates_and_Conditions$Income("Box 15 - Special Rates and Conditions/Income", false),
	Box_15_Special_Rates_and_Conditions$Rate("Box 15 - Special Rates and Conditions/Rate", false),
	Box_16_Name_of_Sponsoring_Entity("Box 16 - Name of Sponsoring Entity", false),
	Box_17_Controlled_Foreign_Corporation("Box 17 - Controlled Foreign Corporation", false),
	Box_17_Investment_Entity("Box 17 - Investment Entity", false),
	Box_18("Box 18", false),
	Box_19("Box 19", false),
	Box_2_Country_of_Incorporation_or_Organization("Box 2 - Country of Incorporation or Organization", false),
	Box_20_Name_of_Sponsoring_Entity("Box 20 - Name of Sponsoring Entity", false),
	Box_21("Box 21", false),
	Box_22("Box 22", false),
	Box_23("Box 23", false),
	Box_24a("Box 24a", false),
	Box_24b("Box 24b", false),
	Box_24c("Box 24c", false),
	Box_24d("Box 24d", false),
	Box_25a("Box 25a", false),
	Box_25b("Box 25b", false),
	Box_25c("Box 25c", false),
	Box_26("Box 26", false),
	Box_26_Category_of_FFI("Box 26 - Category of FFI", false),
	Box_26_IGA_Model$Model_1_IGA("Box 26 - IGA Model/Model 1 IGA", false),
	Box_26_IGA_Model$Model_2_IGA("Box 26 - IGA Model/Model 2 IGA", false),
	Box_26_Name_of_Jurisdiction("Box 26 - Name of Jurisdiction", false),
	Box_26_Name_of_Trustee_or_Sponsor("Box 26 - Name of Trustee or Sponsor", false),
	/**
	 * The group label "US or  Foreign Trustee" has a double space that the identifier does not
	 * show, and both options of this group share it.
	 */
	Box_26_US_or_Foreign_Trustee$Foreign_Trustee("Box 26 - US or  Foreign Trustee/Foreign Trustee", false),
	Box_26_US_or_Foreign_Trustee$US_Trustee("Box 26 - US or  Foreign Trustee/US Trustee", false),
	Box_27("Box 27", false),
	Box_28a("Box 28a", false),
	Box_28b("Box 28b", false),
	Box_29a("Box 29a", false),
	Box_29b("Box 29b", false),
	Box_29c("Box 29c", false),
	Box_29d("Box 29d", false),
	Box_29e("Box 29e", false),
	Box_29f("Box 29f", false),
	Box_3_Entity_Receiving_the_Payments("Box 3 - Entity Receiving the Payments", false),
	Box_30("Box 30", false),
	Box_31("Box 31", false),
	Box_32("Box 32", false),
	Box_33("Box 33", false),
	Box_33_Date("Box 33 - Date", false),
	Box_34("Box 34", false),
	Box_34_Date("Box 34 - Date", false),
	Box_35("Box 35", false),
	Box_35_Date("Box 35 - Date", false),
	Box_36("Box 36", false),
	Box_37a("Box 37a", false),
	Box_37a_Securities_Exchange("Box 37a - Securities Exchange", false),
	Box_37b("Box 37b", false),
	Box_37b_Name_of_Entity("Box 37b - Name of Entity", false),
	Box_37b_Name_of_Securities_Market("Box 37b - Name of Securities Market", false),
	Box_38("Box 38", false),
	Box_39("Box 39", false),
	/**
	 * The Box 4 hybrid-entity group has a hyphen after the box number, but the entity-type group
	 * below has none. The label string, not the identifier pattern, decides the exact text.
	 */
	Box_4_Hybrid_Entity$No("Box 4 - Hybrid Entity/No", false),
	Box_4_Hybrid_Entity$Yes("Box 4 - Hybrid Entity/Yes", false),
	Box_4_Chapter_3_Status_Entity_Type$Central_Bank_of_Issue("Box 4 Chapter 3 Status Entity Type/Central Bank of Issue", false),
	Box_4_Chapter_3_Status_Entity_Type$Complex_Trust("Box 4 Chapter 3 Status Entity Type/Complex Trust", false),
	Box_4_Chapter_3_Status_Entity_Type$Corporation("Box 4 Chapter 3 Status Entity Type/Corporation", false),
	Box_4_Chapter_3_Status_Entity_Type$Disregarded_Entity("Box 4 Chapter 3 Status Entity Type/Disregarded Entity", false),
	Box_4_Chapter_3_Status_Entity_Type$Estate("Box 4 Chapter 3 Status Entity Type/Estate", false),
	Box_4_Chapter_3_Status_Entity_Type$Foreign_Government_Controlled_Entity("Box 4 Chapter 3 Status Entity Type/Foreign Government - Controlled Entity", false),
	Box_4_Chapter_3_Status_Entity_Type$Foreign_Government_Integral_Part("Box 4 Chapter 3 Status Entity Type/Foreign Government - Integral Part", false),
	Box_4_Chapter_3_Status_Entity_Type$Grantor_Trust("Box 4 Chapter 3 Status Entity Type/Grantor Trust", false),
	Box_4_Chapter_3_Status_Entity_Type$International_Organization("Box 4 Chapter 3 Status Entity Type/International Organization", false),
	Box_4_Chapter_3_Status_Entity_Type$Partnership("Box 4 Chapter 3 Status Entity Type/Partnership", false),
	Box_4_Chapter_3_Status_Entity_Type$Private_Foundation("Box 4 Chapter 3 Status Entity Type/Private Foundation", false),
	Box_4_Chapter_3_Status_Entity_Type$Simple_Trust("Box 4 Chapter 3 Status Entity Type/Simple Trust", false),
	Box_4_Chapter_3_Status_Entity_Type$Tax_Exempt_Organization("Box 4 Chapter 3 Status Entity Type/Tax-Exempt Organization", false),
	Box_40a("Box 40a", false),
	Box_40b("Box 40b", false),
	Box_40c("Box 40c", false),
	Box_41("Box 41", false),
	Box_42_Name_of_Sponsoring_Entity("Box 42 - Name of Sponsoring Entity", false),
	Box_43("Box 43", false),
	/**
	 * Parentheses cannot appear in identifiers, so "501(c )" becomes 501_c, while the label keeps
	 * the space before the closing parenthesis. The identifier is still legal because the digit is
	 * not its first character.
	 */
	Box_5_Chapter_4_Status_FATCA_Status$501_c_Organization("Box 5 - Chapter 4 Status FATCA Status/501(c ) Organization", false),
	Box_5_Chapter_4_Status_FATCA_Status$Account_That_Is_Not_a_Financial_Account("Box 5 - Chapter 4 Status FATCA Status/Account That Is Not a Financial Account", false),
	Box_5_Chapter_4_Status_FATCA_Status$Active_NFFE("Box 5 - Chapter 4 Status FATCA Status/Active NFFE", false),
	Box_5_Chapter_4_Status_FATCA_Status$Certain_Investment_Entities_That_Do_Not_Maintain_Financial_Accounts("Box 5 - Chapter 4 Status FATCA Status/Certain Investment Entities That Do Not Maintain Financial Accounts", false),
	Box_5_Chapter_4_Status_FATCA_Status$Certified_Deemed_Compliant_FFI_with_Only_Low_Value_Accounts("Box 5 - Chapter 4 Status FATCA Status/Certified Deemed-Compliant FFI with Only Low-Value Accounts", false),
	Box_5_Chapter_4_Status_FATCA_Status$Certified_Deemed_Compliant_Limited_Life_Debt_Investment_Entity("Box 5 - Chapter 4 Status FATCA Status/Certified Deemed-Compliant Limited Life Debt Investment Entity", false),
	Box_5_Chapter_4_Status_FATCA_Status$Certified_Deemed_Compliant_Nonregistering_Local_Bank("Box 5 - Chapter 4 Status FATCA Status/Certified Deemed-Compliant Nonregistering Local Bank", false),
	Box_5_Chapter_4_Status_FATCA_Status$Certified_Deemed_Compliant_Sponsored_Closely_Held_Investment_Vehicle("Box 5 - Chapter 4 Status FATCA Status/Certified Deemed-Compliant Sponsored Closely Held Investment Vehicle", false),
	Box_5_Chapter_4_Status_FATCA_Status$Direct_Reporting_NFFE("Box 5 - Chapter 4 Status FATCA Status/Direct Reporting NFFE", false),
	Box_5_Chapter_4_Status_FATCA_Status$Entity_Wholly_Owned_By_Exempt_Beneficial_Owners("Box 5 - Chapter 4 Status FATCA Status/Entity Wholly Owned By Exempt Beneficial Owners", false),
	Box_5_Chapter_4_Status_FATCA_Status$Excepted_Inter_Affiliate_FFI("Box 5 - Chapter 4 Status FATCA Status/Excepted Inter-Affiliate FFI", false),
	Box_5_Chapter_4_Status_FATCA_Status$Excepted_Nonfinancial_Entity_in_Liquidation_or_Bankruptcy("Box 5 - Chapter 4 Status FATCA Status/Excepted Nonfinancial Entity in Liquidation or Bankruptcy", false),
	Box_5_Chapter_4_Status_FATCA_Status$Excepted_Nonfinancial_Group_Entity("Box 5 - Chapter 4 Status FATCA Status/Excepted Nonfinancial Group Entity", false),
	Box_5_Chapter_4_Status_FATCA_Status$Excepted_Nonfinancial_Start_Up_Company("Box 5 - Chapter 4 Status FATCA Status/Excepted Nonfinancial Start-Up Company", false),
	Box_5_Chapter_4_Status_FATCA_Status$Excepted_Territory_NFFE("Box 5 - Chapter 4 Status FATCA Status/Excepted Territory NFFE", false),
	Box_5_Chapter_4_Status_FATCA_Status$Exempt_Retirement_Plans("Box 5 - Chapter 4 Status FATCA Status/Exempt Retirement Plans", false),
	Box_5_Chapter_4_Status_FATCA_Status$Foreign_Government_or_Government_of_US_Possession_or_Foreign_Central_Bank_of_Issue("Box 5 - Chapter 4 Status FATCA Status/Foreign Government or Government of US Possession or Foreign Central Bank of Issue", false),
	Box_5_Chapter_4_Status_FATCA_Status$International_Organization("Box 5 - Chapter 4 Status FATCA Status/International Organization", false),
	Box_5_Chapter_4_Status_FATCA_Status$Nonparticipating_FFI("Box 5 - Chapter 4 Status FATCA Status/Nonparticipating FFI", false),
	Box_5_Chapter_4_Status_FATCA_Status$Nonprofit_Organization("Box 5 - Chapter 4 Status FATCA Status/Nonprofit Organization", false),
	Box_5_Chapter_4_Status_FATCA_Status$Nonreporting_IGA_FFI("Box 5 - Chapter 4 Status FATCA Status/Nonreporting IGA FFI", false),
	Box_5_Chapter_4_Status_FATCA_Status$Owner_Documented_FFI("Box 5 - Chapter 4 Status FATCA Status/Owner-Documented FFI", false),
	Box_5_Chapter_4_Status_FATCA_Status$Participating_FFI("Box 5 - Chapter 4 Status FATCA Status/Participating FFI", false),
	Box_5_Chapter_4_Status_FATCA_Status$Passive_NFFE("Box 5 - Chapter 4 Status FATCA Status/Passive NFFE", false),
	/**
	 * The label keeps a double space before "Publicly Traded", unlike the identifier.
	 */
	Box_5_Chapter_4_Status_FATCA_Status$Publicly_Traded_NFFE_or_NFFE_Affiliate_of_Publicly_Traded("Box 5 - Chapter 4 Status FATCA Status/Publicly Traded NFFE or NFFE Affiliate of  Publicly Traded", false),
	Box_5_Chapter_4_Status_FATCA_Status$Registered_Deemed_Compliant_FFI("Box 5 - Chapter 4 Status FATCA Status/Registered Deemed-Compliant FFI", false),
	Box_5_Chapter_4_Status_FATCA_Status$Reporting_Model_1_FFI("Box 5 - Chapter 4 Status FATCA Status/Reporting Model 1 FFI", false),
	Box_5_Chapter_4_Status_FATCA_Status$Reporting_Model_2_FFI("Box 5 - Chapter 4 Status FATCA Status/Reporting Model 2 FFI", false),
	Box_5_Chapter_4_Status_FATCA_Status$Restricted_Distributor("Box 5 - Chapter 4 Status FATCA Status/Restricted Distributor", false),
	Box_5_Chapter_4_Status_FATCA_Status$Sponsored_Direct_Reporting_NFFE("Box 5 - Chapter 4 Status FATCA Status/Sponsored Direct Reporting NFFE", false),
	Box_5_Chapter_4_Status_FATCA_Status$Sponsored_FFI("Box 5 - Chapter 4 Status FATCA Status/Sponsored FFI", false),
	Box_5_Chapter_4_Status_FATCA_Status$Territory_Financial_Institution("Box 5 - Chapter 4 Status FATCA Status/Territory Financial Institution", false),
	Box_6_Permanent_Residence_Address$Address("Box 6 - Permanent Residence Address/Address", false),
	Box_6_Permanent_Residence_Address$City_and_State_or_Province("Box 6 - Permanent Residence Address/City and State or Province", false),
	Box_6_Permanent_Residence_Address$Country("Box 6 - Permanent Residence Address/Country", false),
	Box_7_Mailing_Address$Address("Box 7 - Mailing Address/Address", false),
	Box_7_Mailing_Address$City_and_State_or_Province("Box 7 - Mailing Address/City and State or Province", false),
	Box_7_Mailing_Address$Country("Box 7 - Mailing Address/Country", false),
	Box_8_US_Taxpayer_Identification_Number("Box 8 - US Taxpayer Identification Number", false),
	Box_9a_GIIN("Box 9a - GIIN", false),
	Box_9b_Foreign_TIN("Box 9b - Foreign TIN", false),
	Box_9c_FTIN_Not_Legally_Required("Box 9c - FTIN Not Legally Required", false),
	Capacity_to_Sign("Capacity to Sign", false),
	/**
	 * Labels without a "Box" prefix, such as this one, sort after every "Box ..." label because
	 * their first letters come later than 'B', so they sit at the end of the list.
	 */
	Date("Date", false),
	Form("Form", false),
	Printed_Name("Printed Name", false),
	/**
	 * These three constants are the only ones in this enum that pass true for multivalue; every
	 * other constant passes false. They share one group label and differ only after the slash.
	 */
	Substantial_US_Owners_of_Passive_NFFE$Address("Substantial US Owners of Passive NFFE/Address", true),
	Substantial_US_Owners_of_Passive_NFFE$Name("Substantial US Owners of Passive NFFE/Name", true),
	Substantial_US_Owners_of_Passive_NFFE$TIN("Substantial US Owners of Passive NFFE/TIN", true);

	/**
	 * Holds the exact label text that fieldName() returns. Declaring a field called name does not
	 * affect the inherited final name() method, which still returns the Java identifier.
	 */
	private final String name;
	/**
	 * True only for the three constants in the substantial-US-owners group, and read back through
	 * isMultivalue().
	 */
	private final boolean multivalue;

	/**
	 * Enum constructors are implicitly private and run once per constant, in declaration order,
	 * when the enum class initializes. Both arguments go into final fields, so a constant's label
	 * and flag cannot change afterwards.
	 */
	AB_W_8BEN_E_Certificate_of_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Entities_(String name, boolean multivalue) {
		this.name = name;
		this.multivalue = multivalue;
	}

	/**
	 * Meets the ExtractedSchemaField contract by returning the stored label exactly as given, with
	 * no trimming or normalization, so double spaces and punctuation pass through intact.
	 */
	@Override
	public String fieldName() {
		return name;
	}

	/**
	 * Returns the flag given at construction, which in this enum is true for three constants and
	 * false for the rest.
	 */
	@Override
	public boolean isMultivalue() {
		return multivalue;
	}
}
