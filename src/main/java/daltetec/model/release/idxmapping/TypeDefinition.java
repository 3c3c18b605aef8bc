package daltetec.model.release.idxmapping;

import java.util.List;

/**
 * Target object type of a mapping (e.g. a repository document type or a metadata template). A type
 * that is not a full definition has to be loaded through MappingInfoProvider.getFullTypeDefinition
 * before its properties are listed.
 */
public abstract class TypeDefinition
{
  private final String typeId;
  private final String displayName;
  private final boolean fullDefinition;

  public TypeDefinition( String typeId, String displayName, boolean fullDefinition )
  {
    this.typeId = typeId;
    this.displayName = displayName;
    this.fullDefinition = fullDefinition;
  }

  public String getTypeId()
  {
    return typeId;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public boolean isFullDefinition()
  {
    return fullDefinition;
  }

  public abstract List<PropertyDefinition> getProperties();
}
