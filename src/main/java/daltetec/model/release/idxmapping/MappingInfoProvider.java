package daltetec.model.release.idxmapping;

/**
 * Source of type information for the mapping dialogs.
 */
public interface MappingInfoProvider
{
  TypeDefinition getFullTypeDefinition( String typeId ) throws Exception;

  String translateDataType( String dataType );
}
