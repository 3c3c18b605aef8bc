/*
 * Declares the fixed set of fields a Packing List extraction can produce, with one enum constant
 * per field. Each constant carries the field's display path and a flag for whether it holds
 * repeated values. The identifier encodes the same path as the string, using "$" where the string
 * has "/" and underscores for spaces. Callers receive the string through fieldName from the
 * ExtractedSchemaField interface. Both values are set by the constructor during class
 * initialization and never change, so every call returns the same pair.
 */
package daltetec.extract;

/**
 * Fields for Packing List documents
 * 
 */
public enum AB_Packing_List implements ExtractedSchemaField {
    /**
     * Constants appear in alphabetical order of their display names. Enum.values() and ordinal()
     * follow this order, so inserting a constant shifts the ordinal of every constant after it.
     * For example, Bill_to$Address maps to "Bill to/Address": "$" becomes "/" and "_" becomes a
     * space.
     */
    Bill_of_Lading_Number               ("Bill of Lading Number", false),
    Bill_to$Address                     ("Bill to/Address", false),
    Bill_to$Name                        ("Bill to/Name", false),
    Buyer$Address                       ("Buyer/Address", false),
    Buyer$Contact_Group$Person_Name     ("Buyer/Contact Group/Person Name", false),
    Buyer$Contact_Group$Phone           ("Buyer/Contact Group/Phone", false),
    Buyer$Name                          ("Buyer/Name", false),
    Consignee$Address                   ("Consignee/Address", false),
    Consignee$Contact_Group$Person_Name ("Consignee/Contact Group/Person Name", false),
    Consignee$Contact_Group$Phone       ("Consignee/Contact Group/Phone", false),
    Consignee$IBAN                      ("Consignee/IBAN", false),
    Consignee$Name                      ("Consignee/Name", false),    
    Consignment_Total$Package_Type      ("Consignment Total/Package Type", false),
    Consignment_Total$Quantity_Type     ("Consignment Total/Quantity Type", false),
    Consignment_Total$Total_Dimensions  ("Consignment Total/Total Dimensions", false),
    Consignment_Total$Total_Dimensions_Unit_of_Measurement
                                        ("Consignment Total/Total Dimensions Unit of Measurement", false),
    /**
     * Only these four Consignment Total entries pass true for multivalue: the gross and net weight
     * amounts and their units. Every other Consignment Total entry passes false.
     */
    Consignment_Total$Total_Gross_Weight$Amount
                                        ("Consignment Total/Total Gross Weight/Amount", true),
    Consignment_Total$Total_Gross_Weight$Unit_of_Measurement
                                        ("Consignment Total/Total Gross Weight/Unit of Measurement", true),
    Consignment_Total$Total_Net_Weight$Amount
                                        ("Consignment Total/Total Net Weight/Amount", true),
    Consignment_Total$Total_Net_Weight$Unit_of_Measurement
                                        ("Consignment Total/Total Net Weight/Unit of Measurement", true),
    Consignment_Total$Total_Number_of_Packages
                                        ("Consignment Total/Total Number of Packages", false),
    Consignment_Total$Total_Quantity    ("Consignment Total/Total Quantity", false),
    Consignment_Total$Total_Volume      ("Consignment Total/Total Volume", false),
    Consignment_Total$Total_Volume_Unit_of_Measurement
                                        ("Consignment Total/Total Volume Unit of Measurement", false),
    Country_of_Final_Destination        ("Country of Final Destination", false),
    Country_of_Origin                   ("Country of Origin", false),
    Due_Date                            ("Due Date", false),
    Invoice_Date                        ("Invoice Date", false),
    Invoice_Number                      ("Invoice Number", false),
    /**
     * Every Line Items entry, from here through Line_Items$Volume_Unit_of_Measurement, passes true
     * for multivalue. The top-level and party entries pass false.
     */
    Line_Items$Article_Number            ("Line Items/Article Number", true),
    Line_Items$Container_Number           ("Line Items/Container Number", true),
    Line_Items$Delivery_Date              ("Line Items/Delivery Date", true),
    Line_Items$Description                ("Line Items/Description", true),
    Line_Items$Dimensions                 ("Line Items/Dimensions", true),
    Line_Items$Dimensions_Unit_of_Measurement
                                        ("Line Items/Dimensions Unit of Measurement", true),
    Line_Items$Gross_Weight               ("Line Items/Gross Weight", true),
    /**
     * Entries ending in _2 are separate constants whose display strings end in " 2". Each is
     * returned independently of the unsuffixed entry beside it.
     */
    Line_Items$Gross_Weight_2             ("Line Items/Gross Weight 2", true),
    Line_Items$Gross_Weight_Unit_of_Measurement   
                                        ("Line Items/Gross Weight Unit of Measurement", true),
    Line_Items$Gross_Weight_Unit_of_Measurement_2
                                        ("Line Items/Gross Weight Unit of Measurement 2", true),
    Line_Items$Item_Number                ("Line Items/Item Number", true),
    Line_Items$Net_Weight                 ("Line Items/Net Weight", true),
    Line_Items$Net_Weight_2               ("Line Items/Net Weight 2", true),
    Line_Items$Net_Weight_Unit_of_Measurement     
                                        ("Line Items/Net Weight Unit of Measurement", true),
    Line_Items$Net_Weight_Unit_of_Measurement_2
                                        ("Line Items/Net Weight Unit of Measurement 2", true),
    Line_Items$Order_Number               ("Line Items/Order Number", true),
    Line_Items$Package_Quantity           ("Line Items/Package Quantity", true),
    Line_Items$Package_Type               ("Line Items/Package Type", true),
    Line_Items$Quantity                   ("Line Items/Quantity", true),
    Line_Items$Quantity_Ordered           ("Line Items/Quantity Ordered", true),
    Line_Items$Seal_Number                ("Line Items/Seal Number", true),
    Line_Items$Total_Price                ("Line Items/Total Price", true),
    Line_Items$Unit_Price                 ("Line Items/Unit Price", true),
    Line_Items$Unit_of_Measurement        ("Line Items/Unit of Measurement", true),
    Line_Items$Volume                     ("Line Items/Volume", true),
    Line_Items$Volume_Unit_of_Measurement ("Line Items/Volume Unit of Measurement", true),
    Method_of_Transport                 ("Method of Transport", false),
    Packing_List_Date                   ("Packing List Date", false),
    Packing_List_Number                 ("Packing List Number", false),
    Port_of_Discharge                   ("Port of Discharge", false),
    Port_of_Loading                     ("Port of Loading", false),
    Purchase_Order_Date                 ("Purchase Order Date", false),
    Purchase_Order_Number               ("Purchase Order Number", false),
    Shipper$Address                     ("Shipper/Address", false),
    Shipper$IBAN                        ("Shipper/IBAN", false),
    Shipper$Name                        ("Shipper/Name", false),    
    Shipping_Date                       ("Shipping Date", false),
    Terms_of_Delivery                   ("Terms of Delivery", false),
    Vessel_Name                         ("Vessel Name", false),
    Voyage_Number                       ("Voyage Number", false);

    /**
     * Holds the display path that fieldName returns. It is separate from the final Enum.name(),
     * which still yields the Java identifier: Buyer$Name.name() gives "Buyer$Name" while
     * fieldName() gives "Buyer/Name".
     */
    private final String name;
    /**
     * Set per constant and reported by isMultivalue. In this enum it is true only for the Line
     * Items entries and the four Consignment Total weight entries.
     */
    private final boolean multivalue;
    
    /**
     * Enum constructors are implicitly private, so both values can only come from the constant
     * list above. Each is assigned once, during class initialization.
     */
    AB_Packing_List(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the stored display path unchanged, so editing a constant's string changes what every
     * caller of this interface method receives.
     */
    @Override
    public String fieldName() {
        return name;
    };

    /**
     * Returns the flag that was passed to the constructor for this constant.
     */
    @Override
    public boolean isMultivalue() {
        return multivalue;
    };
}
