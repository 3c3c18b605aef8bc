package daltetec.model.release.idxmapping;

import java.util.Set;

import scanclient.model.index.FieldType;

/**
 * One property of a target type: its flags, its data type, the index field data types that may be
 * mapped to it and, for properties with fixed choices, the tree of choices.
 */
public abstract class PropertyDefinition
{
  private final String propertyId;
  private final String displayName;
  private final boolean required;
  private final boolean updateable;
  private final boolean multiValued;
  private final boolean isEnum;

  public PropertyDefinition( String propertyId, String displayName, boolean required, boolean updateable, boolean multiValued, boolean isEnum )
  {
    this.propertyId = propertyId;
    this.displayName = displayName;
    this.required = required;
    this.updateable = updateable;
    this.multiValued = multiValued;
    this.isEnum = isEnum;
  }

  public String getPropertyId()
  {
    return propertyId;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public boolean isRequired()
  {
    return required;
  }

  public boolean isUpdateable()
  {
    return updateable;
  }

  public boolean isMultiValued()
  {
    return multiValued;
  }

  public boolean isEnum()
  {
    return isEnum;
  }

  public abstract String getDataType();

  public abstract Set<FieldType.FieldDataType> getMappedDataTypes();

  public abstract void populateOptionsTree( OptionsTreeNode optionsNode );
}
