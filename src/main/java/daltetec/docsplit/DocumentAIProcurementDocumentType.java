/*
 * Lists the Google DocumentAI procurement processor's document types; each constant's type name is
 * exactly its declared name, so renaming a constant changes the reported string.
 */
package daltetec.docsplit;

/**
 * {@link ExtractedDocumentType} implementation for Google DocumentAI Procurement
 *
 */
public enum DocumentAIProcurementDocumentType implements ExtractedDocumentType {
    utility_statement,
    debit_note,
    credit_note,
    credit_card_slip,
    restaurant_statement,
    air_travel_statement,
    hotel_statement,
    car_rental_statement,
    ground_transportation_statement,
    invoice_statement,
    receipt_statement,
    other;

    /** {@inheritDoc} */
    @Override
    public String getDocumentTypeName() {
        return name();
    }
}
