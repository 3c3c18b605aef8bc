package daltetec.extract;

/**
 * Fields of the Azure Form Recognizer prebuilt contract model. A constant without an explicit name uses its own constant name as the
 * field key; multivalue fields are the columns of a list.
 */
public enum AzureFormRecognizerContractModelField implements ExtractedSchemaField {
  Title,
  ContractId,
  PartiesName("Parties.Name",true),
  PartiesAddress("Parties.Address",true),
  PartiesReferenceName("Parties.ReferenceName",true),
  JurisdictionsRegion("Jurisdictions.Region",true),
  JurisdictionsClause("Jurisdictions.Clause",true),
  ExecutionDate,
  EffectiveDate,
  ExpirationDate,
  ContractDuration,
  RenewalDate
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

  AzureFormRecognizerContractModelField(){ this(null, false); }
  AzureFormRecognizerContractModelField(String name) {this(name,false); }
  AzureFormRecognizerContractModelField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
