/*
 * Defines the fields of a delivery note extraction schema, each constant holding a slash path and
 * a multivalue flag that ExtractedSchemaField exposes through fieldName and isMultivalue. The Bill
 * to, Buyer, Ship to and Vendor groups each split an address into Street, City, Postal Code, State
 * or Province and Country alongside a combined Address field. values() and ordinal follow
 * declaration order, so inserting a constant shifts the ordinals of every constant after it.
 */
package daltetec.extract;

/**
 * Weight appears at two levels. Total_Gross_Weight, Total_Net_Weight and
 * Weight_Unit_of_Measurement are single document-level fields, while Line_Items$Gross_Weight,
 * Line_Items$Net_Weight and Line_Items$Weight_Unit_of_Measurement are multivalue per-line fields.
 */
public enum AB_Delivery_Note implements ExtractedSchemaField {
    /**
     * Multivalue fields are Additional Costs, Line Items and Taxes; Amounts, Purchase Order and
     * every party group are single, so "Amounts/Total" yields one value while "Taxes/Tax" may
     * yield several.
     */
    Additional_Costs$Additional_Cost("Additional Costs/Additional Cost", true)
    , Amounts$Currency("Amounts/Currency", false)
    , Amounts$Total("Amounts/Total", false)
    , Bill_to$Address("Bill to/Address", false)
    , Bill_to$City("Bill to/City", false)
    , Bill_to$Country("Bill to/Country", false)
    , Bill_to$Name("Bill to/Name", false)
    , Bill_to$Postal_Code("Bill to/Postal Code", false)
    , Bill_to$State_or_Province("Bill to/State or Province", false)
    , Bill_to$Street("Bill to/Street", false)
    , Buyer$Address("Buyer/Address", false)
    , Buyer$City("Buyer/City", false)
    , Buyer$Country("Buyer/Country", false)
    , Buyer$IBAN("Buyer/IBAN", false)
    , Buyer$Name("Buyer/Name", false)
    , Buyer$Postal_Code("Buyer/Postal Code", false)
    , Buyer$State_or_Province("Buyer/State or Province", false)
    , Buyer$Street("Buyer/Street", false)
    , Buyer$Tax_ID("Buyer/Tax ID", false)
    , Delivery_Date("Delivery Date", false)
    , Delivery_Note_Date("Delivery Note Date", false)
    , Delivery_Note_Number("Delivery Note Number", false)
    , Delivery_Terms("Delivery Terms", false)
    , Due_Date("Due Date", false)
    , Invoice_Number("Invoice Number", false)
    , Line_Items$Article_Number("Line Items/Article Number", true)
    , Line_Items$Currency("Line Items/Currency", true)
    , Line_Items$Delivery_Date("Line Items/Delivery Date", true)
    , Line_Items$Description("Line Items/Description", true)
    , Line_Items$Gross_Weight("Line Items/Gross Weight", true)
    , Line_Items$Item_Number("Line Items/Item Number", true)
    , Line_Items$Net_Weight("Line Items/Net Weight", true)
    , Line_Items$Order_Number("Line Items/Order Number", true)
    , Line_Items$Quantity_Delivered("Line Items/Quantity Delivered", true)
    , Line_Items$Quantity_Ordered("Line Items/Quantity Ordered", true)
    , Line_Items$Total_Price("Line Items/Total Price", true)
    , Line_Items$Unit_Price("Line Items/Unit Price", true)
    , Line_Items$Unit_of_Measurement("Line Items/Unit of Measurement", true)
    , Line_Items$Weight_Unit_of_Measurement("Line Items/Weight Unit of Measurement", true)
    , Purchase_Order$Order_Number("Purchase Order/Order Number", false)
    , Purchase_Order_Date("Purchase Order Date", false)
    , Purchaser_Name("Purchaser Name", false)
    , Ship_to$Address("Ship to/Address", false)
    , Ship_to$City("Ship to/City", false)
    , Ship_to$Country("Ship to/Country", false)
    , Ship_to$Name("Ship to/Name", false)
    , Ship_to$Postal_Code("Ship to/Postal Code", false)
    , Ship_to$State_or_Province("Ship to/State or Province", false)
    , Ship_to$Street("Ship to/Street", false)
    , Shipping_Date("Shipping Date", false)
    , Taxes$Tax("Taxes/Tax", true)
    , Total_Gross_Weight("Total Gross Weight", false)
    , Total_Net_Weight("Total Net Weight", false)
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
    , Weight_Unit_of_Measurement("Weight Unit of Measurement", false)
    ;

    /**
     * Path string such as "Purchase Order/Order Number", returned unchanged by fieldName.
     */
    private final String name;
    private final boolean multivalue;

    /**
     * Both values are fixed at class initialisation and never reassigned.
     */
    AB_Delivery_Note(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the slash path, not the constant name; for Line_Items$Quantity_Delivered it gives
     * "Line Items/Quantity Delivered".
     */
    @Override
    public String fieldName() {
        return name;
    }

    /**
     * Returns the flag declared with the constant; it is not worked out from the path, so a new
     * constant must state its own flag.
     */
    @Override
    public boolean isMultivalue() {
        return multivalue;
    }

}
