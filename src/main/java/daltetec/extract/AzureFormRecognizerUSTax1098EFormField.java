package daltetec.extract;

/**
 * Fields of the Azure Form Recognizer prebuilt US tax form 1098-E model. A constant without an explicit name uses its own constant name as the
 * field key; multivalue fields are the columns of a list.
 */
public enum AzureFormRecognizerUSTax1098EFormField implements ExtractedSchemaField {
  TaxYear,
  LenderName("Lender.Name"),
  LenderAddress("Lender.Address"),
  LenderTIN("Lender.TIN"),
  LenderTelephoneNumber("Lender.TelephoneNumber"),
  BorrowerName("Borrower.Name"),
  BorrowerAddress("Borrower.Address"),
  BorrowerTIN("Borrower.TIN"),
  AccountNumber,
  StudentLoanInterest,
  ExcludesFeesOrInterest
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

  AzureFormRecognizerUSTax1098EFormField(){ this(null, false); }
  AzureFormRecognizerUSTax1098EFormField(String name) {this(name,false); }
  AzureFormRecognizerUSTax1098EFormField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
