/*
 * Lists the fields of an EU customs declaration extraction schema, each constant carrying a path
 * string and a multivalue flag that callers read through fieldName and isMultivalue. Group and
 * field are joined with a vertical bar here, as in "Consignor|EORI Number", while the constant
 * name puts $ in its place. AB_Customs_Declaration_EU_ declares the same constants with the same
 * flags but uses slash separators, so the two enums line up by constant name but not by path.
 */
package daltetec.extract;

/**
 * Use this enum only where field paths use the | separator; a lookup of "Consignee/Name" against
 * these fieldName values finds no match.
 */
public enum AB_Customs_Declaration_EU implements ExtractedSchemaField {
    /**
     * Only the Declarant, Forms and Reference Number fields are multivalue. Consignee, Consignor
     * and Control by Office of Dispatch are single, and so is Items, which has no subfields in
     * this schema.
     */
    Consignee$Address("Consignee|Address", false)
    , Consignee$EORI_Number("Consignee|EORI Number", false)
    , Consignee$Name("Consignee|Name", false)
    , Consignor$Address("Consignor|Address", false)
    , Consignor$EORI_Number("Consignor|EORI Number", false)
    , Consignor$Name("Consignor|Name", false)
    , Container("Container", false)
    , Control_by_Office_of_Dispatch$Result("Control by Office of Dispatch|Result", false)
    , Control_by_Office_of_Dispatch$Seals_Affixed("Control by Office of Dispatch|Seals Affixed", false)
    , Control_by_Office_of_Dispatch$Seals_Identity("Control by Office of Dispatch|Seals Identity", false)
    , Control_by_Office_of_Dispatch$Time_Limit("Control by Office of Dispatch|Time Limit", false)
    , Countries_of_Routing_Codes("Countries of Routing Codes", false)
    , Currency("Currency", false)
    , Customs_Office("Customs Office", false)
    , Customs_Office_of_Exit("Customs Office of Exit", false)
    , Declarant$Address("Declarant|Address", true)
    , Declarant$EORI_Number("Declarant|EORI Number", true)
    , Declarant$Name("Declarant|Name", true)
    , Declaration_Type$Part_1("Declaration Type|Part 1", false)
    , Declaration_Type$Part_2("Declaration Type|Part 2", false)
    , Declaration_Type$Part_3("Declaration Type|Part 3", false)
    , Destination_Country_Code("Destination Country Code", false)
    , Exchange_Rate("Exchange Rate", false)
    , Export_Country_Code("Export Country Code", false)
    , Forms$Part_1("Forms|Part 1", true)
    , Forms$Part_2("Forms|Part 2", true)
    , Gross_Weight_in_KG("Gross Weight in KG", false)
    , Identity_of_Means_of_Transport_at_Border("Identity of Means of Transport at Border", false)
    , Identity_of_Means_of_Transport_at_Departure("Identity of Means of Transport at Departure", false)
    , Internal_Mode_of_Transport("Internal Mode of Transport", false)
    , Issuing_Date("Issuing Date", false)
    , Items("Items", false)
    , Location_of_Goods("Location of Goods", false)
    , Mode_of_Transport_at_Border("Mode of Transport at Border", false)
    , Movement_Reference_Number("Movement Reference Number", false)
    , Movement_Reference_Number_Barcode("Movement Reference Number Barcode", false)
    , Nationality_of_Means_of_Transport_at_Border("Nationality of Means of Transport at Border", false)
    , Nationality_of_Means_of_Transport_at_Departure("Nationality of Means of Transport at Departure", false)
    , Reference_Number$Reference_Number("Reference Number|Reference Number", true)
    , Seal_Number("Seal Number", false)
    , Security_Declaration("Security Declaration", false)
    , Total("Total", false)
    , Total_Packages("Total Packages", false)
    , Transport_Charges_Method_of_Payment_Code("Transport Charges Method of Payment Code", false)
    ;

    /**
     * Holds the |-separated path; the bar is part of the string, so code that splits these paths
     * into group and field must split on | for this schema.
     */
    private final String name;
    private final boolean multivalue;

    /**
     * Each constant's two arguments are stored as given and never reassigned.
     */
    AB_Customs_Declaration_EU(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the path with | separators, for example "Forms|Part 2" for Forms$Part_2.
     */
    @Override
    public String fieldName() {
        return name;
    }

    @Override
    public boolean isMultivalue() {
        return multivalue;
    }

}
