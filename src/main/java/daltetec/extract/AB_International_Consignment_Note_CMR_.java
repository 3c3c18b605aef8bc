/*
 * Lists the fields extracted from an international consignment note (CMR). Each constant pairs a
 * slash-separated field path with a flag saying whether the field can hold several values. Callers
 * read the path through fieldName and the flag through isMultivalue, the two methods this enum
 * supplies for ExtractedSchemaField, and the enum holds no other state. Only the Line Items group
 * is marked multivalue; every party, place, date, vehicle and totals field is single-valued.
 */
package daltetec.extract;

/**
 * A '$' in a constant name marks the slash in the path, and underscores stand for spaces or
 * dropped punctuation, as in Sender_s_Instructions for "Sender's Instructions". The path cannot be
 * rebuilt from the identifier, so each constant carries it as an explicit string.
 */
public enum AB_International_Consignment_Note_CMR_ implements ExtractedSchemaField {
    Carrier$Address("Carrier/Address", false),
    Carrier$City("Carrier/City", false),
    Carrier$Country("Carrier/Country", false),
    Carrier$Name("Carrier/Name", false),
    Carrier$Postal_Code("Carrier/Postal Code", false),
    Carrier$State_or_Province("Carrier/State or Province", false),
    Carrier$Street("Carrier/Street", false),
    Carrier_Remarks("Carrier Remarks", false),
    Consignee$Address("Consignee/Address", false),
    Consignee$City("Consignee/City", false),
    Consignee$Country("Consignee/Country", false),
    Consignee$Name("Consignee/Name", false),
    Consignee$Postal_Code("Consignee/Postal Code", false),
    Consignee$State_or_Province("Consignee/State or Province", false),
    Consignee$Street("Consignee/Street", false),
    Currency("Currency", false),
    Date_of_Issue("Date of Issue", false),
    Discharge$Arrival_Date("Discharge/Arrival Date", false),
    Discharge$Arrival_Time("Discharge/Arrival Time", false),
    Discharge$Departure_Date("Discharge/Departure Date", false),
    Discharge$Departure_Time("Discharge/Departure Time", false),
    Document_Number("Document Number", false),
    Goods_Received_Date("Goods Received Date", false),
    /**
     * The nine Line Items entries from here to Weight_UoM are the only ones constructed with true,
     * so isMultivalue returns true for them alone.
     */
    Line_Items$Gross_Weight("Line Items/Gross Weight", true),
    Line_Items$HS_Code("Line Items/HS Code", true),
    Line_Items$Marks_and_Numbers("Line Items/Marks and Numbers", true),
    Line_Items$Nature_of_Goods("Line Items/Nature of Goods", true),
    Line_Items$Number_of_Packages("Line Items/Number of Packages", true),
    Line_Items$Type_of_Packaging("Line Items/Type of Packaging", true),
    Line_Items$Volume("Line Items/Volume", true),
    Line_Items$Volume_UoM("Line Items/Volume UoM", true),
    Line_Items$Weight_UoM("Line Items/Weight UoM", true),
    List_of_Annexed_Documents("List of Annexed Documents", false),
    Loading$Arrival_Date("Loading/Arrival Date", false),
    Loading$Arrival_Time("Loading/Arrival Time", false),
    Loading$Departure_Date("Loading/Departure Date", false),
    Loading$Departure_Time("Loading/Departure Time", false),
    Number_Plate("Number Plate", false),
    Place_and_Date_of_Taking_Over_Of_Goods$Address("Place and Date of Taking Over Of Goods/Address", false),
    Place_and_Date_of_Taking_Over_Of_Goods$Country("Place and Date of Taking Over Of Goods/Country", false),
    Place_and_Date_of_Taking_Over_Of_Goods$Date("Place and Date of Taking Over Of Goods/Date", false),
    Place_of_Delivery_of_Goods$Address("Place of Delivery of Goods/Address", false),
    Place_of_Delivery_of_Goods$Country("Place of Delivery of Goods/Country", false),
    Place_of_Issue("Place of Issue", false),
    Sender_s_Instructions("Sender's Instructions", false),
    Shipper$Address("Shipper/Address", false),
    Shipper$City("Shipper/City", false),
    Shipper$Country("Shipper/Country", false),
    Shipper$Name("Shipper/Name", false),
    Shipper$Postal_Code("Shipper/Postal Code", false),
    Shipper$State_or_Province("Shipper/State or Province", false),
    Shipper$Street("Shipper/Street", false),
    Special_Agreements_of_Carriage("Special Agreements of Carriage", false),
    Successive_Carrier$Address("Successive Carrier/Address", false),
    Successive_Carrier$City("Successive Carrier/City", false),
    Successive_Carrier$Country("Successive Carrier/Country", false),
    Successive_Carrier$Name("Successive Carrier/Name", false),
    Successive_Carrier$Postal_Code("Successive Carrier/Postal Code", false),
    Successive_Carrier$State_or_Province("Successive Carrier/State or Province", false),
    Successive_Carrier$Street("Successive Carrier/Street", false),
    Terms_of_Delivery("Terms of Delivery", false),
    /**
     * The Totals fields are single-valued even though they correspond to the multivalue Line Items
     * quantities.
     */
    Totals$Total_Number_of_Packages("Totals/Total Number of Packages", false),
    Totals$Total_Packages_UoM("Totals/Total Packages UoM", false),
    Totals$Total_Volume("Totals/Total Volume", false),
    Totals$Total_Volume_UoM("Totals/Total Volume UoM", false),
    Totals$Total_Weight("Totals/Total Weight", false),
    Totals$Total_Weight_UoM("Totals/Total Weight UoM", false),
    Trailer_Number_Plate("Trailer Number Plate", false),
    /**
     * The semicolon closes the constant list. Adding a constant before it shifts the ordinal() of
     * every later constant and its position in values().
     */
    Value_of_Goods("Value of Goods", false);

    /**
     * Holds the path, for example "Carrier/Postal Code" for Carrier$Postal_Code. This differs from
     * Enum.name(), which returns the identifier, so valueOf("Carrier/Name") throws
     * IllegalArgumentException.
     */
    private final String name;
    /**
     * True only for the Line Items group in this enum.
     */
    private final boolean multivalue;

    /**
     * Runs once per constant when the enum class is initialised; enum constructors are implicitly
     * private, so no other instances can be created.
     */
    AB_International_Consignment_Note_CMR_(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the stored path unchanged, with spaces and slashes intact, rather than the
     * constant's identifier.
     */
    @Override
    public String fieldName() {
        return name;
    }

    /**
     * Returns the flag given at construction, so Line_Items$Volume yields true and
     * Totals$Total_Volume yields false.
     */
    @Override
    public boolean isMultivalue() {
        return multivalue;
    }
}
