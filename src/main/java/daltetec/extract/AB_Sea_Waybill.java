/*
 * Lists the fields a Sea Waybill extraction can produce, binding each display path to a multivalue
 * flag that fieldName and isMultivalue return unchanged. Paths can nest two levels, as in "Freight
 * and Charges/Total Collect/Currency Collect", and the identifier repeats each level with "$". The
 * Consignee, Notify Party and Shipper groups carry the same eight subfields, Address through Tax
 * ID, each declared separately per party.
 */
package daltetec.extract;

/**
 * Fields for Sea Waybill documents
 * 
 */
public enum AB_Sea_Waybill implements ExtractedSchemaField {
    /**
     * Constants follow alphabetical order of their display paths. Enum.values() and ordinal() use
     * this order, so inserting a constant shifts the ordinals after it.
     */
    Bill_of_Lading_Number               ("Bill of Lading Number", false),
    Booking_Number                      ("Booking Number", false),
    Consignee$Address                   ("Consignee/Address", false),
    Consignee$City                      ("Consignee/City", false),
    Consignee$Country                   ("Consignee/Country", false),
    Consignee$Name                      ("Consignee/Name", false),
    Consignee$Postal_Code               ("Consignee/Postal Code", false),
    Consignee$State_or_Province         ("Consignee/State or Province", false),
    Consignee$Street                    ("Consignee/Street", false),
    Consignee$Tax_ID                    ("Consignee/Tax ID", false),
    Date_of_Waybill                     ("Date of Waybill", false),
    /**
     * The four Freight and Charges entries pass true for multivalue, so isMultivalue reports true
     * for the collect and prepaid totals and their currencies. The Totals group further down
     * passes false.
     */
    Freight_and_Charges$Total_Collect$Currency_Collect
                                        ("Freight and Charges/Total Collect/Currency Collect", true),
    Freight_and_Charges$Total_Collect$Total_Collect
                                        ("Freight and Charges/Total Collect/Total Collect", true),
    Freight_and_Charges$Total_Prepaid$Currency_Prepaid
                                        ("Freight and Charges/Total Prepaid/Currency Prepaid", true),
    Freight_and_Charges$Total_Prepaid$Total_Prepaid
                                        ("Freight and Charges/Total Prepaid/Total Prepaid", true),
    /**
     * Every Line Items entry passes true for multivalue. Each UoM field is a separate constant
     * from the value it sits beside, e.g. Line_Items$Weight and Line_Items$Weight_UoM.
     */
    Line_Items$Description              ("Line Items/Description", true),
    Line_Items$Marks_and_Numbers        ("Line Items/Marks and Numbers", true),
    Line_Items$Quantity                 ("Line Items/Quantity", true),
    Line_Items$Quantity_UoM             ("Line Items/Quantity UoM", true),
    Line_Items$Volume                   ("Line Items/Volume", true),
    Line_Items$Volume_UoM               ("Line Items/Volume UoM", true),
    Line_Items$Weight                   ("Line Items/Weight", true),
    Line_Items$Weight_UoM               ("Line Items/Weight UoM", true),
    Notify_Party$Address                ("Notify Party/Address", false),
    Notify_Party$City                   ("Notify Party/City", false),
    Notify_Party$Country                ("Notify Party/Country", false),
    Notify_Party$Name                   ("Notify Party/Name", false),
    Notify_Party$Postal_Code            ("Notify Party/Postal Code", false),
    Notify_Party$State_or_Province      ("Notify Party/State or Province", false),
    Notify_Party$Street                 ("Notify Party/Street", false),
    Notify_Party$Tax_ID                 ("Notify Party/Tax ID", false),
    Origin_of_Goods                     ("Origin of Goods", false),
    Place_of_Delivery                   ("Place of Delivery", false),
    Place_of_Issue_of_Waybill           ("Place of Issue of Waybill", false),
    Place_of_Receipt                    ("Place of Receipt", false),
    Port_of_Discharge                   ("Port of Discharge", false),
    Port_of_Loading                     ("Port of Loading", false),
    /**
     * A hyphen in the display name becomes an underscore in the identifier: "Pre-carried By" is
     * Pre_carried_By.
     */
    Pre_carried_By                      ("Pre-carried By", false),
    Reference                           ("Reference", false),
    SCAC                                ("SCAC", false),
    Shipped_on_Board_Date               ("Shipped on Board Date", false),
    Shipper$Address                     ("Shipper/Address", false),
    Shipper$City                        ("Shipper/City", false),
    Shipper$Country                     ("Shipper/Country", false),
    Shipper$Name                        ("Shipper/Name", false),
    Shipper$Postal_Code                 ("Shipper/Postal Code", false),
    Shipper$State_or_Province           ("Shipper/State or Province", false),
    Shipper$Street                      ("Shipper/Street", false),
    Shipper$Tax_ID                      ("Shipper/Tax ID", false),
    /**
     * The Totals entries pass false, like all entries outside Line Items and Freight and Charges.
     */
    Totals$Total_Quantity               ("Totals/Total Quantity", false),
    Totals$Total_Quantity_UoM           ("Totals/Total Quantity UoM", false),
    Totals$Total_Volume                 ("Totals/Total Volume", false),
    Totals$Total_Volume_UoM             ("Totals/Total Volume UoM", false),
    Totals$Total_Weight                 ("Totals/Total Weight", false),
    Totals$Total_Weight_UoM             ("Totals/Total Weight UoM", false),
    Vessel_Name                         ("Vessel Name", false),
    Voyage_Number                       ("Voyage Number", false),
    Waybill_Number                      ("Waybill Number", false);

    /**
     * Holds the display path for fieldName. Enum.name() still gives the identifier, such as
     * "Totals$Total_Weight_UoM" for "Totals/Total Weight UoM".
     */
    private final String name;
    private final boolean multivalue;
    
    /**
     * This implicitly private constructor is called once per constant during class initialization,
     * so both fields stay fixed afterwards.
     */
    AB_Sea_Waybill(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    @Override
    public String fieldName() {
        return name;
    };

    /**
     * Returns the stored flag, which in this enum is true only for the Line Items and Freight and
     * Charges entries.
     */
    @Override
    public boolean isMultivalue() {
        return multivalue;
    };
}
