package daltetec.model.release.idxmapping;

/**
 * Source of a mapped property value. The order is used when sorting value options.
 */
public enum ValueType
{
  Choice, Expression, IndexField, Var
}
