/*
 * Checked exception for Hyperscience failures, built from a message or from an HSError's descr.
 */
package daltetec.hyperscience;

public class HyperscienceException extends Exception
{
  public HyperscienceException(String msg)
  {
    super(msg);
  }

  public HyperscienceException(HSError error)
  {
    super(error.descr);
  }
}
