/*
 * Lists the fields a Resume extraction can produce, pairing each display path with a multivalue
 * flag that fieldName and isMultivalue return unchanged.
 */
package daltetec.extract;

/**
 * Fields for Resume documents
 *
 */
public enum AB_Resume implements ExtractedSchemaField {
    Date_of_Birth                   ("Date of Birth", false),
    /**
     * The nine Education and Employment entries pass true for multivalue. Date_of_Birth, Email,
     * Full_Name and Phone_Number pass false.
     */
    Education$Degree                ("Education/Degree", true),
    Education$Education_Period_or_Graduation_Date
                                    ("Education/Education Period or Graduation Date", true),
    Education$Field_of_Study        ("Education/Field of Study", true),
    Education$GPA                   ("Education/GPA", true),
    Education$Institution_Name      ("Education/Institution Name", true),
    Email                           ("Email", false),
    Employment$Employer_Name        ("Employment/Employer Name", true),
    Employment$Employment_Period    ("Employment/Employment Period", true),
    Employment$Location             ("Employment/Location", true),
    Employment$Position             ("Employment/Position", true),
    Full_Name                       ("Full Name", false),
    Phone_Number                    ("Phone Number", false);

    /**
     * Holds the display path for fieldName, separate from Enum.name(), which returns the
     * identifier, e.g. "Education$GPA".
     */
    private final String name;
    private final boolean multivalue;

    AB_Resume(String name, boolean multivalue) {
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
