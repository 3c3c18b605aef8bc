/*
 * Lists the fields extracted from a Canadian invoice, each constant pairing a slash-separated path
 * with a multivalue flag that fieldName and isMultivalue return. The enum shares most paths with
 * the other invoice enums but replaces the single tax rate with numbered tax fields. The Line
 * Items and Purchase Order groups are multivalue, and every other field is single-valued.
 */
package daltetec.extract;

public enum AB_Invoice_CA implements ExtractedSchemaField {
    /**
     * Unlike the AU/NZ enum, Business Unit here has no Tax ID field, so code that switches between
     * the two enums cannot assume the same constants exist in both.
     */
    Business_Unit$Address("Business Unit/Address", false),
    Business_Unit$City("Business Unit/City", false),
    Business_Unit$Country("Business Unit/Country", false),
    Business_Unit$ID("Business Unit/ID", false),
    Business_Unit$Name("Business Unit/Name", false),
    Business_Unit$Postal_Code("Business Unit/Postal Code", false),
    Business_Unit$State_or_Province("Business Unit/State or Province", false),
    Business_Unit$Street("Business Unit/Street", false),
    Currency("Currency", false),
    Invoice_Data$Due_Date("Invoice Data/Due Date", false),
    Invoice_Date("Invoice Date", false),
    Invoice_Number("Invoice Number", false),
    /**
     * Entries from here through Purchase_Order$Total are constructed with true, so they can hold
     * several values each.
     */
    Line_Items$Article_Number_BU("Line Items/Article Number BU", true),
    Line_Items$Article_Number_Vendor("Line Items/Article Number Vendor", true),
    Line_Items$Currency("Line Items/Currency", true),
    Line_Items$Description("Line Items/Description", true),
    Line_Items$Discount("Line Items/Discount", true),
    Line_Items$Discount_Percentage("Line Items/Discount Percentage", true),
    Line_Items$Is_Valid("Line Items/Is Valid", true),
    Line_Items$Net_Price("Line Items/Net Price", true),
    Line_Items$Order_Date("Line Items/Order Date", true),
    Line_Items$Order_Item_Id("Line Items/Order Item Id", true),
    Line_Items$Order_Number("Line Items/Order Number", true),
    Line_Items$Position("Line Items/Position", true),
    Line_Items$Quantity("Line Items/Quantity", true),
    Line_Items$Tax_Amount("Line Items/Tax Amount", true),
    Line_Items$Tax_Code("Line Items/Tax Code", true),
    Line_Items$Tax_Rate("Line Items/Tax Rate", true),
    Line_Items$Total_Price("Line Items/Total Price", true),
    Line_Items$Unit_Price("Line Items/Unit Price", true),
    Line_Items$Unit_of_Measurement("Line Items/Unit of Measurement", true),
    Purchase_Order$Order_Checked("Purchase Order/Order Checked", true),
    Purchase_Order$Order_Number("Purchase Order/Order Number", true),
    Purchase_Order$Total("Purchase Order/Total", true),
    Reversed_Charge("Reversed Charge", false),
    /**
     * The two net amounts are separate single-valued fields, and the index in the name is part of
     * the path string "Taxes/Net Amount 1".
     */
    Taxes$Net_Amount_1("Taxes/Net Amount 1", false),
    Taxes$Net_Amount_2("Taxes/Net Amount 2", false),
    Taxes$Non_Taxable_Amount("Taxes/Non Taxable Amount", false),
    /**
     * The tax and tax-rate fields use a two-part index, for example "Taxes/Tax 1_1", and each
     * combination is its own single-valued constant. The underscore in the index is literal in the
     * path, so here '_' does not stand for a space.
     */
    Taxes$Tax_1_1("Taxes/Tax 1_1", false),
    Taxes$Tax_1_2("Taxes/Tax 1_2", false),
    Taxes$Tax_2_1("Taxes/Tax 2_1", false),
    Taxes$Tax_2_2("Taxes/Tax 2_2", false),
    Taxes$Tax_Rate_1_1("Taxes/Tax Rate 1_1", false),
    Taxes$Tax_Rate_1_2("Taxes/Tax Rate 1_2", false),
    Taxes$Tax_Rate_2_1("Taxes/Tax Rate 2_1", false),
    Taxes$Tax_Rate_2_2("Taxes/Tax Rate 2_2", false),
    /**
     * Total net amount and total taxes remain alongside the numbered fields as separate
     * single-valued paths.
     */
    Taxes$Total_Net_Amount("Taxes/Total Net Amount", false),
    Taxes$Total_Taxes("Taxes/Total Taxes", false),
    Total("Total", false),
    Vendor$Address("Vendor/Address", false),
    Vendor$City("Vendor/City", false),
    Vendor$Country("Vendor/Country", false),
    Vendor$ID("Vendor/ID", false),
    Vendor$Name("Vendor/Name", false),
    Vendor$Postal_Code("Vendor/Postal Code", false),
    Vendor$State_or_Province("Vendor/State or Province", false),
    /**
     * Vendor also lacks a Tax ID field in this enum.
     */
    Vendor$Street("Vendor/Street", false);

    /**
     * Stores the path; it is not derivable from name(), because Taxes$Tax_1_1 maps to "Taxes/Tax
     * 1_1" with the first underscore becoming a space and the last one kept.
     */
    private final String name;
    private final boolean multivalue;

    AB_Invoice_CA(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the stored path string unchanged.
     */
    @Override
    public String fieldName() {
        return name;
    }

    /**
     * Returns the constructor flag: true for Line Items and Purchase Order constants, otherwise
     * false.
     */
    @Override
    public boolean isMultivalue() {
        return multivalue;
    }
}
