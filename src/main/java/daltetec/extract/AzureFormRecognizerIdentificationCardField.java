package daltetec.extract;

/**
 * Fields of the Azure Form Recognizer prebuilt identity document model. A constant without an explicit name uses its own constant name as the
 * field key; multivalue fields are the columns of a list.
 */
public enum AzureFormRecognizerIdentificationCardField implements ExtractedSchemaField {
  DocumentNumber,
  FirstName,
  LastName,
  DateOfBirth,
  DateOfExpiration,
  DateOfIssue,
  Sex,
  Address,
  CountryRegion,
  Region,
  Nationality,
  PlaceOfBirth,
  DocumentDiscriminator,
  Endorsements,
  Restrictions,
  VehicleClassifications,
  MachineReadableZone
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

  AzureFormRecognizerIdentificationCardField(){ this(null, false); }
  AzureFormRecognizerIdentificationCardField(String name) {this(name,false); }
  AzureFormRecognizerIdentificationCardField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
