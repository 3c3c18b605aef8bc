/*
 * Lists the fields of a Form 990 return as enum constants, each pairing a slash-separated label
 * path (part, box, then answer, option or column) with a flag saying whether the field is
 * multivalue. The private constructor stores both values in final fields. fieldName() and
 * isMultivalue() hand those values out through the ExtractedSchemaField interface, so code working
 * through that interface sees the label rather than the Java identifier. Identifiers mirror the
 * labels, with '$' for each '/' and '_' for runs of spaces, dashes, parentheses, commas and
 * apostrophes; '$' also survives inside dollar amounts, so the label string, not the identifier,
 * is the dependable path. Constants are declared in ascending character-code order of their
 * labels, which fixes ordinal() and the order of values().
 */
package daltetec.extract;

/**
 * Each constant is built once by the constructor and never changes, so the label and flag for a
 * constant stay the same for the life of the program. Enum constants can be compared with == or
 * used in a switch. Comparing by label instead means calling fieldName() and using exact string
 * equality, because the labels carry capital letters, apostrophes, dollar signs, percent signs
 * and, in a few places, an en dash.
 */
public enum AB_Form_990_Return_of_Organization_Exempt_from_Income_Tax implements ExtractedSchemaField {
	
	/**
	 * The label is a path whose segments are joined by '/', and the identifier spells the same
	 * path with '$' in place of each '/'. For example, 'Heading/Box A - Calendar Year' becomes
	 * Heading$Box_A_Calendar_Year: the ' - ' separator collapses into one '_', and each remaining
	 * space becomes '_'. Box A is held as three independent single-valued constants rather than
	 * one date-range field.
	 */
	Heading$Box_A_Calendar_Year("Heading/Box A - Calendar Year", false),	
	Heading$Box_A_Tax_Year_Beginning("Heading/Box A - Tax Year Beginning", false),
	Heading$Box_A_Tax_Year_Ending("Heading/Box A - Tax Year Ending", false),
	/**
	 * Each option of the Box B checklist is a constant of its own, with a third path segment
	 * naming the option. All six are flagged false, so the options are addressed one constant at a
	 * time rather than as one field carrying a list of ticked boxes. Within the box they run
	 * Address Change, Amended Return, Application Pending, Final Return, Initial Return, Name
	 * Change, which is plain alphabetical order of the third segment.
	 */
	Heading$Box_B_Check_if_Applicable$Address_Change("Heading/Box B - Check if Applicable/Address Change", false),
	Heading$Box_B_Check_if_Applicable$Amended_Return("Heading/Box B - Check if Applicable/Amended Return", false),
	Heading$Box_B_Check_if_Applicable$Application_Pending("Heading/Box B - Check if Applicable/Application Pending", false),
	Heading$Box_B_Check_if_Applicable$Final_Return("Heading/Box B - Check if Applicable/Final Return", false),
	Heading$Box_B_Check_if_Applicable$Initial_Return("Heading/Box B - Check if Applicable/Initial Return", false),
	Heading$Box_B_Check_if_Applicable$Name_Change("Heading/Box B - Check if Applicable/Name Change", false),
	/**
	 * Box C's address is split into five text constants. City State ZIP Code comes before Doing
	 * Business as and Name of Organization because declaration follows label character order, not
	 * the printed layout. Name of Organization precedes Number and Street because 'a' sorts before
	 * 'u' after the shared 'N'.
	 */
	Heading$Box_C_City_State_ZIP_Code("Heading/Box C - City State ZIP Code", false),
	Heading$Box_C_Doing_Business_as("Heading/Box C - Doing Business as", false),
	Heading$Box_C_Name_of_Organization("Heading/Box C - Name of Organization", false),
	Heading$Box_C_Number_and_Street("Heading/Box C - Number and Street", false),
	Heading$Box_C_Room_or_Suite("Heading/Box C - Room or Suite", false),
	/**
	 * Boxes D through G each map to a single constant with no third segment, so their labels
	 * contain only one '/', unlike the answer and option boxes around them. Splitting these labels
	 * on '/' yields two parts rather than three.
	 */
	Heading$Box_D_Employer_Identification_Number("Heading/Box D - Employer Identification Number", false),
	Heading$Box_E_Telephone_Number("Heading/Box E - Telephone Number", false),
	Heading$Box_F_Name_and_Address_of_Principal_Officer("Heading/Box F - Name and Address of Principal Officer", false),
	Heading$Box_G_Gross_Receipts("Heading/Box G - Gross Receipts", false),
	/**
	 * A Yes/No question is stored as two constants, one per answer, whose labels end in '/No' and
	 * '/Yes'; No is declared first because 'N' sorts before 'Y'. Parentheses become underscores.
	 * In 'Box H(a) - Group Return', the '(' becomes '_', and the ')' together with the ' - ' after
	 * it collapses into one '_', giving Box_H_a_Group_Return.
	 */
	Heading$Box_H_a_Group_Return_for_Subordinates$No("Heading/Box H(a) - Group Return for Subordinates/No", false),
	Heading$Box_H_a_Group_Return_for_Subordinates$Yes("Heading/Box H(a) - Group Return for Subordinates/Yes", false),
	Heading$Box_H_b_All_Subordinates_Included$No("Heading/Box H(b) - All Subordinates Included/No", false),
	Heading$Box_H_b_All_Subordinates_Included$Yes("Heading/Box H(b) - All Subordinates Included/Yes", false),
	/**
	 * Box H(c) is a lone text constant. It has no Yes/No pair, unlike H(a) and H(b) above it.
	 */
	Heading$Box_H_c_Group_Exemption_Number("Heading/Box H(c) - Group Exemption Number", false),
	Heading$Box_I_Tax_Exempt_Status$4947_a_1_("Heading/Box I - Tax-Exempt Status/4947(a)(1)", false),
	Heading$Box_I_Tax_Exempt_Status$501_c_3_("Heading/Box I - Tax-Exempt Status/501(c)(3)", false),
	Heading$Box_I_Tax_Exempt_Status$501_c_other_("Heading/Box I - Tax-Exempt Status/501(c)(other)", false),
	/**
	 * '501(c)(other) Number' is the free-text field beside the 501(c)(other) checkbox. In the
	 * identifier, the ') ' run becomes the single '_' before Number. The checkbox label is an
	 * exact prefix of this label, so code matching labels with startsWith would pick up both
	 * constants.
	 */
	Heading$Box_I_Tax_Exempt_Status$501_c_other_Number("Heading/Box I - Tax-Exempt Status/501(c)(other) Number", false),
	/**
	 * The part of the identifier after the last '$' is all digits. That is legal in Java only
	 * because the digits are not at the start of the whole identifier. The label's final segment
	 * is simply '527'.
	 */
	Heading$Box_I_Tax_Exempt_Status$527("Heading/Box I - Tax-Exempt Status/527", false),
	Heading$Box_J_Website("Heading/Box J - Website", false),
	/**
	 * Box K follows the same checkbox-per-option pattern. 'Other' is both a checkbox and the
	 * prefix of 'Other Form of Organization', the text field that follows it, so prefix matching
	 * on the leaf would conflate them. 'Trust' is declared last because 'T' sorts after 'O'.
	 */
	Heading$Box_K_Form_of_Organization$Association("Heading/Box K - Form of Organization/Association", false),
	Heading$Box_K_Form_of_Organization$Corporation("Heading/Box K - Form of Organization/Corporation", false),
	Heading$Box_K_Form_of_Organization$Other("Heading/Box K - Form of Organization/Other", false),
	Heading$Box_K_Form_of_Organization$Other_Form_of_Organization("Heading/Box K - Form of Organization/Other Form of Organization", false),
	Heading$Box_K_Form_of_Organization$Trust("Heading/Box K - Form of Organization/Trust", false),
	/**
	 * Year of Formation and State of Legal Domicile are single text constants with no options.
	 */
	Heading$Box_L_Year_of_Formation("Heading/Box L - Year of Formation", false),
	Heading$Box_M_State_of_Legal_Domicile("Heading/Box M - State of Legal Domicile", false),
	/**
	 * 'Heading/Year' sorts after every 'Heading/Box' label because 'Y' follows 'B'. That puts it
	 * at the end of the Heading group, and it is a separate constant from the three Box A year
	 * fields.
	 */
	Heading$Year("Heading/Year", false),
	Part_I$Box_1_Organization_Mission("Part I/Box 1 - Organization Mission", false),
	/**
	 * Money boxes here are split into separate constants per column, and the column name is joined
	 * to the box with ' - ', not with '/'. 'Part I/Box 10 - Investment Income - Current Year'
	 * therefore has only two '/' segments, and the year sits inside the second one. Splitting on
	 * '/' does not separate the column from the box, unlike the Yes/No answers elsewhere.
	 */
	Part_I$Box_10_Investment_Income_Current_Year("Part I/Box 10 - Investment Income - Current Year", false),
	Part_I$Box_10_Investment_Income_Prior_Year("Part I/Box 10 - Investment Income - Prior Year", false),
	Part_I$Box_11_Other_Revenue_Current_Year("Part I/Box 11 - Other Revenue - Current Year", false),
	Part_I$Box_11_Other_Revenue_Prior_Year("Part I/Box 11 - Other Revenue - Prior Year", false),
	Part_I$Box_12_Total_Revenue_Current_Year("Part I/Box 12 - Total Revenue - Current Year", false),
	Part_I$Box_12_Total_Revenue_Prior_Year("Part I/Box 12 - Total Revenue - Prior Year", false),
	Part_I$Box_13_Grants_Paid_Current_Year("Part I/Box 13 - Grants Paid - Current Year", false),
	Part_I$Box_13_Grants_Paid_Prior_Year("Part I/Box 13 - Grants Paid - Prior Year", false),
	Part_I$Box_14_Benefits_Paid_Current_Year("Part I/Box 14 - Benefits Paid - Current Year", false),
	Part_I$Box_14_Benefits_Paid_Prior_Year("Part I/Box 14 - Benefits Paid - Prior Year", false),
	Part_I$Box_15_Salaries_Current_Year("Part I/Box 15 - Salaries - Current Year", false),
	Part_I$Box_15_Salaries_Prior_Year("Part I/Box 15 - Salaries - Prior Year", false),
	Part_I$Box_16a_Professional_Fundrasing_Fees_Current_Year("Part I/Box 16a - Professional Fundrasing Fees - Current Year", false),
	Part_I$Box_16a_Professional_Fundrasing_Fees_Prior_Year("Part I/Box 16a - Professional Fundrasing Fees - Prior Year", false),
	Part_I$Box_16b_Total_Fundraising_Expenses("Part I/Box 16b - Total Fundraising Expenses", false),
	Part_I$Box_17_Other_Expenses_Current_Year("Part I/Box 17 - Other Expenses - Current Year", false),
	Part_I$Box_17_Other_Expenses_Prior_Year("Part I/Box 17 - Other Expenses - Prior Year", false),
	Part_I$Box_18_Total_Expenses_Current_Year("Part I/Box 18 - Total Expenses - Current Year", false),
	Part_I$Box_18_Total_Expenses_Prior_Year("Part I/Box 18 - Total Expenses - Prior Year", false),
	/**
	 * No arithmetic ties Box 19 to Box 12 and Box 18 inside this enum. Each of these is an
	 * independent label constant, and the enum holds no values.
	 */
	Part_I$Box_19_Revenue_Less_Expenses_Current_Year("Part I/Box 19 - Revenue Less Expenses - Current Year", false),
	Part_I$Box_19_Revenue_Less_Expenses_Prior_Year("Part I/Box 19 - Revenue Less Expenses - Prior Year", false),
	/**
	 * Box 2 lands after Box 19 and before Box 20. After the shared 'Box ' prefix, '1' sorts before
	 * '2', and the space after '2' sorts before the '0' of '20'.
	 */
	Part_I$Box_2_Organization_Discontinued_Its_Operations("Part I/Box 2 - Organization Discontinued Its Operations", false),
	Part_I$Box_20_Total_Assets_Beginning_of_Current_Year("Part I/Box 20 - Total Assets - Beginning of Current Year", false),
	Part_I$Box_20_Total_Assets_End_of_Year("Part I/Box 20 - Total Assets - End of Year", false),
	Part_I$Box_21_Total_Liabilities_Beginning_of_Current_Year("Part I/Box 21 - Total Liabilities - Beginning of Current Year", false),
	Part_I$Box_21_Total_Liabilities_End_of_Year("Part I/Box 21 - Total Liabilities - End of Year", false),
	Part_I$Box_22_Net_Assets_Beginning_of_Current_Year("Part I/Box 22 - Net Assets - Beginning of Current Year", false),
	Part_I$Box_22_Net_Assets_End_of_Year("Part I/Box 22 - Net Assets - End of Year", false),
	/**
	 * Boxes 3 to 6 are counts, each held as one constant with no year split.
	 */
	Part_I$Box_3_Number_of_Voting_Members("Part I/Box 3 - Number of Voting Members", false),
	Part_I$Box_4_Number_of_Independent_Voting_Members("Part I/Box 4 - Number of Independent Voting Members", false),
	Part_I$Box_5_Total_Number_of_Individuals_Employed("Part I/Box 5 - Total Number of Individuals Employed", false),
	Part_I$Box_6_Total_Number_of_Volunteers("Part I/Box 6 - Total Number of Volunteers", false),
	/**
	 * Boxes 7a and 7b are single constants with no column suffix, unlike the year-split revenue
	 * boxes 8 to 12.
	 */
	Part_I$Box_7a_Total_Unrelated_Business_Revenue("Part I/Box 7a - Total Unrelated Business Revenue", false),
	Part_I$Box_7b_Net_Unrelated_Business_Taxable_Income("Part I/Box 7b - Net Unrelated Business Taxable Income", false),
	Part_I$Box_8_Contributions_and_Grants_Current_Year("Part I/Box 8 - Contributions and Grants - Current Year", false),
	Part_I$Box_8_Contributions_and_Grants_Prior_Year("Part I/Box 8 - Contributions and Grants - Prior Year", false),
	Part_I$Box_9_Program_Service_Revenue_Current_Year("Part I/Box 9 - Program Service Revenue - Current Year", false),
	Part_I$Box_9_Program_Service_Revenue_Prior_Year("Part I/Box 9 - Program Service Revenue - Prior Year", false),
	/**
	 * Part II's first question is a Yes/No pair like those in Part IV. The remaining Part II
	 * fields sit under two middle segments, Officer Information and Preparer Information. Both
	 * middle segments have a Date leaf, so the leaf name alone does not identify a field; the full
	 * label or the constant is needed.
	 */
	Part_II$IRS_May_Discuss_This_Return_with_the_Preparer$No("Part II/IRS May Discuss This Return with the Preparer/No", false),
	Part_II$IRS_May_Discuss_This_Return_with_the_Preparer$Yes("Part II/IRS May Discuss This Return with the Preparer/Yes", false),
	Part_II$Officer_Information$Date("Part II/Officer Information/Date", false),
	Part_II$Officer_Information$Name_and_Title("Part II/Officer Information/Name and Title", false),
	Part_II$Preparer_Information$Date("Part II/Preparer Information/Date", false),
	/**
	 * An apostrophe turns into '_' in the identifier, so 'Firm's Address' becomes Firm_s_Address
	 * while the label keeps the apostrophe. Among the preparer leaves, PTIN precedes Phone Number
	 * because uppercase 'T' has a lower character code than lowercase 'h'. Name precedes both
	 * because 'N' sorts before 'P'.
	 */
	Part_II$Preparer_Information$Firm_s_Address("Part II/Preparer Information/Firm's Address", false),
	Part_II$Preparer_Information$Firm_s_EIN("Part II/Preparer Information/Firm's EIN", false),
	Part_II$Preparer_Information$Firm_s_Name("Part II/Preparer Information/Firm's Name", false),
	Part_II$Preparer_Information$Name("Part II/Preparer Information/Name", false),
	Part_II$Preparer_Information$PTIN("Part II/Preparer Information/PTIN", false),
	Part_II$Preparer_Information$Phone_Number("Part II/Preparer Information/Phone Number", false),
	/**
	 * The hyphen in 'Self-Employed' becomes '_' in the identifier. Every Part II constant, this
	 * one included, is flagged false.
	 */
	Part_II$Preparer_Information$Self_Employed("Part II/Preparer Information/Self-Employed", false),
	/**
	 * Part III's first constant is a description text field. It is distinct from Part I's Box 1
	 * mission field, since the two labels differ in part and wording.
	 */
	Part_III$Box_1_Description_of_Organization_s_Mission("Part III/Box 1 - Description of Organization's Mission", false),
	/**
	 * Box 3 is a Yes/No pair declared before Box 4's table, following label order.
	 */
	Part_III$Box_3_Organization_Ceased_Conducting$No("Part III/Box 3 - Organization Ceased Conducting/No", false),
	Part_III$Box_3_Organization_Ceased_Conducting$Yes("Part III/Box 3 - Organization Ceased Conducting/Yes", false),
	/**
	 * The five Box 4 columns are the first constants in declaration order flagged true. Code,
	 * Description, Expenses, Grants and Revenue share the 'Box 4 - Organization's Program Service
	 * Accomplishments' segment and differ only in the leaf. isMultivalue() reports the flag; the
	 * enum stores no field contents itself.
	 */
	Part_III$Box_4_Organization_s_Program_Service_Accomplishments$Code("Part III/Box 4 - Organization's Program Service Accomplishments/Code", true),
	Part_III$Box_4_Organization_s_Program_Service_Accomplishments$Description("Part III/Box 4 - Organization's Program Service Accomplishments/Description", true),
	Part_III$Box_4_Organization_s_Program_Service_Accomplishments$Expenses("Part III/Box 4 - Organization's Program Service Accomplishments/Expenses", true),
	Part_III$Box_4_Organization_s_Program_Service_Accomplishments$Grants("Part III/Box 4 - Organization's Program Service Accomplishments/Grants", true),
	Part_III$Box_4_Organization_s_Program_Service_Accomplishments$Revenue("Part III/Box 4 - Organization's Program Service Accomplishments/Revenue", true),
	/**
	 * Box 4d has the Expenses, Grants and Revenue leaves of Box 4 but no Code or Description, and
	 * all three are flagged false. Matching by leaf name alone would therefore mix a multivalue
	 * column with a single-valued one. 'Box 4 -' sorts before 'Box 4d' because a space has a lower
	 * code than 'd'.
	 */
	Part_III$Box_4d_Other_Program_Services$Expenses("Part III/Box 4d - Other Program Services/Expenses", false),
	Part_III$Box_4d_Other_Program_Services$Grants("Part III/Box 4d - Other Program Services/Grants", false),
	Part_III$Box_4d_Other_Program_Services$Revenue("Part III/Box 4d - Other Program Services/Revenue", false),
	/**
	 * Box 4e is a single total with no leaf segment.
	 */
	Part_III$Box_4e_Total_Program_Service_Expenses("Part III/Box 4e - Total Program Service Expenses", false),
	/**
	 * The Box 2 pair is declared after Box 4e because the second segment of its label is spelled
	 * with underscores. '_' has a higher character code than the space that follows 'Box' in 'Box
	 * 1', 'Box 3' and 'Box 4', so these labels sort after them but still before 'Schedule'.
	 * fieldName() returns this underscore spelling exactly, so a lookup by label must use it as
	 * written.
	 */
	Part_III$Box_2_Organization_Undertook_Significant_Program_Services$No("Part III/Box_2_Organization_Undertook_Significant_Program_Services/No", false),
	Part_III$Box_2_Organization_Undertook_Significant_Program_Services$Yes("Part III/Box_2_Organization_Undertook_Significant_Program_Services/Yes", false),
	Part_III$Schedule_O_Contains_a_Response("Part III/Schedule O Contains a Response", false),
	/**
	 * Every Part IV question is a Yes/No pair declared No first. Each question's label prefix up
	 * to the final '/' therefore appears exactly twice, and the part has an even number of
	 * constants. Box 1 is followed by Box 10, not Box 2, for the same space-before-digit reason as
	 * in Part I.
	 */
	Part_IV$Box_1_Organization_is_Described_in_Section_501_c_3_or_4947_a_1_$No("Part IV/Box 1 - Organization is Described in Section 501(c)(3) or 4947(a)(1)/No", false),
	Part_IV$Box_1_Organization_is_Described_in_Section_501_c_3_or_4947_a_1_$Yes("Part IV/Box 1 - Organization is Described in Section 501(c)(3) or 4947(a)(1)/Yes", false),
	Part_IV$Box_10_Organization_Held_Assets_in_Any_Endowments$No("Part IV/Box 10 - Organization Held Assets in Any Endowments/No", false),
	Part_IV$Box_10_Organization_Held_Assets_in_Any_Endowments$Yes("Part IV/Box 10 - Organization Held Assets in Any Endowments/Yes", false),
	/**
	 * Boxes 11a to 11f are six separate Yes/No questions. Their 'Part X Line' references are label
	 * text only; nothing here links them to Part X constants.
	 */
	Part_IV$Box_11a_Organization_Reported_an_Amount_for_Land_Buildings_and_Equipment$No("Part IV/Box 11a - Organization Reported an Amount for Land Buildings and Equipment/No", false),
	Part_IV$Box_11a_Organization_Reported_an_Amount_for_Land_Buildings_and_Equipment$Yes("Part IV/Box 11a - Organization Reported an Amount for Land Buildings and Equipment/Yes", false),
	Part_IV$Box_11b_Organization_Reported_an_Amount_for_Investments_in_Part_X_Line_12$No("Part IV/Box 11b - Organization Reported an Amount for Investments in Part X Line 12/No", false),
	Part_IV$Box_11b_Organization_Reported_an_Amount_for_Investments_in_Part_X_Line_12$Yes("Part IV/Box 11b - Organization Reported an Amount for Investments in Part X Line 12/Yes", false),
	Part_IV$Box_11c_Organization_Reported_an_Amount_for_Investments_in_Part_X_Line_13$No("Part IV/Box 11c - Organization Reported an Amount for Investments in Part X Line 13/No", false),
	Part_IV$Box_11c_Organization_Reported_an_Amount_for_Investments_in_Part_X_Line_13$Yes("Part IV/Box 11c - Organization Reported an Amount for Investments in Part X Line 13/Yes", false),
	Part_IV$Box_11d_Organization_Reported_an_Amount_for_Other_Assets_in_Part_X_Line_15$No("Part IV/Box 11d - Organization Reported an Amount for Other Assets in Part X Line 15/No", false),
	Part_IV$Box_11d_Organization_Reported_an_Amount_for_Other_Assets_in_Part_X_Line_15$Yes("Part IV/Box 11d - Organization Reported an Amount for Other Assets in Part X Line 15/Yes", false),
	Part_IV$Box_11e_Organization_Reported_an_Amount_for_Other_Liabilities_in_Part_X_Line_25$No("Part IV/Box 11e - Organization Reported an Amount for Other Liabilities in Part X Line 25/No", false),
	Part_IV$Box_11e_Organization_Reported_an_Amount_for_Other_Liabilities_in_Part_X_Line_25$Yes("Part IV/Box 11e - Organization Reported an Amount for Other Liabilities in Part X Line 25/Yes", false),
	Part_IV$Box_11f_Financial_Statements_for_Tax_Year_Included_a_Liability_Footnote$No("Part IV/Box 11f - Financial Statements for Tax Year Included a Liability Footnote/No", false),
	Part_IV$Box_11f_Financial_Statements_for_Tax_Year_Included_a_Liability_Footnote$Yes("Part IV/Box 11f - Financial Statements for Tax Year Included a Liability Footnote/Yes", false),
	Part_IV$Box_12a_Organization_Obtained_Separate_Independent_Audited_Financial_Statements$No("Part IV/Box 12a - Organization Obtained Separate Independent Audited Financial Statements/No", false),
	Part_IV$Box_12a_Organization_Obtained_Separate_Independent_Audited_Financial_Statements$Yes("Part IV/Box 12a - Organization Obtained Separate Independent Audited Financial Statements/Yes", false),
	Part_IV$Box_12b_Organization_was_Included_in_Consolidated_Financial_Statements$No("Part IV/Box 12b - Organization was Included in Consolidated Financial Statements/No", false),
	Part_IV$Box_12b_Organization_was_Included_in_Consolidated_Financial_Statements$Yes("Part IV/Box 12b - Organization was Included in Consolidated Financial Statements/Yes", false),
	Part_IV$Box_13_Organization_is_a_School$No("Part IV/Box 13 - Organization is a School/No", false),
	Part_IV$Box_13_Organization_is_a_School$Yes("Part IV/Box 13 - Organization is a School/Yes", false),
	Part_IV$Box_14a_Organization_Maintained_Employees_Outside_of_the_US$No("Part IV/Box 14a - Organization Maintained Employees Outside of the US/No", false),
	Part_IV$Box_14a_Organization_Maintained_Employees_Outside_of_the_US$Yes("Part IV/Box 14a - Organization Maintained Employees Outside of the US/Yes", false),
	/**
	 * Here '$' appears inside the amount as well as in place of '/'. This identifier contains
	 * three '$' characters while its label has two '/'. Splitting name() on '$' would cut the
	 * dollar figure away from its box, which makes fieldName() the dependable source of the path.
	 */
	Part_IV$Box_14b_Organization_Had_Aggregate_Foreign_Investments_Valued_at_$100000_or_More$No("Part IV/Box 14b - Organization Had Aggregate Foreign Investments Valued at $100000 or More/No", false),
	Part_IV$Box_14b_Organization_Had_Aggregate_Foreign_Investments_Valued_at_$100000_or_More$Yes("Part IV/Box 14b - Organization Had Aggregate Foreign Investments Valued at $100000 or More/Yes", false),
	Part_IV$Box_15_Organization_Reported_More_than_$5000_of_Grants_for_Foreign_Organization$No("Part IV/Box 15 - Organization Reported More than $5000 of Grants for Foreign Organization/No", false),
	Part_IV$Box_15_Organization_Reported_More_than_$5000_of_Grants_for_Foreign_Organization$Yes("Part IV/Box 15 - Organization Reported More than $5000 of Grants for Foreign Organization/Yes", false),
	Part_IV$Box_16_Organization_Reported_More_than_$5000_of_Assistance_for_Foreign_Individuals$No("Part IV/Box 16 - Organization Reported More than $5000 of Assistance for Foreign Individuals/No", false),
	Part_IV$Box_16_Organization_Reported_More_than_$5000_of_Assistance_for_Foreign_Individuals$Yes("Part IV/Box 16 - Organization Reported More than $5000 of Assistance for Foreign Individuals/Yes", false),
	Part_IV$Box_17_Organization_Reported_More_than_$15000_for_Professional_Fundraising_Services$No("Part IV/Box 17 - Organization Reported More than $15000 for Professional Fundraising Services/No", false),
	Part_IV$Box_17_Organization_Reported_More_than_$15000_for_Professional_Fundraising_Services$Yes("Part IV/Box 17 - Organization Reported More than $15000 for Professional Fundraising Services/Yes", false),
	Part_IV$Box_18_Organization_Reported_More_than_$15000_Total_of_Fundraising_Event_Gross_Income$No("Part IV/Box 18 - Organization Reported More than $15000 Total of Fundraising Event Gross Income/No", false),
	Part_IV$Box_18_Organization_Reported_More_than_$15000_Total_of_Fundraising_Event_Gross_Income$Yes("Part IV/Box 18 - Organization Reported More than $15000 Total of Fundraising Event Gross Income/Yes", false),
	Part_IV$Box_19_Organization_Reported_More_than_$15000_of_Gross_Income_from_Gaming_Activities$No("Part IV/Box 19 - Organization Reported More than $15000 of Gross Income from Gaming Activities/No", false),
	Part_IV$Box_19_Organization_Reported_More_than_$15000_of_Gross_Income_from_Gaming_Activities$Yes("Part IV/Box 19 - Organization Reported More than $15000 of Gross Income from Gaming Activities/Yes", false),
	/**
	 * Box 2 follows Box 19 and precedes Box 20a, by the same digit-then-space ordering that places
	 * Part I's Box 2 after Box 19.
	 */
	Part_IV$Box_2_Organization_is_Required_to_Complete_Schedule_B$No("Part IV/Box 2 - Organization is Required to Complete Schedule B/No", false),
	Part_IV$Box_2_Organization_is_Required_to_Complete_Schedule_B$Yes("Part IV/Box 2 - Organization is Required to Complete Schedule B/Yes", false),
	Part_IV$Box_20a_Organization_Operated_One_or_More_Hospital_Facilities$No("Part IV/Box 20a - Organization Operated One or More Hospital Facilities/No", false),
	Part_IV$Box_20a_Organization_Operated_One_or_More_Hospital_Facilities$Yes("Part IV/Box 20a - Organization Operated One or More Hospital Facilities/Yes", false),
	Part_IV$Box_20b_Organization_Attached_a_Copy_of_Its_Audited_Financial_Statements$No("Part IV/Box 20b - Organization Attached a Copy of Its Audited Financial Statements/No", false),
	Part_IV$Box_20b_Organization_Attached_a_Copy_of_Its_Audited_Financial_Statements$Yes("Part IV/Box 20b - Organization Attached a Copy of Its Audited Financial Statements/Yes", false),
	Part_IV$Box_21_Organization_Reported_More_than_$5000_of_Assistance_to_Domestic_Organization$No("Part IV/Box 21 - Organization Reported More than $5000 of Assistance to Domestic Organization/No", false),
	Part_IV$Box_21_Organization_Reported_More_than_$5000_of_Assistance_to_Domestic_Organization$Yes("Part IV/Box 21 - Organization Reported More than $5000 of Assistance to Domestic Organization/Yes", false),
	Part_IV$Box_22_Organization_Reported_More_than_$5000_of_Assistance_to_Domestic_Individuals$No("Part IV/Box 22 - Organization Reported More than $5000 of Assistance to Domestic Individuals/No", false),
	Part_IV$Box_22_Organization_Reported_More_than_$5000_of_Assistance_to_Domestic_Individuals$Yes("Part IV/Box 22 - Organization Reported More than $5000 of Assistance to Domestic Individuals/Yes", false),
	Part_IV$Box_23_Organization_Answered_Yes_to_Part_VII_Section_A_line_3_4_or_5$No("Part IV/Box 23 - Organization Answered Yes to Part VII Section A line 3 4 or 5/No", false),
	Part_IV$Box_23_Organization_Answered_Yes_to_Part_VII_Section_A_line_3_4_or_5$Yes("Part IV/Box 23 - Organization Answered Yes to Part VII Section A line 3 4 or 5/Yes", false),
	/**
	 * 'Tax-Exempt' loses its hyphen to '_', and '$100000' is kept whole, leaving a '$' inside this
	 * box segment as well. The 24a to 24d questions are declared a, b, c, d because the letter
	 * after '24' decides the order.
	 */
	Part_IV$Box_24a_Organization_Had_a_Tax_Exempt_Bond_Issue_of_More_than_$100000$No("Part IV/Box 24a - Organization Had a Tax-Exempt Bond Issue of More than $100000/No", false),
	Part_IV$Box_24a_Organization_Had_a_Tax_Exempt_Bond_Issue_of_More_than_$100000$Yes("Part IV/Box 24a - Organization Had a Tax-Exempt Bond Issue of More than $100000/Yes", false),
	Part_IV$Box_24b_Organization_Invested_Proceeds_of_Tax_Exempt_Bonds$No("Part IV/Box 24b - Organization Invested Proceeds of Tax-Exempt Bonds/No", false),
	Part_IV$Box_24b_Organization_Invested_Proceeds_of_Tax_Exempt_Bonds$Yes("Part IV/Box 24b - Organization Invested Proceeds of Tax-Exempt Bonds/Yes", false),
	Part_IV$Box_24c_Organization_Maintained_an_Escrow_Account_to_Defease_Tax_Exempt_Bonds$No("Part IV/Box 24c - Organization Maintained an Escrow Account to Defease Tax-Exempt Bonds/No", false),
	Part_IV$Box_24c_Organization_Maintained_an_Escrow_Account_to_Defease_Tax_Exempt_Bonds$Yes("Part IV/Box 24c - Organization Maintained an Escrow Account to Defease Tax-Exempt Bonds/Yes", false),
	Part_IV$Box_24d_Organization_Acted_as_an_on_Behalf_of_Issuer_for_Bonds_Outstanding$No("Part IV/Box 24d - Organization Acted as an on Behalf of Issuer for Bonds Outstanding/No", false),
	Part_IV$Box_24d_Organization_Acted_as_an_on_Behalf_of_Issuer_for_Bonds_Outstanding$Yes("Part IV/Box 24d - Organization Acted as an on Behalf of Issuer for Bonds Outstanding/Yes", false),
	Part_IV$Box_25a_Organization_Engaged_in_an_Excess_Benefit_Transaction_During_the_Year$No("Part IV/Box 25a - Organization Engaged in an Excess Benefit Transaction During the Year/No", false),
	Part_IV$Box_25a_Organization_Engaged_in_an_Excess_Benefit_Transaction_During_the_Year$Yes("Part IV/Box 25a - Organization Engaged in an Excess Benefit Transaction During the Year/Yes", false),
	Part_IV$Box_25b_Organization_Engaged_in_an_Excess_Benefit_Transaction_in_a_Prior_Year$No("Part IV/Box 25b - Organization Engaged in an Excess Benefit Transaction in a Prior Year/No", false),
	Part_IV$Box_25b_Organization_Engaged_in_an_Excess_Benefit_Transaction_in_a_Prior_Year$Yes("Part IV/Box 25b - Organization Engaged in an Excess Benefit Transaction in a Prior Year/Yes", false),
	Part_IV$Box_26_Organization_Reported_Amount_on_Part_X_Line_5_or_22$No("Part IV/Box 26 - Organization Reported Amount on Part X Line 5 or 22/No", false),
	Part_IV$Box_26_Organization_Reported_Amount_on_Part_X_Line_5_or_22$Yes("Part IV/Box 26 - Organization Reported Amount on Part X Line 5 or 22/Yes", false),
	Part_IV$Box_27_Organization_Provided_a_Grant_to_Current_or_Former_Officer$No("Part IV/Box 27 - Organization Provided a Grant to Current or Former Officer/No", false),
	Part_IV$Box_27_Organization_Provided_a_Grant_to_Current_or_Former_Officer$Yes("Part IV/Box 27 - Organization Provided a Grant to Current or Former Officer/Yes", false),
	Part_IV$Box_28a_Organization_was_a_Party_to_a_Business_Transaction_with_an_Officer$No("Part IV/Box 28a - Organization was a Party to a Business Transaction with an Officer/No", false),
	Part_IV$Box_28a_Organization_was_a_Party_to_a_Business_Transaction_with_an_Officer$Yes("Part IV/Box 28a - Organization was a Party to a Business Transaction with an Officer/Yes", false),
	Part_IV$Box_28b_Organization_was_a_Party_to_a_Business_Transaction_with_a_Family_Member$No("Part IV/Box 28b - Organization was a Party to a Business Transaction with a Family Member/No", false),
	Part_IV$Box_28b_Organization_was_a_Party_to_a_Business_Transaction_with_a_Family_Member$Yes("Part IV/Box 28b - Organization was a Party to a Business Transaction with a Family Member/Yes", false),
	/**
	 * In the identifier, '35% ' collapses to 35 followed by a single '_', so no trace of '%'
	 * remains, while the label keeps '35%'. The 25% and 100% boxes further down are written the
	 * same way.
	 */
	Part_IV$Box_28c_Organization_was_a_Party_to_a_Business_Transaction_with_a_35_Controlled_Entity$No("Part IV/Box 28c - Organization was a Party to a Business Transaction with a 35% Controlled Entity/No", false),
	Part_IV$Box_28c_Organization_was_a_Party_to_a_Business_Transaction_with_a_35_Controlled_Entity$Yes("Part IV/Box 28c - Organization was a Party to a Business Transaction with a 35% Controlled Entity/Yes", false),
	Part_IV$Box_29_Organization_Received_More_than_$25000_in_Non_Cash_Contributions$No("Part IV/Box 29 - Organization Received More than $25000 in Non-Cash Contributions/No", false),
	Part_IV$Box_29_Organization_Received_More_than_$25000_in_Non_Cash_Contributions$Yes("Part IV/Box 29 - Organization Received More than $25000 in Non-Cash Contributions/Yes", false),
	/**
	 * Box 3 is declared before Box 30 because in the label a space follows '3', and a space sorts
	 * before '0'. Sorting by identifier would reverse them, since '_' sorts after '0'. Any re-sort
	 * of these constants must therefore use the labels, not the names.
	 */
	Part_IV$Box_3_Organization_Engaged_in_Direct_or_Indirect_Political_Campaign_Activities$No("Part IV/Box 3 - Organization Engaged in Direct or Indirect Political Campaign Activities/No", false),
	Part_IV$Box_3_Organization_Engaged_in_Direct_or_Indirect_Political_Campaign_Activities$Yes("Part IV/Box 3 - Organization Engaged in Direct or Indirect Political Campaign Activities/Yes", false),
	Part_IV$Box_30_Organization_Received_Contributions_of_Art_or_Historical_Treasures$No("Part IV/Box 30 - Organization Received Contributions of Art or Historical Treasures/No", false),
	Part_IV$Box_30_Organization_Received_Contributions_of_Art_or_Historical_Treasures$Yes("Part IV/Box 30 - Organization Received Contributions of Art or Historical Treasures/Yes", false),
	Part_IV$Box_31_Organization_Liquidated_Terminated_or_Dissolved_and_Ceased_Operations$No("Part IV/Box 31 - Organization Liquidated Terminated or Dissolved and Ceased Operations/No", false),
	Part_IV$Box_31_Organization_Liquidated_Terminated_or_Dissolved_and_Ceased_Operations$Yes("Part IV/Box 31 - Organization Liquidated Terminated or Dissolved and Ceased Operations/Yes", false),
	Part_IV$Box_32_Organization_Sold_Exchanged_or_Transferred_More_than_25_of_Its_Net_Assets$No("Part IV/Box 32 - Organization Sold Exchanged or Transferred More than 25% of Its Net Assets/No", false),
	Part_IV$Box_32_Organization_Sold_Exchanged_or_Transferred_More_than_25_of_Its_Net_Assets$Yes("Part IV/Box 32 - Organization Sold Exchanged or Transferred More than 25% of Its Net Assets/Yes", false),
	Part_IV$Box_33_Organization_Owned_100_of_an_Entity_Disregarded_as_Separate_from_Organization$No("Part IV/Box 33 - Organization Owned 100% of an Entity Disregarded as Separate from Organization/No", false),
	Part_IV$Box_33_Organization_Owned_100_of_an_Entity_Disregarded_as_Separate_from_Organization$Yes("Part IV/Box 33 - Organization Owned 100% of an Entity Disregarded as Separate from Organization/Yes", false),
	Part_IV$Box_34_Organization_was_Related_to_Tax_Exempt_or_Taxable_Entity$No("Part IV/Box 34 - Organization was Related to Tax-Exempt or Taxable Entity/No", false),
	Part_IV$Box_34_Organization_was_Related_to_Tax_Exempt_or_Taxable_Entity$Yes("Part IV/Box 34 - Organization was Related to Tax-Exempt or Taxable Entity/Yes", false),
	Part_IV$Box_35a_Organization_Had_a_Controlled_Entity$No("Part IV/Box 35a - Organization Had a Controlled Entity/No", false),
	Part_IV$Box_35a_Organization_Had_a_Controlled_Entity$Yes("Part IV/Box 35a - Organization Had a Controlled Entity/Yes", false),
	Part_IV$Box_35b_Organization_Received_Payment_from_a_Controlled_Entity$No("Part IV/Box 35b - Organization Received Payment from a Controlled Entity/No", false),
	Part_IV$Box_35b_Organization_Received_Payment_from_a_Controlled_Entity$Yes("Part IV/Box 35b - Organization Received Payment from a Controlled Entity/Yes", false),
	Part_IV$Box_36_Organization_Made_Transfers_to_an_Exempt_Non_Charitable_Related_Organization$No("Part IV/Box 36 - Organization Made Transfers to an Exempt Non-Charitable Related Organization/No", false),
	Part_IV$Box_36_Organization_Made_Transfers_to_an_Exempt_Non_Charitable_Related_Organization$Yes("Part IV/Box 36 - Organization Made Transfers to an Exempt Non-Charitable Related Organization/Yes", false),
	Part_IV$Box_37_Organization_Conducted_More_than_5_of_Activities_through_a_not_Related_Entity$No("Part IV/Box 37 - Organization Conducted More than 5% of Activities through a not Related Entity/No", false),
	Part_IV$Box_37_Organization_Conducted_More_than_5_of_Activities_through_a_not_Related_Entity$Yes("Part IV/Box 37 - Organization Conducted More than 5% of Activities through a not Related Entity/Yes", false),
	/**
	 * Box 38 asks about Schedule O as an ordinary Yes/No pair. Part IV has no separate 'Schedule O
	 * Contains a Response' constant.
	 */
	Part_IV$Box_38_Organization_Completed_Schedule_O$No("Part IV/Box 38 - Organization Completed Schedule O/No", false),
	Part_IV$Box_38_Organization_Completed_Schedule_O$Yes("Part IV/Box 38 - Organization Completed Schedule O/Yes", false),
	/**
	 * Boxes 4 to 9 follow Box 38 because each single digit after 'Box ' is followed by a space,
	 * which ties them to the end of the numeric run.
	 */
	Part_IV$Box_4_Organization_Engaged_in_Lobbying_Activities$No("Part IV/Box 4 - Organization Engaged in Lobbying Activities/No", false),
	Part_IV$Box_4_Organization_Engaged_in_Lobbying_Activities$Yes("Part IV/Box 4 - Organization Engaged in Lobbying Activities/Yes", false),
	Part_IV$Box_5_Organization_Receives_Membership_Dues$No("Part IV/Box 5 - Organization Receives Membership Dues/No", false),
	Part_IV$Box_5_Organization_Receives_Membership_Dues$Yes("Part IV/Box 5 - Organization Receives Membership Dues/Yes", false),
	Part_IV$Box_6_Organization_Maintained_Donor_Advised_Funds$No("Part IV/Box 6 - Organization Maintained Donor Advised Funds/No", false),
	Part_IV$Box_6_Organization_Maintained_Donor_Advised_Funds$Yes("Part IV/Box 6 - Organization Maintained Donor Advised Funds/Yes", false),
	Part_IV$Box_7_Organization_Received_or_Held_a_Conservation_Easement$No("Part IV/Box 7 - Organization Received or Held a Conservation Easement/No", false),
	Part_IV$Box_7_Organization_Received_or_Held_a_Conservation_Easement$Yes("Part IV/Box 7 - Organization Received or Held a Conservation Easement/Yes", false),
	Part_IV$Box_8_Organization_Maintained_Collections_of_Works_of_Art_or_Historical_Treasures$No("Part IV/Box 8 - Organization Maintained Collections of Works of Art or Historical Treasures/No", false),
	Part_IV$Box_8_Organization_Maintained_Collections_of_Works_of_Art_or_Historical_Treasures$Yes("Part IV/Box 8 - Organization Maintained Collections of Works of Art or Historical Treasures/Yes", false),
	Part_IV$Box_9_Organization_Reported_an_Amount_in_Part_X_Line_21$No("Part IV/Box 9 - Organization Reported an Amount in Part X Line 21/No", false),
	Part_IV$Box_9_Organization_Reported_an_Amount_in_Part_X_Line_21$Yes("Part IV/Box 9 - Organization Reported an Amount in Part X Line 21/Yes", false),
	/**
	 * Part IX is a grid. Each row box is split into column constants whose label tail names the
	 * column: Fundraising Expenses, Management and General Expenses, Program Service Expenses or
	 * Total Expenses, in that alphabetical order. Boxes 1 to 4 and 11e have only two columns, so a
	 * row has either two or four constants. 'Part IX' is declared before 'Part V' because 'I'
	 * sorts before 'V'.
	 */
	Part_IX$Box_1_Assistance_to_Domestic_Organizations_Program_Service_Expenses("Part IX/Box 1 - Assistance to Domestic Organizations - Program Service Expenses", false),
	Part_IX$Box_1_Assistance_to_Domestic_Organizations_Total_Expenses("Part IX/Box 1 - Assistance to Domestic Organizations - Total Expenses", false),
	Part_IX$Box_10_Payroll_Taxes_Fundraising_Expenses("Part IX/Box 10 - Payroll Taxes - Fundraising Expenses", false),
	Part_IX$Box_10_Payroll_Taxes_Management_and_General_Expenses("Part IX/Box 10 - Payroll Taxes - Management and General Expenses", false),
	Part_IX$Box_10_Payroll_Taxes_Program_Service_Expenses("Part IX/Box 10 - Payroll Taxes - Program Service Expenses", false),
	Part_IX$Box_10_Payroll_Taxes_Total_Expenses("Part IX/Box 10 - Payroll Taxes - Total Expenses", false),
	/**
	 * Boxes 11a to 11g are separate rows, each carrying its own full set of columns except 11e.
	 * The letter after '11' decides their order.
	 */
	Part_IX$Box_11a_Fees_for_Management_Services_Fundraising_Expenses("Part IX/Box 11a - Fees for Management Services - Fundraising Expenses", false),
	Part_IX$Box_11a_Fees_for_Management_Services_Management_and_General_Expenses("Part IX/Box 11a - Fees for Management Services - Management and General Expenses", false),
	Part_IX$Box_11a_Fees_for_Management_Services_Program_Service_Expenses("Part IX/Box 11a - Fees for Management Services - Program Service Expenses", false),
	Part_IX$Box_11a_Fees_for_Management_Services_Total_Expenses("Part IX/Box 11a - Fees for Management Services - Total Expenses", false),
	Part_IX$Box_11b_Fees_for_Legal_Services_Fundraising_Expenses("Part IX/Box 11b - Fees for Legal Services - Fundraising Expenses", false),
	Part_IX$Box_11b_Fees_for_Legal_Services_Management_and_General_Expenses("Part IX/Box 11b - Fees for Legal Services - Management and General Expenses", false),
	Part_IX$Box_11b_Fees_for_Legal_Services_Program_Service_Expenses("Part IX/Box 11b - Fees for Legal Services - Program Service Expenses", false),
	Part_IX$Box_11b_Fees_for_Legal_Services_Total_Expenses("Part IX/Box 11b - Fees for Legal Services - Total Expenses", false),
	Part_IX$Box_11c_Fees_for_Accounting_Services_Fundraising_Expenses("Part IX/Box 11c - Fees for Accounting Services - Fundraising Expenses", false),
	Part_IX$Box_11c_Fees_for_Accounting_Services_Management_and_General_Expenses("Part IX/Box 11c - Fees for Accounting Services - Management and General Expenses", false),
	Part_IX$Box_11c_Fees_for_Accounting_Services_Program_Service_Expenses("Part IX/Box 11c - Fees for Accounting Services - Program Service Expenses", false),
	Part_IX$Box_11c_Fees_for_Accounting_Services_Total_Expenses("Part IX/Box 11c - Fees for Accounting Services - Total Expenses", false),
	Part_IX$Box_11d_Fees_for_Lobbying_Services_Fundraising_Expenses("Part IX/Box 11d - Fees for Lobbying Services - Fundraising Expenses", false),
	Part_IX$Box_11d_Fees_for_Lobbying_Services_Management_and_General_Expenses("Part IX/Box 11d - Fees for Lobbying Services - Management and General Expenses", false),
	Part_IX$Box_11d_Fees_for_Lobbying_Services_Program_Service_Expenses("Part IX/Box 11d - Fees for Lobbying Services - Program Service Expenses", false),
	Part_IX$Box_11d_Fees_for_Lobbying_Services_Total_Expenses("Part IX/Box 11d - Fees for Lobbying Services - Total Expenses", false),
	/**
	 * Box 11e has only Fundraising Expenses and Total Expenses constants. It has no Management and
	 * General or Program Service column, unlike the 11a to 11g rows around it.
	 */
	Part_IX$Box_11e_Fees_for_Professional_Fundraising_Services_Fundraising_Expenses("Part IX/Box 11e - Fees for Professional Fundraising Services - Fundraising Expenses", false),
	Part_IX$Box_11e_Fees_for_Professional_Fundraising_Services_Total_Expenses("Part IX/Box 11e - Fees for Professional Fundraising Services - Total Expenses", false),
	Part_IX$Box_11f_Investment_Management_Fees_Fundraising_Expenses("Part IX/Box 11f - Investment Management Fees - Fundraising Expenses", false),
	Part_IX$Box_11f_Investment_Management_Fees_Management_and_General_Expenses("Part IX/Box 11f - Investment Management Fees - Management and General Expenses", false),
	Part_IX$Box_11f_Investment_Management_Fees_Program_Service_Expenses("Part IX/Box 11f - Investment Management Fees - Program Service Expenses", false),
	Part_IX$Box_11f_Investment_Management_Fees_Total_Expenses("Part IX/Box 11f - Investment Management Fees - Total Expenses", false),
	Part_IX$Box_11g_Fees_for_Other_Services_Fundraising_Expenses("Part IX/Box 11g - Fees for Other Services - Fundraising Expenses", false),
	Part_IX$Box_11g_Fees_for_Other_Services_Management_and_General_Expenses("Part IX/Box 11g - Fees for Other Services - Management and General Expenses", false),
	Part_IX$Box_11g_Fees_for_Other_Services_Program_Service_Expenses("Part IX/Box 11g - Fees for Other Services - Program Service Expenses", false),
	Part_IX$Box_11g_Fees_for_Other_Services_Total_Expenses("Part IX/Box 11g - Fees for Other Services - Total Expenses", false),
	Part_IX$Box_12_Advertising_and_Promotion_Fundraising_Expenses("Part IX/Box 12 - Advertising and Promotion - Fundraising Expenses", false),
	Part_IX$Box_12_Advertising_and_Promotion_Management_and_General_Expenses("Part IX/Box 12 - Advertising and Promotion - Management and General Expenses", false),
	Part_IX$Box_12_Advertising_and_Promotion_Program_Service_Expenses("Part IX/Box 12 - Advertising and Promotion - Program Service Expenses", false),
	Part_IX$Box_12_Advertising_and_Promotion_Total_Expenses("Part IX/Box 12 - Advertising and Promotion - Total Expenses", false),
	Part_IX$Box_13_Office_Expenses_Fundraising_Expenses("Part IX/Box 13 - Office Expenses - Fundraising Expenses", false),
	Part_IX$Box_13_Office_Expenses_Management_and_General_Expenses("Part IX/Box 13 - Office Expenses - Management and General Expenses", false),
	Part_IX$Box_13_Office_Expenses_Program_Service_Expenses("Part IX/Box 13 - Office Expenses - Program Service Expenses", false),
	Part_IX$Box_13_Office_Expenses_Total_Expenses("Part IX/Box 13 - Office Expenses - Total Expenses", false),
	Part_IX$Box_14_Information_Technology_Fundraising_Expenses("Part IX/Box 14 - Information Technology - Fundraising Expenses", false),
	Part_IX$Box_14_Information_Technology_Management_and_General_Expenses("Part IX/Box 14 - Information Technology - Management and General Expenses", false),
	Part_IX$Box_14_Information_Technology_Program_Service_Expenses("Part IX/Box 14 - Information Technology - Program Service Expenses", false),
	Part_IX$Box_14_Information_Technology_Total_Expenses("Part IX/Box 14 - Information Technology - Total Expenses", false),
	Part_IX$Box_15_Royalties_Fundraising_Expenses("Part IX/Box 15 - Royalties - Fundraising Expenses", false),
	Part_IX$Box_15_Royalties_Management_and_General_Expenses("Part IX/Box 15 - Royalties - Management and General Expenses", false),
	Part_IX$Box_15_Royalties_Program_Service_Expenses("Part IX/Box 15 - Royalties - Program Service Expenses", false),
	Part_IX$Box_15_Royalties_Total_Expenses("Part IX/Box 15 - Royalties - Total Expenses", false),
	Part_IX$Box_16_Occupancy_Fundraising_Expenses("Part IX/Box 16 - Occupancy - Fundraising Expenses", false),
	Part_IX$Box_16_Occupancy_Management_and_General_Expenses("Part IX/Box 16 - Occupancy - Management and General Expenses", false),
	Part_IX$Box_16_Occupancy_Program_Service_Expenses("Part IX/Box 16 - Occupancy - Program Service Expenses", false),
	Part_IX$Box_16_Occupancy_Total_Expenses("Part IX/Box 16 - Occupancy - Total Expenses", false),
	Part_IX$Box_17_Travel_Fundraising_Expenses("Part IX/Box 17 - Travel - Fundraising Expenses", false),
	Part_IX$Box_17_Travel_Management_and_General_Expenses("Part IX/Box 17 - Travel - Management and General Expenses", false),
	Part_IX$Box_17_Travel_Program_Service_Expenses("Part IX/Box 17 - Travel - Program Service Expenses", false),
	Part_IX$Box_17_Travel_Total_Expenses("Part IX/Box 17 - Travel - Total Expenses", false),
	Part_IX$Box_18_Payments_of_Travel_for_Officials_Fundraising_Expenses("Part IX/Box 18 - Payments of Travel for Officials - Fundraising Expenses", false),
	Part_IX$Box_18_Payments_of_Travel_for_Officials_Management_and_General_Expenses("Part IX/Box 18 - Payments of Travel for Officials - Management and General Expenses", false),
	Part_IX$Box_18_Payments_of_Travel_for_Officials_Program_Service_Expenses("Part IX/Box 18 - Payments of Travel for Officials - Program Service Expenses", false),
	Part_IX$Box_18_Payments_of_Travel_for_Officials_Total_Expenses("Part IX/Box 18 - Payments of Travel for Officials - Total Expenses", false),
	Part_IX$Box_19_Conferences_Conventions_and_Meetings_Fundraising_Expenses("Part IX/Box 19 - Conferences Conventions and Meetings - Fundraising Expenses", false),
	Part_IX$Box_19_Conferences_Conventions_and_Meetings_Management_and_General_Expenses("Part IX/Box 19 - Conferences Conventions and Meetings - Management and General Expenses", false),
	Part_IX$Box_19_Conferences_Conventions_and_Meetings_Program_Service_Expenses("Part IX/Box 19 - Conferences Conventions and Meetings - Program Service Expenses", false),
	Part_IX$Box_19_Conferences_Conventions_and_Meetings_Total_Expenses("Part IX/Box 19 - Conferences Conventions and Meetings - Total Expenses", false),
	/**
	 * Box 2 lands after Box 19 and before Box 20 by the same space-before-digit ordering used
	 * throughout. Like Boxes 1, 3 and 4, it carries only Program Service and Total columns.
	 */
	Part_IX$Box_2_Assistance_to_Domestic_Individuals_Program_Service_Expenses("Part IX/Box 2 - Assistance to Domestic Individuals - Program Service Expenses", false),
	Part_IX$Box_2_Assistance_to_Domestic_Individuals_Total_Expenses("Part IX/Box 2 - Assistance to Domestic Individuals - Total Expenses", false),
	Part_IX$Box_20_Interest_Fundraising_Expenses("Part IX/Box 20 - Interest - Fundraising Expenses", false),
	Part_IX$Box_20_Interest_Management_and_General_Expenses("Part IX/Box 20 - Interest - Management and General Expenses", false),
	Part_IX$Box_20_Interest_Program_Service_Expenses("Part IX/Box 20 - Interest - Program Service Expenses", false),
	Part_IX$Box_20_Interest_Total_Expenses("Part IX/Box 20 - Interest - Total Expenses", false),
	Part_IX$Box_21_Payments_to_Affiliates_Fundraising_Expenses("Part IX/Box 21 - Payments to Affiliates - Fundraising Expenses", false),
	Part_IX$Box_21_Payments_to_Affiliates_Management_and_General_Expenses("Part IX/Box 21 - Payments to Affiliates - Management and General Expenses", false),
	Part_IX$Box_21_Payments_to_Affiliates_Program_Service_Expenses("Part IX/Box 21 - Payments to Affiliates - Program Service Expenses", false),
	Part_IX$Box_21_Payments_to_Affiliates_Total_Expenses("Part IX/Box 21 - Payments to Affiliates - Total Expenses", false),
	Part_IX$Box_22_Depreciation_Depletion_and_Amortization_Fundraising_Expenses("Part IX/Box 22 - Depreciation Depletion and Amortization - Fundraising Expenses", false),
	Part_IX$Box_22_Depreciation_Depletion_and_Amortization_Management_and_General_Expenses("Part IX/Box 22 - Depreciation Depletion and Amortization - Management and General Expenses", false),
	Part_IX$Box_22_Depreciation_Depletion_and_Amortization_Program_Service_Expenses("Part IX/Box 22 - Depreciation Depletion and Amortization - Program Service Expenses", false),
	Part_IX$Box_22_Depreciation_Depletion_and_Amortization_Total_Expenses("Part IX/Box 22 - Depreciation Depletion and Amortization - Total Expenses", false),
	Part_IX$Box_23_Insurance_Fundraising_Expenses("Part IX/Box 23 - Insurance - Fundraising Expenses", false),
	Part_IX$Box_23_Insurance_Management_and_General_Expenses("Part IX/Box 23 - Insurance - Management and General Expenses", false),
	Part_IX$Box_23_Insurance_Program_Service_Expenses("Part IX/Box 23 - Insurance - Program Service Expenses", false),
	Part_IX$Box_23_Insurance_Total_Expenses("Part IX/Box 23 - Insurance - Total Expenses", false),
	/**
	 * There is no plain Box 24 row. Its lines are the multivalue 'Boxes 24a-e' group further down,
	 * which sorts after every 'Box ' label because 'e' follows the space. Box 25 therefore comes
	 * straight after Box 23.
	 */
	Part_IX$Box_25_Total_Functional_Expenses_Fundraising_Expenses("Part IX/Box 25 - Total Functional Expenses - Fundraising Expenses", false),
	Part_IX$Box_25_Total_Functional_Expenses_Management_and_General_Expenses("Part IX/Box 25 - Total Functional Expenses - Management and General Expenses", false),
	Part_IX$Box_25_Total_Functional_Expenses_Program_Service_Expenses("Part IX/Box 25 - Total Functional Expenses - Program Service Expenses", false),
	Part_IX$Box_25_Total_Functional_Expenses_Total_Expenses("Part IX/Box 25 - Total Functional Expenses - Total Expenses", false),
	Part_IX$Box_26_Joint_Costs_Fundraising_Expenses("Part IX/Box 26 - Joint Costs - Fundraising Expenses", false),
	Part_IX$Box_26_Joint_Costs_Management_and_General_Expenses("Part IX/Box 26 - Joint Costs - Management and General Expenses", false),
	Part_IX$Box_26_Joint_Costs_Program_Service_Expenses("Part IX/Box 26 - Joint Costs - Program Service Expenses", false),
	Part_IX$Box_26_Joint_Costs_Total_Expenses("Part IX/Box 26 - Joint Costs - Total Expenses", false),
	/**
	 * Boxes 3 and 4 each have only Program Service and Total columns, matching Boxes 1 and 2.
	 */
	Part_IX$Box_3_Assistance_to_Foreign_Organizations_Program_Service_Expenses("Part IX/Box 3 - Assistance to Foreign Organizations - Program Service Expenses", false),
	Part_IX$Box_3_Assistance_to_Foreign_Organizations_Total_Expenses("Part IX/Box 3 - Assistance to Foreign Organizations - Total Expenses", false),
	Part_IX$Box_4_Benefits_Paid_to_or_for_Members_Program_Service_Expenses("Part IX/Box 4 - Benefits Paid to or for Members - Program Service Expenses", false),
	Part_IX$Box_4_Benefits_Paid_to_or_for_Members_Total_Expenses("Part IX/Box 4 - Benefits Paid to or for Members - Total Expenses", false),
	/**
	 * Boxes 5 to 9 return to the four-column layout, and each contributes four constants.
	 */
	Part_IX$Box_5_Compensation_of_Current_Officers_Fundraising_Expenses("Part IX/Box 5 - Compensation of Current Officers - Fundraising Expenses", false),
	Part_IX$Box_5_Compensation_of_Current_Officers_Management_and_General_Expenses("Part IX/Box 5 - Compensation of Current Officers - Management and General Expenses", false),
	Part_IX$Box_5_Compensation_of_Current_Officers_Program_Service_Expenses("Part IX/Box 5 - Compensation of Current Officers - Program Service Expenses", false),
	Part_IX$Box_5_Compensation_of_Current_Officers_Total_Expenses("Part IX/Box 5 - Compensation of Current Officers - Total Expenses", false),
	Part_IX$Box_6_Compensation_to_Disqualified_Persons_Fundraising_Expenses("Part IX/Box 6 - Compensation to Disqualified Persons - Fundraising Expenses", false),
	Part_IX$Box_6_Compensation_to_Disqualified_Persons_Management_and_General_Expenses("Part IX/Box 6 - Compensation to Disqualified Persons - Management and General Expenses", false),
	Part_IX$Box_6_Compensation_to_Disqualified_Persons_Program_Service_Expenses("Part IX/Box 6 - Compensation to Disqualified Persons - Program Service Expenses", false),
	Part_IX$Box_6_Compensation_to_Disqualified_Persons_Total_Expenses("Part IX/Box 6 - Compensation to Disqualified Persons - Total Expenses", false),
	Part_IX$Box_7_Other_Salaries_and_Wages_Fundraising_Expenses("Part IX/Box 7 - Other Salaries and Wages - Fundraising Expenses", false),
	Part_IX$Box_7_Other_Salaries_and_Wages_Management_and_General_Expenses("Part IX/Box 7 - Other Salaries and Wages - Management and General Expenses", false),
	Part_IX$Box_7_Other_Salaries_and_Wages_Program_Service_Expenses("Part IX/Box 7 - Other Salaries and Wages - Program Service Expenses", false),
	Part_IX$Box_7_Other_Salaries_and_Wages_Total_Expenses("Part IX/Box 7 - Other Salaries and Wages - Total Expenses", false),
	Part_IX$Box_8_Pension_Plan_Accruals_and_Contributions_Fundraising_Expenses("Part IX/Box 8 - Pension Plan Accruals and Contributions - Fundraising Expenses", false),
	Part_IX$Box_8_Pension_Plan_Accruals_and_Contributions_Management_and_General_Expenses("Part IX/Box 8 - Pension Plan Accruals and Contributions - Management and General Expenses", false),
	Part_IX$Box_8_Pension_Plan_Accruals_and_Contributions_Program_Service_Expenses("Part IX/Box 8 - Pension Plan Accruals and Contributions - Program Service Expenses", false),
	Part_IX$Box_8_Pension_Plan_Accruals_and_Contributions_Total_Expenses("Part IX/Box 8 - Pension Plan Accruals and Contributions - Total Expenses", false),
	Part_IX$Box_9_Other_Employee_Benefits_Fundraising_Expenses("Part IX/Box 9 - Other Employee Benefits - Fundraising Expenses", false),
	Part_IX$Box_9_Other_Employee_Benefits_Management_and_General_Expenses("Part IX/Box 9 - Other Employee Benefits - Management and General Expenses", false),
	Part_IX$Box_9_Other_Employee_Benefits_Program_Service_Expenses("Part IX/Box 9 - Other Employee Benefits - Program Service Expenses", false),
	Part_IX$Box_9_Other_Employee_Benefits_Total_Expenses("Part IX/Box 9 - Other Employee Benefits - Total Expenses", false),
	/**
	 * The 'Boxes 24a-e - Other Expenses' group is flagged true on all five constants: leaves A to
	 * D plus Field Name. The same leaf letters and Field Name recur in Part VIII's Boxes 11a-d and
	 * 2a-f, so a leaf on its own does not identify the group; the middle segment does.
	 */
	Part_IX$Boxes_24a_e_Other_Expenses$A("Part IX/Boxes 24a-e - Other Expenses/A", true),
	Part_IX$Boxes_24a_e_Other_Expenses$B("Part IX/Boxes 24a-e - Other Expenses/B", true),
	Part_IX$Boxes_24a_e_Other_Expenses$C("Part IX/Boxes 24a-e - Other Expenses/C", true),
	Part_IX$Boxes_24a_e_Other_Expenses$D("Part IX/Boxes 24a-e - Other Expenses/D", true),
	Part_IX$Boxes_24a_e_Other_Expenses$Field_Name("Part IX/Boxes 24a-e - Other Expenses/Field Name", true),
	/**
	 * 'SOP 98-2 (ASC 958-720)' becomes SOP_98_2_ASC_958_720_. Each hyphen becomes '_', the ' ('
	 * run becomes one '_', and the closing ')' leaves a trailing '_'. This constant has no Yes/No
	 * pair and is single-valued.
	 */
	Part_IX$Following_SOP_98_2_ASC_958_720_("Part IX/Following SOP 98-2 (ASC 958-720)", false),
	Part_IX$Schedule_O_Contains_a_Response("Part IX/Schedule O Contains a Response", false),
	Part_V$Box_10a_Initiation_Fees_and_Capital_Contributions_Included_on_Part_VIII_Line_12("Part V/Box 10a - Initiation Fees and Capital Contributions Included on Part VIII Line 12", false),
	Part_V$Box_10b_Gross_Receipts_Included_on_Form_990_Part_VIII_Line_12("Part V/Box 10b - Gross Receipts Included on Form 990 Part VIII Line 12", false),
	Part_V$Box_11a_Gross_Income_from_Members_or_Shareholders("Part V/Box 11a - Gross Income from Members or Shareholders", false),
	Part_V$Box_11b_Gross_Income_from_Other_Sources("Part V/Box 11b - Gross Income from Other Sources", false),
	Part_V$Box_12a_Organization_is_Filing_Form_990_in_Lieu_of_Form_1041$No("Part V/Box 12a - Organization is Filing Form 990 in Lieu of Form 1041/No", false),
	Part_V$Box_12a_Organization_is_Filing_Form_990_in_Lieu_of_Form_1041$Yes("Part V/Box 12a - Organization is Filing Form 990 in Lieu of Form 1041/Yes", false),
	/**
	 * Box 12b is a single amount placed between the 12a Yes/No pair and the 13a pair.
	 */
	Part_V$Box_12b_Amount_of_Tax_Exempt_Interest("Part V/Box 12b - Amount of Tax-Exempt Interest", false),
	Part_V$Box_13a_Organization_Licensed_to_Issue_Qualified_Health_Plans_in_More_than_One_State$No("Part V/Box 13a - Organization Licensed to Issue Qualified Health Plans in More than One State/No", false),
	Part_V$Box_13a_Organization_Licensed_to_Issue_Qualified_Health_Plans_in_More_than_One_State$Yes("Part V/Box 13a - Organization Licensed to Issue Qualified Health Plans in More than One State/Yes", false),
	/**
	 * Boxes 13b and 13c are single amounts that follow the 13a Yes/No pair.
	 */
	Part_V$Box_13b_Amount_of_Reserves_the_Organization_is_Required_to_Maintain("Part V/Box 13b - Amount of Reserves the Organization is Required to Maintain", false),
	Part_V$Box_13c_Amount_of_Reserves_on_Hand("Part V/Box 13c - Amount of Reserves on Hand", false),
	Part_V$Box_14a_Organization_Received_Payments_for_Indoor_Tanning_Services$No("Part V/Box 14a - Organization Received Payments for Indoor Tanning Services/No", false),
	Part_V$Box_14a_Organization_Received_Payments_for_Indoor_Tanning_Services$Yes("Part V/Box 14a - Organization Received Payments for Indoor Tanning Services/Yes", false),
	Part_V$Box_14b_Organization_has_Filed_a_Form_720$No("Part V/Box 14b - Organization has Filed a Form 720/No", false),
	Part_V$Box_14b_Organization_has_Filed_a_Form_720$Yes("Part V/Box 14b - Organization has Filed a Form 720/Yes", false),
	Part_V$Box_15_Organization_is_Subject_to_the_Section_4960$No("Part V/Box 15 - Organization is Subject to the Section 4960/No", false),
	Part_V$Box_15_Organization_is_Subject_to_the_Section_4960$Yes("Part V/Box 15 - Organization is Subject to the Section 4960/Yes", false),
	Part_V$Box_16_Organization_is_an_Educational_Institution_Subject_to_the_Section_4968$No("Part V/Box 16 - Organization is an Educational Institution Subject to the Section 4968/No", false),
	Part_V$Box_16_Organization_is_an_Educational_Institution_Subject_to_the_Section_4968$Yes("Part V/Box 16 - Organization is an Educational Institution Subject to the Section 4968/Yes", false),
	Part_V$Box_17_Trust_Engaged_in_Activities_that_would_Result_in_Imposition_of_Excise_Tax$No("Part V/Box 17 - Trust Engaged in Activities that would Result in Imposition of Excise Tax/No", false),
	Part_V$Box_17_Trust_Engaged_in_Activities_that_would_Result_in_Imposition_of_Excise_Tax$Yes("Part V/Box 17 - Trust Engaged in Activities that would Result in Imposition of Excise Tax/Yes", false),
	/**
	 * Boxes 1a and 1b are counts. 'W-2G' becomes W_2G in the identifier while the label keeps the
	 * hyphen. These sort after Box 17 because '7' has a lower code than 'a'.
	 */
	Part_V$Box_1a_Number_Reported_in_Box_3_of_Form_1096("Part V/Box 1a - Number Reported in Box 3 of Form 1096", false),
	Part_V$Box_1b_Number_of_Forms_W_2G_Included_in_Line_1a("Part V/Box 1b - Number of Forms W-2G Included in Line 1a", false),
	Part_V$Box_1c_Organization_Complied_with_Backup_Withholding_Rules$No("Part V/Box 1c - Organization Complied with Backup Withholding Rules/No", false),
	Part_V$Box_1c_Organization_Complied_with_Backup_Withholding_Rules$Yes("Part V/Box 1c - Organization Complied with Backup Withholding Rules/Yes", false),
	Part_V$Box_2a_Number_of_Employees_Reported_on_Form_W_3("Part V/Box 2a - Number of Employees Reported on Form W-3", false),
	Part_V$Box_2b_Organization_Filed_All_Required_Federal_Employment_Tax_Returns$No("Part V/Box 2b - Organization Filed All Required Federal Employment Tax Returns/No", false),
	Part_V$Box_2b_Organization_Filed_All_Required_Federal_Employment_Tax_Returns$Yes("Part V/Box 2b - Organization Filed All Required Federal Employment Tax Returns/Yes", false),
	/**
	 * '$1,000' becomes $1_000 in the identifier: the comma turns into '_' and the dollar sign
	 * stays. Like the other amount-bearing names, this identifier has one more '$' than its label
	 * has '/'.
	 */
	Part_V$Box_3a_Organization_Had_Unrelated_Business_Gross_Income_of_$1_000$No("Part V/Box 3a - Organization Had Unrelated Business Gross Income of $1,000/No", false),
	Part_V$Box_3a_Organization_Had_Unrelated_Business_Gross_Income_of_$1_000$Yes("Part V/Box 3a - Organization Had Unrelated Business Gross Income of $1,000/Yes", false),
	Part_V$Box_3b_Organization_has_Filed_a_Form_990_T_for_This_Year$No("Part V/Box 3b - Organization has Filed a Form 990-T for This Year/No", false),
	Part_V$Box_3b_Organization_has_Filed_a_Form_990_T_for_This_Year$Yes("Part V/Box 3b - Organization has Filed a Form 990-T for This Year/Yes", false),
	Part_V$Box_4a_Organization_Had_an_Interest_in_a_Financial_Account_in_a_Foreign_Country$No("Part V/Box 4a - Organization Had an Interest in a Financial Account in a Foreign Country/No", false),
	Part_V$Box_4a_Organization_Had_an_Interest_in_a_Financial_Account_in_a_Foreign_Country$Yes("Part V/Box 4a - Organization Had an Interest in a Financial Account in a Foreign Country/Yes", false),
	/**
	 * Box 4b is a text field that follows the 4a Yes/No pair. It is a separate constant, not a
	 * third answer of 4a.
	 */
	Part_V$Box_4b_Name_of_the_Foreign_Country("Part V/Box 4b - Name of the Foreign Country", false),
	Part_V$Box_5a_Organization_Was_a_Party_to_a_Prohibited_Tax_Shelter_Transaction$No("Part V/Box 5a - Organization Was a Party to a Prohibited Tax Shelter Transaction/No", false),
	Part_V$Box_5a_Organization_Was_a_Party_to_a_Prohibited_Tax_Shelter_Transaction$Yes("Part V/Box 5a - Organization Was a Party to a Prohibited Tax Shelter Transaction/Yes", false),
	Part_V$Box_5b_Taxable_Party_Notified_Organization_about_Prohibited_Tax_Shelter_Transaction$No("Part V/Box 5b - Taxable Party Notified Organization about Prohibited Tax Shelter Transaction/No", false),
	Part_V$Box_5b_Taxable_Party_Notified_Organization_about_Prohibited_Tax_Shelter_Transaction$Yes("Part V/Box 5b - Taxable Party Notified Organization about Prohibited Tax Shelter Transaction/Yes", false),
	/**
	 * 'Form 8886-T' becomes Form_8886_T, the hyphen turning into '_'.
	 */
	Part_V$Box_5c_Organization_Filed_Form_8886_T$No("Part V/Box 5c - Organization Filed Form 8886-T/No", false),
	Part_V$Box_5c_Organization_Filed_Form_8886_T$Yes("Part V/Box 5c - Organization Filed Form 8886-T/Yes", false),
	Part_V$Box_6a_Organization_Had_Annual_Gross_Receipts_Greater_than_$100_000$No("Part V/Box 6a - Organization Had Annual Gross Receipts Greater than $100,000/No", false),
	Part_V$Box_6a_Organization_Had_Annual_Gross_Receipts_Greater_than_$100_000$Yes("Part V/Box 6a - Organization Had Annual Gross Receipts Greater than $100,000/Yes", false),
	Part_V$Box_6b_Organization_Had_Statement_that_Contributions_Were_not_Tax_Deductible$No("Part V/Box 6b - Organization Had Statement that Contributions Were not Tax Deductible/No", false),
	Part_V$Box_6b_Organization_Had_Statement_that_Contributions_Were_not_Tax_Deductible$Yes("Part V/Box 6b - Organization Had Statement that Contributions Were not Tax Deductible/Yes", false),
	Part_V$Box_7a_Organization_Received_a_Payment_in_Excess_of_$75$No("Part V/Box 7a - Organization Received a Payment in Excess of $75/No", false),
	Part_V$Box_7a_Organization_Received_a_Payment_in_Excess_of_$75$Yes("Part V/Box 7a - Organization Received a Payment in Excess of $75/Yes", false),
	Part_V$Box_7b_Organization_Notified_the_Donor_of_the_Value_of_the_Goods$No("Part V/Box 7b - Organization Notified the Donor of the Value of the Goods/No", false),
	Part_V$Box_7b_Organization_Notified_the_Donor_of_the_Value_of_the_Goods$Yes("Part V/Box 7b - Organization Notified the Donor of the Value of the Goods/Yes", false),
	Part_V$Box_7c_Organization_Disposed_of_Tangible_Personal_Property_to_File_Form_8282$No("Part V/Box 7c - Organization Disposed of Tangible Personal Property to File Form 8282/No", false),
	Part_V$Box_7c_Organization_Disposed_of_Tangible_Personal_Property_to_File_Form_8282$Yes("Part V/Box 7c - Organization Disposed of Tangible Personal Property to File Form 8282/Yes", false),
	/**
	 * Box 7d is a single count placed among the 7a to 7h Yes/No pairs, purely because 'd' falls
	 * between 'c' and 'e'.
	 */
	Part_V$Box_7d_Number_of_Forms_8282_Filed_During_the_Year("Part V/Box 7d - Number of Forms 8282 Filed During the Year", false),
	Part_V$Box_7e_Organization_Received_Funds_to_Pay_Premiums_on_a_Personal_Benefit_Contract$No("Part V/Box 7e - Organization Received Funds to Pay Premiums on a Personal Benefit Contract/No", false),
	Part_V$Box_7e_Organization_Received_Funds_to_Pay_Premiums_on_a_Personal_Benefit_Contract$Yes("Part V/Box 7e - Organization Received Funds to Pay Premiums on a Personal Benefit Contract/Yes", false),
	Part_V$Box_7f_Organization_Paid_Premiums_on_a_Personal_Benefit_Contract$No("Part V/Box 7f - Organization Paid Premiums on a Personal Benefit Contract/No", false),
	Part_V$Box_7f_Organization_Paid_Premiums_on_a_Personal_Benefit_Contract$Yes("Part V/Box 7f - Organization Paid Premiums on a Personal Benefit Contract/Yes", false),
	Part_V$Box_7g_Organization_Filed_Form_8899$No("Part V/Box 7g - Organization Filed Form 8899/No", false),
	Part_V$Box_7g_Organization_Filed_Form_8899$Yes("Part V/Box 7g - Organization Filed Form 8899/Yes", false),
	/**
	 * 'Form 1098-C' becomes Form_1098_C. The label reads 'Organization File', and fieldName()
	 * returns it exactly as written.
	 */
	Part_V$Box_7h_Organization_File_a_Form_1098_C$No("Part V/Box 7h - Organization File a Form 1098-C/No", false),
	Part_V$Box_7h_Organization_File_a_Form_1098_C$Yes("Part V/Box 7h - Organization File a Form 1098-C/Yes", false),
	Part_V$Box_8_Donor_Advised_Fund_Had_Excess_Business_Holdings$No("Part V/Box 8 - Donor Advised Fund Had Excess Business Holdings/No", false),
	Part_V$Box_8_Donor_Advised_Fund_Had_Excess_Business_Holdings$Yes("Part V/Box 8 - Donor Advised Fund Had Excess Business Holdings/Yes", false),
	Part_V$Box_9a_Sponsoring_Organization_Made_Taxable_Distributions_under_Section_4966$No("Part V/Box 9a - Sponsoring Organization Made Taxable Distributions under Section 4966/No", false),
	Part_V$Box_9a_Sponsoring_Organization_Made_Taxable_Distributions_under_Section_4966$Yes("Part V/Box 9a - Sponsoring Organization Made Taxable Distributions under Section 4966/Yes", false),
	Part_V$Box_9b_Sponsoring_Organization_Made_a_Distribution_to_a_Donor$No("Part V/Box 9b - Sponsoring Organization Made a Distribution to a Donor/No", false),
	Part_V$Box_9b_Sponsoring_Organization_Made_a_Distribution_to_a_Donor$Yes("Part V/Box 9b - Sponsoring Organization Made a Distribution to a Donor/Yes", false),
	Part_V$Schedule_O_Contains_a_Response("Part V/Schedule O Contains a Response", false),
	/**
	 * Part VI is mostly Yes/No pairs, with counts and text fields interleaved by label order. Box
	 * 10a is again the first box because '10a' sorts before '1a'.
	 */
	Part_VI$Box_10a_Organization_Had_Local_Chapters$No("Part VI/Box 10a - Organization Had Local Chapters/No", false),
	Part_VI$Box_10a_Organization_Had_Local_Chapters$Yes("Part VI/Box 10a - Organization Had Local Chapters/Yes", false),
	Part_VI$Box_10b_Organization_Had_Written_Policies_Governing_the_Activities_of_Such_Chapters$No("Part VI/Box 10b - Organization Had Written Policies Governing the Activities of Such Chapters/No", false),
	Part_VI$Box_10b_Organization_Had_Written_Policies_Governing_the_Activities_of_Such_Chapters$Yes("Part VI/Box 10b - Organization Had Written Policies Governing the Activities of Such Chapters/Yes", false),
	Part_VI$Box_11a_Organization_has_Provided_a_Complete_Copy_to_All_Members_of_Its_Governing_Body$No("Part VI/Box 11a - Organization has Provided a Complete Copy to All Members of Its Governing Body/No", false),
	Part_VI$Box_11a_Organization_has_Provided_a_Complete_Copy_to_All_Members_of_Its_Governing_Body$Yes("Part VI/Box 11a - Organization has Provided a Complete Copy to All Members of Its Governing Body/Yes", false),
	Part_VI$Box_12a_Organization_Had_a_Written_Conflict_of_Interest_Policy$No("Part VI/Box 12a - Organization Had a Written Conflict of Interest Policy/No", false),
	Part_VI$Box_12a_Organization_Had_a_Written_Conflict_of_Interest_Policy$Yes("Part VI/Box 12a - Organization Had a Written Conflict of Interest Policy/Yes", false),
	Part_VI$Box_12b_Officers_were_Required_to_Disclose_Annually_Interests$No("Part VI/Box 12b - Officers were Required to Disclose Annually Interests/No", false),
	Part_VI$Box_12b_Officers_were_Required_to_Disclose_Annually_Interests$Yes("Part VI/Box 12b - Officers were Required to Disclose Annually Interests/Yes", false),
	Part_VI$Box_12c_Organization_Regularly_Monitor_and_Enforce_Compliance_with_the_Policy$No("Part VI/Box 12c - Organization Regularly Monitor and Enforce Compliance with the Policy/No", false),
	Part_VI$Box_12c_Organization_Regularly_Monitor_and_Enforce_Compliance_with_the_Policy$Yes("Part VI/Box 12c - Organization Regularly Monitor and Enforce Compliance with the Policy/Yes", false),
	Part_VI$Box_13_Organization_Had_a_Written_Whistleblower_Policy$No("Part VI/Box 13 - Organization Had a Written Whistleblower Policy/No", false),
	Part_VI$Box_13_Organization_Had_a_Written_Whistleblower_Policy$Yes("Part VI/Box 13 - Organization Had a Written Whistleblower Policy/Yes", false),
	Part_VI$Box_14_Organization_Had_a_Written_Document_Retention_and_Destruction_Policy$No("Part VI/Box 14 - Organization Had a Written Document Retention and Destruction Policy/No", false),
	Part_VI$Box_14_Organization_Had_a_Written_Document_Retention_and_Destruction_Policy$Yes("Part VI/Box 14 - Organization Had a Written Document Retention and Destruction Policy/Yes", false),
	Part_VI$Box_15a_Determining_Compensation_of_CEO_Included_a_Review_by_Independent_Persons$No("Part VI/Box 15a - Determining Compensation of CEO Included a Review by Independent Persons/No", false),
	Part_VI$Box_15a_Determining_Compensation_of_CEO_Included_a_Review_by_Independent_Persons$Yes("Part VI/Box 15a - Determining Compensation of CEO Included a Review by Independent Persons/Yes", false),
	Part_VI$Box_15b_Determining_Compensation_of_Officers_Included_a_Review_by_Independent_Persons$No("Part VI/Box 15b - Determining Compensation of Officers Included a Review by Independent Persons/No", false),
	Part_VI$Box_15b_Determining_Compensation_of_Officers_Included_a_Review_by_Independent_Persons$Yes("Part VI/Box 15b - Determining Compensation of Officers Included a Review by Independent Persons/Yes", false),
	Part_VI$Box_16a_Organization_Invested_in_a_Joint_Venture_with_a_Taxable_Entity$No("Part VI/Box 16a - Organization Invested in a Joint Venture with a Taxable Entity/No", false),
	Part_VI$Box_16a_Organization_Invested_in_a_Joint_Venture_with_a_Taxable_Entity$Yes("Part VI/Box 16a - Organization Invested in a Joint Venture with a Taxable Entity/Yes", false),
	Part_VI$Box_16b_Organization_Followed_a_Written_Policy_Requiring_to_Evaluate_Its_Participation$No("Part VI/Box 16b - Organization Followed a Written Policy Requiring to Evaluate Its Participation/No", false),
	Part_VI$Box_16b_Organization_Followed_a_Written_Policy_Requiring_to_Evaluate_Its_Participation$Yes("Part VI/Box 16b - Organization Followed a Written Policy Requiring to Evaluate Its Participation/Yes", false),
	/**
	 * Box 17 is a single free-text constant. It is not split per state, and it is flagged false.
	 */
	Part_VI$Box_17_States_with_Which_a_Copy_of_This_Form_990_is_Required_to_Be_Filed("Part VI/Box 17 - States with Which a Copy of This Form 990 is Required to Be Filed", false),
	/**
	 * Box 18's four options are separate single-valued checkbox constants. 'Another's Website'
	 * becomes Another_s_Website, and Other precedes Own Website because 't' sorts before 'w'.
	 */
	Part_VI$Box_18_Form_1023_990_and_990_T_are_Available_for_Public_Inspection_by$Another_s_Website("Part VI/Box 18 - Form 1023 990 and 990-T are Available for Public Inspection by/Another's Website", false),
	Part_VI$Box_18_Form_1023_990_and_990_T_are_Available_for_Public_Inspection_by$Other("Part VI/Box 18 - Form 1023 990 and 990-T are Available for Public Inspection by/Other", false),
	Part_VI$Box_18_Form_1023_990_and_990_T_are_Available_for_Public_Inspection_by$Own_Website("Part VI/Box 18 - Form 1023 990 and 990-T are Available for Public Inspection by/Own Website", false),
	Part_VI$Box_18_Form_1023_990_and_990_T_are_Available_for_Public_Inspection_by$Upon_Request("Part VI/Box 18 - Form 1023 990 and 990-T are Available for Public Inspection by/Upon Request", false),
	/**
	 * Boxes 1a and 1b are counts that sort after Box 18, since '8' has a lower code than 'a'.
	 */
	Part_VI$Box_1a_Number_of_Voting_Members_of_the_Governing_Body_at_the_End_of_the_Tax_Year("Part VI/Box 1a - Number of Voting Members of the Governing Body at the End of the Tax Year", false),
	Part_VI$Box_1b_Number_of_Independent_Voting_Members("Part VI/Box 1b - Number of Independent Voting Members", false),
	Part_VI$Box_2_Officer_Has_Family_or_Business_Relationship_with_Other_Officer$No("Part VI/Box 2 - Officer Has Family or Business Relationship with Other Officer/No", false),
	Part_VI$Box_2_Officer_Has_Family_or_Business_Relationship_with_Other_Officer$Yes("Part VI/Box 2 - Officer Has Family or Business Relationship with Other Officer/Yes", false),
	/**
	 * Box 20 is one text constant that holds name, address and phone number together. It has no
	 * separate leaves.
	 */
	Part_VI$Box_20_Name_Address_and_Telephone_Number_of_the_Person_who_Possesses_the_Books("Part VI/Box 20 - Name Address and Telephone Number of the Person who Possesses the Books", false),
	Part_VI$Box_3_Organization_Delegated_Control_over_Management_Duties$No("Part VI/Box 3 - Organization Delegated Control over Management Duties/No", false),
	Part_VI$Box_3_Organization_Delegated_Control_over_Management_Duties$Yes("Part VI/Box 3 - Organization Delegated Control over Management Duties/Yes", false),
	Part_VI$Box_4_Organization_Made_Significant_Changes_to_Its_Governing_Documents$No("Part VI/Box 4 - Organization Made Significant Changes to Its Governing Documents/No", false),
	Part_VI$Box_4_Organization_Made_Significant_Changes_to_Its_Governing_Documents$Yes("Part VI/Box 4 - Organization Made Significant Changes to Its Governing Documents/Yes", false),
	Part_VI$Box_5_Organization_Became_Aware_of_a_Significant_Diversion_of_the_Organization_s_Assets$No("Part VI/Box 5 - Organization Became Aware of a Significant Diversion of the Organization's Assets/No", false),
	Part_VI$Box_5_Organization_Became_Aware_of_a_Significant_Diversion_of_the_Organization_s_Assets$Yes("Part VI/Box 5 - Organization Became Aware of a Significant Diversion of the Organization's Assets/Yes", false),
	Part_VI$Box_6_Organization_Had_Members_or_Stockholders$No("Part VI/Box 6 - Organization Had Members or Stockholders/No", false),
	Part_VI$Box_6_Organization_Had_Members_or_Stockholders$Yes("Part VI/Box 6 - Organization Had Members or Stockholders/Yes", false),
	Part_VI$Box_7a_Organization_Had_Members_who_Had_the_Power_to_Elect_Members_of_the_Governing_Body$No("Part VI/Box 7a - Organization Had Members who Had the Power to Elect Members of the Governing Body/No", false),
	Part_VI$Box_7a_Organization_Had_Members_who_Had_the_Power_to_Elect_Members_of_the_Governing_Body$Yes("Part VI/Box 7a - Organization Had Members who Had the Power to Elect Members of the Governing Body/Yes", false),
	Part_VI$Box_7b_Governance_Decisions_are_Reserved_to_Members_Other_than_the_Governing_Body$No("Part VI/Box 7b - Governance Decisions are Reserved to Members Other than the Governing Body/No", false),
	Part_VI$Box_7b_Governance_Decisions_are_Reserved_to_Members_Other_than_the_Governing_Body$Yes("Part VI/Box 7b - Governance Decisions are Reserved to Members Other than the Governing Body/Yes", false),
	Part_VI$Box_8a_Organization_Documented_the_Meetings_Undertaken_by_the_Governing_Body$No("Part VI/Box 8a - Organization Documented the Meetings Undertaken by the Governing Body/No", false),
	Part_VI$Box_8a_Organization_Documented_the_Meetings_Undertaken_by_the_Governing_Body$Yes("Part VI/Box 8a - Organization Documented the Meetings Undertaken by the Governing Body/Yes", false),
	Part_VI$Box_8b_Organization_Documented_the_Meetings_Undertaken_by_Each_Committee_with_Authority$No("Part VI/Box 8b - Organization Documented the Meetings Undertaken by Each Committee with Authority/No", false),
	Part_VI$Box_8b_Organization_Documented_the_Meetings_Undertaken_by_Each_Committee_with_Authority$Yes("Part VI/Box 8b - Organization Documented the Meetings Undertaken by Each Committee with Authority/Yes", false),
	Part_VI$Box_9_There_is_Officer_who_Cannot_be_Reached_at_the_Organization_s_Mailing_Address$No("Part VI/Box 9 - There is Officer who Cannot be Reached at the Organization's Mailing Address/No", false),
	Part_VI$Box_9_There_is_Officer_who_Cannot_be_Reached_at_the_Organization_s_Mailing_Address$Yes("Part VI/Box 9 - There is Officer who Cannot be Reached at the Organization's Mailing Address/Yes", false),
	Part_VI$Schedule_O_Contains_a_Response("Part VI/Schedule O Contains a Response", false),
	/**
	 * Part VII adds a 'Section A' or 'Section B' segment. Its box labels therefore carry one more
	 * '/' than box labels in other parts: a Yes/No answer here has four segments. 'Part VII/'
	 * sorts before 'Part VIII' because '/' has a lower code than 'I'.
	 */
	Part_VII$Section_A$Box_1a_Neither_Organization_nor_Any_Related_Organization_Compensated_Any_Current_Officer("Part VII/Section A/Box 1a - Neither Organization nor Any Related Organization Compensated Any Current Officer", false),
	/**
	 * 'Sub-Total' becomes Sub_Total. Within Box 1b, 'Related' precedes 'the Organization' because
	 * uppercase 'R' sorts before lowercase 't'.
	 */
	Part_VII$Section_A$Box_1b_Sub_Total_Estimated_Amount_of_Other_Compensation("Part VII/Section A/Box 1b - Sub-Total - Estimated Amount of Other Compensation", false),
	Part_VII$Section_A$Box_1b_Sub_Total_Reportable_Compensation_from_Related_Organization("Part VII/Section A/Box 1b - Sub-Total - Reportable Compensation from Related Organization", false),
	Part_VII$Section_A$Box_1b_Sub_Total_Reportable_Compensation_from_the_Organization("Part VII/Section A/Box 1b - Sub-Total - Reportable Compensation from the Organization", false),
	/**
	 * Box 1c's related-organization column is labelled 'Compensation from Related Organization',
	 * without the 'Reportable' wording of Boxes 1b and 1d. A text search for the 1b wording
	 * therefore finds no Box 1c constant.
	 */
	Part_VII$Section_A$Box_1c_Total_from_Continuation_Sheets_Compensation_from_Related_Organization("Part VII/Section A/Box 1c - Total from Continuation Sheets - Compensation from Related Organization", false),
	Part_VII$Section_A$Box_1c_Total_from_Continuation_Sheets_Estimated_Amount_of_Other_Compensation("Part VII/Section A/Box 1c - Total from Continuation Sheets - Estimated Amount of Other Compensation", false),
	Part_VII$Section_A$Box_1c_Total_from_Continuation_Sheets_Reportable_Compensation_from_the_Organization("Part VII/Section A/Box 1c - Total from Continuation Sheets - Reportable Compensation from the Organization", false),
	Part_VII$Section_A$Box_1d_Total_Estimated_Amount_of_Other_Compensation("Part VII/Section A/Box 1d - Total - Estimated Amount of Other Compensation", false),
	Part_VII$Section_A$Box_1d_Total_Reportable_Compensation_from_Related_Organization("Part VII/Section A/Box 1d - Total - Reportable Compensation from Related Organization", false),
	Part_VII$Section_A$Box_1d_Total_Reportable_Compensation_from_the_Organization("Part VII/Section A/Box 1d - Total - Reportable Compensation from the Organization", false),
	/**
	 * '$100,000' is written $100_000 in the identifier: the comma becomes '_' and the '$' stays
	 * inside the box segment.
	 */
	Part_VII$Section_A$Box_2_Total_Number_of_Individuals_who_Received_More_than_$100_000("Part VII/Section A/Box 2 - Total Number of Individuals who Received More than $100,000", false),
	Part_VII$Section_A$Box_3_Organization_Listed_Former_Officer_on_Line_1a$No("Part VII/Section A/Box 3 - Organization Listed Former Officer on Line 1a/No", false),
	Part_VII$Section_A$Box_3_Organization_Listed_Former_Officer_on_Line_1a$Yes("Part VII/Section A/Box 3 - Organization Listed Former Officer on Line 1a/Yes", false),
	Part_VII$Section_A$Box_4_Sum_of_Reportable_Compensation_is_Greater_than_$150_000$No("Part VII/Section A/Box 4 - Sum of Reportable Compensation is Greater than $150,000/No", false),
	Part_VII$Section_A$Box_4_Sum_of_Reportable_Compensation_is_Greater_than_$150_000$Yes("Part VII/Section A/Box 4 - Sum of Reportable Compensation is Greater than $150,000/Yes", false),
	Part_VII$Section_A$Box_5_Person_Received_Compensation_from_Unrelated_Organization$No("Part VII/Section A/Box 5 - Person Received Compensation from Unrelated Organization/No", false),
	Part_VII$Section_A$Box_5_Person_Received_Compensation_from_Unrelated_Organization$Yes("Part VII/Section A/Box 5 - Person Received Compensation from Unrelated Organization/Yes", false),
	/**
	 * Thirteen constants make up the Section A table, one per leaf (A1, A2, B1, B2, C1 to C6, D, E
	 * and F), and all are flagged true. They sort after every 'Box' label and ahead of 'Schedule
	 * O' because 'O' falls between 'B' and 'S'.
	 */
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$A1("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/A1", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$A2("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/A2", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$B1("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/B1", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$B2("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/B2", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$C1("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/C1", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$C2("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/C2", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$C3("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/C3", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$C4("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/C4", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$C5("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/C5", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$C6("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/C6", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$D("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/D", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$E("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/E", true),
	Part_VII$Section_A$Officers_Directors_Trustees_Key_Employees_and_Highest_Compensated_Employees$F("Part VII/Section A/Officers Directors Trustees Key Employees and Highest Compensated Employees/F", true),
	Part_VII$Section_A$Schedule_O_Contains_a_Response("Part VII/Section A/Schedule O Contains a Response", false),
	/**
	 * Section B's Box 1 table has three multivalue leaves: Compensation, Description of Services,
	 * and Name and Business Address. Box 2 after it is a single count, flagged false.
	 */
	Part_VII$Section_B$Box_1_Five_Highest_Compensated_Independent_Contractors$Compensation("Part VII/Section B/Box 1 - Five Highest Compensated Independent Contractors/Compensation", true),
	Part_VII$Section_B$Box_1_Five_Highest_Compensated_Independent_Contractors$Description_of_Services("Part VII/Section B/Box 1 - Five Highest Compensated Independent Contractors/Description of Services", true),
	Part_VII$Section_B$Box_1_Five_Highest_Compensated_Independent_Contractors$Name_and_Business_Address("Part VII/Section B/Box 1 - Five Highest Compensated Independent Contractors/Name and Business Address", true),
	Part_VII$Section_B$Box_2_Total_Number_of_Independent_Contractors_who_Received_More_than_$100_000("Part VII/Section B/Box 2 - Total Number of Independent Contractors who Received More than $100,000", false),
	/**
	 * Part VIII splits most rows into four revenue columns. Boxes 3, 5, 6d, 7d, 9c and 12 name the
	 * first column 'Related or Exempt Function Revenue', while Boxes 4 and 10c write 'Related
	 * Function Revenue'. A column lookup by tail text therefore needs both spellings.
	 */
	Part_VIII$Box_10a_Gross_Sales_of_Inventory_Less_Returns_and_Allowances("Part VIII/Box 10a - Gross Sales of Inventory Less Returns and Allowances", false),
	Part_VIII$Box_10b_Less_Cost_of_Goods_Sold("Part VIII/Box 10b \u2013 Less - Cost of Goods Sold", false),
	Part_VIII$Box_10c_Net_Income_or_Loss_from_Sales_of_Inventory_Related_Function_Revenue("Part VIII/Box 10c - Net Income or (Loss) from Sales of Inventory - Related Function Revenue", false),
	Part_VIII$Box_10c_Net_Income_or_Loss_from_Sales_of_Inventory_Revenue_Excluded_from_Tax("Part VIII/Box 10c - Net Income or (Loss) from Sales of Inventory - Revenue Excluded from Tax", false),
	Part_VIII$Box_10c_Net_Income_or_Loss_from_Sales_of_Inventory_Total_Revenue("Part VIII/Box 10c - Net Income or (Loss) from Sales of Inventory - Total Revenue", false),
	Part_VIII$Box_10c_Net_Income_or_Loss_from_Sales_of_Inventory_Unrelated_Business_Revenue("Part VIII/Box 10c - Net Income or (Loss) from Sales of Inventory - Unrelated Business Revenue", false),
	/**
	 * Box 11e has only a Total Revenue constant. The label repeats 'Total' because the box name
	 * and the column name are both Total.
	 */
	Part_VIII$Box_11e_Total_Total_Revenue("Part VIII/Box 11e - Total - Total Revenue", false),
	Part_VIII$Box_12_Total_Revenue_Related_or_Exempt_Function_Revenue("Part VIII/Box 12 - Total Revenue - Related or Exempt Function Revenue", false),
	Part_VIII$Box_12_Total_Revenue_Revenue_Excluded_from_Tax("Part VIII/Box 12 - Total Revenue - Revenue Excluded from Tax", false),
	Part_VIII$Box_12_Total_Revenue_Total_Revenue("Part VIII/Box 12 - Total Revenue - Total Revenue", false),
	Part_VIII$Box_12_Total_Revenue_Unrelated_Business_Revenue("Part VIII/Box 12 - Total Revenue - Unrelated Business Revenue", false),
	/**
	 * Boxes 1a to 1h are single amounts with no column suffix. They sort after all of Box 10 to
	 * Box 12, since '1a' follows '12' by character code.
	 */
	Part_VIII$Box_1a_Federated_Campaigns("Part VIII/Box 1a - Federated Campaigns", false),
	Part_VIII$Box_1b_Membership_Dues("Part VIII/Box 1b - Membership Dues", false),
	Part_VIII$Box_1c_Fundraising_Events("Part VIII/Box 1c - Fundraising Events", false),
	Part_VIII$Box_1d_Related_Organizations("Part VIII/Box 1d - Related Organizations", false),
	Part_VIII$Box_1e_Government_Grants("Part VIII/Box 1e - Government Grants", false),
	Part_VIII$Box_1f_All_Other_Contributions("Part VIII/Box 1f - All Other Contributions", false),
	Part_VIII$Box_1g_Noncash_Contributions("Part VIII/Box 1g - Noncash Contributions", false),
	Part_VIII$Box_1h_Total("Part VIII/Box 1h - Total", false),
	/**
	 * Box 2g is a lone total. The 2a to 2f lines are the multivalue 'Boxes 2a-f' group near the
	 * end of this part.
	 */
	Part_VIII$Box_2g_Total("Part VIII/Box 2g - Total", false),
	Part_VIII$Box_3_Investment_Income_Related_or_Exempt_Function_Revenue("Part VIII/Box 3 - Investment Income - Related or Exempt Function Revenue", false),
	Part_VIII$Box_3_Investment_Income_Revenue_Excluded_from_Tax("Part VIII/Box 3 - Investment Income - Revenue Excluded from Tax", false),
	Part_VIII$Box_3_Investment_Income_Total_Revenue("Part VIII/Box 3 - Investment Income - Total Revenue", false),
	Part_VIII$Box_3_Investment_Income_Unrelated_Business_Revenue("Part VIII/Box 3 - Investment Income - Unrelated Business Revenue", false),
	Part_VIII$Box_4_Income_from_Investment_of_Tax_Exempt_Bond_Proceeds_Related_Function_Revenue("Part VIII/Box 4 - Income from Investment of Tax-Exempt Bond Proceeds - Related Function Revenue", false),
	Part_VIII$Box_4_Income_from_Investment_of_Tax_Exempt_Bond_Proceeds_Revenue_Excluded_from_Tax("Part VIII/Box 4 - Income from Investment of Tax-Exempt Bond Proceeds - Revenue Excluded from Tax", false),
	Part_VIII$Box_4_Income_from_Investment_of_Tax_Exempt_Bond_Proceeds_Total_Revenue("Part VIII/Box 4 - Income from Investment of Tax-Exempt Bond Proceeds - Total Revenue", false),
	Part_VIII$Box_4_Income_from_Investment_of_Tax_Exempt_Bond_Proceeds_Unrelated_Business_Revenue("Part VIII/Box 4 - Income from Investment of Tax-Exempt Bond Proceeds - Unrelated Business Revenue", false),
	Part_VIII$Box_5_Royalties_Related_or_Exempt_Function_Revenue("Part VIII/Box 5 - Royalties - Related or Exempt Function Revenue", false),
	Part_VIII$Box_5_Royalties_Revenue_Excluded_from_Tax("Part VIII/Box 5 - Royalties - Revenue Excluded from Tax", false),
	Part_VIII$Box_5_Royalties_Total_Revenue("Part VIII/Box 5 - Royalties - Total Revenue", false),
	Part_VIII$Box_5_Royalties_Unrelated_Business_Revenue("Part VIII/Box 5 - Royalties - Unrelated Business Revenue", false),
	/**
	 * Box 6 rows are split into Personal and Real constants, with Personal first because 'P' sorts
	 * before 'R'. Box 6d then switches to the four revenue columns.
	 */
	Part_VIII$Box_6a_Gross_Rents_Personal("Part VIII/Box 6a - Gross Rents - Personal", false),
	Part_VIII$Box_6a_Gross_Rents_Real("Part VIII/Box 6a - Gross Rents - Real", false),
	Part_VIII$Box_6b_Less_Rental_Expenses_Personal("Part VIII/Box 6b - Less - Rental Expenses - Personal", false),
	Part_VIII$Box_6b_Less_Rental_Expenses_Real("Part VIII/Box 6b - Less - Rental Expenses - Real", false),
	Part_VIII$Box_6c_Rental_Income_or_Loss_Personal("Part VIII/Box 6c - Rental Income or (Loss) - Personal", false),
	Part_VIII$Box_6c_Rental_Income_or_Loss_Real("Part VIII/Box 6c - Rental Income or (Loss) - Real", false),
	Part_VIII$Box_6d_Net_Rental_Income_or_Loss_Related_or_Exempt_Function_Revenue("Part VIII/Box 6d - Net Rental Income or (Loss) - Related or Exempt Function Revenue", false),
	Part_VIII$Box_6d_Net_Rental_Income_or_Loss_Revenue_Excluded_from_Tax("Part VIII/Box 6d - Net Rental Income or (Loss) - Revenue Excluded from Tax", false),
	Part_VIII$Box_6d_Net_Rental_Income_or_Loss_Total_Revenue("Part VIII/Box 6d - Net Rental Income or (Loss) - Total Revenue", false),
	Part_VIII$Box_6d_Net_Rental_Income_or_Loss_Unrelated_Business_Revenue("Part VIII/Box 6d - Net Rental Income or (Loss) - Unrelated Business Revenue", false),
	/**
	 * Box 7 rows are split into Other and Securities constants, with Other first because 'O' sorts
	 * before 'S'.
	 */
	Part_VIII$Box_7a_Gross_Amount_from_Sales_of_Assets_Other_than_Inventory_Other("Part VIII/Box 7a - Gross Amount from Sales of Assets Other than Inventory - Other", false),
	Part_VIII$Box_7a_Gross_Amount_from_Sales_of_Assets_Other_than_Inventory_Securities("Part VIII/Box 7a - Gross Amount from Sales of Assets Other than Inventory - Securities", false),
	Part_VIII$Box_7b_Less_Cost_or_Other_Basis_and_Sales_Expenses_Other("Part VIII/Box 7b - Less - Cost or Other Basis and Sales Expenses - Other", false),
	Part_VIII$Box_7b_Less_Cost_or_Other_Basis_and_Sales_Expenses_Securities("Part VIII/Box 7b - Less - Cost or Other Basis and Sales Expenses - Securities", false),
	Part_VIII$Box_7c_Gain_or_Loss_Other("Part VIII/Box 7c - Gain or (Loss) - Other", false),
	Part_VIII$Box_7c_Gain_or_Loss_Securities("Part VIII/Box 7c - Gain or (Loss) - Securities", false),
	Part_VIII$Box_7d_Net_Gain_or_Loss_Related_or_Exempt_Function_Revenue("Part VIII/Box 7d - Net Gain or (Loss) - Related or Exempt Function Revenue", false),
	Part_VIII$Box_7d_Net_Gain_or_Loss_Revenue_Excluded_from_Tax("Part VIII/Box 7d - Net Gain or (Loss) - Revenue Excluded from Tax", false),
	Part_VIII$Box_7d_Net_Gain_or_Loss_Total_Revenue("Part VIII/Box 7d - Net Gain or (Loss) - Total Revenue", false),
	Part_VIII$Box_7d_Net_Gain_or_Loss_Unrelated_Business_Revenue("Part VIII/Box 7d - Net Gain or (Loss) - Unrelated Business Revenue", false),
	/**
	 * Both Box 8a labels start 'Box 8a ', so the next character decides the order. The
	 * hyphen-minus in ' - Gross' has a lower code than the en dash escaped in the next label,
	 * which places Gross Income first.
	 */
	Part_VIII$Box_8a_Gross_Income_from_Fundraising_Events("Part VIII/Box 8a - Gross Income from Fundraising Events", false),
	Part_VIII$Box_8a_Contributions_Reported_on_Line_1c("Part VIII/Box 8a \u2013 Contributions Reported on Line 1c", false),
	/**
	 * Box 8b also carries an en dash after the box number, as Box 8a's Contributions label does.
	 * Any label typed with a plain '-' there will not equal fieldName().
	 */
	Part_VIII$Box_8b_Less_Direct_Expenses("Part VIII/Box 8b \u2013 Less - Direct Expenses", false),
	/**
	 * Box 8c has three columns, Revenue Excluded from Tax, Total Revenue and Unrelated Business
	 * Revenue, with no Related Function column. A row-by-row loop over four columns finds three
	 * constants here.
	 */
	Part_VIII$Box_8c_Net_Income_or_Loss_from_Fundraising_Events_Revenue_Excluded_from_Tax("Part VIII/Box 8c - Net Income or (Loss) from Fundraising Events - Revenue Excluded from Tax", false),
	Part_VIII$Box_8c_Net_Income_or_Loss_from_Fundraising_Events_Total_Revenue("Part VIII/Box 8c - Net Income or (Loss) from Fundraising Events - Total Revenue", false),
	Part_VIII$Box_8c_Net_Income_or_Loss_from_Fundraising_Events_Unrelated_Business_Revenue("Part VIII/Box 8c - Net Income or (Loss) from Fundraising Events - Unrelated Business Revenue", false),
	/**
	 * Boxes 9a and 9b are single amounts. Only 9c is split into the four revenue columns.
	 */
	Part_VIII$Box_9a_Gross_Income_from_Gaming_Activities("Part VIII/Box 9a - Gross Income from Gaming Activities", false),
	Part_VIII$Box_9b_Less_Direct_Expenses("Part VIII/Box 9b - Less - Direct Expenses", false),
	Part_VIII$Box_9c_Net_Income_or_Loss_from_Gaming_Activities_Related_or_Exempt_Function_Revenue("Part VIII/Box 9c - Net Income or (Loss) from Gaming Activities - Related or Exempt Function Revenue", false),
	Part_VIII$Box_9c_Net_Income_or_Loss_from_Gaming_Activities_Revenue_Excluded_from_Tax("Part VIII/Box 9c - Net Income or (Loss) from Gaming Activities - Revenue Excluded from Tax", false),
	Part_VIII$Box_9c_Net_Income_or_Loss_from_Gaming_Activities_Total_Revenue("Part VIII/Box 9c - Net Income or (Loss) from Gaming Activities - Total Revenue", false),
	Part_VIII$Box_9c_Net_Income_or_Loss_from_Gaming_Activities_Unrelated_Business_Revenue("Part VIII/Box 9c - Net Income or (Loss) from Gaming Activities - Unrelated Business Revenue", false),
	/**
	 * Boxes 11a-d and 2a-f are both multivalue groups with six leaves: A to D, Business Code and
	 * Field Name. '11a-d' sorts before '2a-f' because '1' precedes '2', and both follow every 'Box
	 * ' label. In leaf order, B precedes Business Code because the shorter string is a prefix of
	 * the longer one.
	 */
	Part_VIII$Boxes_11a_d_Miscellaneous_Revenue$A("Part VIII/Boxes 11a-d - Miscellaneous Revenue/A", true),
	Part_VIII$Boxes_11a_d_Miscellaneous_Revenue$B("Part VIII/Boxes 11a-d - Miscellaneous Revenue/B", true),
	Part_VIII$Boxes_11a_d_Miscellaneous_Revenue$Business_Code("Part VIII/Boxes 11a-d - Miscellaneous Revenue/Business Code", true),
	Part_VIII$Boxes_11a_d_Miscellaneous_Revenue$C("Part VIII/Boxes 11a-d - Miscellaneous Revenue/C", true),
	Part_VIII$Boxes_11a_d_Miscellaneous_Revenue$D("Part VIII/Boxes 11a-d - Miscellaneous Revenue/D", true),
	Part_VIII$Boxes_11a_d_Miscellaneous_Revenue$Field_Name("Part VIII/Boxes 11a-d - Miscellaneous Revenue/Field Name", true),
	Part_VIII$Boxes_2a_f_Program_Service_Revenue$A("Part VIII/Boxes 2a-f - Program Service Revenue/A", true),
	Part_VIII$Boxes_2a_f_Program_Service_Revenue$B("Part VIII/Boxes 2a-f - Program Service Revenue/B", true),
	Part_VIII$Boxes_2a_f_Program_Service_Revenue$Business_Code("Part VIII/Boxes 2a-f - Program Service Revenue/Business Code", true),
	Part_VIII$Boxes_2a_f_Program_Service_Revenue$C("Part VIII/Boxes 2a-f - Program Service Revenue/C", true),
	Part_VIII$Boxes_2a_f_Program_Service_Revenue$D("Part VIII/Boxes 2a-f - Program Service Revenue/D", true),
	Part_VIII$Boxes_2a_f_Program_Service_Revenue$Field_Name("Part VIII/Boxes 2a-f - Program Service Revenue/Field Name", true),
	/**
	 * The Schedule O constant closes Part VIII, after both multivalue groups.
	 */
	Part_VIII$Schedule_O_Contains_a_Response("Part VIII/Schedule O Contains a Response", false),
	/**
	 * Part X rows are split into 'Beginning of Year' and 'End of Year' constants, joined to the
	 * box with ' - ' rather than '/'. 'Cash-Non-Interest-Bearing' becomes
	 * Cash_Non_Interest_Bearing, with every hyphen turned into '_'.
	 */
	Part_X$Box_1_Cash_Non_Interest_Bearing_Beginning_of_Year("Part X/Box 1 - Cash-Non-Interest-Bearing - Beginning of Year", false),
	Part_X$Box_1_Cash_Non_Interest_Bearing_End_of_Year("Part X/Box 1 - Cash-Non-Interest-Bearing - End of Year", false),
	/**
	 * Boxes 10a and 10b are single amounts. Box 10c's segment holds only the column, 'Box 10c -
	 * Beginning of Year', with no row name between the box number and the column.
	 */
	Part_X$Box_10a_Land_Buildings_and_Equipment("Part X/Box 10a - Land Buildings and Equipment", false),
	Part_X$Box_10b_Less_Accumulated_Depreciation("Part X/Box 10b - Less - Accumulated Depreciation", false),
	Part_X$Box_10c_Beginning_of_Year("Part X/Box 10c - Beginning of Year", false),
	Part_X$Box_10c_End_of_Year("Part X/Box 10c - End of Year", false),
	Part_X$Box_11_Investments_Publicly_Traded_Securities_Beginning_of_Year("Part X/Box 11 - Investments - Publicly Traded Securities - Beginning of Year", false),
	Part_X$Box_11_Investments_Publicly_Traded_Securities_End_of_Year("Part X/Box 11 - Investments - Publicly Traded Securities - End of Year", false),
	Part_X$Box_12_Investments_Other_Securities_Beginning_of_Year("Part X/Box 12 - Investments - Other Securities - Beginning of Year", false),
	Part_X$Box_12_Investments_Other_Securities_End_of_Year("Part X/Box 12 - Investments - Other Securities - End of Year", false),
	Part_X$Box_13_Investments_Program_Related_Beginning_of_Year("Part X/Box 13 - Investments - Program-Related - Beginning of Year", false),
	Part_X$Box_13_Investments_Program_Related_End_of_Year("Part X/Box 13 - Investments - Program-Related - End of Year", false),
	Part_X$Box_14_Intangible_Assets_Beginning_of_Year("Part X/Box 14 - Intangible Assets - Beginning of Year", false),
	Part_X$Box_14_Intangible_Assets_End_of_Year("Part X/Box 14 - Intangible Assets - End of Year", false),
	Part_X$Box_15_Other_Assets_Beginning_of_Year("Part X/Box 15 - Other Assets - Beginning of Year", false),
	Part_X$Box_15_Other_Assets_End_of_Year("Part X/Box 15 - Other Assets - End of Year", false),
	Part_X$Box_16_Total_Assets_Beginning_of_Year("Part X/Box 16 - Total Assets - Beginning of Year", false),
	Part_X$Box_16_Total_Assets_End_of_Year("Part X/Box 16 - Total Assets - End of Year", false),
	Part_X$Box_17_Accounts_Payable_and_Accrued_Expenses_Beginning_of_Year("Part X/Box 17 - Accounts Payable and Accrued Expenses - Beginning of Year", false),
	Part_X$Box_17_Accounts_Payable_and_Accrued_Expenses_End_of_Year("Part X/Box 17 - Accounts Payable and Accrued Expenses - End of Year", false),
	Part_X$Box_18_Grants_Payable_Beginning_of_Year("Part X/Box 18 - Grants Payable - Beginning of Year", false),
	Part_X$Box_18_Grants_Payable_End_of_Year("Part X/Box 18 - Grants Payable - End of Year", false),
	Part_X$Box_19_Deferred_Revenue_Beginning_of_Year("Part X/Box 19 - Deferred Revenue - Beginning of Year", false),
	Part_X$Box_19_Deferred_Revenue_End_of_Year("Part X/Box 19 - Deferred Revenue - End of Year", false),
	Part_X$Box_2_Savings_and_Temporary_Cash_Investments_Beginning_of_Year("Part X/Box 2 - Savings and Temporary Cash Investments - Beginning of Year", false),
	Part_X$Box_2_Savings_and_Temporary_Cash_Investments_End_of_Year("Part X/Box 2 - Savings and Temporary Cash Investments - End of Year", false),
	Part_X$Box_20_Tax_Exempt_Bond_Liabilities_Beginning_of_Year("Part X/Box 20 - Tax-Exempt Bond Liabilities - Beginning of Year", false),
	Part_X$Box_20_Tax_Exempt_Bond_Liabilities_End_of_Year("Part X/Box 20 - Tax-Exempt Bond Liabilities - End of Year", false),
	Part_X$Box_21_Escrow_or_Custodial_Account_Liability_Beginning_of_Year("Part X/Box 21 - Escrow or Custodial Account Liability - Beginning of Year", false),
	Part_X$Box_21_Escrow_or_Custodial_Account_Liability_End_of_Year("Part X/Box 21 - Escrow or Custodial Account Liability - End of Year", false),
	/**
	 * The Box 22 label reuses the wording of Box 5, 'Loans and Other Payables to Officer'. Only
	 * the box number in the segment tells the two pairs apart.
	 */
	Part_X$Box_22_Loans_and_Other_Payables_to_Officer_Beginning_of_Year("Part X/Box 22 - Loans and Other Payables to Officer - Beginning of Year", false),
	Part_X$Box_22_Loans_and_Other_Payables_to_Officer_End_of_Year("Part X/Box 22 - Loans and Other Payables to Officer - End of Year", false),
	Part_X$Box_23_Secured_Mortgages_and_Notes_to_Unrelated_Third_Parties_Beginning_of_Year("Part X/Box 23 - Secured Mortgages and Notes to Unrelated Third Parties - Beginning of Year", false),
	Part_X$Box_23_Secured_Mortgages_and_Notes_to_Unrelated_Third_Parties_End_of_Year("Part X/Box 23 - Secured Mortgages and Notes to Unrelated Third Parties - End of Year", false),
	Part_X$Box_24_Unsecured_Notes_and_Loans_to_Unrelated_Third_Parties_Beginning_of_Year("Part X/Box 24 - Unsecured Notes and Loans to Unrelated Third Parties - Beginning of Year", false),
	Part_X$Box_24_Unsecured_Notes_and_Loans_to_Unrelated_Third_Parties_End_of_Year("Part X/Box 24 - Unsecured Notes and Loans to Unrelated Third Parties - End of Year", false),
	Part_X$Box_25_Other_Liabilities_Beginning_of_Year("Part X/Box 25 - Other Liabilities - Beginning of Year", false),
	Part_X$Box_25_Other_Liabilities_End_of_Year("Part X/Box 25 - Other Liabilities - End of Year", false),
	Part_X$Box_26_Total_Liabilities_Beginning_of_Year("Part X/Box 26 - Total Liabilities - Beginning of Year", false),
	Part_X$Box_26_Total_Liabilities_End_of_Year("Part X/Box 26 - Total Liabilities - End of Year", false),
	Part_X$Box_27_Net_Assets_without_Donor_Restrictions_Beginning_of_Year("Part X/Box 27 - Net Assets without Donor Restrictions - Beginning of Year", false),
	Part_X$Box_27_Net_Assets_without_Donor_Restrictions_End_of_Year("Part X/Box 27 - Net Assets without Donor Restrictions - End of Year", false),
	Part_X$Box_28_Net_Assets_with_Donor_Restrictions_Beginning_of_Year("Part X/Box 28 - Net Assets with Donor Restrictions - Beginning of Year", false),
	Part_X$Box_28_Net_Assets_with_Donor_Restrictions_End_of_Year("Part X/Box 28 - Net Assets with Donor Restrictions - End of Year", false),
	Part_X$Box_29_Capital_Stock_or_Trust_Principal_or_Current_Funds_Beginning_of_Year("Part X/Box 29 - Capital Stock or Trust Principal or Current Funds - Beginning of Year", false),
	Part_X$Box_29_Capital_Stock_or_Trust_Principal_or_Current_Funds_End_of_Year("Part X/Box 29 - Capital Stock or Trust Principal or Current Funds - End of Year", false),
	Part_X$Box_3_Pledges_and_Grants_Receivable_Net_Beginning_of_Year("Part X/Box 3 - Pledges and Grants Receivable Net - Beginning of Year", false),
	Part_X$Box_3_Pledges_and_Grants_Receivable_Net_End_of_Year("Part X/Box 3 - Pledges and Grants Receivable Net - End of Year", false),
	Part_X$Box_30_Paid_In_or_Capital_Surplus_Beginning_of_Year("Part X/Box 30 - Paid-In or Capital Surplus - Beginning of Year", false),
	Part_X$Box_30_Paid_In_or_Capital_Surplus_End_of_Year("Part X/Box 30 - Paid-In or Capital Surplus - End of Year", false),
	Part_X$Box_31_Retained_Earnings_Beginning_of_Year("Part X/Box 31 - Retained Earnings - Beginning of Year", false),
	Part_X$Box_31_Retained_Earnings_End_of_Year("Part X/Box 31 - Retained Earnings - End of Year", false),
	Part_X$Box_32_Total_Net_Assets_or_Fund_Balances_Beginning_of_Year("Part X/Box 32 - Total Net Assets or Fund Balances - Beginning of Year", false),
	Part_X$Box_32_Total_Net_Assets_or_Fund_Balances_End_of_Year("Part X/Box 32 - Total Net Assets or Fund Balances - End of Year", false),
	Part_X$Box_33_Total_Liabilities_and_Net_Assets_or_Fund_Balances_Beginning_of_Year("Part X/Box 33 - Total Liabilities and Net Assets or Fund Balances - Beginning of Year", false),
	Part_X$Box_33_Total_Liabilities_and_Net_Assets_or_Fund_Balances_End_of_Year("Part X/Box 33 - Total Liabilities and Net Assets or Fund Balances - End of Year", false),
	Part_X$Box_4_Accounts_Receivable_Net_Beginning_of_Year("Part X/Box 4 - Accounts Receivable Net - Beginning of Year", false),
	Part_X$Box_4_Accounts_Receivable_Net_End_of_Year("Part X/Box 4 - Accounts Receivable Net - End of Year", false),
	/**
	 * Box 5 shares its row wording with Box 22, so a search on the row text alone returns four
	 * constants across the two boxes.
	 */
	Part_X$Box_5_Loans_and_Other_Payables_to_Officer_Beginning_of_Year("Part X/Box 5 - Loans and Other Payables to Officer - Beginning of Year", false),
	Part_X$Box_5_Loans_and_Other_Payables_to_Officer_End_of_Year("Part X/Box 5 - Loans and Other Payables to Officer - End of Year", false),
	Part_X$Box_6_Loans_and_Other_Receivables_from_Other_Disqualified_Persons_Beginning_of_Year("Part X/Box 6 - Loans and Other Receivables from Other Disqualified Persons - Beginning of Year", false),
	Part_X$Box_6_Loans_and_Other_Receivables_from_Other_Disqualified_Persons_End_of_Year("Part X/Box 6 - Loans and Other Receivables from Other Disqualified Persons - End of Year", false),
	Part_X$Box_7_Notes_and_Loans_Receivable_Net_Beginning_of_Year("Part X/Box 7 - Notes and Loans Receivable Net - Beginning of Year", false),
	Part_X$Box_7_Notes_and_Loans_Receivable_Net_End_of_Year("Part X/Box 7 - Notes and Loans Receivable Net - End of Year", false),
	Part_X$Box_8_Inventories_for_Sale_or_Use_Beginning_of_Year("Part X/Box 8 - Inventories for Sale or Use - Beginning of Year", false),
	Part_X$Box_8_Inventories_for_Sale_or_Use_End_of_Year("Part X/Box 8 - Inventories for Sale or Use - End of Year", false),
	Part_X$Box_9_Prepaid_Expenses_and_Deferred_Charges_Beginning_of_Year("Part X/Box 9 - Prepaid Expenses and Deferred Charges - Beginning of Year", false),
	Part_X$Box_9_Prepaid_Expenses_and_Deferred_Charges_End_of_Year("Part X/Box 9 - Prepaid Expenses and Deferred Charges - End of Year", false),
	/**
	 * The 'previous years' rows have no box number, and '(previous years)' becomes previous_years
	 * in the identifier. They sort after Box 9 because a letter after 'Box ' has a higher code
	 * than any digit.
	 */
	Part_X$Box_Permanently_Restricted_Net_Assets_previous_years_Beginning_of_Year("Part X/Box Permanently Restricted Net Assets (previous years) - Beginning of Year", false),
	Part_X$Box_Permanently_Restricted_Net_Assets_previous_years_End_of_Year("Part X/Box Permanently Restricted Net Assets (previous years) - End of Year", false),
	Part_X$Box_Temporarily_Restricted_Net_Assets_previous_years_Beginning_of_Year("Part X/Box Temporarily Restricted Net Assets (previous years) - Beginning of Year", false),
	Part_X$Box_Temporarily_Restricted_Net_Assets_previous_years_End_of_Year("Part X/Box Temporarily Restricted Net Assets (previous years) - End of Year", false),
	Part_X$Box_Unrestricted_Net_Assets_previous_years_Beginning_of_Year("Part X/Box Unrestricted Net Assets (previous years) - Beginning of Year", false),
	Part_X$Box_Unrestricted_Net_Assets_previous_years_End_of_Year("Part X/Box Unrestricted Net Assets (previous years) - End of Year", false),
	/**
	 * The two FASB ASC 958 choices are separate single-valued constants. 'Follows' is declared
	 * before 'does' because uppercase 'F' has a lower code than lowercase 'd'.
	 */
	Part_X$Organization_Follows_FASB_ASC_958("Part X/Organization Follows FASB ASC 958", false),
	Part_X$Organization_does_not_Follow_FASB_ASC_958("Part X/Organization does not Follow FASB ASC 958", false),
	Part_X$Schedule_O_Contains_a_Response("Part X/Schedule O Contains a Response", false),
	/**
	 * Part XI rows are single amounts with no column split. Box 10 comes right after Box 1 by the
	 * usual space-before-digit ordering.
	 */
	Part_XI$Box_1_Total_Revenue("Part XI/Box 1 - Total Revenue", false),
	Part_XI$Box_10_Net_Assets_or_Fund_Balances_at_End_of_Year("Part XI/Box 10 - Net Assets or Fund Balances at End of Year", false),
	Part_XI$Box_2_Total_Expenses("Part XI/Box 2 - Total Expenses", false),
	Part_XI$Box_3_Revenue_Less_Expenses("Part XI/Box 3 - Revenue Less Expenses", false),
	Part_XI$Box_4_Net_Assets_or_Fund_Balances_at_Beginning_of_Year("Part XI/Box 4 - Net Assets or Fund Balances at Beginning of Year", false),
	/**
	 * '(Losses)' becomes Losses between underscores. The parentheses and surrounding spaces each
	 * collapse into a single '_'.
	 */
	Part_XI$Box_5_Net_Unrealized_Gains_Losses_on_Investments("Part XI/Box 5 - Net Unrealized Gains (Losses) on Investments", false),
	Part_XI$Box_6_Donated_Services_and_Use_of_Facilities("Part XI/Box 6 - Donated Services and Use of Facilities", false),
	Part_XI$Box_7_Investment_Expenses("Part XI/Box 7 - Investment Expenses", false),
	Part_XI$Box_8_Prior_Period_Adjustments("Part XI/Box 8 - Prior Period Adjustments", false),
	Part_XI$Box_9_Other_Changes_in_Net_Assets_or_Fund_Balances("Part XI/Box 9 - Other Changes in Net Assets or Fund Balances", false),
	Part_XI$Schedule_O_Contains_a_Response("Part XI/Schedule O Contains a Response", false),
	/**
	 * Box 1's accounting-method options are separate checkbox constants. 'Other Method Name' is
	 * the text field paired with the Other checkbox, and 'Other' is a prefix of its label.
	 */
	Part_XII$Box_1_Accounting_Method_Used_to_Prepare_the_Form_990$Accrual("Part XII/Box 1 - Accounting Method Used to Prepare the Form 990/Accrual", false),
	Part_XII$Box_1_Accounting_Method_Used_to_Prepare_the_Form_990$Cash("Part XII/Box 1 - Accounting Method Used to Prepare the Form 990/Cash", false),
	Part_XII$Box_1_Accounting_Method_Used_to_Prepare_the_Form_990$Other("Part XII/Box 1 - Accounting Method Used to Prepare the Form 990/Other", false),
	Part_XII$Box_1_Accounting_Method_Used_to_Prepare_the_Form_990$Other_Method_Name("Part XII/Box 1 - Accounting Method Used to Prepare the Form 990/Other Method Name", false),
	/**
	 * Box 2a has two sub-questions that share the box number. 'Financial Statements were Compiled
	 * on' sorts before 'Organization's' because 'F' precedes 'O', so its three basis options come
	 * before the Yes/No pair.
	 */
	Part_XII$Box_2a_Financial_Statements_were_Compiled_on$BothConsolidated_and_Separate_Basis("Part XII/Box 2a - Financial Statements were Compiled on/BothConsolidated and Separate Basis", false),
	Part_XII$Box_2a_Financial_Statements_were_Compiled_on$Consolidated_Basis("Part XII/Box 2a - Financial Statements were Compiled on/Consolidated Basis", false),
	Part_XII$Box_2a_Financial_Statements_were_Compiled_on$Separate_Basis("Part XII/Box 2a - Financial Statements were Compiled on/Separate Basis", false),
	Part_XII$Box_2a_Organization_s_Financial_Statements_were_Compiled_by_an_Independent_Accountant$No("Part XII/Box 2a - Organization's Financial Statements were Compiled by an Independent Accountant/No", false),
	Part_XII$Box_2a_Organization_s_Financial_Statements_were_Compiled_by_an_Independent_Accountant$Yes("Part XII/Box 2a - Organization's Financial Statements were Compiled by an Independent Accountant/Yes", false),
	/**
	 * Box 2b repeats the Box 2a layout: three basis options first, then the Yes/No pair.
	 */
	Part_XII$Box_2b_Financial_Statements_were_Audited_on$Both_Consolidated_and_Separate_Basis("Part XII/Box 2b - Financial Statements were Audited on/Both Consolidated and Separate Basis", false),
	Part_XII$Box_2b_Financial_Statements_were_Audited_on$Consolidated_Basis("Part XII/Box 2b - Financial Statements were Audited on/Consolidated Basis", false),
	Part_XII$Box_2b_Financial_Statements_were_Audited_on$Separate_Basis("Part XII/Box 2b - Financial Statements were Audited on/Separate Basis", false),
	Part_XII$Box_2b_Organization_s_Financial_Statements_were_Audited_by_an_Independent_Accountant$No("Part XII/Box 2b - Organization's Financial Statements were Audited by an Independent Accountant/No", false),
	Part_XII$Box_2b_Organization_s_Financial_Statements_were_Audited_by_an_Independent_Accountant$Yes("Part XII/Box 2b - Organization's Financial Statements were Audited by an Independent Accountant/Yes", false),
	Part_XII$Box_2c_Organization_Has_a_Committee_that_Assumes_Responsibility_for_Oversight_of_Audit$No("Part XII/Box 2c - Organization Has a Committee that Assumes Responsibility for Oversight of Audit/No", false),
	Part_XII$Box_2c_Organization_Has_a_Committee_that_Assumes_Responsibility_for_Oversight_of_Audit$Yes("Part XII/Box 2c - Organization Has a Committee that Assumes Responsibility for Oversight of Audit/Yes", false),
	/**
	 * Boxes 3a and 3b are Yes/No pairs and the last questions before Part XII's Schedule O
	 * constant.
	 */
	Part_XII$Box_3a_Organization_was_Required_to_Undergo_an_Audit$No("Part XII/Box 3a - Organization was Required to Undergo an Audit/No", false),
	Part_XII$Box_3a_Organization_was_Required_to_Undergo_an_Audit$Yes("Part XII/Box 3a - Organization was Required to Undergo an Audit/Yes", false),
	Part_XII$Box_3b_Organization_Underwent_the_Required_Audit$No("Part XII/Box 3b - Organization Underwent the Required Audit/No", false),
	Part_XII$Box_3b_Organization_Underwent_the_Required_Audit$Yes("Part XII/Box 3b - Organization Underwent the Required Audit/Yes", false),
	/**
	 * The semicolon ends the constant list. Constants added below it are not possible without
	 * moving this terminator, and adding any constant above changes the ordinals of all later
	 * ones.
	 */
	Part_XII$Schedule_O_Contains_a_Response("Part XII/Schedule O Contains a Response", false);

	/**
	 * Holds the label path returned by fieldName(). It does not replace Enum.name(), which is
	 * final and returns the identifier: name() on Heading$Year gives 'Heading$Year', while
	 * fieldName() gives 'Heading/Year'. toString() is not overridden, so it also yields the
	 * identifier.
	 */
	private final String name;
	/**
	 * Holds the flag returned by isMultivalue(). Only the Part III Box 4 table, Part IX Boxes
	 * 24a-e, Part VII Section A's table, Part VII Section B Box 1 and Part VIII Boxes 11a-d and
	 * 2a-f pass true.
	 */
	private final boolean multivalue;
	
	/**
	 * Only the constant declarations above can invoke this constructor. It stores both arguments
	 * without checks; every argument in this enum is a string literal and a boolean literal, so
	 * neither field is ever null or unset.
	 */
	private AB_Form_990_Return_of_Organization_Exempt_from_Income_Tax(String name, boolean multivalue) {
		this.name = name;
		this.multivalue = multivalue;
	}
	
	/**
	 * Returns the stored label unchanged, including its '/' separators, apostrophes, dollar signs
	 * and any en dash. valueOf matches identifiers, not these labels, so finding a constant by
	 * label means comparing fieldName() across values().
	 */
	@Override public String fieldName() { return this.name; }
	/**
	 * Returns the flag fixed at construction. It is true only for the table-column constants named
	 * where the field is declared.
	 */
	@Override public boolean isMultivalue() { return this.multivalue; }	
	
}
