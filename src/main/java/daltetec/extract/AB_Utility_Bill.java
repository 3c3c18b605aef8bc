/*
 * Maps each constant to a field path and a multivalue flag, and the two ExtractedSchemaField
 * overrides return them unchanged. A '$' in a constant name stands where the path puts a '/'
 * between a group and its field, so Customer$Name reads "Customer/Name".
 */
package daltetec.extract;

public enum AB_Utility_Bill implements ExtractedSchemaField {
    /**
     * Only this constant and the six LineItems constants pass true; every other field here is
     * single-valued.
     */
    Adjustments$Adjustments("Adjustments/Adjustments", true),
    Amount_Due("Amount Due", false),
    Amount_after_Due_Date("Amount after Due Date", false),
    Balance_Forward("Balance Forward", false),
    Bill_Date("Bill Date", false),
    Bill_Number("Bill Number",  false),
    Billing_Period$End_Date("Billing Period/End Date", false),
    Billing_Period$Start_Date("Billing Period/Start Date", false),
    Currency("Currency", false),
    Current_Charges("Current Charges", false),
    Customer$Account_Number("Customer/Account Number", false),
    Customer$Customer_Address$Address("Customer/Customer Address/Address", false),
    Customer$Name("Customer/Name", false),
    Customer$Service_Address$Address("Customer/Service Address/Address", false),
    Due_Date("Due Date", false),
    Issuer$Address("Issuer/Address", false),
    Issuer$Name("Issuer/Name", false),               // Name of the entity that issues the bill
    Last_Payment("Last Payment", false),
    Late_Charge("Late Charge", false),
    /**
     * All six LineItems paths share the "LineItems/" prefix and are flagged multivalue.
     */
    LineItems$Amount("LineItems/Amount", true),
    LineItems$Billing_Number("LineItems/Billing Number", true),
    LineItems$Description("LineItems/Description", true),
    LineItems$Quantity("LineItems/Quantity", true),
    LineItems$Unit_Price("LineItems/Unit Price", true),
    LineItems$UoM("LineItems/UoM", true),
    Penalties("Penalties", false),
    Previous_Balance("Previous Balance", false),
    Remit_To$Address("Remit To/Address", false),
    Remit_To$Name("Remit To/Name", false);

    private final boolean multivalue;
    private final String name;

    /**
     * Arguments come as (name, multivalue), the reverse of the order in which the fields are
     * declared above.
     */
    AB_Utility_Bill(String name, boolean multivalue) {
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
