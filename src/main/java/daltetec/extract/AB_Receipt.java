/*
 * Lists the fields a Receipt extraction can produce, pairing each display path with a multivalue
 * flag that fieldName and isMultivalue return as given.
 */
package daltetec.extract;

/**
 * Fields for Receipt documents
 *
 */
public enum AB_Receipt implements ExtractedSchemaField {
    Address             ("Address", false),
    Card_Number         ("Card Number", false),
    Card_Type           ("Card Type", false),
    City                ("City", false),
    Country             ("Country", false),
    Currency            ("Currency", false),
    Date                ("Date", false),
    /**
     * Each Expense Type category is its own constant under the "Expense Type/" path, with
     * multivalue false. Every category is therefore a separate field rather than one value of a
     * shared field.
     */
    Expense_Type$Airfare
                        ("Expense Type/Airfare", false),
    Expense_Type$Car_Parking
                        ("Expense Type/Car Parking", false),
    Expense_Type$Car_Rental
                        ("Expense Type/Car Rental", false),
    Expense_Type$Gasoline_Station
                        ("Expense Type/Gasoline Station", false),
    Expense_Type$General_Retail
                        ("Expense Type/General Retail", false),
    Expense_Type$Hotel  ("Expense Type/Hotel", false),
    Expense_Type$Other  ("Expense Type/Other", false),
    Expense_Type$Restaurant
                        ("Expense Type/Restaurant", false),
    Expense_Type$Taxi   ("Expense Type/Taxi", false),
    Expense_Type$Toll_Road
                        ("Expense Type/Toll Road", false),
    Expense_Type$Transport
                        ("Expense Type/Transport", false),
    Payment_Method      ("Payment Method", false),
    Phone               ("Phone", false),
    Tax_Total           ("Tax Total", false),
    /**
     * Only the two Taxes entries pass true for multivalue. Tax_Total sits outside the Taxes group
     * and passes false.
     */
    Taxes$Tax_Amount    ("Taxes/Tax Amount", true),
    Taxes$Tax_Rate      ("Taxes/Tax Rate", true),
    Total               ("Total", false),
    Vendor              ("Vendor", false);

    /**
     * Holds the display path returned by fieldName. Enum.name() still returns the identifier, e.g.
     * "Card_Number".
     */
    private final String name;
    private final boolean multivalue;

    AB_Receipt(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }
    
    @Override
    public String fieldName() {
        return name;
    };

    @Override
    public boolean isMultivalue() {
        return multivalue;
    };

}
