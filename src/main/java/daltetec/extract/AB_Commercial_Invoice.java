/*
 * Maps each field of a commercial invoice extraction schema to a path string and a flag saying
 * whether the field can hold several values, both read through the ExtractedSchemaField methods
 * fieldName and isMultivalue. A path joins a group and a field with a slash, as in
 * "Consignee/Postal Code", and the constant name mirrors it with $ for the slash and _ for each
 * space. Each constant holds only final values set when the enum class initialises.
 */
package daltetec.extract;

/**
 * Resolving a field by its path has to compare against fieldName(), because valueOf takes the
 * constant name, for example Line_Items$HS_Code rather than "Line Items/HS Code".
 */
public enum AB_Commercial_Invoice implements ExtractedSchemaField {
    /**
     * Every Additional Costs and Line Items field is flagged multivalue true, and every other
     * field is false, including the Bill to, Consignee, Ship to and Vendor groups and top-level
     * fields such as Invoice_Number and Total.
     */
    Additional_Costs$Amount("Additional Costs/Amount", true)
    , Additional_Costs$Currency("Additional Costs/Currency", true)
    , Additional_Costs$Type("Additional Costs/Type", true)
    , Bill_to$Address("Bill to/Address", false)
    , Bill_to$Name("Bill to/Name", false)
    , Consignee$Address("Consignee/Address", false)
    , Consignee$City("Consignee/City", false)
    , Consignee$Consignee_ID("Consignee/Consignee ID", false)
    , Consignee$Country("Consignee/Country", false)
    , Consignee$Name("Consignee/Name", false)
    , Consignee$Postal_Code("Consignee/Postal Code", false)
    , Consignee$State_or_Province("Consignee/State or Province", false)
    , Consignee$Street("Consignee/Street", false)
    , Consignee$Tax_ID("Consignee/Tax ID", false)
    , Country_of_Destination("Country of Destination", false)
    , Country_of_Export("Country of Export", false)
    , Country_of_Origin("Country of Origin", false)
    , Currency("Currency", false)
    , Due_Date("Due Date", false)
    , INCO_Term("INCO Term", false)
    , Invoice_Date("Invoice Date", false)
    , Invoice_Number("Invoice Number", false)
    , Line_Items$Country_of_Origin("Line Items/Country of Origin", true)
    , Line_Items$Currency("Line Items/Currency", true)
    , Line_Items$Description("Line Items/Description", true)
    , Line_Items$HS_Code("Line Items/HS Code", true)
    , Line_Items$Net_Weight("Line Items/Net Weight", true)
    , Line_Items$Net_Weight_UoM("Line Items/Net Weight UoM", true)
    , Line_Items$Position("Line Items/Position", true)
    , Line_Items$Quantity("Line Items/Quantity", true)
    , Line_Items$Total_Price("Line Items/Total Price", true)
    , Line_Items$Unit_Price("Line Items/Unit Price", true)
    , Line_Items$UoM("Line Items/UoM", true)
    , Ship_to$Address("Ship to/Address", false)
    , Ship_to$Name("Ship to/Name", false)
    , Total("Total", false)
    , Vendor$Address("Vendor/Address", false)
    , Vendor$Bank_Account("Vendor/Bank Account", false)
    , Vendor$Bank_Code("Vendor/Bank Code", false)
    , Vendor$City("Vendor/City", false)
    , Vendor$Country("Vendor/Country", false)
    , Vendor$IBAN("Vendor/IBAN", false)
    , Vendor$Name("Vendor/Name", false)
    , Vendor$National_Tax_ID("Vendor/National Tax ID", false)
    , Vendor$Postal_Code("Vendor/Postal Code", false)
    , Vendor$State_or_Province("Vendor/State or Province", false)
    , Vendor$Street("Vendor/Street", false)
    , Vendor$Tax_ID("Vendor/Tax ID", false)
    , Vendor$Vendor_ID("Vendor/Vendor ID", false)
    ;

    /**
     * Path string returned by fieldName; it keeps the spaces and slashes that the constant name
     * cannot hold.
     */
    private final String name;
    private final boolean multivalue;

    /**
     * Both arguments come straight from each constant's declaration and are never reassigned, so a
     * constant's path and flag stay fixed.
     */
    AB_Commercial_Invoice(String name, boolean multivalue) {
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
