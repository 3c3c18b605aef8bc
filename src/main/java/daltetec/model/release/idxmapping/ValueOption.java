package daltetec.model.release.idxmapping;

import java.io.Serializable;

import scanclient.model.index.DynaFieldEvaluator;

/**
 * Value mapped to one property of a target type: a single value (index field, variable,
 * expression or fixed choice) or a list of single values. The data type of the target property is
 * stamped on it when the mapping is saved.
 */
public abstract class ValueOption implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String propertyType;

  public String getPropertyType()
  {
    return propertyType;
  }

  public void setPropertyType( String propertyType )
  {
    this.propertyType = propertyType;
  }

  public static SingleValueOption newIndexFieldValueOption( String fieldName )
  {
    return new SingleValueOption( ValueType.IndexField, fieldName, null, null, null, null, null );
  }

  public static SingleValueOption newVarValueOption( DynaFieldEvaluator.VAR var )
  {
    return new SingleValueOption( ValueType.Var, null, var.name(), null, null, null, null );
  }

  /** The BarCode variable with its arguments. */
  public static SingleValueOption newBarcodeVarValueOption( String barcodeArgs )
  {
    return new SingleValueOption( ValueType.Var, null, DynaFieldEvaluator.VAR.BarCode.name(), null, barcodeArgs, null, null );
  }

  /** The Counter variable of a counter domain. */
  public static SingleValueOption newCounterVarValueOption( String counterDomain )
  {
    return new SingleValueOption( ValueType.Var, null, DynaFieldEvaluator.VAR.Counter.name(), null, null, counterDomain, null );
  }

  public static SingleValueOption newExpressionValueOption( String expression )
  {
    return new SingleValueOption( ValueType.Expression, null, null, expression, null, null, null );
  }

  public static SingleValueOption newChoiceValueOption( Serializable choice )
  {
    return new SingleValueOption( ValueType.Choice, null, null, null, null, null, choice );
  }
}
