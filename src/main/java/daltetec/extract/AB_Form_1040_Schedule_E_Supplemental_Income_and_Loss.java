/*
 * Lists the fields read from Form 1040 Schedule E as enum constants, each with a label returned by
 * fieldName and a multivalue flag that is false for all eight. These labels are run-together words
 * with '/' before Yes or No, and the '$' in the constant names marks the same place.
 */
package daltetec.extract;

public enum AB_Form_1040_Schedule_E_Supplemental_Income_and_Loss implements ExtractedSchemaField {
    DidYouWillYouFileForm1099$No("DidYouWillYouFileForm1099/No", false),
    DidYouWillYouFileForm1099$Yes("DidYouWillYouFileForm1099/Yes", false),
    Form("Form", false),
    Name("Name", false),
    PaymentsInCurrentYearToFillForm1099$No("PaymentsInCurrentYearToFillForm1099/No", false),
    PaymentsInCurrentYearToFillForm1099$Yes("PaymentsInCurrentYearToFillForm1099/Yes", false),
    SSN("SSN", false),
    Year("Year", false);

    private final String name;
    private final boolean multivalue;

    AB_Form_1040_Schedule_E_Supplemental_Income_and_Loss(final String name, final boolean multivalue) {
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
