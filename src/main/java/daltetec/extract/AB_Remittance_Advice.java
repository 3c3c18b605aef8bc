/*
 * Lists the fields a Remittance Advice extraction can produce, binding each "/"-separated display
 * path to a multivalue flag returned unchanged by fieldName and isMultivalue.
 */
package daltetec.extract;

/**
 * Fields for Remittance Advice documents
 *
 */
public enum AB_Remittance_Advice implements ExtractedSchemaField {
    Bank_Information$Bank_Key         ("Bank Information/Bank Key", false),
    Customer$Address                  ("Customer/Address", false),
    Customer$Customer_ID_as_Printed   ("Customer/Customer ID as Printed", false),
    Customer$Name                     ("Customer/Name", false),
    /**
     * The seven Line Items entries pass true for multivalue, and every other entry passes false.
     * The display string here is "Line Items/CustomerID" with no space, unlike "Customer/Customer
     * ID as Printed".
     */
    Line_Items$CustomerID             ("Line Items/CustomerID", true),
    Line_Items$Discount               ("Line Items/Discount", true),
    Line_Items$Invoice_Amount         ("Line Items/Invoice Amount", true),
    Line_Items$Invoice_Date           ("Line Items/Invoice Date", true),
    Line_Items$Invoice_Number         ("Line Items/Invoice Number", true),
    Line_Items$Paid_Amount            ("Line Items/Paid Amount", true),
    Line_Items$Type                   ("Line Items/Type", true),
    Payment_Information$Currency      ("Payment Information/Currency", false),
    /**
     * Maps to "Payment Information/Payment Amount", a single-valued field that is a separate
     * constant from both Total and the per-line Paid Amount.
     */
    Payment_Information$Payment_Amount("Payment Information/Payment Amount", false),
    Payment_Information$Payment_Date  ("Payment Information/Payment Date", false),
    Payment_Information$Payment_Number("Payment Information/Payment Number", false),
    Total                             ("Total", false),
    Vendor$Address                    ("Vendor/Address", false),
    Vendor$Name                       ("Vendor/Name", false),
    Vendor$Vendor_ID_as_Printed       ("Vendor/Vendor ID as Printed", false);

    /**
     * Holds the display path for fieldName. Enum.name() keeps returning the identifier.
     */
    private final String name;
    private final boolean multivalue;

    AB_Remittance_Advice(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    @Override
    public String fieldName() {
        return name;
    };

    @Override
    public boolean isMultivalue() {
        return multivalue;
    };

}
