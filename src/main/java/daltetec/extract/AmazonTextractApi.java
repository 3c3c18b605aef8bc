package daltetec.extract;

/**
 * The Amazon Textract APIs a profile can use (profile setting "amazon_textract_api").
 */
public enum AmazonTextractApi {
  DETECT_DOCUMENT_TEXT,
  ANALYZE_DOCUMENT,
  EXPENSE,
  ANALYZE_ID,
  LENDING
}
