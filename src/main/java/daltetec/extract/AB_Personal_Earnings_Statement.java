/*
 * Lists the fields a Personal Earnings Statement extraction can produce, pairing each display name
 * with a multivalue flag that fieldName and isMultivalue return unchanged.
 */
package daltetec.extract;

/**
 * Fields for Personal Earnings Statement documents
 *
 */
public enum AB_Personal_Earnings_Statement implements ExtractedSchemaField {
    /**
     * Every constant here passes false for multivalue, and none uses a "$" group, so each field is
     * a single top-level value. A hyphen in a display name becomes an underscore in the
     * identifier, as in "Year-To-Date Gross Pay" and Year_To_Date_Gross_Pay.
     */
    Current_Period_Gross_Pay            ("Current Period Gross Pay", false),
    Current_Period_Net_Pay              ("Current Period Net Pay", false),
    Current_Period_Total_Deductions     ("Current Period Total Deductions", false),
    Current_Period_Total_Taxes          ("Current Period Total Taxes", false),
    Employee_Address                    ("Employee Address", false),
    Employee_Name                       ("Employee Name", false),
    Employer_Address                    ("Employer Address", false),
    Employer_Identification_Number      ("Employer Identification Number", false),
    Employer_Name                       ("Employer Name", false),
    Pay_Date                            ("Pay Date", false),
    Pay_Rate                            ("Pay Rate", false),
    Reporting_Period_End_Date           ("Reporting Period End Date", false),
    Reporting_Period_Start_Date         ("Reporting Period Start Date", false),
    SSN                                 ("SSN", false),
    Year_To_Date_Gross_Pay              ("Year-To-Date Gross Pay", false),
    Year_To_Date_Net_Pay                ("Year-To-Date Net Pay", false),
    Year_To_Date_Total_Deductions       ("Year-To-Date Total Deductions", false),
    Year_To_Date_Total_Taxes            ("Year-To-Date Total Taxes", false);

    /**
     * Holds the display name returned by fieldName. This is distinct from Enum.name(), which
     * returns the identifier, e.g. "Year_To_Date_Net_Pay".
     */
    private final String name;
    private final boolean multivalue;
    
    AB_Personal_Earnings_Statement(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    @Override
    public String fieldName() {
        return name;
    };

    @Override
    public boolean isMultivalue() {
        return multivalue;
    };
}
