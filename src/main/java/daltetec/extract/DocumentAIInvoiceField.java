/*
 * Enum of the invoice fields read from a document extraction result. Each constant maps to a field
 * name and a multivalue flag. Header-level fields keep their constant name as the field name. The
 * line_item constants carry dotted names and allow several values.
 */
package daltetec.extract;

public enum DocumentAIInvoiceField implements ExtractedSchemaField {

  due_date,
  ship_to_name,
  currency,
  total_amount,
  amount_paid_since_last_invoice,
  carrier,
  currency_exchange_rate,
  receiver_tax_id,
  delivery_date,
  freight_amount,
  invoice_date,
  invoice_id,
  net_amount,
  payment_terms,
  purchase_order,
  receiver_address,
  receiver_email,
  receiver_name,
  receiver_phone,
  receiver_website,
  remit_to_address,
  remit_to_name,
  ship_from_address,
  ship_from_name,
  ship_to_address,
  supplier_address,
  supplier_email,
  supplier_iban,
  supplier_name,
  supplier_payment_ref,
  supplier_registration,
  supplier_tax_id,
  supplier_website,
  total_tax_amount,
  vat_amount,
  vat_category_code,
  vat_tax_amount,
  vat_tax_rate,
  supplier_phone,
  /**
   * Each invoice can have many line items, so every line_item field is multivalue and maps to a
   * dotted "line_item.x" path.
   */
  line_item_description("line_item.description",true),
  line_item_amount("line_item.amount",true),
  line_item_product_code("line_item.product_code",true),
  line_item_purchase_order("line_item.purchase_order",true),
  line_item_quantity("line_item.quantity",true),
  line_item_unit("line_item.unit",true),
  line_item_unit_price("line_item.unit_price",true)
  ;

  @Override
  public String fieldName() {
    // For example, due_date resolves to "due_date" because its name is null, while line_item_unit
    // resolves to "line_item.unit".
    return name != null ? name : name();
  }


  /**
   * The shorter constructors default the name to null and the flag to false, so a bare constant is
   * a single-valued field named after itself.
   */
  DocumentAIInvoiceField(){ this(false); }
  DocumentAIInvoiceField(boolean multivalue){ this(null, multivalue); }
  DocumentAIInvoiceField(String name) {this(name,false); }
  DocumentAIInvoiceField(String name, boolean multivalue) {
    this.name = name;
    this.multivalue = multivalue;
  }



  /**
   * Both fields are assigned only by the two-argument constructor.
   */
  private String name;
  private boolean multivalue;
  @Override
  public boolean isMultivalue() {
    return multivalue;
  }

}
