/*
 * Lists the fields read from Form 1040 Schedule C as enum constants, each with a label from
 * fieldName and a multivalue flag that is false for every constant. Checkbox questions, such as
 * the accounting method and the Yes/No questions, have one constant for each option under a shared
 * "Group/Option" label, and the '$' in the constant name marks the '/'.
 */
package daltetec.extract;

public enum AB_Form_1040_Schedule_C_Profit_or_Loss_from_Business implements ExtractedSchemaField {
    Accounting_Method$Accrual("Accounting Method/Accrual", false),
    Accounting_Method$Cash("Accounting Method/Cash", false),
    /**
     * The trailing underscore replaces the parentheses of "(Specify)", which the label keeps.
     * Other_Specify_ and Other_Method are two separate fields with different labels.
     */
    Accounting_Method$Other_Specify_("Accounting Method/Other (Specify)", false),
    Accounting_Method$Other_Method("Accounting Method/Other Method", false),
    Any_Payments_during_This_Year$No("Any Payments during This Year/No", false),
    Any_Payments_during_This_Year$Yes("Any Payments during This Year/Yes", false),
    Business_Address("Business Address", false),
    Business_Name("Business Name", false),
    Code_from_Instructions("Code from Instructions", false),
    Did_You_or_Will_You_File_Required_Forms_1099$No("Did You or Will You File Required Forms 1099/No", false),
    Did_You_or_Will_You_File_Required_Forms_1099$Yes("Did You or Will You File Required Forms 1099/Yes", false),
    Employer_ID_Number_EIN_("Employer ID Number (EIN)", false),
    Form("Form", false),
    Material_Participation_in_the_Operation_of_This_Business_during_This_Year$No("Material Participation in the Operation of This Business during This Year/No", false),
    Material_Participation_in_the_Operation_of_This_Business_during_This_Year$Yes("Material Participation in the Operation of This Business during This Year/Yes", false),
    Name_of_Proprietor("Name of Proprietor", false),
    Principal_Business_or_Profession("Principal Business or Profession", false),
    Social_Security_Number_SSN_("Social Security Number (SSN)", false),
    Started_or_Acquired_This_Business_during_This_Year("Started or Acquired This Business during This Year", false),
    Year("Year", false);

    /**
     * The label returned by fieldName. It is not the same as Enum.name(), which returns the
     * identifier with '$' and underscores.
     */
    private final String name;
    private final boolean multivalue;

    /**
     * Called once for each constant when the enum class is initialised. Both fields are final.
     */
    AB_Form_1040_Schedule_C_Profit_or_Loss_from_Business(final String name, final boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    public String fieldName() {
        return name;
    }

    public boolean isMultivalue() {
        return multivalue;
    }
}
