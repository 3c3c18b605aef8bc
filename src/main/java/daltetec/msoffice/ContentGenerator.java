package daltetec.msoffice;

/**
 * Source of a paginated document (e-mail messages): the pagination decides page size and
 * orientation of the document it gives.
 */
interface ContentGenerator
{
    DocumentProcessor getDocumentProcessor(PaginationOptions pagination) throws DocumentProcessingException;
}
