/*
 * Maps each prebuilt skill to the fields it extracts: every constant is built from values() of its
 * matching AB_ enum, keeps that array privately and hands out copies through getFields. The enum
 * holds no other state and needs no call order; all work happens once, when the class is
 * initialized and each constant's constructor runs. Field order within a skill is the declaration
 * order of its AB_ enum.
 */
package daltetec.extract;

/**
 * The ABBYY prebuilt document skills (profile setting "abbyy_idpskill_type"), each with the fields it
 * extracts. A name ending in "_" is the skill version whose field paths use "/".
 */
public enum AbbyyIdpPrebuiltModel {
    /**
     * The constant name is the AB_ enum's name without the prefix, so adding a skill means adding
     * both an AB_ enum of fields and a constant here whose argument is that enum's values().
     */
    Air_Waybill(AB_Air_Waybill.values()),
    Arrival_Notice(AB_Arrival_Notice.values()),
    Bank_Statement(AB_Bank_Statement.values()),
    Bill_of_Lading(AB_Bill_of_Lading.values()),
    Business_Card(AB_Business_Card.values()),
    Certificate_of_Origin(AB_Certificate_of_Origin.values()),
    Closing_Disclosure(AB_Closing_Disclosure.values()),
    Commercial_Invoice(AB_Commercial_Invoice.values()),
    Credit_Bureau_Report(AB_Credit_Bureau_Report.values()),
    Customs_Declaration_EU(AB_Customs_Declaration_EU.values()),
    /**
     * Customs_Declaration_EU and Customs_Declaration_EU_ are separate constants with separate
     * field lists; Enum.valueOf and name() match them exactly, so the trailing underscore is
     * significant.
     */
    Customs_Declaration_EU_(AB_Customs_Declaration_EU_.values()),
    Dangerous_Goods_Declaration(AB_Dangerous_Goods_Declaration.values()),
    Delivery_Note(AB_Delivery_Note.values()),
    Escrow_Account_Disclosure_Statement(AB_Escrow_Account_Disclosure_Statement.values()),
    Form_1040_Schedule_C_Profit_or_Loss_from_Business(AB_Form_1040_Schedule_C_Profit_or_Loss_from_Business.values()),
    Form_1040_Schedule_E_Supplemental_Income_and_Loss(AB_Form_1040_Schedule_E_Supplemental_Income_and_Loss.values()),
    Form_1040_Schedule_F_Profit_or_Loss_from_Farming(AB_Form_1040_Schedule_F_Profit_or_Loss_from_Farming.values()),
    Form_1098_Mortgage_Interest_Statement(AB_Form_1098_Mortgage_Interest_Statement.values()),
    Form_1099_DIV_Dividends_and_Distributions(AB_Form_1099_DIV_Dividends_and_Distributions.values()),
    Form_1099_G_Certain_Government_Payments(AB_Form_1099_G_Certain_Government_Payments.values()),
    Form_1099_INT_Interest_Income(AB_Form_1099_INT_Interest_Income.values()),
    Form_1099_MISC_Miscellaneous_Income(AB_Form_1099_MISC_Miscellaneous_Income.values()),
    Form_1099_NEC_Nonemployee_Compensation(AB_Form_1099_NEC_Nonemployee_Compensation.values()),
    Form_1099_R_Distributions_from_Pensions_Annuities_etc_(AB_Form_1099_R_Distributions_from_Pensions_Annuities_etc_.values()),
    Form_990_Return_of_Organization_Exempt_from_Income_Tax(AB_Form_990_Return_of_Organization_Exempt_from_Income_Tax.values()),
    Form_W_4_Employee_s_Withholding_Certificate(AB_Form_W_4_Employee_s_Withholding_Certificate.values()),
    Form_W_9_Request_for_Taxpayer_Identification_Number_and_Certification(AB_Form_W_9_Request_for_Taxpayer_Identification_Number_and_Certification.values()),
    IRS_Tax_Form_1040_U_S_Individual_Income_Tax_Return(AB_IRS_Tax_Form_1040_U_S_Individual_Income_Tax_Return.values()),
    IRS_Tax_Form_W_2_Wage_and_Tax_Statement(AB_IRS_Tax_Form_W_2_Wage_and_Tax_Statement.values()),
    International_Consignment_Note_CMR(AB_International_Consignment_Note_CMR.values()),
    /**
     * This is the same pairing as the customs declaration above: each of the two constants takes
     * values() from its own AB_ enum, not a shared one.
     */
    International_Consignment_Note_CMR_(AB_International_Consignment_Note_CMR_.values()),
    Invoice_AU_NZ(AB_Invoice_AU_NZ.values()),
    Invoice_CA(AB_Invoice_CA.values()),
    Invoice_CN(AB_Invoice_CN.values()),
    Invoice_ES(AB_Invoice_ES.values()),
    Invoice_EU(AB_Invoice_EU.values()),
    Invoice_JP(AB_Invoice_JP.values()),
    Invoice_US(AB_Invoice_US.values()),
    Lease_Agreement_US(AB_Lease_Agreement_US.values()),
    Loan_Application(AB_Loan_Application.values()),
    Loan_Estimate(AB_Loan_Estimate.values()),
    Packing_List(AB_Packing_List.values()),
    Personal_Earnings_Statement(AB_Personal_Earnings_Statement.values()),
    Purchase_Order_EU(AB_Purchase_Order_EU.values()),
    Purchase_Order_US(AB_Purchase_Order_US.values()),
    Receipt(AB_Receipt.values()),
    Receipt_CJK(AB_Receipt_CJK.values()),
    Remittance_Advice(AB_Remittance_Advice.values()),
    Resume(AB_Resume.values()),
    Sea_Waybill(AB_Sea_Waybill.values()),
    Sick_Note(AB_Sick_Note.values()),
    Truth_in_Lending_Disclosure_Statement(AB_Truth_in_Lending_Disclosure_Statement.values()),
    Uniform_Residential_Appraisal_Report(AB_Uniform_Residential_Appraisal_Report.values()),
    Utility_Bill(AB_Utility_Bill.values()),
    W_8BEN_Certificate_of_Foreign_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Individuals(AB_W_8BEN_Certificate_of_Foreign_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Individuals.values()),
    W_8BEN_Certificate_of_Foreign_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Individuals_(AB_W_8BEN_Certificate_of_Foreign_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Individuals_.values()),
    W_8BEN_E_Certificate_of_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Entities(AB_W_8BEN_E_Certificate_of_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Entities.values()),
    W_8BEN_E_Certificate_of_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Entities_(AB_W_8BEN_E_Certificate_of_Status_of_Beneficial_Owner_for_United_States_Tax_Withholding_and_Reporting_Entities_.values()),
    W_8ECI_Certificate_of_Foreign_Person_s_Claim_That_Income_Is_Effectively_Connected_With_the_Conduct_of_a_Trade_or_Business_in_the_United_States(AB_W_8ECI_Certificate_of_Foreign_Person_s_Claim_That_Income_Is_Effectively_Connected_With_the_Conduct_of_a_Trade_or_Business_in_the_United_States.values()),
    W_8EXP_Certificate_of_Foreign_Government_or_Other_Foreign_Organization_for_United_States_Tax_Withholding_and_Reporting(AB_W_8EXP_Certificate_of_Foreign_Government_or_Other_Foreign_Organization_for_United_States_Tax_Withholding_and_Reporting.values()),
    W_8IMY_Certificate_of_Foreign_Intermediary_Foreign_Flow_Through_Entity_or_Certain_U_S_Branches_for_United_States_Tax_Withholding_and_Reporting(AB_W_8IMY_Certificate_of_Foreign_Intermediary_Foreign_Flow_Through_Entity_or_Certain_U_S_Branches_for_United_States_Tax_Withholding_and_Reporting.values());

    /**
     * values() returns a fresh array on every call, so each constant holds the only reference to
     * its array; nothing here writes to it after construction.
     */
    private final ExtractedSchemaField[] fields;

    /**
     * Runs once per constant during class initialization, which also initializes each AB_ enum in
     * turn; an exception there leaves this enum unusable, and later access throws
     * NoClassDefFoundError.
     */
    AbbyyIdpPrebuiltModel(ExtractedSchemaField[] fields) {
        this.fields = fields;
    }

    /**
     * Returns a shallow copy so callers can sort, trim or overwrite the array without changing the
     * skill's list for others; the elements are the shared enum constants themselves. For example,
     * two calls on Air_Waybill give two distinct arrays whose entries are the same objects as
     * AB_Air_Waybill.values(), in the same order.
     */
    public ExtractedSchemaField[] getFields() {
        return fields.clone();
    }
}
