/*
 * Describes where one mapped property value comes from: a ValueType plus the source fields that
 * type uses, all final and read back through plain getters.
 */
package daltetec.model.release.idxmapping;

import java.io.Serializable;

/**
 * One value source; which of the getters is set depends on the type.
 */
public class SingleValueOption extends ValueOption
{
  private static final long serialVersionUID = 1L;

  private final ValueType type;
  private final String fieldName;
  private final String varName;
  private final String expression;
  /**
   * barcodeArgs and counterDomain qualify Var options that name the BarCode and Counter variables.
   */
  private final String barcodeArgs;
  private final String counterDomain;
  private final Serializable choice;

  /**
   * Package-private; each ValueOption factory fills just the fields of its type and passes null
   * for the rest, e.g. newCounterVarValueOption sets varName Counter plus counterDomain.
   */
  SingleValueOption( ValueType type, String fieldName, String varName, String expression, String barcodeArgs, String counterDomain, Serializable choice )
  {
    this.type = type;
    this.fieldName = fieldName;
    this.varName = varName;
    this.expression = expression;
    this.barcodeArgs = barcodeArgs;
    this.counterDomain = counterDomain;
    this.choice = choice;
  }

  public ValueType getType()
  {
    return type;
  }

  public String getFieldName()
  {
    return fieldName;
  }

  public String getVarName()
  {
    return varName;
  }

  public String getExpression()
  {
    return expression;
  }

  public String getBarcodeArgs()
  {
    return barcodeArgs;
  }

  public String getCounterDomain()
  {
    return counterDomain;
  }

  public Serializable getChoice()
  {
    return choice;
  }
}
