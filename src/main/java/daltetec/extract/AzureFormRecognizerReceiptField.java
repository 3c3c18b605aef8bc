package daltetec.extract;

/**
 * Fields of the Azure Form Recognizer prebuilt sales receipt model. A constant without an explicit name uses its own constant name as the
 * field key; multivalue fields are the columns of a list.
 */
public enum AzureFormRecognizerReceiptField implements ExtractedSchemaField {
  MerchantName,
  MerchantPhoneNumber,
  MerchantAddress,
  Total,
  TransactionDate,
  TransactionTime,
  Subtotal,
  TotalTax,
  Tip,
  ItemsDescription("Items.Description",true),
  ItemsQuantity("Items.Quantity",true),
  ItemsPrice("Items.Price",true),
  ItemsTotalPrice("Items.TotalPrice",true),
  TaxDetailsAmount("TaxDetails.Amount",true),
  TaxDetailsRate("TaxDetails.Rate",true)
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

  AzureFormRecognizerReceiptField(){ this(null, false); }
  AzureFormRecognizerReceiptField(String name) {this(name,false); }
  AzureFormRecognizerReceiptField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
