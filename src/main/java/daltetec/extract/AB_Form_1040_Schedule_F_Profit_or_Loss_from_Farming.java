/*
 * Lists the fields read from Form 1040 Schedule F as enum constants, each pairing a label returned
 * by fieldName with a multivalue flag that is false for every constant. The accounting method and
 * each Yes/No question have one constant per option, and '$' in the name marks the '/' in the
 * label.
 */
package daltetec.extract;

public enum AB_Form_1040_Schedule_F_Profit_or_Loss_from_Farming implements ExtractedSchemaField {
    Accounting_Method$Accrual("Accounting Method/Accrual", false),
    Accounting_Method$Cash("Accounting Method/Cash", false),
    Any_Payments_during_This_Year$No("Any Payments during This Year/No", false),
    Any_Payments_during_This_Year$Yes("Any Payments during This Year/Yes", false),
    Code_from_Part_IV("Code from Part IV", false),
    /**
     * This label has a lowercase "will", while Schedule C's matching label has "Will". Code that
     * matches labels by text must use the exact form for each schedule.
     */
    Did_You_or_will_You_File_Required_Forms_1099$No("Did You or will You File Required Forms 1099/No", false),
    Did_You_or_will_You_File_Required_Forms_1099$Yes("Did You or will You File Required Forms 1099/Yes", false),
    Employer_ID_Number_EIN_("Employer ID Number (EIN)", false),
    Form("Form", false),
    Material_Participation_in_the_Operation_of_This_Business_during_This_Year$No("Material Participation in the Operation of This Business during This Year/No", false),
    Material_Participation_in_the_Operation_of_This_Business_during_This_Year$Yes("Material Participation in the Operation of This Business during This Year/Yes", false),
    Name_of_Proprietor("Name of Proprietor", false),
    Principal_Crop_or_Activity("Principal Crop or Activity", false),
    Social_Security_Number_SSN_("Social Security Number (SSN)", false),
    Year("Year", false);

    /**
     * Final label and flag, set once per constant in the constructor.
     */
    private final String name;
    private final boolean multivalue;

    AB_Form_1040_Schedule_F_Profit_or_Loss_from_Farming(final String name, final boolean multivalue) {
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
