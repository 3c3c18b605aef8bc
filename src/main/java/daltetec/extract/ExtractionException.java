/*
 * Checked exception for extraction failures, with an optional underlying cause.
 */
package daltetec.extract;

public class ExtractionException extends Exception {
  public ExtractionException(String message) { super(message); }
  public ExtractionException(String message,Throwable detail) { super(message,detail); }
}
