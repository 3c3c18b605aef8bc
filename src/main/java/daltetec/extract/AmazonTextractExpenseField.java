package daltetec.extract;

/**
 * Fields of the Amazon Textract AnalyzeExpense API (summary and line item fields). A constant without an explicit name uses its own constant name as the
 * field key; multivalue fields are the columns of a list.
 */
public enum AmazonTextractExpenseField implements ExtractedSchemaField {
  VENDOR_NAME,
  VENDOR_ADDRESS,
  VENDOR_PHONE,
  VENDOR_URL,
  VENDOR_ABN_NUMBER,
  VENDOR_GST_NUMBER,
  VENDOR_PAN_NUMBER,
  VENDOR_VAT_NUMBER,
  RECEIVER_NAME,
  RECEIVER_ADDRESS,
  RECEIVER_PHONE,
  RECEIVER_ABN_NUMBER,
  RECEIVER_GST_NUMBER,
  RECEIVER_PAN_NUMBER,
  RECEIVER_VAT_NUMBER,
  ADDRESS,
  NAME,
  INVOICE_RECEIPT_ID,
  INVOICE_RECEIPT_DATE,
  ORDER_DATE,
  DUE_DATE,
  PO_NUMBER,
  PAYMENT_TERMS,
  ACCOUNT_NUMBER,
  CUSTOMER_NUMBER,
  DELIVERY_DATE,
  SUBTOTAL,
  TAX,
  TAX_PAYER_ID,
  DISCOUNT,
  GRATUITY,
  SERVICE_CHARGE,
  SHIPPING_HANDLING_CHARGE,
  PRIOR_BALANCE,
  AMOUNT_PAID,
  AMOUNT_DUE,
  TOTAL,
  OTHER,
  ITEM_ITEM("ITEM.ITEM",true),
  ITEM_QUANTITY("ITEM.QUANTITY",true),
  ITEM_PRICE("ITEM.PRICE",true),
  ITEM_UNIT_PRICE("ITEM.UNIT_PRICE",true),
  ITEM_PRODUCT_CODE("ITEM.PRODUCT_CODE",true),
  ITEM_EXPENSE_ROW("ITEM.EXPENSE_ROW",true)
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

  AmazonTextractExpenseField(){ this(null, false); }
  AmazonTextractExpenseField(String name) {this(name,false); }
  AmazonTextractExpenseField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }
}
