/*
 * Describes the fields of a credit bureau report extraction schema: each constant pairs a
 * slash-separated path such as "Borrower/SSN" with a multivalue flag, both exposed through the
 * ExtractedSchemaField methods. Paths can nest more than one level, as in "Credit Score
 * /Factors/Factor". Constant names mirror each path by turning every slash into $ and other
 * characters that a Java identifier cannot hold into _.
 */
package daltetec.extract;

/**
 * Constant names cannot be turned back into paths by rule: "Credit History/Number 90+ Days Late"
 * becomes Credit_History$Number_90_Days_Late and "Equifax (EQF)" becomes Equifax_EQF_. Code
 * matching extracted data should therefore compare fieldName() and not rebuild a path from name().
 */
public enum AB_Credit_Bureau_Report implements ExtractedSchemaField {
    /**
     * Credit History, Credit Score and Public Record fields are multivalue; Address, Borrower,
     * Co-Borrower, Bureau Source Code and Report Date fields each hold a single value.
     */
    Address$City("Address/City", false)
    , Address$Full_Address("Address/Full Address", false)
    , Address$State("Address/State", false)
    , Address$Street("Address/Street", false)
    , Address$Zip_Code("Address/Zip Code", false)
    , Borrower$Date_of_Birth("Borrower/Date of Birth", false)
    , Borrower$First_Name("Borrower/First Name", false)
    , Borrower$Full_Name("Borrower/Full Name", false)
    , Borrower$Last_Name("Borrower/Last Name", false)
    , Borrower$Middle_Name("Borrower/Middle Name", false)
    , Borrower$Name_Suffix("Borrower/Name Suffix", false)
    , Borrower$SSN("Borrower/SSN", false)
    , Bureau_Source_Code$Equifax_EQF_("Bureau Source Code/Equifax (EQF)", false)
    , Bureau_Source_Code$Experian_XPN_("Bureau Source Code/Experian (XPN)", false)
    , Bureau_Source_Code$TransUnion_TU_("Bureau Source Code/TransUnion (TU)", false)
    , Co_Borrower$Date_of_Birth("Co-Borrower/Date of Birth", false)
    , Co_Borrower$First_Name("Co-Borrower/First Name", false)
    , Co_Borrower$Full_Name("Co-Borrower/Full Name", false)
    , Co_Borrower$Last_Name("Co-Borrower/Last Name", false)
    , Co_Borrower$Middle_Name("Co-Borrower/Middle Name", false)
    , Co_Borrower$Name_Suffix("Co-Borrower/Name Suffix", false)
    , Co_Borrower$SSN("Co-Borrower/SSN", false)
    , Credit_History$Balance("Credit History/Balance", true)
    , Credit_History$Bureau_Source("Credit History/Bureau Source", true)
    , Credit_History$Creditor("Credit History/Creditor", true)
    , Credit_History$ECOA("Credit History/ECOA", true)
    , Credit_History$High_Credit("Credit History/High Credit", true)
    , Credit_History$Last_Active("Credit History/Last Active", true)
    , Credit_History$Number_30_Days_Late("Credit History/Number 30 Days Late", true)
    , Credit_History$Number_60_Days_Late("Credit History/Number 60 Days Late", true)
    , Credit_History$Number_90_Days_Late("Credit History/Number 90+ Days Late", true)
    , Credit_History$Opened("Credit History/Opened", true)
    , Credit_History$Past_Due("Credit History/Past Due", true)
    , Credit_History$Reported("Credit History/Reported", true)
    , Credit_History$Status("Credit History/Status", true)
    , Credit_History$Terms("Credit History/Terms", true)
    , Credit_History$Type("Credit History/Type", true)
    , Credit_Score_$Bureau_Source("Credit Score /Bureau Source", true)
    , Credit_Score_$Date("Credit Score /Date", true)
    , Credit_Score_$Factors$Factor("Credit Score /Factors/Factor", true)
    , Credit_Score_$Score("Credit Score /Score", true)
    , Public_Record$Action_Type("Public Record/Action Type", true)
    , Public_Record$Amount("Public Record/Amount", true)
    , Public_Record$Source("Public Record/Source", true)
    , Public_Record$Status("Public Record/Status", true)
    , Public_Record$Status_Date("Public Record/Status Date", true)
    , Report_Date("Report Date", false)
    ;

    /**
     * Returned verbatim by fieldName; the Credit Score paths keep the space before the slash, so
     * an exact comparison with "Credit Score/Score" does not match.
     */
    private final String name;
    private final boolean multivalue;

    /**
     * Set once for each constant when the enum class initialises; nothing in the enum changes
     * these values afterwards.
     */
    AB_Credit_Bureau_Report(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    @Override
    public String fieldName() {
        return name;
    }

    @Override
    public boolean isMultivalue() {
        return multivalue;
    }

}
