package daltetec.extract;

/**
 * The Azure Form Recognizer models a profile can use (profile setting "formrec_model").
 */
public enum AzureFormRecognizerPrebuiltModel {
  OCR,
  INVOICES,
  SALES_RECEIPTS,
  BUSINESS_CARDS,
  IDENTIFICATION_CARDS,
  W2_TAX,
  GENERAL_DOCUMENT,
  LAYOUT,
  CUSTOM,
  HEALTH_INSURANCE_CARDS,
  US_TAX_1098,
  US_TAX_1098T,
  US_TAX_1098E,
  CONTRACTS
}
