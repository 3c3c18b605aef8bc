/*
 * Lists the fields a US Purchase Order extraction can produce, binding each "/"-separated display
 * path to a multivalue flag returned unchanged by fieldName and isMultivalue. The buyer and
 * supplier groups use State and ZIP Code where AB_Purchase_Order_EU uses State or Province and
 * Postal Code. There is no IBAN entry.
 */
package daltetec.extract;

/**
 * US flavor of Purchase Order fields
 * 
 */
public enum AB_Purchase_Order_US implements ExtractedSchemaField {
    /**
     * Identifiers mirror the display paths with "$" for "/" and "_" for spaces, e.g.
     * Buyer$ZIP_Code and "Buyer/ZIP Code". Declaration order sets ordinal() and the order of
     * values().
     */
    Bill_to$Address                     ("Bill to/Address", false),
    Bill_to$Name                        ("Bill to/Name", false),
    Buyer$Address                       ("Buyer/Address", false),
    Buyer$Bank_Account                  ("Buyer/Bank Account", false),
    Buyer$Bank_Code                     ("Buyer/Bank Code", false),
    Buyer$Buyer_ID                      ("Buyer/Buyer ID", false),
    Buyer$City                          ("Buyer/City", false),
    Buyer$Country                       ("Buyer/Country", false),
    Buyer$Name                          ("Buyer/Name", false),
    Buyer$State                         ("Buyer/State", false),
    Buyer$Street                        ("Buyer/Street", false),
    Buyer$Tax_ID                        ("Buyer/Tax ID", false),
    Buyer$ZIP_Code                      ("Buyer/ZIP Code", false),
    Currency                            ("Currency", false),
    Delivery_Date                       ("Delivery Date", false),
    /**
     * Only the Line Items entries pass true for multivalue. The top-level Currency and
     * Delivery_Date pass false even though Line Items has fields with the same names.
     */
    Line_Items$Article_Number_Buyer     ("Line Items/Article Number Buyer", true),
    Line_Items$Article_Number_Supplier  ("Line Items/Article Number Supplier", true),
    Line_Items$Currency                 ("Line Items/Currency", true),
    Line_Items$Delivery_Date            ("Line Items/Delivery Date", true),
    Line_Items$Description              ("Line Items/Description", true),
    Line_Items$Discount                 ("Line Items/Discount", true),
    Line_Items$Position                 ("Line Items/Position", true),
    Line_Items$Quantity                 ("Line Items/Quantity", true),
    Line_Items$Total_Price              ("Line Items/Total Price", true),
    Line_Items$Unit_Price               ("Line Items/Unit Price", true),
    Line_Items$Unit_of_Measurement      ("Line Items/Unit of Measurement", true),
    Order_Date                          ("Order Date", false),
    Order_Number                        ("Order Number", false),
    Ship_to$Address                     ("Ship to/Address", false),
    Ship_to$Name                        ("Ship to/Name", false),
    Supplier$Address                    ("Supplier/Address", false),
    Supplier$City                       ("Supplier/City", false),
    Supplier$Country                    ("Supplier/Country", false),
    Supplier$Name                       ("Supplier/Name", false),
    Supplier$State                      ("Supplier/State", false),
    Supplier$Street                     ("Supplier/Street", false),
    Supplier$Supplier_ID                ("Supplier/Supplier ID", false),
    Supplier$Tax_ID                     ("Supplier/Tax ID", false),
    Supplier$ZIP_Code                   ("Supplier/ZIP Code", false),
    Taxes$Total_Net_Amount              ("Taxes/Total Net Amount", false),
    Taxes$Total_Tax_Amount              ("Taxes/Total Tax Amount", false),
    Total                               ("Total", false);

    /**
     * Holds the display path for fieldName, separate from Enum.name(), which keeps returning the
     * identifier such as "Buyer$ZIP_Code".
     */
    private final String name;
    private final boolean multivalue;

    /**
     * This implicitly private enum constructor is called once per constant during class
     * initialization. Nothing reassigns the final fields afterwards.
     */
    AB_Purchase_Order_US(String name, boolean multivalue) {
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
