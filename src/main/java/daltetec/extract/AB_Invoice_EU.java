/*
 * Lists the fields extracted from an EU invoice, pairing each slash-separated path with a
 * multivalue flag that fieldName and isMultivalue return. Its fields match the Spanish enum except
 * that tax and tax-rate fields carry a single index 1 or 2. The Line Items and Purchase Order
 * groups are multivalue; every other field is single-valued.
 */
package daltetec.extract;

public enum AB_Invoice_EU implements ExtractedSchemaField {
    Business_Unit$Address("Business Unit/Address", false),
    Business_Unit$City("Business Unit/City", false),
    Business_Unit$Country("Business Unit/Country", false),
    Business_Unit$ID("Business Unit/ID", false),
    Business_Unit$Name("Business Unit/Name", false),
    Business_Unit$Postal_Code("Business Unit/Postal Code", false),
    Business_Unit$Street("Business Unit/Street", false),
    Business_Unit$Tax_ID("Business Unit/Tax ID", false),
    Currency("Currency", false),
    Invoice_Data$Due_Date("Invoice Data/Due Date", false),
    Invoice_Date("Invoice Date", false),
    Invoice_Number("Invoice Number", false),
    /**
     * Invoice type is held as two single-valued paths, "Invoice Type/Credit Note" and "Invoice
     * Type/Invoice".
     */
    Invoice_Type$Credit_Note("Invoice Type/Credit Note", false),
    Invoice_Type$Invoice("Invoice Type/Invoice", false),
    /**
     * Every constant from here through Purchase_Order$Total is constructed with true.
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
     * The net amount index matches the tax and tax-rate index below, which runs from 1 to 2.
     */
    Taxes$Net_Amount_1("Taxes/Net Amount 1", false),
    Taxes$Net_Amount_2("Taxes/Net Amount 2", false),
    Taxes$Non_Taxable_Amount("Taxes/Non Taxable Amount", false),
    /**
     * The tax fields use one index, as in "Taxes/Tax 1", not the two-part indices of the CA and ES
     * enums. A constant such as Taxes$Tax_1_1 therefore does not exist in this enum.
     */
    Taxes$Tax_1("Taxes/Tax 1", false),
    Taxes$Tax_2("Taxes/Tax 2", false),
    Taxes$Tax_Rate_1("Taxes/Tax Rate 1", false),
    Taxes$Tax_Rate_2("Taxes/Tax Rate 2", false),
    Taxes$Total_Net_Amount("Taxes/Total Net Amount", false),
    Taxes$Total_Taxes("Taxes/Total Taxes", false),
    Total("Total", false),
    /**
     * Vendor carries bank, IBAN and national tax ID fields, all single-valued.
     */
    Vendor$Address("Vendor/Address", false),
    Vendor$Bank_Account("Vendor/Bank Account", false),
    Vendor$Bank_Code("Vendor/Bank Code", false),
    Vendor$City("Vendor/City", false),
    Vendor$Country("Vendor/Country", false),
    Vendor$IBAN("Vendor/IBAN", false),
    Vendor$ID("Vendor/ID", false),
    Vendor$Name("Vendor/Name", false),
    Vendor$National_Tax_ID("Vendor/National Tax ID", false),
    Vendor$Postal_Code("Vendor/Postal Code", false),
    Vendor$Street("Vendor/Street", false),
    Vendor$Tax_ID("Vendor/Tax ID", false);

    /**
     * Holds the path string; Enum.name() returns the identifier, so valueOf cannot look up a
     * constant by path.
     */
    private final String name;
    private final boolean multivalue;

    AB_Invoice_EU(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the stored path, for example "Taxes/Tax Rate 2" for Taxes$Tax_Rate_2.
     */
    @Override
    public String fieldName() {
        return name;
    }

    /**
     * Returns true for Line Items and Purchase Order constants and false for all others in this
     * enum.
     */
    @Override
    public boolean isMultivalue() {
        return multivalue;
    }
}
