/*
 * Lists the field keys read from the invoice result. Top-level fields keep their constant name as
 * key, while the Items, TaxDetails and PaymentDetails entries use dotted keys and are multivalue,
 * grouped by prefix into Items (9 columns), TaxDetails (2) and PaymentDetails (2).
 */
package daltetec.extract;

/**
 * Fields of the Azure Form Recognizer prebuilt invoice model. A constant without an explicit name uses its own constant name as the
 * field key; multivalue fields are the columns of a list.
 */
public enum AzureFormRecognizerInvoiceField implements ExtractedSchemaField {
  CustomerName,
  CustomerId,
  PurchaseOrder,
  InvoiceId,
  InvoiceDate,
  DueDate,
  VendorName,
  VendorTaxId,
  VendorAddress,
  VendorAddressRecipient,
  CustomerAddress,
  CustomerTaxId,
  CustomerAddressRecipient,
  BillingAddress,
  BillingAddressRecipient,
  ShippingAddress,
  ShippingAddressRecipient,
  PaymentTerm,
  SubTotal,
  TotalTax,
  TotalDiscount,
  InvoiceTotal,
  AmountDue,
  PreviousUnpaidBalance,
  RemittanceAddress,
  RemittanceAddressRecipient,
  ServiceAddress,
  ServiceAddressRecipient,
  ServiceStartDate,
  ServiceEndDate,
  CurrencyCode,
  /**
   * Each of the 13 dotted constants from here on passes true; every constant before this uses the
   * no-argument constructor, so its key is the constant name and multivalue is false.
   */
  ItemsAmount("Items.Amount",true),
  ItemsDate("Items.Date",true),
  ItemsDescription("Items.Description",true),
  ItemsQuantity("Items.Quantity",true),
  ItemsProductCode("Items.ProductCode",true),
  ItemsTax("Items.Tax",true),
  ItemsTaxRate("Items.TaxRate",true),
  ItemsUnit("Items.Unit",true),
  ItemsUnitPrice("Items.UnitPrice",true),
  TaxDetailsAmount("TaxDetails.Amount",true),
  TaxDetailsRate("TaxDetails.Rate",true),
  PaymentDetailsIBAN("PaymentDetails.IBAN",true),
  PaymentDetailsSWIFT("PaymentDetails.SWIFT",true)
  ;

  private final String name;
  private final boolean multivalue;

  @Override
  public String fieldName() {
    // For example, CustomerName yields "CustomerName" and ItemsTaxRate yields "Items.TaxRate".
    return name != null ? name : name();
  }

  @Override
  public boolean isMultivalue() {
    return multivalue;
  }

  AzureFormRecognizerInvoiceField(){ this(null, false); }
  AzureFormRecognizerInvoiceField(String name) {this(name,false); }
  AzureFormRecognizerInvoiceField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
