/*
 * Holds the single value sources mapped to one multi-valued target property, keeping the passed
 * array itself rather than a copy.
 */
package daltetec.model.release.idxmapping;

/**
 * Several single values for a multi-valued property.
 */
public class MultiValueOption extends ValueOption
{
  private static final long serialVersionUID = 1L;

  private final SingleValueOption[] valueList;

  public MultiValueOption( SingleValueOption[] valueList )
  {
    this.valueList = valueList;
  }

  public SingleValueOption[] getValueList()
  {
    return valueList;
  }
}
