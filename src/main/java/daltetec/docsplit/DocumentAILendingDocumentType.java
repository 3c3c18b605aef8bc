/*
 * Enumerates the document types of the Google DocumentAI lending processor and gives each the
 * string name that identifies it. Constants built with an explicit string report that string. The
 * rest go through the no-argument constructor, keep a null name and report their own constant
 * name. DocumentSplitUtils returns all of these values when a profile's processor type is LENDING.
 */
package daltetec.docsplit;

/**
 * {@link ExtractedDocumentType} implementation for Google DocumentAI Lending
 *
 */
public enum DocumentAILendingDocumentType implements ExtractedDocumentType {
    /**
     * Java identifiers cannot start with a digit, so form numbers carry a form_ prefix that the
     * reported name drops: form_1003_2009 reports "1003_2009".
     */
    form_1003("1003"),
    form_1003_2009("1003_2009"),
    form_1040("1040"),
    form_1040_2018("1040_2018"),
    form_1040_2019("1040_2019"),
    form_1040_2020("1040_2020"),
    form_1040sc("1040sc"),
    form_1040sc_2018("1040sc_2018"),
    form_1040sc_2019("1040sc_2019"),
    form_1040sc_2020("1040sc_2020"),
    form_1040se("1040se"),
    form_1040se_2018("1040se_2018"),
    form_1040se_2019("1040se_2019"),
    form_1040se_2020("1040se_2020"),
    form_1065("1065"),
    form_1065_2018("1065_2018"),
    form_1065_2019("1065_2019"),
    form_1065_2020("1065_2020"),
    form_1099div("1099div"),
    form_1099div_2018("1099div_2018"),
    form_1099div_2019("1099div_2019"),
    form_1099div_2020("1099div_2020"),
    form_1099g("1099g"),
    form_1099g_2018("1099g_2018"),
    form_1099g_2019("1099g_2019"),
    form_1099g_2020("1099g_2020"),
    form_1099int("1099int"),
    form_1099int_2018("1099int_2018"),
    form_1099int_2019("1099int_2019"),
    form_1099int_2020("1099int_2020"),
    form_1099misc("1099misc"),
    form_1099misc_2018("1099misc_2018"),
    form_1099misc_2019("1099misc_2019"),
    form_1099misc_2020("1099misc_2020"),
    form_1099nec("1099nec"),
    form_1099nec_2020("1099nec_2020"),
    form_1099r("1099r"),
    form_1099r_2018("1099r_2018"),
    form_1099r_2019("1099r_2019"),
    form_1099r_2020("1099r_2020"),
    form_1120("1120"),
    form_1120_2018("1120_2018"),
    form_1120_2019("1120_2019"),
    form_1120_2020("1120_2020"),
    form_1120s("1120s"),
    form_1120s_2018("1120s_2018"),
    form_1120s_2019("1120s_2019"),
    form_1120s_2020("1120s_2020"),
    form_1099ssa("1099ssa"),
    form_1099ssa_2018("1099ssa_2018"),
    form_1099ssa_2019("1099ssa_2019"),
    form_1099ssa_2020("1099ssa_2020"),
    /**
     * From here on, most constants take no string, so they report the constant name itself; for
     * example, w2_2019 reports "w2_2019".
     */
    w2,
    w2_2018,
    w2_2019,
    w2_2020,
    w9,
    w9_2017,
    w9_2018,
    account_statement_bank,
    payslip,
    /**
     * These two are the exceptions in this run and report a lower-case name: US_Passport reports
     * "us_passport".
     */
    US_Driver_License("us_driver_license"),
    US_Passport("us_passport"),
    mortgage_statements,
    other;

    /**
     * Null for constants built by the no-argument constructor; it is assigned only in the
     * constructor.
     */
    private String docTypeName;

    DocumentAILendingDocumentType() {
        this(null);
    }

    DocumentAILendingDocumentType(final String docTypeName) {
        this.docTypeName = docTypeName;
    }

    /** {@inheritDoc} */
    @Override
    public String getDocumentTypeName() {
        // super.name() is Enum.name(), the declared constant name, used when no explicit string
        // was given.
        return docTypeName != null
                ? docTypeName
                : super.name();
    }
}
