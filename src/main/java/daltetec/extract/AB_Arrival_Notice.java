/*
 * Lists the fields that can be extracted from an arrival notice. Each constant holds a
 * slash-separated path label and a multivalue flag, both exposed through the ExtractedSchemaField
 * methods at the bottom. Only the Containers and Containers not in Table groups are flagged
 * multivalue. All other fields, including the Volume and Weight groups, are single-valued.
 */
package daltetec.extract;

public enum AB_Arrival_Notice implements ExtractedSchemaField {
    Amount$Currency("Amount/Currency", false),
    Amount$Total("Amount/Total", false),
    /**
     * This is the top-level arrival date. It is a separate field from Containers$Arrival_Date
     * below, whose label sits under the Containers group.
     */
    Arrival_Date("Arrival Date", false),
    Bill_To$Address("Bill To/Address", false),
    Bill_To$Name("Bill To/Name", false),
    BoL_Number("BoL Number", false),
    Carrier$Name("Carrier/Name", false),
    Carrier$SCAC_Code("Carrier/SCAC Code", false),
    Consignee$Address("Consignee/Address", false),
    Consignee$Name("Consignee/Name", false),
    /**
     * The Containers columns are all multivalue. The Containers not in Table group that follows
     * carries a smaller set of columns and is also multivalue.
     */
    Containers$Arrival_Date("Containers/Arrival Date", true),
    Containers$Container_Number("Containers/Container Number", true),
    Containers$Number_of_Packages("Containers/Number of Packages", true),
    Containers$Seal_Number("Containers/Seal Number", true),
    Containers$Seal_Value("Containers/Seal Value", true),
    Containers$Size_Type("Containers/Size Type", true),
    Containers$Volume_Metric("Containers/Volume Metric", true),
    Containers$Volume_Nonmetric("Containers/Volume Nonmetric", true),
    Containers$Volume_UoM_Metric("Containers/Volume UoM Metric", true),
    Containers$Volume_UoM_Nonmetric("Containers/Volume UoM Nonmetric", true),
    Containers$Weight_Metric("Containers/Weight Metric", true),
    Containers$Weight_Nonmetric("Containers/Weight Nonmetric", true),
    Containers$Weight_UoM_Metric("Containers/Weight UoM Metric", true),
    Containers$Weight_UoM_Nonmetric("Containers/Weight UoM Nonmetric", true),
    Containers_not_in_Table$Container_Number("Containers not in Table/Container Number", true),
    Containers_not_in_Table$Seal_Number("Containers not in Table/Seal Number", true),
    Containers_not_in_Table$Size_Type("Containers not in Table/Size Type", true),
    Date("Date", false),
    House_BoL_Number("House BoL Number", false),
    Notify_Party$Address("Notify Party/Address", false),
    Notify_Party$Name("Notify Party/Name", false),
    Packages$Number_of_Packages("Packages/Number of Packages", false),
    Packages$Package_Type("Packages/Package Type", false),
    Place_of_Delivery("Place of Delivery", false),
    Place_of_Receipt("Place of Receipt", false),
    Port_of_Discharge("Port of Discharge", false),
    Port_of_Loading("Port of Loading", false),
    Purchase_Order_Number("Purchase Order Number", false),
    Shipper$Address("Shipper/Address", false),
    Shipper$Name("Shipper/Name", false),
    Terminal("Terminal", false),
    Terms$Collect("Terms/Collect", false),
    Terms$Prepaid("Terms/Prepaid", false),
    Vessel_Name("Vessel Name", false),
    /**
     * The Volume and Weight groups are document-level values with metric and nonmetric variants.
     * They are single-valued, unlike the matching Containers columns.
     */
    Volume$Volume_Metric("Volume/Volume Metric", false),
    Volume$Volume_Nonmetric("Volume/Volume Nonmetric", false),
    Volume$Volume_UoM_Metric("Volume/Volume UoM Metric", false),
    Volume$Volume_UoM_Nonmetric("Volume/Volume UoM Nonmetric", false),
    Voyage_Number("Voyage Number", false),
    Weight$Weight_Metric("Weight/Weight Metric", false),
    Weight$Weight_Nonmetric("Weight/Weight Nonmetric", false),
    Weight$Weight_UoM_Metric("Weight/Weight UoM Metric", false),
    Weight$Weight_UoM_Nonmetric("Weight/Weight UoM Nonmetric", false);

    private final String name;
    private final boolean multivalue;

    private AB_Arrival_Notice(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the slash label, for example Containers/Seal Number for Containers$Seal_Number, not
     * the enum's name().
     */
    public String fieldName() {
        return name;
    }

    public boolean isMultivalue() {
        return multivalue;
    }
}
