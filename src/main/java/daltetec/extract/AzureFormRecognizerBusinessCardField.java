package daltetec.extract;

/**
 * Fields of the Azure Form Recognizer prebuilt business card model. A constant without an explicit name uses its own constant name as the
 * field key; multivalue fields are the columns of a list.
 */
public enum AzureFormRecognizerBusinessCardField implements ExtractedSchemaField {
  ContactNamesFirstName("ContactNames.FirstName",true),
  ContactNamesLastName("ContactNames.LastName",true),
  CompanyNames("CompanyNames",true),
  Departments("Departments",true),
  JobTitles("JobTitles",true),
  Emails("Emails",true),
  Websites("Websites",true),
  Addresses("Addresses",true),
  MobilePhones("MobilePhones",true),
  Faxes("Faxes",true),
  WorkPhones("WorkPhones",true),
  OtherPhones("OtherPhones",true)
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

  AzureFormRecognizerBusinessCardField(){ this(null, false); }
  AzureFormRecognizerBusinessCardField(String name) {this(name,false); }
  AzureFormRecognizerBusinessCardField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
