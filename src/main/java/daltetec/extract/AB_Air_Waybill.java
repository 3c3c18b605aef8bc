/*
 * Enumerates the fields that can be extracted from an air waybill. Each constant pairs a
 * slash-separated path label with a flag saying whether the field may carry several values, and
 * both are read through the ExtractedSchemaField methods at the bottom. Only the Dimensions,
 * Flight and Date and Line Items groups are flagged true. Every other constant, including the
 * Totals group, is single-valued. The two stored values are final and set once per constant, so
 * the constants hold no changing state.
 */
package daltetec.extract;

public enum AB_Air_Waybill implements ExtractedSchemaField {
    /**
     * Constant names follow the label, with each slash turned into $ and each space into an
     * underscore, so "Air Waybill Date" becomes Air_Waybill_Date. Renaming a constant leaves
     * fieldName() unchanged, and editing the literal leaves the constant unchanged.
     */
    Air_Waybill_Date("Air Waybill Date", false),
    Air_Waybill_Number$HAWB_Number("Air Waybill Number/HAWB Number", false),
    Air_Waybill_Number$MAWB_Number("Air Waybill Number/MAWB Number", false),
    Airline$Address("Airline/Address", false),
    Airline$City("Airline/City", false),
    Airline$Country("Airline/Country", false),
    Airline$Name("Airline/Name", false),
    Airline$Postal_Code("Airline/Postal Code", false),
    Airline$State_or_Province("Airline/State or Province", false),
    Airline$Street("Airline/Street", false),
    Airport_of_Departure$Airport_Code("Airport of Departure/Airport Code", false),
    Airport_of_Departure$City("Airport of Departure/City", false),
    Airport_of_Departure$Country("Airport of Departure/Country", false),
    Airport_of_Departure$Name("Airport of Departure/Name", false),
    Airport_of_Destination$Airport_Code("Airport of Destination/Airport Code", false),
    Airport_of_Destination$City("Airport of Destination/City", false),
    Airport_of_Destination$Country("Airport of Destination/Country", false),
    Airport_of_Destination$Name("Airport of Destination/Name", false),
    Amount_of_Insurance("Amount of Insurance", false),
    /**
     * Characters that cannot appear in an identifier also become underscores, so the apostrophe in
     * "Carrier's Agent" yields Carrier_s_Agent. The exact label is therefore available only from
     * the stored literal, not from the identifier.
     */
    Carrier_s_Agent$Account_Number("Carrier's Agent/Account Number", false),
    Carrier_s_Agent$Address("Carrier's Agent/Address", false),
    Carrier_s_Agent$City("Carrier's Agent/City", false),
    Carrier_s_Agent$Country("Carrier's Agent/Country", false),
    Carrier_s_Agent$IATA_Code("Carrier's Agent/IATA Code", false),
    Carrier_s_Agent$Name("Carrier's Agent/Name", false),
    Carrier_s_Agent$Postal_Code("Carrier's Agent/Postal Code", false),
    Carrier_s_Agent$State_or_Province("Carrier's Agent/State or Province", false),
    Carrier_s_Agent$Street("Carrier's Agent/Street", false),
    Carrier_s_Agent$Tax_ID("Carrier's Agent/Tax ID", false),
    Charges$Freight_Advance("Charges/Freight Advance", false),
    Charges$Other_Charges("Charges/Other Charges", false),
    Charges$Pickup_Charges("Charges/Pickup Charges", false),
    Charges$Tax("Charges/Tax", false),
    Charges$Total_Collect("Charges/Total Collect", false),
    Charges$Total_Other_Charges("Charges/Total Other Charges", false),
    Charges$Total_Prepaid("Charges/Total Prepaid", false),
    Charges$Valuation_Charges("Charges/Valuation Charges", false),
    Charges$Weight_Charges("Charges/Weight Charges", false),
    Commodity_Item_Number("Commodity Item Number", false),
    Consignee$Account_Number("Consignee/Account Number", false),
    Consignee$Address("Consignee/Address", false),
    Consignee$City("Consignee/City", false),
    Consignee$Country("Consignee/Country", false),
    Consignee$Name("Consignee/Name", false),
    Consignee$Postal_Code("Consignee/Postal Code", false),
    Consignee$State_or_Province("Consignee/State or Province", false),
    Consignee$Street("Consignee/Street", false),
    Consignee$Tax_ID("Consignee/Tax ID", false),
    Currency("Currency", false),
    Declared_Value_for_Carriage("Declared Value for Carriage", false),
    Declared_Value_for_Customs("Declared Value for Customs", false),
    Description("Description", false),
    /**
     * From here through Line_Items$Width the flag is true, marking fields whose groups may hold
     * several values in one document.
     */
    Dimensions$Dimensions_UoM("Dimensions/Dimensions UoM", true),
    Dimensions$Height("Dimensions/Height", true),
    Dimensions$Length("Dimensions/Length", true),
    Dimensions$Width("Dimensions/Width", true),
    Flight_and_Date$Flight("Flight and Date/Flight", true),
    Flight_and_Date$Flight_Date("Flight and Date/Flight Date", true),
    Line_Items$Chargeable_Weight("Line Items/Chargeable Weight", true),
    Line_Items$Commodity_Item_Number("Line Items/Commodity Item Number", true),
    Line_Items$Dimensions_UoM("Line Items/Dimensions UoM", true),
    /**
     * Parentheses map to underscores too, so "(Kg)" ends the identifier in Kg_ and "(Lb)" in Lb_,
     * keeping the two weight columns distinct.
     */
    Line_Items$Gross_Weight_Kg_("Line Items/Gross Weight (Kg)", true),
    Line_Items$Gross_Weight_Lb_("Line Items/Gross Weight (Lb)", true),
    Line_Items$Height("Line Items/Height", true),
    Line_Items$Length("Line Items/Length", true),
    Line_Items$Quantity("Line Items/Quantity", true),
    Line_Items$Quantity_UoM("Line Items/Quantity UoM", true),
    Line_Items$Rate_Class("Line Items/Rate Class", true),
    Line_Items$Rate_or_Charge("Line Items/Rate or Charge", true),
    Line_Items$Total("Line Items/Total", true),
    Line_Items$Width("Line Items/Width", true),
    /**
     * From the Shipper group on, fields are single-valued again, so Totals$Total is one value even
     * though Line_Items$Total can repeat.
     */
    Shipper$Account_Number("Shipper/Account Number", false),
    Shipper$Address("Shipper/Address", false),
    Shipper$City("Shipper/City", false),
    Shipper$Country("Shipper/Country", false),
    Shipper$Name("Shipper/Name", false),
    Shipper$Postal_Code("Shipper/Postal Code", false),
    Shipper$State_or_Province("Shipper/State or Province", false),
    Shipper$Street("Shipper/Street", false),
    Shipper$Tax_ID("Shipper/Tax ID", false),
    Totals$Rate_or_Charge("Totals/Rate or Charge", false),
    Totals$Total("Totals/Total", false),
    Totals$Total_Chargeable_Weight("Totals/Total Chargeable Weight", false),
    Totals$Total_Quantity("Totals/Total Quantity", false),
    Totals$Total_Quantity_UoM("Totals/Total Quantity UoM", false),
    Totals$Total_Weight("Totals/Total Weight", false),
    Totals$Total_Weight_UoM("Totals/Total Weight UoM", false),
    Totals$Volume("Totals/Volume", false),
    Totals$Volume_UoM("Totals/Volume UoM", false);

    /**
     * Slash-separated label returned by fieldName(); it is fixed per constant when the enum is
     * initialised.
     */
    private final String name;
    /**
     * True when the field may hold several values; read through isMultivalue().
     */
    private final boolean multivalue;

    /**
     * Runs once for each constant during enum class initialisation, copying the two arguments from
     * the constant list into the final fields.
     */
    private AB_Air_Waybill(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the stored label rather than name(), which would give the identifier (for example
     * Airline$City instead of Airline/City).
     */
    public String fieldName() {
        return name;
    }

    public boolean isMultivalue() {
        return multivalue;
    }
}
