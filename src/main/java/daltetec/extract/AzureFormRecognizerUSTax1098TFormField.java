package daltetec.extract;

/**
 * Fields of the Azure Form Recognizer prebuilt US tax form 1098-T model. A constant without an explicit name uses its own constant name as the
 * field key; multivalue fields are the columns of a list.
 */
public enum AzureFormRecognizerUSTax1098TFormField implements ExtractedSchemaField {
  TaxYear,
  FilerName("Filer.Name"),
  FilerAddress("Filer.Address"),
  FilerTIN("Filer.TIN"),
  FilerTelephoneNumber("Filer.TelephoneNumber"),
  StudentName("Student.Name"),
  StudentAddress("Student.Address"),
  StudentTIN("Student.TIN"),
  ServiceProviderAccountNumber,
  PaymentsReceived,
  AdjustmentsMadeForPriorYear,
  ScholarshipsOrGrants,
  AdjustmentsToScholarshipsOrGrantsForPriorYear,
  IncludesAmountForNextPeriod,
  IsAtLeastHalfTimeStudent,
  IsGraduateStudent,
  ReimbursementsOrRefundsFromInsurance
  ;

  private final String name;
  private final boolean multivalue;

  @Override
  public String fieldName() {
    return name != null ? name : name();
  }

  @Override
  public boolean isMultivalue() {
    return multivalue;
  }

  AzureFormRecognizerUSTax1098TFormField(){ this(null, false); }
  AzureFormRecognizerUSTax1098TFormField(String name) {this(name,false); }
  AzureFormRecognizerUSTax1098TFormField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
