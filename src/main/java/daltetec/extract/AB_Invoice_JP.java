/*
 * Enumerates the field paths of an extraction schema covering bank, vendor, tax, purchase-order
 * and line-item data, each paired with a multivalue flag, and exposes both through the
 * ExtractedSchemaField methods. Each constant passes its slash-separated path and its flag to the
 * constructor, which stores them in final fields. fieldName() and isMultivalue() only read those
 * fields back. The Line Items and Purchase Order paths are flagged true and all others false.
 */
package daltetec.extract;

public enum AB_Invoice_JP implements ExtractedSchemaField {

      /**
       * An identifier is its path with '/' written as '$' and spaces as '_', so
       * Bank_Information$Account_Number carries "Bank Information/Account Number". Enum.name() and
       * valueOf() work on the identifier, so valueOf("Bank Information/Account Number") throws
       * IllegalArgumentException; look up by path by comparing fieldName() instead.
       */
      Bank_Information$Account_Number("Bank Information/Account Number", false)
    , Bank_Information$Account_Type("Bank Information/Account Type", false)
    , Bank_Information$Bank_Name("Bank Information/Bank Name", false)
    , Bank_Information$Branch_Name("Bank Information/Branch Name", false)
    , Currency("Currency", false)
    , Invoice_Data$Due_Date("Invoice Data/Due Date", false)
    , Invoice_Date("Invoice Date", false)
    , Invoice_Number("Invoice Number", false)
    , Line_Items$Article_Number_BU("Line Items/Article Number BU", true)
    , Line_Items$Article_Number_Vendor("Line Items/Article Number Vendor", true)
    , Line_Items$Currency("Line Items/Currency", true)
    , Line_Items$Description("Line Items/Description", true)
    , Line_Items$Discount("Line Items/Discount", true)
    , Line_Items$Discount_Percentage("Line Items/Discount Percentage", true)
    , Line_Items$Is_Valid("Line Items/Is Valid", true)
    , Line_Items$Net_Price("Line Items/Net Price", true)
    , Line_Items$Order_Date("Line Items/Order Date", true)
    , Line_Items$Order_Item_Id("Line Items/Order Item Id", true)
    , Line_Items$Order_Number("Line Items/Order Number", true)
    , Line_Items$Position("Line Items/Position", true)
    , Line_Items$Quantity("Line Items/Quantity", true)
    , Line_Items$Tax_Amount("Line Items/Tax Amount", true)
    , Line_Items$Tax_Code("Line Items/Tax Code", true)
    , Line_Items$Tax_Rate("Line Items/Tax Rate", true)
    , Line_Items$Total_Price("Line Items/Total Price", true)
    , Line_Items$Unit_Price("Line Items/Unit Price", true)
    , Line_Items$Unit_of_Measurement("Line Items/Unit of Measurement", true)
    , Purchase_Order$Order_Checked("Purchase Order/Order Checked", true)
    , Purchase_Order$Order_Number("Purchase Order/Order Number", true)
    , Purchase_Order$Total("Purchase Order/Total", true)
    , Reversed_Charge("Reversed Charge", false)
    , Taxes$Net_Amount("Taxes/Net Amount", false)
    , Taxes$Non_Taxable_Amount("Taxes/Non Taxable Amount", false)
    , Taxes$Tax_Rate("Taxes/Tax Rate", false)
    , Taxes$Total_Taxes("Taxes/Total Taxes", false)
    , Total("Total", false)
    , Vendor$Address("Vendor/Address", false)
    , Vendor$City("Vendor/City", false)
    , Vendor$Country("Vendor/Country", false)
    , Vendor$ID("Vendor/ID", false)
    , Vendor$Name("Vendor/Name", false)
    , Vendor$Postal_Code("Vendor/Postal Code", false)
    , Vendor$State_or_Province("Vendor/State or Province", false)
    , Vendor$Street("Vendor/Street", false);

    /**
     * Path returned by fieldName(), kept apart from the identifier that Enum.name() returns.
     */
    private final String name;
    private final boolean multivalue;

    /**
     * Runs once for each constant during class initialization; both fields are final, so a
     * constant's path and flag are fixed from then on.
     */
    private AB_Invoice_JP(String name, boolean multivalue) {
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
