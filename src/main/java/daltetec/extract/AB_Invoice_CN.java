/*
 * Lists the fields extracted from a Chinese invoice, pairing each path with a multivalue flag
 * returned by fieldName and isMultivalue. Line Items and the purchase order number repeat, while
 * the party, bank and tax summary fields are single-valued.
 */
package daltetec.extract;

public enum AB_Invoice_CN implements ExtractedSchemaField {
    /**
     * The group name "Business Unit (BU)" appears in the identifier as Business_Unit_BU_, with the
     * parentheses turned into underscores. Every field in this group carries the full bracketed
     * prefix in its path.
     */
    Business_Unit_BU_$Address("Business Unit (BU)/Address", false),
    Business_Unit_BU_$Bank_Account("Business Unit (BU)/Bank Account", false),
    Business_Unit_BU_$Bank_Name("Business Unit (BU)/Bank Name", false),
    Business_Unit_BU_$Country("Business Unit (BU)/Country", false),
    Business_Unit_BU_$Name("Business Unit (BU)/Name", false),
    Business_Unit_BU_$Phone("Business Unit (BU)/Phone", false),
    Business_Unit_BU_$Tax_ID("Business Unit (BU)/Tax ID", false),
    Currency("Currency", false),
    Invoice_Date("Invoice Date", false),
    Invoice_ID("Invoice ID", false),
    Invoice_Number("Invoice Number", false),
    /**
     * Line Items here use a shorter set of fields, such as Article and UoM, than the other invoice
     * enums.
     */
    Line_Items$Article("Line Items/Article", true),
    Line_Items$Description("Line Items/Description", true),
    Line_Items$Net_Price("Line Items/Net Price", true),
    Line_Items$Quantity("Line Items/Quantity", true),
    Line_Items$Tax_Amount("Line Items/Tax Amount", true),
    Line_Items$Tax_Rate("Line Items/Tax Rate", true),
    Line_Items$Unit_Price("Line Items/Unit Price", true),
    Line_Items$UoM("Line Items/UoM", true),
    /**
     * Order Number is the only Purchase Order field in this enum, and it is multivalue.
     */
    Purchase_Order$Order_Number("Purchase Order/Order Number", true),
    Taxes$Tax_Rate("Taxes/Tax Rate", false),
    Taxes$Total_Net_Amount("Taxes/Total Net Amount", false),
    Taxes$Total_Taxes("Taxes/Total Taxes", false),
    Total("Total", false),
    Vendor$Address("Vendor/Address", false),
    Vendor$Bank_Account("Vendor/Bank Account", false),
    Vendor$Bank_Name("Vendor/Bank Name", false),
    Vendor$Country("Vendor/Country", false),
    Vendor$Name("Vendor/Name", false),
    Vendor$Phone("Vendor/Phone", false),
    /**
     * This is the last constant; Vendor includes bank fields, mirroring the Business Unit group.
     */
    Vendor$Tax_ID("Vendor/Tax ID", false);

    /**
     * Holds the path, such as "Business Unit (BU)/Bank Account", which name() cannot reproduce.
     */
    private final String name;
    private final boolean multivalue;

    AB_Invoice_CN(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    /**
     * Returns the stored path.
     */
    @Override
    public String fieldName() {
        return name;
    }

    /**
     * Returns true only for the Line Items constants and Purchase_Order$Order_Number.
     */
    @Override
    public boolean isMultivalue() {
        return multivalue;
    }
}
