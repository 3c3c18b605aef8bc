/*
 * Defines the fields extracted from a bank statement as constants carrying a path label and a
 * multivalue flag, exposed through fieldName() and isMultivalue().
 */
package daltetec.extract;

public enum AB_Bank_Statement implements ExtractedSchemaField {
    /**
     * This is the only multivalue field here, so several co-owner names can be held. The hyphen in
     * "Co-Owner" becomes an underscore in the identifier.
     */
    Account_Co_Owner_Name$Account_Co_Owner_Name("Account Co-Owner Name/Account Co-Owner Name", true),
    Account_Number("Account Number", false),
    Account_Owner_Address("Account Owner Address", false),
    Account_Owner_Name("Account Owner Name", false),
    Bank_Name("Bank Name", false),
    Currency("Currency", false),
    Date_of_Bank_Statement("Date of Bank Statement", false),
    Ending_Balance_Date("Ending Balance Date", false),
    Ending_Balance_of_the_Period("Ending Balance of the Period", false);

    private final String name;
    private final boolean multivalue;

    private AB_Bank_Statement(String name, boolean multivalue) {
        this.name = name;
        this.multivalue = multivalue;
    }

    public String fieldName() {
        return name;
    }

    public boolean isMultivalue() {
        return multivalue;
    }
}
