/*
 * Names the fields of a dangerous goods declaration extraction schema as constants that pair a
 * slash path with a multivalue flag, returned by fieldName and isMultivalue. Line Items fields
 * nest up to three levels, as in "Line Items/Quantity and Type of Packaging/UoM", whose constant
 * joins every level with $.
 */
package daltetec.extract;

public enum AB_Dangerous_Goods_Declaration implements ExtractedSchemaField {
    /**
     * Only the Emergency Phone Number and Line Items fields are multivalue, including the nested
     * packaging fields; shipper, consignee, signatory and transport fields are single.
     */
    Additional_Handling_Information("Additional Handling Information", false)
    , Aircraft_Type("Aircraft Type", false)
    , Airport_of_Departure_or_Port_of_Loading("Airport of Departure or Port of Loading", false)
    , Airport_of_Destination_or_Port_of_Discharge("Airport of Destination or Port of Discharge", false)
    , Consignee$Address("Consignee/Address", false)
    , Consignee$Name("Consignee/Name", false)
    , Emergency_Phone_Number$Emergency_Phone_Number("Emergency Phone Number/Emergency Phone Number", true)
    , Line_Items$Class_or_Division("Line Items/Class or Division", true)
    , Line_Items$Overpack_Used("Line Items/Overpack Used", true)
    , Line_Items$Packing_Group("Line Items/Packing Group", true)
    , Line_Items$Packing_Instruction("Line Items/Packing Instruction", true)
    , Line_Items$Proper_Shipping_Name("Line Items/Proper Shipping Name", true)
    , Line_Items$Quantity_and_Type_of_Packaging$Number_of_Pieces("Line Items/Quantity and Type of Packaging/Number of Pieces", true)
    , Line_Items$Quantity_and_Type_of_Packaging$Package_Type("Line Items/Quantity and Type of Packaging/Package Type", true)
    , Line_Items$Quantity_and_Type_of_Packaging$Quantity_per_Package("Line Items/Quantity and Type of Packaging/Quantity per Package", true)
    , Line_Items$Quantity_and_Type_of_Packaging$UoM("Line Items/Quantity and Type of Packaging/UoM", true)
    , Line_Items$UN_Number_or_ID_Number("Line Items/UN Number or ID Number", true)
    , Name_of_Signatory("Name of Signatory", false)
    , Place_and_Date("Place and Date", false)
    , Shipment_Type("Shipment Type", false)
    , Shipper$Address("Shipper/Address", false)
    , Shipper$Name("Shipper/Name", false)
    , Shipper_s_Reference_Number("Shipper's Reference Number", false)
    , Transportation_Document_Number("Transportation Document Number", false)
    ;

    /**
     * Path kept verbatim, including characters such as the apostrophe in "Shipper's Reference
     * Number" that the constant name replaces with _.
     */
    private final String name;
    private final boolean multivalue;

    /**
     * Stores each constant's declared path and flag unchanged.
     */
    AB_Dangerous_Goods_Declaration(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    @Override
    public String fieldName() {
        return name;
    }

    @Override
    public boolean isMultivalue() {
        return multivalue;
    }

}
