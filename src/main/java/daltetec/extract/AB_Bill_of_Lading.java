/*
 * Defines the fields extracted from a bill of lading. Each constant pairs a slash-separated label
 * with a multivalue flag, and that flag is false for every entry, so every field is reported as
 * single-valued through isMultivalue().
 */
package daltetec.extract;

public enum AB_Bill_of_Lading implements ExtractedSchemaField {
    /**
     * The label spells "Bill to" with a lowercase "to", unlike "Bill To" in the arrival notice
     * schema. Each enum stores its own label strings, so the two spellings are independent.
     */
    Bill_to$Address("Bill to/Address", false),
    Bill_to$Name("Bill to/Name", false),
    BoL_Date("BoL Date", false),
    BoL_Number("BoL Number", false),
    Carrier$Name("Carrier/Name", false),
    Carrier$SCAC_Code("Carrier/SCAC Code", false),
    /**
     * A constant named Class is legal because Java resolves the name as a field in expression
     * context, while java.lang.Class is still reached in type context.
     */
    Class("Class", false),
    Consignee$Address("Consignee/Address", false),
    Consignee$Customer_ID("Consignee/Customer ID", false),
    Consignee$Name("Consignee/Name", false),
    Hazardous_Material("Hazardous Material", false),
    NMFC_Code("NMFC Code", false),
    Number_of_Packages("Number of Packages", false),
    PO_Number("PO Number", false),
    Package_Type("Package Type", false),
    Port_of_Discharge("Port of Discharge", false),
    Port_of_Loading("Port of Loading", false),
    Pro_Number("Pro Number", false),
    Sales_Order_Number("Sales Order Number", false),
    Seal_Number("Seal Number", false),
    Shipment_Date("Shipment Date", false),
    Shipment_ID("Shipment ID", false),
    Shipper$Address("Shipper/Address", false),
    Shipper$Name("Shipper/Name", false),
    Special_Instructions("Special Instructions", false),
    Terms$Collect("Terms/Collect", false),
    Terms$Prepaid("Terms/Prepaid", false),
    Terms$Third_Party("Terms/Third Party", false),
    Total_Weight("Total Weight", false),
    Vehicle_Number("Vehicle Number", false),
    Weight_Unit_of_Measure("Weight Unit of Measure", false);

    private final String name;
    private final boolean multivalue;

    private AB_Bill_of_Lading(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    public String fieldName() {
        return name;
    }

    public boolean isMultivalue() {
        return multivalue;
    }
}
