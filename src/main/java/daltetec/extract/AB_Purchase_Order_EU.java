/*
 * Lists the fields a European Purchase Order extraction can produce, binding each "/"-separated
 * display path to a multivalue flag that fieldName and isMultivalue return unchanged.
 * AB_Purchase_Order_US uses ZIP Code and State in its party groups. This enum uses Postal Code and
 * State or Province instead and adds Buyer/IBAN.
 */
package daltetec.extract;

/**
 * European flavor of Purchase Order fields
 *
 */
public enum AB_Purchase_Order_EU implements ExtractedSchemaField {
    /**
     * A "$" in the identifier stands where the display path has "/", so Buyer$Tax_ID corresponds
     * to "Buyer/Tax ID". Constants follow alphabetical order of their paths, which also fixes
     * their ordinal() values.
     */
    Bill_to$Address                     ("Bill to/Address", false),
    Bill_to$Name                        ("Bill to/Name", false),
    Buyer$Address                       ("Buyer/Address", false),
    Buyer$Bank_Account                  ("Buyer/Bank Account", false),
    Buyer$Bank_Code                     ("Buyer/Bank Code", false),
    Buyer$Buyer_ID                      ("Buyer/Buyer ID", false),
    Buyer$City                          ("Buyer/City", false),
    Buyer$Country                       ("Buyer/Country", false),
    Buyer$IBAN                          ("Buyer/IBAN", false),
    Buyer$Name                          ("Buyer/Name", false),
    Buyer$Postal_Code                   ("Buyer/Postal Code", false),
    Buyer$State_or_Province             ("Buyer/State or Province", false),
    Buyer$Street                        ("Buyer/Street", false),
    Buyer$Tax_ID                        ("Buyer/Tax ID", false),
    /**
     * Currency and Delivery_Date exist both at the top level and under Line Items. The two forms
     * are distinct constants with distinct paths, and their multivalue flags differ: false at the
     * top level, true under Line Items.
     */
    Currency                            ("Currency", false),
    Delivery_Date                       ("Delivery Date", false),
    /**
     * All eleven Line Items entries pass true for multivalue. Every other constant in this enum
     * passes false.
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
    Supplier$Postal_Code                ("Supplier/Postal Code", false),
    Supplier$State_or_Province          ("Supplier/State or Province", false),
    Supplier$Street                     ("Supplier/Street", false),
    Supplier$Supplier_ID                ("Supplier/Supplier ID", false),
    Supplier$Tax_ID                     ("Supplier/Tax ID", false),
    Taxes$Total_Net_Amount              ("Taxes/Total Net Amount", false),
    Taxes$Total_Tax_Amount              ("Taxes/Total Tax Amount", false),
    Total                               ("Total", false);

    /**
     * Holds the display path handed out by fieldName. Enum.name() still returns the Java
     * identifier, e.g. "Ship_to$Name" rather than "Ship to/Name".
     */
    private final String name;
    private final boolean multivalue;
    
    /**
     * This constructor is implicitly private and runs once per constant during class
     * initialization, so both fields stay fixed for the life of the program.
     */
    AB_Purchase_Order_EU(String name, boolean multivalue) {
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
