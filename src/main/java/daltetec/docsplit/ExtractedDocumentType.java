package daltetec.docsplit;

/**
 * Extensible interface for document recognition and classification, i.e. Utility Statement, Invoice etc.
 *
 */
public interface ExtractedDocumentType {

    /**
     * @return the document type name, i.e. utility_statement
     */
    String getDocumentTypeName();

}
